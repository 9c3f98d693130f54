/*
 * Runs the game-over screen: it sends a screen view to the shared global tracker, plays a one-shot
 * background track, and waits for the OK button. The track resumes and pauses with the activity
 * until OK releases it. OK then plays a click from a SoundPool, swaps the button image, and after
 * a 500 ms delay opens Menu, finishes this activity and exits the process.
 */
package com.elnotix.thewildslot;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GameOver extends Activity implements View.OnClickListener {
	
	private SoundPool soundPool;
	private int backSoundId;
	Button okButton;
	MediaPlayer music;
	/**
	 * Set on the first OK tap so later taps during the 500 ms delay are ignored and returnToMenu
	 * is scheduled only once.
	 */
	boolean pressed;
	Tracker tracker;
	 String screenName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameover);
		
		Analytics application = (Analytics) getApplication();
	    
	    tracker = application.getTracker(Analytics.TrackerId.GLOBAL_TRACKER);
	    tracker.setScreenName(screenName);
	     
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		music = MediaPlayer.create(GameOver.this, R.raw.s_gameover_bg);
		music.start();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Ten streams at most; the back click is loaded once here and played when OK is pressed.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		backSoundId = soundPool.load(this, R.raw.s_button_back, 1);
		
		okButton = (Button) findViewById(R.id.button_gameover_ok);
		okButton.setOnClickListener(this);
		okButton.setSoundEffectsEnabled(false);
		
		pressed = false;
		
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
		if (music != null) {
			music.pause();
		}
	}	
    /**
     * Left empty so the back key does nothing; OK is the only way out.
     */
    @Override
    public void onBackPressed() {
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_gameover_ok:
			if (!pressed) {
				pressed = true;
				soundPool.play(backSoundId, 1, 1, 0, 0, 1f);
				okButton.setBackgroundResource(R.drawable.button_gameover_0);
				if (music != null) {
				// music is released and nulled here, so onResume and onPause later skip it.
				music.stop();
				music.release();
				music = null;}
				
				// Let the button sound play before leaving
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
					returnToMenu();
					}
					}, 500);	
			}
			break;
		}
	}
	
	public void returnToMenu(){
		
		Intent intent = new Intent(GameOver.this, Menu.class);
		startActivity(intent);
		finish();
		System.exit(0);	
	}
}
