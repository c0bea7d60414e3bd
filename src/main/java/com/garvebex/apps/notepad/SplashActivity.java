/*
 * Shows a full-screen splash layout with its terms title, text and button hidden, then opens the
 * note list once a fixed delay ends. onCreate posts a delayed runnable on the activity's Handler.
 * That runnable calls onStartMain, which starts NoteList with a fade and finishes the splash.
 * onDestroy removes every pending callback, so the start is dropped if the splash goes away first.
 */
package com.garvebex.apps.notepad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
	
	private static final String LOG_TAG = "SplashActivity";
	
	public static boolean adLoaded = false;

	private static final long COUNTER_TIME = 5;

	/**
	 * Delay in milliseconds handed to postDelayed, so 2000 gives a two-second splash.
	 */
	private static int SPLASH_SCREEN_TIME_OUT = 2000;
	SharedPreferences preferences;
	TextView termTitle;
	TextView termText;
	Button btnTerms;

	private boolean upgradedApp = false;
	private Context mCtx;
	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mCtx = getBaseContext();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash_screen);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		termTitle = findViewById(R.id.terms_title);
		termText = findViewById(R.id.terms_text);
		btnTerms = findViewById(R.id.btn_terms);

		// INVISIBLE hides these views but keeps their space in the layout.
		termText.setVisibility(View.INVISIBLE);
		termTitle.setVisibility(View.INVISIBLE);
		btnTerms.setVisibility(View.INVISIBLE);

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// This method will be executed once the timer is over
				onStartMain();
			}
		}, SPLASH_SCREEN_TIME_OUT);

	}

	private void onStartMain(){
		// Start your app main activity
		Intent mainActivity = new Intent(SplashActivity.this, NoteList.class);
		// overridePendingTransition comes right after startActivity, so the fade applies to this
		// transition.
		startActivity(mainActivity);
		// close this activity
		overridePendingTransition(
				R.anim.fade_in,
				R.anim.fade_out);
		// Finishing takes the splash off the back stack, so Back from the note list does not
		// return to it.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash before the delay ends cancels the pending start of the note list.
		mHandler.removeCallbacksAndMessages(null);
	}

}
