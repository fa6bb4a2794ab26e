/*
 * Runs the menu side of the game by treating MenuMode as an index into menuList, the table of
 * screen objects. paint() draws the current screen under the Graphics lock each frame and queues
 * removal of Android input widgets that belong to screens not being shown. processEvent() passes
 * key parameters to the current screen's controlMenu(), switches MenuMode to the index it returns,
 * plays a sound effect, and then runs the previous screen's execFunc(). The setScenarioList
 * methods refill the two Hashtables shared with the hierarchical scenario screens, using values
 * made of '@'-separated fields. The drawTitleBar and drawBackBottan helpers draw the shared title
 * bar and back button and record their scaled sizes in public fields.
 */
package com.renralia.g.ouji.en;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;

import com.jalraro.Font;
import com.jalraro.Graphics;
import com.renralia.AndroidSystem;
import com.renralia.g.menu.HierarchicalScenarioFst;
import com.renralia.g.menu.HierarchicalScenarioSnd;
import com.renralia.g.menu.HierarchicalScenarioTrd;
import com.renralia.g.menu.MenuAlertPersonalInfo;
import com.renralia.g.menu.MenuCatalogSite;
import com.renralia.g.menu.MenuFaq;
import com.renralia.g.menu.MenuHelp;
import com.renralia.g.menu.MenuInquire;
import com.renralia.g.menu.MenuOption;
import com.renralia.g.menu.MenuReleaseNote;
import com.renralia.g.menu.MenuScenarioSelect;
import com.renralia.g.menu.MenuStillViewer;
import com.renralia.g.menu.MenuTutorial;
import com.renralia.g.menu.MenuUserRegist;
import com.renralia.g.menu.MenuWebSite;
import com.renralia.g.menu.TopMenu;
import com.renralia.g.menu.TopMenuBase;

import java.io.IOException;
import java.util.Hashtable;

public class CanvasMenu {

	// 表示するMenuの種別
	private int MenuMode = 0;

	
	/** タイトルバー画像.X start point X　座標 */
	public final int TITLE_X = (int)(0f);
	/** タイトルバー画像.X end point Y　座標 */
	public final int TITLE_Y = (int)(0f);
	/** タイトルバー開始座標 */
	public int title_x = 0;
	/** タイトルバー開始場所 */
	public int title_y = 0;
	/** タイトルバーBitMapサイズX */
	public int TITLE_BMP_X =0;
	/** タイトルバーBitMapサイズY */
	public int TITLE_BMP_Y  = 0;
	/** 背景画像 */
	public Bitmap img_bg;
	/** 背景画像 */
	public Bitmap img_title_bg;
	/** タイトルバー画像*/
	public Bitmap img_title;
	/** 戻るボタン画像 */
	public Bitmap[] img_back = new Bitmap[2];
	
	/** 戻るボタン画像start point X　座標 */
	public final int BACK_X = (int)(0f);
	/** 戻るボタン画像end point Y　座標 */
	public final int BACK_Y = (int)(0f);
	
	/** 戻るボタンBitMapサイズX */
	public int BACK_BMP_X = 0;
	/** 戻るボタンBitMapサイズY */
	public int BACK_BMP_Y = 0;
	/** 戻るボタンのステート */
	public boolean back_on_flg = false;
	
	/** 戻る所を管理 */
	public int back_x;
	/** 戻る所を管理 */
	public int back_y;

	/** 戻るキーを管理 */
	public long keyCancel = 0;

	/** ゲーム画面を閉じた時のフラグ */
	public boolean res_free_flg;

	/** メニュー開きする時のメニュー手順フラグ管理 */
	public int menu_mode;

	/**
	 * Set once by the constructor; paint() locks, clears, draws on and unlocks this same object
	 * every frame.
	 */
	private Graphics gra;

	// シナリオ一覧のHashTable
	private Hashtable<String, Object> scenarios = new Hashtable<String, Object>();
	// 継続表示のHashTable
	private Hashtable<String, Object> scenariosList = new Hashtable<String, Object>();
	
