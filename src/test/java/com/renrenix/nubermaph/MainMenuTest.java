/*
 * Robolectric tests of MainActivity's menu. They cover the first-launch preferences and the
 * countdown lock on start, the best-score dialog and its share, the share button, the sound
 * toggle, the ranking while offline, and a saved score that beats the best. The static helpers
 * start, text, goOffline, dialogWith and sharedText are also used by ServerJobsTest. Tests seed
 * the default preferences before start and read them after.
 */
package com.renrenix.nubermaph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	static MainActivity start() {
		// setup drives the activity through create, start and resume.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The shown dialog that holds the view id, or null. */
	static Dialog dialogWith(int id) {
		// Closed dialogs stay in the shown list, so only one still showing counts.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog.findViewById(id) != null)
				return dialog;
		return null;
	}

	/** The text that the chooser the activity started last would share. */
	static String sharedText(android.app.Activity activity) {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Fails unless the last start was a chooser that wraps an ACTION_SEND intent.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void firstLaunchNamesTheUserAndUnlocksStartAfterTheCountdown() throws Exception {
		final MainActivity main = start();
		// Start is locked until the loading countdown runs out.
		assertFalse(main.findViewById(R.id.layout_start).isClickable());
		assertTrue(Host.runUntil(() -> main.findViewById(R.id.layout_start).isClickable()));
		assertEquals(main.getString(R.string.start), text(main, R.id.buttonStart));

		// Format rules: the uid is hex groups of 8, 4 and 4 joined by dashes, and the name is
		// "bee-" plus 8 hex digits.
		assertTrue(sp.getString("uid", "").matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}"));
		assertEquals("en", sp.getString("language", ""));
		String user = sp.getString("user", "");
		assertTrue(user, user.matches("bee-[0-9a-f]{8}"));
		assertEquals(user, text(main, R.id.textViewUser));
		assertEquals("0", text(main, R.id.textViewScore));
	}

	@Test
	public void startOpensTheGame() {
		MainActivity main = start();
		main.findViewById(R.id.layout_start).performClick();
		assertEquals(GameActivity1.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void bestScoreDialogShowsAndSharesTheMaximum() {
		// Seeded before start so the dialog reads 120.
		sp.edit().putInt("maxscore", 120).commit();
		MainActivity main = start();
		main.findViewById(R.id.layout_score).performClick();
		Dialog dialog = dialogWith(R.id.tv_score);
		assertEquals("120", ((TextView) dialog.findViewById(R.id.tv_score)).getText().toString());

		dialog.findViewById(R.id.layout_ok).performClick();
		// Built as new_score_share, " ** 120 ** ", new_score_share2, a blank line, then
		// viewdInClean.
		assertEquals(main.getString(R.string.new_score_share) + " ** 120 ** "
				+ main.getString(R.string.new_score_share2) + "\n\n" + main.getString(R.string.viewdInClean),
				sharedText(main));
	}

	@Test
	public void shareSendsTheGamesLine() {
		MainActivity main = start();
		main.findViewById(R.id.buttonShare).performClick();
		assertEquals(main.getString(R.string.viewdInClean), sharedText(main));
	}

	@Test
	public void soundToggleFlipsThePreferenceAndTheIcon() {
		MainActivity main = start();
		ImageView icon = main.findViewById(R.id.button_sound);
		icon.performClick();
		// The first tap turns sound off and shows sound2; the second restores both.
		assertFalse(sp.getBoolean("sound_active", true));
		assertEquals(R.drawable.sound2, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon.performClick();
		assertTrue(sp.getBoolean("sound_active", false));
		assertEquals(R.drawable.sound, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void rankWithoutNetworkSaysSoAndShowsNoList() {
		MainActivity main = start();
		goOffline();
		main.findViewById(R.id.buttonRank).performClick();
		assertEquals(main.getString(R.string.noConnection), ShadowToast.getTextOfLatestToast());
		assertNull(dialogWith(R.id.listViewDialog));
	}

	@Test
	public void aSavedScoreAboveTheMaximumBecomesTheNewBest() {
		goOffline();
		// The saved score of 50 beats the best of 10, so start must make 50 the best, clear
		// updatedMaxScore and show 50 both in the dialog and on the menu.
		sp.edit().putInt("maxscore", 10).putInt("score", 50).putBoolean("updatedMaxScore", true).commit();
		MainActivity main = start();
		assertEquals(50, sp.getInt("maxscore", 0));
		assertFalse(sp.getBoolean("updatedMaxScore", true));
		assertEquals("50", ((TextView) dialogWith(R.id.tv_score).findViewById(R.id.tv_score)).getText().toString());
		assertEquals("50", text(main, R.id.textViewScore));
	}
}
