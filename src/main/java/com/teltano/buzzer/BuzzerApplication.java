package com.teltano.buzzer;

import android.app.Application;
import android.os.StrictMode;

import org.json.JSONException;

/**
 * Holds the communication manager that GamePlayActivity uses; it is made anew on each start, so a
 * changed server address is taken up.
 */
public class BuzzerApplication extends Application {

    private static final String SERVICE_TYPE = "_teltano._tcp.";

    private ClientSocketCommunicationManager communicationManager;

    /**
     * GamePlayActivity sends on its click handlers, so the socket is used on the main thread.
     */
    public void setThreadPolicy() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    public void initCommunicationManager(boolean discoveryMode) throws JSONException {
        communicationManager = new ClientSocketCommunicationManager(this, SERVICE_TYPE);
    }

    public ClientCommunicationManager getCommunicationManager() {
        return communicationManager;
    }

    public boolean hasConnectionToEndpoint() {
        return communicationManager != null && communicationManager.isConnected();
    }
}
