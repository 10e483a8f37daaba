/*
 * Rebuilds a buzzer Person from a player's JSON; getString throws JSONException when the name key
 * is missing.
 */
package com.teltano.buzzer.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonFactory implements com.teltano.person.model.PersonFactory {

    @Override
    public Person createPerson(JSONObject player) throws JSONException {
        return new Person(player.getString(Person.NAME_TAG));
    }
}
