/*
 * Drives the colour picker that EvaSysMon opens from its settings dialog's second row, under
 * Robolectric. Before each test, openPicker gives the renderer nine distinct values, so a test can
 * tell which of the three targets a touch changed; EvaSysMonTest.rendererColours reads them back.
 * touchField is how every test picks a colour: it sends a touch to the colour field and then draws
 * the field, so a drawn pixel can be compared. The "Preference" shared preferences file tells
 * saving (OK) apart from restoring (Cancel) and resetting (Default).
 */
package com.privono.evasysmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.privono.evasysmon.util.ColorPickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The colour picker, its OK, Cancel and Default buttons, and the saved colours. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {
	private EvaSysMon activity;
	private AlertDialog settings;
	/**
	 * Found as the latest dialog, since EvaSysMon creates the picker itself.
	 */
	private Dialog picker;

	@Before
	public void openPicker() {
		activity = SettingsDialogTest.startWithNoDialog();
		// Front 1,2,3, rear 4,5,6 and indicator 7,8,9 are all distinct, so a change to or restore
		// of any single target shows up in rendererColours.
		EvaSysMon.nativeSetFrontHexColor(1, 2, 3);
		EvaSysMon.nativeSetRearHexColor(4, 5, 6);
		EvaSysMon.nativeSetIndicatorColor(7, 8, 9);
		settings = SettingsDialogTest.openSettings();
		// Position 1 is the Pick Color row, and the click replaces the settings dialog with the
		// picker.
		SettingsDialogTest.rows(settings).performItemClick(null, 1, 1);
		// The picker is shown by posted work, so the main looper must run before getLatestDialog
		// can see it.
		shadowOf(Looper.getMainLooper()).idle();
		picker = ShadowDialog.getLatestDialog();
	}

	private View field() {
		// The colour field is taken as child 1 of the radio group's parent, so changing the child
		// order in the picker layout breaks every test here.
		return ((ViewGroup) picker.findViewById(R.id.radioSex).getParent()).getChildAt(1);
	}

	/** Touches the field at (x, y) and draws it as the screen would, into the bitmap returned. */
	private Bitmap touchField(float x, float y) {
		View field = field();
		// Only ACTION_DOWN is sent, with down time and event time 0, and the tests read the
		// renderer colour straight after, so this one event must be enough to set it.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The field must already be laid out: a zero width or height makes createBitmap throw.
		Bitmap screen = Bitmap.createBitmap(field.getWidth(), field.getHeight(), Bitmap.Config.ARGB_8888);
		field.draw(new Canvas(screen));
		return screen;
	}

	@Test
	public void pickerReplacesSettingsAndATouchColoursTheSelectedTarget() {
		assertTrue(picker instanceof ColorPickerDialog);
		assertTrue(picker.isShowing());
		assertFalse(settings.isShowing());
		RadioButton front = picker.findViewById(R.id.radioMale);
		RadioButton rear = picker.findViewById(R.id.radioFemale);
		assertEquals("Front Rear Indicator", front.getText() + " " + rear.getText() + " "
				+ ((RadioButton) picker.findViewById(R.id.radioFemale2)).getText());
		assertTrue(front.isChecked());
		assertEquals("OK Cancel Default", ((Button) picker.findViewById(R.id.okButton)).getText() + " "
				+ ((Button) picker.findViewById(R.id.cancelButton)).getText() + " "
				+ ((Button) picker.findViewById(R.id.defaultButton)).getText());

		// near the left edge at mid height: a red-to-magenta hue
		touchField(5, 150);
		int[] c = EvaSysMonTest.rendererColours();
		// Ranges rather than exact values: red near 255, green near 0, and some but little blue.
		assertTrue(Arrays.toString(c), c[0] > 240 && c[1] < 10 && c[2] > 0 && c[2] < 60);
		assertEquals("[4, 5, 6, 7, 8, 9]", Arrays.toString(Arrays.copyOfRange(c, 3, 9)));

		// With Rear checked, the next touch colours the rear target instead of the front.
		rear.performClick();
		touchField(100, 100);
		int[] after = EvaSysMonTest.rendererColours();
		assertEquals(Arrays.toString(Arrays.copyOfRange(c, 0, 3)), Arrays.toString(Arrays.copyOfRange(after, 0, 3)));
		assertFalse(Arrays.toString(after), Arrays.equals(new int[] {4, 5, 6}, Arrays.copyOfRange(after, 3, 6)));
	}

	@Test
	public void aFieldShorterThanItsBandGivesTheColourItShows() {
		// Shrinks the field to 200 px high; the touch at y 150 must still give the renderer the
		// colour drawn at that pixel.
		field().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200));
		shadowOf(Looper.getMainLooper()).idle();
		int shown = touchField(5, 150).getPixel(5, 150);
		assertEquals(Arrays.toString(new int[] {Color.red(shown), Color.green(shown), Color.blue(shown)}),
				Arrays.toString(Arrays.copyOf(EvaSysMonTest.rendererColours(), 3)));
	}

	@Test
	public void okSavesAllNineColoursAndReopensSettings() {
		touchField(5, 150);
		int[] c = EvaSysMonTest.rendererColours();
		picker.findViewById(R.id.okButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		for (int i = 0; i < 9; i++)
			assertEquals(c[i], EvaSysMon.getSavedColorByOptions(i / 3, i % 3));
		// Exactly nine entries: OK writes one key per colour and nothing else.
		assertEquals(9, activity.getSharedPreferences("Preference", Context.MODE_PRIVATE).getAll().size());
		assertFalse(picker.isShowing());
		// A new settings dialog is shown, not the hidden one the picker replaced.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != settings && ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void cancelRestoresTheColoursAndDefaultResetsThemWithoutSaving() {
		// Default changes the renderer colours at once but leaves the picker open.
		picker.findViewById(R.id.defaultButton).performClick();
		assertEquals("[255, 0, 0, 255, 0, 0, 255, 166, 166]", Arrays.toString(EvaSysMonTest.rendererColours()));
		assertTrue(picker.isShowing());

		touchField(5, 150);
		// Cancel undoes both the Default reset and the touch, going back to the colours seeded in
		// openPicker rather than to the defaults.
		picker.findViewById(R.id.cancelButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1, 2, 3, 4, 5, 6, 7, 8, 9]", Arrays.toString(EvaSysMonTest.rendererColours()));
		// Neither Default nor Cancel writes preferences.
		assertTrue(activity.getSharedPreferences("Preference", Context.MODE_PRIVATE).getAll().isEmpty());
		assertFalse(picker.isShowing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != settings && ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void savedColoursFallBackToEachTypesDefaultAndToZero() {
		int[] defaults = new int[9];
		for (int i = 0; i < 9; i++)
			defaults[i] = EvaSysMon.getSavedColorByOptions(i / 3, i % 3);
		assertEquals("[255, 0, 0, 255, 0, 0, 255, 166, 166]", Arrays.toString(defaults));
		EvaSysMon.saveColorByOptions(1, 2, 77);
		assertEquals(77, EvaSysMon.getSavedColorByOptions(1, 2));
		// Target 3 is outside the three targets and gives 0.
		assertEquals(0, EvaSysMon.getSavedColorByOptions(3, 0));
		// With no activity instance, the lookup gives 0 rather than the defaults.
		EvaSysMon.inst = null;
		assertEquals(0, EvaSysMon.getSavedColorByOptions(0, 0));
	}
}
