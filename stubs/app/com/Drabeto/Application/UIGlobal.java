package com.Drabeto.Application;

import android.app.Activity;
import android.widget.AbsoluteLayout;

/**
 * Stand-in of the game engine's globals: the activity the game runs in and the layout its views
 * are put on. The game sets both.
 */
public class UIGlobal {
    public static Activity active;
    public static AbsoluteLayout layout;
}
