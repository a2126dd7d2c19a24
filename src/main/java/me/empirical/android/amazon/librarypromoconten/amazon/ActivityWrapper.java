package me.empirical.android.amazon.librarypromoconten.amazon;

import android.app.Activity;

/**
 * Hands the library the activity that its ads and widget are shown in.
 */
public interface ActivityWrapper {
    Activity getActivity();
}
