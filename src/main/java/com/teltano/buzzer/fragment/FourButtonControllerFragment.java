/*
 * Shows up to four answer buttons for a quiz question and reports the tapped one to the hosting
 * GamePlayActivity. onCreateView records the screen size. onActivityCreated then loads the four
 * backgrounds, binds the buttons and places them with the portrait layout. onStart applies any
 * message the activity queued before this fragment started. Each updateButtonAnswers call
 * re-enables the buttons and fills them from a Message; a tap disables them, colours the chosen
 * button against validAnswerIndex and passes the button index and the stored question index to the
 * activity.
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
import android.widget.Button;
import android.widget.RelativeLayout;

import com.teltano.buzzer.R;
import com.teltano.communication.util.Message;

public class FourButtonControllerFragment extends GameFragment{
	
	// callback interface for activity containing this fragment
	public interface FourButtonControllerCallback{
		/**
		 * answerIndex is the 0-based button position; questionIndex is the value copied from the
		 * last Message applied.
		 */
		public void onFourButtonClick(int answerIndex, int questionIndex);
	}
	
	/**
	 * Filled in initButtonsBehaviour, where entry i is layout button i+1; the layout and option
	 * code assume exactly four entries.
	 */
	private Button[] buttons;
	/**
	 * Screen size in pixels taken in onCreateView, with 75 already taken off the height; both
	 * layout methods derive sizes from these.
	 */
	private int width, height;
	private int buttonWidth,buttonHeight;
	
	private Drawable defaultDrawable;
	private Drawable selectedDrawable;
	private Drawable selectedDrawableRight;
	private Drawable selectedDrawableWrong;
	
	private int maxTextLength;

	/**
	 * Question index of the last Message applied, sent back with every tap so the answer can be
	 * matched to its question.
	 */
	private int currentQuestionIndex;
	
	/**
	 * Per-button margins, filled only by the setButtonParameters methods and read by
	 * setButtonPosition.
	 */
	int[] marginTop, marginLeft;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        height = metrics.heightPixels - 75; // Remove the height of the notification bar
		width = metrics.widthPixels;

		
		return inflater.inflate(R.layout.four_buttons_controller, container, false);
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        
        Resources res = getActivity().getResources();

        defaultDrawable = res.getDrawable(R.drawable.four_controller_button);
        selectedDrawable = res.getDrawable(R.drawable.four_controller_button_clicked);
        selectedDrawableRight = res.getDrawable(R.drawable.button_right);
        selectedDrawableWrong = res.getDrawable(R.drawable.button_wrong);
        
        // The buttons array must be filled before setButtonPosition iterates over it.
        initButtonsBehaviour();
        
        setButtonPosition();
        
		Log.d("FOUR BUTTONS", "end of onActivityCreated");
		
    }
    
    
    
    @Override
	public void onStart() {

		super.onStart();
		
		Log.d("FOUR BUTTONS", "into onStart - messageInQueue : " + gamePlayActivity.messageInQueue);
		
		// If a message is waiting in queue from a previous controller, update buttons
		if (gamePlayActivity.messageInQueue != null){
			updateButtonAnswers(gamePlayActivity.messageInQueue);
			// Cleared so a later onStart does not apply the same message again.
			gamePlayActivity.messageInQueue = null;
		}
		
	}

	private void initButtonsBehaviour() {
    	
    	int[] buttonsIds = {R.id.four_buttons_controller_button_1, R.id.four_buttons_controller_button_2, R.id.four_buttons_controller_button_3, R.id.four_buttons_controller_button_4};
    	
    	buttons = new Button[4];
    	
    	for (int i = 0; i< 4; i++){
    		
    		// Looked up through the activity, so the fragment's layout must already be attached
    		// when onActivityCreated runs.
    		buttons[i] = (Button)getActivity().findViewById(buttonsIds[i]);
    		
    		// A final copy of the loop variable lets each listener report its own button rather
    		// than the last value of i.
    		final int index = i;
    		
    		// set button behaviour
    		buttons[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Disabling all buttons first keeps a second tap from sending another answer
					// to the same question; it also fades the background.
					enableController(false);
					
					// highlight the selected button
					setButtonSelected(index);
					
					gamePlayActivity.onFourButtonClick(index, currentQuestionIndex);
	
				}
			});
    	}
    }
	
	/**
	 * Correct answer index from the last Message, or Message.NO_VALID_ANSWER_SPECIFIED when none
	 * was sent; setButtonSelected reads it.
	 */
	protected int validAnswerIndex;

    
    /**
     * With a known answer, the tapped button gets the right or the wrong drawable depending on
     * whether its index matches; for example validAnswerIndex 2 and a tap on 0 gives the wrong
     * drawable. Without one it gets the neutral selected drawable.
     */
    private void setButtonSelected(int buttonIndex) {
    	
    	if (validAnswerIndex != Message.NO_VALID_ANSWER_SPECIFIED){
    		if (buttonIndex == validAnswerIndex)
    			buttons[buttonIndex].setBackground(selectedDrawableRight);
        	else
        		buttons[buttonIndex].setBackground(selectedDrawableWrong);
    	}
    	else{
    		buttons[buttonIndex].setBackground(selectedDrawable);
    	}
		
		
	}

	



	/**
	 * Enabling first resets every button to the default drawable and restores the game colour,
	 * clearing the previous highlight before the new texts are set.
	 */
	public void updateButtonAnswers(Message message){
		
		enableController(true);
		
		setButtonOptions(message);		
		
	}
    
    /**
     * Two-by-two layout: each button is 65% of the width and 40% of (height - 290) tall, and the
     * spacing is whatever remains, split between the rows and the columns.
     */
    private void setButtonParametersLandscape(){
    	marginTop = new int[4];
    	buttonHeight = (height - 290)*40/100;
    	marginLeft = new int[4];
    	buttonWidth = width * 65/100;
        
        int buttonVerticalSpace = (height - 60 - 2 * buttonHeight)/2;
        int buttonHorizontalSpace = (width - 2 * buttonWidth)/3;
        
        Log.d("FourButtonFragment", "landscape param");
        Log.d("FourButtonFragment", "height : " + height + ", width : " + width);
        Log.d("FourButtonFragment", "buttonHeight : " + buttonHeight + ", buttonWidth : " + buttonWidth);
        Log.d("FourButtonFragment", "buttonMarginTop : " + buttonVerticalSpace + ", buttonMarginLeft : " + buttonHorizontalSpace);
        
        // Set left margins
    	marginLeft[0] = buttonHorizontalSpace * 2 + buttonWidth - 50;
    	marginLeft[1] = buttonHorizontalSpace * 2 + buttonWidth - 50;
    	marginLeft[2] = buttonHorizontalSpace + 25;
    	marginLeft[3] = buttonHorizontalSpace + 25;
        
        Log.d("FourButtonFragment", "marginLeft : " + buttonHorizontalSpace * 2 + buttonWidth + ", buttonMarginLeft : " + buttonHorizontalSpace);
        
        marginTop[0] = buttonVerticalSpace - 80;
        marginTop[1] = buttonVerticalSpace * 2 + buttonHeight - 75;
        marginTop[2] = buttonVerticalSpace - 80;
        marginTop[3] = buttonVerticalSpace * 2 + buttonHeight - 75;
    }

    /**
     * One column of four buttons at 90% width. For example, with height 1000, buttonHeight =
     * 940*18/100 = 169 and verticalSpace = (1000-676)/4 = 81, which gives top margins 0, 250, 500
     * and 750.
     */
    private void setButtonParametersPortrait(){
        buttonWidth  = width * 90/100;
    	marginTop = new int[4];
    	marginTop[0] = 0;
    	
    	// height of controller minus height of notification bar, divide by four
    	buttonHeight = (height - 60) * 18/100;
    	int verticalSpace = (height - buttonHeight * 4 )/ 4;
    	marginLeft = new int[]{0,0,0,0};
    	marginTop[1] = buttonHeight + verticalSpace;
    	marginTop[2] = (buttonHeight + verticalSpace)*2;
    	marginTop[3] = (buttonHeight + verticalSpace)*3;

    }
    
    
    /**
     * Uses the portrait parameters and applies them as RelativeLayout.LayoutParams, so the
     * buttons' parent is expected to be a RelativeLayout.
     */
    private void setButtonPosition() {
    	
    	setButtonParametersPortrait();

    	for (int i = 0; i < buttons.length; i++){
    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        	params.topMargin = marginTop[i];
        	params.leftMargin = marginLeft[i];
    		buttons[i].setLayoutParams(params);
    	}
    }
    
	/**
	 * Hides every button and resets it to the default drawable, then shows only as many buttons as
	 * there are answers. With three answers the fourth stays invisible; the answers array may hold
	 * at most four entries.
	 */
	private void setButtonOptions(Message message){
		
		System.err.println(message);
		
		currentQuestionIndex = message.questionIndex;
		
		validAnswerIndex = message.getValidAnswerIndex();
		
		String[] optionsArray = message.getAnswersArray();

		
		for (int i = 0; i < buttons.length; i++){
			
			buttons[i].setVisibility(View.INVISIBLE);
            buttons[i].setBackground(defaultDrawable);

		}
		


		// The longest answer sets one text size shared by every visible button.
		maxTextLength = 0;
		
	    for (int i = 0; i < optionsArray.length; i++) {
	        if (optionsArray[i].length() > maxTextLength)
	        	maxTextLength = optionsArray[i].length();
	        buttons[i].setText(optionsArray[i]);
	    }
	    
	    // The second chain runs after the first, so for lengths over 6 its value is the one kept.
	    // A longest answer of 30 ends at sp16, 18 at sp20, 10 at sp25, and 6 or fewer keeps sp40.
	    float answerTextSize = getResources().getDimension(R.dimen.sp40);
	    if (maxTextLength>25){
	        answerTextSize = getResources().getDimension(R.dimen.sp8);
	    }
	    else if (maxTextLength>20) {
	        answerTextSize = getResources().getDimension(R.dimen.sp14);
	    } else if (maxTextLength>14) {
	        answerTextSize = getResources().getDimension(R.dimen.sp18);
	    } else if (maxTextLength>6) {
	        answerTextSize = getResources().getDimension(R.dimen.sp22);
	    }
	    if (maxTextLength>20) {
	        answerTextSize = getResources().getDimension(R.dimen.sp16);
	    } else if (maxTextLength>14) {
	        answerTextSize = getResources().getDimension(R.dimen.sp20);
	    } else if (maxTextLength>6) {
	        answerTextSize = getResources().getDimension(R.dimen.sp25);
	    }
	    
	    for (int i = 0; i < optionsArray.length; i++) {
	        buttons[i].setVisibility(View.VISIBLE);
	        // getDimension returns pixels, hence the pixel unit here.
	        buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, answerTextSize);
	    }
		
	}


	/**
	 * enable + true for enabling the controller, and setting the background to the color of the current game
	 * enable + false for disabling the controller, and setting the background to the faded background color
	 */
	private void enableController(boolean enable){
		
		// Enabling also restores the game colour through initBackgroundColor and resets each
		// button's drawable; disabling leaves the drawables so the tapped highlight stays visible.
		for (int i = 0; i < buttons.length; i++){
			buttons[i].setEnabled(enable);
		}
		
		if(enable){
			initBackgroundColor(R.id.four_buttons_controller);
            for (int i = 0; i < buttons.length; i++){
                buttons[i].setBackground(defaultDrawable);
            }
		}
		else{
			RelativeLayout rl = (RelativeLayout)getActivity().findViewById(R.id.four_buttons_controller);
			rl.setBackgroundColor(getActivity().getResources().getColor(R.color.background_color_faded));
		}
	}

}
