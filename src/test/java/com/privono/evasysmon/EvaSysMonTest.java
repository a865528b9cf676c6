package com.privono.evasysmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Job 1: EvaSysMon starting in its host gives the renderer its colours, offset and size. */
@RunWith(RobolectricTestRunner.class)
public class EvaSysMonTest {

	static int[] rendererColours() {
		int[] c = new int[9];
		for (int i = 0; i < 9; i++)
			c[i] = EvaSysMon.nativeGetColorByOptions(i / 3, i % 3);
		return c;
	}

	static List<String> gameLog() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game"))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void startGivesTheDefaultColoursOffsetAndSize() {
		EvaSysMon.nativeSetFrontHexColor(1, 2, 3);
		Robolectric.buildActivity(EvaSysMon.class).setup();

		assertEquals("[255, 0, 0, 255, 0, 0, 255, 166, 166]", java.util.Arrays.toString(rendererColours()));
		assertTrue(gameLog().contains("setupOffsetX 0.5"));
		assertTrue(gameLog().contains("setupDesiredWallapperSize 720 1184"));
	}

	@Test
	public void startGivesTheSavedColours() {
		SharedPreferences.Editor saved = RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0).edit();
		for (int i = 0; i < 9; i++)
			saved.putInt("color_" + (i / 3) + "_" + (i % 3), 10 + i);
		saved.commit();
		Robolectric.buildActivity(EvaSysMon.class).setup();

		assertEquals("[10, 11, 12, 13, 14, 15, 16, 17, 18]", java.util.Arrays.toString(rendererColours()));
	}
}
