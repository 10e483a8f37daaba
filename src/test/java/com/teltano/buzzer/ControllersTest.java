/*
 * Drives each controller screen from the TV side: startGame connects and sends action 115 with an
 * actionValue indexing TAGS, options builds the 120 message that fills a controller, and each test
 * taps views and checks the JSON the app sends back. Further tests cover the game-end dialog, the
 * splash screen, a reconnect on a press after the TV closes, and options that arrive before their
 * controller is visible.
 */
package com.teltano.buzzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.communication.model.TVGame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ControllersTest extends BuzzerTestBase {

    /**
     * Indexed by the actionValue of message 115: 0 buttons, 1 arrows, 2 hangman, 3 grid.
     */
    private static final String[] TAGS = {"MODE_BUTTONS", "MODE_ARROWS", "MODE_HANGMAN", "MODE_GRID"};

    /** Connected, with the game list, and the TV starting QUIZ with this controller. */
    private void startGame(int controller) throws Exception {
        connectWithGames();
        show("{\"action\":115,\"actionValue\":" + controller + ",\"game\":\"QUIZ\"}", TAGS[controller]);
    }

    /** Message 120; a negative validAnswer is left out. */
    private static String options(int questionIndex, int validAnswer, String... options) throws Exception {
        JSONArray array = new JSONArray();
        for (String option : options) {
            array.put(new JSONObject().put("option", option));
        }
        // Every options message lists one player, jo, at score 0 and answer state 0, matching the
        // name connectWithGames uses.
        JSONObject player = new JSONObject().put("player", new JSONObject().put("name", "jo")).put("score", 0).put("answerState", 0);
        JSONObject message = new JSONObject().put("action", 120).put("game", "QUIZ").put("questionIndex", questionIndex)
                .put("allPlayers", new JSONArray().put(player)).put("options", array);
        if (validAnswer >= 0) {
            // Example: options(4, -1, "Paris", "Lyon", "Nice") gives questionIndex 4, three
            // options and no validAnswer key.
            message.put("validAnswer", validAnswer);
        }
        return message.toString();
    }

    private Button button(int index) {
        int[] ids = {R.id.four_buttons_controller_button_1, R.id.four_buttons_controller_button_2,
                R.id.four_buttons_controller_button_3, R.id.four_buttons_controller_button_4};
        return view(ids[index]);
    }

    private int backgroundId(View view) {
        // The drawable resource the background was inflated from, so button states are told apart
        // by resource id.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void fourButtonsShowOptionsAndSendTheTappedAnswer() throws Exception {
        startGame(0);
        send(options(4, -1, "Paris", "Lyon", "Nice"));
        await(() -> "Lyon".equals(button(1).getText().toString()));
        // xhdpi fixes the density, so the button's pixel size equals the sp40 dimension resolved
        // by the same resources.
        assertEquals(activity.getResources().getDimension(R.dimen.sp40), button(1).getTextSize(), 0);
        // Three options fill buttons 0 to 2; the unused fourth is INVISIBLE.
        assertEquals(View.INVISIBLE, button(3).getVisibility());
        button(1).performClick();
        // Tapping index 1 sends action 20 with the question index from the options and the tapped
        // index as answer.
        JSONObject message = sent(20);
        assertEquals(4, message.getInt("questionIndex"));
        assertEquals(1, message.getInt("answer"));
        assertEquals("QUIZ", message.getString("game"));
        // Button 0, not the tapped one, is disabled too after the answer.
        assertFalse(button(0).isEnabled());
    }

    @Test
    public void tappedButtonIsMarkedRightWrongOrSelectedAndUnlockedByNextOptions() throws Exception {
        startGame(0);
        // Each row is {validAnswer, tapped button, expected background}: answer 0 and tap 0 gives
        // button_right, answer 0 and tap 1 gives button_wrong, and no validAnswer with tap 2 gives
        // the plain clicked state.
        int[][] cases = {{0, 0, R.drawable.button_right}, {0, 1, R.drawable.button_wrong}, {-1, 2, R.drawable.four_controller_button_clicked}};
        for (int q = 0; q < cases.length; q++) {
            int question = q;
            send(options(question, cases[q][0], "A" + q, "B", "C"));
            // The first option changes with each question, so the wait ends only on the new
            // options.
            await(() -> button(0).isEnabled() && ("A" + question).equals(button(0).getText().toString()));
            // Before the tap the background is plain again, so new options reset the previous
            // mark.
            assertEquals(R.drawable.four_controller_button, backgroundId(button(cases[q][1])));
            button(cases[q][1]).performClick();
            // Consumes the answer the tap sent so it does not linger in the stream.
            read();
            assertEquals(cases[q][2], backgroundId(button(cases[q][1])));
            assertFalse(button(0).isEnabled());
        }
    }

    @Test
    public void optionsThatArriveBeforeTheControllerIsShownAreKept() throws Exception {
        connectWithGames();
        // Waits for the game list so QUIZ resolves when message 115 is handled.
        await(() -> TVGame.getTVGameByMnemonic("QUIZ") != null);
        ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        int queued = queue.internalGetSize();
        // Both messages go in one write, so the app's reader can post both to the main thread
        // before either runs.
        send("{\"action\":115,\"actionValue\":0,\"game\":\"QUIZ\"}\n" + options(1, -1, "Paris", "Lyon"));
        long end = System.currentTimeMillis() + 10000;
        // Polls the paused main queue until two more tasks wait, without running any.
        while (queue.internalGetSize() < queued + 2) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // Running exactly two tasks handles 115 and 120 before the controller is visible, so the
        // options must be held in messageInQueue.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertNotNull(activity.messageInQueue);
        await(() -> "Paris".equals(button(0).getText().toString()));
        // Once the controller shows, the held options are applied and the field is cleared.
        assertEquals(null, activity.messageInQueue);
    }

    @Test
    public void arrowsSendPressAndRelease() throws Exception {
        startGame(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // the turn that Android makes once the requested landscape applies
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Width and height swap, as on a real turn.
        landscape.screenWidthDp = landscape.screenHeightDp;
        landscape.screenHeightDp = activity.getResources().getConfiguration().screenWidthDp;
        // The activity may be rebuilt, so it is read again; the screen and the connection must
        // survive.
        controller.configurationChange(landscape);
        activity = controller.get();
        idle();
        assertEquals("MODE_ARROWS", screen().getTag());
        assertTrue(((BuzzerApplication) activity.getApplication()).hasConnectionToEndpoint());
        // Each row is {view, touch action, expected action}: up pressed 21, up released 23, down
        // pressed 22.
        int[][] touches = {{R.id.arrows_controller_button_up, MotionEvent.ACTION_DOWN, 21},
                {R.id.arrows_controller_button_up, MotionEvent.ACTION_UP, 23},
                {R.id.arrows_controller_button_down, MotionEvent.ACTION_DOWN, 22}};
        for (int[] touch : touches) {
            view(touch[0]).dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[1], 0, 0, 0));
            assertEquals("QUIZ", sent(touch[2]).getString("game"));
        }

        // the TV closes and a press comes before the connection screen shows: it connects again
        buzzer.close();
        BuzzerApplication app = (BuzzerApplication) activity.getApplication();
        // Waits until the app has seen the close, so the next press finds the link down.
        while (app.hasConnectionToEndpoint()) {
            Thread.sleep(10);
        }
        CountDownLatch pressed = new CountDownLatch(1);
        // The TV side accepts on its own thread because the press below runs on the test thread
        // and may block while connecting.
        Thread tvSide = new Thread(() -> {
            try {
                accept();
                // If the press has not returned within 5 s, closing the new socket lets it end so
                // the test fails instead of hanging.
                if (!pressed.await(5, TimeUnit.SECONDS)) {
                    buzzer.close(); // frees a press that never returned
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        tvSide.start();
        view(R.id.arrows_controller_button_up).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Counted down only after dispatchTouchEvent returns.
        pressed.countDown();
        tvSide.join();
        // The press itself reopened the link.
        assertTrue(app.hasConnectionToEndpoint());
        view(R.id.arrows_controller_button_up).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        sent(21);
    }

    private Button letter(String letter) {
        // Searches the vowel and consonant rows for the key with this text; a missing letter fails
        // the test.
        for (int id : new int[] {R.id.custom_hangman_keyboard_vowel, R.id.custom_hangman_keyboard_consonant}) {
            ViewGroup keyboard = view(id);
            for (int i = 0; i < keyboard.getChildCount(); i++) {
                Button key = (Button) keyboard.getChildAt(i);
                if (key.getText().toString().equals(letter)) {
                    return key;
                }
            }
        }
        throw new AssertionError(letter);
    }

    /** Hangman on CHAT with C shown and two tries; the answers to these letters. */
    private JSONObject[] playHangman(String... letters) throws Exception {
        startGame(2);
        send(options(7, -1, "CHAT", "0", "2"));
        // Four children, one per letter of CHAT, show the word is laid out.
        await(() -> ((LinearLayout) view(R.id.word)).getChildCount() == 4);
        JSONObject[] answers = new JSONObject[letters.length];
        for (int i = 0; i < letters.length; i++) {
            // Each answer is read before the next tap so answers line up with letters.
            letter(letters[i]).performClick();
            answers[i] = read();
        }
        return answers;
    }

    @Test
    public void hangmanSendsEachLetterAndMovesTheBladeOnWrongOnes() throws Exception {
        JSONObject[] answers = playHangman("A", "E");
        assertEquals(20, answers[0].getInt("action"));
        assertEquals(7, answers[0].getInt("questionIndex"));
        assertEquals("A", answers[0].getString("chosenLetter"));
        // A is in CHAT, so answerStatus is true; E is not, and with one try left the round is not
        // final.
        assertTrue(answers[0].getBoolean("answerStatus"));
        assertFalse(answers[0].getBoolean("finalStatus"));
        assertFalse(answers[1].getBoolean("answerStatus"));
        assertFalse(answers[1].getBoolean("finalStatus"));
        // A used key is disabled; unused keys stay enabled.
        assertFalse(letter("A").isEnabled());
        assertTrue(letter("B").isEnabled());
        // One second of looper time lets the blade animation after the wrong letter run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view(R.id.guillotine_blade).getTranslationY() > 0);
    }

    @Test
    public void hangmanWordFoundLocksTheKeyboard() throws Exception {
        // C is already shown, so H, A and T complete CHAT and only the third answer is final.
        JSONObject[] answers = playHangman("H", "A", "T");
        assertFalse(answers[1].getBoolean("finalStatus"));
        assertTrue(answers[2].getBoolean("answerStatus"));
        assertTrue(answers[2].getBoolean("finalStatus"));
        // Finding the word disables even unused keys.
        assertFalse(letter("B").isEnabled());
    }

    @Test
    public void hangmanTriesUsedUpLockTheKeyboardAndShowTheWord() throws Exception {
        JSONObject[] answers = playHangman("E", "I");
        assertFalse(answers[0].getBoolean("finalStatus"));
        assertFalse(answers[1].getBoolean("answerStatus"));
        assertTrue(answers[1].getBoolean("finalStatus"));
        assertFalse(letter("H").isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Child 1 is H, never guessed; after the delay its text colour becomes opaque red.
        TextView hidden = (TextView) ((LinearLayout) view(R.id.word)).getChildAt(1);
        assertEquals(0xFFFF0000, hidden.getCurrentTextColor());
    }

    @Test
    public void gridShowsIconsAndSendsTheTappedItem() throws Exception {
        startGame(3);
        // Options are icon numbers, so "5" shows R.drawable.icon_5; validAnswer 1 marks the tapped
        // item right.
        send(options(2, 1, "2", "5"));
        GridView grid = view(R.id.gridview_answers);
        await(() -> grid.getChildCount() == 2);
        assertEquals(R.drawable.icon_5, (int) (Integer) grid.getAdapter().getItem(1));
        // Goes through the grid's item click, the path taken when cells are not clickable
        // themselves.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        JSONObject message = sent(20);
        assertEquals(2, message.getInt("questionIndex"));
        assertEquals(1, message.getInt("answer"));
        assertEquals(R.drawable.button_right, backgroundId(grid.getChildAt(1)));
    }

    @Test
    public void endDialogOffersReplayOnlyWhenAskedAndRebuildsTheList() throws Exception {
        connectWithGames();
        // Without actionValue the replay button is hidden; quit sends action 41.
        show("{\"action\":116,\"game\":\"QUIZ\"}", "GAME_END_DIALOG");
        assertEquals(View.GONE, view(R.id.game_end_dialog_replay_button).getVisibility());
        click(R.id.game_end_dialog_quit_button);
        sent(41);

        show("{\"action\":112}", "OVERVIEW");
        // actionValue 1 shows replay, and the message's gameList replaces TVGame.gameList, so NEW
        // comes first.
        show("{\"action\":116,\"actionValue\":1,\"game\":\"QUIZ\",\"gameList\":[{\"mnemonic\":\"NEW\",\"name\":\"New\"}]}", "GAME_END_DIALOG");
        assertEquals(View.VISIBLE, view(R.id.game_end_dialog_replay_button).getVisibility());
        assertEquals("NEW", TVGame.gameList.get(0).getMnemonic());
        click(R.id.game_end_dialog_replay_button);
        // Replay sends action 40 for the game that ended.
        JSONObject message = sent(40);
        assertEquals("QUIZ", message.getString("game"));

        // made again without a game, as after a change of settings
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals("CONNECT", screen().getTag());
    }

    @Test
    public void splashShowsTheGameOnItsColour() throws Exception {
        connectWithGames();
        // An unknown mnemonic is sent first and must not stop the QUIZ splash that follows.
        send("{\"action\":117,\"game\":\"UNKNOWN\"}");
        show("{\"action\":117,\"game\":\"QUIZ\"}", "SPLASH_DISPLAY");
        assertEquals("Quiz", ((TextView) view(R.id.titleTV)).getText().toString());
        // QUIZ's #FF0000 under alpha byte 0x96.
        assertEquals(0x96FF0000, ((ColorDrawable) view(R.id.splash_controller).getBackground()).getColor());
    }
}
