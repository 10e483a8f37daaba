/*
 * Start screen where the user enters a pseudonym, which is stored in the default shared
 * preferences under USER_PSEUDONYM and passed to GamePlayActivity.onConnectionAsked. onViewCreated
 * finds the views and wires the buttons before onStart uses them. In discovery mode, which onStart
 * asks of the host, the connect button is hidden and a refresh button, a chronometer and a loading
 * panel are shown while a static counter counts chronometer ticks. stopChrono ends that search
 * display and reports the result. setErrorMessage sets or clears the message label on the UI
 * thread.
 */
package com.teltano.buzzer.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.buzzer.GamePlayActivity;
import com.teltano.buzzer.R;
import com.teltano.buzzer.util.NotificationUtils;

public class ConnectionFragment extends Fragment {

    public interface ConnectionCallback {
        void onConnectionAsked(String pseudonym);
    }

    static int count=0;
    /**
     * Static tick counter shared by all instances; it is raised on each chronometer tick and set
     * back to 0 only in stopChrono.
     */
    static int timer = 0;
    /**
     * Found through the activity in initButtonAndEditBehaviour; it has the same view id as
     * messageTV.
     */
    TextView errorMessage;
    /**
     * Same error_message id as errorMessage, but looked up in the fragment's own view.
     */
    TextView messageTV;
    Chronometer chrono;
    RelativeLayout loading;
    Button connectButton;
    Button refreshButton;
    protected Button button;
    EditText pseudonymEdit;
    /**
     * Preference key for the last pseudonym saved.
     */
    public static String USER_PSEUDONYM = "USER_PSEUDONYM";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.start_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        connectButton = (Button) view.findViewById(R.id.start_screen_connect_button);
        pseudonymEdit = (EditText) view.findViewById(R.id.start_screen_pseudonym_edit_text);
        messageTV = (TextView) view.findViewById(R.id.error_message);
        setPseudoIfExists();
        setErrorMessage(false, -1);
        initButtonAndEditBehaviour();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Set connection page layout and timer/loading panel if DISCOVERY MODE
        if(((GamePlayActivity) getActivity()).getDiscoveryMode()) {
            connectButton.setVisibility(View.GONE);
            refreshButton.setVisibility(View.VISIBLE);
            chrono.setVisibility(View.VISIBLE);
            loading.setVisibility(View.VISIBLE);
            // timer est une variable qui incrémente toutes les secondes grâce au chrono
            chrono.start();

            // The chronometer replaces %s with the elapsed time before showing the text.
            chrono.setFormat("Recherche de la télé en cours : %s");

            // The listener is replaced on each start, so only one listener raises timer per tick.
            chrono.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer cArg) {
                    // The chronometer ticks about once a second while running, so timer
                    // approximates the elapsed seconds.
                    timer++;
                }
            });
        }

        // Set old pseudo
        setPseudoIfExists();
        setErrorMessage(false, -1);

    }


    private void initButtonAndEditBehaviour() {
        loading = (RelativeLayout) getActivity().findViewById(R.id.loadingPanel);
        errorMessage = (TextView) getActivity().findViewById(R.id.error_message);
        chrono = (Chronometer) getActivity().findViewById(R.id.chronometer);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleConnectButtonClick();
            }
        });
        // Assigned here in onViewCreated, before onStart changes its visibility.
        refreshButton = (Button) getActivity().findViewById(R.id.start_screen_refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshCommunication();
            }
        });
        pseudonymEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done action only hides the keyboard and does not start a connection.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    View view = getActivity().getCurrentFocus(); // hide keyboard after entering name
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
        pseudonymEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes only the Enter key-down to hide the keyboard; other keys pass through.
                if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    View view = getActivity().getCurrentFocus(); // hide keyboard after entering name
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Can be called from any thread because the work is posted to the UI thread; it needs the
     * fragment attached, since getActivity() is dereferenced. On success with timer at 7, it shows
     * "Télévision trouvée en 7 secondes" and swaps refresh for connect; on failure, the refresh
     * button stays visible. timer is reset in both cases.
     */
    public void stopChrono(final boolean success) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                chrono.stop();
                chrono.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                if(success){
                    errorMessage.setText("Télévision trouvée en " + timer + " secondes");
                    refreshButton.setVisibility(View.GONE);
                    connectButton.setVisibility(View.VISIBLE);
                }
                else errorMessage.setText("La recherche a échouée");
                errorMessage.setVisibility(View.VISIBLE);
                timer = 0;
            }
        });
    }

    /**
     * An empty name only shows a toast; otherwise the message is cleared and the name is saved
     * before the host is asked, so it is kept even if the connection fails.
     */
    private void handleConnectButtonClick() {
        String pseudonym = pseudonymEdit.getText().toString();
        if (pseudonym.isEmpty()) {
            NotificationUtils.displayShortToastMessage(getActivity(), getResources().getString(R.string.start_screen_connection_no_name));
        } else {
            setErrorMessage(false, -1);
            savePseudo(pseudonym);
            ((GamePlayActivity) getActivity()).onConnectionAsked(pseudonym);
        }
    }

    /**
     * Logs to standard error, then leaves the restart to the host's onRefresh.
     */
    private void refreshCommunication() {
        System.err.println("Communication restart");
        ((GamePlayActivity) getActivity()).onRefresh();
    }

    private void setPseudoIfExists() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Defaults to an empty string, so the field starts blank on first use.
        String oldPseudonym = prefs.getString(USER_PSEUDONYM, "");
        pseudonymEdit.setText(oldPseudonym);
    }

    private void savePseudo(String pseudonym) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_PSEUDONYM, pseudonym);
        // commit writes synchronously before handleConnectButtonClick calls the host.
        editor.commit();
    }

    /**
     * Only idMessage decides the text: -1 clears the label, and any other value must be a string
     * resource id, resolved when the posted task runs on the UI thread.
     */
    public void setErrorMessage (final boolean isError, final int idMessage){
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if(idMessage==-1) messageTV.setText(null);
                else messageTV.setText(getResources().getString(idMessage));
            }
        });
    }
}
