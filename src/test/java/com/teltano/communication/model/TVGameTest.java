/*
 * Checks how TVGame builds its static game lists, once from a JSON message and once from a fixed
 * platform list plus a games-info string. It also checks how tries and availability change after a
 * build. The lists are static, so each test reads them right after its own build call.
 */
package com.teltano.communication.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TVGameTest {

    /**
     * Three platform games: one plain, one hidden with visible false, and one marked available in
     * its own JSON.
     */
    private static final String[] PLATFORM_GAMES = {
            "{\"mnemonic\":\"QUIZ\",\"name\":\"Quiz\"}",
            "{\"mnemonic\":\"MUSIC\",\"name\":\"Music\",\"visible\":false}",
            "{\"mnemonic\":\"MEMO\",\"name\":\"Memo\",\"isAvailable\":true}"};

    @Test
    public void listFromMessageKeepsVisibleGamesApartFromAll() throws Exception {
        TVGame.buildTVGameList(new JSONObject("{\"gameList\":["
                + "{\"mnemonic\":\"QUIZ\",\"name\":\"Quiz\",\"isLandscape\":true},"
                + "{\"mnemonic\":\"HIDDEN\",\"name\":\"Hidden\",\"visible\":false},"
                + "{\"mnemonic\":\"BROKEN\"},"
                + "{\"mnemonic\":\"LATE\",\"name\":\"Late\"}]}"));
        // Of the four entries, only QUIZ is expected in the visible list, and HIDDEN is added in
        // the full list. The nameless BROKEN entry and LATE, which comes after it, are not found.
        assertEquals(1, TVGame.gameList.size());
        assertEquals(2, TVGame.gameListAll.size());
        TVGame quiz = TVGame.getTVGameByMnemonic("QUIZ");
        assertTrue(quiz.isLandscapeOrientationPossible());
        // A game read from a message is expected to be unavailable, even though it can be looked
        // up.
        assertFalse(quiz.isAvailable());
        assertEquals("Hidden", TVGame.getTVGameByMnemonic("HIDDEN").getName());
        assertNull(TVGame.getTVGameByMnemonic("LATE"));
    }

    @Test
    public void platformGamesTakeAvailabilityAndTryLimitsFromGamesInfo() {
        // The info string joins entries with a plus sign, and QUIZ|2 gives QUIZ two tries; ANIMAL
        // matches no platform game. This build is expected to return true.
        assertTrue(TVGame.buildTVGameList(PLATFORM_GAMES, "QUIZ|2+ANIMAL"));
        assertEquals(2, TVGame.gameList.size());
        TVGame quiz = TVGame.getTVGameByMnemonic("QUIZ");
        TVGame music = TVGame.getTVGameByMnemonic("MUSIC");
        assertTrue(quiz.isAvailable());
        assertTrue(music.isAvailable());
        assertEquals(0, music.maxTries);
        assertTrue(TVGame.getTVGameByMnemonic("MEMO").isAvailable());
        assertEquals(2, TVGame.availableGamesArray.length());

        // With two tries, the first increment succeeds and leaves 1. The second returns false and
        // makes QUIZ unavailable, so the available array drops from 2 to 1.
        assertTrue(quiz.incrementNbTries());
        assertEquals(1, quiz.nbRemainingTries());
        assertFalse(quiz.incrementNbTries());
        assertFalse(quiz.isAvailable());
        assertEquals(1, TVGame.availableGamesArray.length());
        // MUSIC has maxTries 0, and setting 5 tries on it is still expected to succeed.
        assertTrue(music.setNbTries(5));

        // A rebuild with QUIZ+MEMO is expected to return false and to leave MUSIC unavailable.
        assertFalse(TVGame.buildTVGameList(PLATFORM_GAMES, "QUIZ+MEMO"));
        assertFalse(TVGame.getTVGameByMnemonic("MUSIC").isAvailable());
    }
}
