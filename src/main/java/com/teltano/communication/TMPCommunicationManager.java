/*
 * Contract for a communication layer: start with a callback, stop, reconnect, send to all or to
 * one endpoint id, and report its device id and connection state.
 */
package com.teltano.communication;

import com.teltano.communication.util.Message;

public interface TMPCommunicationManager {
    void startCommunication(RequestCallback callback);
    void stopCommunication();
    void reconnect();
    void sendMessage(Message message);
    void sendMessageToEndpoint(Message message, String idTo);

    String getDeviceId();
    boolean isConnected();
    boolean hasConnectionToEndpoint();
}
