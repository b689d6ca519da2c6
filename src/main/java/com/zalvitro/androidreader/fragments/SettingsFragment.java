/*
 * Builds the settings screen from the preferences XML. It then titles the general header with a
 * native string and attaches the general and extra settings objects from the Reader instance to
 * this fragment.
 */
package com.zalvitro.androidreader.fragments;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.zalvitro.androidreader.Reader;
import com.zalvitro.androidreader.utils.NativeStrings;

import air.com.yudu.ReaderAIR3056267.R;

public class SettingsFragment extends PreferenceFragmentCompat {
	
	private void bindGeneralSettings() {
		findPreference("settings_general")
				.setTitle(NativeStrings.get("native.settings.general.header"));
		Reader.getInstance().getGeneralSettings().attach(this);
		Reader.getInstance().getExtraSettings().attach(this);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// This must run before bindGeneralSettings, because findPreference only finds keys already
		// added from this resource.
		addPreferencesFromResource(R.xml.preferences);

		bindGeneralSettings();
	}

}