	/**
	 * Only stored and returned by setGenreId/getGenreId; nothing else in this class reads it.
	 */
	private int genre_id = 0;
	
	// TopMenuオブジェクト
	public TopMenu topMenuObj = new TopMenu();  // No0
	// WebSiteオブジェクト
	public MenuWebSite menuWebSiteObj = new MenuWebSite();
	// Optionオブジェクト
	public MenuOption menuOptionObj = new MenuOption(false);
	// StillViewerオブジェクト
	public MenuStillViewer menuStillViewerObj = new MenuStillViewer();
	// UserRegist登録オブジェクト
	public MenuUserRegist menuUserRegistObj = new MenuUserRegist();
	// Tutorialオブジェクト
	public MenuTutorial menuTutorialObj = new MenuTutorial();
	// Faqオブジェクト
	public MenuFaq menuFaqObj = new MenuFaq();
	
	public MenuInquire menuWebInqobj = new MenuInquire();
	// 公式ページカタログ画面登録オブジェクト
	public MenuCatalogSite menuWebCatalog = new MenuCatalogSite();
	// 個人情報⇒ユーザ登録ページ遷移アラート
	public MenuAlertPersonalInfo menuAlertPerInfo = new MenuAlertPersonalInfo();
	// ScenarioSelect オブジェクト
	public MenuScenarioSelect menuScenarioSelObj = new MenuScenarioSelect();
	// ヘルプオブジェクト追加
	public MenuHelp menuWebHelp = new MenuHelp();
	
	// HierarchicalScenarioオブジェクト
	public HierarchicalScenarioFst scenarioFstObj = new HierarchicalScenarioFst(scenarios);
	/**
	 * Gets the scenariosList instance, which setScenarioListSnd and the four Continue methods
	 * clear and refill in place.
	 */
	public HierarchicalScenarioSnd scenarioSndObj = new HierarchicalScenarioSnd(scenariosList);
	public HierarchicalScenarioTrd scenarioTrdObj = new HierarchicalScenarioTrd();
	
	// リリースノート
	public MenuReleaseNote	menuReleaseNoteobj = new MenuReleaseNote();
	
	/**
	 * The array index is the MenuMode value. controlMenu return values and OwnException modes are
	 * used directly as indexes, so inserting or reordering entries changes which screen each mode
	 * number opens. Mode 16, the mode of every OwnException, shows the ErrorDialog again.
	 */
	private final TopMenuBase[] menuList = {
		topMenuObj,
		scenarioFstObj,
		scenarioSndObj,
		scenarioTrdObj,
		menuTutorialObj,
		menuStillViewerObj,
		menuOptionObj,
		menuUserRegistObj,
		menuFaqObj, // 8. label:faq
		menuWebInqobj, // 9. Label:INQUIRY
		menuWebCatalog, // 10.  label:website/catalog
		menuAlertPerInfo, // 11. label:personal_alert
		menuScenarioSelObj, // 12.
		menuReleaseNoteobj, // 13. release note
		menuWebHelp, // 14. Help
		AppKoiGame.getErrorDialog(), // 15. ErrorDialogException
		AppKoiGame.getErrorDialog(), // 16. OwnException
		};

	/**
	 * コンストラクタ
	 */
	public CanvasMenu(Graphics aGra, AndroidSystem aAnsys, AppKoiGame aKoi) {
		// Five of the screens are given the AppKoiGame reference here; the other screens in
		// menuList are built with no argument or with one of the Hashtables.
		gra = aGra;
		menuOptionObj.setAppKoiGame(aKoi);
		menuStillViewerObj.setAppKoiGame(aKoi);
		menuUserRegistObj.setAppKoiGame(aKoi);
		menuScenarioSelObj.setAppKoiGame(aKoi);
		scenarioTrdObj.setAppKoiGame(aKoi);
	}
	
