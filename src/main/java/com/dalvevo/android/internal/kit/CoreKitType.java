package com.dalvevo.android.internal.kit;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * These annotations capture the different types of data tracks.
 */

@Retention(RetentionPolicy.SOURCE)
public @interface CoreKitType {
    /**
     * With source-only retention these are plain int constants, and the annotation is absent from
     * compiled classes.
     */
    int INSTALL     = 0;
    int OPEN        = 1;
    int LOGIN       = 2;
    int REGISTER    = 3;
    int QUICK_PLAY  = 4;
    int PAYMENT     = 5;
    int UNDEFINED   = -1;
}
