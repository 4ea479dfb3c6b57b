package com.dalvevo.android.util;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.text.DecimalFormat;

/**
 * Static helpers for the SDK's views.
 */
public final class UiUtil {

    /**
     * Items stand in one column in portrait and in a grid of three in landscape.
     */
    public static void makePaymentView(Activity activity, RecyclerView recyclerView, boolean isPortrait) {
        recyclerView.setHasFixedSize(true);
        if (isPortrait) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        }
    }

    /**
     * 1500000 gives "1,500,000".
     */
    public static String formatWithComma(long value) {
        return new DecimalFormat("#,###").format(value);
    }
}
