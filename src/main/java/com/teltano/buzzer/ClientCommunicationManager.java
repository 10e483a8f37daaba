/*
 * Client-side base that holds the local player and a random per-instance device id and stamps both
 * onto every outgoing buzzer message before passing it to sendMessageToAll, which subclasses
 * implement. Subclasses also supply discovery through startDiscovery and report request outcomes
 * through callCurrentCallbackIfPresent. The player is built by setPlayerName, so it should run
 * before any send or getPlayerName.
 */
package com.teltano.buzzer;

import android.content.Context;
import android.util.Log;

import com.teltano.buzzer.model.Person;
import com.teltano.communication.CommunicationManager;
import com.teltano.communication.util.Message;
import com.teltano.person.model.PersonInfo;

import java.util.UUID;

import org.json.JSONException;

public abstract class ClientCommunicationManager extends CommunicationManager {

    private static final String TAG = "NSDClient";

    /**
     * Stays null until setPlayerName succeeds; it is attached to every message built here.
     */
    protected PersonInfo player;

    protected String SERVICE_NAME = "Client Device";

    // Initializing a new UUID to uniquely identify the device
    protected String deviceId = UUID.randomUUID().toString();

    public ClientCommunicationManager(Context context) {
        super(context);
        Log.d(TAG, "BuzzerComManager creation");
    }

    /**
     * Turns the name into a Person, then into PersonInfo through its JSON form; on a JSONException
     * the previous player is kept.
     */
    public void setPlayerName(String name) {
        Person person = new Person(name);

        Log.d("initPlayer", "pseudo : " + name);
        try {
            player = new PersonInfo(person.toJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPlayerName() {
        return player.getPerson().getName();
    }



    /**
     * Maps a boolean outcome onto onSuccess or onFailure with the given request id; does nothing
     * when no callback is registered.
     */
    protected void callCurrentCallbackIfPresent(boolean requestSucceeded, int requestID) {
        if (currentCallback != null) {
            if (requestSucceeded) {
                currentCallback.onSuccess(requestID);
            } else {
                currentCallback.onFailure(requestID);
            }
        }
    }

    public abstract void startDiscovery();


    public void sendMessage(int messageType, int subtype, String content) {
        Message message = Message.createClientMessageForBuzzer(this.deviceId, this.player, messageType, subtype, content);
        sendMessageToAll(message);
    }

    /**
     * The three answer overloads differ only in which answer fields addAnswer appends before
     * broadcasting.
     */
    public void sendMessage(int messageType, int subtype, String content, int questionIndex, boolean answerStatus) {
        Message message = Message.createClientMessageForBuzzer(this.deviceId, this.player, messageType, subtype, content);
        message.addAnswer(questionIndex, answerStatus);
        sendMessageToAll(message);
        Log.d("Send message", "message :" + message);
    }

    public void sendMessage(int messageType, int subtype, String content, int questionIndex, String chosenLetter, boolean answerStatus, boolean isFinal) {
        Message message = Message.createClientMessageForBuzzer(this.deviceId, this.player, messageType, subtype, content);
        message.addAnswer(questionIndex, chosenLetter, answerStatus, isFinal);
        sendMessageToAll(message);
        Log.d("Send message", "message :" + message);
    }

    public void sendMessage(int messageType, int subtype, String content, int questionIndex, int answerIndex) {
        Message message = Message.createClientMessageForBuzzer(this.deviceId, this.player, messageType, subtype, content);
        message.addAnswer(questionIndex, answerIndex);
        sendMessageToAll(message);
        Log.d("Send message", "message :" + message);
    }

    public void sendMessage(int messageType, String content) {
        // A subtype of -1 is passed when the caller gives none.
        sendMessage(messageType, -1, content);
    }

    @Override
    public void sendMessageToClient(String clientIp, Message message) {
    }
}
