/*
 * Plays the story through the game view and reads its state by reflection. position() gives the
 * sheet, line and page counters, selected() the recorded answers, and gameTask and menuMode tell
 * whether a page, the game menu, the log, an error or the save prompt is up. Steps are built from
 * tapUntil, which repeats a tap up to three times because the game can drop one, and from next(),
 * which waits until a page is fully shown before tapping. Some tests rewrite the scenario and
 * chart tables in the view's SQLite database to steer which chapter follows. Others make one
 * server path fail, to reach the retry and error paths.
 */
package com.renralia.g.ouji.en;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.View;

import com.renralia.g.biton.ExtGraphics;
import com.renralia.g.menu.MenuOption;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/**
 * Playing the story: the prologue from the stand-in server (content/story/prologue: chapter p0001
 * with two sheets and a choice of four answers, then p0002), pages, choices, chapter ends, the
 * game menu (save, log, settings, end game) and the error paths of a chapter's end.
 */
public class StoryTest extends GameTest {

	@Test
	public void prologueDownloadsAndShowsItsPagesLineByLine() {
		startPrologue();

		assertTrue(server.requests.contains("/src/mkt_story/prologue/p0001.dat"));
		assertEquals("1/0/0", position());
		waitFor("the whole first page", () -> game().isTextViewEnd());
		Bitmap hall = served("story/prologue/hall.png");
		Bitmap screen = device.screenshot();
		assertEquals("background", hall.getPixel(20, 200), screen.getPixel(20, 200));
		// The character's pixel (150,130) lands at screen (400,170), so its image is drawn 250
		// right and 40 down.
		assertEquals("character", served("story/prologue/leon.png").getPixel(150, 130), screen.getPixel(400, 170));
		assertNotEquals("text box", hall.getPixel(150, 400), screen.getPixel(150, 400));
		// The text box covers (150,400), while at (150,280) the background shows through on a
		// narration page.
		assertEquals("narration has no name box", hall.getPixel(150, 280), screen.getPixel(150, 280));
		next();
		assertEquals("1/0/1", position());
		// A speaker's page draws a name box over (150,280), where the narration page showed the
		// background.
		assertNotEquals("a speaker's name box", hall.getPixel(150, 280), device.screenshot().getPixel(150, 280));
		next();
		assertEquals("1/0/2", position());
		assertEquals("Alice", AppKoiGame.getGameDataMan().view_names[0]);
		next();
		next();
		next();
		next();
		assertEquals("1/1/0", position());
	}

	@Test
	public void choiceListTurnsBlinksTheAnswerRecordsItAndLeadsToTheNextSheet() {
		startPrologue();
		toChoices();

		assertEquals("1/1/2", position());
		assertEquals(4, game().selectCount);
		// The list shows three rows, at y 130, 240 and 350 (130 + 110 × row, as playChapterOne
		// taps). Turned once, it starts at the second answer.
		tapUntil(400, 455, "the list to turn (down arrow)", () -> game().selectViewIdx == 1);
		// The third row now shows the fourth answer.
		tapUntil(400, 350, "the answer", () -> selected()[1] != 0);
		// The blink effect's flag is up while the chosen answer is being shown.
		assertTrue(ExtGraphics.onSelectBlinkEffect);
		// The first pair records answer 4 on sheet 1.
		assertArrayEquals(new byte[] {1, 4}, Arrays.copyOf(selected(), 2));
		waitFor("the fourth answer's line", () -> !choosing() && position().equals("1/5/0"));
		next();
		assertEquals("2/0/0", position());
	}

