/*
 * Drives the top menu's screens on a simulated device by tapping screen coordinates, then waiting
 * on the game's menu mode or on pixels of a screenshot. Each test then checks what the app stored
 * or sent. Registration is checked through the bytes of the USER_INFO file, settings through
 * GameDataMan's statics across a relaunch, and outside links through the URL a WebView last loaded
 * or the intent the app left with. The failed scenario download is checked through error menu mode
 * 16 and the activity finishing. Each test starts from firstLaunch or toTopMenu, and later taps
 * rely on the screen those calls leave.
 */
package com.renralia.g.ouji.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renralia.AndroidSystem;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The top menu's screens: registration, settings, help and contact, website, how to play, a menu error. */
public class MenuScreensTest extends GameTest {

	/** A name field of USER_INFO: 30 bytes from the start for the first name, from 30 for the last, 70 from 60 for the mail. */
	private static String userInfo(int from, int length) {
		// Decodes the byte range with the platform default charset and trims characters up to the
		// space, so the padding around a shorter name drops out. For example, a five-letter first
		// name in its 30-byte field comes back as those five letters. Call it only once the file
		// exists: loadFileData returns null before registration, as the first test asserts, and
		// the String constructor throws on a null array.
		return new String(AndroidSystem.loadFileData("USER_INFO"), from, length).trim();
	}

