/*
 * Singleton slot where register stores the main fragment, replacing any earlier one.
 */
package com.zalvitro.androidreader.utils;

import com.zalvitro.androidreader.fragments.MainFragment;

// Holds the activity's main fragment.
public enum FragmentRegistry {
    INSTANCE;

    private MainFragment mainFragment;

    public void register(MainFragment fragment) {
        mainFragment = fragment;
    }
}
