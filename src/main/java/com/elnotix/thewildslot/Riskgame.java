/*
 * Runs a three-round guess-the-suit risk game that stakes the stored winning amount. Each tap on a
 * suit button draws a random card from the suits not yet drawn, and a match multiplies the stake
 * by 4, 3 or 2 for the first, second or third round. onClick gates input through canPick, and
 * consumePick counts the round down. revealCard and markPickedCard animate on Handler delays, and
 * resolvePick settles the round when its sound ends, after which resetCard or the end state turns
 * input back on. updateDisplay recomputes the multiplier and saves winning and the stake to the
 * game_result preferences, which loadResult reads at start.
 */
package com.elnotix.thewildslot;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.NumberFormat;

public class Riskgame extends Activity implements View.OnClickListener {

	ImageView indCard1, indCard2, indCard3, cardImage;
	ImageView riskIndicator;
	Animation animIndCard1, animIndCard2, animIndCard3,
			  animCardFlipOut, animCardFlipIn;
	Button buttonPika, buttonKrest, buttonChirva, buttonBubi;
	Button buttonRiskLeft;
	MediaPlayer bgMusic, winPlayer, lostPlayer, cardPlayer;
	SharedPreferences prefs;
	Tracker tracker;
	String name;
	
	int pikaCardRes, krestCardRes, chirvaCardRes, bubiCardRes;
	/**
	 * remainingPicks counts rounds left, from 3 down to 0. multiplier is only recomputed by
	 * updateDisplay after a round settles, so during a reveal it still holds the value of the
	 * round being played. pickedCard is the player's suit and selectedCard the drawn suit, each 1
	 * pika, 2 krest, 3 chirva, 4 bubi.
	 */
	int remainingPicks, multiplier, winning, winAmount, riskAmount, pickedCard, selectedCard ;
	int selectedCardRes;
	/**
	 * canPick blocks every button while animations or sounds run. Each Available flag turns false
	 * once that suit has been drawn, so both the possible draws and the usable buttons shrink each
	 * round.
	 */
	boolean canPick, pikaAvailable, krestAvailable, chirvaAvailable, bubiAvailable;
	
	String winText, amountText, multiplierText;
	TextView winView, amountView, multiplierView;
	
