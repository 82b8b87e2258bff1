/*
 * Shows the about screen: on each resume it sets the window title from the shared settings titles,
 * then fills five text views from the about values held in CallaData, looking each one up by the
 * name at the same position in mTitle.
 */
package com.android.inputmethod.pinyin.handwriting.settings;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.android.inputmethod.pinyin.handwriting.data.CallaData;
import com.android.inputmethod.pinyin.R;

public class About extends Activity
{
	private static final String TAG = "com.android.inputmethod.pinyin.handwriting.settings.About";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}

	@Override
	protected void onResume()
	{
		setInterface();
		super.onResume();
	}

	private void setInterface()
	{
		if (null != CallaData.getSettingsTitleValue())
		{
			// The title changes only when the settings values were found and contain this entry;
			// otherwise the activity keeps its existing title.
			if (CallaData.entryTitleValues.containsKey(CallaData.tagArray[15]))
			{
				setTitle(CallaData.entryTitleValues
				    .getAsString(CallaData.tagArray[15]));
			}
		}
		if (null == CallaData.getAboutTitleValue())
		{
			Log.e(TAG, "Not find any about information.");
			return;
		}

		// The views are in the same order as mTitle, so view[i] gets the value stored under
		// mTitle[i]; a missing key leaves that view's layout text in place.
		TextView[] view =
		{
		    (TextView) findViewById(R.id.NameView),
		    (TextView) findViewById(R.id.VersionView),
		    (TextView) findViewById(R.id.CopyrightView),
		    (TextView) findViewById(R.id.PhoneView),
		    (TextView) findViewById(R.id.WebView)
		};

		for (int i = 0; i < view.length; i++)
		{
			if (CallaData.aboutTitleValues.containsKey(mTitle[i]))
			{
				view[i].setText(CallaData.aboutTitleValues
				    .getAsString(mTitle[i]));
			}
		}
		// Runs after the version text is set, so the fixed notice lands on a new line below
		// whatever version text the view holds.
		view[1].append("\n本软件仅授权示例公司使用，示例科技保留相关权利");
	}

	private static final String[] mTitle =
	{
	    "name", "version", "copyright", "phone", "web"
	};
}
