/*
 * Lets the player pick a sub-game from up to four buttons whose labels and values come from the
 * activity's action JSON. onStart fills the buttons, and a press sends the value stored in the
 * button's tag to onSubGameSelection. onActivityCreated runs before onStart, so the buttons array
 * exists by the time onStart reads it.
 */
package com.teltano.buzzer.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teltano.buzzer.GamePlayActivity;
import com.teltano.buzzer.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubGameChoiceFragment extends GameFragment
{
   public interface SubGameSelectionCallback
   {
      void onSubGameSelection (String game);
   }
   protected Button buttons[];

   private int maxTextLength;

   @Override
   public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.sub_game_selection,container,false);
   }

   @Override
   public void onActivityCreated (Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      initButtonsBehaviour();

      initBackgroundColor(R.id.sub_game_selection_controller);
   }

   private void initButtonsBehaviour () {
      final GamePlayActivity gamePlayActivity = (GamePlayActivity) getActivity();
      final int buttonIds[] = new int[] {
         R.id.sub_game_button_1,
         R.id.sub_game_button_2,
         R.id.sub_game_button_3,
         R.id.sub_game_button_4
      };

      buttons = new Button[buttonIds.length];

      for (int i = 0; i < buttonIds.length; i++) {
         buttons[i] = (Button) getActivity().findViewById(buttonIds[i]);
         buttons[i].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
               // The tag holds the choice's value string; a button that onStart never filled has a
               // null tag.
               gamePlayActivity.onSubGameSelection((String) v.getTag());
            }
         });
      }
   }

   @Override
   public void onStart () {
      super.onStart();

      // With no action value or no choices array, the buttons keep the text and size from the
      // layout.
      if(gamePlayActivity.actionJSONValue != null) {
         JSONArray choiceJsonArray = gamePlayActivity.actionJSONValue.optJSONArray("choices");

         if(choiceJsonArray != null) {
            float textSize;

            JSONObject currObject;
            String text;

            Button currButton;

            maxTextLength = 0;
            for (int i = 0; i < buttons.length; i++) {
               currButton = buttons[i];
               // Entry i fills button i, and choices past the fourth are ignored. A missing or
               // non-object entry hides its button with GONE, so it leaves no gap.
               currObject = choiceJsonArray.optJSONObject(i);

               if(choiceJsonArray.optJSONObject(i) != null) {
                  // optString gives an empty string when the message key is absent.
                  text = currObject.optString("message");

                  if(text.length() > maxTextLength) {
                     maxTextLength = text.length();
                  }
                  System.out.println("------------ maxTextLength : " + maxTextLength);

                  currButton.setText(text);
                  currButton.setTag(currObject.optString("value"));

                  buttons[i].setVisibility(View.VISIBLE);
               } else {
                  currButton.setVisibility(View.GONE);
               }
            }

            // One size serves all buttons and is chosen from the longest label: any label of 10 or
            // more characters drops every button from the sp45 dimension to sp20, so labels of 4,
            // 12 and 7 characters all get the small size.
            textSize = getResources().getDimension(R.dimen.sp45);
            if(maxTextLength >= 10) {
               textSize = getResources().getDimension(R.dimen.sp20);
            }
            for (int i = 0; i < buttons.length; i++) {
               buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
         }
      }
   }
}
