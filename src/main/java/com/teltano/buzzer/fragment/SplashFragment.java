/*
 * Shows a splash screen in the shared background color, with the current game's name as its title.
 */
package com.teltano.buzzer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.buzzer.R;

public class SplashFragment extends GameFragment
{
   @Override
   public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.splash_screen,container,false);
   }

   @Override
   public void onActivityCreated (Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      initBackgroundColor(R.id.splash_controller);

      // show the name of the current game
      TextView titleTV = (TextView) getActivity().findViewById(R.id.titleTV);
      // The activity must already have a current game here, since its name fills the title.
      titleTV.setText(gamePlayActivity.getCurrentGame().getName());
   }
}
