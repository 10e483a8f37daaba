/*
 * Wraps a JSON object that is sent as bytes, with the string constants naming its keys. Incoming
 * data goes through fromBytes into the JSONObject constructor, which copies the known keys into
 * the public fields, giving defaults for absent ones, and then keeps the object as content.
 * Outgoing messages start from the int/JSON constructor, which fills content; the factory methods
 * and the add methods then put more keys into that same content before toBytes writes it out. The
 * public fields are set only by the constructors, so the add methods change content but leave the
 * fields as they were.
 */
package com.teltano.communication.util;

import android.util.Log;

import com.teltano.person.model.PersonInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message {

    /**
     * Returned by getValidAnswerIndex when content has no validAnswer key.
     */
    public static int NO_VALID_ANSWER_SPECIFIED = -1;

    public final static String ACTION_TAG = "action";
    public final static String ACTION_VALUE_TAG = "actionValue";
    public final static String ACTION_VALUE_IN_JSON_TAG = "actionJSONValue";
    public final static String CLIENT_BUZZER_TAG = "isBuzzer";
    public final static String USER_TAG = "user";
    public final static String DEVICE_ID_TAG = "deviceId";
    public final static String ALL_PLAYERS_TAG = "allPlayers";
    public final static String USER_PLAYER_TAG = "player";
    public final static String USER_SCORE_TAG = "score";
    public final static String USER_ANSWERSTATE_TAG = "answerState";
    public final static String CURRENT_QUESTION_TAG = "questionIndex";
    public final static String ANSWER_TAG = "answer";
    public final static String ANSWER_STATUS_TAG = "answerStatus";
    public final static String FINAL_STATUS_TAG = "finalStatus";

    public final static String CHOSEN_LETTER_TAG = "chosenLetter";
    public final static String OPTIONS_TAG = "options";
    public final static String GAMES_TAG = "gameList";
    public final static String GAME_TAG = "game";
    public final static String GAME_NAME_TAG = "name";
    public final static String GAME_MNEMONIC_TAG = "mnemonic";
    public final static String GAME_ICON_TAG = "icon";
    public final static String GAME_COLOR_TAG = "color";
    public final static String GAME_ORIENTATION_TAG = "isLandscape";
    public final static String GAME_VISIBLE_TAG = "visible";
    public final static String GAME_AVAILABLE_TAG = "isAvailable";
    public final static String GAME_LEVEL_TAG = "gameLevel";
    public final static String BUZZING_MODE_TAG = "isBuzzingMode";
    public final static String OPTION_TAG = "option";
    public final static String VALID_ANSWER_TAG = "validAnswer";
    public final static String MAX_QUESTIONS_TAG = "maxQuestions";


    /**
     * The JSON that is actually written out. The building constructor creates it first and the
     * parsing constructor assigns it last, so it is null after a failed parse, or after a
     * JSONException in createPlayerListMessage or createClientMessage.
     */
    public JSONObject content;

    /**
     * The array is sized before the loop. If one option object lacks the option key, the entries
     * filled so far are kept and the rest stay null: for three options where the second is
     * malformed, the result is {"A", null, null}. If the options key is missing, the result is
     * null.
     */
    public String[] getAnswersArray() {
        String[] answers = null;
        try {
            JSONArray options = content.getJSONArray(OPTIONS_TAG);
            answers = new String[options.length()];
            for (int i = 0; i < options.length(); i++) {
                answers[i] = options.getJSONObject(i).getString(OPTION_TAG);
            }
        } catch (JSONException e) {
        }
        return answers;
    }


    public int getValidAnswerIndex() {
        return content.optInt(VALID_ANSWER_TAG, NO_VALID_ANSWER_SPECIFIED);
    }


    /**
     * Reads the top-level option key, not one inside the options array, and gives null when it is
     * absent.
     */
    public String getQuestion() {
        return content.optString(OPTION_TAG, null);
    }

    /**
     * The JSON constructor fills these fields. Absent keys give -1 for the two indexes, false for
     * the flags, 0 for chosenLetter, and null for person and persons. The building constructor
     * sets only action, actionValue, actionJSONValue and game.
     */
    public int questionIndex;
    public int answerIndex;
    public char chosenLetter;
    public int action;
    public int actionValue;
    public JSONObject actionJSONValue;
    public boolean isBuzzer;
    public String game;
    public String deviceId;
    public PersonInfo person;
    /**
     * this variable is used to be notified that all question of a questionnaire has been reached
     */
    public boolean isFinal;

    public ArrayList<PersonInfo> persons;
    public boolean answerStatus;

    public Message(JSONObject message) {
        try {

            // Only action is required. If it is missing or not a number, getInt throws, the catch
            // ends parsing, and every later field keeps its Java default.
            action = message.getInt(ACTION_TAG);

            // check Optional elements
            // get actionValue and default to -1
            actionValue = message.optInt(ACTION_VALUE_TAG, -1);
            // get actionJSONValue and default to null
            actionJSONValue = message.optJSONObject(ACTION_VALUE_IN_JSON_TAG);
            // get game and default to null
            game = message.optString(GAME_TAG, null);
            deviceId = message.optString(DEVICE_ID_TAG, null);

            // get user and create person
            if (message.has(USER_TAG)) {
                // The player data sits one level down, at user.player, which is the shape
                // createClientMessage writes; a user without a player object aborts the whole
                // parse.
                JSONObject user = message.getJSONObject(USER_TAG);
                JSONObject player = user.getJSONObject(USER_PLAYER_TAG);
                person = new PersonInfo(player);
            } else {
                person = null;
            }
            if (message.has(CURRENT_QUESTION_TAG)) {
                questionIndex = message.getInt(CURRENT_QUESTION_TAG);
            } else {
                questionIndex = -1;
            }
            if (message.has(ANSWER_TAG)) {
                answerIndex = message.getInt(ANSWER_TAG);
            } else {
                answerIndex = -1;
            }

            if (message.has(ANSWER_STATUS_TAG)) {
                answerStatus = message.getBoolean(ANSWER_STATUS_TAG);
            } else {
                answerStatus = false;
            }

            if (message.has(CHOSEN_LETTER_TAG)) {
                // Only the first character is kept. An empty string makes charAt throw
                // StringIndexOutOfBoundsException, which the JSONException handler does not catch.
                chosenLetter = message.getString(CHOSEN_LETTER_TAG).charAt(0);
            } else {
                chosenLetter = 0;
            }

            if (message.has(FINAL_STATUS_TAG)) {
                isFinal = message.getBoolean(FINAL_STATUS_TAG);
            } else {
                isFinal = false;
            }


            if (message.has(CLIENT_BUZZER_TAG)) {
                isBuzzer = message.getBoolean(CLIENT_BUZZER_TAG);
            } else {
                isBuzzer = false;
            }

            if (message.has(ALL_PLAYERS_TAG)) {
                // Each entry must carry player, score and answerState, the shape
                // createPlayersArray writes. One incomplete entry throws and ends the parse,
                // leaving persons partly filled and content null.
                JSONArray list = message.getJSONArray(ALL_PLAYERS_TAG);
                persons = new ArrayList<PersonInfo>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject user = list.getJSONObject(i);
                    JSONObject jsonPerson = user.getJSONObject(USER_PLAYER_TAG);
                    int score = user.getInt(USER_SCORE_TAG);
                    int lastAnswerState = user.getInt(USER_ANSWERSTATE_TAG);
                    persons.add(new PersonInfo(jsonPerson, score, lastAnswerState));
                }
            } else {
                persons = null;
            }
            // Assigned only after every read has succeeded, so a message whose parse failed can be
            // told apart by its null content.
            content = message;
        } catch (JSONException e) {
        }
    }

    public static Message fromBytes(byte[] data) {

        JSONObject json = null;
        try {
            // Both this decoding and toBytes use the platform default charset, so the two sides
            // must share one.
            json = new JSONObject(new String(data));
        } catch (JSONException e) {
            // Not JSON: read as a message without an action, like any other unreadable one.
            json = new JSONObject();
        }
        return new Message(json);
    }

    /**
     * Mirrors the parser: an actionValue of -1 and a null JSON value or game are left out of
     * content, so reading the bytes back gives the same defaults. For example, Message(3, -1,
     * null, "quiz") yields {"action":3,"game":"quiz"}.
     */
    public Message(int _action, int _actionValue, JSONObject _actionJSONValue, String _game) {
        action = _action;
        actionValue = _actionValue;
        actionJSONValue = _actionJSONValue;
        game = _game;
        content = new JSONObject();
        try {
            content.put(ACTION_TAG, action);
            if (actionValue != -1) {
                content.put(ACTION_VALUE_TAG, actionValue);
            }
            if (actionJSONValue != null) {
                content.put(ACTION_VALUE_IN_JSON_TAG, actionJSONValue);
            }
            if (game != null) {
                content.put(GAME_TAG, game);
            }
        } catch (JSONException e) {
            Log.e("Message", "failed to create JSON");
        }
    }

    /**
     * Each overload writes questionIndex under the same key, so calling more than one on a message
     * overwrites the shared keys with the last values.
     */
    public void addAnswer(int questionIndex, int answerIndex) {
        try {
            content.put(CURRENT_QUESTION_TAG, questionIndex);
            content.put(ANSWER_TAG, answerIndex);
        } catch (JSONException e) {

        }
    }

    public void addAnswer(int questionIndex, boolean answerStatus) {
        try {
            content.put(CURRENT_QUESTION_TAG, questionIndex);
            content.put(ANSWER_STATUS_TAG, answerStatus);
        } catch (JSONException e) {

        }
    }

    /**
     * The letter is stored as a whole string, but the parsing constructor keeps only its first
     * character.
     */
    public void addAnswer(int questionIndex, String chosenLetter, boolean answerStatus, boolean isFinal) {
        try {
            content.put(CURRENT_QUESTION_TAG, questionIndex);
            content.put(CHOSEN_LETTER_TAG, chosenLetter);
            content.put(ANSWER_STATUS_TAG, answerStatus);
            content.put(FINAL_STATUS_TAG, isFinal);
        } catch (JSONException e) {

        }
    }

    /**
     * Each option is wrapped in its own object, in the form getAnswersArray reads back. For
     * example, options {"A","B"} with validAnswer 1 give options [{"option":"A"},{"option":"B"}]
     * and validAnswer 1. challengeCount is stored under the questionIndex key.
     */
    public void addChallenge(String[] options, int validAnswer, int maxQuestions, int challengeCount) {
        JSONArray list = new JSONArray();
        try {
            for (int i = 0; i < options.length; i++) {
                JSONObject option = new JSONObject();
                option.put(OPTION_TAG, options[i]);
                list.put(option);
            }
            content.put(OPTIONS_TAG, list);
            content.put(VALID_ANSWER_TAG, validAnswer);
            content.put(MAX_QUESTIONS_TAG, maxQuestions);
            content.put(CURRENT_QUESTION_TAG, challengeCount);
        } catch (JSONException e) {

        }
    }


    /**
     * If the string does not parse as a JSON object, json stays null and the constructor leaves
     * actionJSONValue out of content.
     */
    public static Message createHostMessage(int action, String actionJsonValue, String game) {

        JSONObject json = null;
        try {
            json = new JSONObject(actionJsonValue);
        } catch (JSONException e) {

        }
        return new Message(action, -1, json, game);
    }

    public static Message createHostMessage(int action, int actionValue, String actionJsonValue, String game) {

        JSONObject json = null;
        try {
            json = new JSONObject(actionJsonValue);
        } catch (JSONException e) {

        }
        return new Message(action, actionValue, json, game);
    }

    public static Message createPlayerListMessage(int action, ArrayList<PersonInfo> persons, String game) {
        // A JSONException while adding the list sets content to null, so the returned message has
        // nothing to serialize.
        Message msg = new Message(action, -1, null, game);
        try {
            msg.content.put(ALL_PLAYERS_TAG, createPlayersArray(persons));
        } catch (JSONException e) {
            msg.content = null;
        }
        return msg;
    }

    public static Message createGameListMessage(int action, JSONArray gameList) {
        Message msg = new Message(action, -1, null, null);
        try {
            msg.content.put(GAMES_TAG, gameList);
        } catch (JSONException e) {
        }
        return msg;
    }

    public void addGameListToMessage(JSONArray gameList) {
        try {
            content.put(GAMES_TAG, gameList);
        } catch (JSONException e) {

        }
    }

    public static Message createHostMessage(int action, int actionValue, String game) {

        return new Message(action, actionValue, null, game);
    }

    public static Message createHostMessage(int action, String game) {
        return new Message(action, -1, null, game);
    }

    public static Message createClientMessageForBuzzer(String deviceId, PersonInfo person, int action, int actionValue, String game) {
        // The buzzer variant is the only public way to reach createClientMessage, so isBuzzer is
        // always written as true here.
        return createClientMessage(deviceId, person, action, actionValue, game, true);
    }

    private static Message createClientMessage(String deviceId, PersonInfo person, int action, int actionValue, String game, boolean isBuzzer) {

        // Nests the player under user.player, together with isBuzzer and deviceId, in the shape
        // the parsing constructor expects. A JSONException sets content to null.
        Message msg = new Message(action, actionValue, null, game);
        try {
            msg.content.put(CLIENT_BUZZER_TAG, isBuzzer);
            msg.content.put(DEVICE_ID_TAG, deviceId);
            JSONObject privateUser = new JSONObject();
            privateUser.put(USER_PLAYER_TAG, person.getJsonPlayer());
            msg.content.put(USER_TAG, privateUser);
        } catch (JSONException e) {
            msg.content = null;
        }
        return msg;
    }

    private static JSONArray createPlayersArray(ArrayList<PersonInfo> lstPersons) {
        // Writes one object per person, holding player, score and answerState. If any put throws,
        // the method returns null in place of a partial array.
        JSONArray list = new JSONArray();
        try {
            for (PersonInfo person : lstPersons) {
                JSONObject privateUser = new JSONObject();
                privateUser.put(USER_PLAYER_TAG, person.getPerson().toJSON());
                privateUser.put(USER_SCORE_TAG, person.getScore());
                privateUser.put(USER_ANSWERSTATE_TAG, person.getLastAnswerState());
                list.put(privateUser);
            }
        } catch (JSONException e) {
            list = null;

        }
        return list;
    }

    @Override
    public String toString() {
        // Ends every serialized message with a line break, which toBytes carries into the byte
        // form.
        return content.toString() + "\n";
    }


    public byte[] toBytes() {
        return this.toString().getBytes();
    }
}
