/*
 * Shows a three-page help screen whose first page holds a pay table scaled to the stored bet.
 * onCreate reads bet and bet total from the "game_result" preferences, writes every payout into
 * its TextView, then shows the first page with looping music. Next cycles page 0, 1, 2 and back to
 * 0: switchPage fades the image out and, when the fade ends, swaps in the new page and fades it
 * back in, while the ready flag holds further Next taps off until then. Back releases the music,
 * plays a click and finishes.
 */
package com.elnotix.thewildslot;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.NumberFormat;

public class Info extends Activity implements View.OnClickListener {
	
	Tracker tracker;
	String screenName;
	private SoundPool soundPool;
	private int nextSoundId;
	private int backSoundId;
	/**
	 * Keys into the "game_result" preferences; Menu saves the credits to the same file.
	 */
	final String betKey = "bet";
	final String betTotalKey = "bet_total";
	Button backButton;
	Button nextButton;
	ImageView titleImage;
	ImageView viewImage;
	Animation showAnimation;
	Animation hideAnimation;
	TextView icon1x5Text;
	TextView icon1x4Text;
	TextView icon1x3Text;
	TextView icon2x5Text;
	TextView icon2x4Text;
	TextView icon2x3Text;
	TextView icon3x5Text;
	TextView icon3x4Text;
	TextView icon3x3Text;
	TextView icon4x5Text;
	TextView icon4x4Text;
	TextView icon4x3Text;
	TextView icon5x5Text;
	TextView icon5x4Text;
	TextView icon5x3Text;
	TextView icon6x5Text;
	TextView icon6x4Text;
	TextView icon6x3Text;
	TextView iconSx5Text;
	TextView iconSx4Text;
	TextView iconSx3Text;
	MediaPlayer music;
	LinearLayout paytable;
	SharedPreferences prefs;
	String payout1x5;
	String payout1x4;
	String payout1x3;
	String payout2x5;
	String payout2x4;
	String payout2x3;
	String payout3x5;
	String payout3x4;
	String payout3x3;
	String payout4x5;
	String payout4x4;	
	String payout4x3;
	String payout5x5;
	String payout5x4;	
	String payout5x3;
	String payout6x5;
	String payout6x4;
	String payout6x3;
	String payoutSx5;
	String payoutSx4;	
	String payoutSx3;
	/**
	 * False while a page change is fading; onClick only acts on Next when it is true.
	 */
	boolean ready;
	/**
	 * Zero-based page index (page 0 is drawn by showPage1); it starts at 0, the int default, which
	 * matches the page onCreate shows.
	 */
	int page;
	/**
	 * bet scales the numbered symbol rows of the pay table; betTotal scales only the S rows.
	 */
	int bet;
	int betTotal;
	/**
	 * Raw payouts set by updatePayouts, each paired with the payout string and TextView of the
	 * same suffix.
	 */
	int value1x5;
	int value1x4;
	int value1x3;
	int value2x5;
	int value2x4;
	int value2x3;	
	int value3x5;
	int value3x4;
	int value3x3;
	int value4x5;
	int value4x4;
	int value4x3;
	int value5x5;
	int value5x4;
	int value5x3;
	int value6x5;
	int value6x4;
	int value6x3;
	int valueSx5;
	int valueSx4;
	int valueSx3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info);
		
		Analytics application = (Analytics) getApplication();
	    
	    tracker = application.getTracker(Analytics.TrackerId.GLOBAL_TRACKER);
	    tracker.setScreenName(screenName);
	     
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		music = MediaPlayer.create(Info.this, R.raw.s_info_bg);
		music.setLooping(true);
		music.start();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Both clicks load asynchronously here; Next and Back play them by the returned ids later.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		nextSoundId = soundPool.load(this, R.raw.s_button_next, 1);
		backSoundId = soundPool.load(this, R.raw.s_button_back, 1);
		
		icon1x5Text = (TextView) findViewById(R.id.text_info_icon1x5);
		icon1x4Text = (TextView) findViewById(R.id.text_info_icon1x4);
		icon1x3Text = (TextView) findViewById(R.id.text_info_icon1x3);
		icon2x5Text = (TextView) findViewById(R.id.text_info_icon2x5);
		icon2x4Text = (TextView) findViewById(R.id.text_info_icon2x4);
		icon2x3Text = (TextView) findViewById(R.id.text_info_icon2x3);		
		icon3x5Text = (TextView) findViewById(R.id.text_info_icon3x5);
		icon3x4Text = (TextView) findViewById(R.id.text_info_icon3x4);
		icon3x3Text = (TextView) findViewById(R.id.text_info_icon3x3);	
		icon4x5Text = (TextView) findViewById(R.id.text_info_icon4x5);
		icon4x4Text = (TextView) findViewById(R.id.text_info_icon4x4);
		icon4x3Text = (TextView) findViewById(R.id.text_info_icon4x3);		
		icon5x5Text = (TextView) findViewById(R.id.text_info_icon5x5);
		icon5x4Text = (TextView) findViewById(R.id.text_info_icon5x4);
		icon5x3Text = (TextView) findViewById(R.id.text_info_icon5x3);		
		icon6x5Text = (TextView) findViewById(R.id.text_info_icon6x5);
		icon6x4Text = (TextView) findViewById(R.id.text_info_icon6x4);
		icon6x3Text = (TextView) findViewById(R.id.text_info_icon6x3);		
		iconSx5Text = (TextView) findViewById(R.id.text_info_iconSx5);
		iconSx4Text = (TextView) findViewById(R.id.text_info_iconSx4);
		iconSx3Text = (TextView) findViewById(R.id.text_info_iconSx3);		
		paytable = (LinearLayout) findViewById(R.id.info_paytable);
		
		backButton = (Button) findViewById(R.id.button_info_back);
		backButton.setOnClickListener(this);
		backButton.setSoundEffectsEnabled(false);
		
		nextButton = (Button) findViewById(R.id.button_info_next);
		nextButton.setOnClickListener(this);
		nextButton.setSoundEffectsEnabled(false);
		
		titleImage = (ImageView) findViewById(R.id.image_info_title);
		viewImage = (ImageView) findViewById(R.id.image_info_view);
		
		showAnimation = AnimationUtils.loadAnimation(this, R.anim.info_visible);
		hideAnimation = AnimationUtils.loadAnimation(this, R.anim.info_invisible);
		
		// Order matters: the bet must be loaded before updatePayouts multiplies it, and the
		// TextViews above must already be found or setText would hit null.
		loadBetFromPrefs();
		updatePayouts();
		showPage1();
	
		// Opens Next for input only after the first page is in place.
		ready = true;	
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the pool and its loaded clicks.
		soundPool.release();
	}
    
    /**
     * Empty so the back key does nothing; the Back button is the way out.
     */
    @Override
    public void onBackPressed() {
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_info_back:
			
			// music is released and nulled before finish, so the onPause that follows skips it.
			if (music != null) {
				music.stop();
				music.release();
				music = null;}
			
				soundPool.play(backSoundId, 1, 1, 0, 0, 1f);
				finish();
				break;
				
		case R.id.button_info_next:
			// Taps are ignored while a fade runs (ready false); page advances 0 to 1 to 2 and back
			// to 0 before switchPage animates to it.
			if (page != 4 && ready) {
			soundPool.play(nextSoundId, 1, 1, 0, 0, 1f);
			if (page == 0) {
				page = 1;	
				// Leaving page 0 also fades out the pay table, which only page 0 shows; returning
				// to 0 fades it in again in switchPage.
				paytable.startAnimation(hideAnimation);
			}
			else if (page == 1) {
				page = 2;	
			}
			else if (page == 2) {
				page = 0;	
			}
			switchPage();	
			}
			break;
		}
	}
	
	// Fades the current page out, then shows the selected one
	public void switchPage() {
		viewImage.startAnimation(hideAnimation);		
		ready = false;
		// The listener is replaced on each call and reads page when the fade ends, so it shows
		// whichever page onClick set last.
		hideAnimation.setAnimationListener(new Animation.AnimationListener() {
		public void onAnimationEnd(Animation arg0) {
			
			if (page == 0) {
			showPage1();
			// Only page 0 fades the pay table back in, matching the hide done when leaving it.
			paytable.startAnimation(showAnimation);
			}
			else 
			if (page == 1) {
			showPage2();	
			}
			else if (page == 2) {
			showPage3();	
			}
			viewImage.startAnimation(showAnimation);
			// Reopens Next only after the new page is set, so a tap can't start a second fade
			// mid-swap.
			ready = true;
		}
		public void onAnimationRepeat(Animation arg0) {
		}
		public void onAnimationStart(Animation arg0) {
		}			
		});
	}
	
	/**
	 * Page 0: first title and image, with the pay table visible.
	 */
	public void showPage1() {
		titleImage.setImageResource(R.drawable.info_title_1);
		viewImage.setBackgroundResource(R.drawable.info_p1);
		paytable.setVisibility(LinearLayout.VISIBLE);	
	}
	
	/**
	 * Pages 1 and 2 hide the pay table with INVISIBLE, which keeps its layout space.
	 */
	public void showPage2() {
		titleImage.setImageResource(R.drawable.info_title_2);
		viewImage.setBackgroundResource(R.drawable.info_p2);
		paytable.setVisibility(LinearLayout.INVISIBLE);	
	}
	
	public void showPage3() {
		titleImage.setImageResource(R.drawable.info_title_3);
		viewImage.setBackgroundResource(R.drawable.info_p3);
		paytable.setVisibility(LinearLayout.INVISIBLE);	
	}
	
	/**
	 * Multiplies bet by each row's fixed factor and shows it with the locale's integer format;
	 * e.g. bet 10 gives value1x5 = 1000, shown as "1,000" in a US locale, and value6x5 = 10000.
	 * The S rows use betTotal instead, so betTotal 50 gives valueSx5 = 5000. All products are int,
	 * so bet must stay at or below 2,147,483 for the x1000 row to be exact.
	 */
	public void updatePayouts() {
		
		value1x5 = bet * 100;
		payout1x5 = NumberFormat.getIntegerInstance().format(value1x5);	
		icon1x5Text.setText(payout1x5);
		
		value1x4 = bet * 20;
		payout1x4 = NumberFormat.getIntegerInstance().format(value1x4);	
		icon1x4Text.setText(payout1x4);
		
		value1x3 = bet * 5;
		payout1x3 = NumberFormat.getIntegerInstance().format(value1x3);	
		icon1x3Text.setText(payout1x3);

		value2x5 = bet * 150;
		payout2x5 = NumberFormat.getIntegerInstance().format(value2x5);	
		icon2x5Text.setText(payout2x5);
		
		value2x4 = bet * 40;
		payout2x4 = NumberFormat.getIntegerInstance().format(value2x4);	
		icon2x4Text.setText(payout2x4);
		
		value2x3 = bet * 10;
		payout2x3 = NumberFormat.getIntegerInstance().format(value2x3);	
		icon2x3Text.setText(payout2x3);
		
		value3x5 = bet * 500;
		payout3x5 = NumberFormat.getIntegerInstance().format(value3x5);	
		icon3x5Text.setText(payout3x5);
		
		value3x4 = bet * 100;
		payout3x4 = NumberFormat.getIntegerInstance().format(value3x4);	
		icon3x4Text.setText(payout3x4);
		
		value3x3 = bet * 25;
		payout3x3 = NumberFormat.getIntegerInstance().format(value3x3);	
		icon3x3Text.setText(payout3x3);

		value4x5 = bet * 500;
		payout4x5 = NumberFormat.getIntegerInstance().format(value4x5);	
		icon4x5Text.setText(payout4x5);
		
		value4x4 = bet * 100;
		payout4x4 = NumberFormat.getIntegerInstance().format(value4x4);	
		icon4x4Text.setText(payout4x4);
		
		value4x3 = bet * 25;
		payout4x3 = NumberFormat.getIntegerInstance().format(value4x3);	
		icon4x3Text.setText(payout4x3);
		
		value5x5 = bet * 750;
		payout5x5 = NumberFormat.getIntegerInstance().format(value5x5);	
		icon5x5Text.setText(payout5x5);
		
		value5x4 = bet * 200;
		payout5x4 = NumberFormat.getIntegerInstance().format(value5x4);	
		icon5x4Text.setText(payout5x4);
		
		value5x3 = bet * 50;
		payout5x3 = NumberFormat.getIntegerInstance().format(value5x3);	
		icon5x3Text.setText(payout5x3);
		
		value6x5 = bet * 1000;
		payout6x5 = NumberFormat.getIntegerInstance().format(value6x5);	
		icon6x5Text.setText(payout6x5);
		
		value6x4 = bet * 250;
		payout6x4 = NumberFormat.getIntegerInstance().format(value6x4);	
		icon6x4Text.setText(payout6x4);
		
		value6x3 = bet * 75;
		payout6x3 = NumberFormat.getIntegerInstance().format(value6x3);	
		icon6x3Text.setText(payout6x3);
		
		valueSx5 = betTotal * 100;
		payoutSx5 = NumberFormat.getIntegerInstance().format(valueSx5);	
		iconSx5Text.setText(payoutSx5);
		
		valueSx4 = betTotal * 20;
		payoutSx4 = NumberFormat.getIntegerInstance().format(valueSx4);	
		iconSx4Text.setText(payoutSx4);
		
		valueSx3 = betTotal * 5;
		payoutSx3 = NumberFormat.getIntegerInstance().format(valueSx3);	
		iconSx3Text.setText(payoutSx3);
				
		
	}
	
	/**
	 * Reads the values saved by other screens; with none stored, both default to 0 and every
	 * payout shown is 0.
	 */
	void loadBetFromPrefs() {
		prefs = getSharedPreferences("game_result", Context.MODE_PRIVATE);
		bet = prefs.getInt(betKey, 0);
		betTotal = prefs.getInt(betTotalKey, 0);
	}
}
