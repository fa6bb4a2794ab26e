/*
 * Shows promotional banners from a banner list kept as a small comma-separated file in app
 * storage. downloadCsvFromServer seeds that file from bundled assets, replaces it when the server
 * copy has a higher version, and parses it. Each show method re-parses the list, picks one random
 * entry per type into bannerData, fetches or loads the cached image, then posts view setup to
 * AppKoiGame.mHandler. State is shared through static fields, mainly nowSettingBannerType, which
 * the click, close and jump handlers read after a show method sets it. Closing or jumping hides
 * the overlays and clears their images through cleanupAllBanner.
 */
package com.renralia.g.ouji.en;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.renralia.AndroidSystem;
import com.renralia.g.menu.GameSaveMenu;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BannerMan {
	
	// File
	private static final String URL_BANNER_PATH = "/src/img/mkt_lead/";
	/**
	 * Base for both the list file and every image name; the names come straight from the list's
	 * first column.
	 */
	private static final String URL_BANNER_FILES = WebUrlDef.URL_DOMAIN + URL_BANNER_PATH;
	private static final String ASSETS_DEFAULT_PATH = "default_banner";
	/**
	 * The current list; its first line is a version number and each later line is one banner row.
	 */
	private static final String CSV_FILE_NAME = "banalist.txt";
	/**
	 * The previous list, kept so the parser can fall back to it when the current file has a
	 * malformed row.
	 */
	private static final String CSV_FILE_NAME_BACKUP = "banalist_backup.txt";
	/**
	 * Holds the latest download until its version has been compared with the current list's.
	 */
	private static final String CSV_FILE_NAME_TEMP = "banalist_temp.txt";

	/**
	 * Used as the split limit, so a row yields at most five columns and anything after the fourth
	 * comma stays in the last column.
	 */
	static private final int CSV_COLUMN_NUM = 5;
	private static final int COLUMN_INDEX_BANNER_BMP = 0;
	private static final int COLUMN_INDEX_BANNER_TYPE = 1;
	private static final int COLUMN_INDEX_URL = 2;
	private static final int COLUMN_INDEX_SCENARIO_ID = 3;
	private static final int COLUMN_INDEX_CHARA_ID = 4;
	
	// Type
	public static final int BANNER_TYPE_UPDATING = 0;
	public static final int BANNER_TYPE_TOP = 1;
	public static final int BANNER_TYPE_ENDING = 2;
	public static final int BANNER_TYPE_END = 3;
	public static final int BANNER_TYPE_SAVEEND = 4;
	public static final String[] BANNER_TYPE =
	{
		"UPDATING",
		"TOP",
		"ENDING",
		"END",
		"SAVEEND"
	};

	// Jump
	private static final String JUMP_HON = "JUMP_HONPEN";
	private static final String JUMP_EP = "JUMP_EPIROGUE";
	private static final String JUMP_ZOKU = "JUMP_ZOKUHEN";
	private static final String JUMP_BANGAI = "JUMP_BANGAIHEN";
	private static final String JUMP_HOME = "JUMP_HOME";

	/**
	 * One chosen entry per type, five slots; a slot is null when no usable row of that type was
	 * parsed.
	 */
	public static BannerData[] bannerData = new BannerData[BANNER_TYPE_SAVEEND+1];
	public static List<BannerData> bannerDataList = new ArrayList<BannerData>();
	public static boolean isShowBanner = false;
	/**
	 * Used only by showBanner to choose the dialog background; nowSettingBannerType is what the
	 * handlers read to pick the entry and the close behaviour.
	 */
	public static int nowShowingBannerType = 0;
	public static int nowSettingBannerType = 0;

	// For Home
	public static void showBanner(int nowBannerType) {
		nowSettingBannerType = nowBannerType;
		isShowBanner = true;
		nowShowingBannerType = nowBannerType;
		
		// Get BannerData
		updateBannerData(nowSettingBannerType);
		// The image is fetched here, on the caller's thread, so the UI thread does not wait for it.
		final Bitmap banner_bmp = downloadImgFromServer(bannerData[nowSettingBannerType].getImgName());

		// Create dialog
		AppKoiGame.mHandler.post(new Runnable(){
				public void run()
				{
					AndroidSystem.LogD("createBannerView","Create Start");
					
					FrameLayout frameLayout = (FrameLayout)AppKoiGame.banner_topObj.findViewById(R.id.banner_top);
					frameLayout.setVisibility(View.VISIBLE);
					frameLayout.setOnTouchListener(bannerLayoutOnTouchListener);
					
					ImageView banner = (ImageView)AppKoiGame.banner_topObj.findViewById(R.id.banner);
					banner.setOnClickListener(bannerOnClickListener);
					banner.setOnTouchListener(bannerOnTouchListener);
					banner.setImageBitmap(banner_bmp);
					
					// Set dialog background
					ImageView bgDialog = (ImageView)AppKoiGame.banner_topObj.findViewById(R.id.bg_dialog);
					// Only the ENDING type gets its own background; every other type shares the
					// updating one.
					if(nowShowingBannerType==BANNER_TYPE_UPDATING) {
						// Updating
						bgDialog.setImageBitmap(AndroidSystem.getBitmap(R.drawable.banner_dialog_updating));
					}else if(nowShowingBannerType==BANNER_TYPE_ENDING) {
						// Ending
						bgDialog.setImageBitmap(AndroidSystem.getBitmap(R.drawable.banner_dialog_ending));
					}else {
						// Updating
						bgDialog.setImageBitmap(AndroidSystem.getBitmap(R.drawable.banner_dialog_updating));
					}
					
					// Set Button
					ImageView buttonClose = (ImageView)AppKoiGame.banner_topObj.findViewById(R.id.button_close);
					buttonClose.setImageBitmap(AndroidSystem.getBitmap(R.drawable.button_banner_top));
					buttonClose.setOnClickListener(buttonCloseOnClickLitener);
					buttonClose.setOnTouchListener(topCloseBtnOnTouchListener);
					
					AndroidSystem.LogD("createBannerView","Created");
					System.gc();
				}
			});
	}

	// For ScenerioEnd
	public static void showScenerioEndSaveBanner(int nowBannerType, boolean isSaved) {
		nowSettingBannerType = nowBannerType;
		isShowBanner = true;
		nowShowingBannerType = nowBannerType;
		
		// Get BannerData
		updateBannerData(nowSettingBannerType);
		// The image is fetched here, on the caller's thread, so the UI thread does not wait for it.
		final Bitmap banner_bmp = downloadImgFromServer(bannerData[nowSettingBannerType].getImgName());
		
		// Create dialog
		AppKoiGame.mHandler.post(new Runnable(){
				public void run()
				{
					AndroidSystem.LogD("createBannerView","Create Start");

					FrameLayout frameLayout;
					if (isSaved)
					{
						frameLayout = (FrameLayout)AppKoiGame.banner_saveObj.findViewById(R.id.banner_top);
						ImageView buttonClose = (ImageView)frameLayout.findViewById(R.id.button_close);
						buttonClose.setOnClickListener(buttonCloseOnClickLitener);
						buttonClose.setOnTouchListener(saveCloseBtnOnTouchListener);
						AndroidSystem.LogD("createBannerView","Created");
					} else {
						frameLayout = (FrameLayout)AppKoiGame.banner_saveCancelObj.findViewById(R.id.banner_top);
						ImageView buttonClose = (ImageView)frameLayout.findViewById(R.id.button_close);
						buttonClose.setOnClickListener(buttonCloseOnClickLitener);
						buttonClose.setOnTouchListener(saveCloseBtnOnTouchListener);
						AndroidSystem.LogD("createBannerView","Created");
					}
					frameLayout.setVisibility(View.VISIBLE);
					frameLayout.setOnTouchListener(bannerLayoutOnTouchListener);
					
					ImageView banner = (ImageView)frameLayout.findViewById(R.id.banner);
					banner.setOnClickListener(bannerOnClickListener);
					banner.setOnTouchListener(bannerOnTouchListener);
					banner.setImageBitmap(banner_bmp);			
					
					System.gc();
				}
			});
	}

	// For SaveMenu
	private static GameSaveMenu gameSaveMenuObj;
	/**
	 * The save menu is kept in a static field because the close listener needs it to move that
	 * menu to its finish mode for SAVEEND; nowShowingBannerType is left unchanged here.
	 */
	public static void showSaveCompleteBannerDialog(int nowBannerType, GameSaveMenu gameSaveMenuObj) {
		nowSettingBannerType = nowBannerType;
		BannerMan.gameSaveMenuObj = gameSaveMenuObj;
		isShowBanner = true;
		
		// Get BannerData
		updateBannerData(nowSettingBannerType);
		// The image is fetched here, on the caller's thread, so the UI thread does not wait for it.
		final Bitmap banner_bmp = downloadImgFromServer(bannerData[nowSettingBannerType].getImgName());
		
		// Create dialog
		AppKoiGame.mHandler.post(new Runnable(){
				public void run()
				{
					AndroidSystem.LogD("createBannerView","Create Start");

					FrameLayout frameLayout = (FrameLayout)AppKoiGame.banner_saveObj.findViewById(R.id.banner_top);
					frameLayout.setVisibility(View.VISIBLE);
					frameLayout.setOnTouchListener(bannerLayoutOnTouchListener);
					
					ImageView banner = (ImageView)AppKoiGame.banner_saveObj.findViewById(R.id.banner);
					banner.setOnClickListener(bannerOnClickListener);
					banner.setOnTouchListener(bannerOnTouchListener);
					banner.setImageBitmap(banner_bmp);
					
					// Set Button
					ImageView buttonClose = (ImageView)AppKoiGame.banner_saveObj.findViewById(R.id.button_close);
					buttonClose.setOnClickListener(buttonCloseOnClickLitener);
					buttonClose.setOnTouchListener(saveCloseBtnOnTouchListener);
					
					AndroidSystem.LogD("createBannerView","Created");
					System.gc();
				}
			});
	}
	
	/**
	 * Returning true consumes every touch on the overlay, so views underneath do not react while a
	 * banner is up.
	 */
	public static View.OnTouchListener bannerLayoutOnTouchListener
		= new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
			
	public static View.OnClickListener bannerOnClickListener
		= new BannerClickHandler();
		
	/**
	 * The click only posts ExitDialogTask to the handler; the real decision happens there.
	 */
	private static class BannerClickHandler implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			AppKoiGame.mHandler.post(new ExitDialogTask());
		}
	};
	
	/**
	 * A URL without "JUMP" opens a non-cancelable Yes/No dialog stored on the activity. A jump URL
	 * acts at once: for ENDING it first calls getNextScenarioName, logging any OwnException, then
	 * calls jumpCommand.
	 */
	private static class ExitDialogTask implements Runnable
	{
		public void run()
		{
			if( !isJumpCommand(bannerData[nowSettingBannerType].getUrl()) ){
				String WEB_MSG = "Quit application and go to our website?";
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AndroidSystem.con);
				alertDialogBuilder.setMessage(WEB_MSG);
				alertDialogBuilder.setPositiveButton("Yes", new ExitConfirmListener());
				alertDialogBuilder.setNegativeButton("No", new ExitCancelListener());
				AppKoiGame akg = (AppKoiGame)AndroidSystem.con;
				alertDialogBuilder.setCancelable(false);
				akg.alertDialog = alertDialogBuilder.create();
				akg.alertDialog.show();
			}else{
				if(nowSettingBannerType == BANNER_TYPE_ENDING) {
					try
					{
						AppKoiGame.getViewMan().getGameObj().getNextScenarioName();
					}catch (OwnException e) {
						e.printStackTrace();
					}
				}
				jumpCommand();
			}
			
		}
	};

	/**
	 * Yes: for ENDING it first calls getNextScenarioName. It then re-checks that the URL is not a
	 * jump command before launching the browser and clearing the banner images.
	 */
	private static class ExitConfirmListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(nowSettingBannerType == BANNER_TYPE_ENDING) {
				try
				{
					AppKoiGame.getViewMan().getGameObj().getNextScenarioName();
				}catch (OwnException e) {
					e.printStackTrace();
				}
			}
			if( !isJumpCommand(bannerData[nowSettingBannerType].getUrl()) ){
				AppKoiGame akg = (AppKoiGame)AndroidSystem.con;
				akg.launchCatalogBrowser();
				cleanupAllBanner();
			}
		}
	};
	
	/**
	 * No: does nothing, so the banner overlay stays visible.
	 */
	private static class ExitCancelListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	/**
	 * Returning false lets the touch continue, so the click listener still fires.
	 */
	public static View.OnTouchListener bannerOnTouchListener
		= new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		};

	/**
	 * Hides the top overlay on every close, then acts by type. UPDATING and ENDING reset the
	 * setting type to TOP; END also hides both save overlays. SAVEEND hides the save overlay and
	 * puts gameSaveMenuObj into SAVE_FINISH_MODE, so showSaveCompleteBannerDialog must have run
	 * first. Images are released last.
	 */
	public static View.OnClickListener buttonCloseOnClickLitener
		= new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 非表示に
				AppKoiGame.banner_topObj.setVisibility(View.GONE);
				isShowBanner = false;

				if (nowSettingBannerType == BANNER_TYPE_UPDATING || nowSettingBannerType == BANNER_TYPE_ENDING) {
					nowSettingBannerType = BANNER_TYPE_TOP;
				} else if (nowSettingBannerType == BANNER_TYPE_END) {
					AppKoiGame.banner_saveCancelObj.setVisibility(View.GONE);
					AppKoiGame.banner_saveObj.setVisibility(View.GONE);
				} else if (nowSettingBannerType == BANNER_TYPE_SAVEEND) {
					AppKoiGame.banner_saveObj.setVisibility(View.GONE);
					gameSaveMenuObj.saveMode = gameSaveMenuObj.SAVE_FINISH_MODE;
					gameSaveMenuObj.dialogFlag = true;
				}
	
				// リソースを解放
				cleanupAllBanner();
			}
		};
	
	/**
	 * Builds a pressed look on ACTION_DOWN by replacing each pixel with alpha 128 or more by
	 * near-black at about a fifth of its alpha. For example, alpha 255 becomes 51 and alpha 128
	 * becomes 25. That darkened copy is drawn over the original. ACTION_UP restores the resource,
	 * and false keeps the click working.
	 */
	public static View.OnTouchListener buttonCloseOnTouchListener
		= new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN)
				{
					Bitmap orig_bmp_on = AndroidSystem.getBitmap(R.drawable.button_banner_next_scenario);
					Bitmap copy_bmp_on = orig_bmp_on.copy(Bitmap.Config.ARGB_8888, true);
					
					int sx = orig_bmp_on.getWidth();
					int sy = orig_bmp_on.getHeight();
		
					int dst[] = new int[sx*sy];

					copy_bmp_on.getPixels(dst,0,sx,0,0,sx,sy);
					
						for(int i=0;i<sy;i++){
							for(int j=0;j<sx;j++){
								if(Color.alpha(dst[j + i * sx]) >= 128) {
									dst[j + i * sx] = Color.argb(Color.alpha(dst[j + i * sx]) * 51 / 255, 8, 8, 8); 
								}
							}
						}
					
					// 反映
					copy_bmp_on.setPixels(dst,0,sx,0,0,sx,sy);
					
					// 重ねる
					Bitmap create_bmp_on = Bitmap.createBitmap(orig_bmp_on.getWidth(), orig_bmp_on.getHeight(), Bitmap.Config.ARGB_8888);
					Canvas cv_on = new Canvas(create_bmp_on);
					cv_on.drawBitmap(orig_bmp_on, 0, 0, null);
					cv_on.drawBitmap(copy_bmp_on, 0, 0, null);
					
					((ImageView)v).setImageBitmap(create_bmp_on);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					((ImageView)v).setImageResource(R.drawable.button_banner_next_scenario);
				}
				return false;
			}
		};

	/**
	 * Swaps in a grayed-out next button while pressed and restores the drawable on release;
	 * returning false leaves the click to fire.
	 */
	public static View.OnTouchListener saveCloseBtnOnTouchListener
		= new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					Bitmap gray_out = AndroidSystem.convertGrayOutBmp(AndroidSystem.getBitmap(R.drawable.button_banner_next));				
					((ImageView)v).setImageBitmap(gray_out);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					((ImageView)v).setImageResource(R.drawable.button_banner_next);
				}
				return false;
			}
		};

	/**
	 * Same pressed/released swap as the save button, using the top button image.
	 */
	public static View.OnTouchListener topCloseBtnOnTouchListener
		= new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					Bitmap gray_out = AndroidSystem.convertGrayOutBmp(AndroidSystem.getBitmap(R.drawable.button_banner_top));				
					((ImageView)v).setImageBitmap(gray_out);
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					((ImageView)v).setImageResource(R.drawable.button_banner_top);
				}
				return false;
			}
		};
		
	/**
	 * Keeps rows of the given type whose scenario id is null or at most one character long. Rows
	 * tied to a scenario are left for updateEndingBannerData, so they never fill a general slot.
	 */
	public static List<BannerData> getBannerList(int bannerType) {
		// 指定したタイプのバナーリストを返す
		List<BannerData> newBannerDataList = new ArrayList<BannerData>();
		// タイプが一致するもののみをリストに登録する。
		for(int i = 0; i<bannerDataList.size(); i++) {
			if (bannerDataList.get(i).getBannerType() == bannerType) {
				if(bannerDataList.get(i).getScenarioId()==null || bannerDataList.get(i).getScenarioId().length() <=1) {//Endingタイプ以外
					newBannerDataList.add(bannerDataList.get(i));
				}

			}
		}
		return newBannerDataList;
	}

	/**
	 * With no matches it returns null, with one it returns that entry, otherwise it picks an index
	 * uniformly with a fresh Random.
	 */
	public static BannerData getRandomBannerData(int bannerType) {
		// バナーリストをランダムに出す
		List<BannerData> newBannerDataList = getBannerList(bannerType);
		BannerData data=null;
	    switch (newBannerDataList.size()) {
			case 0:
				data = null;
				break;
			case 1:
				data = newBannerDataList.get(0);
				break;
			default:
				Random rnd = new Random();
				int rand = rnd.nextInt(newBannerDataList.size());
				data = newBannerDataList.get(rand);
				break;
		}
		return data;
	}
	
	/**
	 * Same selection rule as above, but over a list the caller has already filtered.
	 */
	public static BannerData getRandomBannerData(List<BannerData> newBannerDataList) {
		// バナーリストをランダムに出す
		BannerData data=null;
	    switch (newBannerDataList.size()) {
			case 0:
				data = null;
				break;
			case 1:
				data = newBannerDataList.get(0);
				break;
			default:
				Random rnd = new Random();
				int rand = rnd.nextInt(newBannerDataList.size());
				data = newBannerDataList.get(rand);
				break;
		}
		return data;
	}
	
	/**
	 * Re-reads the file on every call, so each show can pick a different banner. For ENDING the
	 * slot is then overridden with a scenario-matched pick when one exists.
	 */
	public static void updateBannerData(int bannerType) {
		// バナーデータのアップデート
		nowSettingBannerType = bannerType;
		loadBannerDataFromCsv();
		if (nowSettingBannerType == BANNER_TYPE_ENDING) {
			updateEndingBannerData();
		}
	}

	/**
	 * Parses the current list into a new list, skipping the version line. On the first row with
	 * fewer than five columns it abandons this parse and delegates to the backup file, which then
	 * sets the fields. An IOException, such as a missing file, is only logged; the list becomes
	 * empty and every slot null.
	 */
	public static void loadBannerDataFromCsv() {
		// CSVデータをロード
		// そのデータからバナーデータリストを生成
		// 各タイプごとのランダムバナーデータを選択

		ArrayList<BannerData> bannerDataList = new ArrayList<BannerData>();
		String[] columnStr;
		String[] csvRecord;
		
		try {
			//アップデート用バナーデータの読み込み
			InputStream is = AndroidSystem.con.openFileInput(CSV_FILE_NAME);
			// The whole file is read in one call, sized by available().
			byte[] b = new byte[is.available()];
			is.read(b);
			is.close();
			String csvLine = new String(b);
			// CSVファイルの改行はCRLFが前提
			csvRecord = csvLine.split("\r?\n");
			
			for(int x = 0;x < csvRecord.length; x++
					) {
				columnStr = csvRecord[x].split(","
						,CSV_COLUMN_NUM
						);

				if(x==0)continue;//先頭行はバージョン情報

				BannerData bannerData = null;
				if( columnStr.length<CSV_COLUMN_NUM ){
					AndroidSystem.LogE("ADS", "bannerData Load Failed!");
					loadBannerDataFromCsv(CSV_FILE_NAME_BACKUP);
					return;
				} else {
					// A type string matching no BANNER_TYPE name falls back to UPDATING.
					int bannerType = BannerMan.BANNER_TYPE_UPDATING;
					for (int i=0;i<BannerMan.BANNER_TYPE.length;i++) {
						if (columnStr[COLUMN_INDEX_BANNER_TYPE].equals(BannerMan.BANNER_TYPE[i])) {
							bannerType = i;
							break;
						}
					}
					String imgName = columnStr[COLUMN_INDEX_BANNER_BMP];
					String url = columnStr[COLUMN_INDEX_URL];
					// Because the split keeps trailing empty fields, a row such as
					// "a.png,TOP,url,," gives an empty scenario id and chara id rather than a
					// short row.
					String scenarioId = columnStr[COLUMN_INDEX_SCENARIO_ID];
					String charaId = columnStr[COLUMN_INDEX_CHARA_ID];
					
					bannerData = new BannerData(bannerType, imgName, url, scenarioId, charaId);
					bannerDataList.add(bannerData);
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Runs even after an IOException, replacing the previous list and re-picking every slot.
		BannerMan.bannerDataList = bannerDataList;
		for(int i=0;i<BANNER_TYPE.length;i++){
			BannerMan.bannerData[i] = getRandomBannerData(i);
		}
	}

	/**
	 * Same row format as the no-argument version. A short row here returns before assigning
	 * anything, so the previously loaded list and slots stay as they were.
	 */
	public static void loadBannerDataFromCsv(String csvFileName) {
		// CSVデータをロード
		// そのデータからバナーデータリストを生成
		// 各タイプごとのランダムバナーデータを選択

		ArrayList<BannerData> bannerDataList = new ArrayList<BannerData>();
		String[] csvRecord;
		String[] columnStr;
		
		try {
			// 指定したファイルから読み出す
			InputStream is = AndroidSystem.con.openFileInput(csvFileName);
			byte[] b = new byte[is.available()];
			is.read(b);
			is.close();
			String csvLine = new String(b);
			// CSVファイルの改行はCRLFが前提
			csvRecord = csvLine.split("\r?\n");
			
			for(int x = 0;x < csvRecord.length; x++
					) {
				columnStr = csvRecord[x].split(","
						,CSV_COLUMN_NUM
						);
				if(x==0)continue;
				BannerData bannerData = null;
				if( columnStr.length<CSV_COLUMN_NUM ){
			    	AndroidSystem.LogE("ADS", "bannerDataBackup Load Failed!");
			    	return;//バックアップファイルも壊れている場合
				} else {
					int bannerType = BannerMan.BANNER_TYPE_UPDATING;
					for (int i=0;i<BannerMan.BANNER_TYPE.length;i++) {
						if (columnStr[COLUMN_INDEX_BANNER_TYPE].equals(BannerMan.BANNER_TYPE[i])) {
							bannerType = i;
							break;
						}
					}
					String imgName = columnStr[COLUMN_INDEX_BANNER_BMP];
					String url = columnStr[COLUMN_INDEX_URL];
					String scenarioId = columnStr[COLUMN_INDEX_SCENARIO_ID];
					String charaId = columnStr[COLUMN_INDEX_CHARA_ID];
					
					bannerData = new BannerData(bannerType, imgName, url, scenarioId, charaId);
					bannerDataList.add(bannerData);
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		BannerMan.bannerDataList = bannerDataList;
		
		for(int i=0;i<BANNER_TYPE.length;i++){
			BannerMan.bannerData[i] = getRandomBannerData(i);
		}
	}

	/**
	 * Performs network and file I/O on the caller's thread. On first run it copies the bundled
	 * defaults and seeds the temp and backup files with the same bytes. If the server copy arrives
	 * it lands in the temp file. Example: local version 3 and temp version 5 back up the current
	 * file, promote temp, parse, and refresh all images. Equal versions, as when the download
	 * fails, just parse the current file.
	 */
	public static void downloadCsvFromServer() {
		//Assetsフォルダにデフォルトのバナーリストを保存して起き、
		//バージョンが更新されていたら更新
		if( AndroidSystem.loadFileData(CSV_FILE_NAME)==null ){
			try{
				copy2Local();
				byte[] b = AndroidSystem.loadFileData(CSV_FILE_NAME);
				AndroidSystem.saveFileData(CSV_FILE_NAME_TEMP, b);
				AndroidSystem.saveFileData(CSV_FILE_NAME_BACKUP, b);
			} catch(IOException e1) {
				e1.printStackTrace();
			}			
		}

		// バナーリストをサーバーからロード
		byte[] b = AndroidSystem.httpGetData(URL_BANNER_FILES+CSV_FILE_NAME,false);
		
		if (b!=null) AndroidSystem.saveFileData(CSV_FILE_NAME_TEMP, b);

		//バージョンチェックをして必要なら更新
		if( getCsvVerSion(CSV_FILE_NAME) < getCsvVerSion(CSV_FILE_NAME_TEMP) ) {
			// 現在のbanalist.txtをバックアップ
			b = AndroidSystem.loadFileData(CSV_FILE_NAME);
			AndroidSystem.saveFileData(CSV_FILE_NAME_BACKUP, b);//banalist_backup.txtとなる
			// 新しくダウンロードしてきたバナーリストを正規版として保存
			b = AndroidSystem.loadFileData(CSV_FILE_NAME_TEMP);
			AndroidSystem.saveFileData(CSV_FILE_NAME, b);

			// 新たに更新したバナーリストをデータ化
			loadBannerDataFromCsv();
			// バナーリストから画像を更新
			updateImgFromServer();
		} else {
			loadBannerDataFromCsv();
		}
	}

	/**
	 * Returns the first field of the first line as an int, or 0 on IOException. A non-numeric
	 * first field makes parseInt throw NumberFormatException, which is not caught here.
	 */
	private static int getCsvVerSion(String fileName) {
		int bannerVersion = 0;
		try {
			InputStream is = AndroidSystem.con.openFileInput(fileName);
			byte[] b = new byte[is.available()];
			is.read(b);
			is.close();
			// CSVファイルの改行はCRLFが前提
			String[] csvRecord = new String(b).split("\r\n");
			
			String[] columnStr;
			for(int i = 0;i < csvRecord.length; i++) {
					columnStr = csvRecord[i].split(","
							,CSV_COLUMN_NUM
							);
					if(i==0) {
						bannerVersion = Integer.parseInt(columnStr[0]);
						break;
					}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bannerVersion;
	}

	/**
	 * Copies one asset of the given name into app storage under the same name, 4 KB at a time.
	 */
	private static void copy2Local(String fileName) throws IOException {
		final int DEFAULT_BUFFER_SIZE = 1024 * 4;
		AssetManager as = AndroidSystem.con.getResources().getAssets();
		InputStream input = as.open(fileName);

        FileOutputStream output =AndroidSystem.con.openFileOutput(fileName, Context.MODE_WORLD_READABLE);

        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        while (true) {
            int n = input.read(buffer);
            if (-1 == n) {
                break;
            }
            output.write(buffer, 0, n);
        }
        output.close();
        input.close();
	}

	/**
	 * Copies every file in the default_banner asset folder into app storage under its bare name;
	 * an empty or missing listing copies nothing.
	 */
	private static void copy2Local() throws IOException {
		final int DEFAULT_BUFFER_SIZE = 1024 * 4;
		// 全てのファイルを取得
		String[] fileList = AndroidSystem.con.getResources().getAssets().list(ASSETS_DEFAULT_PATH);
		
		if(fileList==null || fileList.length==0)return;
		
		AssetManager as = AndroidSystem.con.getResources().getAssets();
		
		// それぞれのファイルをAssetsから読み取ってくる
		for(String file: fileList){
			InputStream input = as.open(ASSETS_DEFAULT_PATH+"/"+file);
			FileOutputStream output =AndroidSystem.con.openFileOutput(file, Context.MODE_WORLD_READABLE);
	
	        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
	        while (true) {
	            int n = input.read(buffer);
	            if (-1 == n) {
	                break;
	            }
	            output.write(buffer, 0, n);
	        }
	        output.close();
	        input.close();
		}
	}
	
	/**
	 * Cache-first: bytes saved earlier under this name are decoded directly. Otherwise they are
	 * downloaded, saved, then decoded. Names failing isPlainFileName, or null or empty downloads,
	 * give null. BitmapFactory also returns null for bytes it cannot decode.
	 */
	public static Bitmap downloadImgFromServer(String fileName) {
		// 画像は一度サーバーから取ってきたものはローカルに取っておき、
		// 次回起動時はローカルから読み出す
		if (!isPlainFileName(fileName)) {
			return null;
		}
		byte[] b = AndroidSystem.loadFileData(fileName);
		if(b == null) {
			b = AndroidSystem.httpGetData(URL_BANNER_FILES+fileName,false);
			if( b==null || b.length==0 ) {
				return null;
			}
			AndroidSystem.saveFileData(fileName, b);
		}
		return BitmapFactory.decodeByteArray(b,0,b.length);
	}
	
	/**
	 * Re-downloads every listed image and overwrites the cached copy, so a changed image under an
	 * old name is refreshed. A failed download keeps the old cache.
	 */
	public static void updateImgFromServer() {
		// BannerList画像をサーバーからDL
		for (int i=0; i<bannerDataList.size(); i++) {
			if (!isPlainFileName(bannerDataList.get(i).getImgName())) continue;
			byte[] b = AndroidSystem.httpGetData(URL_BANNER_FILES+bannerDataList.get(i).getImgName(),false);
			if(b!=null)AndroidSystem.saveFileData(bannerDataList.get(i).getImgName(), b);
		}
	}

	/**
	 * Accepts a bare name only: "top.png" passes, while "", ".", "..", "a/b.png" and "a\b.png" are
	 * rejected before the name is used as a local file or URL suffix.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0
				&& name.indexOf('/') == -1 && name.indexOf('\\') == -1
				&& !name.equals(".") && !name.equals("..");
	}
	
	/**
	 * Resets the open-dialog flags, switches to the menu view in mode 3 for the genre, then loads
	 * that genre's purchase flags. maxCharaNum is set only if that load succeeds. Example: genre 2
	 * with charaId "2" and chargeFlag[2] 0 loads that character on a worker thread. A charaId of
	 * "0" that passes the outer check matches neither branch, so nothing more happens.
	 */
	public static void showCharaSelectView(int genreId){
		// 開いているダイアログのフラグを初期化
		AppKoiGame.getViewMan().getGameObj().gameMenuObj.initFlag();//ミニメニュー
		AppKoiGame.getViewMan().getGameObj().webSiteObj.initFlag();//WebSite
		AppKoiGame.getViewMan().getGameObj().gameSaveMenuObj.initFlag();//セーブメニュー
		AppKoiGame.getViewMan().getGameObj().optionObj.initFlag();//オプション
		AppKoiGame.getViewMan().getMenuObj().topMenuObj.initFlag();//mainmenu
		AppKoiGame.getViewMan().changeViewMode( 11 );
		AppKoiGame.getViewMan().canvasMenu.setMenuMode(3);
		AppKoiGame.getViewMan().canvasMenu.setGenreId(genreId);
		int maxCharaNum = 0;
		//課金フラグを読み込む（失敗時はmaxCharaNumは0のまま）
		switch(genreId) {
		case 0:
			try {
				AppKoiGame.getGameDataMan().loadScratchpadUserChargeFlag();
				maxCharaNum =6;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			break;
		case 1:
			try {
				AppKoiGame.getGameDataMan().loadScratchpadUserChargeFlagEpilogue();
				maxCharaNum = 1;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			break;
		case 2:
			try {
				AppKoiGame.getGameDataMan().loadScratchpadUserChargeFlagZokuhen();
				maxCharaNum = 3;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			break;
		case 3:
			try {
				AppKoiGame.getGameDataMan().loadScratchpadUserChargeFlagBangaihen();
				maxCharaNum = 0;
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			break;
		}
		
		// The charge flags are handed to the scenario object only after init, and the same array
		// is then read for the check below.
		AppKoiGame.getViewMan().canvasMenu.scenarioTrdObj.init(AppKoiGame.getViewMan().gra);
		
		AppKoiGame.getViewMan().canvasMenu.scenarioTrdObj.setCharge_flag(AppKoiGame.getGameDataMan().getChargeFlag());
		
		int[] chargeFlag = AppKoiGame.getGameDataMan().getChargeFlag();
		if(GameDataMan.charaId != null
				&& maxCharaNum >= Integer.parseInt(GameDataMan.charaId)
				&& Integer.parseInt(GameDataMan.charaId)>=0
				&& chargeFlag[Integer.parseInt(GameDataMan.charaId)] != 1 ) {
			if(Integer.parseInt(GameDataMan.charaId)!=0
					&& maxCharaNum >= Integer.parseInt(GameDataMan.charaId)) {
				AppKoiGame.progressBarObj.setVisibility(View.VISIBLE);
				AppKoiGame.progressBarObj.setOnTouchListener(bannerLayoutOnTouchListener);
				AppKoiGame.getViewMan().setVisibility(View.GONE);//読み込み中は非表示
				//キャラ紹介ダイアログへのバナージャンプなどの場合
				new Thread(new CharaSelectLoader()).start();
			}
		}else {
			AppKoiGame.getViewMan().canvasMenu.scenarioTrdObj.setMode(1);
			AppKoiGame.getViewMan().setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs off the UI thread. Ids are one-based here, so the introduction index is charaId minus
	 * one; mode 2 is set before posting the UI task that ends the loading display.
	 */
	private static class CharaSelectLoader implements Runnable {//スレッド
		public void run(){
			AppKoiGame.getViewMan().canvasMenu.scenarioTrdObj.setChara_id(Integer.parseInt(GameDataMan.charaId));
			AppKoiGame.getViewMan().canvasMenu.scenarioTrdObj.loadCharaIntroduction(Integer.parseInt(GameDataMan.charaId)-1);
			AppKoiGame.getViewMan().canvasMenu.scenarioTrdObj.loadBuyIcon();
			AppKoiGame.getViewMan().canvasMenu.scenarioTrdObj.setMode(2);
			AppKoiGame.mHandler.post(new CharaSelectFinishTask());
		}
	};
	
	/**
	 * Runs on the UI thread to undo the loading state set in showCharaSelectView.
	 */
	private static class CharaSelectFinishTask implements Runnable {//UIスレッドで実行
		public void run(){
			AppKoiGame.progressBarObj.setVisibility(View.GONE);//読み込み中表示消す
			AppKoiGame.getViewMan().setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * A plain substring test: any URL containing "JUMP" anywhere is treated as an in-app command.
	 */
	public static boolean isJumpCommand(String url) {
		return (url.indexOf("JUMP")!=-1);
	}
	
	/**
	 * Hides and clears all three overlays before routing. BANGAI is matched by substring, the
	 * others exactly. BANGAI also copies a non-empty chara id into GameDataMan.charaId, so
	 * showCharaSelectView opens that character. A JUMP string matching none of these only hides
	 * the banners.
	 */
	public static void jumpCommand() {
		hiddenAllBanner();
		cleanupAllBanner();
		
		String command = bannerData[nowSettingBannerType].getUrl();
		if (command.equals(JUMP_HON)) {		// 本編
			showCharaSelectView(0);
        } else if (command.equals(JUMP_EP)) {		// EP
			showCharaSelectView(1);
        } else if(command.indexOf(JUMP_BANGAI)!=-1) {
			if(bannerData[nowSettingBannerType].getCharaId()!=null && bannerData[nowSettingBannerType].getCharaId().length()>0)
			{
				GameDataMan.charaId = bannerData[nowSettingBannerType].getCharaId();
			}
			showCharaSelectView(3);
        } else if (command.equals(JUMP_ZOKU)) {	// 続編
			showCharaSelectView(2);
        } else if (command.equals(JUMP_HOME)) {		// ホーム
		    AppKoiGame.getViewMan().changeViewMode(11);
		    AppKoiGame.getViewMan().canvasMenu.setMenuMode(0);
		    nowShowingBannerType = BANNER_TYPE_TOP;
		    nowSettingBannerType = BANNER_TYPE_TOP;
        }
	}

	public static void hiddenAllBanner(){
		AppKoiGame.banner_topObj.setVisibility(View.GONE);
		AppKoiGame.banner_saveObj.setVisibility(View.GONE);
		AppKoiGame.banner_saveCancelObj.setVisibility(View.GONE);
	}
	
	/**
	 * Collects rows of any type whose scenario id equals the game's app_name and picks one at
	 * random. If none match, it falls back to a random general ENDING row.
	 */
	public static void updateEndingBannerData(){
		String scenarioId = AppKoiGame.getGameDataMan().app_name;
		List<BannerData> tempBannerDataList= new ArrayList<BannerData>();
		for(int i=0;i<bannerDataList.size();i++){
			if(bannerDataList.get(i).getScenarioId()!=null && bannerDataList.get(i).getScenarioId().length()>0
					&& !bannerDataList.get(i).getScenarioId().equals("")) {
				if(bannerDataList.get(i).getScenarioId().equals(scenarioId)) {
					tempBannerDataList.add(bannerDataList.get(i));//ScenarioIdが合致するものが存在すれば優先する
				}
			}
		}

		bannerData[BANNER_TYPE_ENDING] = getRandomBannerData(tempBannerDataList);
		if(bannerData[BANNER_TYPE_ENDING]==null){//seenarioId用BannerDataがヒットしなければ
			bannerData[BANNER_TYPE_ENDING] = getRandomBannerData(BANNER_TYPE_ENDING);
		}
	}
		
	/**
	 * Recursively drops image, progress, thumb and background drawables so the bitmaps can be
	 * collected. ImageButton is tested before ImageView because it is a subclass. A null view
	 * passes every instanceof test as false and skips the background call.
	 */
	public static final void cleanupView(View view) {
		if (view  instanceof ImageButton == true) {
			ImageButton ib = (ImageButton) view;
			ib.setImageDrawable(null);
		} else if (view instanceof ImageView == true) {
			ImageView iv = (ImageView) view;
			iv.setImageDrawable(null);
		} else if (view instanceof SeekBar == true) {
			SeekBar sb = (SeekBar) view;
			sb.setProgressDrawable(null);
			sb.setThumb(null);
		}

		if (view != null)
			view.setBackgroundDrawable(null);

		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			int size = vg.getChildCount();
			for (int i = 0; i < size; i++) {
				cleanupView(vg.getChildAt(i));
			}
		}
		System.gc();	
	}
		
	/**
	 * Clears the banner image in all three overlays, whichever was shown; a later show call sets
	 * the image again.
	 */
	public static void cleanupAllBanner() {
		ImageView banner = (ImageView)AppKoiGame.banner_saveObj.findViewById(R.id.banner);
		cleanupView(banner);

		banner = (ImageView)AppKoiGame.banner_topObj.findViewById(R.id.banner);
		cleanupView(banner);

		banner = (ImageView)AppKoiGame.banner_saveCancelObj.findViewById(R.id.banner);
		cleanupView(banner);

		// GC発動
		System.gc();	
	}
}
