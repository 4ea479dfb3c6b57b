/*
 * Two generic callback shapes grouped in one holder interface: one receives a single pair of
 * values, the other reports either a success value or a failure value.
 */
package com.dalvevo.android.internal;

import android.util.Pair;

/**
 * Callbacks shared inside the SDK.
 */
public interface CallBack {

    interface WithPair<A, B> {
        void run(Pair<A, B> data);
    }

    interface RequestWith<S, F> {
        void successful(S data);

        void failure(F error);
    }
}
