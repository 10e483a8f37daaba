/*
 * Lists the games in the static TVGame.gameList, marks a tapped row selected through the adapter,
 * and forwards a ready-button press to GamePlayActivity.onReadyForGame. The list and its adapter
 * are built once in onActivityCreated. After that, updateGameList hands the current static list to
 * the same adapter. showNoEntriesOrConnectionMessage swaps the list for a text message. Both of
 * these need onActivityCreated to have run, because they use the adapter or getView.
 */
package com.teltano.buzzer.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.buzzer.GamePlayActivity;
import com.teltano.buzzer.R;
import com.teltano.buzzer.view.GameListAdapter;
import com.teltano.communication.model.TVGame;

public class GameListFragment extends Fragment {
	
	public interface GameOverviewCallback{
		public void onReadyForGame(TVGame selectedGame);
	}
	
	private GameListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.game_overview, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        initListDisplay();
    }
    
    private void initListDisplay(){
    	
    	final ListView gameListView = (ListView) getActivity().findViewById(R.id.game_overview_list);
    	
    	// A row's ready button calls this, and it casts the host activity to pass the game on.
    	GameListAdapter.GameReadyButtonCallback gameReadyButtonCallback = new GameListAdapter.GameReadyButtonCallback() {
			
			@Override
			public void onReadyButtonClick(TVGame selectedGameItem) {
				((GamePlayActivity)getActivity()).onReadyForGame(selectedGameItem);
			}
		};

		Log.d("Buzzer","GAME LIST " + (TVGame.gameList != null ? TVGame.gameList.size() : 0));

        // When a list exists, the list is shown and the empty-state text hidden. When it is null,
        // the visibility is left unchanged and the adapter receives null.
        if (TVGame.gameList != null){
            System.out.println("----------------- GAME LIST " + TVGame.gameList.size());
            ListView gameList = (ListView) getView().findViewById(R.id.game_overview_list);
            TextView noEntryTxtView = (TextView) getView().findViewById(R.id.game_overview_no_entries_or_connection_view);
            gameList.setVisibility(View.VISIBLE);
            noEntryTxtView.setVisibility(View.GONE);
        }
		adapter = new GameListAdapter(getActivity(), TVGame.gameList, gameReadyButtonCallback);
		
		gameListView.setAdapter(adapter);


    	gameListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    	    @Override
    	    public void onItemClick(AdapterView<?> container, View view, int position, long id) {
    	    
				TVGame selectedItem = (TVGame) container.getItemAtPosition(position);				

				// Turns the adapter position into an index among the child views now laid out. For
				// example, with first visible 10, one header and position 12, childIndex is 12-(10-1) = 3.
				// Only a visible item that is not already selected is marked selected.
				int childIndex = position - (gameListView.getFirstVisiblePosition() - gameListView.getHeaderViewsCount()); 
				if ((childIndex >= 0) && ( childIndex< gameListView.getChildCount())){
					if(!selectedItem.isSelected()){
						adapter.setGameSelected(selectedItem);
					}
				}
    	    }
    	        
    	});
    }
    
    /**
     * Passes the current static list, null included, to the adapter created in onActivityCreated.
     */
    public void updateGameList(){


        if (TVGame.gameList != null){
            System.out.println("---------------UPD GAME LIST " + TVGame.gameList.size());
        }
		adapter.updateData(TVGame.gameList);
		
	}

    public void showNoEntriesOrConnectionMessage(int messageId){
		setShowingNoEntriesConnectionMessage(true, getResources().getString(messageId));
		
	}
	
	/**
	 * The message text is set in both cases. true hides the list and shows the text, and false
	 * shows the list again.
	 */
	private void setShowingNoEntriesConnectionMessage(boolean showing, String message){
		ListView gameList = (ListView) getView().findViewById(R.id.game_overview_list);
		TextView noEntryTxtView = (TextView) getView().findViewById(R.id.game_overview_no_entries_or_connection_view);
		
		noEntryTxtView.setText(message);
		
		if(showing){
			gameList.setVisibility(View.GONE);
			noEntryTxtView.setVisibility(View.VISIBLE);
		}
		else{
			gameList.setVisibility(View.VISIBLE);
			noEntryTxtView.setVisibility(View.GONE);
		}
	}
    
}