	/**
	 * 初期化
	 */
	public void init() {
		// Starts at the top menu, so if loadScratchpadUserInfo throws, the IOException is only
		// logged and mode 0 stays selected.
		this.MenuMode = 0;
		
		// セーブデータを読み込む
		try {
			// シナリオのユーザ情報（lname・fname）を読み込む
			AppKoiGame.getGameDataMan().loadScratchpadUserInfo();
			AndroidSystem.LogD("CanvasMenu", "init fname = " + AppKoiGame.getGameDataMan().getUserFName());
			AndroidSystem.LogD("CanvasMenu", "init lname = " + AppKoiGame.getGameDataMan().getUserLName());
			
			// An empty first or last name sends the player to the registration screen instead of
			// the top menu.
			if (AppKoiGame.getGameDataMan().getUserFName().equals("") || AppKoiGame.getGameDataMan().getUserLName().equals("") ) {
				// Copies the ring-stream volume into GameDataMan.op_volume and applies it to the
				// music stream, then persists it with saveOption(), before mode 7 is selected.
				GameDataMan.op_volume = AppKoiGame.audiomgr.getStreamVolume(AudioManager.STREAM_RING);
				AppKoiGame.audiomgr.setStreamVolume(AudioManager.STREAM_MUSIC, GameDataMan.op_volume, 0);
				AndroidSystem.saveOption();
				// Mode 7 indexes menuUserRegistObj in menuList; STARTING_FLAG and sub-mode 0 set
				// its state before its first drawMenu call.
				this.MenuMode = 7;
				
				menuUserRegistObj.STARTING_FLAG = true;
				
				menuUserRegistObj.setMenuMode(0);

				// Also writes mode 7 to the menu object held by the view manager.
				AppKoiGame.getViewMan().getMenuObj().setMenuMode(7);
			}
		} catch (IOException e) {
			// Logs the failure and continues; no screen change beyond what was already assigned
			// before the exception.
			AndroidSystem.LogE("CanvasMenu　init", e.toString());
		}
	}
	
