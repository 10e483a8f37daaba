/*
 * Backs the game overview list: each row shows a game's icon and name, and only the selected
 * game's row shows a ready button that hands that game to the callback. setGameSelected marks one
 * game and updateData swaps the list; both call notifyDataSetChanged so the rows are rebuilt
 * through getView.
 */
package com.teltano.buzzer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.buzzer.R;
import com.teltano.communication.model.TVGame;

import java.util.ArrayList;

/**
 * Rows of the game overview: the game's icon and name, and a ready button on the selected game.
 */
public class GameListAdapter extends BaseAdapter {

    public interface GameReadyButtonCallback {
        void onReadyButtonClick(TVGame selectedGame);
    }

    private final Context context;
    /**
     * Not final: updateData replaces it with the list from a newer message.
     */
    private ArrayList<TVGame> games;
    private final GameReadyButtonCallback gameReadyButtonCallback;

    /**
     * A null list shows no rows.
     */
    public GameListAdapter(Context context, ArrayList<TVGame> games, GameReadyButtonCallback gameReadyButtonCallback) {
        this.context = context;
        this.games = games;
        this.gameReadyButtonCallback = gameReadyButtonCallback;
    }

    @Override
    public int getCount() {
        return games == null ? 0 : games.size();
    }

    @Override
    public TVGame getItem(int position) {
        return games.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // A row is inflated only when no recycled view is offered; everything below is set
            // again because a recycled row may carry another game's state.
            row = LayoutInflater.from(context).inflate(R.layout.game_list_item, parent, false);
        }
        final TVGame game = getItem(position);
        ((ImageView) row.findViewById(R.id.game_list_item_icon)).setImageResource(game.getIconIdForGame(context, R.drawable.multiplayer));
        ((TextView) row.findViewById(R.id.game_list_item_name)).setText(game.getName());

        Button readyButton = (Button) row.findViewById(R.id.game_list_item_ready_button);
        // GONE rather than INVISIBLE, so unselected rows take no space for the button.
        readyButton.setVisibility(game.isSelected() ? View.VISIBLE : View.GONE);
        // The listener is set on every bind so a recycled row reports its current game, not the
        // one it was made for.
        readyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameReadyButtonCallback.onReadyButtonClick(game);
            }
        });
        return row;
    }

    /**
     * Selects this game and no other.
     */
    public void setGameSelected(TVGame selectedGame) {
        for (TVGame game : games) {
            // Compares by reference, so only the very instance passed in is selected; a null
            // argument clears every selection.
            game.setSelection(game == selectedGame);
        }
        notifyDataSetChanged();
    }

    public void updateData(ArrayList<TVGame> games) {
        this.games = games;
        notifyDataSetChanged();
    }
}
