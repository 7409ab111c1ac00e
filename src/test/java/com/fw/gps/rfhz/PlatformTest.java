package com.fw.gps.rfhz;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;

import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/** Runs each test against the platform stand-in, on the port of api_url. */
public abstract class PlatformTest {

    protected PlatformServer platform;

    @Before
    public void startPlatform() throws Exception {
        platform = PlatformServer.start();
    }

    @After
    public void stopPlatform() {
        platform.stop();
    }

    /** Runs the main looper until the condition holds, as replies arrive through it. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
