package com.Drabeto.Application;

import android.app.Activity;
import android.util.Log;
import android.widget.AbsoluteLayout;

/**
 * Stand-in of the game engine's globals: the activity the game runs in and the layout its views
 * are put on, which the game sets, and the way into the engine's script, which here only logs each
 * call (tag "GameEngine").
 */
public class UIGlobal {
    public static Activity active;
    public static AbsoluteLayout layout;

    public static void sendToEngine(String function, String data) {
        Log.i("GameEngine", function + " " + data);
    }
}
