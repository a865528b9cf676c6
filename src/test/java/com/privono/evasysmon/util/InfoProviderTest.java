/*
 * Tests infoProvider's static getters and the signal level it logs, under Robolectric. The getters
 * read what starting EvaSysMon sets up: battery values come from the last ACTION_BATTERY_CHANGED
 * broadcast, and the rest come from system services whose shadows the test controls. Each signal
 * test starts a new activity, pushes a SignalStrength through TelephonyManager and reads the last
 * "game" log line.
 */
package com.privono.evasysmon.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.privono.evasysmon.EvaSysMon;
import com.privono.evasysmon.EvaSysMonTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The system information and the signal strength that infoProvider gives. */
@RunWith(RobolectricTestRunner.class)
public class InfoProviderTest {

	@Test
	public void gettersGiveZeroBeforeInitThenTheDevicesValues() {
		// With the instance cleared, every getter returns 0.
		infoProvider.inst = null;
		assertArrayEquals(new float[6], new float[] {infoProvider.getBatteryPct(), infoProvider.getBatteryTemp(),
				infoProvider.getBatteryVoltage(), infoProvider.getIsUSBPlugged(), infoProvider.getIsWifiConnected(),
				infoProvider.getRingerVolumeScale()}, 0);

		EvaSysMon activity = Robolectric.buildActivity(EvaSysMon.class).setup().get();
		// AC is used here to show that getIsUSBPlugged returns the plugged value as given, not
		// only a USB flag.
		activity.sendBroadcast(EvaSysMonTest.battery(45, 100, 315, 4200, BatteryManager.BATTERY_PLUGGED_AC));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.45f, infoProvider.getBatteryPct(), 1e-6);
		// Temperature arrives in tenths: 315 gives 31.5.
		assertEquals(31.5f, infoProvider.getBatteryTemp(), 1e-6);
		assertEquals(4200, infoProvider.getBatteryVoltage());
		assertEquals(BatteryManager.BATTERY_PLUGGED_AC, infoProvider.getIsUSBPlugged());

		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		assertEquals(1, infoProvider.getIsWifiConnected());
		// enabled but not associated with a network
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
		// Wi-Fi that is enabled but not connected counts as 0.
		assertEquals(0, infoProvider.getIsWifiConnected());

		// Path, then 1000000 total, 400000 free and 300000 available blocks.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 400000, 300000);
		// The result is available bytes, then total bytes, each a block count times BLOCK_SIZE;
		// the free count does not appear.
		assertArrayEquals(new long[] {300000L * ShadowStatFs.BLOCK_SIZE, 1000000L * ShadowStatFs.BLOCK_SIZE},
				infoProvider.getStorageUsage());

		AudioManager audio = activity.getSystemService(AudioManager.class);
		// A ring volume of 5 out of a maximum of 7 gives 5/7.
		shadowOf(audio).setStreamMaxVolume(7);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		assertEquals(5f / 7f, infoProvider.getRingerVolumeScale(), 1e-6);
	}

	/** Delivers the signal strength to the listener that EvaSysMon's infoProvider registered. */
	private static String levelFor(CellSignalStrength... cells) {
		EvaSysMon activity = Robolectric.buildActivity(EvaSysMon.class).setup().get();
		SignalStrength signal = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(List.of(cells)).build();
		// Setting it on the shadow delivers it to the registered listener, which must log the
		// level before this returns, so the last log line is the answer.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSignalStrength(signal);
		List<String> log = EvaSysMonTest.gameLog();
		// Throws if nothing has been logged under "game".
		return log.get(log.size() - 1);
	}

	private static CellSignalStrengthCdma cdma(int cdmaDbm, int cdmaEcio, int evdoSnr) {
		// The arguments are CDMA dBm and Ec/Io, then EVDO dBm -80 and Ec/Io -100, then the EVDO
		// SNR.
		CellSignalStrengthCdma cdma = new CellSignalStrengthCdma(cdmaDbm, cdmaEcio, -80, -100, evdoSnr);
		// Writes the SNR field directly, so the value read back is exactly evdoSnr.
		ReflectionHelpers.setField(cdma, "mEvdoSnr", evdoSnr);
		return cdma;
	}

	@Test
	public void gsmAsuMapsToOneToSeven() {
		// ASU 25 is RSSI -63 dBm: 25 / 5 + 1 = 6
		assertEquals("setupSignalStrangthLevel 6", levelFor(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-63).build()));
		// unknown ASU (99)
		assertEquals("setupSignalStrangthLevel 1", levelFor());
	}

	@Test
	public void cdmaTakesTheWeakerOfDbmAndEcio() {
		// -80 dBm gives 3, Ec/Io -120 gives 2: 2 * 7 / 4 = 3
		assertEquals("setupSignalStrangthLevel 3", levelFor(cdma(-80, -120, -1)));
	}

	/**
	 * The CDMA values match the test above, so only the SNR of 5 moves the level from 3 to 5.
	 */
	@Test
	public void evdoSnrMapsToZeroToFour() {
		// SNR 5 gives 3: 3 * 7 / 4 = 5
		assertEquals("setupSignalStrangthLevel 5", levelFor(cdma(-80, -120, 5)));
	}
}
