package com.elnotix.thewildslot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.NumberFormat;
import java.util.Arrays;

/**
 * The slot machine: five reels of three rows, five paylines and the scatter S. Credits, bet and
 * winning are shared with Menu, Info and Riskgame through "game_result".
 */
public class Game extends Activity implements View.OnClickListener {

	static final int S = 7;
	// One strip for all five reels: icons 1 to 6 five, four, three, three, two and two times, S once.
	static final int[] STRIP = {1, 2, 3, 1, 4, 5, 1, 2, 6, 3, 1, 2, 4, S, 1, 3, 5, 2, 4, 6};
	// The row of each reel on the five paylines: the three rows, then V and inverted V.
	static final int[][] LINES = {{0, 0, 0, 0, 0}, {1, 1, 1, 1, 1}, {2, 2, 2, 2, 2}, {0, 1, 2, 1, 0}, {2, 1, 0, 1, 2}};
	// Line bet multipliers of icons 1 to 6 for runs of 3, 4 and 5, as Info shows them.
	static final int[][] LINE_PAYS = {{5, 20, 100}, {10, 40, 150}, {25, 100, 500}, {25, 100, 500}, {50, 200, 750}, {75, 250, 1000}};
	// Total bet multipliers for S on 3, 4 and 5 reels.
	static final int[] SCATTER_PAYS = {5, 20, 100};
	static final int[] BETS = {1, 2, 5, 10, 20, 50, 100};

	Tracker tracker;
	String screenName;
	private SoundPool soundPool;
	private int spinSoundId;
	MediaPlayer music;
	SharedPreferences prefs;
	int[] symbolRes = {0, R.drawable.icon_1, R.drawable.icon_2, R.drawable.icon_3, R.drawable.icon_4,
			R.drawable.icon_5, R.drawable.icon_6, R.drawable.icon_s};
	ImageView[][] reelImages = new ImageView[5][3];
	int[][] reels = new int[5][3];
	TextView creditsText, betText, totalText, winText;
	int credits, betIndex, bet, betTotal, win;
	boolean canRisk, risking;
	final String creditsKey = "credits";
	final String betKey = "bet";
	final String betTotalKey = "bet_total";
	final String winningKey = "winning";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);

		Analytics application = (Analytics) getApplication();

		tracker = application.getTracker(Analytics.TrackerId.GLOBAL_TRACKER);
		tracker.setScreenName(screenName);

		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		music = MediaPlayer.create(Game.this, R.raw.s_game_bg);
		music.setLooping(true);
		music.start();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		spinSoundId = soundPool.load(this, R.raw.s_button_spin, 1);

		for (int reel = 0; reel < 5; reel++) {
			for (int row = 0; row < 3; row++) {
				reelImages[reel][row] = (ImageView) findViewById(getResources().getIdentifier(
						"image_reel_" + (reel + 1) + "_" + (row + 1), "id", getPackageName()));
			}
		}
		creditsText = (TextView) findViewById(R.id.text_game_credits);
		betText = (TextView) findViewById(R.id.text_game_bet);
		totalText = (TextView) findViewById(R.id.text_game_total);
		winText = (TextView) findViewById(R.id.text_game_win);

		for (int id : new int[] {R.id.button_game_spin, R.id.button_game_bet, R.id.button_game_risk, R.id.button_game_info}) {
			View button = findViewById(id);
			button.setOnClickListener(this);
			button.setSoundEffectsEnabled(false);
		}

		prefs = getSharedPreferences("game_result", Context.MODE_PRIVATE);
		credits = prefs.getInt(creditsKey, 0);
		// The saved line bet, or the first step when none is saved.
		betIndex = Math.max(0, Arrays.binarySearch(BETS, prefs.getInt(betKey, 1)));
		setBet();
		spinReels();
		saveResult();
		updateDisplay();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (music != null) {
			music.start();
		}
		// Back from Riskgame: what it saved as "winning" (0 after a lost round) returns to credits.
		if (risking) {
			risking = false;
			win = prefs.getInt(winningKey, 0);
			credits += win;
			endTurn();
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
		if (music != null) {
			music.release();
			music = null;
		}
		soundPool.release();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_game_spin:
			// Below the total bet a spin does nothing.
			if (credits >= betTotal) {
				soundPool.play(spinSoundId, 1, 1, 0, 0, 1f);
				credits -= betTotal;
				spinReels();
				win = payout(reels, bet);
				credits += win;
				canRisk = win > 0;
				endTurn();
			}
			break;

		case R.id.button_game_bet:
			soundPool.play(spinSoundId, 1, 1, 0, 0, 1f);
			betIndex = (betIndex + 1) % BETS.length;
			setBet();
			saveResult();
			updateDisplay();
			break;

		case R.id.button_game_risk:
			// Only the win of the last spin can be risked, and only once. It leaves credits while
			// Riskgame plays for it, and onResume adds back what Riskgame saved.
			if (canRisk) {
				canRisk = false;
				credits -= win;
				saveResult();
				risking = true;
				startActivity(new Intent(Game.this, Riskgame.class));
			}
			break;

		case R.id.button_game_info:
			soundPool.play(spinSoundId, 1, 1, 0, 0, 1f);
			startActivity(new Intent(Game.this, Info.class));
			break;
		}
	}

	void setBet() {
		bet = BETS[betIndex];
		betTotal = bet * LINES.length;
	}

	// Each reel stops at a random strip position and shows it and the two entries after it.
	void spinReels() {
		for (int reel = 0; reel < 5; reel++) {
			int stop = (int) (Math.random() * STRIP.length);
			for (int row = 0; row < 3; row++) {
				reels[reel][row] = STRIP[(stop + row) % STRIP.length];
				reelImages[reel][row].setImageResource(symbolRes[reels[reel][row]]);
			}
		}
	}

	/**
	 * What reels[reel][row] pays at a line bet: on each line the run of one icon from the leftmost
	 * reel, 3 to 5 long, and S on 3 to 5 reels anywhere, which pays on the total bet.
	 */
	static int payout(int[][] reels, int bet) {
		int total = 0;
		for (int[] line : LINES) {
			int icon = reels[0][line[0]];
			int run = 1;
			while (run < 5 && reels[run][line[run]] == icon) {
				run++;
			}
			// S pays only as a scatter, never on a line.
			if (icon != S && run >= 3) {
				total += bet * LINE_PAYS[icon - 1][run - 3];
			}
		}
		int scatterReels = 0;
		for (int[] reel : reels) {
			for (int symbol : reel) {
				if (symbol == S) {
					scatterReels++;
					break;
				}
			}
		}
		if (scatterReels >= 3) {
			total += bet * LINES.length * SCATTER_PAYS[scatterReels - 3];
		}
		return total;
	}

	void endTurn() {
		saveResult();
		updateDisplay();
		if (credits == 0) {
			if (music != null) {
				music.stop();
				music.release();
				music = null;
			}
			startActivity(new Intent(Game.this, GameOver.class));
			finish();
		}
	}

	void updateDisplay() {
		NumberFormat format = NumberFormat.getIntegerInstance();
		creditsText.setText(format.format(credits));
		betText.setText(format.format(bet));
		totalText.setText(format.format(betTotal));
		winText.setText(format.format(win));
	}

	void saveResult() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(creditsKey, credits);
		editor.putInt(betKey, bet);
		editor.putInt(betTotalKey, betTotal);
		// Riskgame reads the win as "winning" when it starts.
		editor.putInt(winningKey, win);
		// commit writes synchronously, so the values are stored before the next activity starts.
		editor.commit();
	}
}