	/**
	 * 描画。
	 */
	public void paint() {
		try {
			// Drawing goes ahead only when lock() returns false; every path that enters this block
			// ends with unlock(true), or with unlock(false) for mode 105.
			if (!gra.lock()) {
				gra.setColor(-16777216);
				gra.clrea();
				if(MenuMode != 7) {
					// Widget removal is posted to AppKoiGame.mHandler and runs later on that
					// handler's thread, not inside this paint call.
					AppKoiGame.mHandler.post(new Runnable() {
						public void run() {
							// Each widget is removed once, then its field is set to null and its
							// flag cleared, so the same Runnable posted on later frames finds
							// nothing left to remove.
							if(menuUserRegistObj.fnameTextBox != null) {
								AppKoiGame.linearLayout.removeView(menuUserRegistObj.fnameTextBox);
								menuUserRegistObj.fnameTextBox = null;
								menuUserRegistObj.fnameFlg = false;
							}
							if(menuUserRegistObj.lnameTextBox != null) {
								AppKoiGame.linearLayout.removeView(menuUserRegistObj.lnameTextBox);
								menuUserRegistObj.lnameTextBox = null;
								menuUserRegistObj.lnameFlg = false;
							}
							if(menuUserRegistObj.fullnameLinearLayout != null) {
								AppKoiGame.linearLayout.removeView(menuUserRegistObj.fullnameLinearLayout);
								menuUserRegistObj.fullnameLinearLayout = null;
								menuUserRegistObj.fullnameFlg = false;
							}
							if(menuUserRegistObj.mailTextBox != null) {
								AppKoiGame.linearLayout.removeView(menuUserRegistObj.mailTextBox);
								menuUserRegistObj.mailTextBox = null;
								menuUserRegistObj.mailFlg = false;
							}
							if(menuUserRegistObj.mailCheckBox != null) {
								AppKoiGame.linearLayout.removeView(menuUserRegistObj.mailCheckBox);
								menuUserRegistObj.mailCheckBox = null;
								menuUserRegistObj.mailmagFlg = false;
							}
						}
					});
				}
				// ScenarioSelectメニュー以外の時はシナリオIDテキストボックスを外す
				if(MenuMode != 12) {
					// Same queued-removal pattern for the scenario ID box, which is kept only
					// while mode 12 (menuScenarioSelObj) is shown.
					AppKoiGame.mHandler.post(new Runnable() {
						public void run() {
							if(menuScenarioSelObj.scenarioIdBox != null) {
								AppKoiGame.linearLayout.removeView(menuScenarioSelObj.scenarioIdBox);
								menuScenarioSelObj.scenarioIdBox = null;
								menuScenarioSelObj.textboxFlg = false;
							}
						}
					});
				}
				
	
				switch (MenuMode) {
				// Top Menu
				case 0:
					// res_free_flg is cleared before the option menu and game resources are
					// released, so the release happens on one top-menu frame only.
					if(res_free_flg) {
						res_free_flg = false;
						menuOptionObj.destroy();
						AppKoiGame.getViewMan().canvasGame.gameMenuObj.destroy();
						AppKoiGame.getViewMan().canvasGame.relGame();
					}
					break;
				// Mode 16 clears the screen a second time with another colour before the shared
				// error dialog draws over it.
				case 16:
					gra.setColor(-1073741824);
					gra.clrea();
					break;
				// Mode 105 has no entry in menuList, so it releases the lock with unlock(false)
				// and returns before the array lookup.
				case 105:
					gra.unlock(false);
					return;
				}
				

				
				// Keeps the public menu_mode equal to the mode actually being drawn this frame.
				menu_mode = MenuMode;

				// 現在のメニューを描画
				menuList[MenuMode].drawMenu(gra);
				// Reached only after drawMenu returns normally; any exception skips it and is only
				// logged below.
				gra.unlock(true);
			}
		} catch (Exception e) {
			AndroidSystem.LogE("CanvasMenu paint", "" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * イベント処理を行う。
	 */
	public void processEvent(int aType, int aParam) {
		// 戻るキーを押した時は1秒以上経過してからでないとメニュー移動ができない
		if(keyCancel != 0) {
			// keyCancel holds a time in milliseconds: if it is 5000, an event at 5600 is dropped,
			// while one at 6000 gives 1000, which is not below 1000, so it goes through and clears
			// keyCancel.
			if(System.currentTimeMillis() - keyCancel < 1000) {
				return ;
			} else {
				keyCancel = 0;
			}
		}

		int ret;
		switch (aParam) {
		// Only these seven parameter values reach the current screen; any other aParam is ignored.
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
			// A result of 0 or more is the index of the next screen in menuList, and a negative
			// result keeps the current screen.
			ret = menuList[MenuMode].controlMenu(aType, aParam);
			
			if (ret >= 0) {
				// Picks se_02 or se_01. For example, going from mode 5 back to 0 plays se_02, and
				// going from the top menu (mode 0) to 1 plays se_01.
				if (( ret == 0 && MenuMode != 7) || ( ret == 1 && MenuMode != 0)) {
					AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_02);
				} else {
					AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_01);
				}
				// The screen that handled the key is remembered because its execFunc runs after
				// MenuMode already points at the new screen.
				int tmpMode = MenuMode;
				MenuMode = ret;
				
				try {
					// If execFunc throws OwnException, the mode returned by controlMenu is
					// replaced by the exception's mode.
					menuList[tmpMode].execFunc();
				} catch (OwnException e) {
					// 例外によるエラーSetMode更新
					MenuMode = e.getMode();
					// The dialog screen reached through the new mode shows this message, and
					// initFlag on the screen that threw resets its state.
					AppKoiGame.getErrorDialog().setErrorMessage(e.getMessage());
					menuList[tmpMode].initFlag();
				}
			} else {
				// 戻る時にも戻るキーSEを鳴らす
				if(ret == -2) {
					// -2 means back: it plays se_02 and leaves the current screen in place, except
					// registration (mode 7), which goes back to the top menu.
					AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_02);
					// ユーザ登録画面から戻る所でタイトル画面に遷移する
					if(MenuMode == 7) {
						MenuMode = 0;
					}
				}
			}
			break;
		}
	}

