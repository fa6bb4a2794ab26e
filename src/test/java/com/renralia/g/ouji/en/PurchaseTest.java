/*
 * Takes character select through the purchase question and checks what the billing path records.
 * It checks the buy_check request made when a locked story's intro page opens, the BillingMain
 * statics a purchase sets, and the ownership, charge flag and downloaded files after a paid sequel
 * is played. IabHelper.setTestPurchaseResult decides whether a purchase is paid, and the @After
 * method resets it to unpaid so one test's answer can't carry into the next. The buy helper
 * expects a purchase to replace the game activity with a new one that opens on character select.
 */
package com.renralia.g.ouji.en;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renralia.AndroidSystem;
import com.renralia.billing.BillingMain;
import com.renralia.billing.util.IabHelper;
import com.renralia.g.menu.HierarchicalScenarioTrd;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;

/** Character select, the purchase question, billing through the stand-in, and a bought story's download. */
public class PurchaseTest extends GameTest {

	@After
	public void storeAnswersUnpaidAgain() {
		IabHelper.setTestPurchaseResult(false);
	}

	private static HierarchicalScenarioTrd select() {
		// getMode() is 1 while characters are listed and 2 on a story's intro page, as the waits
		// here use it.
		return view().canvasMenu.scenarioTrdObj;
	}

	/** Taps a character whose story is not owned, and buys it on its intro page. */
	private void buy(int x, int y) {
		device.tap(x, y);
		waitFor("the intro page", () -> select().getMode() == 2);
		// The activity is kept so that the new game activity started after the purchase can be
		// told apart from it.
		Activity game = device.top();
		device.tap(590, 420);
		waitForDialog("purchase?");
		device.press("Yes");
		// The new game's first frame draws character select (and loads its background).
		waitFor("character select again", () -> device.top() != game && device.top() instanceof AppKoiGame && inMenu(3)
				&& view().canvasMenu.img_bg != null);
	}

	@Test
	public void lockedStoryAsksBeforeBillingAndStaysLockedWhenUnpaid() {
		// Cleared so that the later check for "2" can only pass through this test's purchase.
		BillingMain.St_chara_id = null;
		toTopMenu();
		toCharacterSelect();
		device.tap(489, 195);
		waitFor("the intro page", () -> select().getMode() == 2);
		// The exact query, subscriber id included, must be among the server's recorded requests
		// once the intro page is open.
		assertTrue(server.requests.contains("/mkt/cgi-bin/appli/buy_check.cgi?contents_id=ouji_en&sc_id="
				+ GameDataMan.subScriberId + "&tid=1&im=2"));
		device.tap(590, 420);
		waitForDialog("purchase?");
		device.press("No");
		device.run(300);
		// After "No", the intro page is still up 300 ms later, so declining starts nothing.
		assertEquals(2, select().getMode());

		// The purchase result is still unpaid here, so this buy records billing data but must not
		// unlock the story.
		buy(489, 195);
		assertEquals("2", BillingMain.St_chara_id);
		assertEquals(GameDataMan.subScriberId, BillingMain.St_subscribe_id);
		assertEquals(server.url(), BillingMain.St_domain_id);
		// The character at (489,195) carries chara id "2" and product number mktenoujims02, and
		// the domain is the test server's URL.
		assertEquals("mktenoujims02", BillingMain.product_number);
		device.tap(489, 195);
		// Unpaid, the story stays locked: tapping the character again opens its intro page instead
		// of the story.
		waitFor("the intro page", () -> select().getMode() == 2);
	}

	@Test
	public void paidSequelIsRecordedAndItsFirstChapterDownloadsAndPlays() throws Exception {
		// The link registers a mail address before the first start, and the OK closes its dialog.
		device.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("ouji.en://alice@example.com")));
		device.press("OK");
		device.tap(400, 240);
		waitForDialog("Acquiring game data");
		device.press("OK");
		waitFor("the registration screen", () -> inMenu(7) && device.fields().size() == 2);
		register("Alice", "Smith");
		device.tap(460, 199);
		// The tap at (460,199) on the top menu opens the sequel's own menu.
		waitFor("the sequel's menu", () -> inMenu(1));
		device.tap(400, 173);
		waitFor("the sequel's character select", () -> inMenu(3) && select().getMode() == 1);

		IabHelper.setTestPurchaseResult(true);
		buy(334, 195);
		assertEquals(2, view().getMenuObj().getGenreId());
		device.tap(334, 195);
		// Once paid, the same character starts its chapter: view mode 12 with game task 0.
		waitFor("the chapter", () -> view().viewMode == 12 && view().getGameObj().gameTask == 0);
		// The server records the purchase as the subscriber id and content 1001.
		assertTrue(server.owned.contains(GameDataMan.subScriberId + "/1001"));
		// Byte 1 of the local charge-flag file is 1 after the purchase.
		assertEquals(1, AndroidSystem.loadFileData("USER_CHARGE_FLAG_ZK")[1]);
		assertEquals("z0101", AppKoiGame.getGameDataMan().app_name);
		// The chapter's image is stored locally, byte for byte as the server's story/1001 folder
		// holds it.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/content/story/1001/st_z1_01.png")),
				AndroidSystem.loadFileData("st_z1_01"));
	}

	@Test
	public void ownedStoryWithoutAMailAddressOpensMailRegistrationFirst() {
		toTopMenu();
		startOwnedStory(3, 644, "bob@example.com");
		// Story 3's chapter m0301 starts, and the address typed on the way becomes the saved mail.
		assertEquals("m0301", AppKoiGame.getGameDataMan().app_name);
		assertEquals("bob@example.com", AppKoiGame.getGameDataMan().getMailAddress());
	}

	@Test
	public void receiptTheServerDoesNotRecordLeavesTheStoryLocked() {
		toTopMenu();
		toCharacterSelect();
		// Every request under /mkt/php/ fails, so the receipt is never confirmed even though the
		// purchase itself succeeds.
		server.missingPrefix = "/mkt/php/";
		IabHelper.setTestPurchaseResult(true);
		buy(334, 195);
		// A purchase whose receipt confirmation keeps failing sends that request three times.
		assertEquals(3, server.requests.stream().filter(r -> r.startsWith("/mkt/php/comfirm_ggl_receipt_for_billing3.php")).count());
		device.tap(334, 195);
		// Without a confirmed receipt, the character still opens its intro page.
		waitFor("the intro page", () -> select().getMode() == 2);
	}
}
