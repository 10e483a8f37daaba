/*
 * Lets a host react to connection requests that carry a message and extra data, to client messages
 * and to disconnects.
 */
package com.teltano.communication;

import com.teltano.communication.util.Message;

public interface HostCallback {
    void onNewConnectionRequest(String deviceId, Message message, Object data);
    void onReceivedClientMessage(String deviceId, Message message);
    void onClientDisconnect(String deviceId);
}
