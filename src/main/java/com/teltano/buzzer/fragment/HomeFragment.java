/*
 * Shows the start screen and passes a press on its play button to the hosting GamePlayActivity's
 * onHomeStart; the cast in onActivityCreated fails if the activity is of any other type.
 */
package com.teltano.buzzer.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teltano.buzzer.GamePlayActivity;
import com.teltano.buzzer.R;

public class HomeFragment extends Fragment
{

   /**
    * The activity implements this to learn that the player asked to start.
    */
   public interface HomeStartCallback
   {
      void onHomeStart ();
   }

   @Override
   public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.home_screen,container,false);
   }

   @Override
   public void onActivityCreated (Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      final GamePlayActivity gamePlayActivity = (GamePlayActivity)getActivity();

      Button button = (Button) getActivity().findViewById(R.id.play_button);

      button.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick (View view) {
            gamePlayActivity.onHomeStart();
         }
      });

   }

}
