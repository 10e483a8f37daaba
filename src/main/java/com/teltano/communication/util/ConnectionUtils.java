/*
 * Checks whether the device has a Wi-Fi or Ethernet link through the system ConnectivityManager,
 * trying the types in a fixed order; it is a static-only helper whose private constructor blocks
 * instances.
 */
package com.teltano.communication.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtils {
    private static int[] POSSIBLE_LAN_NETWORK_TYPES = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET};


    private ConnectionUtils() {
    }

    // returns true as soon as one of the LAN network types is connected or connecting
    @SuppressWarnings("deprecation")
    public static boolean isConnectedToANetwork(Context context) {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        for (int lanType : POSSIBLE_LAN_NETWORK_TYPES) {
            NetworkInfo networkInfo = cm.getNetworkInfo(lanType);
            // A null NetworkInfo means the device has no network of that type, so it counts as not
            // connected and the loop moves on.
            connected = networkInfo != null && networkInfo.isConnectedOrConnecting();
            if (connected) {
                return connected;
            }
        }

        return connected;
    }

}
