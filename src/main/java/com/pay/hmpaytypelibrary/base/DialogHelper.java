/*
 * Shows a modal message whose only button, OK, just dismisses it; nothing is reported back to the
 * caller.
 */
package com.pay.hmpaytypelibrary.base;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogHelper {

    public static void showDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
