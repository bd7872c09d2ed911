/*
 * A click handler that turns debug mode off through PreferenceClass for whichever dialog button it
 * is attached to, ignoring the button index.
 */
package uk.co.weldevan.momenta.utils;

import android.content.Context;
import android.content.DialogInterface;

final class DisableDebugModeClickListener implements DialogInterface.OnClickListener {

    final Context context;

    DisableDebugModeClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PreferenceClass.setDebugMode(context, false);
    }
}