	final String keyWinning = "winning";
	final String keyAmountRisk = "amount_risk";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.riskgame);

		pikaCardRes = R.drawable.double_card_p;
		krestCardRes = R.drawable.double_card_k;
		chirvaCardRes = R.drawable.double_card_c;
		bubiCardRes = R.drawable.double_card_b;
		
		Analytics application = (Analytics) getApplication();
		tracker = application.getTracker(Analytics.TrackerId.GLOBAL_TRACKER);
		tracker.setScreenName(name);
		  // Send a screen view.
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		// Hardware volume keys adjust the music stream while this screen is shown.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		bgMusic = MediaPlayer.create(Riskgame.this, R.raw.s_risk_bg);
		bgMusic.setLooping(true);
		bgMusic.start();

		winView = (TextView)findViewById(R.id.text_risk_win);
		amountView = (TextView)findViewById(R.id.text_risk_amount);
		multiplierView = (TextView)findViewById(R.id.text_risk_prise);

		indCard1 = (ImageView) findViewById(R.id.image_ind_card_1);
		indCard2 = (ImageView) findViewById(R.id.image_ind_card_2);
		indCard3 = (ImageView) findViewById(R.id.image_ind_card_3);
		cardImage = (ImageView) findViewById(R.id.image_card);
		riskIndicator = (ImageView) findViewById(R.id.image_risk_right);

		animIndCard1 = AnimationUtils.loadAnimation(this, R.anim.scale_card_2);
		animIndCard2 = AnimationUtils.loadAnimation(this, R.anim.scale_card_2);
		animIndCard3 = AnimationUtils.loadAnimation(this, R.anim.scale_card_2);
		animCardFlipOut = AnimationUtils.loadAnimation(this, R.anim.scale_card_1);
		animCardFlipIn = AnimationUtils.loadAnimation(this, R.anim.scale_card_2);

		buttonPika = (Button) findViewById(R.id.button_pika);
		buttonPika.setOnClickListener(this);
		this.buttonPika.setSoundEffectsEnabled(false);

		buttonKrest = (Button) findViewById(R.id.button_krest);
		buttonKrest.setOnClickListener(this);
		this.buttonKrest.setSoundEffectsEnabled(false);

		buttonChirva = (Button) findViewById(R.id.button_chirva);
		buttonChirva.setOnClickListener(this);
		this.buttonChirva.setSoundEffectsEnabled(false);

		buttonBubi = (Button) findViewById(R.id.button_bubi);
		buttonBubi.setOnClickListener(this);
		this.buttonBubi.setSoundEffectsEnabled(false);

		buttonRiskLeft = (Button) findViewById(R.id.button_risk_left);
		buttonRiskLeft.setOnClickListener(this);
		this.buttonRiskLeft.setSoundEffectsEnabled(false);

		canPick = false;
		pikaAvailable = false;
		krestAvailable = false;
		chirvaAvailable = false;
		bubiAvailable = false;
		
		loadResult();
		// The stake starts from the stored winning; with nothing stored it is 0, and every later
		// multiplication keeps it 0.
		riskAmount = winning;
		playIntro();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (bgMusic != null){
			bgMusic.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (bgMusic != null){
			bgMusic.pause();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Returning without calling super makes the back key do nothing, so the only exit is
		// buttonRiskLeft, which also stops and frees the music.
		return;
	}

	public void updateDisplay() {
		
		amountText = NumberFormat.getIntegerInstance().format(riskAmount);
		amountView.setText(amountText);
		
		// The multiplier follows rounds left: 3 gives 4, 2 gives 3, 1 gives 2, 0 gives 0. For a
		// 500 stake with 3 rounds left the shown win is 2,000, grouped by the default locale, and
		// after the last round it shows 0.
		if (remainingPicks == 3){
			multiplier = 4;
		}

		if (remainingPicks == 2){
			multiplier = 3;
		}

		if (remainingPicks == 1){
			multiplier = 2;
		}
		
		if (remainingPicks == 0){
			multiplier = 0;
		}
		
		winAmount = riskAmount * multiplier;
		
		winText = NumberFormat.getIntegerInstance().format(winAmount);
		winView.setText(winText);
		
		multiplierText = " X" + multiplier;
		multiplierView.setText(multiplierText);
		
		// Saving on every refresh keeps the stored stake equal to what is on screen even if the
		// activity is left mid-game.
		saveResult();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_pika:
			// canPick is cleared first so repeated taps are ignored until resetCard's delayed
			// runnable or an end state sets it again. consumePick runs before revealCard, yet
			// multiplier keeps its old value until the round settles.
			if (canPick == true && pikaAvailable && remainingPicks != 0) {
				canPick = false;
				consumePick();
				pickedCard = 1;
				revealCard();
			}
			break;
		case R.id.button_krest:
			if (canPick == true && krestAvailable && remainingPicks != 0) {
				canPick = false;
				consumePick();
				pickedCard = 2;
				revealCard();
			}
			break;
		case R.id.button_chirva:
			if (canPick == true && chirvaAvailable && remainingPicks != 0) {
				canPick = false;
				consumePick();
				pickedCard = 3;
				revealCard();
			}
			break;
		case R.id.button_bubi:
			if (canPick == true && bubiAvailable && remainingPicks != 0) {
				canPick = false;
				consumePick();
				pickedCard = 4;
				revealCard();
			}
			break;
		case R.id.button_risk_left:
			// Leaving is allowed only while no round is in progress, which includes the end states
			// that set canPick with no rounds left.
			if (canPick == true) {
				if (bgMusic != null) {
					bgMusic.stop();
					bgMusic.release();
					bgMusic = null;
				}
				// The player from the last card reset is still held.
				if (cardPlayer != null) {
					cardPlayer.release();
					cardPlayer = null;
				}
				this.finish();
			}
			break;
		}
	}
	
	/**
	 * The draw happens before the animation so selectedCardRes is ready when the image swap runs
	 * at 300 ms. The drawn card is recorded at 600 ms, and markPickedCard waits another 300 ms
	 * before the result is settled.
	 */
	public void revealCard() {
		// Frees the player left by the last card reset.
		if (cardPlayer != null)
			cardPlayer.release();
		cardPlayer = MediaPlayer.create(Riskgame.this, R.raw.s_risk_card);
		cardPlayer.start();
		buttonRiskLeft.setBackground(null);
		pickRandomCard();
		cardImage.startAnimation(animCardFlipOut);
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				cardImage.setImageResource(selectedCardRes);
				cardImage.startAnimation(animCardFlipIn);
			}
		}, 300);
		h.postDelayed(new Runnable() {
			public void run() {
				markPickedCard();
			}
		}, 600);
	}
	
	/**
	 * Flips the main card back to the face-down image and turns input back on after 600 ms. Its
	 * cardPlayer is not released here.
	 */
	public void resetCard() {
		cardPlayer = MediaPlayer.create(Riskgame.this, R.raw.s_risk_card);
		cardPlayer.start();
		cardImage.startAnimation(animCardFlipOut);
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				cardImage.setImageResource(R.drawable.double_card_null);
				cardImage.startAnimation(animCardFlipIn);
			}
		}, 300);
		h.postDelayed(new Runnable() {
			public void run() {
				canPick = true;
				buttonRiskLeft.setBackgroundResource(R.drawable.bg_button_take);
			}
		}, 600);
	};
	
	/**
	 * multiplier still holds this round's value, so the first round (4) fills indCard1, the second
	 * (3) indCard2 and the third (2) indCard3. The drawn suit, not the player's choice, is greyed
	 * out and made unavailable.
	 */
	public void markPickedCard(){
		if (multiplier == 4)
			indCard1.setImageResource(selectedCardRes);
		if (multiplier == 3)
			indCard2.setImageResource(selectedCardRes);
		if (multiplier == 2)
			indCard3.setImageResource(selectedCardRes);
		if (selectedCard == 1) {
			pikaAvailable = false;
			buttonPika.setBackgroundResource(R.drawable.double_button_p_1);
		}
		if (selectedCard == 2) {
			krestAvailable = false;
			buttonKrest.setBackgroundResource(R.drawable.double_button_k_1);
		}
		if (selectedCard == 3) {
			chirvaAvailable = false;
			buttonChirva.setBackgroundResource(R.drawable.double_button_c_1);
		}
		if (selectedCard == 4) {
			bubiAvailable = false;
			buttonBubi.setBackgroundResource(R.drawable.double_button_b_1);
		}
		
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				if (cardPlayer != null) {
					cardPlayer.stop();
					cardPlayer.release();
					cardPlayer = null;
				}
				resolvePick();
			}
		}, 300);
		
	};
	
	/**
	 * Example: with a stake of 500 in the first round, a match plays the x4 sound, and on
	 * completion the stake becomes 2,000 and updateDisplay sets multiplier 3 for the next round.
	 * resetCard is called before the stake update, but its runnables run later on the same thread,
	 * so the total is not affected.
	 */
	public void resolvePick() {
		if (selectedCard == pickedCard) {
			if (multiplier == 4)
				winPlayer = MediaPlayer.create(Riskgame.this, R.raw.s_doublewin_4);
			if (multiplier == 3)
				winPlayer = MediaPlayer.create(Riskgame.this, R.raw.s_doublewin_3);
			if (multiplier == 2)
				winPlayer = MediaPlayer.create(Riskgame.this, R.raw.s_doublewin_2);
			winPlayer.start();
			winPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					if (winPlayer != null) {
						winPlayer.stop();
						winPlayer.release();
						winPlayer = null;
					}
					if (remainingPicks > 0)
						resetCard();
					if (remainingPicks == 0) {
						canPick = true;
						buttonRiskLeft.setBackgroundResource(R.drawable.bg_button_take);
					}
					riskAmount *= multiplier;
					winning = riskAmount;
					updateDisplay();
				}
			});
		} else {
			lostPlayer = MediaPlayer.create(Riskgame.this, R.raw.s_doublelost);
			lostPlayer.start();
			// A miss with rounds left keeps the stake unchanged; only a miss in the last round
			// zeroes it. The zero is set before the sound ends so the completion branch below sees
			// it.
			if (remainingPicks == 0)
				riskAmount = 0;
			lostPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					if (lostPlayer != null) {
						lostPlayer.stop();
						lostPlayer.release();
						lostPlayer = null;
					}
					// A zero stake ends the game with the back-style button. This branch is also
					// reached on a miss with rounds left when the stake was already 0.
					if (riskAmount == 0) {
						canPick = true;
						buttonRiskLeft.setBackgroundResource(R.drawable.bg_button_back);
					}
					if (riskAmount > 0)
						resetCard();
					winning = riskAmount;
					updateDisplay();
				}
			});
		}
	};
	
	public void consumePick() {
		// The guard keeps the count from dropping below 0, and the indicator image follows the new
		// count.
		if (remainingPicks > 0)
			remainingPicks--;
		if (remainingPicks == 2)
			riskIndicator.setBackgroundResource(R.drawable.bg_button_2);
		if (remainingPicks == 1)
			riskIndicator.setBackgroundResource(R.drawable.bg_button_1);
		if (remainingPicks == 0)
			riskIndicator.setBackgroundResource(R.drawable.bg_button_0);
	};

	public void pickRandomCard() {
		// Math.random() returns a value in [0,1), so the cast gives 0 to 3 with equal chance. A
		// suit that is no longer available causes a fresh draw by recursion. With at most three
		// rounds, at least one suit is still available at every draw, so the draws end.
		switch ((int) (Math.random() * 4)) {
		case 0:
			selectedCard = 1;
			selectedCardRes = pikaCardRes;
			break;
		case 1:
			selectedCard = 2;
			selectedCardRes = krestCardRes;
			break;
		case 2:
			selectedCard = 3;
			selectedCardRes = chirvaCardRes;
			break;
		case 3:
			selectedCard = 4;
			selectedCardRes = bubiCardRes;
			break;
		}
		
		if (selectedCard == 1 && pikaAvailable == false)
			pickRandomCard();
		else if (selectedCard == 2 && krestAvailable == false)
			pickRandomCard();
		else if (selectedCard == 3 && chirvaAvailable == false)
			pickRandomCard();
		else if (selectedCard == 4 && bubiAvailable == false)
			pickRandomCard();
		
	};
	
	public void playIntro() {
		// Sets three rounds and refreshes, so multiplier is 4 before the first tap. The indicator
		// cards, main card and suit buttons then appear in stages, and input and all four suits
		// open only at 1500 ms.
		remainingPicks = 3;
		updateDisplay();
		Handler h1 = new Handler();
		h1.postDelayed(new Runnable() {
			public void run() {
				indCard1.setImageResource(R.drawable.double_card_null);
				indCard1.startAnimation(animIndCard1);
			}
		}, 200);
		h1.postDelayed(new Runnable() {
			public void run() {
				indCard2.setImageResource(R.drawable.double_card_null);
				indCard2.startAnimation(animIndCard2);
			}
		}, 600);
		h1.postDelayed(new Runnable() {
			public void run() {
				indCard3.setImageResource(R.drawable.double_card_null);
				indCard3.startAnimation(animIndCard3);
			}
		}, 800);
		h1.postDelayed(new Runnable() {
			public void run() {
				cardImage.setImageResource(R.drawable.double_card_null);
				cardImage.startAnimation(animCardFlipIn);
			}
		}, 1000);
		h1.postDelayed(new Runnable() {
			public void run() {
				buttonKrest.setBackgroundResource(R.drawable.ba_risk_k);
				buttonChirva.setBackgroundResource(R.drawable.ba_risk_c);
			}
		}, 1200);
		h1.postDelayed(new Runnable() {
			public void run() {
				buttonPika.setBackgroundResource(R.drawable.ba_risk_p);
				buttonBubi.setBackgroundResource(R.drawable.ba_risk_b);
			}
		}, 1400);
		h1.postDelayed(new Runnable() {
			public void run() {
				buttonRiskLeft.setBackgroundResource(R.drawable.bg_button_take);
				riskIndicator.setBackgroundResource(R.drawable.bg_button_3);
				canPick = true;
				pikaAvailable = true;
				krestAvailable = true;
				chirvaAvailable = true;
				bubiAvailable = true;
			}
		}, 1500);
	}
	
	void saveResult() {
		// commit writes synchronously, and loadResult reads the same preferences file.
		prefs = getSharedPreferences("game_result", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(keyWinning, winning);
		editor.putInt(keyAmountRisk, riskAmount);
		editor.commit();
	}
	
	void loadResult() {
		prefs = getSharedPreferences("game_result", MODE_PRIVATE);
		// Only winning is read back; the stored amount_risk value is not used here.
		winning = prefs.getInt(keyWinning, 0);
	}

}
