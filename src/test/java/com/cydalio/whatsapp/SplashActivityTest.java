package com.cydalio.whatsapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cydalio.whatsapp.activities.AgreePrivacyPolicyActivity;
import com.cydalio.whatsapp.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void freshInstallOpensPrivacyPolicy() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AgreePrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
    }
}
