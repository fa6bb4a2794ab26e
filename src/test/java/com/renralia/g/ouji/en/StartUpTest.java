/*
 * Covers launch paths from a fresh install to failures. A first launch gets a user id, checks the
 * temporary user, downloads the sound effects and the banner, and opens registration, while a
 * later launch goes to the top menu under its banner. The failure cases take the test server down
 * or make one path fail, then expect an error dialog, or the error screen (view mode 10 with logo
 * mode 16), followed by a tap that finishes the activity. Further tests cover the back-key quit
 * question, the update offer, and dropping a table of the view's SQLite database.
 */
package com.renralia.g.ouji.en;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renralia.AndroidSystem;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** Start-up: the logo, the user id, the version check, the first download and the first screen. */
public class StartUpTest extends GameTest {

	@Test
	public void firstLaunchIssuesAnIdDownloadsAndOpensRegistration() throws Exception {
		firstLaunch();

		assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/mkt/cgi-bin/appli/user_id_create.cgi")));
		assertTrue(GameDataMan.subScriberId.matches("u\\d{6}"));
		String issued = GameDataMan.subScriberId;
		// Clearing the static and reloading shows that the issued id was saved to storage, not
		// just held in memory.
		GameDataMan.subScriberId = null;
		AndroidSystem.loadData();
		assertEquals(issued, GameDataMan.subScriberId);
		assertTrue(server.requests.contains("/mkt/cgi-bin/appli/temp_user_check.cgi"));
		for (String se : new String[] {"se_01", "se_02", "se_03"}) {
			// Each sound effect is stored byte for byte as the server's files hold it.
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/content/story/sound/" + se + ".wav")),
					AndroidSystem.loadFileData(se));
		}
		assertNotNull(AndroidSystem.loadFileData("srv_banner_top.png"));
	}

	@Test
	public void laterLaunchWithANameGoesStraightToTheTopMenu() {
		toTopMenu();
		relaunch();

		// The second launch shows the UPDATING banner over the top menu.
		waitFor("the top menu", () -> inMenu(0) && AppKoiGame.banner_topObj.isShown());
		// A launch with a registered name doesn't ask to acquire game data again.
		assertFalse(device.dialogText().contains("Acquiring game data"));
		device.tap(400, 390);
		waitFor("the banner to close", () -> !AppKoiGame.banner_topObj.isShown());
		// The TOP banner from the server shows in the catalog slot at (400,390).
		byte[] png = AndroidSystem.loadFileData("srv_banner_top.png");
		Bitmap banner = BitmapFactory.decodeByteArray(png, 0, png.length);
		int y = banner.getHeight() / 2;
		// One pixel, 20 in from the banner's left at half its height, must appear at the same
		// offset from (400,390). For example, a 100-high banner is checked at screen (420,440).
		assertEquals(banner.getPixel(20, y), device.screenshot().getPixel(400 + 20, 390 + y));
	}

	@Test
	public void serverUnreachableAtTheFirstStartEndsTheGameAfterItsMessage() {
		// With the server down from the first request, the start stops at the communication error.
		server.down = true;
		device.launch();
		waitForDialog("Communication error.");
		device.press("OK");
		waitFor("the app to end", () -> device.top() == null);
	}

	@Test
	public void failedFirstDownloadShowsTheErrorScreenAndATapEndsTheGame() {
		device.launch();
		device.tap(400, 240);
		waitForDialog("Acquiring game data");
		// Taking the server down only after the question appears means the requests made before it
		// succeed and only the download after the OK fails.
		server.down = true;
		device.press("OK");

		waitFor("the error screen", () -> view().viewMode == 10 && view().getLogoObj().getMode() == 16);
		device.tap(400, 240);
		waitFor("the app to end", () -> device.top() == null);
	}

	@Test
	public void backAsksBeforeQuitting() {
		device.launch();
		device.back();
		waitForDialog("Quit application?");
		device.press("No");
		assertFalse(device.dialogText().contains("Quit application?"));
		device.run(300);
		// After "No", the dialog is gone and the activity is still running 300 ms later.
		assertTrue(device.top() != null);

		device.back();
		waitForDialog("Quit application?");
		device.press("Yes");
		waitFor("the app to end", () -> device.top() == null);
	}

	@Test
	public void newerVersionOffersAnUpdateAndLaterGoesOn() {
		// A latest version above the app's makes the start offer an update, and "Later" continues
		// to the usual download.
		server.latestVer = 2;
		device.launch();
		device.tap(400, 240);
		waitForDialog("A new version is available.");
		device.press("Later");
		waitForDialog("Acquiring game data");
		device.press("OK");
		waitFor("the registration screen", () -> inMenu(7));
	}

	@Test
	public void dropTableDropsATableOfTheOpenedDatabase() {
		device.launch();
		// The database opens while the logo is shown, so the wait stops as soon as the view holds
		// it.
		waitFor("the logo", () -> view() != null && view().sqlite != null);
		view().sqlite.dropTable("mast_score");
		// Once the table is dropped, a select from it must throw.
		assertThrows(Exception.class, () -> view().sqlite.getDataArray("SELECT * FROM mast_score", null));
	}

	@Test
	public void fileThatFailsInTheFirstDownloadEndsItAndIsFetchedAtTheNextStart() throws Exception {
		// Only this one file fails, which is enough to end the first download on the error screen.
		server.missingPrefix = "/src/mkt_story/sound/se_02.wav";
		device.launch();
		device.tap(400, 240);
		waitForDialog("Acquiring game data");
		device.press("OK");
		waitFor("the error screen", () -> view().viewMode == 10 && view().getLogoObj().getMode() == 16);

		server.missingPrefix = null;
		device.close();
		// With the file served again, the next start fetches it byte for byte.
		firstLaunch();
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/content/story/sound/se_02.wav")),
				AndroidSystem.loadFileData("se_02"));
	}
}
