package com.teltano.person.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a person from a player's JSON, as messages carry it.
 */
public interface PersonFactory {
    Person createPerson(JSONObject player) throws JSONException;
}
