package com.teltano.buzzer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teltano.buzzer.GamePlayActivity;
import com.teltano.buzzer.R;

public class GameEndDialogFragment extends GameFragment {
	
	// callback interface for activity containing this fragment
	public interface GameEndDialogCallback{
		public void onGameEndClick(boolean replay);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		

		// For safety, make sure that gamePlayActivity has initialized the current game
		
		if(((GamePlayActivity)getActivity()).getCurrentGame() == null){
			// gamePlayActivity is only assigned in onActivityCreated, so use the activity directly
			((GamePlayActivity)getActivity()).onGameEndClick(false);
			// Returning null creates no view here. The activity is told to end the game as if quit
			// had been pressed, which sends nothing while it has no game.
			return null;
		}
		else{
			return inflater.inflate(R.layout.game_end_dialog, container, false);
		}
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // No view was made: there is no game to end.
        if (getView() == null) {
            return;
        }

        // Runs after super.onActivityCreated, because the listeners use gamePlayActivity, which is
        // set there.
        initButtonsBehaviour();

        initBackgroundColor(R.id.game_end_controller);

    }

    private void initButtonsBehaviour() {
        Button replayButton = (Button) getActivity().findViewById(R.id.game_end_dialog_replay_button);
        Button quitButton = (Button) getActivity().findViewById(R.id.game_end_dialog_quit_button);

        // The replay button is shown and wired only when actionValue is 1. Otherwise it is GONE,
        // taking no space and having no listener.
        if (gamePlayActivity.actionValue == 1) {
            replayButton.setVisibility(View.VISIBLE);
            replayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gamePlayActivity.onGameEndClick(true);
                }
            });
        } else {
            replayButton.setVisibility(View.GONE);
        }

        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gamePlayActivity.onGameEndClick(false);
            }
        });
    }
}
