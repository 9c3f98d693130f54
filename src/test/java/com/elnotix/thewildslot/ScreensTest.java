/*
 * Checks the screens around Game (Menu, Info, Riskgame and GameOver) under Robolectric, through
 * their buttons and the "game_result" preferences they share. Timed steps such as delayed
 * finishes, page changes and risk rounds are reached by advancing the main looper with idle rather
 * than waiting. Images are compared by the resource id res reads back from a drawable. Ad and
 * analytics calls are observed through the messages they log under their tags, which logs
 * collects. GameTest reuses launch, idle and res.
 */
package com.elnotix.thewildslot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.Tracker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	SharedPreferences prefs;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("game_result", Context.MODE_PRIVATE);
	}

	/** Starts the app as the launcher does, with the intent the manifest gives for it. */
	static ActivityController<Menu> launch() {
		Context app = RuntimeEnvironment.getApplication();
		// The package manager resolves the launcher intent from the manifest, so this fails if
		// Menu stops being the launcher activity.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Menu.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Menu.class, intent).setup();
	}

	static void idle(long millis) {
		// Moves the main looper's clock forward and runs each task that falls due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static int res(Drawable drawable) {
		// Robolectric records which resource a drawable was created from, so tests compare ids
		// instead of images.
		return shadowOf(drawable).getCreatedFromResId();
	}

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void newGameSavesCreditsAndStartsGame() {
		Menu menu = launch().get();
		menu.findViewById(R.id.button_menu_newgame).performClick();
		// New game writes 1000 credits before leaving, and Menu finishes so that Game replaces it.
		assertEquals(1000, prefs.getInt("credits", 0));
		assertEquals(Game.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void continueStartsGameOnlyWithSavedCredits() {
		Menu menu = launch().get();
		menu.findViewById(R.id.button_menu_continue).performClick();
		// With no credits saved yet, continue starts nothing.
		assertNull(shadowOf(menu).getNextStartedActivity());

		// Zero credits count as no game to continue: nothing starts and Menu stays open.
		prefs.edit().putInt("credits", 0).commit();
		menu = launch().get();
		menu.findViewById(R.id.button_menu_continue).performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertFalse(menu.isFinishing());

		prefs.edit().putInt("credits", 250).commit();
		menu = launch().get();
		menu.findViewById(R.id.button_menu_continue).performClick();
		assertEquals(Game.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// Continue keeps the saved 250 rather than resetting to 1000.
		assertEquals(250, prefs.getInt("credits", 0));
	}

	@Test
	public void exitSavesCreditsShowsAnAdAndFinishesAfter500ms() {
		prefs.edit().putInt("credits", 300).commit();
		Menu menu = launch().get();
		// Clearing after launch shows that exit writes the 300 Menu read when it started.
		prefs.edit().clear().commit();
		ShadowLog.clear();
		menu.findViewById(R.id.button_menu_exit).performClick();
		assertEquals(300, prefs.getInt("credits", 0));
		// At 499 ms the ad has been loaded and shown but Menu is not finishing. The next
		// millisecond finishes it.
		idle(499);
		assertEquals(List.of("loadAd", "showAd"), logs("StartAppAd"));
		assertFalse(menu.isFinishing());
		idle(1);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void leavingMenuWithoutAButtonFinishesItWithAnAd() {
		ActivityController<Menu> controller = launch();
		ShadowLog.clear();
		// Pausing without any button press finishes Menu at once. The ad calls follow within 300
		// ms.
		controller.pause();
		assertTrue(controller.get().isFinishing());
		idle(300);
		assertEquals(List.of("loadAd", "showAd"), logs("StartAppAd"));
	}

	@Test
	public void infoScalesThePaytableFromTheSavedBet() {
		// Line bet 10 and total bet 50 scale Game's tables. Icon 1 five times pays 100 × 10 =
		// 1,000, icon 6 three times pays 75 × 10 = 750, and S on five reels pays 100 × 50 = 5,000.
		prefs.edit().putInt("bet", 10).putInt("bet_total", 50).commit();
		Info info = Robolectric.buildActivity(Info.class).setup().get();
		assertEquals("1,000", ((TextView) info.findViewById(R.id.text_info_icon1x5)).getText().toString());
		assertEquals("750", ((TextView) info.findViewById(R.id.text_info_icon6x3)).getText().toString());
		assertEquals("5,000", ((TextView) info.findViewById(R.id.text_info_iconSx5)).getText().toString());
	}

	@Test
	public void infoNextCyclesThreePagesWithThePaytableOnTheFirstAndBackFinishes() {
		Info info = Robolectric.buildActivity(Info.class).setup().get();
		ImageView title = info.findViewById(R.id.image_info_title);
		View paytable = info.findViewById(R.id.info_paytable);
		assertEquals(R.drawable.info_title_1, res(title.getDrawable()));
		int[] titles = {R.drawable.info_title_2, R.drawable.info_title_3, R.drawable.info_title_1};
		// Three presses show titles 2, 3 and then 1 again. The paytable is visible only when page
		// 1 returns, at i == 2.
		for (int i = 0; i < titles.length; i++) {
			info.findViewById(R.id.button_info_next).performClick();
			idle(400);
			assertEquals(titles[i], res(title.getDrawable()));
			assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, paytable.getVisibility());
		}
		// Held in a local so the player's state can still be read after Info finishes. END means
		// it was released.
		MediaPlayer music = info.music;
		info.findViewById(R.id.button_info_back).performClick();
		assertTrue(info.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
	}

	@Test
	public void riskPicksMultiplyOrKeepTheAmountUntilTakenOrLostOnTheLastPick() {
		int[] suits = {R.id.button_pika, R.id.button_krest, R.id.button_chirva, R.id.button_bubi};
		int[] indicator = {R.drawable.bg_button_0, R.drawable.bg_button_1, R.drawable.bg_button_2};
		boolean taken = false;
		boolean lost = false;
		for (int round = 0; round < 60 && !(taken && lost); round++) {
			// Each round starts Riskgame with 100 at stake.
			prefs.edit().putInt("winning", 100).commit();
			Riskgame risk = Robolectric.buildActivity(Riskgame.class).setup().get();
			risk.findViewById(R.id.button_pika).performClick();
			// The first press opens the round with three picks.
			assertEquals(3, risk.remainingPicks);
			idle(1500);
			int amount = 100;
			// A hit multiplies by the picks left plus one: ×4, ×3, then ×2. A miss keeps the
			// amount, except on the last pick where it drops to 0. For example, hit, miss, hit
			// gives 400, 400, 800.
			for (int picks = 3; picks > 0; picks--) {
				// The first suit still on offer takes the pick.
				for (int suit : suits) {
					risk.findViewById(suit).performClick();
				}
				idle(2100);
				if (risk.selectedCard == risk.pickedCard) {
					amount *= picks + 1;
				} else if (picks == 1) {
					amount = 0;
				}
				assertEquals(amount, prefs.getInt("winning", -1));
				// The right image steps down through bg_button_2, bg_button_1 and bg_button_0 as
				// picks run out.
				assertEquals(indicator[picks - 1], res(risk.findViewById(R.id.image_risk_right).getBackground()));
			}
			View left = risk.findViewById(R.id.button_risk_left);
			// The left button offers take while something is left and back after a loss. Either
			// one finishes Riskgame with the amount saved.
			assertEquals(amount > 0 ? R.drawable.bg_button_take : R.drawable.bg_button_back, res(left.getBackground()));
			left.performClick();
			assertTrue(risk.isFinishing());
			assertEquals(amount, prefs.getInt("winning", -1));
			taken |= amount > 0;
			lost |= amount == 0;
		}
		// Up to sixty random rounds run until both a taken and a lost outcome have been seen.
		assertTrue(taken && lost);
	}

	@Test
	public void gameOverOkActsOnceReleasesTheMusicAndLeavesAfter500ms() {
		GameOver over = Robolectric.buildActivity(GameOver.class).setup().get();
		MediaPlayer music = over.music;
		View ok = over.findViewById(R.id.button_gameover_ok);
		ok.performClick();
		// The return to Menu is expected exactly 500 ms after the first press.
		Duration leaving = Duration.ofMillis(SystemClock.uptimeMillis() + 500);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
		assertEquals(R.drawable.button_gameover_0, res(ok.getBackground()));
		idle(200);
		// A second press 200 ms later must leave that scheduled time unchanged.
		ok.performClick();
		// Only the first press schedules the return to Menu; it runs System.exit, so it is not run here.
		assertEquals(leaving, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime());
		// 200 plus 299 ms stays 1 ms short of the scheduled time, so nothing has started yet.
		idle(299);
		assertNull(shadowOf(over).getNextStartedActivity());
	}

	@Test
	public void eachScreenSendsItsViewThroughTheOneGlobalTracker() {
		ShadowLog.clear();
		Tracker menu = launch().get().tracker;
		Tracker info = Robolectric.buildActivity(Info.class).setup().get().tracker;
		Tracker risk = Robolectric.buildActivity(Riskgame.class).setup().get().tracker;
		Tracker gameOver = Robolectric.buildActivity(GameOver.class).setup().get().tracker;
		Analytics application = (Analytics) RuntimeEnvironment.getApplication();
		// All four screens share the one tracker the application created.
		assertEquals(1, application.trackers.size());
		for (Tracker tracker : new Tracker[] {menu, info, risk, gameOver}) {
			assertSame(application.getTracker(Analytics.TrackerId.GLOBAL_TRACKER), tracker);
		}
		// With no tracking id in the placeholder tracker xml, the SDK logs each hit it discards.
		int screenViews = 0;
		for (String message : logs("GAv4")) {
			if (message.contains("t=screenview")) {
				screenViews++;
			}
		}
		// Exactly one screen view per screen, four in all.
		assertEquals(4, screenViews);
	}
}
