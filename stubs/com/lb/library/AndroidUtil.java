package com.lb.library;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for AndroidUtil of the maker's own library module (com.lb.library), which no registry
 * serves. Only the members the app calls.
 */
public class AndroidUtil {

    public static void start(Context context, Class<?> activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }
}
