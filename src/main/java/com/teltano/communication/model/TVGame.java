/*
 * Models games shown on a TV and keeps static, process-wide catalogues of them. gameListAll holds
 * every parsed game, gameList holds only visible ones, and availableGamesArray holds the JSON of
 * games the platform enables. A build method must run first, because lookups read gameListAll, and
 * each build replaces the lists. Matching a mnemonic against the platform info string makes a game
 * available and sets its try limit. Once the tries reach that limit, setGameStatus marks the game
 * unavailable and removes its JSON from availableGamesArray.
 */
package com.teltano.communication.model;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVGame {
    public static final int MODE_BUTTONS = 0;
    public static final int MODE_ARROWS  = 1;
    public static final int MODE_HANGMAN = 2;
    public static final int MODE_GRID = 3;

    /**
     * gameList starts empty, but gameListAll stays null until a build method runs.
     */
    public static ArrayList<TVGame> gameList = new ArrayList<TVGame>();
    public static ArrayList<TVGame> gameListAll;
    private String mnemonic;
    private String name;
    private String icon;
    private String color;
    private boolean isSelected;
    private boolean isLandscapeOrientationPossible;
    private boolean isLandscapeOrientation;
    private boolean isVisible;
    private boolean isAvailable;
    public static boolean needsRefresh;
    public static JSONArray availableGamesArray;
    /**
     * A maxTries of 0 means no limit. Both counters are public and can be set without going
     * through setGameStatus.
     */
    public int maxTries;
    public int nbTries;

    /**
     * This constructor leaves isVisible false; only the longer constructors set it.
     */
    public TVGame(String mnemonic, String name, String icon, String color, boolean isLandscapeOrientationPossible) {
        this.mnemonic = mnemonic;
        this.name = name;
        this.icon = icon;
        this.color = color;
        this.isSelected = false;
        this.isLandscapeOrientationPossible = isLandscapeOrientationPossible;
        this.isLandscapeOrientation = false;
        this.isAvailable = false;
        this.nbTries = 0;
    }

    public TVGame(String mnemonic, String name, String icon, String color, boolean isLandscapeOrientationPossible, boolean isVisible, boolean isAvailable) {
        this(mnemonic, name, icon, color, isLandscapeOrientationPossible);
        this.isVisible = isVisible;
        this.isAvailable = isAvailable;
    }

    /**
     * A missing mnemonic or name throws JSONException. The JSON key isLandscape fills
     * isLandscapeOrientationPossible, visible defaults to true and isAvailable defaults to false.
     */
    public TVGame(JSONObject gameObject) throws JSONException {
        this(
            gameObject.getString("mnemonic"),
            gameObject.getString("name"),
            gameObject.optString("icon", null),
            gameObject.optString("color", null),
            gameObject.optBoolean("isLandscape", false),
            gameObject.optBoolean("visible", true),
            gameObject.optBoolean("isAvailable", false)
        );
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isLandscapeOrientationPossible() {
        return isLandscapeOrientationPossible;
    }

    public boolean isLandscapeOrientation() {
        return isLandscapeOrientation;
    }

    /**
     * Checks the limit without changing state. With isAvailable true, maxTries 3 and nbTries 3 it
     * returns false; with maxTries 0 it stays true however many tries.
     */
    public boolean isAvailable() {
        boolean available = isAvailable;

        if(isAvailable) {
            if ((maxTries != 0 && nbTries >= maxTries)) {
                available = false;
            }
        }
        return available;
    }
    /**
     * Not clamped: maxTries 3 with nbTries 1 gives 2, and maxTries 0 with nbTries 2 gives -2.
     */
    public int nbRemainingTries() {
        Log.d("TVGame", " DANS nbRemainingTries : " + mnemonic + " : " + maxTries + ", " + nbTries);

        return maxTries - nbTries;
    }

    public void setLandscapeOrientation(boolean isLandscapeOrientation) {
        this.isLandscapeOrientation = isLandscapeOrientation;
    }

    public void changeGamePlayOrientation() {
        this.isLandscapeOrientation = !this.isLandscapeOrientation;
    }

    public void setSelection(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean setNbTries(int nbTries) {
        this.nbTries = nbTries;
        return setGameStatus();
    }

    public boolean incrementNbTries() {
        this.nbTries++;
        return setGameStatus();
    }

    /**
     * Can only switch availability off; lowering nbTries later does not restore it. For example,
     * maxTries 2 and nbTries 2 clear the flag, remove this game's JSON from the shared array and
     * return false.
     */
    public boolean setGameStatus() {
        Log.d("TVGame", " DANS setGameStatus : " + mnemonic + " : " + nbTries + ", " + this.maxTries);
        if(isAvailable && maxTries != 0) {
            if(nbTries >= this.maxTries) {
                this.isAvailable = false;
                removeGameForBuzzer();
            }
        }
        return isAvailable;
    }

    /**
     * Linear search over gameListAll, so a build must have run first. Returns the first exact
     * mnemonic match, or null if there is none.
     */
    public static TVGame getTVGameByMnemonic(String mnemonic) {
        for (TVGame currentGame : gameListAll) {
            if (currentGame.mnemonic.equals(mnemonic))
                return currentGame;
        }
        return null;
    }

    /**
     * Replaces both lists but leaves availableGamesArray untouched, and maxTries stays 0 for every
     * game. A JSON error silently stops the loop and keeps the games parsed before it.
     */
    public static void buildTVGameList(JSONObject dataObject) {
        gameList = new ArrayList<TVGame>();
        gameListAll = new ArrayList<TVGame>();

        try {
            JSONArray gameListArray = dataObject.getJSONArray("gameList");

            for (int i=0; i<gameListArray.length(); i++) {
                TVGame tvGame = new TVGame(gameListArray.getJSONObject(i));
                if(tvGame.isVisible) {
                    gameList.add(tvGame);
                }
                gameListAll.add(tvGame);
            }
        } catch (JSONException jsonException) {

        }
    }

    /**
     * gamesInfo is a plus-separated list of name or name|limit entries, such as "SON|2+ANIMAL".
     * Returns true only when some matched game has a limit above 0. A JSON error ends the loop
     * early and keeps the earlier games.
     */
    public static boolean buildTVGameList(String [] gamesArray, String gamesInfo) {
        gameList = new ArrayList<TVGame>();
        gameListAll = new ArrayList<TVGame>();
        availableGamesArray = new JSONArray();

        GameWithInfo[] gamesWithInfo = buildGamesInfo(gamesInfo);
        boolean atLeastOneGame = false;

        try {
            for (int i=0; i<gamesArray.length; i++) {
                String gameString = gamesArray[i];
                JSONObject gameObject = new JSONObject(gameString);
                TVGame tvGame = new TVGame(gameObject);

                // Check if current game is available
                GameWithInfo gameWithInfo = gameInPlatform(gamesWithInfo, tvGame.mnemonic);

                // Only matched games become available, and their JSON objects are stored in
                // gamesArray order.
                if(gameWithInfo != null) {
                    tvGame.isAvailable = true;
                    availableGamesArray.put(gameObject);
                    tvGame.maxTries = gameWithInfo.maxTries;
                    if(tvGame.maxTries > 0) {
                        atLeastOneGame = true;
                    }
                }

                if(tvGame.isVisible) {
                    gameList.add(tvGame);
                }
                gameListAll.add(tvGame);
            }
        } catch (JSONException jsonException) {
            System.out.println("JSONException : " + jsonException);
            return atLeastOneGame;
        }

        return atLeastOneGame;
    }

    /**
     * Rebuilds the shared array without entries whose mnemonic equals this game's. A JSON error
     * leaves only the entries copied before it.
     */
    public void removeGameForBuzzer() {
        JSONArray oldArray = availableGamesArray;
        availableGamesArray = new JSONArray();

        try {
            for (int i=0; i<oldArray.length(); i++) {
                JSONObject gameObject = oldArray.getJSONObject(i);
                if(!this.mnemonic.equals(gameObject.getString("mnemonic"))) {
                    availableGamesArray.put(gameObject);
                }
            }
        } catch (JSONException jsonException) {
        }
    }

    /**
     * Splits on a literal plus sign: "SON|2+ANIMAL" gives two entries, with limits 2 and 0.
     */
    private static GameWithInfo[] buildGamesInfo(String gamesInfoStr) {
        String[] gameTab = gamesInfoStr.split("\\+");
        GameWithInfo[] gamesWithInfo = new GameWithInfo[gameTab.length];
        for (int i = 0; i < gamesWithInfo.length; i++) {
            gamesWithInfo[i] = new GameWithInfo(gameTab[i]);
        }
        return gamesWithInfo;
    }

    /**
     * Returns the first entry that matches. For a MUSIC game, each entry is first checked against
     * SON, ANIMAL, INSTRUMENT and QUIZZ_MUSICAL before the exact-name test.
     */
    private static GameWithInfo gameInPlatform(GameWithInfo[] gamesWithInfo, String mnemonic) {
        for (int i = 0; i < gamesWithInfo.length; i++) {
            if(mnemonic.equals("MUSIC")) {
                if(gamesWithInfo[i].name.equals("SON") || gamesWithInfo[i].name.equals("ANIMAL")|| gamesWithInfo[i].name.equals("INSTRUMENT") || gamesWithInfo[i].name.equals("QUIZZ_MUSICAL")) {
                    return gamesWithInfo[i];
                }
            }
            if (gamesWithInfo[i].name.equals(mnemonic)) {
                return gamesWithInfo[i];
            }
        }
        return null;
    }

    /**
     * Looks up a drawable named by icon in the app's package. getIdentifier returns 0 when there
     * is no such drawable, which falls back to defaultImage, as a null icon does.
     */
    public int getIconIdForGame(Context context, int defaultImage) {
        if(icon != null) {
            int id = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
            Log.d("Icon", this.icon);
            if (id != 0)
                return id;

        }
        return defaultImage;
    }

    /**
     * name is the text before the first pipe, and the number after it becomes maxTries, which
     * stays 0 when absent. A non-numeric limit throws NumberFormatException.
     */
    static class GameWithInfo {
        String name;
        int maxTries;

        public GameWithInfo(String gameWithInfo) {
            String [] gameInfo = gameWithInfo.split("\\|");
            this.name = gameInfo[0];
            if(gameInfo.length > 1) {
                maxTries = Integer.parseInt(gameInfo[1]);
            }
        }
    }
}
