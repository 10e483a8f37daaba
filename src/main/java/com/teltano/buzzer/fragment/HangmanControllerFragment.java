/*
 * Drives the player's side of a letter-guessing round. A message supplies the word, the positions
 * of letters shown from the start and the number of misses allowed, and the fragment builds a row
 * of letter squares and an on-screen keyboard of vowels and consonants. Each key press checks the
 * letter against the word, flips matching squares, moves the blade image down one step per miss,
 * and reports the result to the hosting activity through onLetterClick. updateQuestion uses blade,
 * wordLayout and both keyboards, so those views must first be looked up in onActivityCreated;
 * onStart replays a message the activity queued before the fragment was ready.
 */
package com.teltano.buzzer.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.buzzer.R;
import com.teltano.buzzer.util.NotificationUtils;
import com.teltano.communication.util.Message;

public class HangmanControllerFragment extends GameFragment implements View.OnClickListener
{

   private GridLayout vowelButtons;
   private GridLayout consonantButtons;
   protected LinearLayout wordLayout;
   protected TextView charViews[];
   /**
    * Characters of the current word; stays null until the first question arrives, which onClick
    * checks before scoring a press.
    */
   protected char currChars[];
   private boolean isLandscapeOrientation;
   private int keyboardMargin;
   private int keyboardSize;

   // helper fields
   protected String currWord;
   private int nbTryLeft;
   private int nbUncoveredLetters;
   /**
    * randomIndex holds the word positions revealed from the start; squareSize is one ninth of the
    * width left after ten margins, so nine squares with their margins span the screen.
    */
   protected int randomIndex[], squareSize, squareMargin;

   // data variable for guillotine and game
   private int currentMaxNbTries, bladeLength, height, width;
   private int nbWrongAnswersCurrChallenge, nbRightAnswersCurrChallenge;
   private int currentQuestionIndex;
   private ImageView blade;
   /**
    * Screen density truncated to an int and used to shrink text inside keys and squares; a 1.5x
    * screen gives 1.
    */
   private int density;
   /**
    * Holds only the most recently created key, since fillKeyboard reassigns it for every key.
    */
   private Button button;

   private String vowels[] = {"A", "E", "I", "O", "U", "Y"};
   private String consonantsLandscape[] = {"B", "C", "D", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "V", "W", "X", "Z"};
   /**
    * Same letters with two empty entries before X and Z; the empty entries are added as invisible
    * keys that still take up a grid cell.
    */
   private String consonantsPortrait[] = {"B", "C", "D", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "V", "W", "", "", "X", "Z"};

   /**
    * The hosting activity implements this to hear of each press: the letter, whether it was in the
    * word, the question it belongs to and whether the round is over.
    */
   public interface HangmanControllerCallback
   {
      void onLetterClick (String letter, boolean isRightAnswer, int questionIndex, boolean nextRound);
   }

   /**
    * Set once the word is complete or the tries run out, cleared by updateQuestion, and sent with
    * every press.
    */
   protected boolean nextRound = false;
   @Override
   public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      // Sizes come from the screen width: a 1080-pixel-wide screen gives squareMargin 13,
      // keyboardMargin 10, keyboardSize 154 and squareSize (1080 - 130) / 9 = 105. The height,
      // less 75 pixels, bounds how far the blade can drop.
      DisplayMetrics dm = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
      density = (int) getActivity().getResources().getDisplayMetrics().density;
      height = dm.heightPixels - 75;
      width = dm.widthPixels;
      squareMargin = width / 80;
      keyboardMargin = width / 100;
      keyboardSize = width / 7;
      squareSize = (width - 10 * squareMargin) / 9;

      // Always false here, so displayKeyboard builds the portrait consonant list.
      isLandscapeOrientation = false;

