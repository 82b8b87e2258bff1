/*
 * Lets the user pick a recognition delay from a single-choice list. Each resume rebuilds ten
 * checkable entries, checks the saved one or else the first, and copies the chosen key into
 * CallaData.settingsValues under databaseContents[11]. Clicks move the check mark and update that
 * map, and pausing writes the values back with CallaData.updateDatabase.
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

public class DelayTime extends PreferenceActivity
{
	private static final String TAG = "com.android.inputmethod.pinyin.handwriting.settings.DelayTime";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.single_list);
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
		// otherwise add a second set of entries.
		category.removeAll();

		if (null != CallaData.getSettingsTitleValue())
		{
			if (CallaData.entryTitleValues
			    .containsKey(CallaData.databaseContents[11]))
			{
				category.setTitle(CallaData.entryTitleValues
				    .getAsString(CallaData.databaseContents[11]));
			}
		}
		// A null result is only logged; the list is still built, using the default postfix if no
		// other is found.
		if (null == CallaData.getRecoDelayPostfixTitleValue())
		{
			Log.e(TAG, "Not find time postfix.");
		}

		String delay_postfix = " s";
		if (CallaData.recoDelayTitleValues != null)
		{
			if (CallaData.recoDelayTitleValues.containsKey(CallaData.tagArray[12]))
			{
				delay_postfix = CallaData.recoDelayTitleValues
				    .getAsString(CallaData.tagArray[12]);
			}
		}

		// Keys run from "1" to "10" and each title is the key divided by 10: for i = 3 the key is
		// "3" and the title is "0.3" plus the postfix, such as "0.3 s".
		for (int i = 1; i <= 10; i++)
		{
			Double value = i / 10.0;
			CheckablePreference preference = new CheckablePreference(DelayTime.this, R.layout.checkable_preference);
			String key = Integer.toString(i);
			preference.setKey(key);
			preference.setTitle(Double.toString(value) + delay_postfix);

			category.addPreference(preference);
		}
		// 读取之前保存的默认值赋予mOldPreference
		String sName = CallaData.getSavedValue(CallaData.databaseContents[11]);
		if (sName != null)
		{
			mOldPreference = (CheckablePreference) category.findPreference(sName);
		}
		// Falls back to the first entry, key "1", when nothing is saved or the saved key matches
		// no entry, so one entry is always checked.
		if (mOldPreference == null)
		{
			mOldPreference = (CheckablePreference) category.getPreference(0);
		}
		mOldPreference.setChecked(true);
		// Storing the key even when it did not change keeps settingsValues in step with the check
		// mark before onPause saves it.
		CallaData.settingsValues.put(CallaData.databaseContents[11],
		        mOldPreference.getKey());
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
		// Clicking the entry that is already checked changes nothing and leaves its check mark on.
		if (preference == mOldPreference)
		{
			return false;
		}
		mOldPreference.setChecked(false);
		mOldPreference = (CheckablePreference) preference;
		mOldPreference.setChecked(true);
		CallaData.settingsValues.put(CallaData.databaseContents[11],
		        mOldPreference.getKey());
		return false;
	}

	// 用于保存当前选择的preference
	private static CheckablePreference mOldPreference = null;
}
