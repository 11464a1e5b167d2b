/*
 * Tests of the app's server calls against the GameServer stub, through CallPhpServer and the app's
 * async jobs. Before each test the server is started once for the JVM, its users are cleared and
 * failing is turned off. Its devices and clicks are not cleared, so they build up across tests.
 * Most tests first wait in registered for the first launch's background jobs, then change state
 * through the UI or direct CallPhpServer calls, and poll with Host.runUntil.
 */
package com.renrenix.nubermaph;

import static com.renrenix.nubermaph.MainMenuTest.dialogWith;
import static com.renrenix.nubermaph.MainMenuTest.sharedText;
import static com.renrenix.nubermaph.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import Util.AsynkTasks;
import Util.CallPhpServer;
import Util.User;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs that talk to the game server, against its stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void server() throws Exception {
		// A no-op after the first test, since start keeps a single server.
		GameServer.start();
		// Only users is cleared; devices and clicks carry over between tests.
		GameServer.users.clear();
		GameServer.failing = false;
	}

	/** MainActivity once its first launch has registered the device, the name and the best score. */
	MainActivity registered() throws Exception {
		MainActivity main = MainMenuTest.start();
		// Both flags are set by the first launch's background jobs, so this waits for them before
		// any test acts.
		assertTrue(Host.runUntil(() -> sp.getBoolean("usersaved", false) && sp.getBoolean("updatedMaxScore", false)));
		return main;
	}

	static int scoreOnServer(Activity activity, String name) {
		// findScores runs on the test thread here. A name not in the ranking gives -1.
		for (User user : new CallPhpServer(activity).findScores())
			if (user.getUser().equals(name))
				return user.getScore();
		return -1;
	}

	static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens the change-name dialog, types the name and taps its layout_ok. */
	static Dialog rename(MainActivity main, String name) {
		// Tapping linear_user opens the change-name dialog, found by its user_name field.
		main.findViewById(R.id.linear_user).performClick();
		Dialog dialog = dialogWith(R.id.user_name);
		((EditText) dialog.findViewById(R.id.user_name)).setText(name);
		dialog.findViewById(R.id.layout_ok).performClick();
		return dialog;
	}

	@Test
	public void firstLaunchRegistersTheDeviceTheNameAndTheBest() throws Exception {
		MainActivity main = registered();
		assertTrue(sp.getBoolean("nameInsertedInDB", false));
		assertTrue(GameServer.devices.contains(sp.getString("uid", "")));
		assertTrue(new CallPhpServer(main).checkUser(sp.getString("user", "")));
	}

	@Test
	public void aNewNameIsRenamedOnTheServer() throws Exception {
		final MainActivity main = registered();
		String old = sp.getString("user", "");
		rename(main, "newbee");
		assertTrue(Host.runUntil(() -> text(main, R.id.textViewUser).equals("newbee")));
		assertEquals("newbee", sp.getString("user", ""));
		assertTrue(new CallPhpServer(main).checkUser("newbee"));
		// The old name must be gone, since a rename changes the entry rather than adding one.
		assertFalse(new CallPhpServer(main).checkUser(old));
	}

	@Test
	public void aNameTheServerLostIsInsertedWithTheBest() throws Exception {
		final MainActivity main = registered();
		sp.edit().putInt("maxscore", 15).commit();
		// With no users on the server, the rename has no entry to change; the test expects "fresh"
		// inserted with the best of 15.
		GameServer.users.clear();
		rename(main, "fresh");
		assertTrue(Host.runUntil(() -> text(main, R.id.textViewUser).equals("fresh")));
		assertEquals(15, scoreOnServer(main, "fresh"));
	}

	@Test
	public void refusedOrUnchangedNamesKeepTheOldOne() throws Exception {
		final MainActivity main = registered();
		String old = sp.getString("user", "");

		// A space is refused before any server call: a toast appears and the dialog stays open.
		Dialog dialog = rename(main, "bad name");
		assertEquals(main.getString(R.string.invalidChars), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		dialog.dismiss();

		// The server now holds "taken", so a rename to it must fail and keep the old name.
		new CallPhpServer(main).insertUser("taken", 5);
		rename(main, "taken");
		assertTrue(Host.runUntil(() -> main.getString(R.string.userExists).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(old, sp.getString("user", ""));
		assertEquals(old, text(main, R.id.textViewUser));

		// The unchanged name closes the dialog without the progress dialog of a server call.
		int shown = ShadowDialog.getShownDialogs().size();
		dialog = rename(main, old);
		assertFalse(dialog.isShowing());
		// Only the name dialog itself is added to the shown list, with no progress dialog.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void rankingListsTheServersUsersHighestFirst() throws Exception {
		MainActivity main = registered();
		new CallPhpServer(main).insertUser("bob", 300);
		new CallPhpServer(main).insertUser("ace", 900);
		main.findViewById(R.id.buttonRank).performClick();
		assertTrue(Host.runUntil(() -> dialogWith(R.id.listViewDialog) != null));

		ListView list = dialogWith(R.id.listViewDialog).findViewById(R.id.listViewDialog);
		// Three rows: the name registered at launch, plus bob and ace.
		assertEquals(3, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		// These rows count from 1 and show "name (score)", highest score first.
		assertEquals("1 -", rowText(first, R.id.tv_position));
		assertEquals("ace (900)", rowText(first, R.id.tv_user));
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("2 -", rowText(second, R.id.tv_position));
		assertEquals("bob (300)", rowText(second, R.id.tv_user));
	}

	@Test
	public void anEmptyRankingShowsNoListAndClosesTheProgress() throws Exception {
		MainActivity main = registered();
		GameServer.users.clear();
		main.findViewById(R.id.buttonRank).performClick();
		// The click shows a progress dialog at once, which must close once the empty list comes
		// back.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertTrue(Host.runUntil(() -> !progress.isShowing()));
		assertEquals(null, dialogWith(R.id.listViewDialog));
	}

	@Test
	public void aGameEndingWithANewBestIsStoredAndUploaded() throws Exception {
		MainActivity main = registered();
		// What GameActivity1.gotoScoreScreen saves and starts
		sp.edit().putInt("score", 42).commit();
		// Rebuilding the menu with from_game set plays the return from a game, so the saved score
		// of 42 must become the best and be uploaded.
		Robolectric.buildActivity(MainActivity.class,
				new Intent(main, MainActivity.class).putExtra("from_game", true)).setup();
		assertEquals(42, sp.getInt("maxscore", 0));
		assertTrue(Host.runUntil(() -> sp.getBoolean("updatedMaxScore", false)));
		assertEquals(42, scoreOnServer(main, sp.getString("user", "")));
	}

	@Test
	public void scoreScreenShowsUploadsSharesAndUnlocksTryAgain() throws Exception {
		// Seeded without a first launch, so the upload goes out under "scorer" and score-uid.
		sp.edit().putString("uid", "score-uid").putString("user", "scorer")
				.putInt("maxscore", 20).putInt("score", 30).commit();
		ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class).setup().get();
		assertEquals("30", ((TextView) score.findViewById(R.id.textViewScore)).getText().toString());
		// Score 30 beats the best of 20, so both fields read 30 and maxscore is raised.
		assertEquals("30", ((TextView) score.findViewById(R.id.textViewBest)).getText().toString());
		assertEquals(30, sp.getInt("maxscore", 0));
		final Button again = score.findViewById(R.id.btnAgain);
		// Try again stays disabled until the countdown ends.
		assertFalse(again.isEnabled());
		assertTrue(Host.runUntil(() -> again.isEnabled()));
		assertEquals(score.getString(R.string.tryAgain), again.getText().toString());
		// The upload waits behind the countdown in the serial executor.
		assertTrue(Host.runUntil(() -> sp.getBoolean("updatedMaxScore", false)));
		assertEquals(30, scoreOnServer(score, "scorer"));

		score.findViewById(R.id.buttonShare).performClick();
		// Built as shareText1, a space, the best, a space, shareText2, then viewdIn.
		assertEquals(score.getString(R.string.shareText1) + " "
				+ ((TextView) score.findViewById(R.id.textViewBest)).getText() + " "
				+ score.getString(R.string.shareText2) + score.getString(R.string.viewdIn), sharedText(score));

		again.performClick();
		assertEquals(GameActivity1.class.getName(),
				shadowOf(score).getNextStartedActivity().getComponent().getClassName());
		assertTrue(score.isFinishing());
	}

	@Test
	public void aServerErrorIsNotTakenAsSuccess() throws Exception {
		// Every stub call now gets a 500 error.
		GameServer.failing = true;
		MainActivity main = MainMenuTest.start();
		assertFalse(new CallPhpServer(main).insertUser("nobody", 5));
		assertFalse(sp.getBoolean("nameInsertedInDB", false));

		sp.edit().putInt("score", 1).commit();
		Robolectric.buildActivity(ScoreActivity.class).setup();
		final Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog must close even though the upload failed, leaving updatedMaxScore
		// false.
		assertTrue(Host.runUntil(() -> !progress.isShowing()));
		assertFalse(sp.getBoolean("updatedMaxScore", false));
	}

	@Test
	public void namesAreSentWhole() throws Exception {
		// Built without setup, so the activity runs no lifecycle step and serves only as the
		// caller's context.
		Activity activity = Robolectric.buildActivity(TopScoreActivity.class).get();
		CallPhpServer server = new CallPhpServer(activity);
		// The stub splits the raw query on & and = before decoding. So "a b&c=d" sent unencoded
		// would arrive as "a b", with c as a separate key.
		assertTrue(server.insertUser("a b&c=d", 7));
		assertTrue(server.checkUser("a b&c=d"));
		assertTrue(server.updateUser("a b&c=d", "e f&g"));
		assertEquals(7, scoreOnServer(activity, "e f&g"));
	}

	@Test
	public void topScoreScreenListsTheRanking() throws Exception {
		ActivityController<TopScoreActivity> controller = Robolectric.buildActivity(TopScoreActivity.class);
		// The users are inserted before setup so the screen loads them at its start.
		new CallPhpServer(controller.get()).insertUser("bob", 300);
		new CallPhpServer(controller.get()).insertUser("ace", 900);
		final ListView list = controller.setup().get().findViewById(R.id.listView1);
		assertTrue(Host.runUntil(() -> list.getAdapter() != null));
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("1 - ace", rowText(first, android.R.id.text1));
		assertEquals("900", rowText(first, android.R.id.text2));
	}

	@Test
	public void clicksAreCountedAndSharesNotified() throws Exception {
		MainActivity main = MainMenuTest.start();
		// get blocks the test thread until the job's result is ready.
		assertEquals("ok", new AsynkTasks.InsertClick(main).execute().get());
		assertEquals(1, sp.getInt("currentClicks", 0));
		// One click recorded on the server for this device's uid.
		assertEquals("1", new CallPhpServer(main).checkUserClicks());
		assertEquals("ok", new AsynkTasks.NotifySharedDream(main).execute().get());
	}
}
