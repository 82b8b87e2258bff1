/*
 * Shows the user a single alert saying the resources could not be created; the activity has no
 * layout of its own, only the dialog built in onCreate.
 */
package com.android.inputmethod.pinyin.handwriting.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.inputmethod.pinyin.R;

/**
 * Tells the user that the handwriting resources could not be loaded, and closes when dismissed.
 */
public class AlertFatalError extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new AlertDialog.Builder(this)
			.setMessage(getResources().getString(R.string.create_resource_failed))
			.setNegativeButton(android.R.string.cancel,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}
					})
			.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					finish();
				}
			})
			.show();
	}
}
