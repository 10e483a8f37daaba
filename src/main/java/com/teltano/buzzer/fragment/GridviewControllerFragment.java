/*
 * Shows answer choices as a two-column grid of images and reports the tapped one to
 * GamePlayActivity. onCreateView sizes each row to a quarter of the height left after the action
 * bar and margins, and builds the adapter over resourcesId. onActivityCreated binds the grid and
 * maps icon numbers to drawable ids. setButtonOptions reads each Message's answers as icon
 * numbers, refills resourcesId with drawable ids and notifies the adapter. A tap fades the
 * controller, highlights the cell and sends the cell's tag with the question index.
 */
package com.teltano.buzzer.fragment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.teltano.buzzer.R;
import com.teltano.buzzer.view.GridviewAdapter;
import com.teltano.communication.util.Message;

import java.util.ArrayList;

public class GridviewControllerFragment extends GameFragment{
	
	private static String TAG = "GRIDVIEW";
	
	
	private GridView gridView;
	int numColumn;
	private int currentQuestionIndex;
	/**
	 * Entry i holds the drawable id found for the name "icon_" + i, or 0 when getIdentifier finds
	 * none.
	 */
	private int[] imagesResources;
	protected int nbImagesInResources;
	private Drawable defaultDrawable;
	private Drawable selectedDrawable;
	private Drawable selectedDrawableRight;
	private Drawable selectedDrawableWrong;
	private GridviewAdapter adapter;
	
	/**
	 * Passed to the adapter at construction and refilled in place by setButtonOptions rather than
	 * replaced.
	 */
	private ArrayList<Integer> resourcesId;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreatView");
		
		resourcesId = new ArrayList<Integer>();
		
		final DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Measure action bar height
        int actionbarSize = 0;
        TypedValue actionbarTyped = new TypedValue();
        // actionbarSize stays 0 when the theme does not resolve actionBarSize.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, actionbarTyped, true))
            actionbarSize = TypedValue.complexToDimensionPixelSize(actionbarTyped.data,
                    getResources().getDisplayMetrics());
		
		Log.d(TAG, "onCreatView");
		numColumn = 2;
		// Six times the dp10 dimension, in pixels, is kept out of the row height.
		int margin = Math.round(getResources().getDimension(R.dimen.dp10) * 6);
		
		// For example, with height 1920, an action bar of 168 and a margin of 180, each row is
		// (1920-168-180)/4 = 393 pixels.
		int itemHeight = (metrics.heightPixels - actionbarSize - margin)/4;
		
		Log.d(TAG, "onCreatView");
		
		Log.d(TAG,
		        "screen height : " + metrics.heightPixels
		        + "\naction bar height : " + actionbarSize
		        + "\nmargin height : " + getResources().getDimension(R.dimen.dp10)
		        + "\nrow height : " + itemHeight);
		
		
		Resources res = getActivity().getResources();

		defaultDrawable = null;
		
		
		selectedDrawable = res.getDrawable(R.drawable.four_controller_button_clicked);
		selectedDrawableRight = res.getDrawable(R.drawable.button_right);
		selectedDrawableWrong = res.getDrawable(R.drawable.button_wrong);
		
		adapter = new GridviewAdapter(inflater, resourcesId, itemHeight, false, defaultDrawable);
		// Read here so that getIconsResources, called in onActivityCreated, knows how many icons
		// to look up.
		nbImagesInResources = getResources().getInteger(R.integer.nb_images_resources);
		return inflater.inflate(R.layout.gridview_controller_layout, container, false);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        
        gridView = (GridView)getActivity().findViewById(R.id.gridview_answers);
        gridView.setAdapter(adapter);

        getIconsResources();
        
        gridView.setNumColumns(numColumn);
        
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
        	  @Override
        	  public void onItemClick(AdapterView<?> parent, final View view,
        		int position, long id) {
        		
        		Log.d(TAG, position + " with tag" + view.getTag());
        		
				enableController(false);
				
				// highlight the selected button
				setButtonSelected(view, position);
				
				// The answer sent is the cell's tag, which must be an Integer, while the highlight
				// compares the grid position.
				gamePlayActivity.onFourButtonClick((Integer)view.getTag(), currentQuestionIndex);

        	  }
        	});
                
		Log.d(TAG, "end of onActivityCreated");
		
    }
    
    
    
    private void setButtonSelected(final View view, int buttonIndex) {
    	
    	// Compares the tapped grid position with validAnswerIndex to choose the right, wrong or
    	// neutral drawable.
    	if (validAnswerIndex != Message.NO_VALID_ANSWER_SPECIFIED){
    		if (buttonIndex == validAnswerIndex)
				view.setBackground(selectedDrawableRight);
        	else
				view.setBackground(selectedDrawableWrong);
    	}
    	else{
			view.setBackground(selectedDrawable);
    	}
		
		
	}
    
    @Override
	public void onStart() {
		super.onStart();
		
		Log.d(TAG, "into onStart - messageInQueue : " + gamePlayActivity.messageInQueue);
		
		// If a message is waiting in queue from a previous controller, update buttons
		if (gamePlayActivity.messageInQueue != null){
			updateButtonAnswers(gamePlayActivity.messageInQueue);
			gamePlayActivity.messageInQueue = null;
		}
		
	}
	
	protected int validAnswerIndex;
	
	public void updateButtonAnswers(Message message){
		Log.d(TAG, "Updating buttons answer");
		enableController(true);
		setButtonOptions(message);		
	}
	
    /**
     * Looks up icon_0 through icon_(n-1) in this package's drawables.
     */
    protected void getIconsResources() {

    	imagesResources = new int[nbImagesInResources];
    	
    	String packageName = getActivity().getPackageName();
    	
		for (int i =0; i < nbImagesInResources; i++){
			imagesResources[i] = getResources().getIdentifier("icon_"+i, "drawable", packageName);
		}
		
	}

    
	private void setButtonOptions(Message message){

		currentQuestionIndex = message.questionIndex;
		
		validAnswerIndex = message.getValidAnswerIndex();
		
		String[] optionsArray = message.getAnswersArray();
		
		Log.d(TAG, "options length is " + optionsArray.length);
		
		resourcesId.clear();
		for (String option : optionsArray){
			
			// Each option must be a decimal integer from 0 to nbImagesInResources-1; for example,
			// "3" maps to imagesResources[3], and a non-number makes Integer.valueOf throw.
			int resourceIndex = Integer.valueOf(option);
			
			Log.d(TAG, "Image index " + resourceIndex);
			
			resourcesId.add(imagesResources[resourceIndex]);
			
		}
		
		adapter.notifyDataSetChanged();
		
	}

	/**
	 * enable + true for enabling the controller, and setting the background to the color of the current game
	 * enable + false for disabling the controller, and setting the background to the faded background color
	 */
	private void enableController(boolean enable){
		
		// A clickable child takes its own clicks, so marking the cells clickable while disabled
		// stops onItemClick from firing. Enabling clears the flag. Only cells laid out at that
		// moment are changed.
		for (int i = 0; i < gridView.getChildCount(); i++){
			gridView.getChildAt(i).setClickable(!enable);
		}
		
		if(enable){
			initBackgroundColor(R.id.gridview_controller);
		}
		else{
			RelativeLayout rl = (RelativeLayout)getActivity().findViewById(R.id.gridview_controller);
			rl.setBackgroundColor(getActivity().getResources().getColor(R.color.background_color_faded));
		}
	}

}
