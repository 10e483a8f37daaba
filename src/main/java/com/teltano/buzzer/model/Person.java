/*
 * Keeps a player's name as the buzzer's Person and writes it as a one-key JSON object that
 * PersonFactory reads back.
 */
package com.teltano.buzzer.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The buzzer's player: a name, sent to the TV as {"name": ...}.
 */
public class Person implements com.teltano.person.model.Person {

    /**
     * Shared key: toJSON writes it and PersonFactory.createPerson reads it, so the two stay in
     * step.
     */
    public static final String NAME_TAG = "name";

    private final String name;

    public Person(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(NAME_TAG, name);
        return json;
    }
}
