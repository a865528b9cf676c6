/*
 * Tests the settings dialog that EvaSysMon opens through its static showSelectOrientationDialog.
 * The static helpers here start the activity and open settings, and ColorPickerTest uses them too.
 * Each test starts with the activity running and orientation 0, and the "Preference" shared
 * preferences file confirms what a toggle saves.
 */
package com.privono.evasysmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TwoLineListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings dialog, toggling and reading the orientation, moving to the back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {
	private EvaSysMon activity;

	/** Starts EvaSysMon with neither dialog marked as showing: the flags are static and outlive a test. */
	static EvaSysMon startWithNoDialog() {
		EvaSysMon.dialogShowing = false;
		EvaSysMon.colorpickerShowing = false;
		return Robolectric.buildActivity(EvaSysMon.class).setup().get();
	}

	@Before
	public void start() {
		activity = startWithNoDialog();
		// Orientation 0 shows the Landscape label, so every test starts from the same row text.
		EvaSysMon.nativeSetOrientation(0);
	}

	static AlertDialog openSettings() {
		EvaSysMon.showSelectOrientationDialog(0);
		// The dialog is shown by posted work, so the looper must run before it can be read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static ListView rows(AlertDialog dialog) {
		// For this list dialog, the shadow's view is the ListView holding the rows.
		return (ListView) shadowOf(dialog).getView();
	}

	static String rowText(ListView rows, int position) {
		// Builds the row afresh from the adapter each time, so it shows the current labels after a
		// toggle.
		TwoLineListItem row = (TwoLineListItem) rows.getAdapter().getView(position, null, rows);
		return row.getText1().getText() + "|" + row.getText2().getText();
	}

	@Test
	public void settingsDialogListsOrientationAndColoursAndOpensOnce() {
		EvaSysMon.nativeSetFrontHexColor(0, 0, 255);
		EvaSysMon.nativeSetRearHexColor(255, 0, 0);
		EvaSysMon.nativeSetIndicatorColor(0, 128, 0);
		AlertDialog dialog = openSettings();

		assertEquals("Settings", shadowOf(dialog).getTitle());
		assertEquals("Toggle Orientation|Current selected orientation :\nLandscape Mode\n", rowText(rows(dialog), 0));
		assertEquals("Pick Color ...|Front hex color :\nRed 0, Green 0, Blue 255"
				+ "\nRear hex color :\nRed 255, Green 0, Blue 0"
				+ "\nIndicator hex color :\nRed 0, Green 128, Blue 0\n", rowText(rows(dialog), 1));

		// Opening again while the dialog is showing returns the same instance rather than a second
		// dialog.
		assertSame(dialog, openSettings());
		// Once the positive button closes the dialog, the next open builds a new one.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		AlertDialog again = openSettings();
		assertNotSame(dialog, again);
		assertTrue(again.isShowing());
	}

	@Test
	public void tappingTheOrientationRowTogglesSavesAndRelabelsIt() {
		ListView rows = rows(openSettings());

		// Position 0 toggles the orientation, saves it under the key orientation and relabels the
		// row.
		rows.performItemClick(null, 0, 0);
		assertEquals(1, EvaSysMon.nativeGetOrientation());
		assertEquals(1, activity.getSharedPreferences("Preference", Context.MODE_PRIVATE).getInt("orientation", -1));
		assertEquals("Toggle Orientation|Current selected orientation :\nPortrait Mode\n", rowText(rows, 0));

		rows.performItemClick(null, 0, 0);
		assertEquals(0, EvaSysMon.nativeGetOrientation());
		assertEquals(0, activity.getSharedPreferences("Preference", Context.MODE_PRIVATE).getInt("orientation", -1));
		assertEquals("Toggle Orientation|Current selected orientation :\nLandscape Mode\n", rowText(rows, 0));
	}

	@Test
	public void savedOrientationIsMinusOneWithoutActivityOneWhenUnsavedElseTheSavedValue() {
		// With nothing saved the result is 1, even though start set 0 natively.
		assertEquals(1, EvaSysMon.getSavedOrientation());
		activity.getSharedPreferences("Preference", Context.MODE_PRIVATE).edit().putInt("orientation", 0).commit();
		assertEquals(0, EvaSysMon.getSavedOrientation());
		EvaSysMon.inst = null;
		// With no activity instance there are no preferences to read, which gives -1.
		assertEquals(-1, EvaSysMon.getSavedOrientation());
	}

	@Test
	public void moveTaskToBackMovesTheActivitysTask() {
		// A static call that must act on the running activity's task.
		EvaSysMon.moveTaskToBack(0);
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}
}
