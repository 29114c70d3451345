/*
 * Installs the title_bar layout as content, then runs the platform onCreate; a subclass's own
 * setContentView replaces it. onDestroy takes the activity off MyAppLication's list.
 */
package com.belrania.app.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.belrania.app.MyAppLication;
import com.belrania.app.R;

public class BaseActivity extends Activity {
	public SharedPreferences sharedPreferences ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.title_bar);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		MyAppLication.getInstance().removeActivity(this);
		super.onDestroy();
	}

}