	@Test
	public void chapterEndChainsToTheNextChapterOffersToSaveAndTheLastEndsInCharacterSelect() throws Exception {
		startPrologue();
		// Row 1 of the list is the second answer.
		playChapterOne(1);

		// Answer 2 scores 20 (mast_score), which the chart's score row takes to p0002.
		waitFor("the save prompt", () -> game().gameTask == 5);
		assertEquals("p0002", AppKoiGame.getGameDataMan().app_name);
		assertEquals(20, AppKoiGame.getGameDataMan().getScore());
		assertTrue(server.requests.contains("/src/mkt_story/prologue/p0002.dat"));
		Map<String, String> mail = server.mails.get(0);
		// The chapter end sends the server a record of the chapter finished and the registered
		// first and last names.
		assertEquals(Arrays.asList("p0001", "Alice", "Smith"), Arrays.asList(mail.get("sid"), mail.get("fname"), mail.get("lname")));
		// The OK on the END banner saves to slot 0 under the next chapter's name.
		tapUntil(400, 314, "the END banner (OK)", () -> shown(AppKoiGame.banner_saveObj));
		ScratchPadMan slot = new ScratchPadMan();
		assertTrue(slot.loadScratchpad(0));
		assertEquals("p0002", slot.getScenarioName());
		tapView(AppKoiGame.banner_saveObj.findViewById(R.id.button_close));
		waitFor("the banner to close", () -> !shown(AppKoiGame.banner_saveObj));
		while (view().viewMode == 12) {
			// Pages through p0002 until the story leaves view mode 12. As the prologue's last
			// chapter, it ends in character select.
			next();
		}
		waitFor("character select", () -> inMenu(3));
	}