	/**
	 * 各ジャンル毎にその名前, SCENARIO_ID を決定する<br>
	 */
	public void setScenarioListHonpen() throws OwnException {
		// HashTable scenariosに＜A＞各シーン名、＜B＞シナリオIDをセットする
		scenarios.clear();
		// シーン名
		scenarios.put( Integer.toString(0), "100" );
		// Two fixed entries, keys "0" and "1", in the table that was handed to scenarioFstObj's
		// constructor; clearing and refilling keeps that same instance in use.
		scenarios.put( Integer.toString(1), "200" );
		
	}

	/**
	 * 各ジャンル毎にその名前, SCENARIO_ID を決定する<br>
	 */
	public void setScenarioListEpiZokuhen() throws OwnException {
		// HashTable scenariosに＜A＞各シーン名、＜B＞シナリオIDをセットする
		scenarios.clear();
		// シーン名
		scenarios.put( Integer.toString(0), "400" );
		// Same two keys as setScenarioListHonpen, but key "0" maps to "400" instead of "100".
		scenarios.put( Integer.toString(1), "200" );
		
	}

	
	/**
	 * 各ジャンル毎にその名前, SCENARIO_ID を決定する<br>
	 */
	public void setScenarioListBangaihen() throws OwnException {
		// HashTable scenariosに＜A＞各シーン名、＜B＞シナリオIDをセットする
		scenarios.clear();
		// シーン名
		scenarios.put( Integer.toString(0), "400" );
		// Gives exactly the same two entries as setScenarioListEpiZokuhen.
		scenarios.put( Integer.toString(1), "200" );
		
	}

	/**
	 * 各ジャンル毎にその名前, SCENARIO_ID を決定する<br>
	 */
	public void setScenarioListSnd() throws OwnException {
		// HashTable scenariosListに＜A＞各シーン名、＜B＞サブシナリオIDをセットする
		scenariosList.clear();
		
		// ScenarioID+ScenarioStartID
		scenariosList.put( Integer.toString( 0 ), "300@" + CommonDef.SCENARIO_START_ID[0][0] + "@0" );
		// Epilogueシナリオ
		scenariosList.put( Integer.toString( 1 ), "400@400" );
	}
	/**
	 * 読み込み実行時
	 */
	public void setScenarioListContinue() throws OwnException {
		// HashTable scenariosListに＜A＞各シーン名、＜B＞サブシナリオIDをセットする
		scenariosList.clear();
		// Seven save slots, 0 to 6, with the key and the slot number the same here.
		for(int i = 0; i < 7; i++) {
			try {
				// Loads slot i into the game data manager; getScenarioName below reads whatever
				// this call loaded.
				boolean save = AppKoiGame.getGameDataMan().loadScratchpad(i);
				AndroidSystem.LogV("SAVE CHECK HONPEN", CommonDef.PLAY_SCENARIO_NAME[i] + " = [" + save + "]");
			
				if(save) {
					// 表記名再セット
					String sql = null;
					
					try {
						sql = " SELECT name FROM mast_scenario WHERE scenario_id = ?";
						// The ID is passed as a bound parameter for the '?' placeholder, not
						// joined into the SQL text.
						String[] param = { AppKoiGame.getGameDataMan().getScenarioName() };

						String[][] result_data = AppKoiGame.getViewMan().sqlite.getDataArray(sql, param);
						
						// Overwrites the shared static name table; if the query throws, the slot
						// keeps its earlier name and an entry is still written below.
						CommonDef.PLAY_SCENARIO_NAME[i] = result_data[0][0];
	
					} catch (Exception e) {
						AndroidSystem.LogE("Exception Error", e.toString());
						AndroidSystem.LogE("SQL ERROR", "SQL = [" + sql + "]");
					}
					
					// For example, slot 2 holding a saved scenario named N gives key "2" and value
					// "N@2": display name, then slot number.
					scenariosList.put( String.valueOf(i), CommonDef.PLAY_SCENARIO_NAME[i] + "@" + i );
				} else {
					// Slot number -1 in the second field marks an empty slot.
					scenariosList.put( String.valueOf(i), "No data@-1");
				}
			} catch (Exception e) {
				// An error here only sets the dialog message, so that key is left out of
				// scenariosList and the loop moves on to the next slot.
				AppKoiGame.getErrorDialog().setErrorMessage("通信エラーが発生しました。\nアプリを終了します。");
			}
		}
	}

