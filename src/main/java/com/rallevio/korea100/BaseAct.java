/*
 * Base activity that passes the resume, pause and destroy lifecycle callbacks to ADHelper before
 * the superclass handling, so subclasses inherit this ad handling.
 */
package com.rallevio.korea100;

import androidx.appcompat.app.AppCompatActivity;

import com.rallevio.korea100.helper.ADHelper;

public class BaseAct extends AppCompatActivity {

	@Override
	protected void onResume() {
		ADHelper.adfitResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		ADHelper.adfitPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ADHelper.adfitDestroy(this);
		super.onDestroy();
	}
}
