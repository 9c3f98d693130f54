/*
 * Runs the main menu: it sends a screen view, starts the ad SDK and looping music, and loads the
 * saved credits to decide whether Continue is enabled. Continue (only with credits above zero) and
 * New Game (which first resets credits to 1000) save the credits and open Game. Exit saves them,
 * shows an ad after 300 ms and finishes after 500 ms. The leaving flag records that a button was
 * used; if the activity pauses without it, onPause finishes the menu and shows an ad instead.
 */
package com.elnotix.thewildslot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class Menu extends Activity implements View.OnClickListener {
	
	private StartAppAd startAppAd;
	private SoundPool soundPool;
	private int soundId;
	Button continueButton;
	Button newGameButton;
	Button exitButton;
	MediaPlayer music;
	Tracker tracker;
    String screenName;
	/**
	 * Set by the first menu button tap; it blocks the other buttons and tells onPause the pause
	 * was expected.
	 */
	boolean leaving;
	/**
	 * 1 when saved credits allow Continue, else 0; set only by updateContinueButton.
	 */
	int continueState;
	int credits;
	SharedPreferences prefs;
	final String creditsKey = "credits";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		
		Analytics application = (Analytics) getApplication();
	    
	    tracker = application.getTracker(Analytics.TrackerId.GLOBAL_TRACKER);
	    tracker.setScreenName(screenName);
	     
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
		startAppAd = new StartAppAd(this);
		
		music = MediaPlayer.create(Menu.this, R.raw.s_menu_bg);
		music.setLooping(true);
		music.start();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundId = soundPool.load(this, R.raw.s_button_menu, 1);
		
		continueButton = (Button) findViewById(R.id.button_menu_continue);
		continueButton.setOnClickListener(this);
		continueButton.setSoundEffectsEnabled(false);
		
		newGameButton = (Button) findViewById(R.id.button_menu_newgame);
		newGameButton.setOnClickListener(this);
		newGameButton.setSoundEffectsEnabled(false);
		
		exitButton = (Button) findViewById(R.id.button_menu_exit);
		exitButton.setOnClickListener(this);
		exitButton.setSoundEffectsEnabled(false);
		
		leaving = false;
		
		loadCredits();
		updateContinueButton();	
	}

	@Override
	public void onStart() {
		super.onStart();
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		if (music != null) {
			music.start();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Left without using a menu button: close the menu and show an ad
		if (!leaving) {
			// The ad is requested now and shown 300 ms later, after finish has been requested.
			startAppAd.loadAd();
			finish();
	Handler handler = new Handler();
	handler.postDelayed(new Runnable() {
	public void run() {
		startAppAd.showAd();
		}
	}, 300);
		}
		if (music != null) {
			music.pause();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {	
		super.onDestroy();
		// Left without a menu button, the paused music is still held.
		if (music != null) {
			music.release();
			music = null;
		}
		soundPool.release();
	}
	
    @Override
    public void onBackPressed() {
    }
	
	public void updateContinueButton() {
		
		// Any positive balance enables Continue; zero or negative shows the disabled image and
		// blocks it in onClick.
		if (credits > 0) {
			continueState = 1;
			continueButton.setBackgroundResource(R.drawable.ba_continue);
		}
		else {
			continueState = 0;
			continueButton.setBackgroundResource(R.drawable.button_continue_null);
		}	
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_menu_continue:
			
			// continueState 0 means no positive credits were saved, so the tap does nothing.
			if (continueState != 0 && !leaving){
			if (music != null) {
			music.stop();
			music.release();
			music = null;
			}
			leaving = true;
			soundPool.play(soundId, 1, 1, 0, 0, 1f);
			
			startGame();
			}
			break;
			
		case R.id.button_menu_newgame:
			
			
			if (!leaving){
				if (music != null) {
				music.stop();
				music.release();
				music = null;
				}
				leaving = true;
				soundPool.play(soundId, 1, 1, 0, 0, 1f);
				// Resets the balance before startGame saves it, so 1000 is what gets stored under
				// credits.
				credits = 1000;
		
				startGame();
				}
			break;
			
		case R.id.button_menu_exit:
			if (!leaving){
			if (music != null) {
			music.stop();
			music.release();
			music = null;
			}
			leaving = true;
			soundPool.play(soundId, 1, 1, 0, 0, 1f);
			
			// Credits are stored unchanged from the load, so a later Continue can pick them up.
			saveCredits();
			startAppAd.loadAd();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			public void run() {
				startAppAd.showAd();
				}
			}, 300);
            // Finishing at 500 ms, after the 300 ms ad call, lets showAd run while the menu is
            // still alive.
            handler.postDelayed(new Runnable() {
            public void run() {
                                 finish();
                              
            }
            }, 500);
			}
			break;
		}
	}
	
	public void startGame() {
		
		// Saves before finishing so the balance is in the "game_result" file when Game starts.
		saveCredits();
		
		Intent intent = new Intent(Menu.this, Game.class);	
		startActivity(intent);	
		finish();
	}
	
	void saveCredits() {
		prefs = getSharedPreferences("game_result", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(creditsKey, credits);
		// commit writes synchronously, so the value is stored before the calls that follow open
		// Game or close the menu.
		editor.commit();
	}
	
	void loadCredits() {
		prefs = getSharedPreferences("game_result", Context.MODE_PRIVATE);
		// No saved value yields 0, which leaves Continue disabled.
		credits = prefs.getInt(creditsKey, 0);
	}
}
