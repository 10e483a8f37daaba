/*
 * Shows an information screen with the app's version, the Android release and the name of the
 * connected Wi-Fi network, plus a back button that closes it. The version labels are filled in
 * onStart. The network name is read in onResume, so it is checked again each time the screen comes
 * back to the foreground.
 */
package com.teltano.buzzer;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.buzzer.util.AppManager;

public class InformationActivity extends Activity {
    /**
     * Looked up again in onStart and onResume rather than being kept from onCreate.
     */
    protected TextView version_apps, version_android, ssid_wifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_screen);
        initButtonBehaviour();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // récup et affichage de la version de l'application
        version_apps = (TextView) findViewById(R.id.actual_version);
        // Uses the no-argument AppManager accessor, which expects the manager to have been created
        // earlier in the app.
        String version = AppManager.getAppManager().getVersionNameAndCode();
        version_apps.setText(version);
        // récup et affichage de la version de l'android
        version_android = (TextView) findViewById(R.id.actual_version_android);
        String android_version = Build.VERSION.RELEASE;
        version_android.setText(android_version);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // recup connecté au Wifi
        ssid_wifi = (TextView) findViewById(R.id.current_wifi);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The network name is shown only when Android reports a real name rather than its unknown
        // placeholder, Wi-Fi is enabled and the supplicant state is COMPLETED; otherwise the label
        // keeps its layout text.
        if (!wifiInfo.getSSID().equals("<unknown ssid>") && wifiManager.isWifiEnabled() && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            ssid_wifi.setText(wifiInfo.getSSID()); //Get SSID

        }


    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The back button only finishes this activity, returning to the screen that opened it.
     */
    private void initButtonBehaviour() {

        Button backButton = (Button) findViewById(R.id.settings_screen_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
