/*
 * Shows a short toast; the private constructor keeps the class from being instantiated.
 */
package com.teltano.buzzer.util;

import android.content.Context;
import android.widget.Toast;

public class NotificationUtils {

    private NotificationUtils() {
    }

    public static void displayShortToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
