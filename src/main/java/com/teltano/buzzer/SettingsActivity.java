/*
 * Lets the user view, change and reset a server address that is kept in the default shared
 * preferences under the IP_ADDRESS key and mirrored in a static cache. getIPAddress fills that
 * cache on first use, from the stored preference or else from the default_ip_address string
 * resource. onStart copies the cached value into the edit box and the display label. The change
 * and reset buttons overwrite the cache, persist it through saveAddress and refresh the views.
 * onCreate also builds a "more about" dialog that opens when the info label is tapped.
 */
package com.teltano.buzzer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.teltano.buzzer.util.NotificationUtils;

public class SettingsActivity extends Activity {

    private static final String TAG = "Settings";
    /**
     * Preference key for the stored address; it is public and not final, so every reader and
     * writer must use the same value.
     */
    public static String IP_ADDRESS = "IP_ADDRESS";
    /**
     * Static cache shared by all instances and by callers of getIPAddress; null until the first
     * load, after which preferences are never re-read, so every change must set this field and
     * then call saveAddress.
     */
    private static String actualIPAddress;
    /**
     * Resource default captured in onCreate; reset copies it into the cache and the preference.
     */
    private String defaultIPAddress;

    protected AlertDialog moreAboutDialog;
    protected TextView text_description, text_second_description, text_title;


    /**
     * Lazy load: on the first call, the stored preference is used, or the default resource when
     * the key is absent; every later call returns the cached field even if the preference was
     * changed elsewhere.
     */
    static String getIPAddress(Context context) {
        if (actualIPAddress == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            actualIPAddress = prefs.getString(IP_ADDRESS, null);
            if (actualIPAddress == null)
                actualIPAddress = context.getResources().getString(R.string.default_ip_address);
        }
        return actualIPAddress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the helpers below, because both of them look up views with
        // findViewById.
        setContentView(R.layout.settings_screen);
        defaultIPAddress = getResources().getString(R.string.default_ip_address);
        initButtonAndEditBehaviour();
        setAdditionalInfo(R.string.more_about_ip_address, R.string.ip_address_description, R.string.ip_address_dialog_description, R.drawable.multiplayer);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart <-");
        super.onStart();
        // Runs on every start rather than once in onCreate, so the fields are filled from the
        // cache again each time the screen returns.
        setAddressIfExists();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initButtonAndEditBehaviour() {
        Button changeButton = (Button) findViewById(R.id.settings_screen_change_button);
        Button resetButton = (Button) findViewById(R.id.settings_screen_reset_button);
        Button backButton = (Button) findViewById(R.id.settings_screen_back_button);
        EditText editIP = (EditText) findViewById(R.id.settings_screen_ip_address_edit_text);

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleChangeButtonClick();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleResetButtonClick();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The Done action only hides the keyboard and returns true to consume it; nothing is saved
        // until the change button is pressed.
        editIP.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    View view = getCurrentFocus(); // hide keyboard after entering address
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
        editIP.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the Enter key-down is consumed and hides the keyboard; the key-up and all
                // other keys return false and reach the field normally.
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    View view = getCurrentFocus(); // hide keyboard after entering address
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });


    }

    /**
     * Rejects only empty text with a toast, leaving the cache untouched; any non-empty string,
     * such as "abc", is accepted and saved as typed.
     */
    private void handleChangeButtonClick() {
        TextView tv = (TextView) findViewById(R.id.actual_ip_address);
        EditText editIP = (EditText) findViewById(R.id.settings_screen_ip_address_edit_text);
        String ipAddress = editIP.getText().toString();
        if (ipAddress.isEmpty()) {
            NotificationUtils.displayShortToastMessage(this, getResources().getString(R.string.settings_screen_no_address));
        }
        else {
            // The cache is set first because saveAddress writes the field, not a parameter.
            actualIPAddress = ipAddress;
            saveAddress();
            tv.setText(actualIPAddress);
        }
    }

    /**
     * The default is written into the preference explicitly rather than removing the key, so later
     * loads read the default from storage.
     */
    private void handleResetButtonClick() {
        EditText editIP = (EditText) findViewById(R.id.settings_screen_ip_address_edit_text);
        TextView tv = (TextView) findViewById(R.id.actual_ip_address);
        actualIPAddress = defaultIPAddress;
        saveAddress();
        tv.setText(defaultIPAddress);
        editIP.setText(defaultIPAddress);
    }

    private void setAddressIfExists() {
        Log.d(TAG, "setAddressIfExists <--");

        // Called only for its side effect of filling the static cache; the fields below read
        // actualIPAddress directly.
        getIPAddress(this);
        EditText editIP = (EditText) findViewById(R.id.settings_screen_ip_address_edit_text);
        TextView tv = (TextView) findViewById(R.id.actual_ip_address);

        editIP.setText(actualIPAddress);
        // Puts the cursor after the last character so typing appends to the shown address.
        editIP.setSelection(editIP.getText().length());
        tv.setText(actualIPAddress);

    }
    /**
     * commit writes synchronously; the "saved" toast is shown without checking commit's boolean
     * result.
     */
    private void saveAddress() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(IP_ADDRESS, actualIPAddress);
        editor.commit();
        NotificationUtils.displayShortToastMessage(this, getResources().getString(R.string.settings_screen_address_saved));
    }


    /**
     * text is the link label and dialog title; description and secondDescription fill the dialog's two
     * descriptions.
     */
    protected void setAdditionalInfo(int text, int description, int secondDescription, int imageRessource) {
        // The label text is wrapped in italic and underline HTML tags so that it looks like a
        // link.
        TextView tv = (TextView) findViewById(R.id.ip_address_info);

        tv.setText(Html.fromHtml("<i><u>" + getString(text) + "</u></i>"));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the dialog supplies its own window for the view.
        View layout = inflater.inflate(R.layout.more_about_ip_address_layout, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        // One dialog is created per onCreate and reused on every tap of the label.
        moreAboutDialog = builder.create();
        // Touches outside the dialog do not close it, so the quit button or Back are the ways out.
        moreAboutDialog.setCanceledOnTouchOutside(false);
        moreAboutDialog.getWindow().getAttributes().windowAnimations = R.style.animated_dialog;

        text_description = (TextView) layout.findViewById(R.id.dialog_description);
        text_second_description = (TextView) layout.findViewById(R.id.dialog_second_description);
        text_title = (TextView) layout.findViewById(R.id.dialog_title);
        // These setText calls take string resource ids, which the TextView resolves itself.
        text_description.setText(description);
        text_second_description.setText(secondDescription);
        text_title.setText(text);

        // Show and close more info dialog
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quit button is looked up through the dialog after show(), and its listener
                // is set again on each tap, replacing the previous one.
                moreAboutDialog.show();
                final Button quit_button = (Button) moreAboutDialog.findViewById(R.id.quit_button);
                quit_button.setBackgroundResource(R.drawable.icon_dialog_quit);
                quit_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moreAboutDialog.dismiss();
                    }
                });
            }
        });
    }

}
