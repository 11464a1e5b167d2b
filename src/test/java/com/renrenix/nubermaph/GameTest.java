/*
 * Robolectric tests of the live game view. Each test starts GameActivity1 and waits for setup. It
 * then forces an event by changing movingVariables or moving a sprite onto the bee, and polls with
 * Host.runUntil until the screen or the view's state shows the result, while the Movement thread
 * runs in real time.
 */
package com.renrenix.nubermaph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import JaldaRel.Stone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	GameActivity1 game;
	View1 view;

	@Before
	public void startGame() throws Exception {
		game = Robolectric.buildActivity(GameActivity1.class).setup().get();
		view = game.findViewById(R.id.view1);
		// Setup happens in onSizeChanged after layout, so the test waits until movement exists.
		assertTrue(Host.runUntil(() -> view.movement != null));
	}

	@After
	public void endGame() {
		// Stops the frame loop of this test's view, since the frame returns without reposting once
		// gameOver is true.
		view.setGameOver(true);
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/** Drops the first stone fast at x: at the bee's x its hit box falls on the bee. */
	private Stone dropStone(int x) {
		// Both stone speed percents are raised to 3 so the stone reaches its target within
		// seconds.
		view.movingVariables.setStonePercent(3);
		view.movingVariables.setStonePercentRand(3);
		Stone stone = view.stones.get(0);
		stone.setX(x);
		return stone;
	}

	private void touch(Rect control) {
		// A lone ACTION_DOWN at the control's centre is enough, because View1 ignores every other
		// action.
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
				control.centerX(), control.centerY(), 0));
	}

	@Test
	public void stoneLeavingTheBottomScoresOne() throws Exception {
		dropStone(0);
		assertTrue(Host.runUntil(() -> text(R.id.tvScoreGame).equals("1")));
	}

	@Test
	public void moreStonesComeAsTimePasses() throws Exception {
		// With a 100 ms interval the frame adds a stone about every fourth frame.
		view.movingVariables.setTimeToCreateStone(100);
		assertTrue(Host.runUntil(() -> view.stones.size() > 2));
	}

	@Test
	public void arrowsSteerTheBeeAndStopHaltsIt() throws Exception {
		// Under 1 percent of the view a step is still a pixel or more here.
		view.movingVariables.setMovingPercent(0.5f);
		final int x = view.bee.getX(), y = view.bee.getY();
		touch(view.upRect);
		assertTrue(Host.runUntil(() -> view.bee.getY() < y));
		touch(view.downRect);
		final int top = view.bee.getY();
		assertTrue(Host.runUntil(() -> view.bee.getY() > top));
		touch(view.leftRect);
		assertTrue(Host.runUntil(() -> view.bee.getX() < x));
		touch(view.rightRect);
		final int left = view.bee.getX();
		assertTrue(Host.runUntil(() -> view.bee.getX() > left));

		touch(view.stopRect);
		// Gives the Movement thread time to apply the stop before the x is read.
		Thread.sleep(100);
		final int stopped = view.bee.getX();
		final long until = System.currentTimeMillis() + 300;
		// Used here only to pump the main looper for 300 ms; the x must not change in that time.
		Host.runUntil(() -> System.currentTimeMillis() > until);
		assertEquals(stopped, view.bee.getX());
	}

	@Test
	public void anEdgeStopsTheBeeUntilTheNextPress() throws Exception {
		view.movingVariables.setMovingPercent(20);
		touch(view.rightRect);
		// The right edge is the view width less one bee frame's width, and reaching it sets the
		// moving percent to 0.
		final int edge = view.getWidth() - view.bee.getBmp()[0].getWidth();
		assertTrue(Host.runUntil(() -> view.bee.getX() == edge && view.movingVariables.getMovingPercent() == 0));
		touch(view.leftRect);
		assertTrue(Host.runUntil(() -> view.bee.getX() < edge));
	}

	@Test
	public void aHelmetTakesOneStone() throws Exception {
		view.movingVariables.setHelmetPercent(3);
		view.helmet.setX(view.bee.getX());
		view.helmet.setTimeCreated(0);
		assertTrue(Host.runUntil(() -> text(R.id.tvHelmsGame).equals("1")));
		assertTrue(view.bee.isHelmeted());
		// 5 is helmet.updateScore(5); no stone has fallen yet.
		assertEquals("5", text(R.id.tvScoreGame));

		dropStone(view.bee.getX());
		// The helmet takes the stone, so the count drops to 0 while the bee lives and the game
		// goes on.
		assertTrue(Host.runUntil(() -> text(R.id.tvHelmsGame).equals("0")));
		assertFalse(view.bee.isHelmeted());
		assertTrue(view.bee.isAlive());
		assertFalse(view.isGameOver());
	}

	@Test
	public void aStoneOnABareBeeEndsTheGame() throws Exception {
		// A known score, so the saved "score" preference can be checked after death.
		view.movingVariables.setScore(7);
		dropStone(view.bee.getX());
		assertTrue(Host.runUntil(() -> game.isFinishing()));
		assertFalse(view.bee.isAlive());
		assertTrue(view.isGameOver());
		assertEquals(7, PreferenceManager.getDefaultSharedPreferences(game).getInt("score", 0));
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("from_game", false));
	}

	@Test
	public void withHoneyStonesPassUntilItsTimeRunsOut() throws Exception {
		view.honey.time_honey = 3;
		view.movingVariables.setHelmetPercent(3);
		view.honey.setX(view.bee.getX());
		view.honey.setTimeCreated(0);
		assertTrue(Host.runUntil(() -> view.bee.with_honey));

		// 10 for the honey, 1 for the stone that passed the bee and left the bottom
		dropStone(view.bee.getX());
		assertTrue(Host.runUntil(() -> text(R.id.tvScoreGame).equals("11")));
		assertFalse(view.isGameOver());

		// Waits out the 3 s of honey; the next stone on the bee is then a bare hit.
		assertTrue(Host.runUntil(() -> !view.bee.with_honey));
		dropStone(view.bee.getX());
		assertTrue(Host.runUntil(() -> view.isGameOver()));
	}

	@Test
	public void backEndsTheGameAndOpensTheMenu() {
		game.onBackPressed();
		assertTrue(view.isGameOver());
		assertTrue(game.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}
}
