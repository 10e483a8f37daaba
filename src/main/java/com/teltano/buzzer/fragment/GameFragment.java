/*
 * Base for the game fragments: caches the hosting GamePlayActivity in onActivityCreated and tints
 * a controller layout with the current game's colour.
 */
package com.teltano.buzzer.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.teltano.buzzer.GamePlayActivity;

public class GameFragment extends Fragment{
	
	protected GamePlayActivity gamePlayActivity = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		gamePlayActivity = ((GamePlayActivity)getActivity());
	}
	
	protected void initBackgroundColor(int controllerId){
		RelativeLayout view = (RelativeLayout)getActivity().findViewById(controllerId);
    	// Turns "#RRGGBB" into "#96RRGGBB", an alpha byte for Color.parseColor.
    	view.setBackgroundColor(Color.parseColor(gamePlayActivity.getCurrentGame().getColor().replaceAll("#", "#96")));
	}
}