	/** True when the screen shows that drawable over the area between the title bar and the arrows. */
	private boolean shows(int drawable) {
		// Compares every 7th pixel both ways over x 110 to 689 and y 100 to 399, reading the
		// drawable at the same coordinates as the screen. It therefore matches only when the page
		// is drawn unscaled from the origin, and the bitmap must be at least 690 by 400. The first
		// differing sample returns false.
		Bitmap page = AndroidSystem.getBitmap(drawable);
		Bitmap screen = device.screenshot();
		for (int y = 100; y < 400; y += 7) {
			for (int x = 110; x < 690; x += 7) {
				// The mask keeps only the RGB bits, so a difference in alpha alone doesn't count
				// as a mismatch.
				if ((page.getPixel(x, y) & 0xffffff) != (screen.getPixel(x, y) & 0xffffff)) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	public void registrationRefusesAnEmptyNameSavesTheNamesAndTheStoryCallsThePlayerByThem() {
		firstLaunch();
		// A last name of blanks is empty: the screen stays and nothing is saved (the code shows no message).
		device.type(0, "Alice");
		device.type(1, " ");
		device.tap(400, 385);
		// Half a second lets a tap that was accepted change the menu before the checks, so a
		// registration still on screen and a missing file mean the blank name was refused.
		device.run(500);
		assertTrue(inMenu(7));
		assertNull(AndroidSystem.loadFileData("USER_INFO"));

		device.type(1, "Smith");
		device.tap(400, 385);
		// Saving the names moves the app to menu mode 0 with the top banner shown, and the tap
		// below must close that banner before the menu is driven further.
		waitFor("the UPDATING banner", () -> inMenu(0) && AppKoiGame.banner_topObj.isShown());
		assertEquals("Alice", userInfo(0, 30));
		assertEquals("Smith", userInfo(30, 30));
		device.tap(400, 390);
		waitFor("the banner to close", () -> !AppKoiGame.banner_topObj.isShown());

		// Main -> Start -> Prologue: the player speaks under the registered name.
		toStoryList();
		device.tap(400, 173);
		waitFor("the prologue", () -> view().viewMode == 12);
		// By the time view mode 12 is reached, the player's display name is the registered first
		// name.
		assertEquals("Alice", AppKoiGame.getGameDataMan().view_names[0]);
	}

	@Test
	public void settingsAreKeptAfterARestartAndNameMailEditsTheRegistrationWithThePrivacyPages() {
		toTopMenu();
		device.tap(717, 353);
		waitFor("the settings", () -> inMenu(6));
		for (int i = 0; i < 3; i++) {
			// The three taps here and the one below set the values asserted after the relaunch:
			// op_volume 3 and op_vibration 1.
			device.tap(570, 162);
		}
		device.tap(270, 256);
		device.tap(50, 35);
		waitFor("the top menu", () -> inMenu(0));

		// The app's statics go with its process.
		GameDataMan.op_volume = 0;
		GameDataMan.op_vibration = 0;
		// With both statics zeroed just above, the 3 and 1 read after this relaunch can only come
		// from what the app stored, not from memory.
		relaunch();
		waitFor("the top menu", () -> inMenu(0) && AppKoiGame.banner_topObj.isShown());
		device.tap(400, 390);
		waitFor("the banner to close", () -> !AppKoiGame.banner_topObj.isShown());
		device.tap(717, 353);
		waitFor("the settings", () -> inMenu(6));
		device.run(300);
		assertEquals(3, GameDataMan.op_volume);
		assertEquals(1, GameDataMan.op_vibration);

		// Name / Mail: registration with the saved names in its fields, then the privacy pages.
		device.tap(503, 378);
		// Opened from the settings, registration has a third field, index 2, for the mail address,
		// whereas the first launch's has two, as PurchaseTest waits for.
		waitFor("the name and mail fields", () -> inMenu(7) && device.fields().size() == 3);
		assertEquals("Alice", device.fields().get(0).getText().toString());
		assertEquals("Smith", device.fields().get(1).getText().toString());
		device.tap(575, 430);
		waitFor("the first privacy page", () -> inMenu(11) && shows(R.drawable.bg_page_per1));
		for (int page = 1; page < 4; page++) {
			device.tap(474, 448);
			// This relies on the generated ids of bg_page_per1 to per4 being consecutive, so per1
			// + page names page page+1; for example, page 3 gives per4. The local copy is needed
			// because the lambda takes only an effectively final value.
			int drawable = R.drawable.bg_page_per1 + page;
			waitFor("privacy page " + (page + 1), () -> shows(drawable));
		}
		// The left arrow steps back one page, from the fourth to the third.
		device.tap(310, 448);
		waitFor("privacy page 3", () -> shows(R.drawable.bg_page_per3));
		device.tap(50, 35);
		// Leaving the privacy pages returns to the same three-field registration, so the typed
		// mail goes into field 2.
		waitFor("the registration", () -> inMenu(7) && device.fields().size() == 3);
		device.type(2, "alice@example.com");
		device.tap(255, 430);
		waitFor("the top menu", () -> inMenu(0));
		// The mail fills bytes 60 to 129, and saving it keeps the first name at offset 0.
		assertEquals("alice@example.com", userInfo(60, 70));
		assertEquals("Alice", userInfo(0, 30));
	}

	@Test
	public void helpsInquiryAsksAndOpensTheServersContactPage() throws Exception {
		toTopMenu();
		device.tap(590, 289);
		waitFor("the help page", () -> inMenu(14));
		device.tap(550, 430);
		// Both answers go through the same question, so the help page is opened again before the
		// Yes case.
		waitForDialog("go to the Contact Us webpage?");
		device.press("No");
		// "No" returns to the top menu, not to the help page.
		waitFor("the top menu", () -> inMenu(0));

		device.tap(590, 289);
		waitFor("the help page", () -> inMenu(14));
		device.tap(550, 430);
		waitForDialog("go to the Contact Us webpage?");
		device.press("Yes");
		waitFor("the contact page", () -> device.top() instanceof WebActivity);
		ViewGroup frame = device.top().findViewById(R.id.frameLayout1);
		// The WebView is the first child of frameLayout1, and Robolectric's shadow records the
		// last URL handed to it.
		String url = shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl();
		// The URL starts with server.url(), so the app builds it from the server address it was
		// given.
		assertEquals(server.url() + "/mkt/contact/index.html", url);
		// Fetching the URL from the test server checks that the path names a real page containing
		// "Contact Us", not just a well-formed address.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Contact Us"));
		}
	}

	@Test
	public void theTopBannerAsksThenOpensItsUrl() {
		toTopMenu();
		device.tap(590, 430);
		waitForDialog("go to our website?");
		device.press("No");
		waitFor("the top menu", () -> inMenu(0));
		// leftApp is where the outgoing intent is read from below, so after "No" it must stay
		// empty.
		assertTrue(device.leftApp.isEmpty());

		device.tap(590, 430);
		waitForDialog("go to our website?");
		device.press("Yes");
		waitFor("the browser", () -> !device.leftApp.isEmpty());
		Intent view = device.leftApp.get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.url() + "/site/index.html", view.getDataString());
	}

	@Test
	public void howToPlayOpensEachItemsPageAndPagesWithTheArrows() {
		toTopMenu();
		device.tap(455, 353);
		waitFor("the how-to list", () -> inMenu(4));
		// List rows are 91 pixels apart: y 211 opens the second page and y 302 the third.
		device.tap(400, 211);
		waitFor("the second page", () -> shows(R.drawable.howto_02));
		device.tap(474, 448);
		waitFor("the third page", () -> shows(R.drawable.howto_03));
		device.tap(310, 448);
		// Two back-arrow taps from the third page reach the first.
		device.tap(310, 448);
		waitFor("the first page", () -> shows(R.drawable.howto_01));
		device.tap(50, 35);
		// The list and its pages share menu mode 4, so leaving a page is detected by its image
		// going away, and the mode is checked afterwards.
		waitFor("the list", () -> !shows(R.drawable.howto_01));
		assertTrue(inMenu(4));
		device.tap(400, 302);
		waitFor("the third page", () -> shows(R.drawable.howto_03));
		device.tap(50, 35);
		// The first tap closes the page to the list, and the second closes the list to the top
		// menu.
		device.tap(50, 35);
		waitFor("the top menu", () -> inMenu(0));
	}

	@Test
	public void aFailedScenarioDownloadInTheMenuShowsItsErrorAndATapEndsTheGame() {
		toTopMenu();
		// Requests to the prologue's first chapter file fail, so starting the prologue must reach
		// the error menu.
		server.missingPrefix = "/src/mkt_story/prologue/p0001.dat";
		toStoryList();
		device.tap(400, 173);

		// Menu mode 16 alone can come before the message is drawn, so the wait also requires white
		// pixels in the middle band.
		waitFor("the error message", () -> inMenu(16) && whiteText(device.screenshot()));
		device.tap(400, 240);
		// A null top activity means the game's activity has finished.
		waitFor("the app to end", () -> device.top() == null);
	}

	/** True when white text shows on the screen's dark middle band. */
	private static boolean whiteText(Bitmap screen) {
		// Scans every pixel of rows 200 to 299 across 800 columns and compares the full ARGB
		// value, so only opaque pure white counts. The screenshot must be at least 800 wide and
		// 300 high.
		for (int y = 200; y < 300; y++) {
			for (int x = 0; x < 800; x++) {
				if (screen.getPixel(x, y) == Color.WHITE) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void releaseNotesQuestionOpensTheContactPageOnYes() {
		toTopMenu();
		// Menu mode 13, the release note, asks at once (no top menu button opens it now).
		view().getMenuObj().setMenuMode(13);
		waitForDialog("go to the Contact Us webpage?");
		device.press("Yes");
		waitFor("the contact page", () -> device.top() instanceof WebActivity);
	}
}