	@Test
	public void tapsPlayTheirSoundEffectAndAChaptersMusicLoops() {
		startPrologue();
		playChapterOne(1);
		waitFor("the save prompt", () -> game().gameTask == 5);
		tapUntil(400, 314, "the save prompt's answer", () -> game().gameTask != 5);

		// field() reads a private field by name; soundplayer is the player the latest tap's effect
		// used.
		MediaPlayer effect = (MediaPlayer) field(AppKoiGame.getMediaMan(), "soundplayer");
		// A short effect may already have finished, so either state is accepted.
		assertTrue(EnumSet.of(State.STARTED, State.PLAYBACK_COMPLETED).contains(shadowOf(effect).getState()));
		// p0002's music player is created only once the chapter starts, so the wait comes first.
		waitFor("p0002's music (bgm01)", () -> field(AppKoiGame.getMediaMan(), "bgmplayer") != null);
		MediaPlayer music = (MediaPlayer) field(AppKoiGame.getMediaMan(), "bgmplayer");
		assertEquals("bgm01", field(AppKoiGame.getMediaMan(), "bgm"));
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());
	}

	@Test
	public void gameMenuSavesOrCancelsAndContinueResumesTheSlot() throws Exception {
		startPrologue();
		toChoices();
		// Row 0, at y 130, is the first answer.
		tapUntil(400, 130, "the first answer", () -> selected()[1] != 0);
		waitFor("the answer's line", () -> !choosing());
		next();
		next();
		// After the first answer's line, two taps reach sheet 2, page 1, the position the save
		// must record.
		assertEquals("2/0/1", position());

		openMenu();
		tapUntil(400, 158, "the save question", () -> device.dialogText().contains("Save your progress?"));
		device.press("YES");
		waitFor("the save-complete banner", () -> shown(AppKoiGame.banner_saveObj));
		ScratchPadMan slot = new ScratchPadMan();
		assertTrue(slot.loadScratchpad(0));
		// The slot holds the chapter name and the sheet, line and page, read back as "p0001
		// 2/0/1".
		assertEquals("p0001 2/0/1", slot.getScenarioName() + " " + slot.getPlayObjectId() + "/" + slot.getPlayTextId() + "/" + slot.getPlayTextTextsId());
		tapView(AppKoiGame.banner_saveObj.findViewById(R.id.button_close));
		// Closing the save banner returns to the game menu, mode 0.
		waitFor("the game menu", () -> !shown(AppKoiGame.banner_saveObj) && game().menuMode == 0);
		tapUntil(400, 158, "the save question", () -> device.dialogText().contains("Save your progress?"));
		device.press("NO");
		// "NO" ends in the cancel message, and the slot keeps the earlier save.
		waitForDialog("Save cancelled");
		device.press("OK");

		relaunch();
		waitFor("the top menu", () -> inMenu(0) && AppKoiGame.banner_topObj.isShown());
		device.tap(400, 390);
		waitFor("the banner to close", () -> !AppKoiGame.banner_topObj.isShown());
		tapUntil(572, 82, "the main menu", () -> inMenu(1));
		tapUntil(400, 235, "the saved slots (Continue)", () -> inMenu(2));
		Map<?, ?> slots = (Map<?, ?>) field(view().canvasMenu, "scenariosList");
		// scenariosList maps slot number to "name@value": slot 0 holds the prologue's first part,
		// and slot 1 is empty with -1.
		assertEquals("Prologue - Part 1@0", slots.get("0"));
		assertEquals("No data@-1", slots.get("1"));
		tapUntil(400, 75, "the saved game", () -> view().viewMode == 12);
		assertEquals("2/0/1", position());
		// Continuing restores the recorded answer as well as the position: answer 1 on sheet 1.
		assertArrayEquals(new byte[] {1, 1}, Arrays.copyOf(selected(), 2));
	}

	@Test
	public void logStepsThroughTheLinesReadScrollsAndCloses() {
		startPrologue();
		for (int i = 0; i < 6; i++) {
			next();
		}
		openMenu();
		// The log is game task 2.
		tapUntil(238, 251, "the log", () -> game().gameTask == 2);

		assertEquals(1, GameTextHistoryMan.historyTextIdx);
		tapUntil(47, 232, "the line before (left arrow)", () -> GameTextHistoryMan.historyTextIdx == 0);
		// Its six pages overflow the log: a drag upwards scrolls it, one downwards back.
		device.drag(400, 420, 400, 100);
		assertTrue((int) field(AppKoiGame.getTextHistoryMan(), "history_view_top") > 0);
		device.drag(400, 100, 400, 420);
		// Two downward drags bring the top of the view back to 0 after the one upward drag.
		device.drag(400, 100, 400, 420);
		assertEquals(0, field(AppKoiGame.getTextHistoryMan(), "history_view_top"));
		tapUntil(734, 232, "the line after (right arrow)", () -> GameTextHistoryMan.historyTextIdx == 1);
		device.drag(600, 300, 200, 300);
		// A leftward drag steps back a line, and a rightward one forward, like the arrows.
		assertEquals(0, GameTextHistoryMan.historyTextIdx);
		device.drag(200, 300, 600, 300);
		assertEquals(1, GameTextHistoryMan.historyTextIdx);
		tapUntil(736, 53, "the game (close)", () -> game().gameTask == 0);
		// Closing the log leaves the reading position where it was.
		assertEquals("1/1/0", position());
	}

	@Test
	public void speedButtonsAutoAdvanceUntilATapAndVolumeAndVibrationOutliveARestart() {
		startPrologue();
		openSettings();
		// The target is one above the current volume: up twice, then down once.
		int volume = GameDataMan.op_volume + 1;
		tapUntil(MenuOption.mkey_x + 360, MenuOption.mkey_y + 20, "the volume up", () -> GameDataMan.op_volume == volume);
		tapUntil(MenuOption.mkey_x + 360, MenuOption.mkey_y + 20, "the volume up", () -> GameDataMan.op_volume == volume + 1);
		tapUntil(MenuOption.mkey_x + 20, MenuOption.mkey_y + 20, "the volume down", () -> GameDataMan.op_volume == volume);
		// The target flips the current vibration between 0 and 1. The switch to tap is at onkey_x
		// + 60 for a target of 1 and at onkey_x + 180 for a target of 0.
		int vibration = 1 - GameDataMan.op_vibration;
		tapUntil(MenuOption.onkey_x + 60 + 120 * (1 - vibration), MenuOption.onkey_y + 25, "the vibration switch",
				() -> GameDataMan.op_vibration == vibration);
		tapUntil(736, 53, "the game menu (settings closed)", () -> game().menuMode == 0);
		// The first close leaves the settings for the game menu, and the second leaves the menu
		// for the page.
		tapUntil(736, 53, "the game (menu closed)", () -> game().gameTask == 0);

		// Each speed turns pages by itself, and a tap stops it (auto-advance also stops by itself at
		// the choice, which an answer gets past, so only the first stop, far from it, surely comes from
		// the tap); fast-forward runs to the choice or to the chapter's end.
		int[] speeds = {0, 1, 2, -1};
		// Button j sets speeds[j]; the last one, -1, is fast-forward.
		for (int j = 0; j < speeds.length; j++) {
			if (choosing()) {
				tapUntil(400, 130, "an answer", () -> !choosing());
			}
			String at = position();
			openSettings();
			// Button j sits at x = mkey_x + 125 × j + 60, so button 2 is at mkey_x + 310.
			tapUntil(MenuOption.mkey_x + j * 125 + 60, MenuOption.onkey_y - 75, "speed button " + j, () -> game().gameTask != 1);
			assertEquals(speeds[j], GameDataMan.auto_play_speed);
			waitFor("a page to turn by itself at speed " + speeds[j], () -> !position().equals(at));
			if (j < 3) {
				tapUntil(400, 200, "a tap to stop it", () -> !autoAdvancing());
			} else {
				waitFor("fast-forward to stop", () -> !autoAdvancing() && (choosing() || game().gameTask == 5));
			}
			if (j == 0) {
				// Once a tap stops speed 0, auto_play_speed reads -1.
				assertEquals(-1, GameDataMan.auto_play_speed);
			}
		}

		GameDataMan.op_volume = -1;
		// With both set to -1, the values read after the relaunch can only be the ones stored
		// earlier in this test.
		GameDataMan.op_vibration = -1;
		relaunch();
		waitFor("the top menu", () -> inMenu(0) && AppKoiGame.banner_topObj.isShown());
		device.tap(400, 390);
		waitFor("the banner to close", () -> !AppKoiGame.banner_topObj.isShown());
		startPrologueFromTheTopMenu();
		assertEquals(volume, GameDataMan.op_volume);
		assertEquals(vibration, GameDataMan.op_vibration);
	}

	@Test
	public void endGameAsksFirstNoKeepsTheGameMenuYesGoesToTheTopMenu() {
		startPrologue();
		openMenu();

		tapUntil(400, 344, "the question", () -> device.dialogText().contains("Unsaved data will be deleted"));
		device.press("NO");
		// "NO" leaves game task 1 with the menu in mode 0 and no dialog up.
		waitFor("the game menu", () -> game().gameTask == 1 && game().menuMode == 0 && device.dialogText().isEmpty());
		tapUntil(400, 344, "the question", () -> device.dialogText().contains("Unsaved data will be deleted"));
		device.press("YES");
		waitFor("the top menu", () -> inMenu(0));
	}

	@Test
	public void missingNextChapterOffersARetryWhichGoesOnOnceItIsBackAndTheSavePromptCancels() throws Exception {
		startPrologue();
		server.missingPrefix = "/src/mkt_story/prologue/p0002.dat";
		// Row 0 ends chapter one on the first answer, whose next chapter, p0002, is now missing.
		playChapterOne(0);

		waitForDialog("Do you want to try again?");
		server.missingPrefix = null;
		// The file is served again before "Yes", so the retry loads p0002 and reaches its save
		// prompt.
		device.press("Yes");
		waitFor("the save prompt", () -> game().gameTask == 5);
		assertEquals("p0002", AppKoiGame.getGameDataMan().app_name);
		tapUntil(400, 401, "the END banner (Cancel)", () -> shown(AppKoiGame.banner_saveCancelObj));
		// The cancel on the END banner leaves slot 0 empty.
		assertFalse(new ScratchPadMan().loadScratchpad(0));
	}

	@Test
	public void chapterWithNeitherAChartRowNorClearFlagEndsInError200() throws Exception {
		startPrologue();
		// With no chart row left and chapter one not the last, the chapter end finds nowhere to
		// go.
		view().sqlite.deleteData("mast_scenario_chart", null);
		playChapterOne(2);

		waitFor("the error", () -> game().gameTask == 3);
		assertTrue(((String[]) field(AppKoiGame.getErrorDialog(), "menuStrArray"))[0].startsWith("The game data does not exist.(200)"));
		tapUntil(400, 300, "the top menu", () -> inMenu(0));
	}

	@Test
	public void emptyChapterOfAStoryOffersARetryWhenItStartsAndWhenItsSaveContinuesWhereNoEndsInAnError() throws Exception {
		toTopMenu();
		server.missingPrefix = "/src/mkt_story/1/m0101.dat";
		// Story 1's first chapter fails as the story starts, so the retry question comes before
		// any page.
		registerMailForOwnedStory(1, 334, "bob@example.com");
		waitForDialog("Do you want to try again?");
		server.missingPrefix = null;
		device.press("Yes");
		waitFor("the chapter", () -> view().viewMode == 12 && game().gameTask == 0);
		assertEquals("m0101", AppKoiGame.getGameDataMan().app_name);
		next();
		openMenu();
		tapUntil(400, 158, "the save question", () -> device.dialogText().contains("Save your progress?"));
		device.press("YES");
		waitFor("the save-complete banner", () -> shown(AppKoiGame.banner_saveObj));

		// Each pass relaunches and makes m0101 fail again for the continue. "No" then shows error
		// 30 in menu 16, and "Yes", with the file back, resumes the saved page.
		for (String answer : new String[] {"No", "Yes"}) {
			relaunch();
			waitFor("the top menu", () -> inMenu(0));
			device.run(500);
			// After a relaunch the top banner may or may not be up, so it is closed only when
			// shown.
			if (AppKoiGame.banner_topObj.isShown()) {
				device.tap(400, 390);
				waitFor("the banner to close", () -> !AppKoiGame.banner_topObj.isShown());
			}
			tapUntil(572, 82, "the main menu", () -> inMenu(1));
			tapUntil(400, 235, "the saved slots (Continue)", () -> inMenu(2));
			server.missingPrefix = "/src/mkt_story/1/m0101.dat";
			tapUntil(400, 210, "the saved game", () -> device.dialogText().contains("Do you want to try again?"));
			// The failure is set only for the continue tap and is cleared before the answer, so
			// that "Yes" can load the chapter.
			server.missingPrefix = null;
			device.press(answer);
			if (answer.equals("No")) {
				waitFor("the error", () -> inMenu(16));
				assertTrue(((String[]) field(AppKoiGame.getErrorDialog(), "menuStrArray"))[0].startsWith("An error has occurred(30)"));
			}
		}
		waitFor("the saved page", () -> view().viewMode == 12 && position().equals("1/0/1"));
	}

	// ---- steps

	/** A new install, registered, then Top menu -> Main -> Start -> Prologue, up to its first page. */
	private void startPrologue() {
		toTopMenu();
		startPrologueFromTheTopMenu();
	}

	private void startPrologueFromTheTopMenu() {
		// (572,82) opens the main menu from the top menu.
		tapUntil(572, 82, "the main menu", () -> inMenu(1));
		tapUntil(400, 173, "the story menu (Start)", () -> inMenu(2));
		tapUntil(400, 173, "the prologue", () -> view().viewMode == 12);
	}

	/** Once the page shows in full, a tap: on to the next page, line, sheet, choice or chapter end. */
	private void next() {
		String at = position();
		// The position is taken before the wait, and the tap counts as taken once anything listed
		// moves on.
		waitFor("the whole page", () -> game().isTextViewEnd());
		tapUntil(400, 200, "the page after " + at,
				() -> !position().equals(at) || choosing() || game().gameTask != 0 || view().viewMode != 12);
	}

	private void toChoices() {
		while (!choosing()) {
			next();
		}
		// Before an answer is tapped, noSelect must be set as well as the choice bit.
		waitFor("the choice list", () -> game().noSelect);
	}

	/** From the first page through the answer in that row of the list to the chapter's end. */
	private void playChapterOne(int row) {
		toChoices();
		// Rows are 110 apart from y 130: row 0 is at 130, row 1 at 240 and row 2 at 350.
		tapUntil(400, 130 + 110 * row, "the answer", () -> selected()[1] != 0);
		waitFor("the answer's line", () -> !choosing());
		// Pages on until game task 0 ends: a save prompt, an error or another task.
		while (game().gameTask == 0) {
			next();
		}
	}

	private void openMenu() {
		tapUntil(750, 50, "the game menu", () -> game().gameTask == 1 && game().menuMode == 0);
	}

	private void openSettings() {
		openMenu();
		// The later settings taps are computed from MenuOption's static key positions, so onkey_y
		// must be nonzero first.
		tapUntil(573, 251, "the settings", () -> game().menuMode == 4 && MenuOption.onkey_y > 0);
		device.run(100);
	}

	/**
	 * Taps until the game has taken the tap. The game thread reads a release's flags while the UI
	 * thread is still setting them, and then drops the tap (CanvasViewMan.onTouchEvent, getKey).
	 */
	private void tapUntil(int x, int y, String what, BooleanSupplier taken) {
		// Taps again only while the condition is still false, and waits up to 3 seconds after each
		// tap.
		for (int i = 0; i < 3 && !taken.getAsBoolean(); i++) {
			device.tap(x, y);
			device.runUntil(taken, 3000);
		}
		// After three tries, this last wait either sees the tap taken or fails, naming what was
		// awaited.
		waitFor(what, taken);
	}

	private void tapView(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Taps the view's centre in window coordinates; for example, a 100 by 40 button at
		// (300,200) is tapped at (350,220).
		device.tap(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
	}

	// ---- what the game shows

	private static CanvasGame game() {
		return view().canvasGame;
	}

	/** sheet/S-line/page of the page on screen. */
	private static String position() {
		// Three private counters of CanvasGame, read by reflection and joined with slashes.
		return field(game(), "sptScenarioNo") + "/" + field(game(), "sptTextNo") + "/" + field(game(), "sptTextTextID");
	}

	private static boolean choosing() {
		return game().isGameStatus(game().GAME_SELECT_BIT);
	}

	private static boolean autoAdvancing() {
		return game().isGameStatus(game().GAME_AUTOSKIP_BIT);
	}

	/** The recorded (sheet, answer) pairs. */
	private static byte[] selected() {
		return AppKoiGame.getGameDataMan().getSelectData();
	}

	private static boolean shown(View banner) {
		return banner.getVisibility() == View.VISIBLE;
	}

	@Test
	public void whiteOutAtALinesEndAndBlackInAtTheNextEndAndThePagesGoOn() {
		startPrologue();
		GameText sheet = (GameText) field(game(), "game_currentGameText");
		sheet.texts.elementAt(0).text_brind = 7;
		sheet.texts.elementAt(1).text_brind = 4;

		for (int i = 0; i < 6; i++) {
			next();
		}
		assertEquals("1/1/0", position());
		next();
		assertEquals("1/1/1", position());
	}

	@Test
	public void websiteQuestionAnsweredWhileItsRunsQueueAsksNoMore() throws Exception {
		startPrologue();
		openMenu();
		// Game menu mode 2, the website question (no game menu button opens it now).
		game().setGameMenuMode(2);
		waitForDialog("go to the Contact Us webpage?");
		// A busy UI thread: the game's per-frame runs queue up behind the answer.
		Thread.sleep(300);
		device.press("No");
		waitFor("the top menu", () -> inMenu(0));
		device.run(500);
		// Half a second on the top menu, and no question has come back.
		assertEquals("", device.dialogText());
	}

	@Test
	public void eachSoundEffectReleasesThePlayerOfTheOneBefore() {
		toTopMenu();
		device.tap(572, 82);
		waitFor("the story menu", () -> inMenu(1));
		MediaPlayer first = (MediaPlayer) field(AppKoiGame.getMediaMan(), "soundplayer");
		device.tap(400, 173);
		waitFor("the next effect", () -> field(AppKoiGame.getMediaMan(), "soundplayer") != first);
		// Once the next effect has its own player, the earlier player has been released and is in
		// the END state.
		assertEquals(State.END, shadowOf(first).getState());
	}

	@Test
	public void aLineWithTwoCharactersDrawsEachAtItsHeightAndTheChartFollowsTheLatestChoice() {
		startPrologue();
		leadTo("p0003");
		// From p0003, this row goes to p0002 when sheet 2 of p0003 was answered 1. The next row
		// has no check and goes to p0001, so ending in p0002 shows that the choice row matched.
		chartRow("p0003", "p0002", "1", "p0003", "2", "1", "0", "0", "0");
		chartRow("p0003", "p0001", "0", "", "0", "0", "0", "0", "0");
		playChapterOne(0);
		waitFor("p0003's save prompt", () -> game().gameTask == 5);
		tapUntil(400, 314, "the END banner (OK)", () -> shown(AppKoiGame.banner_saveObj));
		tapView(AppKoiGame.banner_saveObj.findViewById(R.id.button_close));
		waitFor("p0003's first page", () -> !shown(AppKoiGame.banner_saveObj) && game().gameTask == 0 && game().isTextViewEnd());

		// Leon (right, 440 high) stands 40 lower than the screen's top; the guard (left, also 440
		// high, 800 wide from x -400) as well, not by Leon's 40 further down.
		assertEquals("the guard's body", served("story/prologue/guard.png").getPixel(600, 170), device.screenshot().getPixel(200, 210));
		// Answers on sheet 1, then on sheet 2 (two to a list, the first at y 145-225): the chart's row
		// for sheet 2's first answer leads on.
		for (int k = 1; k <= 3; k += 2) {
			// selected() holds (sheet, answer) pairs, so index 1 is the first answer and index 3
			// the second.
			int at = k;
			toChoices();
			tapUntil(400, 185, "the first answer", () -> selected()[at] != 0);
			waitFor("the answer's line", () -> !choosing());
		}
		while (game().gameTask == 0) {
			next();
		}
		waitFor("p0002's save prompt", () -> game().gameTask == 5);
		// Both first answers lead through p0003's chart to p0002.
		assertEquals("p0002", AppKoiGame.getGameDataMan().app_name);
	}

	@Test
	public void aChoiceRowOfTheChartDoesNotMatchAChapterWithoutChoices() {
		// Story 1's chapter has no choice; made not the last, with a save prompt after it, its
		// chart's choice row cannot match and the row after it leads on.
		toTopMenu();
		startOwnedStory(1, 334, "alice@example.com");
		// Story 1's chapter is made not the last chapter and is given a save prompt, so its end
		// goes through the chart.
		view().sqlite.updateData("mast_scenario", new String[] {"clear_flag", "save_flag"}, new String[] {"0", "1"}, "scenario_id = 'm0101'");
		// The choice row checks sheet 1, answer 1 of m0101, which no answer can fill, so only the
		// row after it can lead on.
		chartRow("m0101", "m0101", "1", "m0101", "1", "1", "0", "0", "0");
		chartRow("m0101", "m0101", "0", "", "0", "0", "0", "0", "0");
		while (game().gameTask == 0) {
			next();
		}
		waitFor("the next chapter's save prompt", () -> game().gameTask == 5);
	}

	@Test
	public void aNextChapterWithoutSheetOneEndsInTheErrorNotTheSavePrompt() {
		startPrologue();
		// p0004 is listed in the scenarios table, and reaching it must end in the error, game task
		// 3.
		leadTo("p0004");
		playChapterOne(0);

		waitFor("the error", () -> game().gameTask == 3);
		assertTrue(((String[]) field(AppKoiGame.getErrorDialog(), "menuStrArray"))[0].startsWith("The game data does not exist."));
		tapUntil(400, 300, "the top menu", () -> inMenu(0));
	}

	/** The master data: p0001 leads to that prologue chapter, listed as not the last, with a save prompt after it. */
	private static void leadTo(String chapter) {
		// Removing p0001's own chart rows first leaves the new row the only one that can match.
		view().sqlite.deleteData("mast_scenario_chart", "scenario_id = 'p0001'");
		chartRow("p0001", chapter, "0", "", "0", "0", "0", "0", "0");
		view().sqlite.insertData("mast_scenario", new String[] {"scenario_id", "gstory_type_id", "name", "clear_flag", "save_flag"},
				new String[] {chapter, "0", "Prologue - " + chapter, "0", "1"});
	}

	/** A row of the master data's chart, its columns in the table's order. */
	private static void chartRow(String... row) {
		// The row must hold nine values for the nine columns, with flags and numbers passed as
		// strings; for example, "0" for a check flag that is off.
		view().sqlite.insertData("mast_scenario_chart", new String[] {"scenario_id", "next_scenario_id", "choice_check_flag",
				"choice_scenario_id", "choice_sheet_id", "choice_answer", "score_check_flag", "score_max", "score_min"}, row);
	}
}
