package com.renralia.g.ouji.en;

import static org.junit.Assert.assertTrue;


import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Device;
import stub.GameServer;

/**
 * Runs the game on the stand-in device against the stand-in server, and takes it through the
 * steps that every job starts with.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected final GameServer server = GameServer.shared();
	protected final Device device = new Device(System.out);

	@After
	public void closeDevice() {
		device.close();
	}

	protected void waitFor(String what, BooleanSupplier condition) {
		assertTrue("timed out waiting for " + what, device.runUntil(condition, 20000));
	}

	protected void waitForDialog(String text) {
		waitFor("a dialog saying " + text, () -> device.dialogText().contains(text));
	}

	protected static CanvasViewMan view() {
		return AppKoiGame.getViewMan();
	}

	/** True while the menu screen of that mode shows. */
	protected static boolean inMenu(int mode) {
		return view().viewMode == 11 && view().getMenuObj().getMenuMode() == mode;
	}

	/** A first launch: the logo is tapped away and the first-run dialog is answered OK. */
	protected void firstLaunch() {
		device.launch();
		device.tap(400, 240);
		waitForDialog("Acquiring game data");
		device.press("OK");
		waitFor("the registration screen", () -> inMenu(7) && device.fields().size() == 2);
	}

	/** Registers a name on the first launch's registration screen and closes the banner after it. */
	protected void register(String first, String last) {
		device.type(0, first);
		device.type(1, last);
		device.tap(400, 385);
		waitFor("the top menu", () -> inMenu(0) && AppKoiGame.banner_topObj.isShown());
		device.tap(400, 390);
		waitFor("the banner to close", () -> !AppKoiGame.banner_topObj.isShown());
	}

	/** A new install taken to the top menu, with the player registered as Alice Smith. */
	protected void toTopMenu() {
		firstLaunch();
		register("Alice", "Smith");
	}

	/** Ends the app and launches it again, as after the process has ended. */
	protected void relaunch() {
		device.close();
		device.launch();
	}
}
