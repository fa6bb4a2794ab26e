/*
 * Runs the playback screen of one scenario. paint draws the background, characters, text window,
 * text, choices, transition effects and the overlay for the current task on each frame.
 * processEvent sends each input to the handler that gameTask selects. Both take the lock on this
 * object and share the play position (sheet, S-line, text line) and the gameStatus bit set.
 * Advancing calls isSetTextIndex, which steps through texts, S-lines and choices; at the end of a
 * scenario it picks the next one from the database, downloads it and runs setupGame again.
 * setupGame must run before painting, and setExtGraphics must run before any effect or menu is
 * drawn.
 */
package com.renralia.g.ouji.en;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.jalraro.ConnectionException;
import com.jalraro.Font;
import com.jalraro.Graphics;
import com.jalraro.PhoneSystem;
import com.jalraro.UIException;
import com.renralia.AndroidSystem;
import com.renralia.g.biton.ExtGraphics;
import com.renralia.g.biton.ExtGraphicsListener;
import com.renralia.g.menu.GameEndGameMenu;
import com.renralia.g.menu.GameMenu;
import com.renralia.g.menu.GameSaveMenu;
import com.renralia.g.menu.MenuDebugMode;
import com.renralia.g.menu.MenuOption;
import com.renralia.g.menu.MenuWebSite;
import com.renralia.g.menu.TopMenuBase;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The TYPE_ effect constants used below without a class name are inherited from
 * ExtGraphicsListener. effectEnd is the callback through which finished effects update gameStatus.
 */
public class CanvasGame implements ExtGraphicsListener {
	/** ゲームステータス */
	private int GAME_STATUS_NONE_BIT = 0;
	/** ゲームステータス */
	public int GAME_STATUS_DISPTEXT_BIT = 1;
	/** ゲームステータス */
	private int GAME_STATUS_DISPTEXTEND_BIT = 2;
	/** ゲームステータス */
	public int GAME_DISPMENU_BIT = 4;
	/** ゲームステータス */
	public int GAME_DISPHISTORY_BIT = 8;
	/** ゲームステータス */
	private int GAME_EFFIN_BIT = 16;
	/** ゲームステータス */
	private int GAME_EFFIN_END_BIT = 32;
	/** ゲームステータス */
	private int GAME_EFFOUT_BIT = 64;
	/** ゲームステータス */
	private int GAME_EFFOUT_END_BIT = 128;
	/** ゲームステータス */
	public int GAME_SELECT_BIT = 256;
	/** ゲームステータス */
	private int GAME_SELECTBLINK_BIT = 512;
	/** ゲームステータス */
	private int GAME_NEXTSCENARIO_BIT = 1024;
	/** ゲームステータス */
	public int GAME_AUTOSKIP_BIT = 0x2000000;
	/** ゲームステータス */
	private int GAME_DEBUGWND_BIT = 0x4000000;
	/** ゲームステータス */
	private int GAME_DEBUGMENU_BIT = 0x8000000;
	public static final int FLASH_TIME_SPEED = 3;
	/** メールマガジン受信フラグ */
	public static int s_mailmag_flag = 1;
	/**
	 * Bit set built from the GAME_*_BIT fields. setGameStatus ORs bits in, resetGameStatus clears
	 * them, isGameStatus needs every bit asked for and isAboutGameStatus needs any one. Example:
	 * with 257 (DISPTEXT 1 | SELECT 256), isGameStatus(1 | 2) is false but isAboutGameStatus(1 |
	 * 2) is true.
	 */
	private int gameStatus = GAME_STATUS_NONE_BIT;
	/**
	 * Static, so every instance shares it. drawEffectIn, drawEffectOut and the menu overlays in
	 * paint use it without a null check, so setExtGraphics must run first.
	 */
	private static ExtGraphics extGraphics = null;
	/**
	 * Selects the screen that owns input and drawing: 0 normal play, 1 game menu, 2 text log, 3
	 * error dialog, 4 loading, 5 save window after a scenario ends, 6 debug menu.
	 */
	public int gameTask = 0;
	/**
	 * Index into gameMenuList. A menu's controlMenu result becomes the next value, and 1, the
	 * empty slot, means close the menu.
	 */
	public int menuMode = 0;
	/**
	 * Name fragments that gameScenarioInit swaps to find the paired scroll background, e.g.
	 * bg01a.jpg becomes bg01b.jpg and back again.
	 */
	private static String REPLACE_AJPG = "a.jpg";
	private static String REPLACE_BJPG = "b.jpg";
	/**
	 * The sheet that gameScenarioInit looks up by sptScenarioNo in gameScenarioTbl. It holds the
	 * S-lines, the choice texts and targets, and the next-sheet number.
	 */
	private GameText game_currentGameText = null;
	/**
	 * The current S-line, fetched from game_currentGameText by sptTextNo. Its texts array is
	 * indexed by sptTextTextID, and its image references are cleared before the next S-line is
	 * fetched.
	 */
	private ScenarioText game_currentText = null;
	/**
	 * UI bitmaps that setupGame loads only when they are null and relGame drops, so a replay after
	 * relGame loads them again.
	 */
	private Bitmap img_skip, img_mark_hayaokuri, img_attention, img_textbox,
			img_choice;
	/**
	 * Vertical offset added to every layer. paint resets it to 0 at the start of each frame.
	 */
	private int img_topy;
	/**
	 * Scroll offsets of the background. drawEffectIn moves them by BG_SCROLL_SPEED per frame, and
	 * drawBg uses them to place the two tiled images once the intro is over.
	 */
	private int backImgX = 0;
	private int backImgY = 0;
	/**
	 * Progress of the blind effect. It is reset to 0 for each S-line and advanced by BRIND_SPEED
	 * each frame unless the menu or the history is open.
	 */
	private int game_brindPos = 0;
	/**
	 * Fade level, kept in 0..255 by clamping. Its start value comes from text_brind in
	 * gameScenarioInit.
	 */
	private int fadeColor = 0;
	private final int BRIND_SPEED = 60;
	private final int FADE_SPEED = 15;
	private final int BG_SCROLL_SPEED = 3;
	private final int FLASH_TIME_MAX = 20;
	private final int VIBRATOR_TIME_MAX = 300;
	/**
	 * Passed to drawFlash and decremented once per frame while the flash effect runs.
	 */
	private int flashCount = FLASH_TIME_MAX;
	/**
	 * Counts down each frame while the character shake is on. Its parity switches the one-unit
	 * offset on and off.
	 */
	private int vibratorTime = VIBRATOR_TIME_MAX;
	private final int CHARA_RIGHT_XPOS = 0;
	private final int CHARA_LEFT_XPOS = 1200;
	private final int CHAR_RXPOS = CHARA_RIGHT_XPOS;
	/**
	 * Integer arithmetic gives -1 * 1200 / 3 = -400, so the left character starts 400 unscaled
	 * units left of the edge. All positions are scaled by dSizeX when drawn.
	 */
	private final int CHAR_LXPOS = (-1) * CHARA_LEFT_XPOS / 3;
	private int charRXpos = CHAR_RXPOS;
	private int charLXpos = CHAR_LXPOS;
	/**
	 * Second background for scroll effects, drawn next to backImg. It is null when the S-line has
	 * no pair.
	 */
	private Bitmap backImgR = null;
	/**
	 * Number of text lines that fit in the window. When more lines are wrapped, drawText scrolls
	 * so that the last three show.
	 */
	private final int dispLineMax = 3;// 表示行最大値
	private int TEXTWND_WIDTH;
	private int dispWidth = 0;
	private int textClipTop = 0; // テキストのY軸のクリッピング開始位置
	private int textClipBottom = 0; // テキストのY軸のクリッピング終了位置
	private final int lineSpace = 2; // 行間スペース値
	private int nameXPos = 0;
	private int nameYPos = 0;
	private final int NAME_MAX_LENGTH = 10;
	/**
	 * Scenario id from before gameDownLoadScenario switched app_name. isSaveCheck reads the
	 * save_flag of this id.
	 */
	private String beforeScenarioStr;
	private String nextScenarioStr;

	/* シナリオファイル番号 */
	private int sptScenarioNo = 0;
	/* S行番号 */
	private int sptTextNo = 0;
	/* S行のテキスト行番号 */
	private int sptTextTextID = 0;
	/* 好感度 */
	private int score = 0;
	/* 表示文字数 */
	public int textStrCnt = 0;
	/* 描画先グラフィックス */
	public Graphics gra = null;
	private CanvasViewMan cvm = null;
	/* テキストウィンドウの表示位置 */
	private final int TEXT_WINDOW_X = 49;
	private final int TEXT_WINDOW_Y = 250;
	/* テキストのインデント位置 */
	private final int TEXT_INDENT_X = 50;
	private final int TEXT_INDENT_Y = 90;
	/* 名前のｘ軸インデント位置 */
	private final int NAME_INDENT_X = 29;
	/* 名前ウィンドウの高さ */
	public final int NAME_WINDOW_Y = 63;
	/**
	 * Replaced on every drawText call. drawSelectString measures with whatever font drawText set
	 * last.
	 */
	private Font gameFont = AppKoiGame.getGameFont();
	/* テキストの描画Y位置 */
	private int nowDrawYPos = 0;

	/**
	 * Pixel step by which game_yPosAdjust moves for each scroll key press and for each extra text
	 * line.
	 */
	private int scrollOneHeight = 0;
	/* スクロールの最大値 */
	private int scrollHeightMax = 0;
	/* 縦方向スクロールの位置調整用変数 */
	private int game_yPosAdjust = 0;
	/**
	 * Last value seen of ExtGraphics.ext_isDraw. drawText reveals the whole text when the two
	 * differ.
	 */
	public boolean isDrawCheck = false;

	public GameMenu gameMenuObj;
	public MenuWebSite webSiteObj;
	public GameSaveMenu gameSaveMenuObj;
	public MenuOption optionObj;
	public GameEndGameMenu gameEndGameMenuObj;
	public MenuDebugMode debugModeObj;

	/**
	 * Most choices shown at once. With more choices, selectViewIdx rotates which ones are visible
	 * and arrows are drawn.
	 */
	public int SELECT_MAX = 3;
	/**
	 * Index of the chosen answer in the sheet's select arrays. selectSkip records it 1-based.
	 */
	public int selectedIndex = 0;
	/**
	 * Number of leading non-empty choice texts, counted in gameScenarioInit.
	 */
	public int selectCount = 0;
	/**
	 * First choice shown; it wraps modulo selectCount.
	 */
	public int selectViewIdx = 0;
	/**
	 * Confirmation stage: 0 while open, 1 after the confirm key, 2 after the next drawn frame, and
	 * 3 once selectSkip has recorded the choice.
	 */
	public int select_ok = 0;
	public boolean noSelect = false;
	private final int NO_SELECTCOUNT = 500;
	/**
	 * Subtracted from the x positions of the choice boxes. The arrows appear only when it is 0.
	 * gameScenarioInit resets it to 500.
	 */
	public int noSelectCount = NO_SELECTCOUNT;

	/**
	 * Remembers that fast skip was on when the menu, log or debug menu suspended it, so closing
	 * the text log can turn it back on.
	 */
	public boolean auto_skip_flag = false;
	/**
	 * Set when a text finishes showing, or when the text log closes during auto play. This class
	 * never clears it.
	 */
	public boolean auto_play_sleep_flg = false;
	/**
	 * When set, AutoSkip opens the menu instead of advancing. paint clears it once the game menu
	 * or the debug menu has been drawn.
	 */
	public boolean auto_playing_show_menu_flg = false;
	/**
	 * Menus indexed by menuMode. Slot 1 stays null so that a result of 1 closes the menu.
	 */
	private TopMenuBase[] gameMenuList;

	/**
	 * Unscaled height and width of the game area. They size the dimming masks and stand characters
	 * on the bottom edge.
	 */
	private final int DRAW_GAME_SIZE = 480;
	private final int DRAW_GAME_WSIZE = 800;

	/**
	 * Normal and pressed images of the close button. drawCloseBottan builds the pressed one on
	 * first use.
	 */
	public Bitmap[] img_close = new Bitmap[2];
	public final int CLOSE_X = 701;
	public final int CLOSE_Y = 23;
	/**
	 * Scaled position, recomputed on every drawCloseBottan call.
	 */
	public int close_x = CLOSE_X;
	public int close_y = CLOSE_Y;
	/**
	 * Scaled size of the close button as it was last drawn.
	 */
	public int CLOSE_BMP_X = 0;
	public int CLOSE_BMP_Y = 0;
	public boolean close_on_flg = false;
	public boolean debug_nobl_cosk_flag = false;
	public boolean debug_autoselect_flag = false;
	public boolean debug_automode_flag = false;
	/**
	 * When the save window is skipped at the end of a scenario, paint turns fast skip back on if
	 * this is set.
	 */
	public boolean cont_skip_flag = false;

	/**
	 * Builds every menu up front. Their slots in gameMenuList must match the menuMode values the
	 * menus return, with slot 1 left empty.
	 */
	public CanvasGame(CanvasViewMan aCvm, Graphics aGra, AppKoiGame aKoi,
			int aX, int aY) {
		gameMenuObj = new GameMenu();
		webSiteObj = new MenuWebSite();
		gameSaveMenuObj = new GameSaveMenu();
		optionObj = new MenuOption(true);
		gameEndGameMenuObj = new GameEndGameMenu();
		debugModeObj = new MenuDebugMode();
		gameMenuList = new TopMenuBase[7];
		gameMenuList[0] = gameMenuObj;
		gameMenuList[1] = null;
		gameMenuList[2] = webSiteObj;
		gameMenuList[3] = gameSaveMenuObj;
		gameMenuList[4] = optionObj;
		gameMenuList[5] = gameEndGameMenuObj;
		gameMenuList[6] = debugModeObj;
		this.gra = aGra;
		this.cvm = aCvm;
		gameSaveMenuObj.setAppKoiGame(aKoi);
		gameEndGameMenuObj.setAppKoiGame(aKoi);
		optionObj.setAppKoiGame(aKoi);
	}