	/**
	 * 読み込み実行時 Epilogueシナリオ処理分け
	 */
	public void setScenarioListContinueEpilogue() throws OwnException {
		// HashTable scenariosListに＜A＞各シーン名、＜B＞サブシナリオIDをセットする
		scenariosList.clear();
		// Six entries whose keys are one lower than the slot numbers: i = 0 writes key "0", loads
		// slot 1 and reads PLAY_SCENARIO_NAME[1], giving "name@1".
		for(int i = 0; i < 6; i++) {
			try {
				boolean save = AppKoiGame.getGameDataMan().loadScratchpadEpilogue(i + 1);
				AndroidSystem.LogV("SAVE CHECK EPILOGUE", CommonDef.PLAY_SCENARIO_NAME[i+1] + " = [" + save + "]");
	
				if(save) {
					// 表記名再セット
					String sql = null;
					
					try {
						sql = " SELECT name FROM mast_scenario WHERE scenario_id = ?";
						String[] param = { AppKoiGame.getGameDataMan().getScenarioName() };
					
						String[][] result_data = AppKoiGame.getViewMan().sqlite.getDataArray(sql, param);
						
						CommonDef.PLAY_SCENARIO_NAME[i+1] = result_data[0][0];
	
					} catch (Exception e) {
						AndroidSystem.LogE("Exception Error", e.toString());
						AndroidSystem.LogE("SQL ERROR", "SQL = [" + sql + "]");
					}
					
					// The second field carries the slot number i+1, not the key i.
					scenariosList.put( String.valueOf(i), CommonDef.PLAY_SCENARIO_NAME[i+1] + "@" + (i+1) );
				} else {
					scenariosList.put( String.valueOf(i), "No data@-1");
				}
			} catch (Exception e) {
				AppKoiGame.getErrorDialog().setErrorMessage("通信エラーが発生しました。\nアプリを終了します。");
			}
		}
	}

	/**
	 * 読み込み実行時 Zokuhenシナリオ処理分け
	 */
	public void setScenarioListContinueZokuhen() throws OwnException {
		// HashTable scenariosListに＜A＞各シーン名、＜B＞サブシナリオIDをセットする
		scenariosList.clear();
		// Same key-to-slot offset and value format as the Epilogue method, but loading through
		// loadScratchpadZokuhen.
		for(int i = 0; i < 6; i++) {
			try {
				boolean save = AppKoiGame.getGameDataMan().loadScratchpadZokuhen(i + 1);
				AndroidSystem.LogV("SAVE CHECK ZOKUHEN", CommonDef.PLAY_SCENARIO_NAME[i+1] + " = [" + save + "]");
	
				if(save) {
					// 表記名再セット
					String sql = null;
					
					try {
						sql = " SELECT name FROM mast_scenario WHERE scenario_id = ?";
						String[] param = { AppKoiGame.getGameDataMan().getScenarioName() };
			
						
						String[][] result_data = AppKoiGame.getViewMan().sqlite.getDataArray(sql, param);
						
						CommonDef.PLAY_SCENARIO_NAME[i+1] = result_data[0][0];

					} catch (Exception e) {
						AndroidSystem.LogE("Exception Error", e.toString());
						AndroidSystem.LogE("SQL ERROR", "SQL = [" + sql + "]");
					}
				
					scenariosList.put( String.valueOf(i), CommonDef.PLAY_SCENARIO_NAME[i+1] + "@" + (i+1) );
				} else {
					scenariosList.put( String.valueOf(i), "No data@-1");
				}
			} catch (Exception e) {
				AppKoiGame.getErrorDialog().setErrorMessage("通信エラーが発生しました。\nアプリを終了します。");
			}
		}
	}

