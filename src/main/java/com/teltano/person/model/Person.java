/*
 * What a player exposes: its name and its JSON form for messages.
 */
package com.teltano.person.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface Person {
    String getName();
    JSONObject toJSON() throws JSONException;
}