	/**
	 * ORs bits in; bits that are already set stay set.
	 */
	public void setGameStatus(int aStatus) {
		gameStatus = gameStatus | aStatus;
	}

	/**
	 * ゲームステータスがaStatusと同じか
	 */
	public boolean isGameStatus(int aStatus) {
		// True only when every bit of aStatus is set. For 0 it is true.
		return ((gameStatus & aStatus) == aStatus) ? true : false;
	}

	/**
	 * ゲームステータスのいずれかがaStatusに含まれるか
	 */
	public boolean isAboutGameStatus(int aStatus) {
		// True when at least one bit is shared. For 0 it is false.
		return ((gameStatus & aStatus) != 0) ? true : false;
	}

	/**
	 * ゲームステータスのaStatus部分をリセット
	 */
	public void resetGameStatus(int aStatus) {
		gameStatus &= (~aStatus);
	}

	/**
	 * Restarts play from the position stored in GameDataMan. It copies the counters and score in,
	 * clears gameStatus, then lets gameScenarioInit enter the S-line. On failure it sets the error
	 * task and returns before loading the images; paint skips game drawing for task 3.
	 */
	public void setupGame() {

		this.gameTask = 0;
		this.menuMode = 0;
		sptScenarioNo = AppKoiGame.getGameDataMan().getPlayObjectId();
		sptTextNo = AppKoiGame.getGameDataMan().getPlayTextId();
		sptTextTextID = AppKoiGame.getGameDataMan().getPlayTextTextsId();
		score = AppKoiGame.getGameDataMan().getScore();
		this.gameStatus = GAME_STATUS_NONE_BIT;
		textStrCnt = 0;
		AppKoiGame.getGameDataMan().setMessageSpeed(0);

		ExtGraphics.setEffectTime();

		try {
			gameScenarioInit();
		} catch (OwnException ex) {
			this.gameTask = 3;
			AppKoiGame.getErrorDialog().setErrorMessage(ex.getMessage());
			return;
		}

		// 画像読み込み
		if (img_skip == null)
			img_skip = AndroidSystem.getBitmap(R.drawable.icon_skip);
		if (img_mark_hayaokuri == null)
			img_mark_hayaokuri = AndroidSystem
					.getBitmap(R.drawable.mark_speed);
		if (img_attention == null)
			img_attention = AndroidSystem.getBitmap(R.drawable.button_menu);
		if (img_textbox == null)
			img_textbox = AndroidSystem.getBitmap(R.drawable.text_box);
		if (img_choice == null)
			img_choice = AndroidSystem.getBitmap(R.drawable.bg_choice);
		// msg_next_time is taken after loadOption, so it uses the message speed that loading
		// leaves in op_msg_speed.
		AndroidSystem.loadOption();
		ExtGraphics.msg_next_time = ExtGraphics.MsgTime[GameDataMan.op_msg_speed];
		AndroidSystem.LogV("-- AppKoiGame.getGameDataMan().select_selected[0] --",
				"--" + (int) AppKoiGame.getGameDataMan().select_selected[0]);
		if (sptScenarioNo == 1 && sptTextNo == 0 && sptTextTextID == 0)
			for (int i = 0; i < AppKoiGame.getGameDataMan().select_selected.length; i += 2) {
				AppKoiGame.getGameDataMan().select_selected[i] = 0;
				AppKoiGame.getGameDataMan().select_selected[i + 1] = 0;
			}
		AndroidSystem.LogV("-- AppKoiGame.getGameDataMan().select_selected[0] --",
				"--" + (int) AppKoiGame.getGameDataMan().select_selected[0]);
		AppKoiGame.getViewMan().canvasMenu.res_free_flg = true;
	}

	/**
	 * Stops sound, vibration and the effect thread, and drops the references to scenario data and
	 * cached bitmaps. setupGame loads the bitmaps again because they are then null.
	 */
	public void relGame() {

		PhoneSystem.stopVibrate(AndroidSystem.con);
		AppKoiGame.getMediaMan().stopSoundBgm();
		ExtGraphics.setThreadedEffect(false);

		menuMode = 0;

		// An empty table replaces the loaded sheets. A later gameScenarioInit without new data
		// therefore throws "The game data does not exist."
		AppKoiGame.getGameDataMan().gameScenarioTbl = new Hashtable<String, GameText>();
		if (game_currentText != null) {
			game_currentText.backImg = null;
			game_currentText.charImgL = null;
			game_currentText.charImgLB = null;
			game_currentText.charImgR = null;
			game_currentText.charImgRB = null;
			game_currentText.text_text = null;
			// Five is the number of slots that drawCharacter draws for each layer.
			for (int i = 0; i < 5; i++) {
				game_currentText.accessory1Img[i] = null;
				game_currentText.charImgL30[i] = null;
				game_currentText.charImgR30[i] = null;
				game_currentText.accessory2Img[i] = null;
			}
		}
		if (img_skip != null)
			img_skip = null;
		if (img_mark_hayaokuri != null)
			img_mark_hayaokuri = null;
		if (img_attention != null)
			img_attention = null;
		if (img_textbox != null)
			img_textbox = null;
		if (img_choice != null)
			img_choice = null;
		System.gc();

	}

	/**
	 * 現在のプレイデータを保存
	 */
	public void setScratchPadPlayData() {

		AppKoiGame.getGameDataMan().setScenarioName(
				AppKoiGame.getGameDataMan().app_name);
		AppKoiGame.getGameDataMan().setPlayObjectId(sptScenarioNo);
		AppKoiGame.getGameDataMan().setPlayTextId(sptTextNo);
		AppKoiGame.getGameDataMan().setPlayTextTextsId(sptTextTextID);
		// The score is stored with the position because getNextScenarioName adds to it and the
		// scenario chart compares against it.
		AppKoiGame.getGameDataMan().setScore(score);

		// このシナリオが途中保存だったことをセット
		AppKoiGame.getGameDataMan().setPadStatus(1);
	}

	/**
	 * Enters the S-line at sptTextNo of sheet sptScenarioNo and resets every per-line counter, the
	 * choice state and the effect start values. It throws OwnException when the sheet is missing
	 * from gameScenarioTbl. It sets the text-display bit and clears the effect bits, but keeps
	 * other bits such as fast skip and GAME_EFFIN_END_BIT.
	 */
	public void gameScenarioInit() throws OwnException {
		PhoneSystem.stopVibrate(AndroidSystem.con);
		// Sheet 0 means there is no position yet, so play starts at sheet 1.
		if (AppKoiGame.getGameDataMan().getPlayObjectId() == 0) {
			AppKoiGame.getGameDataMan().setPlayObjectId(1);
			sptScenarioNo = AppKoiGame.getGameDataMan().getPlayObjectId();
		}

		// Sheets are keyed by the decimal string of their number, e.g. sheet 3 is looked up as
		// "3".
		game_currentGameText = AppKoiGame.getGameDataMan().gameScenarioTbl
				.get(Integer.toString(sptScenarioNo));
		if (null == game_currentGameText) {
			throw new OwnException("The game data does not exist.");
		}
		// Clears the image references of the old S-line before the new one is fetched.
		if (game_currentText != null) {
			game_currentText.backImg = null;
			game_currentText.charImgL = null;
			game_currentText.charImgLB = null;
			game_currentText.charImgR = null;
			game_currentText.charImgRB = null;
			for (int i = 0; i < 5; i++) {
				game_currentText.accessory1Img[i] = null;
				game_currentText.charImgL30[i] = null;
				game_currentText.charImgR30[i] = null;
				game_currentText.accessory2Img[i] = null;
			}
		}
		game_currentText = game_currentGameText.getScenarioText(
				sptTextNo, 1);

		backImgX = 0;
		backImgY = 0;
		backImgR = null;

		if (AppKoiGame.getGameDataMan().scriptAppFlag == 0) {
			if (game_currentText.backImg != null) {
				if (game_currentText.text_scroll == ScenarioText.SCROLL_EFF) {
					String buf = "";
					// Builds the paired name from three parts: the text before the character that
					// precedes the first dot, then "b", then the dot and extension. Example:
					// bg01a.jpg has its dot at index 5, substring(0, 4) is bg01, and the result is
					// bg01b.jpg. The name needs a dot at index 1 or later.
					buf = game_currentText.text_backImg.substring(0,
							game_currentText.text_backImg.indexOf(".") - 1);
					buf = buf
							.concat("b"
									+ game_currentText.text_backImg
											.substring(game_currentText.text_backImg
													.indexOf(".")));

					// Looked up among the loaded resources; null if the pair is not there.
					backImgR = (Bitmap) (AppKoiGame.getGameDataMan().gameResTbl
							.get(buf));
				}
			}
		} else {

			if (game_currentText.backImg != null) {
				// For other script types the a and b images pair both ways. A name containing
				// a.jpg loads the b.jpg image; otherwise a name containing any b loads the image
				// with b.jpg replaced by a.jpg.
				if (game_currentText.text_backImg.indexOf(REPLACE_AJPG) != -1) {
					String buf = game_currentText.text_backImg;
					AndroidSystem.LogV("bufa1", "" + buf);
					buf = buf.replaceAll(REPLACE_AJPG, REPLACE_BJPG);
					AndroidSystem.LogV("bufa2", "" + buf);
					backImgR = game_currentGameText.getImg(buf);
					if (backImgR == null) {
						AndroidSystem.LogD("backImgRaa", "null");
					}
				} else if (game_currentText.text_backImg.indexOf("b") != -1) {
					String buf = game_currentText.text_backImg;
					AndroidSystem.LogV("bufb1", "" + buf);
					buf = buf.replaceAll(REPLACE_BJPG, REPLACE_AJPG);
					AndroidSystem.LogV("bufb2", "" + buf);
					backImgR = game_currentGameText.getImg(buf);
					if (backImgR == null) {
						AndroidSystem.LogD("backImgRbb", "null");
					}
				}
			}
		}

		// The per-line selection state restarts, so a new choice list shows from its first entry
		// with the slide offset at its start.
		textStrCnt = 0;
		selectedIndex = 0;
		selectCount = 0;
		selectViewIdx = 0;
		cvm.setYpos = false;
		select_ok = 0;
		noSelectCount = NO_SELECTCOUNT;
		ExtGraphics.onSelectBlinkEffect = false;
		ExtGraphics.blinkTime = ExtGraphics.BLINKTIME;
		// Counts the leading non-empty choices. Example: for {"Yes", "No", ""} the count goes 1,
		// 2, then 3, and drops back to 2 at the empty entry. With no empty entry the count is the
		// array length; with an empty first entry it stays 0.
		if (!game_currentGameText.select[0].equals("")) {
			for (int i = 0; i < game_currentGameText.select.length; i++) {
				selectCount = i + 1;

				if (game_currentGameText.select[i].equals("")) {
					selectCount--;
					break;
				}
			}
		}

		game_brindPos = 0;
		flashCount = FLASH_TIME_MAX;
		vibratorTime = VIBRATOR_TIME_MAX;
		charRXpos = CHAR_RXPOS;
		charLXpos = CHAR_LXPOS;

		// フェードの開始色
		switch (game_currentText.text_brind) {
		// Start level for the fades: 0 for text_brind 4 and 7, and 255 for 5 and 6. Other values
		// keep the previous level, which isSetTextIndex may have reset to 0.
		case 4:
		case 7:
			fadeColor = 0;
			break;
		case 5:
		case 6:
			fadeColor = 255;
			break;
		}
		AndroidSystem.LogV("Text Voice", "" + game_currentText.text_voice);
		// The BGM name is text_voice without its extension, e.g. bgm01.ogg starts bgm01. A name
		// without a dot is used as it is.
		String bgm = game_currentText.text_voice;
		int bgm_ogg = bgm.indexOf(".");
		if( bgm_ogg != -1 ){
			bgm = bgm.substring(0, bgm_ogg );
		}  
		AppKoiGame.getMediaMan().startSoundBgm(bgm);

		/** ゲームは通常テキスト表示状態からスタート */
		setGameStatus(this.GAME_STATUS_DISPTEXT_BIT);
		// Only these bits are cleared, so GAME_EFFIN_END_BIT carries over. Advancing within an
		// S-line, which re-enters it through here, therefore does not replay the intro.
		resetGameStatus(GAME_EFFIN_BIT | GAME_EFFOUT_BIT
				| GAME_STATUS_DISPTEXTEND_BIT);
		// Cleared here; AutoSkip sets it again if a menu suspends skipping.
		auto_skip_flag = false;
	}

