/*
 * Works out at startup which server folders to fetch, and downloads every file named in a folder's
 * list.txt into local storage. downloadListFromServer walks dlfile entries 0 to 5. Folder 0 is
 * always fetched. Folders 1 to 4 are fetched only when the main purchase flag has a nonzero byte
 * at that index, and folder 5 only when the epilogue flag has one at index 1. fileSave reads the
 * list, passes each line to downloadImgFromServer, and sets and saves dlfile[no] only once all of
 * them succeed. downloadStillFromServer does the same for still folders tracked by their own
 * flags. isOldAppVersion parses version values into GameDataMan.
 */
package com.renralia.g.ouji.en;

import com.renralia.AndroidSystem;

/**
 * 起動時ダウンロードマネージャ
 * 	サーバーから起動時にダウンロードするものを管理する
 */
public class DownloadMan extends ScratchPadMan
{
	//エラーフラグ
	private static final boolean ERR = true;
	/**
	 * The download methods return ERR, which is true, on failure and OK, which is false, on
	 * success; isOldAppVersion does not use these constants.
	 */
	private static final boolean OK = false;

    /** サーバーファイルリスト.*/
    private static final String LIST_FILE_NAME = "list.txt";

	/** URL以降のパス */
    private static final String URL_DATA_PATH = "/src/mkt_story/";

	/** 各フォルダのURL */
	private static final String URL_IMG_FILES =  WebUrlDef.URL_DOMAIN + URL_DATA_PATH;

    /** ユーザーチェック関連 */
    private static final String PARAM_LATEST_VER = "latestVer=";
    /**
     * isOldAppVersion expects the response to carry latestVer= before fuv=, since the text is cut
     * at fuv= before latestVer= is read.
     */
    private static final String PARAM_FORCE_UPDATE_VER = "fuv=";

	/** 各フォルダ名 */
	// 0 = Sound
	private static final String[] URL_FOLDER = {"sound/","1/","2/","3/","4/","11/","12/","13/","14/"};

    /**
     *  データファイルダウンロードメソッド(起動時)
     *  @return True 失敗 False 成功
     * */
     public static boolean downloadListFromServer(){
		 //User Data
		 final String USER_CHARGE_FLAG            = "USER_CHARGE_FLAG";         //本編
		 final String USER_CHARGE_FLAG_EPILOGUE   = "USER_CHARGE_FLAG_EP";      //エピローグ

         //リソース情報ロード
		 AndroidSystem.loadDlData();
		 // A null result means no main purchase; otherwise the byte at index i decides folder i.
		 byte[] charge_flag = AndroidSystem.loadFileData(USER_CHARGE_FLAG);  //課金フラグ

		 //各フォルダのデータ
		 for(int i=0; i<6; i++){
			 AndroidSystem.LogV("Voltage","Flaog " + i + "/" + GameDataMan.dlfile[i]);
			//未DLがあるかチェック
			if(GameDataMan.dlfile[i] == 0){
				// Folder 0 (sound/) is fetched whatever the purchase state.
				if(i==0){
					if(fileSave(i)) return ERR;
				}
				else if(i<5){
					//本編をダウンロードするかチェック
					if(charge_flag == null){
						AndroidSystem.LogV("Voltage","本編未購入");
						//ロックフラグを立てる
						GameDataMan.dlfile[i] = 1;
						AndroidSystem.saveDlData(i);
					}else{
						AndroidSystem.LogV("Voltage","charge " + charge_flag[i]);
						// For example, charge_flag[2] == 1 fetches folder "2/"; a 0 leaves
						// dlfile[2] at 0, so it is checked again on the next start.
						if(charge_flag[i] != 0){
							if(fileSave(i)) return ERR;
						}
					}
				}else{
					//エピローグの課金フラグをロード
					if(i == 5) charge_flag = AndroidSystem.loadFileData(USER_CHARGE_FLAG_EPILOGUE);
					//エピローグをダウンロードするかチェック
					if(charge_flag == null){
						AndroidSystem.LogV("Voltage","エピローグ未購入");
						//ロックフラグを立てる
						GameDataMan.dlfile[i] = 1;
						AndroidSystem.saveDlData(i);
					}else{
					    //エピローグのフラグはi-4番目で判断
					    //例
					    //IDX5 = IDX1で判断
						if(charge_flag[i-4] != 0){
							if(fileSave(i)) return ERR;
						}
					}
				}
			}
			AndroidSystem.LogV("Voltage","Step" + i);
		}
		return OK;
	}

