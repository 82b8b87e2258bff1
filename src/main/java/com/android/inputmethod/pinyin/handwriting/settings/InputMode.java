/*
 * Lets the user choose one input mode from the modes in CallaData.inputModeList. Each resume
 * rebuilds one checkable entry per mode, keyed by the mode name, checks the saved mode or else the
 * first, and records its key in CallaData.settingsValues under databaseContents[4]. Clicks move
 * the check mark and update that map, and onPause saves the values with CallaData.updateDatabase.
 */
package com.android.inputmethod.pinyin.handwriting.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.android.inputmethod.pinyin.handwriting.data.CallaData;
import com.android.inputmethod.pinyin.handwriting.view.CheckablePreference;
import com.android.inputmethod.pinyin.R;

public class InputMode extends PreferenceActivity
{
	private static final String TAG = "com.android.inputmethod.pinyin.handwriting.settings.InputMode";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.single_list);
	}

	@Override
	protected void onResume()
	{
		setInterface();
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		CallaData.updateDatabase();
		super.onPause();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
	        Preference preference)
	{
		// Clicking the entry that is already checked changes nothing, so one entry stays checked.
		if (preference == mOldPreference)
		{
			return false;
		}
		// The old entry is unchecked before the new one is checked, so only one check mark shows;
		// the chosen key is then stored for onPause to save.
		mOldPreference.setChecked(false);
		mOldPreference = (CheckablePreference) preference;
		mOldPreference.setChecked(true);
		CallaData.settingsValues.put(CallaData.databaseContents[4],
		        mOldPreference.getKey());
		return false;
	}

	private void setInterface()
	{
		String title = CallaData.getApplicationTitle();
		if (title != null)
		{
			setTitle(title);
		}
		// 获取列表类别并清空。
		PreferenceCategory category = (PreferenceCategory) findPreference("category");
		// The category is emptied first because setInterface runs on every resume and would
		// otherwise add duplicate entries.
		category.removeAll();

		if (null != CallaData.getSettingsTitleValue())
		{
			if (CallaData.entryTitleValues
			    .containsKey(CallaData.databaseContents[4]))
			{
				category.setTitle(CallaData.entryTitleValues
				    .getAsString(CallaData.databaseContents[4]));
			}
		}
		int inputmode_count = CallaData.getInputModeList().size();

		// With no modes the method returns early: the category stays empty and no entry is checked
		// or recorded.
		if (inputmode_count < 1)
		{
			Log.e(TAG, "Not find any input mode information.");
			return;
		}
		// A null result is only logged; entries then fall back to the raw mode names as titles.
		if (null == CallaData.getInputModeTitleValue())
		{
			Log.e(TAG, "Not find any input mode title information.");
		}
		// 根据InputMode List，初始化列表
		for (String inputmode : CallaData.inputModeList)
		{
			CheckablePreference preference = new CheckablePreference(InputMode.this, R.layout.checkable_preference);
			preference.setKey(inputmode);
			// Uses the localized title when one exists for this mode and otherwise shows the mode
			// name itself.
			if ((CallaData.inputModeTitleValues != null)
			        && CallaData.inputModeTitleValues.containsKey(inputmode))
			{
				preference.setTitle(CallaData.inputModeTitleValues
				    .getAsString(inputmode));
			}
			else
			{
				preference.setTitle(inputmode);
			}
			category.addPreference(preference);
		}

		// 读取之前保存的默认值赋予mOldPreference
		String sName = CallaData.getSavedValue(CallaData.databaseContents[4]);
		if (sName != null)
		{
			mOldPreference = (CheckablePreference) category.findPreference(sName);
		}
		// Falls back to the first mode when nothing is saved or the saved name matches no entry.
		if (mOldPreference == null)
		{
			mOldPreference = (CheckablePreference) category.getPreference(0);
		}
		mOldPreference.setChecked(true);
		CallaData.settingsValues.put(CallaData.databaseContents[4],
		        mOldPreference.getKey());
	}

	// 用于保存当前选择的preference
	private static CheckablePreference mOldPreference = null;
}
