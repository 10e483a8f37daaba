/*
 * Reports success with an initiator code, or failure with an error code.
 */
package com.teltano.communication;

public interface RequestCallback {
    void onSuccess(int initiator);
    void onFailure(int errorCode);
}
