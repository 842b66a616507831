/*
 * Builds the splash screen through its lifecycle and prints its simple class name and the class of
 * the first screen it started, or notes that it started none. Nothing is asserted, so it only
 * reports where launch leads.
 */
package com.cydalio.whatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cydalio.whatsapp.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The README's start command: the launcher on its host, printing where it went. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Opened " + splash.getClass().getSimpleName() + ", which went to "
            + (next == null ? "no other screen" : next.getComponent().getClassName()));
    }
}
