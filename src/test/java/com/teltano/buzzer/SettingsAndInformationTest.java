/*
 * Drives the settings and information screens under Robolectric and checks what each one shows and
 * stores. The settings tests build SettingsActivity on their own, click its buttons, then read
 * back the on-screen address, the stored address through SettingsActivity.getIPAddress, and the
 * latest toast. The information test first fakes a connected Wi-Fi network. It then starts the
 * main screen through the base class's start(), opens the information screen from the menu and
 * reads its labels.
 */
package com.teltano.buzzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

public class SettingsAndInformationTest extends BuzzerTestBase {

    /**
     * Reads a TextView's current text as a String; the cast fails if the id names another kind of
     * view.
     */
    private String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsChangeAndResetTheAddress() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        EditText edit = settings.findViewById(R.id.settings_screen_ip_address_edit_text);
        // An empty address is expected to be refused with the no-address toast before any valid
        // one is tried.
        edit.setText("");
        settings.findViewById(R.id.settings_screen_change_button).performClick();
        assertEquals(settings.getString(R.string.settings_screen_no_address), ShadowToast.getTextOfLatestToast());

        edit.setText("127.0.0.2");
        settings.findViewById(R.id.settings_screen_change_button).performClick();
        // A valid address is expected in three places: the displayed label, the stored value and
        // the saved toast.
        assertEquals("127.0.0.2", text(settings, R.id.actual_ip_address));
        assertEquals("127.0.0.2", SettingsActivity.getIPAddress(settings));
        assertEquals(settings.getString(R.string.settings_screen_address_saved), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.settings_screen_reset_button).performClick();
        assertEquals("127.0.0.1", text(settings, R.id.actual_ip_address));
        assertEquals("127.0.0.1", SettingsActivity.getIPAddress(settings));
    }

    @Test
    public void settingsMoreAboutDialogAndBack() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.ip_address_info).performClick();
        // Clicking the info view shows a dialog, which the test finds as the latest one
        // Robolectric recorded.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(R.string.more_about_ip_address), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.quit_button).performClick();
        assertFalse(dialog.isShowing());
        settings.findViewById(R.id.settings_screen_back_button).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void informationShowsVersionsAndWifi() {
        // The Wi-Fi connection info is set before start(), so it is already in place when the
        // information screen is built below.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);

        start();
        shadowOf(activity).clickMenuItem(R.id.app_information_option);
        // Robolectric records the intent from the menu click without starting the activity, so the
        // test builds the information screen from that intent itself.
        ActivityController<InformationActivity> information =
                Robolectric.buildActivity(InformationActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        InformationActivity screen = information.get();
        assertEquals("1.0 (1)", text(screen, R.id.actual_version));
        assertEquals(Build.VERSION.RELEASE, text(screen, R.id.actual_version_android));
        // The SSID set as home is expected back between double quotes.
        assertEquals("\"home\"", text(screen, R.id.current_wifi));
        screen.findViewById(R.id.settings_screen_back_button).performClick();
        assertTrue(screen.isFinishing());
    }
}
