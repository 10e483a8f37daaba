/*
 * Offers three difficulty buttons and reports the chosen level to the hosting GamePlayActivity
 * through onLevelSelection. The buttons are wired first, then the background color is set through
 * the base GameFragment.
 */
package com.teltano.buzzer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teltano.buzzer.GamePlayActivity;
import com.teltano.buzzer.R;

public class LevelSelectionFragment extends GameFragment
{
   public interface LevelSelectionCallback
   {
      void onLevelSelection (int difficultyLevel);
   }

   private Button buttons[];

   @Override
   public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.level_selection,container,false);
   }

   @Override
   public void onActivityCreated (Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      initButtonsBehaviour();

      initBackgroundColor(R.id.level_selection_controller);
   }

   private void initButtonsBehaviour () {
      final GamePlayActivity gamePlayActivity = (GamePlayActivity) getActivity();
      final int buttonIds[] = new int[] {
         R.id.level_selection_easy_button,
         R.id.level_selection_medium_button,
         R.id.level_selection_hard_button
      };

      buttons = new Button[buttonIds.length];

      for (int i = 0; i < buttonIds.length; i++) {
         // Levels follow array order starting at 1: easy is 1, medium 2, hard 3. The value is
         // copied into a final local so each listener keeps its own level rather than the loop's
         // last one.
         final int level = i + 1;
         buttons[i] = (Button) getActivity().findViewById(buttonIds[i]);
         buttons[i].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
               gamePlayActivity.onLevelSelection(level);
            }
         });
      }
   }

}
