package com.renralia.g.ouji.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.renralia.AndroidSystem;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** The banners of banalist.txt: their images, their close button, their links, a newer list. */
public class BannerTest extends GameTest {

	/** True when that banner layout shows the stand-in server's image of that name. */
	private static boolean shows(View layout, String image) {
		ImageView banner = layout.findViewById(R.id.banner);
		// Returns false until the layout is shown and holds a bitmap, so waitFor can poll before
		// the image arrives.
		if (!layout.isShown() || !(banner.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap shown = ((BitmapDrawable) banner.getDrawable()).getBitmap();
		Bitmap served = served("banner/" + image);
		// The size check comes first, so the pixel loop stays inside both bitmaps.
		if (shown.getWidth() != served.getWidth() || shown.getHeight() != served.getHeight()) {
			return false;
		}
		// Checks every 9th pixel along the middle row instead of comparing every pixel.
		for (int x = 0; x < served.getWidth(); x += 9) {
			if (shown.getPixel(x, served.getHeight() / 2) != served.getPixel(x, served.getHeight() / 2)) {
				return false;
			}
		}
		return true;
	}

	/** The TOP banner's picture in the catalog slot at (400,390) of the top menu. */
	private boolean topSlotShows(String image) {
		// A single pixel at (20,40) of the image, compared with the screen at the slot origin plus
		// that offset.
		return served("banner/" + image).getPixel(20, 40) == device.screenshot().getPixel(400 + 20, 390 + 40);
	}

	@Test
	public void theUpdatingBannerAfterRegistrationShowsItsImageAndItsJumpOpensTheSequelSelect() {
		firstLaunch();
		device.type(0, "Alice");
		device.type(1, "Smith");
		device.tap(400, 385);
		waitFor("the UPDATING banner", () -> shows(AppKoiGame.banner_topObj, "srv_banner_updating.png"));

		// Its url is JUMP_ZOKUHEN.
		device.tap(400, 220);
		// Genre 2 is the sequel column of CommonDef.SCENARIO_START_ID.
		waitFor("the sequel's character select", () -> inMenu(3) && view().canvasMenu.getGenreId() == 2);
		assertFalse(AppKoiGame.banner_topObj.isShown());
	}

	@Test
	public void aNewerListReplacesTheBannersAtTheNextStartAndAWebLinkAsksFirst() {
		toTopMenu();
		String site = server.url() + "/site/index.html";
		server.banalistVersion = 3;
		// Each row is image, type, url, an empty field and a character id, ended by CRLF. The
		// newer version makes the next start take these rows.
		server.banalistRows = "srv_banner_end.png,UPDATING," + site + ",,\r\n"
			+ "srv_banner_saveend.png,TOP," + site + ",,\r\n"
			+ "srv_banner_ending.png,ENDING,JUMP_HONPEN,,\r\n"
			+ "srv_banner_end.png,END,JUMP_HOME,,\r\n"
			+ "srv_banner_saveend.png,SAVEEND,JUMP_HOME,,\r\n";
		relaunch();
		waitFor("the new UPDATING banner", () -> inMenu(0) && shows(AppKoiGame.banner_topObj, "srv_banner_end.png"));

		device.tap(400, 220);
		waitForDialog("go to our website?");
		device.press("No");
		// No leaves the app running, and no intent has left it.
		assertTrue(device.leftApp.isEmpty());
		device.tap(400, 220);
		waitForDialog("go to our website?");
		device.press("Yes");
		waitFor("the browser", () -> !device.leftApp.isEmpty());
		assertEquals(Intent.ACTION_VIEW, device.leftApp.get(0).getAction());
		assertEquals(site, device.leftApp.get(0).getDataString());
		// "Quit application and go to our website?": the game ends as the browser comes up.
		waitFor("the app to end", () -> device.top() == null);

		// The new list stays; other rows under the same version replace nothing.
		server.banalistRows = null;
		relaunch();
		waitFor("the top menu", () -> inMenu(0));
		// Gives the top slot time to be drawn before the single-pixel check.
		device.run(500);
		// The TOP row of version 3 is still in force after the empty reply.
		assertTrue(topSlotShows("srv_banner_saveend.png"));
	}

	@Test
	public void theStorysBannersShowTheirImagesCloseWithTheirButtonAndJumpInTheApp() {
		toTopMenu();
		// At the last line of an owned story (CanvasGame): ENDING, whose url is JUMP_HONPEN.
		startOwnedStory(1, 334, "alice@example.com");
		waitFor("the ENDING banner", () -> {
			if (!AppKoiGame.banner_topObj.isShown()) {
				// Taps only while no banner shows, so the text advances without dismissing the
				// banner once it appears.
				device.tap(400, 250);
			}
			return shows(AppKoiGame.banner_topObj, "srv_banner_ending.png");
		});
		device.tap(400, 220);
		waitFor("the main story's character select", () -> inMenu(3) && view().canvasMenu.getGenreId() == 0);
		assertFalse(AppKoiGame.banner_topObj.isShown());

		// After the after-chapter save prompt's Cancel (GameSaveMenu): END.
		BannerMan.showScenerioEndSaveBanner(BannerMan.BANNER_TYPE_END, false);
		waitFor("the END banner", () -> shows(AppKoiGame.banner_saveCancelObj, "srv_banner_end.png"));
		device.tap(400, 390);
		waitFor("the END banner to close", () -> !AppKoiGame.banner_saveCancelObj.isShown());

		// After a save from the game menu (GameSaveMenu): SAVEEND; closing it ends the save menu.
		BannerMan.showSaveCompleteBannerDialog(BannerMan.BANNER_TYPE_SAVEEND, view().canvasGame.gameSaveMenuObj);
		waitFor("the SAVEEND banner", () -> shows(AppKoiGame.banner_saveObj, "srv_banner_saveend.png"));
		device.tap(400, 390);
		waitFor("the SAVEEND banner to close", () -> !AppKoiGame.banner_saveObj.isShown());
		assertEquals(5, view().canvasGame.gameSaveMenuObj.saveMode);

		// After the save prompt's OK: END again, whose url is JUMP_HOME.
		BannerMan.showScenerioEndSaveBanner(BannerMan.BANNER_TYPE_END, true);
		waitFor("the END banner", () -> shows(AppKoiGame.banner_saveObj, "srv_banner_end.png"));
		device.tap(400, 220);
		waitFor("the top menu", () -> inMenu(0) && !AppKoiGame.banner_saveObj.isShown());
	}

	@Test
	public void aSideStoryBannerOfTheCrLfListTakesItsCharacterIdToTheSideStorySelect() {
		toTopMenu();
		server.banalistVersion = 3;
		// The last field "1" is the character id checked against GameDataMan.charaId below. Genre
		// 3 is the side story.
		server.banalistRows = "srv_banner_updating.png,UPDATING,JUMP_BANGAIHEN,,1\r\n"
			+ "srv_banner_top.png,TOP,JUMP_HOME,,\r\n"
			+ "srv_banner_ending.png,ENDING,JUMP_HONPEN,,\r\n"
			+ "srv_banner_end.png,END,JUMP_HOME,,\r\n"
			+ "srv_banner_saveend.png,SAVEEND,JUMP_HOME,,\r\n";
		relaunch();
		waitFor("the new UPDATING banner", () -> inMenu(0) && shows(AppKoiGame.banner_topObj, "srv_banner_updating.png"));
		device.tap(400, 220);
		waitFor("the side story's character select", () -> inMenu(3) && view().canvasMenu.getGenreId() == 3);
		assertEquals("1", GameDataMan.charaId);
	}

	@Test
	public void aBannerImageNotStoredYetIsFetchedWithoutHoldingTheUiThread() throws Exception {
		firstLaunch();
		// Deleting the stored copy forces a download the next time the banner is shown.
		AndroidSystem.con.deleteFile("srv_banner_updating.png");
		String image = "/src/img/mkt_lead/srv_banner_updating.png";
		// The count before the download, so exactly one new request can be checked.
		int fetched = Collections.frequency(server.requests, image);
		// While the server holds the image's request, a look at what the UI (this) thread runs.
		Thread ui = Thread.currentThread();
		List<String> uiRuns = new CopyOnWriteArrayList<>();
		Thread look = new Thread(() -> {
			try {
				// Polls up to 20 s (2000 x 10 ms) for the image request, then waits 500 ms. With
				// the 1500 ms server delay, the reply is still pending when the UI thread's stack
				// is taken.
				for (int i = 0; i < 2000 && Collections.frequency(server.requests, image) == fetched; i++) {
					Thread.sleep(10);
				}
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
			for (StackTraceElement e : ui.getStackTrace()) {
				uiRuns.add(e.getMethodName());
			}
		});
		look.start();
		// Set before the tap that leads to the image request.
		server.delay = 1500;
		device.type(0, "Alice");
		device.type(1, "Smith");
		device.tap(400, 385);
		waitFor("the UPDATING banner", () -> shows(AppKoiGame.banner_topObj, "srv_banner_updating.png"));
		look.join();
		assertEquals(fetched + 1, Collections.frequency(server.requests, image));
		// downloadImgFromServer on the UI stack while the reply is held would mean the download
		// blocks the UI thread.
		assertFalse(uiRuns.contains("downloadImgFromServer"));
	}
}