	/**
	 * Draws one frame under the lock on this object, the same lock that processEvent takes.
	 * Outside the error and loading tasks the game layers are drawn back to front, then the
	 * overlay of the current gameTask. gra.lock() returns false when locking succeeded, and
	 * unlock(true) puts the frame on screen.
	 */
	public void paint() {
		img_topy = 0;
		synchronized (this) {
			// グラフィックオブジェクトの取得を試みる
			if (!gra.lock()) {
				// ロック成功
				gra.setColor(Graphics.getColorOfName(Graphics.BLACK));
				gra.clrea();

				// エラー・ローディング時は、ゲーム描画は行わない
				if (gameTask != 3 && gameTask != 4) {

					// 条件別にエフェクトスレッド使用フラグを設定
					if (isAboutGameStatus(GAME_NEXTSCENARIO_BIT
							| GAME_DISPHISTORY_BIT | GAME_DISPMENU_BIT
							| GAME_DEBUGMENU_BIT)) {
						// The effect thread is off while moving to the next scenario or while the
						// history, menu or debug menu is open; otherwise it is on.
						ExtGraphics.setThreadedEffect(false);
					} else {
						ExtGraphics.setThreadedEffect(true);
					}

					// 背景描画
					gra.setColor(0xff000000);
					drawBg(gra);

					// Shake and vibration do not run during the intro effect.
					if (!isGameStatus(GAME_EFFIN_BIT)) {
						calcPhoneVibratorAndCharactor();
					}
					drawCharacter(gra);

					if (game_currentText.text_mode != ScenarioText.MODE_FULL_SCREEN && !GameDataMan.window_off) {
						drawTextWnd(gra);
					}

					// Text is hidden during the intro and exit effects and while choices are
					// shown.
					if (!isAboutGameStatus(GAME_EFFIN_BIT | GAME_EFFOUT_BIT
							| GAME_SELECT_BIT)
							&& game_currentText.text_mode != ScenarioText.MODE_FULL_SCREEN && !GameDataMan.window_off) {
						drawText(gra);
					}

					if (isGameStatus(GAME_SELECT_BIT)) {
						// 選択肢のマスク処理
						gra.setColor(0xff000000);
						gra.fillRop(0, 0, DRAW_GAME_WSIZE, DRAW_GAME_SIZE, 128);

						drawSelectString(gra);
					}
					// Once the confirmation blink has run out, cancelSelectBlink ends the choice
					// and starts the chosen S-line.
					if (ExtGraphics.blinkTime <= 0) {
						if (isGameStatus(GAME_SELECTBLINK_BIT)) {
							cancelSelectBlink();
						}
					}

					// drawEffectIn runs every frame until effectEnd sets the intro-finished bit.
					if (!isGameStatus(GAME_EFFIN_END_BIT)) {
						drawEffectIn();
					}

					if (isGameStatus(GAME_EFFOUT_BIT)) {
						drawEffectOut();
					}

					// 早送りアイコン表示
					if (isGameStatus(GAME_AUTOSKIP_BIT)
							&& !isGameStatus(GAME_SELECT_BIT)
							&& (GameDataMan.op_msg_speed == 0)
							&& (GameDataMan.auto_play_speed == -1)
							&& (ExtGraphics.ext_isDraw)) {
						// Centred on screen, e.g. drawx 800 with a 100-wide icon at dSizeX 1 gives
						// x 350.
						gra.drawImage(img_skip, (gra.drawx - (int)(img_skip
								.getWidth() * gra.dSizeX)) / 2,
								(gra.drawy - (int)(img_skip.getHeight() * gra.dSizeY)) / 2);
					}

					// 自動・一時停止・メニュー表示での速度アイコン表示
					if (isAboutGameStatus(GAME_AUTOSKIP_BIT | GAME_DISPMENU_BIT
							| GAME_DEBUGMENU_BIT)
							&& (GameDataMan.auto_play_speed == 0
									|| GameDataMan.auto_play_speed == 1 || GameDataMan.auto_play_speed == 2)) {
						// Placed just left of the menu button: x is drawx minus both scaled
						// widths, and y is 7 scaled units.
						gra.drawImage(
								img_mark_hayaokuri,
								gra.drawx
										- (int)(img_attention.getWidth() * gra.dSizeX)
										- (int)(img_mark_hayaokuri.getWidth() * gra.dSizeX),
								(int)(7.0f * gra.dSizeY));
					}

					// メニュー表示の描画
					if (!isGameStatus(GAME_SELECT_BIT)) {
						// The menu button is hidden while choices are shown.
						gra.drawImage(img_attention, gra.drawx
								- (int)(img_attention.getWidth() * gra.dSizeX), 0);
					}

					if (isGameStatus(GAME_DEBUGWND_BIT)) {
					}
				}

				// ゲーム中に描画すべきウインドウ処理
				switch (this.gameTask) {
				case 1: // ゲームメニュー
					// 背景 マスク処理
					gra.setColor(0xff000000);
					gra.fillRop(0, 0, DRAW_GAME_WSIZE, DRAW_GAME_SIZE, 200);
					if (gameMenuList[menuMode] != null) {
						gra.setFont(AppKoiGame.getMediumFont());
						gra.setColor(Graphics.getColorOfName(Graphics.BLACK));
						// Menus draw on extGraphics.gra rather than on gra.
						gameMenuList[menuMode]
								.drawMenu(extGraphics.gra);
					}
					auto_playing_show_menu_flg = false;
					break;
				case 2: // テキストログ画面
					gra.setColor(0xff000000);
					gra.fillRop(0, 0, DRAW_GAME_WSIZE, DRAW_GAME_SIZE, 200);
					AppKoiGame.getTextHistoryMan().drawTextHistory(gra);
					break;
				case 3: // エラー処理画面
					// 背景 マスク処理
					gra.setColor(0xff000000);
					gra.fillRop(0, 0,  gra.drawx, gra.drawy, 200);
					AppKoiGame.getErrorDialog().drawMenu(gra);
					break;
				case 4: // ローディング画面
					// 背景 マスク処理
					gra.setColor(0xff000000);
					gra.fillRop(0, 0, gra.drawx, gra.drawy, 200);
					break;
				case 5: // セーブウインドウ(シナリオクリア時)
					// isSaveCheck queries the database on every frame of this task. When the
					// finished scenario has no save, play resumes at once, with fast skip at
					// auto_play_speed -1 restored if cont_skip_flag is set.
					if (isSaveCheck()) {
						// 背景 マスク処理
						gra.setColor(0xff000000);
						gra.fillRop(0, 0, gra.drawx, gra.drawy, 200);
						gameSaveMenuObj.drawMenuAutoSave(extGraphics.gra);
					} else {
						if (cont_skip_flag) {
							setGameStatus(GAME_AUTOSKIP_BIT);
							GameDataMan.auto_play_speed = -1;
						}
						gameTask = 0;
					}
					break;
				case 6: // デバッグメニュー
					gra.setColor(0xff000000);
					gra.fillRop(0, 0, DRAW_GAME_WSIZE, DRAW_GAME_SIZE, 200);
					// Forces menuMode to 6 so the debug menu is the one drawn and controlled.
					menuMode = 6;
					if (gameMenuList[menuMode] != null) {
						gra.setFont(AppKoiGame.getMediumFont());
						gra.setColor(Graphics.getColorOfName(Graphics.BLACK));
						gameMenuList[menuMode]
								.drawMenu(extGraphics.gra);
					}
					auto_playing_show_menu_flg = false;
					break;
				case 0: // 通常描画処理
				default:
					break;
				}
				// ロック解除（描画結果を画面に反映）
				gra.unlock(true);
			}
		}
	}