	/**
	 * 読み込み実行時 Bangaihenシナリオ処理分け
	 */
	public void setScenarioListContinueBangaihen() throws OwnException {
		// HashTable scenariosListに＜A＞各シーン名、＜B＞サブシナリオIDをセットする
		scenariosList.clear();
		// Same as the Zokuhen method, but loading through loadScratchpadBangaihen.
		for(int i = 0; i < 6; i++) {
			try {
				boolean save = AppKoiGame.getGameDataMan().loadScratchpadBangaihen(i + 1);
				AndroidSystem.LogV("SAVE CHECK BANGAIHEN", CommonDef.PLAY_SCENARIO_NAME[i+1] + " = [" + save + "]");
	
				if(save) {
					// 表記名再セット
					String sql = null;
					
					try {
						sql = " SELECT name FROM mast_scenario WHERE scenario_id = ?";
						String[] param = { AppKoiGame.getGameDataMan().getScenarioName() };
						
						String[][] result_data = AppKoiGame.getViewMan().sqlite.getDataArray(sql, param);
						
						CommonDef.PLAY_SCENARIO_NAME[i+1] = result_data[0][0];
	
					} catch (Exception e) {
						AndroidSystem.LogE("Exception Error", e.toString());
						AndroidSystem.LogE("SQL ERROR", "SQL = [" + sql + "]");
					}
					
					scenariosList.put( String.valueOf(i), CommonDef.PLAY_SCENARIO_NAME[i+1] + "@" + (i+1) );
				} else {
					scenariosList.put( String.valueOf(i), "No data@-1");
				}
			} catch (Exception e) {
				AppKoiGame.getErrorDialog().setErrorMessage("通信エラーが発生しました。\nアプリを終了します。");
			}
		}
	}

	/**
	 * MenuModeを設定する。
	 * 
	 * @param aMode
	 */
	public void setMenuMode(int aMode) {
		// No range check here: paint() indexes menuList with this value, so it must be 0 to 16 or
		// the special value 105.
		MenuMode = aMode;
	}

	public int getMenuMode() {
		return MenuMode;
	}

	/**
	 * GenreIdを設定する。
	 * 
	 * @param aGid
	 */
	public void setGenreId(int aGid) {
		genre_id = aGid;
	}

	public int getGenreId() {
		return genre_id;
	}
	
	public void controlMove(int y) {
		// Forwarded to the still viewer whatever MenuMode is showing.
		menuStillViewerObj.controlMove(y);
	}
	
	/**
	 * タイトルバー描画
	 */
	public void drawTitleBar(Graphics aGra, String aText) {
		Font f = AppKoiGame.getMediumFont();

		// The start offsets are zero times the scale, so title_x and title_y stay 0 for any dSizeX
		// and dSizeY.
		title_x = (int)(0f * aGra.dSizeX);
		title_y = (int)(0f * aGra.dSizeY);

		if (img_title == null) {
			img_title = AndroidSystem.getBitmap(R.drawable.bar);
		}

		// The scaled bar size is recorded here and used below to centre the text.
		TITLE_BMP_X = (int)(img_title.getWidth() * aGra.dSizeX);
		TITLE_BMP_Y = (int)(img_title.getHeight() * aGra.dSizeY);
		
		// 縦方向の中央寄せ
		int h = (TITLE_BMP_Y - f.getHeight()) / 2;
		
		aGra.drawImage(img_title, title_x, title_y);

		aGra.setColor(Graphics.getColorOfRGB(0xff, 0xff, 0xff));
		// Centred in both directions: with a scaled bar height of 80, a font height of 30 and an
		// ascent of 24, h is 25, so the baseline sits at title_y + 49.
		aGra.drawString(aText, title_x + (TITLE_BMP_X - f.stringWidth(aText)) / 2, title_y + f.getAscent() + h);
	}

