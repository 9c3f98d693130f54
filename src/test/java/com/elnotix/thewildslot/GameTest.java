/*
 * Drives Game under Robolectric the way a player would. Each test enters from Menu, presses Game's
 * buttons, and checks credits, bet and winning in the shared "game_result" preferences against
 * what the screen shows. Spins are random, so tests that need a win or a loss repeat spins or
 * whole games. Expected payouts are recomputed from the icons on screen through Game.payout. The
 * risk test runs Riskgame between Game's pause and resume, the order Game's onResume needs to add
 * the risked win back.
 */
package com.elnotix.thewildslot;

import static com.elnotix.thewildslot.ScreensTest.idle;
import static com.elnotix.thewildslot.ScreensTest.res;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	static final int S = Game.S;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		// Gives every media source a 500 ms duration with no preparing delay, so the MediaPlayer
		// each screen creates can be prepared here.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("game_result", Context.MODE_PRIVATE);
	}

	/** The Game that Menu's button starts. */
	static ActivityController<Game> fromMenu(int button) {
		Menu menu = ScreensTest.launch().get();
		menu.findViewById(button).performClick();
		// setup runs create, start and resume, so Game has already read the credits and bet that
		// Menu's button just saved, and shows a first spin.
		return Robolectric.buildActivity(Game.class, shadowOf(menu).getNextStartedActivity()).setup();
	}

	static void click(Game game, int button, int times) {
		for (int i = 0; i < times; i++) {
			game.findViewById(button).performClick();
		}
	}

	static String shown(Game game, int text) {
		return ((TextView) game.findViewById(text)).getText().toString();
	}

	static int[][] reelsShown(Game game) {
		int[][] reels = new int[5][3];
		for (int reel = 0; reel < 5; reel++) {
			for (int row = 0; row < 3; row++) {
				String icon = game.getResources().getResourceEntryName(res(game.reelImages[reel][row].getDrawable()));
				// Entry names are "icon_s" or "icon_" plus a digit, so substring(5) of "icon_4"
				// gives 4, the same number Game keeps in reels.
				reels[reel][row] = icon.equals("icon_s") ? S : Integer.parseInt(icon.substring(5));
			}
		}
		return reels;
	}

	@Test
	public void spinTakesTheTotalBetAndPaysThePaytableForTheReelsShown() {
		Game game = fromMenu(R.id.button_menu_newgame).get();
		boolean won = false;
		// A new game has 1000 credits at line bet 1, a total bet of 5. Spins repeat until one
		// wins, so the paying path is checked at least once.
		for (int i = 0; i < 300 && !won; i++) {
			int credits = prefs.getInt("credits", -1);
			click(game, R.id.button_game_spin, 1);
			int win = Game.payout(reelsShown(game), 1);
			assertEquals(credits - 5 + win, prefs.getInt("credits", -1));
			// %,d groups thousands as NumberFormat's integer instance does in the default locale,
			// for example 1,000.
			assertEquals(String.format("%,d", credits - 5 + win), shown(game, R.id.text_game_credits));
			won = win > 0;
		}
		assertTrue(won);
	}

	@Test
	public void spinBelowTheTotalBetAndRiskWithoutAWinDoNothing() {
		// 3 credits are below the total bet of 5, and no spin has won yet, so neither button may
		// change the credits, the reels or the screen.
		prefs.edit().putInt("credits", 3).commit();
		Game game = fromMenu(R.id.button_menu_continue).get();
		int[][] reels = reelsShown(game);
		click(game, R.id.button_game_spin, 1);
		click(game, R.id.button_game_risk, 1);
		assertEquals(3, prefs.getInt("credits", -1));
		assertArrayEquals(reels, reelsShown(game));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void betStepsThroughTheLineBetsAndSavesThemForInfo() {
		Game game = fromMenu(R.id.button_menu_newgame).get();
		assertEquals("1", shown(game, R.id.text_game_bet));
		// Eight presses walk all seven line bets and wrap to 1, then 2. The total is always five
		// lines times the line bet.
		for (int bet : new int[] {2, 5, 10, 20, 50, 100, 1, 2}) {
			click(game, R.id.button_game_bet, 1);
			assertEquals(bet, prefs.getInt("bet", -1));
			assertEquals(bet * 5, prefs.getInt("bet_total", -1));
			assertEquals(String.valueOf(bet * 5), shown(game, R.id.text_game_total));
		}
		// The next game starts at the saved bet.
		assertEquals("2", shown(fromMenu(R.id.button_menu_newgame).get(), R.id.text_game_bet));
	}

	@Test
	public void riskPlaysTheWinInRiskgameAndAddsBackWhatItSaves() {
		ActivityController<Game> controller = fromMenu(R.id.button_menu_newgame);
		Game game = controller.get();
		for (int i = 0; i < 300 && game.win == 0; i++) {
			click(game, R.id.button_game_spin, 1);
		}
		int win = game.win;
		int credits = prefs.getInt("credits", -1);
		click(game, R.id.button_game_risk, 1);
		Intent risk = shadowOf(game).getNextStartedActivity();
		assertEquals(Riskgame.class.getName(), risk.getComponent().getClassName());
		assertEquals(win, prefs.getInt("winning", -1));
		assertEquals(credits - win, prefs.getInt("credits", -1));

		// Pausing Game first matches the lifecycle when Riskgame covers it, so resume later runs
		// onResume with risking set.
		controller.pause();
		Riskgame riskgame = Robolectric.buildActivity(Riskgame.class, risk).setup().get();
		idle(1500);
		riskgame.findViewById(R.id.button_pika).performClick();
		idle(2100);
		int saved = prefs.getInt("winning", -1);
		// One pick with three picks left either multiplies the win by 4 or keeps it, as the
		// Riskgame test in ScreensTest traces.
		assertTrue(saved == win || saved == win * 4);
		riskgame.findViewById(R.id.button_risk_left).performClick();
		controller.resume();
		assertEquals(credits - win + saved, prefs.getInt("credits", -1));

		// The win was risked once already, so a second press starts nothing.
		click(game, R.id.button_game_risk, 1);
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void infoOpensOverTheGame() {
		Game game = fromMenu(R.id.button_menu_newgame).get();
		click(game, R.id.button_game_info, 1);
		assertEquals(Info.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertFalse(game.isFinishing());
	}

	@Test
	public void runningOutOfCreditsOpensGameOver() {
		Game game = null;
		// At the top bet two spins take all 1000 credits unless one of them wins.
		for (int attempt = 0; attempt < 30 && (game == null || !game.isFinishing()); attempt++) {
			// Each attempt starts a new game from Menu. The loop ends as soon as one finishes.
			game = fromMenu(R.id.button_menu_newgame).get();
			// Six presses from line bet 1 reach 100, a total bet of 500.
			click(game, R.id.button_game_bet, 6);
			click(game, R.id.button_game_spin, 2);
		}
		assertTrue(game.isFinishing());
		assertEquals(0, prefs.getInt("credits", -1));
		assertEquals(GameOver.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * In the middle-row case, the top row stops after one 1, the V line after two, and the middle
	 * row runs 1, 1, 1 then 5. Run 3 pays LINE_PAYS[0][0] = 5 times bet 2 = 10. In the scatter
	 * case S sits on reels 1, 3 and 5, so 3 reels pay 2 × 5 lines × 5 = 50.
	 */
	@Test
	public void payoutCountsLineRunsFromTheLeftAndScatters() {
		// no win
		assertEquals(0, Game.payout(new int[][] {{1, 2, 3}, {4, 5, 6}, {1, 2, 3}, {4, 5, 6}, {1, 2, 3}}, 2));
		// icon 1 three long on the middle row
		assertEquals(2 * 5, Game.payout(new int[][] {{1, 1, 3}, {4, 1, 6}, {1, 1, 3}, {4, 5, 6}, {1, 2, 3}}, 2));
		// icon 6 four long on the top row
		assertEquals(2 * 250, Game.payout(new int[][] {{6, 2, 3}, {6, 5, 4}, {6, 2, 3}, {6, 5, 4}, {1, 2, 3}}, 2));
		// S on three reels pays the total bet times 5, and never on a line
		assertEquals(2 * 5 * 5, Game.payout(new int[][] {{S, 2, 3}, {4, 5, 6}, {1, S, 3}, {4, 5, 6}, {1, 2, S}}, 2));
		// S breaks a run of icon 2 on the middle row
		assertEquals(0, Game.payout(new int[][] {{2, 2, 3}, {4, 2, 6}, {1, S, 3}, {4, 2, 6}, {1, 2, 3}}, 2));
	}
}
