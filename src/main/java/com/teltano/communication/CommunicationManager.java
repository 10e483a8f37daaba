/*
 * Abstract base for a device-to-device communication layer. It holds the Android context, the
 * service type and one CommunicationRequester that receives events, and leaves starting, stopping,
 * status and sending to subclasses. The last start callback is kept in currentCallback so that a
 * later start or reconnect can reuse it.
 */
package com.teltano.communication;

import android.content.Context;

import com.teltano.communication.util.Message;

public abstract class CommunicationManager {

    protected Context context;
    protected CommunicationRequester communicationRequester;
    protected String serviceType;
    protected RequestCallback currentCallback;

    public CommunicationManager(Context context) {
        this.context = context;
        this.currentCallback = null;
    }

    public void setCommunicationRequester(CommunicationRequester communicationRequester) {
        this.communicationRequester = communicationRequester;
    }

    public void clearCommunicationRequester(){
        communicationRequester = null;
    }

    /**
     * Does nothing while currentCallback is null. This class only sets it to null, so a subclass
     * must store the callback it was started with.
     */
    public void startCommunication(){
        if (currentCallback != null)
            startCommunication(currentCallback);
    }

    public abstract void startCommunication(RequestCallback callback);
    public abstract void stopCommunication();
    public abstract boolean isConnected();

    public abstract void restartCommunication();

    /**
     * Stops first so the old session ends before the new one starts, then starts again with the
     * stored callback.
     */
    public void reconnect(){
        stopCommunication();
        startCommunication(currentCallback);
    }

    public abstract void sendMessageToAll(Message message);
    public abstract void sendMessageToClient(String endPointId, Message message);
}
