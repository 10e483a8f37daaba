package com.teltano.person.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player as messages carry it: the player's JSON, the person built from it by the factory that
 * setPersonFactory installed, and the player's score and last answer state.
 */
public class PersonInfo {

    private static PersonFactory personFactory;

    private final JSONObject jsonPlayer;
    private final Person person;
    private final int score;
    private final int lastAnswerState;

    public static void setPersonFactory(PersonFactory factory) {
        personFactory = factory;
    }

    public PersonInfo(JSONObject player) throws JSONException {
        this(player, 0, 0);
    }

    public PersonInfo(JSONObject player, int score, int lastAnswerState) throws JSONException {
        this.jsonPlayer = player;
        this.person = personFactory.createPerson(player);
        this.score = score;
        this.lastAnswerState = lastAnswerState;
    }

    public Person getPerson() {
        return person;
    }

    public JSONObject getJsonPlayer() {
        return jsonPlayer;
    }

    public int getScore() {
        return score;
    }

    public int getLastAnswerState() {
        return lastAnswerState;
    }
}
