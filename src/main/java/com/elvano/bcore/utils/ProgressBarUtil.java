/*
 * Shows and hides one shared progress dialog that can't be cancelled. Both calls ignore a null
 * activity and post their work to that activity's UI thread.
 */
package com.elvano.bcore.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One spinner over the activity while the platform server answers.
 */
public final class ProgressBarUtil {
    private static ProgressDialog dialog;

    public static void showProgressBar(final Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is rebuilt only when none exists or it belongs to another activity,
                // so repeated shows on one activity reuse it.
                if (dialog == null || dialog.getOwnerActivity() != activity) {
                    dialog = new ProgressDialog(activity);
                    dialog.setOwnerActivity(activity);
                    dialog.setCancelable(false);
                }
                dialog.show();
            }
        });
    }

    public static void hideProgressBar(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This hides whichever dialog was built last, whatever activity asks.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
}
