package com.dorlador.entry;

import static org.junit.Assert.*;

import com.dorlador.entry.view.activity.RecommendActivity;
import com.dorlador.entry.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void starts() throws Exception {
		StandInServer.shared();
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
			next = Shadows.shadowOf(a).getNextStartedActivity();
		}
		assertNotNull(next);
		assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
	}
}
