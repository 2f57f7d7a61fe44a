package com.solnenix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: the README's start command runs it (-Dtest=StartApp) against the replacement server
 * in stubs/server, and it prints what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		MainActivity activity = AppDriver.start(null);
		System.out.println("Kinds on the strip: " + AppDriver.strip());
		System.out.println("Channel list:");
		for (String row : AppDriver.rows(activity))
			System.out.println("  " + row);
	}
}
