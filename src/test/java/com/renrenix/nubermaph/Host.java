package com.renrenix.nubermaph;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper while background threads (async tasks, the Movement thread) work in real
 * time, until a condition holds or twenty seconds pass (async tasks of earlier tests may
 * still hold the serial executor).
 */
public class Host {

	public static boolean runUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while(!done.getAsBoolean()) {
			if(System.currentTimeMillis() > end)
				return false;
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		}
		return true;
	}
}
