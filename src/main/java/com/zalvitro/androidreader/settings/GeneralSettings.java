/*
 * Adds the edition download list preference to the "settings_general" category of a settings
 * fragment, so choosing an entry changes what EditionDownloadChoice reads.
 */
package com.zalvitro.androidreader.settings;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.zalvitro.androidreader.prefs.EditionDownloadChoice;
import com.zalvitro.androidreader.utils.NativeStrings;

import air.com.yudu.ReaderAIR3056267.R;

public class GeneralSettings {

    // stores the choice under EditionDownloadChoice.KEY in the default store that it reads
    public void attach(PreferenceFragmentCompat fragment) {
        ListPreference choice = new ListPreference(fragment.requireContext());
        choice.setKey(EditionDownloadChoice.KEY);
        choice.setTitle(NativeStrings.get("native.settings.general.editionDownloadChoice"));
        choice.setEntries(R.array.edition_download_choice_entries);
        // EditionDownloadChoice acts only on the values "download" and "live"; any other stored
        // value behaves as "ask".
        choice.setEntryValues(R.array.edition_download_choice_values);
        choice.setDefaultValue("ask");
        // The summary shows the chosen entry. The cast on the next line needs a PreferenceCategory
        // keyed "settings_general" to be in the fragment already, or it fails.
        choice.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
        ((PreferenceCategory) fragment.findPreference("settings_general")).addPreference(choice);
    }
}
