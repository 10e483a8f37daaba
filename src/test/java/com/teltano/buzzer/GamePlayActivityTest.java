/*
 * Covers GamePlayActivity outside the controllers: the connection screen and its refusals, the
 * first message sent on connect, home, game overview, level and sub-game choice, menu dialogs and
 * items, reconnects by refresh, the TV closing, and service discovery. Each test plays the TV
 * through BuzzerTestBase, sending action messages and checking the tagged screen shown and the
 * JSON the app sends back.
 */
package com.teltano.buzzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.teltano.buzzer.fragment.ConnectionFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.net.Socket;
import java.util.List;

public class GamePlayActivityTest extends BuzzerTestBase {


    @Test
    public void startShowsConnectionScreenWithSavedNameAndMenu() {
        // A name saved before start must appear in the name field.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ConnectionFragment.USER_PSEUDONYM, "jo").commit();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.teltano.buzzer");
        // The launcher intent resolves to GamePlayActivity, and the running application is a
        // BuzzerApplication.
        assertEquals(GamePlayActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue(RuntimeEnvironment.getApplication() instanceof BuzzerApplication);
        // Built with the launcher intent and no wifiUp; the connection screen shows without a
        // network.
        controller = Robolectric.buildActivity(GamePlayActivity.class, launcher).setup();
        activity = controller.get();
        idle();
        assertEquals("CONNECT", screen().getTag());
        assertEquals("jo", ((EditText) view(R.id.start_screen_pseudonym_edit_text)).getText().toString());
        Toolbar bar = view(R.id.game_play_bar);
        assertNotNull(bar.getMenu().findItem(R.id.app_settings_option));
        assertNotNull(bar.getMenu().findItem(R.id.app_information_option));
    }

    @Test
    public void connectSavesNameAndSendsPlayer() throws Exception {
        start();
        JSONObject message = connect("jo");
        assertEquals(3, message.getInt("action"));
        assertFalse(message.has("actionValue"));
        assertTrue(message.getBoolean("isBuzzer"));
        // The player's JSON sits two levels deep, under user then player.
        assertEquals("jo", message.getJSONObject("user").getJSONObject("player").getString("name"));
        // Connecting also stores the name under USER_PSEUDONYM, which the next start reads back.
        assertEquals("jo", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(ConnectionFragment.USER_PSEUDONYM, null));
    }

    @Test
    public void connectWithoutNameOrNetworkIsRefused() {
        controller = Robolectric.buildActivity(GamePlayActivity.class).setup();
        activity = controller.get();
        ((EditText) view(R.id.start_screen_pseudonym_edit_text)).setText("");
        // An empty name is refused with a toast.
        click(R.id.start_screen_connect_button);
        assertEquals(activity.getString(R.string.start_screen_connection_no_name), ShadowToast.getTextOfLatestToast());

        // only mobile data is up
        ((EditText) view(R.id.start_screen_pseudonym_edit_text)).setText("jo");
        click(R.id.start_screen_connect_button);
        String noConnection = activity.getString(R.string.communication_no_connection);
        // The missing network is reported in the screen's error text, not a toast, and only once
        // the looper has run.
        await(() -> noConnection.equals(((TextView) view(R.id.error_message)).getText().toString()));
    }

    @Test
    public void homeShowsNameAndPlaySends10() throws Exception {
        start();
        connect("jo");
        show("{\"action\":111}", "HOME");
        // The toolbar title is the name in upper case.
        assertEquals("JO", activity.getSupportActionBar().getTitle());
        click(R.id.play_button);
        sent(10);
    }

    @Test
    public void overviewListsVisibleGamesAndSendsTheReadyOne() throws Exception {
        connectWithGames();
        show("{\"action\":112}", "OVERVIEW");
        ListView list = view(R.id.game_overview_list);
        // GAMES has three entries but POP is hidden, so two rows.
        assertEquals(2, list.getAdapter().getCount());
        // Tapping a row selects its game, which shows its ready button once the list rebinds.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        Button ready = list.getChildAt(0).findViewById(R.id.game_list_item_ready_button);
        assertEquals(View.VISIBLE, ready.getVisibility());
        assertEquals("Quiz", ((TextView) list.getChildAt(0).findViewById(R.id.game_list_item_name)).getText());
        ready.performClick();
        JSONObject message = sent(11);
        assertEquals("QUIZ", message.getString("game"));

        // A new list holding only MEMO replaces the adapter's data.
        send("{\"action\":100,\"gameList\":[{\"mnemonic\":\"MEMO\",\"name\":\"Memo\"}]}");
        await(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void levelButtonsOnGameColourSendLevels() throws Exception {
        connectWithGames();
        show("{\"action\":113,\"game\":\"QUIZ\"}", "LEVEL_SELECTION");
        assertEquals(0x96FF0000, ((ColorDrawable) view(R.id.level_selection_controller).getBackground()).getColor());
        click(R.id.level_selection_medium_button);
        JSONObject message = sent(13);
        // The medium button sends level 2 for the game named in message 113.
        assertEquals(2, message.getInt("actionValue"));
        assertEquals("QUIZ", message.getString("game"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void subGameChoiceSendsChosenValue() throws Exception {
        connectWithGames();
        show("{\"action\":114,\"game\":\"QUIZ\",\"actionJSONValue\":{\"choices\":["
                + "{\"message\":\"Memo\",\"value\":\"MEMO\"},{\"message\":\"Pop\",\"value\":\"POP\"}]}}", "SUB_GAME_SELECTION");
        // Button 2 takes the second choice's message; xhdpi makes the sp45 size comparable in
        // pixels.
        assertEquals("Pop", ((Button) view(R.id.sub_game_button_2)).getText().toString());
        assertEquals(activity.getResources().getDimension(R.dimen.sp45), ((Button) view(R.id.sub_game_button_2)).getTextSize(), 0);
        assertEquals(View.VISIBLE, view(R.id.sub_game_button_2).getVisibility());
        // With two choices, button 3 is GONE.
        assertEquals(View.GONE, view(R.id.sub_game_button_3).getVisibility());
        click(R.id.sub_game_button_2);
        JSONObject message = sent(12);
        // The sent game is the chosen value, not the game from message 114.
        assertEquals("POP", message.getString("game"));
    }

    @Test
    public void menuDialogsSendTheTappedMode() throws Exception {
        start();
        connect("jo");
        show("{\"action\":111}", "HOME");
        // Each row is {menu item, dialog button, expected action, expected actionValue}: game mode
        // with button 2 sends 50 with 2, synchro with button 1 sends 51 with 1.
        int[][] menus = {{R.id.choose_game_mode_option, R.id.mode_2_button, 50, 2}, {R.id.start_synchro_option, R.id.mode_1_button, 51, 1}};
        for (int[] menu : menus) {
            shadowOf(activity).clickMenuItem(menu[0]);
            idle();
            // Both dialogs are found under the tag dialog.
            DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
            dialog.getDialog().findViewById(menu[1]).performClick();
            idle();
            assertEquals(menu[3], sent(menu[2]).getInt("actionValue"));
        }

        // a dialog open while the activity is made again keeps its buttons; with no connection
        // left, a tap only closes it
        shadowOf(activity).clickMenuItem(R.id.choose_game_mode_option);
        idle();
        // The dialog is open while the activity is recreated, and is found again under the same
        // tag.
        controller.recreate();
        activity = controller.get();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        dialog.getDialog().findViewById(R.id.mode_2_button).performClick();
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void menuOpensScreensRefreshesAndDisconnects() throws Exception {
        start();
        shadowOf(activity).clickMenuItem(R.id.app_settings_option);
        // Settings and information open before any connection.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.app_information_option);
        assertEquals(InformationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        connect("jo");
        show("{\"action\":112}", "OVERVIEW");
        // the old listener's end raced the new connection: refresh several times in a row
        Fragment connectionScreen = activity.connectionFragment;
        for (int i = 0; i < 10; i++) {
            Socket old = buzzer;
            BufferedReader oldReader = fromBuzzer;
            shadowOf(activity).clickMenuItem(R.id.game_overview_refresh_option);
            // Refresh opens a new connection whose first message is again action 3.
            assertEquals(3, accept().getInt("action"));
            // The old connection's stream ends, so the app closed its side.
            assertNull(oldReader.readLine());
            // Closing the old socket here ends the old listener while the new connection is live,
            // the race the loop repeats.
            old.close();
            // Switching screens proves the new link still delivers messages.
            show("{\"action\":111}", "HOME");
            show("{\"action\":112}", "OVERVIEW");
            assertTrue(((BuzzerApplication) activity.getApplication()).hasConnectionToEndpoint());
            assertSame(connectionScreen, activity.connectionFragment);
        }
        shadowOf(activity).clickMenuItem(R.id.game_overview_disconnect_option);
        // Disconnect returns to the connection screen and ends the TV's stream.
        await(() -> "CONNECT".equals(screen().getTag()));
        assertEquals(null, fromBuzzer.readLine());
    }

    @Test
    public void tvClosingShowsConnectionScreen() throws Exception {
        start();
        connect("jo");
        show("{\"action\":111}", "HOME");
        buzzer.close();
        await(() -> "CONNECT".equals(screen().getTag()) && screen().isVisible());
    }

    @Test
    public void discoveryShowsTimerUntilTheTvIsFound() throws Exception {
        wifiUp();
        controller = Robolectric.buildActivity(GamePlayActivity.class).create();
        activity = controller.get();
        // discoveryMode is set between create and start, so the first visible state is the
        // discovery one.
        activity.discoveryMode = true;
        controller.start().postCreate(null).resume().visible();
        idle();
        assertEquals(View.GONE, view(R.id.start_screen_connect_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.start_screen_refresh_button).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.chronometer).getVisibility());

        NsdManager nsd = (NsdManager) activity.getSystemService(Context.NSD_SERVICE);
        // The type matches SERVICE_TYPE in BuzzerApplication; exactly one listener is registered.
        List<NsdManager.DiscoveryListener> listeners = shadowOf(nsd).getDiscoveryListeners("_teltano._tcp.");
        assertEquals(1, listeners.size());
        NsdServiceInfo tvService = new NsdServiceInfo();
        tvService.setServiceName("TV");
        tvService.setServiceType("_teltano._tcp.");
        // Calling the listener as NsdManager would delivers a found service named TV.
        listeners.get(0).onServiceFound(tvService);
        idle();
        assertEquals(View.VISIBLE, view(R.id.start_screen_connect_button).getVisibility());
        assertEquals(View.GONE, view(R.id.chronometer).getVisibility());
        // The timer gives way to Connect, and the error text reports the TV as found.
        assertTrue(((TextView) view(R.id.error_message)).getText().toString().startsWith("Télévision trouvée en"));

        // Connect stops discovery, which forgets the service: the saved address is dialled.
        assertEquals(3, connect("jo").getInt("action"));
    }
}
