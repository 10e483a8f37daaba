/*
 * Shows an up and a down arrow image and reports each press and release to the host
 * GamePlayActivity through onArrowButtonClick(isUp, pressed). When the view is created, a toast
 * with its text enlarged 1.5 times is shown. While resumed, the fragment requests landscape
 * orientation, and on pause it switches the request to NOSENSOR. The touch listeners are attached
 * in onActivityCreated, once the views can be found through the activity.
 */
package com.teltano.buzzer.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltano.buzzer.GamePlayActivity;
import com.teltano.buzzer.R;

public class ArrowsControllerFragment extends Fragment {

    /**
     * isUp selects the up or the down button; pressed is true on touch down and false on release
     * or cancel.
     */
    public interface ArrowsButtonControllerCallback {
        void onArrowButtonClick(boolean isUp, boolean pressed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast throws ClassCastException if the host activity is not a GamePlayActivity.
        GamePlayActivity gamePlayActivity = (GamePlayActivity) getActivity();

        // Display information
        String message = getString(R.string.controller_arrows_landscape_screen);
        Spannable spannableMessage = new SpannableStringBuilder(message);
        // The span covers the whole message, from 0 to its length, and draws it at 1.5 times the
        // normal text size.
        spannableMessage.setSpan(new RelativeSizeSpan(1.5f), 0, message.length(), 0);
        Toast.makeText(getActivity(), spannableMessage, Toast.LENGTH_LONG).show();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.arrows_controller, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Set landscape mode
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Release the forced landscape orientation
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The buttons are found through the activity, so wiring them has to wait until the
        // activity and this fragment's view exist.
        initButtonsBehaviour();
    }


    private void initButtonsBehaviour(){

        ImageView btnUp = (ImageView) getActivity().findViewById(R.id.arrows_controller_button_up);
        ImageView btnDown = (ImageView) getActivity().findViewById(R.id.arrows_controller_button_down);

        // Declared final so the anonymous listeners below can capture it.
        final GamePlayActivity gamePlayActivity = (GamePlayActivity) getActivity();

        btnUp.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Masking drops the pointer-index bits. A cancelled gesture is released like an
                // ended one.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        gamePlayActivity.onArrowButtonClick(true, true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        gamePlayActivity.onArrowButtonClick(true, false);
                        break;
                }
                // Returning true for every action keeps this view receiving the rest of the
                // gesture; without it, the UP or CANCEL that sends the release would not arrive.
                return true;
            }
        });

        // Mirrors the up button but reports isUp as false.
        btnDown.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        gamePlayActivity.onArrowButtonClick(false, true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        gamePlayActivity.onArrowButtonClick(false, false);
                        break;
                }
                return true;
            }
        });

    }
}
