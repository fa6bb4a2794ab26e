package com.renralia.g.ouji.en;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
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
		// Runs after every test, so the next test launches the app anew.
		device.close();
	}

	protected void waitFor(String what, BooleanSupplier condition) {
		// Each wait allows 20 s. The failure message names what never happened.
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
		// The menu mode only counts while the view mode is 11.
		return view().viewMode == 11 && view().getMenuObj().getMenuMode() == mode;
	}

	/** A first launch: the logo is tapped away and the first-run dialog is answered OK. */
	protected void firstLaunch() {
		device.launch();
		device.tap(400, 240);
		waitForDialog("Acquiring game data");
		device.press("OK");
		// Two text fields tell name registration apart from mail registration, which has one.
		waitFor("the registration screen", () -> inMenu(7) && device.fields().size() == 2);
	}

	/** Registers a name on the first launch's registration screen and closes the banner after it. */
	protected void register(String first, String last) {
		device.type(0, first);
		device.type(1, last);
		device.tap(400, 385);
		// Registration ends on the top menu with banner_topObj shown. The tap at (400,390) closes
		// it.
		waitFor("the top menu", () -> inMenu(0) && AppKoiGame.banner_topObj.isShown());
		device.tap(400, 390);
		waitFor("the banner to close", () -> !AppKoiGame.banner_topObj.isShown());
	}

	/** A new install taken to the top menu, with the player registered as Alice Smith. */
	protected void toTopMenu() {
		firstLaunch();
		register("Alice", "Smith");
	}

	/** Top menu -> Main story -> Start: the list of the prologue and the characters. */
	protected void toStoryList() {
		device.tap(572, 82);
		waitFor("the story menu", () -> inMenu(1));
		device.tap(400, 173);
		waitFor("prologue or character", () -> inMenu(2));
	}

	/** Top menu -> Main story -> Start -> Character. */
	protected void toCharacterSelect() {
		toStoryList();
		device.tap(400, 235);
		waitFor("character select", () -> inMenu(3) && view().canvasMenu.scenarioTrdObj.getMode() == 1);
	}

	/**
	 * Top menu -> an owned story's character (tapped at X on character select), whose first
	 * chapter asks a player without a mail address for one: typed in and sent, up to the chapter.
	 */
	protected void startOwnedStory(int story, int x, String mail) {
		registerMailForOwnedStory(story, x, mail);
		waitFor("the chapter", () -> view().viewMode == 12 && view().getGameObj().gameTask == 0);
	}

	/** Story number story, owned, chosen at x on character select: its mail registration sent. */
	protected void registerMailForOwnedStory(int story, int x, String mail) {
		// The key is subscriber ID, "/" and story number, so subScriberId must already be set by
		// registration.
		server.owned.add(GameDataMan.subScriberId + "/" + story);
		toCharacterSelect();
		device.tap(x, 195);
		waitFor("mail registration", () -> inMenu(7) && device.fields().size() == 1);
		device.type(0, mail);
		device.tap(255, 430);
	}

	/** A field of the game's objects, for what the screen shows but no method gives. */
	protected static Object field(Object o, String name) {
		// Walks up from the runtime class. If a name is shadowed, the nearest declaration wins.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				// Needed to read private fields.
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// declared further up
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** A picture of the stand-in server's content, e.g. "banner/srv_banner_top.png". */
	protected static Bitmap served(String path) {
		try {
			// The path is relative to the working directory of the test run.
			byte[] png = Files.readAllBytes(Paths.get("stubs/server/content", path));
			return BitmapFactory.decodeByteArray(png, 0, png.length);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Ends the app and launches it again, as after the process has ended. */
	protected void relaunch() {
		// The app is closed before the new launch, so only stored state carries over.
		device.close();
		device.launch();
	}
}
