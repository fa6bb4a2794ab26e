package com.renralia.g.ouji.en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.renralia.AndroidSystem;
import com.renralia.g.menu.MenuStillViewer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The album: characters, thumbnails locked until a finished scenario unlocks them, a still, the tabs. */
public class AlbumTest extends GameTest {

	@Test
	public void theFinishedProloguesStillOpensWithItsCaptionScrollsAndSavesAndTheTabsSwitchLists() throws Exception {
		toTopMenu();
		device.tap(586, 353);
		waitFor("the characters", () -> inMenu(5));
		device.tap(230, 155);
		// Before any scenario is finished, each thumbnail shows the no_image picture.
		waitFor("character 1's scenes", () -> thumbnail(1, AndroidSystem.getBitmap(R.drawable.no_image)));

		backToTheTopMenu();
		playThePrologue();
		backToTheTopMenu();
		device.tap(586, 353);
		waitFor("the characters", () -> inMenu(5));
		device.tap(230, 155);
		// The prologue unlocks position 2 of character 1, matching SAM_LIST[1][1]. Position 1
		// stays locked, as the next line checks.
		waitFor("scene 2, unlocked", () -> thumbnail(1, file("sm_m1_02")));
		assertTrue(thumbnail(0, AndroidSystem.getBitmap(R.drawable.no_image)));

		// The still, with its title and introduction from mast_chara_image and the player's name.
		MenuStillViewer album = view().canvasMenu.menuStillViewerObj;
		// Inside thumbnail index 1, which spans x 240 to 380 and y 75 to 180.
		device.tap(310, 127);
		waitFor("the still", () -> "Story 1 - Scene 2".equals(field(album, "still_title")));
		assertEquals("Scene 2 of story 1, remembered by Alice Smith.", field(album, "still_introduction"));
		device.drag(400, 400, 400, 100);
		waitFor("the still to scroll", () -> (Integer) field(album, "still_img_y") < 0);

		device.tap(750, 35);
		waitForDialog("Do you want to save this image?");
		device.press("YES");
		waitForDialog("The image has been successfully saved");
		device.press("OK");
		// The saved PNG must match the downloaded still of the same index in height and in one
		// sample pixel.
		byte[] png = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "gamestudio/Princess/st_m1_02.png").toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
		Bitmap still = file("st_m1_02");
		assertEquals(still.getHeight(), saved.getHeight());
		assertEquals(still.getPixel(400, 200), saved.getPixel(400, 200));

		// The tabs: the sequel's scenes of character 1 are locked, the main story's are not.
		device.tap(50, 35);
		waitFor("the scenes", () -> thumbnail(1, file("sm_m1_02")));
		device.tap(620, 33);
		waitFor("the sequel's scenes", () -> thumbnail(1, AndroidSystem.getBitmap(R.drawable.no_image)));
		device.tap(535, 33);
		waitFor("the main story's scenes", () -> thumbnail(1, file("sm_m1_02")));
	}

	/** Top menu -> Main -> Start -> Prologue, played to its end with the first answer, saving at the chapter's end. */
	private void playThePrologue() {
		toStoryList();
		device.tap(400, 173);
		waitFor("the prologue", () -> view().viewMode == 12);
		CanvasGame game = view().canvasGame;
		// Capped at two minutes so a stuck scene ends the loop. The waitFor after the loop then
		// fails with its label.
		long end = System.currentTimeMillis() + 120000;
		while (view().viewMode == 12 && System.currentTimeMillis() < end) {
			if (AppKoiGame.banner_saveObj.isShown()) {
				device.tap(400, 390);
			} else if (game.gameTask == 5) {
				device.tap(400, 314);
			} else if (game.isGameStatus(game.GAME_SELECT_BIT) && game.noSelect) {
				device.tap(400, 130);
			} else {
				// Next page; a tap here misses the answers, the save prompt and character select.
				device.tap(150, 300);
			}
			device.run(200);
		}
		waitFor("character select after the prologue", () -> inMenu(3));
	}

	private void backToTheTopMenu() {
		// Up to five back taps, each given 1.5 s to reach the top menu. waitFor then fails if none
		// did.
		for (int i = 0; i < 5 && !inMenu(0); i++) {
			device.tap(50, 35);
			device.runUntil(() -> inMenu(0), 1500);
		}
		waitFor("the top menu", () -> inMenu(0));
	}

	/** A downloaded picture, stored under its name without the extension. */
	private static Bitmap file(String name) {
		byte[] b = AndroidSystem.loadFileData(name);
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/** True when the thumbnail at that index of the 4x2 grid from (75,75) shows that picture. */
	private boolean thumbnail(int index, Bitmap picture) {
		Bitmap screen = device.screenshot();
		// Cells are 140x105 with 25 and 15 px gaps, so index 5 starts at (240, 195).
		int x = 75 + (140 + 25) * (index % 4);
		int y = 75 + (105 + 15) * (index / 4);
		// 7 x 5 sample points inside the cell, every 20 px starting at 10.
		for (int dy = 10; dy < 105; dy += 20) {
			for (int dx = 10; dx < 140; dx += 20) {
				// Only RGB is compared, with alpha masked off.
				if ((screen.getPixel(x + dx, y + dy) & 0xffffff) != (picture.getPixel(dx, dy) & 0xffffff)) {
					return false;
				}
			}
		}
		return true;
	}

	@Test
	public void aTapBetweenTheScenarioTabsKeepsTheChosenTab() {
		toTopMenu();
		device.tap(586, 353);
		waitFor("the characters", () -> inMenu(5));
		device.tap(230, 155);
		MenuStillViewer album = view().canvasMenu.menuStillViewerObj;
		waitFor("character 1's scenes", () -> (Integer) field(album, "step") == 1);
		device.tap(640, 33);
		waitFor("the sequel's tab", () -> (Integer) field(album, "scenario_mode") == 2);
		// Just left of the sequel's tab, right of the main story's.
		device.tap(588, 33);
		// A full second of frames, so a tab change caused by the tap would have shown.
		device.run(1000);
		assertEquals(2, field(album, "scenario_mode"));
	}

}
