/*
 * Base fragment with a one-second guard against repeated actions.
 */
package com.dalvevo.android.internal.ui.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class CoreFragment extends Fragment {

    protected long mStartTime = 0;

    /**
     * True when 1000 ms or more have passed since the last call; the time is stored either way, so
     * calls at 5000, 5400 and 6200 ms give true, false, false.
     */
    protected boolean isEnoughTime(){
        long current = System.currentTimeMillis();
        boolean res = current - mStartTime >= 1000;
        mStartTime = current;
        return res;
    }

    protected Activity getOwnActivity() {
        return getActivity();
    }
}