      return inflater.inflate(R.layout.hangman_controller, container, false);
   }

   @Override
   public void onActivityCreated (Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      Log.d("HANGMAN", "end of onActivityCreated");

      // Views are found through the activity rather than the inflated view, so the layout must
      // already be attached to it.
      vowelButtons = (GridLayout) getActivity().findViewById(R.id.custom_hangman_keyboard_vowel);
      consonantButtons = (GridLayout) getActivity().findViewById(R.id.custom_hangman_keyboard_consonant);

      // display the keyboard :
      displayKeyboard();

      blade = (ImageView) getActivity().findViewById(R.id.guillotine_blade);

      wordLayout = (LinearLayout) getActivity().findViewById(R.id.word);
   }

   @Override
   public void onStart ()
   {
      super.onStart();
      Log.d("HANGMAN", "into onStart - messageInQueue : " + gamePlayActivity.messageInQueue);

      // A question that arrived before this fragment started is applied here and then cleared so
      // it is not applied twice.
      if (gamePlayActivity.messageInQueue != null) {
         updateQuestion(gamePlayActivity.messageInQueue);
         gamePlayActivity.messageInQueue = null;
      }
   }

   public void updateQuestion (Message msg)
   {
      nextRound = false;
      setWordAndQuestionOptions(msg);
   }

   /**
    * Expects at least three answers: the word, a comma-separated list of positions to reveal, and
    * the number of misses allowed. A non-numeric entry throws NumberFormatException, and a zero
    * try count makes the blade step divide by zero.
    */
   private void setWordAndQuestionOptions (Message mess)
   {
      currentQuestionIndex = mess.questionIndex;
      currWord = mess.getAnswersArray()[0];

      // reset the numbers of right and wrong answers
      nbRightAnswersCurrChallenge = 0;
      nbWrongAnswersCurrChallenge = 0;

      // change the random index :
      String tab[] = mess.getAnswersArray()[1].split(",");
      // For example "0,3" gives randomIndex {0, 3}, and two letters count as already uncovered.
      randomIndex = new int[tab.length];
      nbUncoveredLetters = tab.length;
      for (int i = 0; i < tab.length; i++) {
         randomIndex[i] = Integer.parseInt(tab[i]);
      }

      currentMaxNbTries = Integer.parseInt(mess.getAnswersArray()[2]);
      // With a usable height of 1845 and 6 tries, each miss lowers the blade by 307 pixels.
      bladeLength = height / currentMaxNbTries;
      blade.setY(0);
      nbWrongAnswersCurrChallenge = 0;
      nbRightAnswersCurrChallenge = 0;

      displayWordToGuess();

      // reset keyboard :
      resetKeyboard(vowelButtons);
      resetKeyboard(consonantButtons);
   }

   /**
    * Turns every key in both grids on or off; used to freeze the keyboard once a round ends.
    */
   private void enableController (final boolean enable) {
      enableButtons(consonantButtons, enable);
      enableButtons(vowelButtons, enable);
   }

   /**
    * Creates one square key per entry, keyboardSize wide with keyboardMargin on every side, and
    * adds the keys to the grid in array order, with every click going to this fragment's onClick.
    * Text size is squareSize less 20 px per density unit, for example 105 - 40 = 65 px at density
    * 2.
    */
   public void fillKeyboard (final String[] origin, GridLayout layout) {
      LinearLayout.LayoutParams layoutParams;

      for (int i = 0; i < origin.length; i++) {


         layoutParams = new LinearLayout.LayoutParams(keyboardSize, keyboardSize);
         layoutParams.setMargins(keyboardMargin, keyboardMargin, keyboardMargin, keyboardMargin);
         button = new Button(getActivity());

         button.setBackgroundResource(R.drawable.keyboard_background_hangman);
         if (origin[i] == "") {
            button.setVisibility(View.INVISIBLE);
         }
         button.setText(origin[i]);
         button.setTypeface(null, Typeface.BOLD);
         button.setTextColor(Color.WHITE);
         button.setTextSize(TypedValue.COMPLEX_UNIT_PX, squareSize - density * 20);
         button.setOnClickListener(this);
         button.setLayoutParams(layoutParams);
         layout.addView(button);
      }
   }

   public void displayKeyboard () {
      fillKeyboard(vowels, vowelButtons);
      if (isLandscapeOrientation) {
         fillKeyboard(consonantsLandscape, consonantButtons);
      } else {
         fillKeyboard(consonantsPortrait, consonantButtons);
      }
   }

   /**
    * Sets every key back to enabled, with the default background and white text, undoing the
    * disabling and the right/wrong styling of the previous round; each child is cast to TextView,
    * which Button extends.
    */
   private void resetKeyboard (GridLayout layout) {
      int childCount = layout.getChildCount();

      for (int i = 0; i < childCount; i++) {
         View v = layout.getChildAt(i);
         v.setEnabled(true);
         v.setBackgroundResource(R.drawable.keyboard_background_hangman);
         TextView view = (TextView) v;
         view.setTextColor(Color.WHITE);
      }
   }

   /**
    * Rebuilds the row of squares. Each square holds its letter in transparent text, so the letter
    * is present but hidden until a flip changes the color; all squares share one LayoutParams.
    */
   private void displayWordToGuess () {
      wordLayout.removeAllViews();

      currChars = currWord.toCharArray();
      charViews = new TextView[currChars.length];

      // put all the letters of the word to guess in an array :
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(squareSize, squareSize);
      layoutParams.setMargins(squareMargin / 2, 0, squareMargin / 2, 0);

      // display all the squares for the letters of the word to guess
      for (int i = 0; i < charViews.length; i++) {
         charViews[i] = new TextView(getActivity());

         charViews[i].setText("" + currChars[i]);
         charViews[i].setTypeface(null, Typeface.BOLD);
         charViews[i].setGravity(Gravity.CENTER);
         // Transparent text marks a square as still hidden, and displayRemainingLetters uses this
         // color to find such squares.
         charViews[i].setTextColor(Color.TRANSPARENT);
         charViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, squareSize - density * 15);
         charViews[i].setBackgroundResource(R.drawable.letter_background_hangman);
         charViews[i].setLayoutParams(layoutParams);
         wordLayout.addView(charViews[i]);
      }

      // show the letters at the given random indexes :
      revealLetters();
   }

   /**
    * Flips the squares at the preset positions in black; the loop runs only over the word, so
    * positions past its end are never reached.
    */
   public void revealLetters () {
      for (int i = 0; i < currChars.length; i++) {
         if (contains(randomIndex, i)) {
            firstFlip(wordLayout.getChildAt(i), true);
         }
      }
   }

   @Override
   public void onClick (final View view) {

      TextView letterView = (TextView) view;

      final String letter = letterView.getText().toString();

      final char cLetter = letter.charAt(0);

      // Disabled before anything else, so each letter can be pressed only once per question, even
      // when no word has arrived yet.
      view.setEnabled(false);

      // No question received yet: a toast is shown and nothing is reported to the activity.
      if (currChars == null) {
         NotificationUtils.displayShortToastMessage(
            getActivity(),
            "Les mots n'ont pas \u00e9t\u00e9 re\u00e7u, veuillez relancer l'application");
         return;
      }

      // checkAnswer flips the matching squares and adds to the hit count as a side effect.
      if (checkAnswer(cLetter)) {
         // bon guess
         view.setBackgroundResource(R.drawable.keyboard_background_hangman_true);

         // check if the whole word has been found
         if (nbRightAnswersCurrChallenge == currChars.length - nbUncoveredLetters) {
            // The word is complete when the hits equal the letters not shown at the start: a
            // 7-letter word with 2 shown ends after 5 hits. A repeated letter counts once per
            // position, so one press can add several hits.
            nextRound = true;
            // don't allow user to guess anymore
            enableController(false);
         }

         // Sent after the completion check, so the activity learns in the same call whether to
         // move on.
         gamePlayActivity.onLetterClick(letter, true, currentQuestionIndex, nextRound);
      } else {
         letterView.setTextColor(Color.GRAY);
         Animation mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
         view.startAnimation(mAnimation);
         view.setBackgroundResource(R.drawable.keyboard_background_hangman_false);

         nbWrongAnswersCurrChallenge++;
         // Tries left after this miss; reaching zero ends the round below.
         nbTryLeft = currentMaxNbTries - nbWrongAnswersCurrChallenge;

         // Moves the blade to an absolute offset of misses times bladeLength over 500 ms, so after
         // 3 misses with a 307-pixel step it sits 921 pixels down.
         blade.animate().translationY(nbWrongAnswersCurrChallenge * bladeLength).setDuration(500);
         // Last try used: the keyboard is frozen, the round is marked over and every square still
         // hidden is shown in red.
         if (nbTryLeft == 0) {
            // mauvais guess et perdu
            enableController(false);
            nextRound = true;
            displayRemainingLetters();
         }

         gamePlayActivity.onLetterClick(letter, false, currentQuestionIndex, nextRound);
      }
   }

   /**
    * Flips in red each square whose text color is still transparent, meaning it was never found.
    */
   protected void displayRemainingLetters () {
      for (int i = 0; i < currChars.length; i++) {
         if (charViews[i].getCurrentTextColor() == Color.TRANSPARENT) {
            firstFlip(charViews[i], false);
         }
      }
   }

   /**
    * Linear scan; returns false for an empty array.
    */
   public boolean contains (int[] tabInt, int value) {
      for (int element : tabInt) {
         if (value == element)
            return true;
      }
      return false;
   }

   private void enableButtons (GridLayout grid, boolean isTrue) {
      int childCount = grid.getChildCount();
      for (int i = 0; i < childCount; i++) {
         View v = grid.getChildAt(i);
         v.setEnabled(isTrue);
      }
   }

   /**
    * Compares the pressed letter with each character exactly, so a lowercase or accented letter in
    * the word never matches the uppercase keys. Preset positions are skipped: with "ARBRE" and
    * position 0 shown, pressing A finds no hidden A, returns false and counts as a miss.
    */
   protected boolean checkAnswer (char cLetter) {
      boolean isInArray = false;
      for (int i = 0; i < currChars.length; i++)
         if (currChars[i] == cLetter && !contains(randomIndex, i)) {
            firstFlip(charViews[i], true);
            nbRightAnswersCurrChallenge++;
            isInArray = true;
         }
      return isInArray;
   }

   /**
    * Two-step flip: turns the square edge-on over 300 ms, then in the listener sets the text color
    * (black when found, red when shown after a loss), jumps to -90 degrees and turns back to 0
    * over 400 ms. The listener is removed before the second animation so it does not fire again
    * when that animation ends.
    */
   private void firstFlip (final View v, final Boolean right) {
      final TextView square = (TextView) v;
      v.animate().rotationY(90).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd (Animator animation) {
                   square.animate().setListener(null).scaleX(1);
                   if (right) {
                      square.setTextColor(Color.BLACK);
                   } else {
                      square.setTextColor(Color.RED);
                   }
                   square.setRotationY(-90);
                   square.animate().rotationY(0).setDuration(400).start();
                }
             }
             ).start();
   }
}