	/**
	 * ゲームメイン処理
	 */
	public void processEvent(int aType, int aParam) {
		// Handles one input under the paint lock. Input is dropped while a chosen answer blinks.
		// Params 9 and 0 toggle fast skip and the debug window for any event type and any task,
		// and then gameTask picks the handler.
		int result;

		if (isGameStatus(GAME_SELECTBLINK_BIT)) {
			// 選択肢の決定点滅中はイベントを反映させない
			return;
		}

		synchronized (this) {
			if (aParam == 9) {
				if (isAboutGameStatus(GAME_AUTOSKIP_BIT)) {
					resetGameStatus(GAME_AUTOSKIP_BIT);
				} else {
					setGameStatus(GAME_AUTOSKIP_BIT);
				}
			}
			if (aParam == 0) {
				if (isAboutGameStatus(GAME_DEBUGWND_BIT)) {
					resetGameStatus(GAME_DEBUGWND_BIT);
				} else {
					setGameStatus(GAME_DEBUGWND_BIT);
				}
			}

			// ゲーム処理
			switch (gameTask) {
			case 5: // セーブウインドウ
				// A result of 0 or more closes the save window. A result of 0 plays one sound
				// effect and any other result plays another.
				result = gameSaveMenuObj.controlMenu(aType, aParam);
				if (result >= 0) {
					if (result == 0) {
						AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_01);
					} else {
						AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_02);
					}
					gameTask = 0;
				}
				break;
			case 3: // エラーメッセージ処理
				// -1 means nothing has been decided yet. After execFunc, a result of 0 leaves the
				// game through relGame to view mode 11.
				result = AppKoiGame.getErrorDialog().controlMenu(aType, aParam);
				if (result != -1) {
					AppKoiGame.getErrorDialog().execFunc();
					if (result == 0) {
						relGame();
						cvm.changeViewMode(11);
					}
				}
				break;

			case 2: // テキストログ処理
				// The log returns -1 while it stays open. On close the whole status is cleared,
				// then fast skip comes back if auto_skip_flag is set, and auto play at speeds 0 to
				// 2 resumes with its sleep flag set.
				if (AppKoiGame.getTextHistoryMan().controlTextHistory(aType, aParam,
						sptScenarioNo, sptTextNo, sptTextTextID) != -1) {
					gameTask = 0;
					gameStatus = this.GAME_STATUS_NONE_BIT;
					if (auto_skip_flag) {
						setGameStatus(this.GAME_AUTOSKIP_BIT);
					}

					if (GameDataMan.auto_play_speed == 0
							|| GameDataMan.auto_play_speed == 1
							|| GameDataMan.auto_play_speed == 2) {
						auto_play_sleep_flg = true;
						setGameStatus(this.GAME_AUTOSKIP_BIT);
					}
				}
				break;

			case 1: // ゲームメイン画面メニュー選択処理
				controlMenuKeyEvent(aType, aParam);
				break;

			case 0: // 通常時の処理
				// メッセージウィンドウを表示していない場合は、キー処理を行わない
				if (GameDataMan.window_off) {
					
				} else {
					if (isGameStatus(GAME_SELECT_BIT)) {
						controlGameSelectKeyEvent(aType,
								aParam);
					} else {
						controlGameKeyEvent(aType, aParam);
					}
				}
				break;
			case 6: // デバッグメニュー処理
				controlDebugMenuKeyEvent(aType, aParam);
				break;
			}
		}
	}

	/**
	 * 選択肢メイン画面のキーイベント処理
	 */
	private void controlGameSelectKeyEvent(int aType, int aParam) {

		// Handles only type 101 while choices are shown: 17 and 19 rotate the visible window, 20
		// confirms once, 21 opens the menu and 22 opens the text log.
		if (aType == 101) {
			switch (aParam) {
			case 17:
				if (selectCount > SELECT_MAX) {
					// Adding selectCount keeps the result non-negative: with 5 choices and view 0,
					// (0 - 1 + 5) % 5 = 4.
					selectViewIdx = (selectViewIdx - 1 + selectCount) % selectCount;
				}
				break;
			case 19:
				if (selectCount > SELECT_MAX) {
					selectViewIdx = (selectViewIdx + 1) % selectCount;
				}
				break;
			case 20:
				// 選択肢の決定
				if (0 == select_ok) {
					// Only the first confirm counts. drawSelectString then moves select_ok on to 2
					// and later calls selectSkip.
					ExtGraphics.bring_isDraw = true;
					select_ok = 1;
					AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_03);
				}
				break;
			case 21:
				setGameStatus(GAME_DISPMENU_BIT);
				gameTask = 1;
				break;
			case 22: // テキスト履歴ボタン

				setGameStatus(this.GAME_DISPHISTORY_BIT);

				// テキストログ処理
				AppKoiGame.getTextHistoryMan().setHistory(game_currentGameText,
						sptScenarioNo, sptTextNo, sptTextTextID);

				// テキストログ画面に移行
				gameTask = 2;
				break;
			}
		}
	}

	/**
	 * ゲームメイン画面のキーイベント処理
	 */
	private void controlGameKeyEvent(int aType, int aParam) {

		// Handles type 101 during normal play. 17 and 19 scroll a finished text. 20 first
		// completes a partly shown text and advances when pressed again. 21, 22 and 29 open the
		// menu, the text log and the debug menu.
		if (aType == 101) {
			switch (aParam) {
			case 17:
				if (isGameStatus(GAME_STATUS_DISPTEXTEND_BIT)) {
					// Scrolls back only when a whole step remains, so game_yPosAdjust stays at or
					// above 0.
					if (game_yPosAdjust >= scrollOneHeight) {
						game_yPosAdjust -= scrollOneHeight;
					}
				}
				break;

			case 19:
				// 高さ方向に調整できるものがあれば処理を行う
				if (isGameStatus(GAME_STATUS_DISPTEXTEND_BIT)) {
					if (game_yPosAdjust < scrollHeightMax) {
						game_yPosAdjust += scrollOneHeight;
					}
				}
				break;
			// The advance key is accepted only outside the intro effect and, during an exit
			// effect, only after the effect has finished.
			case 20:
				// エフェクト中は受け付けない
				if (isAboutGameStatus(GAME_EFFIN_BIT) == false
						&& (!isGameStatus(GAME_EFFOUT_BIT) || isGameStatus(GAME_EFFOUT_END_BIT))) {

					// 途中表示の状態であれば、全文表示とする。
					if (textStrCnt < game_currentText.texts[sptTextTextID]
							.length()) {
						textStrCnt = game_currentText.texts[sptTextTextID]
								.length();
					} else {
						// Restores the wait time from the message speed option before the next
						// text.
						ExtGraphics.msg_next_time = ExtGraphics.MsgTime[GameDataMan.op_msg_speed];

						// テキストの高さ方向調整をリセット
						game_yPosAdjust = 0;
						scrollHeightMax = 0;

						// 終了エフェクトを開始した場合は、その終了を待つ
						if (!isGameStatus(GAME_EFFOUT_END_BIT) && isEffectOutFlag()) {
							// isEffectOutFlag has just started the exit effect, so this press is
							// used up. Once effectEnd sets the exit-finished bit, the next press
							// skips that check.
							break;
						}

						try {
							/** 次のテキストに進む */
							if (!isSetTextIndex()) {
								// false means the game has ended in a clear. The screen is
								// released and view mode 11 shown, with menu mode 3 set first when
								// charaId is "0".
								relGame();
								if (GameDataMan.charaId.equals(String.valueOf(0))) {
									cvm.canvasMenu.keyCancel = System.currentTimeMillis();
									cvm.canvasMenu.setMenuMode(3);
									cvm.setViewMode(11);
								} else {
									// メニュー画面に戻る
									cvm.canvasMenu.keyCancel = System.currentTimeMillis();
									cvm.changeViewMode(11);
								}
								break;
							}
							// A next chapter that failed to start has set the error task.
							if (gameTask == 3) {
								break;
							}

							// 話数ID、S行、セリフのテキスト行番号を履歴に記録
							AppKoiGame.getTextHistoryMan().setHistory(
									game_currentGameText, sptScenarioNo,
									sptTextNo, sptTextTextID);

							// The history is recorded after the move, so it gets the new position.
							// This line re-enters the S-line even when only sptTextTextID changed,
							// and runs again when isSetTextIndex has already branched or loaded a
							// new scenario.
							gameScenarioInit();

						} catch (OwnException ex) {
							gameTask = 3;
							AppKoiGame.getErrorDialog().setErrorMessage(
									ex.getMessage());
							gameMenuList[menuMode].initFlag();
						}
					}
				}
				break;

			case 21:
				setGameStatus(GAME_DISPMENU_BIT);
				gameTask = 1;
				break;

			case 22: // テキスト履歴ボタン処理
				setGameStatus(this.GAME_DISPHISTORY_BIT);

				// テキストログ処理
				AppKoiGame.getTextHistoryMan().setHistory(game_currentGameText,
						sptScenarioNo, sptTextNo, sptTextTextID);

				// テキストログ画面に移行
				gameTask = 2;
				break;

			case 29: // デバッグメニュー活性
				setGameStatus(GAME_DEBUGMENU_BIT);
				gameTask = 6;
				break;
			}
		}
	}

	/**
	 * メニューメイン画面のキーイベント処理
	 */
	private void controlMenuKeyEvent(int aType, int aParam) {

		// Forwards params 16 to 22 to the menu at menuMode, passing aType through unchecked. A
		// result of 0 or more becomes the next menuMode, and execFunc then runs on the menu that
		// produced it. A result of 1 closes the menu and returns to play.
		int result = 0;

		switch (aParam) {
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
			if (gameMenuList[menuMode] == null) {
				break;
			}

			result = gameMenuList[menuMode].controlMenu(aType, aParam);
			if (result >= 0) {
				// 現在の表示メニューに対応した処理を実施、表示メニューを変更
				int tmpMode = menuMode;
				menuMode = result;

				// If execFunc throws, the error task takes over and that menu is reset; menuMode
				// has already moved to the result.
				try {
					gameMenuList[tmpMode].execFunc();
				} catch (OwnException ex) {
					// エラー処理へ
					gameTask = 3;
					AppKoiGame.getErrorDialog().setErrorMessage(ex.getMessage());
					gameMenuList[tmpMode].initFlag();
					break;
				}

				if (menuMode == 1) {
					resetGameStatus(GAME_DISPMENU_BIT);
					gameTask = 0;
					menuMode = 0;
				}

			}
			break;
		}

		return;
	}

	/**
	 * デバッグ用メニューメイン画面のキーイベント処理
	 */
	private void controlDebugMenuKeyEvent(int aType, int aParam) {

		// Same flow as controlMenuKeyEvent, with param 29 also forwarded. Closing clears the
		// debug-menu bit instead of the menu bit.
		int result = 0;

		switch (aParam) {
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 29: // デバッグメニュー解除
			if (gameMenuList[menuMode] == null) {
				break;
			}

			result = gameMenuList[menuMode].controlMenu(aType, aParam);
			if (result >= 0) {
				// 現在の表示メニューに対応した処理を実施、表示メニューを変更
				int tmpMode = menuMode;
				menuMode = result;

				try {
					gameMenuList[tmpMode].execFunc();
				} catch (OwnException ex) {
					// エラー処理へ
					gameTask = 3;
					AppKoiGame.getErrorDialog().setErrorMessage(ex.getMessage());
					gameMenuList[tmpMode].initFlag();
					break;
				}

				if (menuMode == 1) {
					resetGameStatus(GAME_DEBUGMENU_BIT);
					gameTask = 0;
					menuMode = 0;
				}
			}
			break;
		}

		return;
	}

	/**
	 * シナリオテキストの背景を描画する
	 */
	private void drawBg(Graphics aGra) {
		// Draws the still background, or the scroll backgrounds at their final offsets once the
		// intro has finished. While a scroll intro runs, drawEffectIn draws them through
		// ExtGraphics instead. scriptAppFlag 0 has one scroll type; other values have four
		// directions.
		if (game_currentText.backImg != null) {
			if (AppKoiGame.getGameDataMan().scriptAppFlag == 0) {
				if (game_currentText.text_scroll != ScenarioText.SCROLL_EFF && game_currentText.backImg != null) {
					aGra.drawImage(game_currentText.backImg, backImgX, img_topy);
				} else if (game_currentText.text_scroll == ScenarioText.SCROLL_EFF
						&& isGameStatus(GAME_EFFIN_END_BIT)) {

					aGra.drawImage(backImgR, 0, img_topy);
				}
			} else {
				if (game_currentText.text_scroll == ScenarioText.TEXT_NORMAL) {
					if (game_currentText.backImg != null) {
						aGra.drawImage(game_currentText.backImg, 0, img_topy);
					}
				} else {
					if (game_currentText.text_scroll != ScenarioText.TEXT_NORMAL
							&& isGameStatus(GAME_EFFIN_END_BIT)) {
						// スクロール背景の描画
						if (game_currentText.backImg != null
								&& backImgR != null) {
							// Left-to-right pair: backImgR follows backImg. For example, backImgX
							// -300 with an 800-wide backImg puts backImgR at 500.
							if (game_currentText.text_scroll == ScenarioText.LR_SCROLL_EFF) {
								aGra.drawImage(game_currentText.backImg,
										backImgX, 0);
								aGra.drawImage(backImgR, backImgX
										+ game_currentText.backImg.getWidth(), 0);
							}
							// The reverse directions anchor on the size of backImgR: backImg sits
							// one backImgR width or height before the offset, and backImgR ends
							// DRAW_AREA_X or DRAW_AREA_Y past it.
							if (game_currentText.text_scroll == ScenarioText.RL_SCROLL_EFF) {
								aGra.drawImage(
										game_currentText.backImg,
										(backImgX - backImgR.getWidth()), 0);
								aGra.drawImage(backImgR,
										(backImgX + CommonDef.DRAW_AREA_X - backImgR
												.getWidth()), 0);
							}
							if (game_currentText.text_scroll == ScenarioText.TB_SCROLL_EFF) {
								aGra.drawImage(game_currentText.backImg, 0,
										backImgY);
								aGra.drawImage(backImgR, 0, backImgY
										+ game_currentText.backImg.getHeight());
							}
							if (game_currentText.text_scroll == ScenarioText.BT_SCROLL_EFF) {
								aGra.drawImage(game_currentText.backImg, 0,
										(backImgY - backImgR.getHeight()));
								aGra.drawImage(backImgR, 0,
										(backImgY + CommonDef.DRAW_AREA_Y - backImgR
												.getHeight()));
							}
						}
					}
				}
			}
		}
	}

	/** キャラクタ描画処理 */
	private void drawCharacter(Graphics aGra) {
		// Stands character images on the bottom of the 480-unit area. Each image's y grows by (480
		// - height) * dSizeY, e.g. height 400 at dSizeY 1.5 gives 120, truncated to int by the
		// compound assignment. A non-zero scriptAppFlag draws up to five images per layer,
		// stopping at the first null. Flag 0 draws one right and one left character, chosen by the
		// speaker header.
		int py = img_topy;
		Bitmap rImg, lImg;

		/** 背景⇒アクセサリ１⇒キャラ左⇒キャラ右⇒アクセサリ２の順に描画 */
		if (AppKoiGame.getGameDataMan().scriptAppFlag != 0) {
			int i;
			for (i = 0; (i < 5) && (game_currentText.accessory1Img[i] != null); i++) {
				aGra.drawImage(game_currentText.accessory1Img[i], 0, 0);
			}

			for (i = 0; (i < 5) && (game_currentText.charImgL30[i] != null); i++) {
				// A left image with no right image in the same slot is centred at drawx / 2 minus
				// half its scaled width, e.g. 800 / 2 - 300 / 2 = 250.
				if (game_currentText.charImgR30[i] == null) {
					py += (DRAW_GAME_SIZE - game_currentText.charImgL30[i]
							.getHeight())
							* aGra.dSizeY;
					int px = (int) (aGra.drawx/ 2
							- game_currentText.charImgL30[i].getWidth()
							* aGra.dSizeX / 2f);
					aGra.drawImage(game_currentText.charImgL30[i], px, py);

				} else {
					py += (DRAW_GAME_SIZE - game_currentText.charImgL30[i]
							.getHeight())
							* aGra.dSizeY;
					aGra.drawImage(game_currentText.charImgL30[i],
							(int)(charLXpos * aGra.dSizeX), py);
					AndroidSystem.LogV("drawCharacter　LeftChara", "X:"
							+ new Integer((int)(charLXpos * aGra.dSizeX)).toString() + " Y:"
							+ new Integer(py).toString());
				}
			}

			// Restarts from img_topy so the right layer's offsets do not add to the left layer's.
			py = img_topy;
			for (i = 0; (i < 5) && (game_currentText.charImgR30[i] != null); i++) {
				py += (DRAW_GAME_SIZE - game_currentText.charImgR30[i].getHeight())
						* aGra.dSizeY;
				aGra.drawImage(game_currentText.charImgR30[i],
						(int)(charRXpos * aGra.dSizeX), py);
				AndroidSystem.LogV("drawCharacter　RightChara", "X:"
						+ new Integer((int)(charRXpos * aGra.dSizeX)).toString() + " Y:"
						+ new Integer(py).toString());
			}

			for (i = 0; (i < 5) && (game_currentText.accessory2Img[i] != null); i++) {
				aGra.drawImage(game_currentText.accessory2Img[i], 0, 0);
			}

			return;
		} else {
			if (game_currentText.charImgR != null) {
				// The right character uses its normal picture unless the header is 0 or 31. The
				// left character uses its normal picture only when the header is 0. Otherwise the
				// back variant is used, and it is skipped if it is null.
				if ((game_currentText.headers[sptTextTextID] != 0)
						&& (game_currentText.headers[sptTextTextID] != 31)) {
					//NormalPicture
					rImg = game_currentText.charImgR;
				} else {
					//BackPicture
					rImg = game_currentText.charImgRB;
				}
				if (rImg != null) {
					py += (DRAW_GAME_SIZE - rImg.getHeight()) * aGra.dSizeY;
					aGra.drawImage(rImg, (int)(charRXpos * aGra.dSizeX), py);
				}
			}

			py = img_topy;
			if (game_currentText.charImgL != null) {
				if (game_currentText.headers[sptTextTextID] == 0) {
					//NormalPicture
					lImg = game_currentText.charImgL;
				} else {
					//BackPicture
					lImg = game_currentText.charImgLB;
				}
				if (lImg != null) {
					if (game_currentText.charImgR == null) {
						// 一人だけの場合は中央に表示
						py += (DRAW_GAME_SIZE - lImg.getHeight()) * aGra.dSizeY;
						int px = (int) (aGra.drawx /2
								- lImg.getWidth() * aGra.dSizeX / 2f);
						aGra.drawImage(lImg, px,py);
					} else {
						py += (DRAW_GAME_SIZE - lImg.getHeight()) * aGra.dSizeY;
						aGra.drawImage(lImg, (int)(charLXpos * aGra.dSizeX), py);
					}
				}
			}
		}
	}

	/** テキスト枠描画処理 */
	private void drawTextWnd(Graphics aGra) {
		// Draws the text box only when the current text is non-empty and no choices are shown. A
		// header of 31 draws the box NAME_WINDOW_Y scaled units lower and copies from source row
		// NAME_WINDOW_Y, leaving out the name bar. For example, at dSizeY 1 the top of the box
		// moves from 250 to 313.
		if (!isGameStatus(GAME_SELECT_BIT)) {
			/** ウインドウ位置設定 */
			int posx = (int) (TEXT_WINDOW_X * aGra.dSizeX);
			int posy = (int) (TEXT_WINDOW_Y * aGra.dSizeY);
			int namewin = (int) (NAME_WINDOW_Y * aGra.dSizeY);
			img_topy = (int) (img_topy * aGra.dSizeY);
			if (game_currentText.texts[sptTextTextID].length() > 0) {
				//表示テキストあり
				if ((game_currentText.headers[sptTextTextID] != 31)
						&& !isGameStatus(GAME_SELECT_BIT)) {
					aGra
					.drawRop(img_textbox, posx,
							(img_topy + posy),0,0,
							img_textbox.getWidth(),
							img_textbox.getHeight(), (byte) 0xe6);
				} else {
					/** 名前欄なしのテキスト枠 */
					aGra
					.drawRop(img_textbox, posx,img_topy
							+ posy
							+ namewin,0,NAME_WINDOW_Y,
							img_textbox.getWidth(),
							img_textbox.getHeight(), (byte) 0xe6);
				}
			}
		}
	}

	/**
	 * テキスト描画処理
	 * @param aGra
	 */
	private void drawText(Graphics aGra)
	{
		// Draws the speaker name and the first textStrCnt characters of the current text. Once
		// every character is shown, it moves the state from text-display to text-finished.
		gameFont = AppKoiGame.getGameFont();

		// Big text uses 34 * dSizeY on every screen type.
		if (game_currentText.text_size == ScenarioText.TEXT_BIG) {
			if (CanvasViewMan.QVGA == 1) {
				gameFont = Font.getFont(((int) (gra.dSizeY * 34f)));
			} else if (CanvasViewMan.WVGA == 1) {
				gameFont = Font.getFont(((int) (gra.dSizeY * 34f)));
			} else {
				gameFont = Font.getFont(((int) (gra.dSizeY * 34f)));
			}
		}
		
		aGra.setFont(gameFont);
		gameFont.setGraphics(aGra);
		/** テキストウィンドウの位置を設定 */
		int posy = (int) (TEXT_WINDOW_Y * aGra.dSizeY);
		// Centres the name baseline in the name bar: ascent + (63 * dSizeY - font height) / 2. For
		// example, ascent 20 and height 24 at dSizeY 1 give 39.
		nameYPos = (int) (gameFont.getAscent() + ((NAME_WINDOW_Y * aGra.dSizeY) - gameFont
				.getHeight()) / 2f);
		nameXPos = (int) (aGra.dSizeX * TEXT_WINDOW_X)
				+ ((int) (NAME_INDENT_X * aGra.dSizeX));
		aGra.setColor(Graphics.getColorOfName(Graphics.BLACK));

		// 長い名前は省略表示
		if (( "" !=  AppKoiGame.getGameDataMan().view_names[game_currentText.headers[sptTextTextID]])
				&& ( AppKoiGame.getGameDataMan().view_names[game_currentText.headers[sptTextTextID]].length() > NAME_MAX_LENGTH )) {
			// Names longer than NAME_MAX_LENGTH are cut to their first 10 characters plus "..."
			// and written back into view_names, so the cut stays for later lines.
			AppKoiGame.getGameDataMan().view_names[game_currentText.headers[sptTextTextID]] = AppKoiGame.getGameDataMan().view_names[game_currentText.headers[sptTextTextID]].substring(0, NAME_MAX_LENGTH) + "...";
		}

		aGra.drawString(AppKoiGame.getGameDataMan().view_names[game_currentText.headers[sptTextTextID]],
				nameXPos,
				(nameYPos + img_topy + posy));

		String textStr = game_currentText.texts[sptTextTextID];

		boolean isTextSwingFlag = false;
		if (game_currentText.text_str_vive == ScenarioText.EXT_ON) {
			isTextSwingFlag = true;
		}

		// 描画フラグが切り替わった場合は全文表示とする
		if (ExtGraphics.ext_isDraw != isDrawCheck) {
			// A change of ExtGraphics.ext_isDraw reveals the whole text, unless the menu, history
			// or debug menu is open.
			if (isGameStatus(GAME_STATUS_DISPTEXT_BIT)
					&& !isAboutGameStatus(GAME_DISPMENU_BIT | GAME_DISPHISTORY_BIT
							| GAME_DEBUGMENU_BIT)) {
				textStrCnt = game_currentText.texts[sptTextTextID].length();
			}
			isDrawCheck = ExtGraphics.ext_isDraw;
		}

		// 表示位置取得とセット
		dispWidth = (int) (aGra.dSizeX * TEXT_WINDOW_X)
				+ (int) (TEXT_INDENT_X * aGra.dSizeX);
		// Text starts TEXT_WINDOW_X plus TEXT_INDENT_X scaled units from the left. Its wrap width
		// is the scaled box width less twice the scaled indent.
		nowDrawYPos = (int) ((img_topy + posy + (TEXT_INDENT_Y * aGra.dSizeY)))
				+ gameFont.getAscent();
		TEXTWND_WIDTH = (int) (img_textbox.getWidth() * gra.dSizeX)
				- (int) (TEXT_INDENT_X * 2 * gra.dSizeX);
		aGra.setColor(Graphics.getColorOfName(Graphics.BLACK));

		// The returned y replaces nowDrawYPos and drives the scroll check below.
		nowDrawYPos = UserInterfaceMan.drawText(aGra, gameFont,
				textStr, dispWidth, nowDrawYPos,
				TEXTWND_WIDTH, textStrCnt,
				lineSpace, false, isTextSwingFlag,
				ExtGraphics.eff_Counter);

		if (isGameStatus(GAME_STATUS_DISPTEXT_BIT))
		{
			if (nowDrawYPos > textClipTop + textClipBottom
					+ AppKoiGame.getGameFont().getHeight() + lineSpace) {
				game_yPosAdjust += scrollOneHeight;
				scrollHeightMax = game_yPosAdjust;
			}
			
			// 全文表示済みなら表示終了状態へ
			if (textStrCnt >= game_currentText.texts[sptTextTextID].length()) {
				// When every character is shown and more than three lines were wrapped, the text
				// scrolls to its last three lines; for example, 5 lines give (5 - 3) *
				// scrollOneHeight.
				if (UserInterfaceMan.getWndTextScrollCount() > dispLineMax) {
					game_yPosAdjust = ((UserInterfaceMan.getWndTextScrollCount() - dispLineMax) * scrollOneHeight);
					// スクロールの量を入れる
					scrollHeightMax = game_yPosAdjust;
				}
				auto_play_sleep_flg = true;
				textStrCnt = game_currentText.texts[sptTextTextID].length();
				resetGameStatus(GAME_STATUS_DISPTEXT_BIT);
				setGameStatus(this.GAME_STATUS_DISPTEXTEND_BIT);
			}
		} else {
			if (isGameStatus(this.GAME_STATUS_DISPTEXTEND_BIT)) {
			}
		}
	}

	/**
	 * 表示選択肢を描画
	 */
	private void drawSelectString(Graphics aGra) {

		// Lays out up to SELECT_MAX choice boxes centred on screen, plus the scroll arrows. During
		// the confirmation blink it draws only the chosen box. It also moves select_ok on: 1
		// becomes 2, then 2 calls selectSkip and becomes 3, so the choice is recorded on the
		// second frame after confirmation.
		int select_size = (int)(img_choice.getHeight() * aGra.dSizeY);

		// 選択肢内の文字のベースライン位置
		int h = (select_size - gameFont.getHeight()) / 2 + gameFont.getAscent();

		// 選択肢の上下各要素間の隙間
		int space_select_y = (int)(30.0f * aGra.dSizeY);

		// 選択肢の表示X位置
		int img_size = (int)(img_choice.getWidth() * aGra.dSizeX);
		// Horizontal centring of the boxes. The baseline offset h above centres the font inside
		// each box.
		int img_x = (aGra.drawx - img_size) / 2;

		// 選択肢の上端表示位置
		int img_y;
		// Vertical centring. With drawy 480, boxes 80 high and gaps of 30, three boxes take 3 * 80
		// + 2 * 30 = 300, so the first box starts at 90.
		if( selectCount > SELECT_MAX) {
			img_y = (aGra.drawy -
			(SELECT_MAX * select_size
				+ ((SELECT_MAX-1) * space_select_y))) / 2;
		}else {
			img_y = (aGra.drawy -
					( selectCount * select_size
						+ ((selectCount-1) * space_select_y))) / 2;
		}

		// 選択肢文言の表示位置
		int text_x = img_x + gameFont.stringWidth("　");
		// Text is indented by the width of one full-width space, and noSelectCount shifts boxes
		// and text left by that many pixels.
		text_x -= noSelectCount;
		img_x -= noSelectCount;

		// 選択肢矢印の表示
		int arrow_x = (aGra.drawx - getArrowX())/2;
		int arrow_y = 0;

		if( select_ok == 0 ) {
			if( selectCount > SELECT_MAX ) {
				if( noSelectCount == 0  ) {
					Graphics.allow_anime++;

					// (allow_anime >> 3) % 2 * 5 switches between 0 and 5 every eight frames, so
					// the up arrow bobs upward and the down arrow downward.
					aGra.drawImage(AndroidSystem.getBitmap(R.drawable.button_arrow_up) , arrow_x,
							arrow_y - (Graphics.allow_anime >> 3) % 2 * 5 );
					arrow_y = aGra.drawy - getArrowY();
					aGra.drawImage(AndroidSystem.getBitmap(R.drawable.button_arrow_down), arrow_x,
							(Graphics.allow_anime >> 3) % 2 * 5 + arrow_y );
				}
			}
		}

		// 選択肢表示Y開始位置保存
		cvm.setYposSize(img_y,select_size,space_select_y);

		// 選択肢を表示数分表示する
		int s, max = SELECT_MAX;
		// Starts at selectViewIdx and wraps modulo selectCount; max ends the loop after SELECT_MAX
		// boxes.
		for (int i = 0; i < selectCount; i++) {
			s = (selectViewIdx + i) % selectCount;
			// While blinking, only the chosen box is drawn, in red, on frames where bring_isDraw
			// is set, and the loop ends at it.
			if(ExtGraphics.onSelectBlinkEffect)
			{
				if(s == selectedIndex)
				{
					aGra.setColor(Graphics.getColorOfName(Graphics.RED));

					//選択ボックス描画
					if(ExtGraphics.bring_isDraw) {
						window(img_x,img_y);
						aGra.drawString
						( game_currentGameText.select[s], text_x,
								img_y + h);
					}
					break;
				}
			} else {
				aGra.setColor(Graphics.getColorOfName(Graphics.BLACK));

				//選択ボックス描画
				window(img_x,img_y);
				aGra.drawString( game_currentGameText.select[s], text_x, img_y + h);
			}
			img_y += select_size + space_select_y;
			if ( --max <= 0)	break;
		}
		// select_ok steps once per drawn frame, so selectSkip runs one frame after the confirm.
		if(select_ok  == 1) {
			select_ok  = 2;
		} else if(select_ok  == 2) {
			selectSkip();
			select_ok  = 3;
		}
		return;
	}

	/**
	 * Draws a choice box on the gra field, whatever Graphics the caller used.
	 */
	private void window(int aX,int aY)
	{
		//選択ボックス描画
		gra.drawRop(img_choice, aX, aY, 0, 0, img_choice.getWidth(), img_choice.getHeight(), (byte)0xc8);
		return;
	}

	/**
	 * Runs each frame outside the intro. With the vibration option on and device vibration set for
	 * the S-line, it requests 300 of vibration. With character shake on, it shifts both characters
	 * by one unit on odd vibratorTime values.
	 */
	private void calcPhoneVibratorAndCharactor()
	{
		// 端末バイブレーション
		if ((GameDataMan.op_vibration == 1)
				&& (game_currentText.text_device_vive == ScenarioText.EXT_ON)) {
			PhoneSystem.startVibrate(AndroidSystem.con, 300);
		}
		// キャラ揺れフラグが立っていたら、揺らす。
		if (game_currentText.text_char_vive == ScenarioText.EXT_ON) {
			if (vibratorTime % 2 == 1) {
				charRXpos = CHAR_RXPOS + 1;
				charLXpos = CHAR_LXPOS + 1;
			} else {
				charRXpos = CHAR_RXPOS;
				charLXpos = CHAR_LXPOS;
			}
			vibratorTime--;
		}
	}


	/**
	 * イベントアニメーションエフェクト処理（開幕時エフェクト）
	 */
	private void drawEffectIn() {

		// Runs every frame until the intro has finished and sets GAME_EFFIN_BIT for each effect
		// that applies. Scroll offsets and blind and fade progress stay put while the menu or
		// history is open. A background scroll may run together with one of the screen effects. Of
		// blind-in, white-in and black-in only the first match runs, and flash is tried only when
		// none of them matches.
		if (AppKoiGame.getGameDataMan().scriptAppFlag == 0) {
			if (game_currentText.text_scroll == ScenarioText.SCROLL_EFF) {
				setGameStatus(GAME_EFFIN_BIT);
				if (!isAboutGameStatus(GAME_DISPMENU_BIT | GAME_DISPHISTORY_BIT)) {
					// With scriptAppFlag 0, the scroll moves only when there is a paired image or
					// backImg is wider than 240.
					if (backImgR != null || game_currentText.backImg.getWidth() > 240) {
						backImgX -= BG_SCROLL_SPEED;
					}
				}

				// 背景スクロール＆毎回、エフェクト表示終了チェックを行う
				extGraphics.drawBgScroll(TYPE_BG_SCROLL,
						backImgX, game_currentText.backImg, backImgR);
				// When the offset passes minus DRAW_AREA_X, it wraps to DRAW_AREA_X minus the
				// image width, the point where the image's right edge meets the right edge of the
				// area.
				if (backImgX + CommonDef.DRAW_AREA_X < 0) {
					backImgX = CommonDef.DRAW_AREA_X
							- game_currentText.backImg.getWidth();
				}
			}
		} else {


			if (game_currentText.text_scroll != ScenarioText.TEXT_NORMAL) {
				setGameStatus(GAME_EFFIN_BIT);

				if (game_currentText.text_scroll == ScenarioText.LR_SCROLL_EFF) {
					if (!isAboutGameStatus(GAME_DISPMENU_BIT | GAME_DISPHISTORY_BIT)) {
						backImgX -= BG_SCROLL_SPEED;
					}
					extGraphics.drawBgScroll(
							TYPE_BG_SCROLL, backImgX, 0,
							backImgX + game_currentText.backImg.getWidth(), 0,
							game_currentText.backImg, backImgR);
				}
				if (game_currentText.text_scroll == ScenarioText.RL_SCROLL_EFF) {
					if (!isAboutGameStatus(GAME_DISPMENU_BIT | GAME_DISPHISTORY_BIT)) {
						backImgX += BG_SCROLL_SPEED;
					}
					extGraphics
							.drawBgScroll(
									TYPE_BG_SCROLL,
									backImgX
											- backImgR.getWidth(),
									0,
									backImgX
											+ CommonDef.DRAW_AREA_X
											- backImgR
													.getWidth(),
									0, game_currentText.backImg, backImgR);
				}
				if (game_currentText.text_scroll == ScenarioText.TB_SCROLL_EFF) {
					if (!isAboutGameStatus(GAME_DISPMENU_BIT | GAME_DISPHISTORY_BIT)) {
						backImgY -= BG_SCROLL_SPEED;
					}
					extGraphics.drawBgScroll(
							TYPE_BG_SCROLL, 0, backImgY, 0,
							(backImgY + game_currentText.backImg.getHeight()),
							game_currentText.backImg, backImgR);
				}
				if (game_currentText.text_scroll == ScenarioText.BT_SCROLL_EFF) {
					if (!isAboutGameStatus(GAME_DISPMENU_BIT | GAME_DISPHISTORY_BIT)) {
						backImgY += BG_SCROLL_SPEED;
					}
					extGraphics
							.drawBgScroll(
									TYPE_BG_SCROLL,
									0,
									(backImgY - backImgR
											.getHeight()),
									0,
									(backImgY + CommonDef.DRAW_AREA_Y - backImgR
											.getHeight()),
									game_currentText.backImg, backImgR);
				}
			}
		}

		// ブラインドエフェクト処理
		if (game_currentText.text_brind == ScenarioText.BRIND_IN) {
			setGameStatus(GAME_EFFIN_BIT);
			extGraphics.gra.setColor(Graphics.getColorOfName(Graphics.BLACK));
			extGraphics.drawBrind(0, 0, getWidth(), getHeight(),
					game_brindPos, TYPE_BRIND_IN);
			if (!isAboutGameStatus(GAME_DISPMENU_BIT | GAME_DISPHISTORY_BIT)) {
				game_brindPos += BRIND_SPEED;
			}
		} else if (game_currentText.text_brind == ScenarioText.WHITE_IN) {
			setGameStatus(GAME_EFFIN_BIT);
			extGraphics.drawFade(TYPE_WHITE_IN, fadeColor);
			// White-in lowers fadeColor by 15 per frame down to 0; from 255 that takes 17 frames.
			// Black-in below raises it to 255 the same way.
			if (fadeColor > 0
					&& !isAboutGameStatus(GAME_DISPMENU_BIT | GAME_DISPHISTORY_BIT)) {
				fadeColor -= FADE_SPEED;
				if (fadeColor < 0) {
					fadeColor = 0;
				}
			}

		} else if (game_currentText.text_brind == ScenarioText.BLACK_IN) {
			setGameStatus(GAME_EFFIN_BIT);
			extGraphics.drawFade(TYPE_BLACK_IN, fadeColor);
			if (fadeColor < 255
					&& !isAboutGameStatus(GAME_DISPMENU_BIT | GAME_DISPHISTORY_BIT)) {
				fadeColor += FADE_SPEED;
				if (fadeColor > 255) {
					fadeColor = 255;
				}
			}

		} else if (game_currentText.text_flush == ScenarioText.FLASH_EFF) {
			setGameStatus(GAME_EFFIN_BIT);
			// flashCount is passed and then decremented, even while a menu is open.
			extGraphics.drawFlash(TYPE_FLASH, flashCount--);
		}
	}

	/**
	 * 最後のテキストで終了エフェクトがあれば開始する(開始したらtrue)
	 */
	private boolean isEffectOutFlag() {

		// Starts the exit effect only on the last text of the S-line, e.g. sptTextTextID 3 of 4
		// texts, and only for text_brind 3, 5 or 7. Every other case returns false without
		// starting anything.
		if ((sptTextTextID + 1) == game_currentText.texts.length) {
			switch (game_currentText.text_brind) {
			case 3:
				setGameStatus(GAME_EFFOUT_BIT);
				return true;
			case 5:
				setGameStatus(GAME_EFFOUT_BIT);
				return true;
			case 7:
				setGameStatus(GAME_EFFOUT_BIT);
				return true;

			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * イベントアニメーションエフェクト処理（終了時エフェクト）
	 */
	private void drawEffectOut() {

		// ブラインドエフェクト処理
		if (game_currentText.text_brind == ScenarioText.BRIND_OUT) {
			// drawEffectOut runs every frame while GAME_EFFOUT_BIT is set. Blind-out advances by
			// BRIND_SPEED, black-out lowers fadeColor to 0 and white-out raises it to 255; none of
			// them moves while the menu or history is open.
			extGraphics.gra.setColor(Graphics.getColorOfName(Graphics.BLACK));
			extGraphics.drawBrind(0, 0, getWidth(), getHeight(),
					game_brindPos, TYPE_BRIND_OUT);
			if (!isAboutGameStatus(GAME_DISPMENU_BIT | GAME_DISPHISTORY_BIT)) {
				game_brindPos += BRIND_SPEED;
			}
		} else if (game_currentText.text_brind == ScenarioText.BLACK_OUT) {
			extGraphics.drawFade(TYPE_BLACK_OUT, fadeColor);
			if (fadeColor > 0
					&& !isAboutGameStatus(GAME_DISPMENU_BIT | GAME_DISPHISTORY_BIT)) {
				fadeColor -= FADE_SPEED;
				if (fadeColor <= 0) {
					fadeColor = 0;
				}
			}
		} else if (game_currentText.text_brind == ScenarioText.WHITE_OUT) {
			extGraphics.drawFade(TYPE_WHITE_OUT, fadeColor);
			if (fadeColor < 255
					&& !isAboutGameStatus(GAME_DISPMENU_BIT | GAME_DISPHISTORY_BIT)) {
				fadeColor += FADE_SPEED;
				if (fadeColor > 255) {
					fadeColor = 255;
				}
			}

		}
	}

	/**
	 * 次のテキストへ進める(シナリオ終了ならfalse)
	 * @throws OwnException
	 */
	private boolean isSetTextIndex() throws OwnException {

		// Moves play forward one step and returns false only when the game ends in a clear. It
		// tries, in order, the next text of the S-line, then the next S-line of the sheet unless
		// this one ends the sheet. If the current S-line is the one set as the start of the
		// choices, it only raises the choice bit and selectSkip later sets the target. At the end
		// of the sheet it either branches to another sheet or finishes the scenario and loads the
		// next one.
		if (game_currentText.texts.length > sptTextTextID + 1) {
			// S行内の次のテキストへ
			sptTextTextID = sptTextTextID + 1;
			textStrCnt = 0;
		} else if (game_currentGameText.texts.size() > sptTextNo + 1 &&
				(!game_currentText.isEnd)){
			// シーン中の次のS行へ
			if (game_currentText.text_no.equals(game_currentGameText.select_begin_id)) {
				// 次は選択肢
				setGameStatus(GAME_SELECT_BIT);
			} else {
				textStrCnt = 0;
				sptTextNo = sptTextNo + 1;
				sptTextTextID = 0;
				// A new S-line replays its intro, so the effect bits and effect progress are
				// cleared.
				resetGameStatus(GAME_EFFIN_END_BIT | GAME_EFFIN_BIT
						| GAME_EFFOUT_BIT | GAME_EFFOUT_END_BIT);
				game_brindPos = 0;
				fadeColor = 0;

				// When the new S-line is the last of the sheet, no next sheet is set, and charaId
				// is not the "0" for which gameDownLoadScenario fetches a prologue, a cleared
				// scenario stops fast skip and marks the move to the next scenario. A query with
				// no row throws inside the try and becomes OwnException code 200.
				if ((game_currentGameText.texts.size() <= sptTextNo || game_currentGameText.texts.elementAt(sptTextNo).isEnd)
						&& game_currentGameText.next_no.equals("")
						&& !GameDataMan.charaId.equals("0")) {
					// シナリオ最後のS行ならクリア判定を行う
					String sql = "";
					try {
						sql = " SELECT clear_flag FROM mast_scenario WHERE scenario_id = ?";
						String[] param = {AppKoiGame.getGameDataMan().app_name};
						String[][] result_data = AppKoiGame.getViewMan().sqlite
								.getDataArray(sql, param);
						if (result_data[0][0].equals("1")) {
							AndroidSystem.LogV("SCENARIO_CHART", "### CLEAR ["
									+ AppKoiGame.getGameDataMan().app_name + "] ###");
							
							// BANNER
							BannerMan.showBanner(2);

							resetGameStatus(GAME_AUTOSKIP_BIT);
							setGameStatus(GAME_NEXTSCENARIO_BIT);
							auto_skip_flag = false;
						}
					} catch (Exception e) {
						AndroidSystem.LogE("Exception Error", e.toString());
						AndroidSystem.LogE("SQL ERROR", "SQL = [" + sql + "]");
						throw(new OwnException("An error has occurred", 200));
					}
				}
			}
		} else {
			// シナリオの最後
			String nextObjId = "";

			// 終了
			if (game_currentGameText.next_no.equals("") && nextObjId.equals("")) {
				// End of scenario: effects, sound and vibration stop, and the loading task shows
				// progress while the position is saved and the next scenario is chosen.
				setGameStatus(GAME_NEXTSCENARIO_BIT);
				ExtGraphics.setThreadedEffect(false);

				// 終了時はバイブレーション処理はとめる。
				PhoneSystem.stopVibrate(AndroidSystem.con);
				AppKoiGame.getMediaMan().stopSoundEffect();
				AppKoiGame.getMediaMan().stopSoundBgm();

				// ローディング画面に移行
				gameTask = 4;
				gra.bmp_menuBg = AndroidSystem.getBitmap(R.drawable.bg_load);
				gra.bmp_progbar = AndroidSystem.getBitmap(R.drawable.gage_no);
				gra.bmp_progmeter = AndroidSystem.getBitmap(R.drawable.gage_full);
				gra.setLoadMessage("Reading data…", "");
				gra.drawProg(50, true);
				try {
					AppKoiGame.getGameDataMan().setPlayObjectId(sptScenarioNo);
					AppKoiGame.getGameDataMan().setPlayTextId(sptTextNo);
					AppKoiGame.getGameDataMan().setPlayTextTextsId(sptTextTextID);
				} catch (Exception e) {
					throw(new OwnException("An error has occurred", 57));
				}

				// getNextScenarioName runs between the 50 and 100 progress draws. Its score, still
				// and user-info work happens at this point.
				nextScenarioStr = getNextScenarioName();
				gra.setLoadMessage("Reading data…", "");
				gra.drawProg(100, true);
				gra.bmp_menuBg = null;
				gra.bmp_progbar = null;
				gra.bmp_progmeter = null;

				// "CLEAR" ends the game and resets the save data, "END" is turned into an error,
				// and any other id is downloaded and started.
				if (nextScenarioStr.equals("CLEAR")) {

					// 後処理
					resetGameStatus(GAME_AUTOSKIP_BIT);
					gameClearAfterProc();
					return false;
				} else if (nextScenarioStr.equals("END")) {
					throw(new OwnException("The game data does not exist.", 200));
				} else {
					// 次シナリオの取得
					gameDownLoadScenario(nextScenarioStr);

					// setupGame resets gameStatus and the play position from the newly loaded
					// data; gameTask is set to 5 after it so the save dialog opens, unless
					// setupGame failed and set the error task.
					setupGame();

					if (gameTask == 0) {
						gameTask = 5;
					}

					return true;
				}

			} else {
				// **** 選択肢による分岐
				transNextScenarioSheet();

				// ### テキスト状態を初期状態に戻す
				sptTextNo = 0;
				sptTextTextID = 0;

				// Re-enters play at the first S-line of the sheet that transNextScenarioSheet
				// picked.
				gameScenarioInit();
			}
		}
		return true;
	}

	/**
	 * ゲームクリア後処理
	 */
	private void gameClearAfterProc() throws OwnException {
		// シナリオ再生データを初期化
		AppKoiGame.getGameDataMan().initSaveData();
	}

	/**
	 * 次シートのシナリオ番号を決定
	 */
	private void transNextScenarioSheet() {
		// Picks the next sheet: next_no by default, replaced by a recorded answer for this sheet.
		// Pairs are (sheet, 1-based answer), and scanning stops at the first answer of 0. For
		// example, pair (3, 2) on sheet "3" sends play to select_next_no[1].
		PhoneSystem.stopVibrate(AndroidSystem.con);
		if (!game_currentGameText.next_no.equals("")) {
			sptScenarioNo = Integer.parseInt(game_currentGameText.next_no);
		}
		int answerIdx;
		// 選択済みの選択肢による移動先
		for (int i = 0; i < AppKoiGame.getGameDataMan().getSelectData().length; i += 2) {
			if(AppKoiGame.getGameDataMan().getSelectData()[i + 1] == 0) break;
			if (AppKoiGame.getGameDataMan().getSelectData()[i] == Integer.parseInt(game_currentGameText.scenario_no)) {
				answerIdx = AppKoiGame.getGameDataMan().getSelectData()[i + 1] - 1;
				sptScenarioNo = Integer.parseInt(game_currentGameText.select_next_no[answerIdx]);
				break;
			}
		}
	}

	/**
	 * エフェクト終了時に呼ばれる処理
	 */
	@Override
	public void effectEnd(ExtGraphics aExtGra, int type) {
		switch (type) {
		// The three OUT types are the exit effects started in drawEffectOut;
		// the rest are the intro effects from drawEffectIn.
		case TYPE_BRIND_OUT:
		case TYPE_BLACK_OUT:
		case TYPE_WHITE_OUT:
			setGameStatus(GAME_EFFOUT_END_BIT);
			break;
		case TYPE_BRIND_IN:
		case TYPE_BG_SCROLL:
		case TYPE_BLACK_IN:
		case TYPE_WHITE_IN:
		case TYPE_FLASH:

			// An intro type marks the intro finished only once the scroll is done. With
			// scriptAppFlag 0 the scroll keeps going while there is something to scroll and
			// backImgX + DRAW_AREA_X is still above 0. With other values it waits for
			// ExtGraphics.scrollFlg to clear, which normal text forces.
			if (AppKoiGame.getGameDataMan().scriptAppFlag == 0) {
				if (game_currentText.text_scroll == ScenarioText.SCROLL_EFF
						&& (backImgR != null || game_currentText.backImg.getWidth() > CommonDef.DRAW_AREA_X)
						&& (backImgX + CommonDef.DRAW_AREA_X > 0)) {
					break;
				}
			} else {
				if (game_currentText.text_scroll == ScenarioText.TEXT_NORMAL) {
					ExtGraphics.scrollFlg = false;

				}
				if (ExtGraphics.scrollFlg) {
					break;
				}

			}
			resetGameStatus(GAME_EFFIN_BIT);
			setGameStatus(GAME_EFFIN_END_BIT);
			break;
		}
	}

	/**
	 * Runs at the end of a scenario. It adds the choice scores, records unlocked stills and sends
	 * the user info. It then returns "CLEAR" if the scenario is marked cleared, "END" if it has no
	 * chart rows, the id of the first matching chart row, or null when no row matches. Any failure
	 * except in the user-info step, which only logs, becomes OwnException code 200.
	 */
	public String getNextScenarioName() throws OwnException {
		String nextScenario;

		try {
			// 選択済みの選択肢を取得
			nextScenario = null;
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			// Stops at the first pair whose answer byte is 0, so the select data must be packed
			// from the front; the entries keep the order of the choices, and duplicate sheet ids
			// collapse into one entry with the later answer kept, moved to the end.
			for (int i = 0; i < AppKoiGame.getGameDataMan().getSelectData().length - 1; i += 2) {
				if(AppKoiGame.getGameDataMan().getSelectData()[i+1] == 0) break;
				String key = Integer.toString(AppKoiGame.getGameDataMan().getSelectData()[i]);
				params.remove(key);
				params.put(key, Integer
						.toString(AppKoiGame.getGameDataMan().getSelectData()[i + 1]));
			}

			Enumeration<String> enumKey = Collections.enumeration(params.keySet());

			// Parallel lists: sheet.get(i) pairs with answer.get(i), in the order of the map.
			List<String> sheet = new ArrayList<String>();
			List<String> answer = new ArrayList<String>();
			int index = 0;
			String sql = null;
			while (enumKey.hasMoreElements()) {
				sheet.add(enumKey.nextElement());
				answer.add(params.get(sheet.get(index)));
				index++;
			}

			try {
				// 選択肢ごとの好感度を加算
				sql = " SELECT score FROM mast_score WHERE scenario_id = ? AND sheet_id = ? AND answer = ?";
				// Each recorded choice adds the score of its (scenario, sheet, answer) row, and a
				// choice with no row adds nothing. The total builds up in the score field and is
				// stored back in GameDataMan.
				for (int i = 0; i < sheet.size(); i++) {
					String[] param = {AppKoiGame.getGameDataMan().app_name,
							sheet.get(i), answer.get(i)};
					String[][] result_data = AppKoiGame.getViewMan().sqlite.getDataArray(
							sql, param);
					if (result_data.length != 0) {
						AndroidSystem.LogV("SQL RESULT", "SCORE = "
								+ result_data[0][0]);
						score += Integer.parseInt(result_data[0][0]);
					}
				}

				AppKoiGame.getGameDataMan().setScore(score);
			} catch (Exception e) {
				// SQL文エラー
				AndroidSystem.LogE("Exception Error", e.toString());
				AndroidSystem.LogE("SQL ERROR", "SQL = [" + sql + "]");
				throw(new OwnException("An error has occurred", 200));
			}

			/** 以下スチル取得ブロック */
			int[] image = new int[8];
			AppKoiGame.getGameDataMan();

			// Eight still flags, where 1 means unlocked. Saved flags are loaded first and saved
			// afterwards, keyed by genre id and the chara_id of the first row.
			try {
				sql = " SELECT chara_id, position FROM mast_chara_image WHERE scenario_id = ?";

				String[] param = {AppKoiGame.getGameDataMan().app_name};
				String[][] result_data = AppKoiGame.getViewMan().sqlite.getDataArray(
						sql, param);
				if (result_data != null && result_data.length > 0) {
					// 保存済みのスチル情報を読込
					boolean isImage = AppKoiGame.getGameDataMan().loadScratchpadUserImage(AppKoiGame.getViewMan().getMenuObj().getGenreId(),
							Integer.parseInt(result_data[0][0]));
					AndroidSystem.LogV("LOAD IMAGE", "loadScratchpadUserImage = ["
							+ isImage + "]");
					if (isImage) {
						image = AppKoiGame.getGameDataMan().getImage();
					}
				}

				for (int i = 0; i < image.length; i++) {
					AndroidSystem.LogV("StilSaveData", "image[" + i + "] = "
							+ image[i]);
				}

				for (int i = 0; i < result_data.length; i++) {
					AndroidSystem.LogV("SQL RESULT", "STILL [" + i + "]["
							+ "chara_id" + "] = " + result_data[i][0]);
					AndroidSystem.LogV("SQL RESULT", "STILL [" + i + "]["
							+ "position" + "] = " + result_data[i][1]);
					// Each row unlocks the still at its 1-based position, e.g. position 3 sets
					// image[2]. Rows with chara_id 0 do the same.
					if (Integer.parseInt(result_data[i][0]) == 0) {
						for (int k = 0; k < image.length; k++) {
							image[Integer.parseInt(result_data[i][1]) - 1] = 1;
						}
					} else {
						image[Integer.parseInt(result_data[i][1]) - 1] = 1;
						AndroidSystem.LogV("STILL GET", "image["
								+ Integer.parseInt(result_data[i][0]) + "]["
								+ (Integer.parseInt(result_data[i][1]) - 1)
								+ "] = GET");
					}
				}

				AppKoiGame.getGameDataMan().setImage(image);

				if (result_data != null && result_data.length > 0) {
					// スチル情報をセーブ
					AppKoiGame.getGameDataMan().saveScratchpadUserImage(AppKoiGame.getViewMan().getMenuObj().getGenreId(),
							Integer.parseInt(result_data[0][0]));
				}

			} catch (Exception e) {
				// SQL文エラー
				AndroidSystem.LogE("Exception Error", e.toString());
				AndroidSystem.LogE("SQL ERROR", "SQL = [" + sql + "]");
				throw(new OwnException("An error has occurred", 200));
			}
			
			try {
				// ユーザ情報を読込
				AppKoiGame.getGameDataMan().loadScratchpadUserInfo();

				AndroidSystem.loadMailmag();
				if (GameDataMan.mail_mag_flag) {
					s_mailmag_flag = 1;
				} else {
					s_mailmag_flag = 0;
				}

				AndroidSystem.LogV("\u82d7\u5b57", AppKoiGame.getGameDataMan().getUserLName());
				AndroidSystem.LogV("\u540d\u524d", AppKoiGame.getGameDataMan().getUserFName());

				// The names and the mail address are URL-encoded as UTF-8 before they go into the
				// query string built on URL_CHARA_MAIL. A failure here is only logged, and the
				// scenario still moves on.
				String enclname = URLEncoder.encode(AppKoiGame.getGameDataMan().getUserLName(),"utf-8");
				String encfname = URLEncoder.encode(AppKoiGame.getGameDataMan().getUserFName(),"utf-8");
				String encaddress = URLEncoder.encode(AppKoiGame.getGameDataMan().getMailAddress(),"utf-8");

				AndroidSystem.httpGetData_ret(CommonDef.URL_CHARA_MAIL
						+ "sid" + "=" + AppKoiGame.getGameDataMan().app_name + "&" + "adr"
						+ "=" + encaddress + "&" + "fname"
						+ "=" + encfname + "&" + "lname" + "=" + enclname
						+ "&" + "did" + "=" + GameDataMan.subScriberId + "&"
						+ "mf" + "=" + s_mailmag_flag, false);

			} catch (Exception e) {
				AndroidSystem.LogE("Chara Mail ERR", e.toString());

			}

			/**
			 * 以下シナリオクリア判定
			 */

			try {
				sql = " SELECT clear_flag FROM mast_scenario WHERE scenario_id = ?";
				String[] param = {AppKoiGame.getGameDataMan().app_name};
				String[][] result_data = AppKoiGame.getViewMan().sqlite.getDataArray(
						sql, param);
				if (result_data[0][0].equals("1")) {
					AndroidSystem.LogV("SCENARIO_CHART", "### CLEAR ["
							+ AppKoiGame.getGameDataMan().app_name + "] ###");
					return "CLEAR";
				}
			} catch (Exception e) {
				AndroidSystem.LogE("Exception Error", e.toString());
				AndroidSystem.LogE("SQL ERROR", "SQL = [" + sql + "]");
				throw(new OwnException("An error has occurred", 200));
			}

			/**
			 * 以下次展開計算
			 */
			sql = " SELECT next_scenario_id, choice_check_flag, choice_sheet_id, choice_answer, score_check_flag, score_max, score_min FROM mast_scenario_chart WHERE scenario_id = ?";
			String[] param = {AppKoiGame.getGameDataMan().app_name};
			String[][] result_data;
			int length;
			try {
				result_data = AppKoiGame.getViewMan().sqlite.getDataArray(
						sql, param);
				length = result_data.length;
			} catch (Exception e) {
				AndroidSystem.LogE("Exception Error", e.toString());
				AndroidSystem.LogE("SQL ERROR", "SQL = [" + sql + "]");
				throw(new OwnException("An error has occurred", 200));
			}
			// A scenario with no chart rows has no successor and reports "END", which
			// isSetTextIndex turns into an error.
			if (length == 0) {
				return "END";
			}
			// Rows are tried in the order the query returns them and the first match wins. A row
			// with both check flags at 0 matches unconditionally.
			for (int i = 0; i < result_data.length; i++) {
				AndroidSystem.LogV("SCENARIO_CHART", "### i=(" + i
						+ ") ###");
				if (Integer.parseInt(result_data[i][1]) > 0) {
					// With no choice recorded a choice row cannot match.
					if (sheet.isEmpty()) {
						continue;
					}
					AndroidSystem.LogV("SCENARIO_CHART",
							"choice_check_flag("
									+ Integer.parseInt(result_data[i][1])
									+ ") > 0");
					AndroidSystem
							.LogV("SCENARIO_CHART",
									"choice_sheet_id("
											+ Integer
													.parseInt(result_data[i][2])
											+ ") == "
											+ Integer.parseInt(sheet
													.get(sheet.size() - 1))
											+ " && " + "choice_answer("
											+ Integer
													.parseInt(result_data[i][3])
											+ ") == "
											+ Integer.parseInt(answer
													.get(answer.size() - 1)));
					// Only the last entry of sheet/answer, the most recent choice, is compared.
					if (Integer.parseInt(result_data[i][2]) == Integer
							.parseInt(sheet.get(sheet.size() - 1))
							&& Integer.parseInt(result_data[i][3]) == Integer
									.parseInt(answer.get(answer.size() - 1))) {
						AndroidSystem.LogV("SCENARIO_CHART",
								"### CHOICE [" + result_data[i][0] + "] ###");
						nextScenario = result_data[i][0];
						break;
					}
				} else if (Integer.parseInt(result_data[i][4]) > 0) {
					AndroidSystem.LogV("SCENARIO_CHART",
							"score_check_flag("
									+ Integer.parseInt(result_data[i][4])
									+ ") > 0");
					AndroidSystem.LogV("SCENARIO_CHART", "score_min("
							+ Integer.parseInt(result_data[i][6])
							+ ") <= "
							+ AppKoiGame.getGameDataMan().getScore()
							+ " && score_max("
							+ Integer.parseInt(result_data[i][5])
							+ ") >= " + AppKoiGame.getGameDataMan().getScore());
					// A score row matches when score_min <= score <= score_max, e.g. 10 <= 15 <=
					// 20.
					if (Integer.parseInt(result_data[i][6]) <= AppKoiGame
							.getGameDataMan().getScore()
							&& Integer.parseInt(result_data[i][5]) >= AppKoiGame
									.getGameDataMan().getScore()) {
						AndroidSystem.LogV("SCENARIO_CHART", "### SCORE ["
								+ result_data[i][0] + "] ###");
						nextScenario = result_data[i][0];
						break;
					}
				} else if (Integer.parseInt(result_data[i][1]) == 0
						&& Integer.parseInt(result_data[i][4]) == 0) {
					AndroidSystem.LogV("SCENARIO_CHART",
							"choice_check_flag("
									+ Integer.parseInt(result_data[i][1])
									+ ") == 0 && score_check_flag("
									+ Integer.parseInt(result_data[i][4])
									+ ") == 0");
					AndroidSystem.LogV("SCENARIO_CHART", "### NORMAL ["
							+ result_data[i][0] + "] ###");
					nextScenario = result_data[i][0];
					break;
				}
			}

		} catch (Exception e) {
			throw(new OwnException("An error has occurred", 200));
		}

		AndroidSystem.LogV("NEXT SCENARIO", nextScenario);

		return nextScenario;
	}

	/**
	 * メニューモードセット
	 */
	public void setGameMenuMode(int aMenuMode) {
		menuMode = aMenuMode;
	}

	/**
	 * 次シナリオのダウンロードと変換
	 */
	private void gameDownLoadScenario(String aNextScenario) throws OwnException {
		// Switches app_name to the next scenario and keeps the old one for isSaveCheck. It resets
		// the play position to sheet 0, which gameScenarioInit turns into 1, and clears the text
		// history before downloading and converting. charaId "0" fetches a prologue. Connection
		// errors keep their status; other failures use codes 30, 100, 31, 33 and 34.
		beforeScenarioStr = AppKoiGame.getGameDataMan().app_name;
		AppKoiGame.getGameDataMan().app_name = aNextScenario;
		AndroidSystem.LogV("-- NEXT App name --", ""
				+ AppKoiGame.getGameDataMan().app_name);

		AppKoiGame.getGameDataMan().setPlayObjectId(0);
		AppKoiGame.getGameDataMan().setPlayTextId(0);
		AppKoiGame.getGameDataMan().setPlayTextTextsId(0);
		AppKoiGame.getGameDataMan().setScenarioName(AppKoiGame.getGameDataMan().app_name);

		AppKoiGame.getTextHistoryMan().initHistory();

		if(Integer.parseInt(GameDataMan.charaId) != 0){
			try {
				AppKoiGame.getGameDataMan().downloadnextScenarioFromSever();
			} catch (ConnectionException e) {
				throw(new OwnException("Connection error.", e.getStatus()));
			} catch (IOException e) {
				throw(new OwnException("An error has occurred", 30));
			} catch (NegativeArraySizeException e) {
				throw(new OwnException("An error has occurred", 100));
			}
			
			try {
				AppKoiGame.getGameDataMan().convertGameData();
			} catch (IndexOutOfBoundsException e) {
				throw(new OwnException("An error has occurred", 31));
			} catch (IOException e) {
				throw(new OwnException("An error has occurred", 33));
			} catch (UIException e) {
				throw(new OwnException("An error has occurred", 34));
			}
		} else {
			try {
				AppKoiGame.getGameDataMan().downloadnextPrologueFromSever();
			} catch (ConnectionException e){
				throw(new OwnException("Connection error.", e.getStatus()));
			} catch (IOException e){
				throw(new OwnException("An error has occurred", 30));
			} catch (NegativeArraySizeException e){
				throw(new OwnException("An error has occurred", 100));
			}


			try {
				AppKoiGame.getGameDataMan().convertGameData();
			} catch (IndexOutOfBoundsException e) {
				throw(new OwnException("An error has occurred", 31));
			} catch (IOException e) {
				throw(new OwnException("An error has occurred", 33));
			} catch (UIException e) {
				throw(new OwnException("An error has occurred", 34));
			}
		}
	}

	/**
	 * 選択肢の決定点滅を終了し、選択先のシーンを開始
	 */
	private void cancelSelectBlink() {
		// Called by paint once the blink timer runs out. selectSkip has already set sptTextNo to
		// the chosen S-line, so this clears the choice bits and enters that S-line at its first
		// text.
		sptTextTextID = 0;
		resetGameStatus(GAME_SELECT_BIT | GAME_SELECTBLINK_BIT);
		try {
			gameScenarioInit();
		} catch (OwnException ex) {
			// エラー処理へ
			gameTask = 3;
			AppKoiGame.getErrorDialog().setErrorMessage(ex.getMessage());
		}
	}

	public Graphics getGraphics() {
		return null;
	}

	/**
	 * Full display size, used as the area of the blind effect.
	 */
	public int getWidth() {
		return gra.displayx;
	}

	public int getHeight() {
		return gra.displayy;
	}

	public void setExtGraphics(ExtGraphics eg) {
		extGraphics = eg;
	}

	/**
	 * Starts the confirmation blink, stores the choice in the first pair whose sheet byte is 0,
	 * and jumps to the chosen S-line. The answer is stored 1-based so that 0 can mean empty. When
	 * every pair is in use, nothing is stored.
	 */
	public void selectSkip() {
		ExtGraphics.onSelectBlinkEffect = true;
		setGameStatus(GAME_SELECTBLINK_BIT);
		for (int i = 0; i < AppKoiGame.getGameDataMan().getSelectData().length-1; i+=2) {
			if (AppKoiGame.getGameDataMan().getSelectData()[i] == 0) {
				AppKoiGame.getGameDataMan().getSelectData()[i] = (byte) sptScenarioNo;
				AppKoiGame.getGameDataMan().getSelectData()[i + 1] = (byte) (selectedIndex + 1);
				break;
			}
		}

		// select_id holds 1-based S-line numbers: "12" sets sptTextNo to 11.
		int nextScene = Integer
				.parseInt(game_currentGameText.select_id[selectedIndex]);
		AndroidSystem.LogV("## SELECT INDEX ##", "nextScene = " + nextScene);
		sptTextNo = nextScene - 1;
		sptTextTextID = 0;
	}

	/**
	 * True once textStrCnt equals the length of the current text.
	 */
	public boolean isTextViewEnd() {
		return textStrCnt == game_currentText.texts[sptTextTextID].length();
	}

	/**
	 * Reads the save_flag of the scenario just finished (beforeScenarioStr). Any failure,
	 * including an empty result, counts as no save.
	 */
	public boolean isSaveCheck() {
		boolean isSave = false;
		String sql = null;
		try {
			sql = " SELECT save_flag FROM mast_scenario WHERE scenario_id = ?";
			String[] param = {beforeScenarioStr};
			String[][] result_data1 = AppKoiGame.getViewMan().sqlite.getDataArray(
					sql, param);
			if (Integer.parseInt(result_data1[0][0]) == 1) {
				isSave = true;
			}
		} catch (Exception e) {
			// SQL文エラー
			AndroidSystem.LogE("Exception Error", e.toString());
			AndroidSystem.LogE("SQL ERROR", "SQL = [" + sql + "]");
			return false;
		}

		return isSave;
	}

	/**
	 * オートスキップ判定
	 */
	public void AutoSkip() {
		// Drives fast skip and auto play by posting key events to processEvent. It does nothing
		// once the move to the next scenario has begun or while skip is off. Choices, menus,
		// history and the debug menu turn skip off. For the last three at auto_play_speed -1,
		// auto_skip_flag remembers skip so that closing the text log restores it.
		if (!isGameStatus(GAME_NEXTSCENARIO_BIT)
				&& isGameStatus(GAME_AUTOSKIP_BIT)) {
			if (isAboutGameStatus(GAME_SELECT_BIT | GAME_DISPMENU_BIT
					| GAME_DISPHISTORY_BIT | GAME_DEBUGMENU_BIT)) {
				resetGameStatus(GAME_AUTOSKIP_BIT);
				if (isAboutGameStatus(GAME_DISPMENU_BIT | GAME_DISPHISTORY_BIT
						| GAME_DEBUGMENU_BIT)
						&& GameDataMan.auto_play_speed == -1) {
					auto_skip_flag = true;
				}
			} else if (auto_playing_show_menu_flg) {
				// メニューを開く
				processEvent(101, 21);
			} else {
				// 次のテキストへ進める
				processEvent(101, 20);
			}
		}
	}

	/**
	 * Unscaled size of the up-arrow image, used to centre both arrows and to place the down arrow
	 * at the bottom.
	 */
	public int getArrowX() {
		return AndroidSystem.getBitmap(R.drawable.button_arrow_up).getWidth();
	}

	public int getArrowY() {
		return AndroidSystem.getBitmap(R.drawable.button_arrow_up).getHeight();
	}

	/**
	 * クローズボタンの描画
	 */
	public void drawCloseBottan(Graphics aGra){
		// Draws the close button at its scaled position, showing the pressed image while keyTouch
		// is 100 and close_on_flg is set, and records the scaled size drawn. The pressed image is
		// built once and kept in img_close[1].
		close_x = (int)(CLOSE_X * aGra.dSizeX);
		close_y = (int)(CLOSE_Y * aGra.dSizeY);
		if(img_close[0] == null){
			img_close[0] = AndroidSystem.getBitmap(R.drawable.button_close);
		}
		if(img_close[1] == null){
			// 押下時の画像を生成
			Bitmap copy_bmp_on = img_close[0].copy(Bitmap.Config.ARGB_8888, true);
			// The copy is mutable ARGB_8888, so its pixels can be rewritten in place.
			int width = img_close[0].getWidth();
			int height = img_close[0].getHeight();
			int[] pixels = new int[width * height];
			copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++) {
					int a = Color.alpha(pixels[ y * width + x]);
					// Opaque pixels (alpha 128 or more) become a dark overlay with a fifth of
					// their alpha; drawing this over the original gives the pressed image.
					if (a >= 128) pixels[y * width + x] = Color.argb(a * 51 / 255, 0x08, 0x08, 0x08);
				}
			copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
			// The result is composed on a new bitmap, so img_close[0] itself stays unchanged.
			Bitmap create_bmp_on = Bitmap.createBitmap(img_close[0].getWidth(),
					img_close[0].getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(create_bmp_on);
			cv.drawBitmap(img_close[0], 0f, 0f, null);
			cv.drawBitmap(copy_bmp_on, 0f, 0f, null);
			img_close[1] = create_bmp_on;
		}
		// タッチ中なら押下時の画像を表示
		if(CanvasViewMan.keyTouch == 100 && close_on_flg){
			aGra.drawImage(img_close[1], close_x, close_y);
			CLOSE_BMP_X = (int)(img_close[1].getWidth() * aGra.dSizeX);
			CLOSE_BMP_Y = (int)(img_close[1].getHeight() * aGra.dSizeY);
		} else {
			aGra.drawImage(img_close[0], close_x, close_y);
			CLOSE_BMP_X = (int)(img_close[0].getWidth() * aGra.dSizeX);
			CLOSE_BMP_Y = (int)(img_close[0].getHeight() * aGra.dSizeY);
		}


	}

	//デバッグ文字列描画処理
	private void debugPrint(Graphics aGra) {
		gameFont = AppKoiGame.getGameFont();
		aGra.setFont(gameFont);
		gameFont.setGraphics(aGra);

		// BGの表示
		int size = gameFont.stringWidth("　");
		aGra.setColor(Graphics.getColorOfRGB(0xff, 0xff, 0xff));
		aGra.fillRect(0, 0, size * 1 + size + gameFont.stringWidth("シナリオID : " + AppKoiGame.getGameDataMan().app_name),
				gameFont.getHeight() * 7 + gameFont.getAscent()/2);

		aGra.setColor(Graphics.getColorOfRGB(0x00, 0x00, 0x00));
		aGra.drawString("シナリオID : " + AppKoiGame.getGameDataMan().app_name,
		size , gameFont.getHeight() * 1);
		aGra.drawString("シートNO" + "   : " + sptScenarioNo,
				 size, gameFont.getHeight() * 2);
		aGra.drawString("シーンNo" + "    : " + (sptTextNo + 1),
				 size, gameFont.getHeight() * 3);
		aGra.drawString( "テキスト行" + " : " + sptTextTextID,
				 size, gameFont.getHeight() * 4);
		aGra.drawString( "好感度" + "         : " + score,
				 size, gameFont.getHeight() * 5);
		aGra.drawString( "選択肢:",
				 size, gameFont.getHeight() * 6);
		for (int i = 1; i < AppKoiGame.getGameDataMan().getSelectData().length; i= i+2) {
			aGra.drawString( "" + (int) AppKoiGame.getGameDataMan().getSelectData()[i],
					 size + 100 + (i -1) * 15/2, gameFont.getHeight() * 6);
		}

		// メモリ使用量の表示
		Runtime runtime = Runtime.getRuntime();
		aGra.drawString( "free/max : " + (int)( runtime.freeMemory() / 1024 ) + "/" + (int)( runtime.maxMemory() / 1024 ),
				 size, gameFont.getHeight() * 7);
	}
}
