/*
 * Settings section hook that adds nothing to the fragment it is given.
 */
package com.zalvitro.androidreader.settings;

import androidx.preference.PreferenceFragmentCompat;

// No extra setting is read anywhere yet, so none is shown
public class ExtraSettings {

    public void attach(PreferenceFragmentCompat fragment) {
    }
}
