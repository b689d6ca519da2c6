package com.zalvitro.androidreader.fragments;

import android.os.Bundle;

import androidx.preference.PreferenceCategory;
import androidx.preference.g_2;

import com.zalvitro.androidreader.Reader;
import com.zalvitro.androidreader.localization.NativeStrings;

import air.com.yudu.ReaderAIR3056267.R;

public class SettingsFragment extends g_2 {
	
	private void bindGeneralSettings() {
		((PreferenceCategory) a("settings_general"))
				.b(NativeStrings.getString("native.settings.general.header"));
		Reader.getInstance().getGeneralSettings().attach(this);
		Reader.getInstance().getExtraSettings().attach(this);
	}

	@Override
	public void a(Bundle savedInstanceState, String rootKey) {
		e(R.xml.preferences);

		bindGeneralSettings();
	}

}
