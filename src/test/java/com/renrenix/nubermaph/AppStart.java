package com.renrenix.nubermaph;

import android.widget.TextView;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: the game server's stand-in, then MainActivity through its whole start, the
 * loading countdown run out, then what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		GameServer.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final TextView start = main.findViewById(R.id.buttonStart);
		Host.runUntil(() -> main.findViewById(R.id.layout_start).isClickable());
		System.out.println("User: " + ((TextView) main.findViewById(R.id.textViewUser)).getText());
		System.out.println("Best score: " + ((TextView) main.findViewById(R.id.textViewScore)).getText());
		System.out.println("Start button: " + start.getText());
	}
}
