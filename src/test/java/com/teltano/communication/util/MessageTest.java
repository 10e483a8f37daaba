/*
 * Round-trips Message objects through their JSON content and byte forms, and checks each field the
 * readers fill in. Messages are made with the static factories and extended with addAnswer or
 * addChallenge. They are then read back either from toBytes through fromBytes, or from the content
 * object through the constructor.
 */
package com.teltano.communication.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltano.buzzer.model.Person;
import com.teltano.buzzer.model.PersonFactory;
import com.teltano.person.model.PersonInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * PersonInfo gets a PersonFactory before every test, because each test either builds a
     * PersonInfo or reads persons back from a message.
     */
    @Before
    public void installPersonFactory() {
        PersonInfo.setPersonFactory(new PersonFactory());
    }

    @Test
    public void buzzerMessageRoundTrip() throws Exception {
        // The arguments come back as deviceId, person, action 20, actionValue -1 and game QUIZ, as
        // the reads below check.
        Message sent = Message.createClientMessageForBuzzer("device", new PersonInfo(new Person("jo").toJSON()), 20, -1, "QUIZ");
        sent.addAnswer(4, 1);
        // The text form is the JSON object followed by a newline, so a reader that splits on lines
        // gets one message per line.
        assertTrue(sent.toString().endsWith("}\n"));
        // The person's JSON sits under user, then under player, in the content.
        assertEquals("jo", sent.content.getJSONObject("user").getJSONObject("player").getString("name"));

        Message received = Message.fromBytes(sent.toBytes());
        assertEquals(20, received.action);
        assertEquals(-1, received.actionValue);
        assertEquals("QUIZ", received.game);
        assertEquals("device", received.deviceId);
        assertTrue(received.isBuzzer);
        assertEquals("jo", received.person.getPerson().getName());
        assertEquals(4, received.questionIndex);
        assertEquals(1, received.answerIndex);
    }

    @Test
    public void absentFieldsTakeTheirDefaults() throws Exception {
        // With only action set, every other field is expected to fall back: -1 for actionValue and
        // both indexes, 0 for the letter, false for the flags and null for the rest.
        Message message = new Message(new JSONObject("{\"action\":111}"));
        assertEquals(111, message.action);
        assertEquals(-1, message.actionValue);
        assertNull(message.actionJSONValue);
        assertNull(message.game);
        assertNull(message.person);
        assertEquals(-1, message.questionIndex);
        assertEquals(-1, message.answerIndex);
        assertEquals(0, message.chosenLetter);
        assertFalse(message.answerStatus);
        assertFalse(message.isFinal);
        assertNull(message.persons);
        assertEquals(Message.NO_VALID_ANSWER_SPECIFIED, message.getValidAnswerIndex());
        assertNull(message.getAnswersArray());

        // Without an action the content becomes null, and bytes that are not JSON also give a null
        // content rather than an exception.
        assertNull(new Message(new JSONObject("{\"game\":\"QUIZ\"}")).content);
        assertNull(Message.fromBytes("not json".getBytes()).content);
    }

    @Test
    public void challengeLetterAndPlayersAreReadBack() throws Exception {
        Message challenge = Message.createHostMessage(120, "QUIZ");
        // Answers A and B, with valid index 1 and question index 3, are the values checked below.
        challenge.addChallenge(new String[] {"A", "B"}, 1, 10, 3);
        // Reading back from the content object checks the JSON fields without going through bytes.
        Message received = new Message(challenge.content);
        assertArrayEquals(new String[] {"A", "B"}, received.getAnswersArray());
        assertEquals(1, received.getValidAnswerIndex());
        assertEquals(3, received.questionIndex);

        Message letter = Message.createHostMessage(20, "HANGMAN");
        // The first letter of AB is read back as the chosen letter; both flags are set, so each
        // one reads true.
        letter.addAnswer(2, "AB", true, true);
        received = new Message(letter.content);
        assertEquals('A', received.chosenLetter);
        assertTrue(received.answerStatus);
        assertTrue(received.isFinal);

        ArrayList<PersonInfo> players = new ArrayList<>();
        // Score 7 and last answer state 2 are expected to come back unchanged from the player list
        // message.
        players.add(new PersonInfo(new Person("jo").toJSON(), 7, 2));
        received = new Message(Message.createPlayerListMessage(101, players, null).content);
        assertEquals("jo", received.persons.get(0).getPerson().getName());
        assertEquals(7, received.persons.get(0).getScore());
        assertEquals(2, received.persons.get(0).getLastAnswerState());
    }
}
