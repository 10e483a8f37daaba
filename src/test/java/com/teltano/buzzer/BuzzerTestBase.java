/*
 * Shared Robolectric harness: each test binds a loopback server that plays the TV, starts
 * GamePlayActivity, and exchanges one JSON message a line with the app through the accepted
 * socket. The helpers need an order: start (or an equivalent build), then connect or accept to
 * open the buzzer streams, before send, read or sent. await drives the main looper so that work
 * the app's socket thread posts is handled while the test waits.
 */
package com.teltano.buzzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * The app under Robolectric, and the TV's end of its socket on 127.0.0.1:42424.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BuzzerTestBase {

    /**
     * Three games for action 100; POP carries visible false, so the overview test expects two
     * rows, and only QUIZ has an icon.
     */
    static final String GAMES = "{\"action\":100,\"gameList\":["
            + "{\"mnemonic\":\"QUIZ\",\"name\":\"Quiz\",\"icon\":\"icon_1\",\"color\":\"#FF0000\"},"
            + "{\"mnemonic\":\"MEMO\",\"name\":\"Memo\",\"color\":\"#00FF00\"},"
            + "{\"mnemonic\":\"POP\",\"name\":\"Pop\",\"color\":\"#0000FF\",\"visible\":false}]}";

    /**
     * java.net.ServerSocket playing the TV; the app's com.teltano.buzzer.model.ServerSocket is the
     * other end of this link.
     */
    protected ServerSocket tv;
    protected Socket buzzer;
    protected BufferedReader fromBuzzer;
    protected PrintWriter toBuzzer;
    protected ActivityController<GamePlayActivity> controller;
    protected GamePlayActivity activity;

    @Before
    public void openTv() throws Exception {
        tv = new ServerSocket();
        // Reuse lets each test bind the same port again while the previous test's socket may still
        // be closing.
        tv.setReuseAddress(true);
        tv.bind(new InetSocketAddress("127.0.0.1", 42424));
        // accept gives up after 10 s, so a test whose app never connects fails instead of hanging.
        tv.setSoTimeout(10000);
    }

    @After
    public void closeTv() throws Exception {
        if (controller != null) {
            controller.pause();
        }
        // buzzer stays null when the app never connected.
        if (buzzer != null) {
            buzzer.close();
        }
        tv.close();
    }

    /** Wi-Fi up, then the app started as a user opens it. */
    protected void start() {
        // Wi-Fi must be up before setup, since connecting without it is refused, as
        // connectWithoutNameOrNetworkIsRefused shows.
        wifiUp();
        controller = Robolectric.buildActivity(GamePlayActivity.class).setup();
        activity = controller.get();
    }

    protected void wifiUp() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    /** Types the name, presses Connect and returns the message the TV gets first. */
    protected JSONObject connect(String name) throws Exception {
        ((EditText) activity.findViewById(R.id.start_screen_pseudonym_edit_text)).setText(name);
        click(R.id.start_screen_connect_button);
        return accept();
    }

    /** Started and connected as "jo", with QUIZ, MEMO and the hidden POP listed by the TV. */
    protected void connectWithGames() throws Exception {
        start();
        connect("jo");
        send(GAMES);
    }

    /**
     * Replaces buzzer and both streams with those of the newest connection, so after a reconnect
     * the helpers talk to the new socket.
     */
    protected JSONObject accept() throws Exception {
        buzzer = tv.accept();
        buzzer.setSoTimeout(10000);
        fromBuzzer = new BufferedReader(new InputStreamReader(buzzer.getInputStream()));
        // Auto-flush makes each println reach the app at once.
        toBuzzer = new PrintWriter(buzzer.getOutputStream(), true);
        return read();
    }

    protected JSONObject read() throws Exception {
        // One line is one message; the 10 s read timeout fails a test waiting for a message that
        // never comes.
        return new JSONObject(fromBuzzer.readLine());
    }

    /** The next message the TV gets, which must carry this action. */
    protected JSONObject sent(int action) throws Exception {
        JSONObject message = read();
        assertEquals(action, message.getInt("action"));
        return message;
    }

    protected void send(String json) {
        toBuzzer.println(json);
    }

    /** Sends a message and waits until the screen for that mode shows. */
    protected void show(String json, String tag) {
        send(json);
        // Visibility is checked too, since a tagged fragment can be attached before it shows.
        await(() -> screen() != null && tag.equals(screen().getTag()) && screen().isVisible());
    }

    protected Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.game_play_fragment_container);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the socket thread posts to the main thread until the condition holds. */
    protected void await(BooleanSupplier condition) {
        // Deadline of 10 s; idle runs before the first check so work already posted counts, and
        // again after each 10 ms sleep so the socket thread's later posts are run.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
