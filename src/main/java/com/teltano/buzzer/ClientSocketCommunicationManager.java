/*
 * Finds a server with Android NSD (DNS-SD), resolves it and opens a TCP socket to it, or connects
 * straight to the IP address from settings on port 42424 when no remote service has been found.
 * After connecting it sends a connect request and starts a background thread that reads JSON
 * messages and forwards them to communicationRequester. startDiscovery must run before
 * startCommunication for the NSD path, because only onServiceFound fills serviceToConnectTo. The
 * server, listener and serviceToConnectTo fields are written by the caller, the NSD callbacks and
 * the reader thread, and the listener identity check decides which side tears the connection down.
 */
package com.teltano.buzzer;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import com.teltano.buzzer.model.ServerSocket;
import com.teltano.communication.RequestCallback;
import com.teltano.communication.model.CommunicationConstants;
import com.teltano.communication.util.ConnectionUtils;
import com.teltano.communication.util.Message;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientSocketCommunicationManager extends ClientCommunicationManager {

    private static final String TAG = "BuzzzerSocketCOM";

    /**
     * The current reader thread; stopCommunication clears it so that an older thread that is still
     * exiting can tell it was replaced.
     */
    private ServerListenerThread listener = null;
    private String ipAddress;

    private ServerSocket server;
    protected NsdManager mNsdManager;
    private DiscoveryListener mDiscoveryListener;
    private ResolveListener mResolveListener;
    /**
     * The last service found on another machine; null selects the fixed-IP path in
     * startCommunication.
     */
    private NsdServiceInfo serviceToConnectTo;

    public ClientSocketCommunicationManager(Context context, String serviceType) {
        super(context);
        Log.d(TAG, "----> ClientSocketCommunicationManager");
        this.serviceType = serviceType;
        // Used only on the fixed-IP path.
        ipAddress = SettingsActivity.getIPAddress(context);
        Log.d(TAG, "ipAddress : " + ipAddress + " <-----");

        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    @Override
    public void startDiscovery() {
        mDiscoveryListener = new DiscoveryListener();
        // Results arrive asynchronously on DiscoveryListener, which only records a service and
        // does not connect.
        mNsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
    }

    @Override
    public void startCommunication(RequestCallback requestCallback) {
        Log.d(TAG, "Start Communication");
        // Kept so that the asynchronous NSD and socket outcomes can be reported to this caller
        // later.
        currentCallback = requestCallback;

        // open server socket
        if (ConnectionUtils.isConnectedToANetwork(context)) {
            // On the NSD path the socket is opened later in onServiceResolved, so the "started"
            // log below can come before any connection exists.
            if (serviceToConnectTo != null) {
                mResolveListener = new ResolveListener();
                mNsdManager.resolveService(serviceToConnectTo, mResolveListener);
            } else {
                try {
                    Log.d(TAG, "Connection found");
                    // The Socket constructor connects on the calling thread; server is assigned
                    // before the connect request is sent and before the reader thread starts,
                    // because both use it.
                    this.server = new ServerSocket(new Socket(ipAddress, 42424));
                    sendConnexionMessage();
                    listener = new ServerListenerThread();
                    listener.start();
                } catch (IOException e) {
                    // A failed connect is reported as no connection.
                    e.printStackTrace();
                    callCurrentCallbackIfPresent(false, CommunicationConstants.CLIENT_NO_NETWORK_CONNECTION);
                }
            }
            Log.v(TAG, "Communication started!");
            return;
        }
        // Reached only when no network is available.
        callCurrentCallbackIfPresent(false, CommunicationConstants.CLIENT_NO_NETWORK_CONNECTION);
    }

    @Override
    public void stopCommunication() {
        Log.d(TAG, "Stop Communication");
        // The listener is dropped before the close wakes it, so it sees that it was replaced.
        if (listener != null) {
            // The read loop checks only server, so the interrupt alone does not end it; the read
            // ends when the connection is closed below.
            listener.interrupt();
            listener = null;
        }
        if (server != null) {
            server.closeConnection();
        }
        // Clearing serviceToConnectTo means the next startCommunication uses the fixed IP unless
        // discovery runs again.
        if (mDiscoveryListener != null) {
            Log.d(TAG, "Stop Communication : call for stopServiceDiscovery");
            mNsdManager.stopServiceDiscovery(mDiscoveryListener);
            // set null all needed parameters for discovery
            mDiscoveryListener = null;
            mResolveListener = null;
            serviceToConnectTo = null;
        }
    }

    @Override
    public void restartCommunication() {
        Log.d(TAG, "Restart Communication");
        if (ConnectionUtils.isConnectedToANetwork(context)) {
            // With a known service it re-resolves and reconnects; otherwise it only restarts
            // discovery, and a later call is needed to connect.
            if (serviceToConnectTo != null) {
                // Socket connexion only if this is a different machine.
                Log.d(TAG, "Communication re-started : resolve service");
                mResolveListener = new ResolveListener();
                mNsdManager.resolveService(serviceToConnectTo, mResolveListener);
            } else {
                mDiscoveryListener = new DiscoveryListener();
                mNsdManager.discoverServices(
                        serviceType, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
            }

            Log.d(TAG, "Communication re-started!");
            return;
        }
        callCurrentCallbackIfPresent(false, CommunicationConstants.CLIENT_NO_NETWORK_CONNECTION);
    }

    /**
     * Closes the socket only; the listener and discovery state are left as they are.
     */
    public void finishCommunication() {
        Log.d(TAG, "Finish Communication");
        if (server != null) {
            server.closeConnection();
        }
    }

    @Override
    public boolean isConnected() {
        return server != null && server.isConnected();
    }

    private void sendConnexionMessage() {
        Message message = Message.createClientMessageForBuzzer(deviceId, player, CommunicationConstants.CLIENT_CONNECT_REQUEST, -1, null);
        sendMessageToAll(message);
    }

    @Override
    public void sendMessageToAll(Message message) {
        Log.d(TAG, "Send Message");
        try {
            // A send failure is only logged, and the caller gets no result.
            server.sendMessage(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class ServerListenerThread extends Thread {

        @Override
        public void run() {
            Log.d(TAG, "Server Listener thread");

            try {
                // The loop ends on a null read, an IOException or malformed JSON. Every exit of
                // the manager's current listener closes the socket and reports a disconnection.
                while (server != null) {
                    // A null read ends the loop; empty strings are skipped, and messages are
                    // dropped while no requester is set.
                    String jsonMessage = server.readMessage();
                    if (jsonMessage == null) {
                        // Nothing more to read: stop listening
                        break;
                    }
                    if (communicationRequester != null && !jsonMessage.equals("")) {
                        Message message = new Message(new JSONObject(jsonMessage));
                        communicationRequester.onMessageReceived("Message received", message);
                    }
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            } finally {
                Log.e(TAG, "ServerListenerThread end of while ");
                // A listener that stopCommunication replaced leaves the new connection alone.
                if (listener == this) {
                    finishCommunication();

                    if (communicationRequester != null) {
                        communicationRequester.onDisconnection("socket closed");
                    }
                }
            }
        }
    }

    private class DiscoveryListener implements NsdManager.DiscoveryListener {


        // Called as soon as service discovery begins.
        @Override
        public void onDiscoveryStarted(String regType) {
            Log.d(TAG, "Service discovery started");
            callCurrentCallbackIfPresent(true, CommunicationConstants.CLIENT_DISCOVERING_SUCCESS);
        }

        @Override
        public void onServiceFound(NsdServiceInfo service) {
            // Called for every service found, before the type and name filters below.
            communicationRequester.onDiscoverySuccess();

            Log.d(TAG, "Service discovery success : " + service);
            Log.d(TAG, "Host = " + service.getServiceName());
            Log.d(TAG, "port = " + String.valueOf(service.getPort()));

            if (!service.getServiceType().equals(serviceType)) {
                Log.d(TAG, "Unknown Service Type: " + service.getServiceType());
            } else if (service.getServiceName().equals(SERVICE_NAME)) {
                Log.d(TAG, "Same machine: " + SERVICE_NAME);
            } else {
                Log.d(TAG, "Diff Machine : " + service.getServiceName());
                serviceToConnectTo = service;
            }
        }

        @Override
        public void onServiceLost(NsdServiceInfo service) {
            communicationRequester.onDiscoveryFailed();

            Log.i(TAG, "onServiceLost");
            // The next startCommunication then falls back to the fixed IP.
            serviceToConnectTo = null;
            if (communicationRequester != null) {
                communicationRequester.onDisconnection("service lost");
            }
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
            communicationRequester.onDiscoveryFailed();

            Log.i(TAG, "Discovery stopped: " + serviceType);
            // Clears the same discovery state that stopCommunication clears.
            mDiscoveryListener = null;
            mResolveListener =  null;
            serviceToConnectTo = null;
            if (communicationRequester != null) {
                communicationRequester.onDisconnection("service lost");
            }
        }

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
            communicationRequester.onDiscoveryFailed();

            Log.e(TAG, "Discovery failed: Error code:" + errorCode);
            // Set to null so that stopCommunication does not try to stop a discovery that never
            // started.
            mDiscoveryListener = null;
            callCurrentCallbackIfPresent(false, 1);
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            Log.e(TAG, "Discovery failed: Error code:" + errorCode);
        }
    }

    private class ResolveListener implements NsdManager.ResolveListener {
        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            // A resolve failure is only logged; no callback is made.
            Log.e(TAG, "Resolve failed " + errorCode);
            Log.e(TAG, "service = " + serviceInfo);
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            Log.d(TAG, "Resolve Succeeded. " + serviceInfo);
            // The same name filter as onServiceFound, applied to the resolved service.
            if (serviceInfo.getServiceName().equals(SERVICE_NAME)) {
                Log.d(TAG, "Same IP.");
                return;
            }
            int port = serviceInfo.getPort();
            InetAddress serverAddress = serviceInfo.getHost();
            try {
                Log.d(TAG, "Connection found");
                // Connects to the resolved host and port on the NSD callback thread.
                server = new ServerSocket(new Socket(serverAddress, port));
                sendConnexionMessage();
                // onConnection is reported only while discovery is still registered.
                if (mDiscoveryListener != null && communicationRequester != null) {
                    communicationRequester.onConnection("Connected");
                }
                listener = new ServerListenerThread();
                listener.start();
            } catch (IOException e) {
                // A failed connect is only logged here, unlike the fixed-IP path, which reports a
                // failure.
                e.printStackTrace();
            }

        }
    }
}