	/**
	 * ヘルプ、Info画面 タイトルバー描画
	 */
	public void drawHelpTitleBar(Graphics aGra) {
		title_x = (int)(0f * aGra.dSizeX);
		title_y = (int)(0f * aGra.dSizeY);
		
		// This bitmap is fetched through getBitmap on every call rather than kept in a field like
		// img_title.
		aGra.drawImage(AndroidSystem.getBitmap(R.drawable.bar_inquire_list), title_x, title_y);
	}
	
	
	/**
	 * 戻るボタン描画
	 */
	public void drawBackBottan(Graphics aGra) {
		// Left: Button Back
		back_x = (int) (0f * aGra.dSizeX);
		back_y = (int) (0f * aGra.dSizeY);

		// The normal image is loaded on first use; the pressed image below is built from it once
		// and then reused.
		if (img_back[0] == null) {
			img_back[0] = AndroidSystem.getBitmap(R.drawable.button_back);
		}
		
		// 押下時の画像を作成する
		if (img_back[1] == null) {
			// ターゲットとなる画像
			Bitmap copy_bmp_on = img_back[0].copy( Bitmap.Config.ARGB_8888, true );
			int width = img_back[0].getWidth();
			int height = img_back[0].getHeight();
			int[] pixels = new int[width * height];
	        copy_bmp_on.getPixels(pixels, 0, width, 0, 0, width, height);
	        // ピクセル毎に処理を行う
            for (int y = 0; y < height; y++) {
                for ( int x = 0; x < width; x++) {
                    int pixel = pixels[y * width + x];
                    // αが128以上のピクセルを暗い半透明色に置き換える
                	if ( Color.alpha( pixel ) >= 128 ) {
                        // Mostly opaque pixels become near-black with about a fifth of their
                        // alpha, for example 255 becomes 51 and 128 becomes 25; pixels below 128
                        // stay as they were.
                        pixels[y * width + x] = Color.argb( Color.alpha( pixel ) * 51 / 255, 8, 8, 8);
                    }
                }
            }
            
            copy_bmp_on.setPixels(pixels, 0, width, 0, 0, width, height);
				
			// 元画像に重ねるための画像を作成
			Bitmap create_bmp_on = Bitmap.createBitmap(img_back[0].getWidth(), img_back[0].getHeight(), Bitmap.Config.ARGB_8888);
				
			// Drawing the original and then the darkened copy onto a new bitmap gives the dimmed
			// pressed look.
			Canvas cv = new Canvas(create_bmp_on);
			cv.drawBitmap( img_back[0], 0, 0, null );
			cv.drawBitmap( copy_bmp_on, 0, 0, null );
				
			// 変換した画像に戻す
			img_back[1] = create_bmp_on;
		}

		// ステートを参照して画像の変更
		if( CanvasViewMan.keyTouch == 100 && back_on_flg == true ) {
			// 押された時の画像
			aGra.drawImage(img_back[1], back_x, back_y);
			// The pressed image is shown only while CanvasViewMan.keyTouch is 100 and back_on_flg
			// is set; in either case the scaled size of the image drawn is stored.
			BACK_BMP_X = (int)(img_back[1].getWidth() * aGra.dSizeX);
			BACK_BMP_Y = (int)(img_back[1].getHeight() * aGra.dSizeY);
		} else {
			// 普段の画像
			aGra.drawImage(img_back[0], back_x, back_y);
			BACK_BMP_X = (int)(img_back[0].getWidth() * aGra.dSizeX);
			BACK_BMP_Y = (int)(img_back[0].getHeight() * aGra.dSizeY);
		}
	}

}
