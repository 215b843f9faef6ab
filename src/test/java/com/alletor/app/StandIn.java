package com.alletor.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import site.StandInSite;

/**
 * Starts the stand-in site for each test and points the app at it through the JVM's proxy settings.
 */
public class StandIn extends ExternalResource {
	public StandInSite site;

	@Override
	protected void before() throws Exception {
		site = new StandInSite();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(site.port()));
	}

	@Override
	protected void after() {
		site.stop();
	}

	/** Runs the main looper until the app's background work has reached it and done holds. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
