/*
 * Starts EvaSysMon under Robolectric and checks what it hands the renderer, through the native
 * getters and the "game" log tag. It also checks how its licence check retries when every check is
 * refused, and that teardown ends both the retries and battery updates. rendererColours, gameLog
 * and battery are helpers that the other test classes in this package use too.
 */
package com.privono.evasysmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;

import com.privono.evasysmon.util.infoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * EvaSysMon starting in its host gives the renderer its colours, offset and size,
 * its refused licence check retries, and its teardown stops the retries and the battery receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaSysMonTest {

	static int[] rendererColours() {
		// Front, rear and indicator, each as red, green, blue: i / 3 picks the target and i % 3
		// the channel, so i 4 is rear green.
		int[] c = new int[9];
		for (int i = 0; i < 9; i++)
			c[i] = EvaSysMon.nativeGetColorByOptions(i / 3, i % 3);
		return c;
	}

	/**
	 * Messages logged under the "game" tag, in the order they were logged.
	 */
	public static List<String> gameLog() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game"))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void startGivesTheDefaultColoursOffsetAndSize() {
		// Set before start, to show that starting overwrites it with the defaults.
		EvaSysMon.nativeSetFrontHexColor(1, 2, 3);
		Robolectric.buildActivity(EvaSysMon.class).setup();

		assertEquals("[255, 0, 0, 255, 0, 0, 255, 166, 166]", Arrays.toString(rendererColours()));
		assertTrue(gameLog().contains("setupOffsetX 0.5"));
		assertTrue(gameLog().contains("setupDesiredWallapperSize 720 1184"));
	}

	@Test
	public void startGivesTheSavedColours() {
		SharedPreferences.Editor saved = RuntimeEnvironment.getApplication().getSharedPreferences("Preference", Context.MODE_PRIVATE).edit();
		for (int i = 0; i < 9; i++)
			saved.putInt("color_" + (i / 3) + "_" + (i % 3), 10 + i);
		saved.commit();
		Robolectric.buildActivity(EvaSysMon.class).setup();

		assertEquals("[10, 11, 12, 13, 14, 15, 16, 17, 18]", Arrays.toString(rendererColours()));
	}

	private static int licenceChecks() {
		// Each refused check logs this exact line, so its count is the number of checks made.
		return Collections.frequency(gameLog(), "nativeLicenseCheckPassed false \"\" \"\"");
	}

	public static Intent battery(int level, int scale, int temperature, int voltage, int plugged) {
		// Temperature is in tenths of a degree (InfoProviderTest reads 315 as 31.5), and level
		// over scale gives the charge fraction, 45 / 100 = 0.45.
		return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, voltage).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
	}

	@Test
	public void refusedLicenceToastsOnceThenRetriesOneSecondLongerEachTimeUpTo1800Checks() {
		// created only: the queued first check runs without moving the clock
		Robolectric.buildActivity(EvaSysMon.class).create();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// idle runs only work that is due now, so the first check runs but no delayed retry does.
		main.idle();
		assertEquals(1, licenceChecks());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("Failed to Verify License -0\nPlease check network and try again later...", ShadowToast.getTextOfLatestToast());

		// The first retry waits exactly 1 s: 999 ms is not enough, and 1 ms more is.
		main.idleFor(Duration.ofMillis(999));
		assertEquals(1, licenceChecks());
		main.idleFor(Duration.ofMillis(1));
		assertEquals(2, licenceChecks());
		// The second wait is 2 s, one second longer than the first.
		main.idleFor(Duration.ofMillis(1999));
		assertEquals(2, licenceChecks());
		main.idleFor(Duration.ofMillis(1));
		assertEquals(3, licenceChecks());
		// Only the first refusal shows a toast.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("check License, ph_lc_interval =2", ShadowLog.getLogsForTag("Eva").get(1).msg);

		// Waits from 1 s up to 1799 s add up to 1,619,100 s, about 18.7 days, so 30 days is more
		// than enough, and the count of exactly 1800 shows the checks stop there.
		main.idleFor(Duration.ofDays(30));
		assertEquals(1800, licenceChecks());
	}

	@Test
	public void teardownStopsLicenceRetriesAndTheBatteryReceiver() {
		ActivityController<EvaSysMon> controller = Robolectric.buildActivity(EvaSysMon.class).setup();
		controller.get().sendBroadcast(battery(45, 100, 315, 4200, BatteryManager.BATTERY_PLUGGED_USB));
		shadowOf(Looper.getMainLooper()).idle();
		// After destroy, neither battery broadcasts nor pending licence retries may reach the
		// activity.
		controller.destroy();

		RuntimeEnvironment.getApplication().sendBroadcast(battery(10, 100, 200, 3000, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(30));
		// The values from before destroy remain, so the later broadcast was not received.
		assertEquals(0.45f, infoProvider.getBatteryPct(), 1e-6);
		assertEquals(BatteryManager.BATTERY_PLUGGED_USB, infoProvider.getIsUSBPlugged());
		// One LicenseChecker line means one check in total, with no retry over the 30 days.
		assertEquals(1, ShadowLog.getLogsForTag("LicenseChecker").size());
	}
}
