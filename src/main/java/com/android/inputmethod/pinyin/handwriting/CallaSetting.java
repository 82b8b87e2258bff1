/*
 * Preference screen for the handwriting settings. onCreate loads the shared CallaData resources
 * and settings, shows an error dialog whose button closes the activity if either fails, and
 * otherwise inflates R.xml.settings. onResume relabels the preferences with CallaData's titles and
 * summaries and syncs the prediction checkbox from settingsValues. Clicks on that checkbox are
 * stored in settingsValues, and onPause writes them out through CallaData.updateDatabase.
 */
package com.android.inputmethod.pinyin.handwriting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.android.inputmethod.pinyin.handwriting.data.CallaData;
import com.android.inputmethod.pinyin.R;

import java.util.Iterator;
import java.util.Map;

public class CallaSetting extends PreferenceActivity
{
	private static final String TAG = "com.android.inputmethod.pinyin.handwriting.CallaSetting";
	
	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);
		
		// Same lazy load as CallaIME; success is recorded in the static flag shared with it.
		if (false == CallaData.loadResourcesOk)
		{
			CallaData.loadResourcesOk = CallaData.createResources(this);
			if (false == CallaData.loadResourcesOk)
			{
				alertError(R.string.create_resource_failed);
				return;
			}
		}

		try
		{
			CallaData.loadSettings(this);
		} catch (Exception e)
		{
			alertError(R.string.load_settings_failed);
			Log.e(TAG, "onCreate: Load Ime settings failed!");
			return;
		}
		addPreferencesFromResource(R.xml.settings);
	}

	@Override
	protected void onResume()
	{
		setEntryInterface();
		// A missing preference or setting value is ignored here, leaving the checkbox as the XML
		// defines it.
		try
		{
			CheckBoxPreference predictionPref = (CheckBoxPreference) findPreference(CallaData.databaseContents[10]);
			predictionPref.setChecked(CallaData.settingsValues.getAsBoolean(CallaData.databaseContents[10]));
		} catch (Exception e)
		{
		}
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		// Settings are saved on every pause, whether or not anything changed.
		CallaData.updateDatabase();
		super.onPause();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference)
	{
		// Only the checkbox keyed by databaseContents entry 10 is stored, as the string "true" or
		// "false"; returning false leaves the default handling in place.
		if (!(preference instanceof CheckBoxPreference))
		{
			return false;
		}

		String key = preference.getKey();
		String value = Boolean.toString(((CheckBoxPreference) preference).isChecked());
		if (key.equals(CallaData.databaseContents[10]))
			CallaData.settingsValues.put(key, value);
		return false;
	}
	
	private void alertError(int id)
	{
		new AlertDialog.Builder(this)
			.setMessage(getResources().getString(id))
			.setNegativeButton(android.R.string.cancel,
					// click cancel
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,int which)
						{
							finish();
						}
					}
				).show();
	}

	/**
	 * Sets the activity title, then returns early, keeping the XML titles and summaries, when
	 * getSettingsTitleValue is null. Each map key names a preference; a missing preference or a
	 * non-String value is skipped by the catch.
	 */
	private void setEntryInterface()
	{
		CallaData.setUiLangFromSystem();

		String s;
		if((s = CallaData.getApplicationTitle()) != null)
			setTitle(s);
		
		if (CallaData.getSettingsTitleValue() == null) return;
		
		Iterator<Map.Entry<String,Object>> it = CallaData.entryTitleValues.valueSet().iterator();
		Preference pf = null;
		while (it.hasNext())
		{
			Map.Entry<String,Object> entry = it.next();
			try
			{
				pf = findPreference( entry.getKey() );
				pf.setTitle( (String)entry.getValue() );
			} catch (Exception e){}
		}
		
		CallaData.getEntrySummaries();
		it = CallaData.summaryTitleValues.valueSet().iterator();
		while (it.hasNext())
		{
			Map.Entry<String,Object> entry = it.next();
			try
			{
				pf = findPreference( entry.getKey() );
				pf.setSummary( (String)entry.getValue() );
			} catch (Exception e){}
		}
	}

}
