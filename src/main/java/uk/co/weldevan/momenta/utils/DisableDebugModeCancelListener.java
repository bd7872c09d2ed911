/*
 * Turns debug mode off through PreferenceClass when the dialog it is attached to is cancelled,
 * using the Context given at construction.
 */
package uk.co.weldevan.momenta.utils;

import android.content.Context;
import android.content.DialogInterface;

final class DisableDebugModeCancelListener implements DialogInterface.OnCancelListener {

    final Context context;

    DisableDebugModeCancelListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        PreferenceClass.setDebugMode(context, false);
    }
}
