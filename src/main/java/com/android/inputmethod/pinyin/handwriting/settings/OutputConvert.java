/*
 * Edits output conversion flags kept as a bitmask stored as a hex string. On each resume the
 * storage key is built from the saved value under databaseContents[3] plus "_convert", before the
 * list is rebuilt. Each checkbox has a hex code in recoConvertCodeValues. setInterface checks the
 * boxes whose code shares bits with the saved mask, and clicks add or remove that code's bits and
 * write the new mask as hex into settingsValues. onPause saves it through updateDatabase.
 */
package com.android.inputmethod.pinyin.handwriting.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.android.inputmethod.pinyin.handwriting.data.CallaData;
import com.android.inputmethod.pinyin.R;

public class OutputConvert extends PreferenceActivity
{
	private static String TAG = "com.android.inputmethod.pinyin.handwriting.settings.OutputConvert";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.single_list);
	}

	@Override
	protected void onResume()
	{
		// Computed before setInterface, which reads the saved mask under this key; the key
		// therefore follows the current saved value of databaseContents[3].
		mTagConvert = CallaData.getSavedValue(CallaData.databaseContents[3])
		        + mConvertPostfix;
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
		if (!(preference instanceof CheckBoxPreference))
		{
			return false;
		}
		String key = preference.getKey();
		int convert;
		try
		{
			// A missing or unparsable mask counts as 0; a saved "a" parses to 10.
			convert = Integer.parseInt(CallaData.getSavedValue(mTagConvert), 16);
		}
		catch (Exception e)
		{
			convert = 0;
		}
		if (CallaData.recoConvertCodeValues != null)
		{
			if (CallaData.recoConvertCodeValues.containsKey(key))
			{
				int addonConvert;
				try
				{
					addonConvert = Integer.parseInt(
					        CallaData.recoConvertCodeValues.getAsString(key), 16);
				}
				catch (Exception e)
				{
					addonConvert = 0;
				}
				// When the box is checked, OR sets the code's bits. Otherwise XOR flips them,
				// which clears bits that were set: mask 0x5 with code 0x4 unchecked gives 0x1.
				if (((CheckBoxPreference) preference).isChecked())
				{
					convert |= addonConvert;
				}
				else
				{
					convert ^= addonConvert;
				}
			}
		}
		CallaData.settingsValues.put(mTagConvert, Integer.toHexString(convert));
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
		category.removeAll();

		if (null != CallaData.getSettingsTitleValue())
		{
			if (CallaData.entryTitleValues
			    .containsKey(CallaData.tagArray[10]))
			{
				category.setTitle(CallaData.entryTitleValues
				    .getAsString(CallaData.tagArray[10]));
			}
		}

		int convert;
		try
		{
			convert = Integer.parseInt(CallaData.getSavedValue(mTagConvert), 16);
		}
		catch (Exception e)
		{
			convert = 0;
		}

		int convert_count = CallaData.getOutputConvertList().size();
		// One fewer than the list size, so the last entry is not offered; with one entry or none,
		// the method logs and returns with an empty category.
		int rest_convert_count = convert_count - 1;
		if (rest_convert_count < 1)
		{
			Log.e(TAG, "Not find any output convert information.");
			return;
		}
		if (null == CallaData.getRecoConvertTitleValue())
		{
			Log.e(TAG, "Not find any output convert title information.");
		}
		if (null == CallaData.getRecoConvertCodeValue())
		{
			Log.e(TAG, "Not find any output convert data information.");
		}

		int converts = 0;
		// 根据输出转换列表，初始化列表
		for (int i = 0; i < rest_convert_count; i++)
		{
			CheckBoxPreference preference = new CheckBoxPreference(
			        OutputConvert.this);
			// Entries are read from recognitionConvertList by position, up to that reduced count.
			String key = CallaData.recognitionConvertList.get(i);

			preference.setKey(key);
			if ((CallaData.recoConvertTitleValues != null)
			        && CallaData.recoConvertTitleValues.containsKey(key))
			{
				preference.setTitle(CallaData.recoConvertTitleValues
				    .getAsString(key));
			}
			else
			{
				preference.setTitle(key);
			}
			if (CallaData.recoConvertCodeValues != null)
			{
				if (CallaData.recoConvertCodeValues.containsKey(key))
				{
					int addonConvert;
					try
					{
						addonConvert = Integer.parseInt(CallaData.recoConvertCodeValues
						    .getAsString(key), 16);
					}
					catch (Exception e)
					{
						addonConvert = 0;
					}

					// A box is checked when its code shares any bit with the saved mask: with mask
					// 0x3 and code 0x2, 0x3 & 0x2 = 0x2, so it is checked.
					if ((convert & addonConvert) > 0)
					{
						preference.setChecked(true);
						// converts collects only the codes of boxes shown checked, so saved bits
						// that match no shown entry are dropped when the mask is stored below.
						converts |= addonConvert;
					}
					else
					{
						preference.setChecked(false);
					}
				}
			}
			category.addPreference(preference);
		}
		// Stored even when unchanged so that settingsValues matches the boxes before onPause saves
		// it.
		CallaData.settingsValues.put(mTagConvert, Integer.toHexString(converts));
	}

	// 转换设置的保存键
	private static String mTagConvert = null;
	private static String mConvertPostfix = "_convert";
}