     /**
      * Builds the list URL from the domain, "/src/mkt_story/", the folder and "list.txt"; for
      * example, no=1 gives URL_DOMAIN + "/src/mkt_story/1/list.txt".
      */
     private static boolean fileSave(int no){
		//共通リスト用のURL
		String tempList = URL_IMG_FILES + URL_FOLDER[no] + LIST_FILE_NAME;
		byte[] tempData = AndroidSystem.httpGetData(tempList,false);
		AndroidSystem.LogV("Voltage","URL " + URL_IMG_FILES + URL_FOLDER[no] + LIST_FILE_NAME);
		if(tempData != null){
			String tempStr = new String(tempData);
			String[] fileNames = tempStr.split("\n");
			AndroidSystem.LogV("Voltage","LIST " + tempStr);
			for(int j=0; j<fileNames.length; j++){
				// The first failed file stops the folder with dlfile unset; files already stored
				// are skipped on the retry because downloadImgFromServer checks for a local copy
				// first. trim also drops a trailing \r from CRLF lists.
				if(downloadImgFromServer(URL_FOLDER[no],fileNames[j].trim())) return ERR;
			}
			// The folder is marked done only once every file in it is saved.
			GameDataMan.dlfile[no] = 1;
			AndroidSystem.saveDlData(no);
			return OK;
		}else{
			AndroidSystem.LogV("Voltage","fileSave ERR ");
			return ERR;
		}
     }

     /**
      *  押し絵DLメソッド
      * */
     public static boolean downloadImgFromServer(String folder,String fil){
    	 // The local key is the name up to the first dot; for example, "bg_01.png" is stored as
    	 // "bg_01", while the remote URL keeps the full name.
    	 String tempfile = fil;
    	 if(tempfile.indexOf(".") != -1){
    		 tempfile = tempfile.substring(0,tempfile.indexOf("."));
    	 }
		 byte[] tempData = null;
		 //保存済みかチェック
         if(AndroidSystem.loadFileData(tempfile) == null){
     		 // The server is contacted only when nothing is stored under that key yet.
     		 tempData = AndroidSystem.httpGetData(URL_IMG_FILES + folder + fil,false);
     		 if(tempData == null) return ERR;
     		 AndroidSystem.saveFileData(tempfile,tempData);
         }else{
     		 AndroidSystem.LogV("Voltage","GET OK " + tempfile);
         }
         return OK;
     }

     /**
      *  背景画像DLメソッド
      * */
     public static boolean downloadStillFromServer(int no){
    	 //ダウンロードしたかチェック
    	 if(AndroidSystem.loadStillDlListFlag(no) == 0){
    		 String folda = no+"";
    		 // The folder is the number as text, except that 0 maps to "prologue"; for example,
    		 // no=3 reads "3/list.txt".
    		 if(no == 0){
    			 folda = "prologue";
    		 }
        	//共通リスト用のURL
        	String tempList = URL_IMG_FILES + folda + "/" + LIST_FILE_NAME;
    		byte[] tempData = AndroidSystem.httpGetData(tempList,false);
    		AndroidSystem.LogV("Voltage","Folder NO " + folda);
    		// Any exception while splitting or saving is reported as ERR, and the still flag is
    		// left unsaved.
    		try{
        		if(tempData != null){
        			String tempStr = new String(tempData);
        			String[] fileNames = tempStr.split("\n");
        			AndroidSystem.LogV("Voltage","LIST " + tempStr);
        			for(int j=0; j<fileNames.length; j++){
        				if(downloadImgFromServer(folda + "/",fileNames[j].trim())) return ERR;
        			}
        			//DLフラグを立てる
        			AndroidSystem.saveStillDlListFlag(no);
        		}else{
        			return ERR;
        		}
    		}catch(Exception e){
    			return ERR;
    		}
    	 }
		return OK;
    }

     /**
      * バージョンチェック
      * */
     public static boolean isOldAppVersion(){
    	String url = WebUrlDef.URL_DOMAIN + "/mkt/cgi-bin/appli/temp_user_check.cgi";
    	byte[] tempData = AndroidSystem.httpGetData(url,false);
    	// ret ends true only when latestVer= is found and parsed; a network error, a missing key
    	// or a parse error gives false. The versions are stored for other code and are not
    	// compared here.
    	boolean ret = true;
    	if(tempData != null){
    		try{
    			String tmpStr = new String(tempData);
    			if(tmpStr.indexOf(PARAM_LATEST_VER) != -1 ){
    				if(tmpStr.indexOf(PARAM_FORCE_UPDATE_VER) != -1 ){
    					// For example, "latestVer=12fuv=1.5" splits into "latestVer=12" and "1.5",
    					// giving forceUpdateVersion 1.5 and then latestVersion 12.
    					GameDataMan.forceUpdateVersion = Float.parseFloat(tmpStr.split(PARAM_FORCE_UPDATE_VER)[1]);
    	    			//fuv=より前の部分を取得
    					tmpStr = tmpStr.split(PARAM_FORCE_UPDATE_VER)[0];
    				}else{
    					// -1 marks a response with no force-update version.
    					GameDataMan.forceUpdateVersion = -1;
    				}
        			//Version取得
    				GameDataMan.latestVersion = Integer.parseInt(tmpStr.split(PARAM_LATEST_VER)[1]);
    			}else{
    				ret = false;
    			}
    		}catch(Exception ex){
    			ret = false;
    		}
    	}else{
    		//通信エラー時はfalse
    		ret = false;
    	}
    	return ret;
     }

}
