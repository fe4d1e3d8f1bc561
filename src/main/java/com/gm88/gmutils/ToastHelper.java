/*
 * Shows a short-duration toast with the given text on the given context.
 */
package com.gm88.gmutils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
