/*
 * Receives discovery results, connections, disconnections and incoming messages, each keyed by
 * device id.
 */
package com.teltano.communication;

import com.teltano.communication.util.Message;

public interface CommunicationRequester {
    void onDiscoverySuccess();
    void onDiscoveryFailed();
    void onConnection(String deviceId);
    void onDisconnection(String deviceId);

    void onMessageReceived(String deviceId, Message message);
}
