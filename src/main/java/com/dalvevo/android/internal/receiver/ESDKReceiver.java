/*
 * Handles the install referrer broadcast. It runs InstallKit.install and stores the referrer extra
 * in the InstallKit singleton. It then hands the same intent to each other INSTALL_REFERRER
 * receiver declared in this app's package, recording that receiver's class name as the class
 * trigger before calling it directly.
 */
package com.dalvevo.android.internal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dalvevo.android.internal.kit.InstallKit;
import com.dalvevo.android.util.LoggerUtil;

import java.util.Iterator;

public class ESDKReceiver extends BroadcastReceiver {

    private static String TAG = ESDKReceiver.class.getSimpleName();

    public ESDKReceiver() {
        LoggerUtil.e(TAG, "ESDKReceiver");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        InstallKit.install(context);
        LoggerUtil.e(TAG, "ESDKReceiver");
        if(intent != null) {
            String referrer = intent.getStringExtra("referrer");
            if (referrer != null) {
                InstallKit.getInstance().setReferrer(referrer);
            }
            // The query matches by action alone, so receivers from other packages also come back
            // and are filtered below.
            Iterator<ResolveInfo> iterator = context.getPackageManager().queryBroadcastReceivers(new Intent("com.android.vending.INSTALL_REFERRER"), 0).iterator();

            // Forward the install referrer to the other receivers of this package
            while (iterator.hasNext()) {
                ResolveInfo resolveInfo = iterator.next();
                String action = intent.getAction();
                // A receiver is forwarded to only if it is in this package, the incoming action is
                // INSTALL_REFERRER, and it is not this class; skipping this class keeps onReceive
                // from calling itself without end.
                if (resolveInfo.activityInfo.packageName.equals(context.getPackageName()) && "com.android.vending.INSTALL_REFERRER".equals(action) && !this.getClass().getName().equals(resolveInfo.activityInfo.name)) {
                    InstallKit.getInstance().setClassTrigger(resolveInfo.activityInfo.name);

                    try {
                        // Needs a public no-argument constructor. Any failure from loading,
                        // casting or the receiver's own onReceive is logged, and the loop goes on
                        // to the next receiver.
                        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(resolveInfo.activityInfo.name).newInstance();
                        receiver.onReceive(context, intent);
                    } catch (Throwable throwable) {
                        LoggerUtil.e("error in BroadcastReceiver " + resolveInfo.activityInfo.name, throwable.toString());
                    }
                }
            }
        }
    }
}
