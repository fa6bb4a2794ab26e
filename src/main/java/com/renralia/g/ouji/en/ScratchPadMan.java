/*
 * Stores game progress and user data as fixed-layout byte records through
 * AndroidSystem.loadFileData and saveFileData, keyed by a name prefix plus, for most records, a
 * character or story id. Each load method decodes a record into the shared instance fields and its
 * matching save encodes the same fields, so one set of fields serves the main, epilogue, zokuhen
 * and bangaihen records in turn, and loading one kind overwrites what the next save of another
 * kind writes. Ints take one byte each and strings take zero-padded fixed-width byte runs, so each
 * save's write order must match its load's read order. convertStilSaveData splits an older
 * combined image-flag file per genre into one file per character, and the getters and setters
 * carry values between loads and saves.
 */
package com.renralia.g.ouji.en;

import com.renralia.AndroidSystem;

import java.io.IOException;

/**
 * ScratchPad用クラス
 * ScratchPadの読み書きなど、
 * ScratchPadにアクセスするすべてのコード用クラス
 */
public class ScratchPadMan {
	
	public static final int MAX_SCENARIO_ID_LENGTH	= 8;
	public static final int MAX_NAME_LENGTH 		= 10;
	/**
	 * Width in bytes of the mail field in the user-info record, placed after the two name fields.
	 */
	public static final int MAX_MAIL_LENGTH 		= 70;
	/**
	 * Width in bytes of each name field, used both in the main scenario record and in the
	 * user-info record.
	 */
	public static final int MAX_BYTE_LENGTH			= 30;

	
	/**
	 * Written first in every scenario record; the scenario loads return true only when this reads
	 * back nonzero, so 0 marks a record as empty even when its file exists.
	 */
	protected int pad_status = 0;									/*		:ScratchPadの状態保存*/

	/**
	 * Stored at offset 1 of the main scenario record and also in the separate one-byte download
	 * files; whichever was loaded or set last is what the next save writes.
	 */
	protected int downLoadCompFlg = 0;								/*		:ダウンロード完了or未完了を保存*/

	protected String touroku_FName = "";							/*		:登録名（名）*/
	protected String touroku_LName = "";							/*		:登録名（姓）*/

	public int targetID = 0;			/*		:ターゲットキャラクター*/
	/**
	 * Set equal to targetID on every main load and save, so it holds the value last read from or
	 * written to storage.
	 */
	public int targetID_org = 0;		/*		:ターゲットキャラクター*/

	protected int play_object_id = 0;								/*		:キャラクター番号保存*/
	protected int play_text_id = 0;									/*		:テキスト番号保存*/
	protected int play_text_texts_id = 0;							/*		:テキスト内容番号保存*/

	protected int sound_mode = 2;									/*		:サウンド状態保存*/
	protected int vive_mode = 1;									/*		:立ち絵状態保存*/

	protected int msgSpeed = 1;										/*		:テキスト送りスピードの保存*/

	/**
	 * Copied byte for byte into and out of all four scenario records; the 20-byte length is part
	 * of each record layout, and initSelect keeps it by allocating a new zeroed array of the same
	 * size.
	 */
	protected byte[] select_selected = new byte[20];				/*		:選択mono・continueの状態保存*/

	/**
	 * Trimmed on load, so surrounding spaces do not survive a round trip; it lives in a 20-byte
	 * field of the main record only.
	 */
	protected String sound_dir = "                    ";				/*		:BGM・SEディレクトリ*/
	/**
	 * Kept in a 40-byte field in all four scenario records.
	 */
	protected String scenario_name_saved = "                                        ";	/*		:保存されたScenarioの名称*/
	
	protected String scenario_ID = "";								/*		:ScenarioのID*/
	
	/**
	 * Held only in memory; no method here writes url or scenario_ID to storage.
	 */
	public String url;												/* 		:URL保存 */
	
	protected String touroku_mail_add = "";							/*		:登録メールアドレス*/
	
	protected int touroku_score = 0;								/*		:スコア*/
	
	/**
	 * One flag per still image for one character; saveScratchpadUserImage writes indexes 0 to 7,
	 * so an array passed to setImage needs at least 8 elements.
	 */
	protected int[] kakutoku_image = new int[8];					/*		:画像を取得しているかどうか*/

	/**
	 * saveScratchpadUserChargeFlag and its variants write indexes 0 to 6, so an array passed to
	 * setChargeFlag needs at least 7 elements.
	 */
	protected int[] charge_flag = new int[7];						/*		:キャラクター毎課金フラグ*/
	
	/**
	 * File keys. Those ending in an underscore get a character or story id appended, e.g.
	 * "USER_SCENARIO_STATUS_" with id 3 gives "USER_SCENARIO_STATUS_3"; the charge-flag keys and
	 * USER_INFO are used as they stand; the image keys get an id appended for per-character files
	 * and are also read bare as the combined files that convertStilSaveData splits.
	 */
	private final String USER_SCENARIO_STATUS	= "USER_SCENARIO_STATUS_";
	private final String USER_SCENARIO_STATUS_EPILOGUE	= "USER_SCENARIO_STATUS_EP_";
	private final String USER_SCENARIO_STATUS_ZOKUHEN	= "USER_SCENARIO_STATUS_ZK_";
	private final String USER_SCENARIO_STATUS_BANGAIHEN	= "USER_SCENARIO_STATUS_BN_";
	private final String USER_CHARGE_FLAG		= "USER_CHARGE_FLAG";
	private final String USER_CHARGE_FLAG_EPILOGUE		= "USER_CHARGE_FLAG_EP";
	private final String USER_CHARGE_FLAG_ZOKUHEN		= "USER_CHARGE_FLAG_ZK";
	private final String USER_CHARGE_FLAG_BANGAIHEN		= "USER_CHARGE_FLAG_BN";
	private final String USER_SCENARIO_DOWNLOAD	= "USER_SCENARIO_DOWNLOAD_";
	private final String USER_SCENARIO_DOWNLOAD_EPILOGUE	= "USER_SCENARIO_DOWNLOAD_EP_";
	private final String USER_SCENARIO_DOWNLOAD_ZOKUHEN	= "USER_SCENARIO_DOWNLOAD_ZK_";
	private final String USER_SCENARIO_DOWNLOAD_BANGAIHEN	= "USER_SCENARIO_DOWNLOAD_BN_";
	private final String USER_IMAGE	= "USER_IMAGE";
	private final String USER_IMAGE_EPILOGUE	= "USER_IMAGE_EP";
	private final String USER_IMAGE_ZOKUHEN	= "USER_IMAGE_ZK";
	private final String USER_IMAGE_BANGAIHEN	= "USER_IMAGE_BN";
	private final String USER_INFO	= "USER_INFO";

	
	/**********************************************************************
	*				ScratchPadデータの読み込み
	* return	:	true		:	データ有り（pad_statusが0以外）
	*			:	false		:	データ無し
	**********************************************************************/
	public boolean loadScratchpad(int chara_id) throws IOException
	{
		boolean result = false;
		int pos=0;

		// Main record layout by offset: 0 pad_status, 1 downLoadCompFlg, 2-31 first name, 32-61
		// last name, 62 targetID, 63-65 the three play ids, 66 sound_mode, 67 vive_mode, 68
		// msgSpeed, 69-88 select_selected, 89-108 sound_dir, 109-148 scenario name, 149 score.
		// When no file exists every field keeps its current value and false is returned.
		byte[] bytes = AndroidSystem.loadFileData(USER_SCENARIO_STATUS + chara_id);

		//保存されている場合
		if(bytes != null)
		{
			//保存データの復元
			int i;

			// Each byte widens as a signed value, so a field reads back in -128..127; a score of
			// 200 saved as 0xC8 loads as -56.
			pad_status = bytes[pos];						pos++;

			downLoadCompFlg   = bytes[pos];					pos++;

			byte[] nm = new byte[MAX_BYTE_LENGTH];
			for(i=0;i<MAX_BYTE_LENGTH;i++) {
				nm[i] = bytes[pos];
				pos++;
			}
			// new String decodes with the platform default charset, and trim strips the zero
			// padding the save wrote along with any surrounding spaces.
			touroku_FName = new String(nm).trim();
			
			byte[] nm2 = new byte[MAX_BYTE_LENGTH];
			for(i=0;i<MAX_BYTE_LENGTH;i++) {
				nm2[i] = bytes[pos];
				pos++;
			}
			touroku_LName = new String(nm2).trim();

			//目標設定キャラクター
			targetID = bytes[pos];							pos++;
			// Keeps targetID_org matched to what was just read, the same rule saveScratchpad
			// follows.
			targetID_org = targetID;


			play_object_id = bytes[pos]; 					pos++;
			play_text_id = bytes[pos]; 						pos++;
			play_text_texts_id = bytes[pos]; 				pos++;

			sound_mode = bytes[pos]; 						pos++;
			vive_mode =  bytes[pos]; 						pos++;

			msgSpeed = bytes[pos]; 							pos++;

			for(i=0;i<select_selected.length;i++) {
				select_selected[i] = bytes[pos];
				pos++;
			}

			byte[] b = new byte[20];
			for(i=0;i<b.length;i++) {
				b[i] = bytes[pos];
				pos++;
			}
			sound_dir = new String(b).trim();

			byte[] c = new byte[40];
			for(i=0;i<c.length;i++) {
				c[i] = bytes[pos];
				pos++;
			}
			scenario_name_saved = new String(c).trim();
			
			touroku_score   = bytes[pos];

			// A file that exists but begins with 0 still overwrites the fields and yet returns
			// false.
			if(pad_status != 0) {
				result = true;
			}

		} 

		return result;
	}

	/**********************************************************************
	*				ScratchPadデータの書き込み
	**********************************************************************/
	public void saveScratchpad(int chara_id) throws IOException
	{
		// 170 bytes are allocated but the layout fills only offsets 0-149; the rest is written as
		// zeros.
		byte[] bytes = new byte[170];
		int i;								// ループコンター

		int pos = 0;

		// Masking with 0xff and casting keeps the low 8 bits, so values above 255 wrap, e.g. 300
		// is stored as 44.
		bytes[pos] = (byte)(pad_status & 0xff);					pos++;

		bytes[pos] = (byte)(downLoadCompFlg & 0xff);				pos++;

		// getBytes uses the platform default charset; encodings longer than 30 bytes are cut to
		// their first 30, and shorter ones are zero-padded so every later field stays at its fixed
		// offset.
		byte[] sb = touroku_FName.getBytes();
		for(i=0;i<MAX_BYTE_LENGTH;i++) {
			if(i < sb.length) {
				bytes[pos] = sb[i];
			}
			else {
				bytes[pos] = 0;
			}
			pos++;
		}
		
		sb = touroku_LName.getBytes();
		for(i=0;i<MAX_BYTE_LENGTH;i++) {
			if(i < sb.length) {
				bytes[pos] = sb[i];
			}
			else {
				bytes[pos] = 0;
			}
			pos++;
		}

		bytes[pos] = (byte)(targetID & 0xff);						pos++;
		// targetID_org now matches the value about to be stored.
		targetID_org = targetID;

		bytes[pos] = (byte)(play_object_id  & 0xff);				pos++;
		bytes[pos] = (byte)(play_text_id  & 0xff);					pos++;
		bytes[pos] = (byte)(play_text_texts_id  & 0xff);			pos++;

		bytes[pos] = (byte)(sound_mode  & 0xff);					pos++;
		bytes[pos] = (byte)(vive_mode  & 0xff);						pos++;

		bytes[pos] = (byte)(msgSpeed  & 0xff);						pos++;

		for(i=0;i<select_selected.length;i++) {
			bytes[pos] = select_selected[i];
			pos++;
		}

		sb = sound_dir.getBytes();
		for(i=0;i<20;i++) {
			if(i < sb.length) {
				bytes[pos] = sb[i];
			}
			else {
				bytes[pos] = 0;
			}
			pos++;
		}

		sb = scenario_name_saved.getBytes();
		for(i=0;i<40;i++) {
			if(i < sb.length) {
				bytes[pos] = sb[i];
			}
			else {
				bytes[pos] = 0;
			}
			pos++;
		}
		
		bytes[pos] = (byte)(touroku_score & 0xff);

		// The key carries chara_id, so each character has its own main record.
		AndroidSystem.saveFileData(USER_SCENARIO_STATUS + chara_id, bytes);	}
	
	/**********************************************************************
	*				ScratchPadデータの読み込み
	* return	:	true		:	データ有り（pad_statusが0以外）
	*			:	false		:	データ無し
	**********************************************************************/
	public boolean loadScratchpadEpilogue(int chara_id) throws IOException
	{
		boolean result = false;
		int pos=0;

		// Shorter layout shared with the zokuhen and bangaihen records: 0 pad_status, 1-3 play
		// ids, 4-23 select_selected, 24-63 scenario name, 64 score. Names, targetID, sound_mode,
		// vive_mode, msgSpeed, sound_dir and downLoadCompFlg keep whatever they held before.
		byte[] bytes = AndroidSystem.loadFileData(USER_SCENARIO_STATUS_EPILOGUE + chara_id);

		//保存されている場合
		if(bytes != null)
		{
			//保存データの復元
			int i;

			pad_status = bytes[pos];						pos++;

			play_object_id = bytes[pos]; 					pos++;
			play_text_id = bytes[pos]; 						pos++;
			play_text_texts_id = bytes[pos]; 				pos++;

			for(i=0;i<select_selected.length;i++) {
				select_selected[i] = bytes[pos];
				pos++;
			}

			byte[] c = new byte[40];
			for(i=0;i<c.length;i++) {
				c[i] = bytes[pos];
				pos++;
			}
			scenario_name_saved = new String(c).trim();

			touroku_score   = bytes[pos];
			if(pad_status != 0) {
				result = true;
			}
		}

		return result;
	}

	/**********************************************************************
	*				ScratchPadデータの書き込み
	**********************************************************************/
	public void saveScratchpadEpilogue(int chara_id) throws IOException
	{
		// Only offsets 0-64 are filled by the shorter layout; the remaining bytes stay zero.
		byte[] bytes = new byte[170];
		int i;								// ループコンター

		int pos = 0;

		bytes[pos] = (byte)(pad_status & 0xff);					pos++;

		bytes[pos] = (byte)(play_object_id  & 0xff);				pos++;
		bytes[pos] = (byte)(play_text_id  & 0xff);					pos++;
		bytes[pos] = (byte)(play_text_texts_id  & 0xff);			pos++;

		for(i=0;i<select_selected.length;i++) {
			bytes[pos] = select_selected[i];
			pos++;
		}
		
		byte[] sb = scenario_name_saved.getBytes();
		for(i=0;i<40;i++) {
			if(i < sb.length) {
				bytes[pos] = sb[i];
			}
			else {
				bytes[pos] = 0;
			}
			pos++;
		}
		
		bytes[pos] = (byte)(touroku_score & 0xff);

		AndroidSystem.saveFileData(USER_SCENARIO_STATUS_EPILOGUE + chara_id, bytes);	}
	
	/**********************************************************************
	*				ScratchPadデータの読み込み
	* return	:	true		:	データ有り（pad_statusが0以外）
	*			:	false		:	データ無し
	**********************************************************************/
	public boolean loadScratchpadZokuhen(int chara_id) throws IOException
	{
		boolean result = false;
		int pos=0;

		// Same layout as the epilogue record; only the key prefix differs.
		byte[] bytes = AndroidSystem.loadFileData(USER_SCENARIO_STATUS_ZOKUHEN + chara_id);

		//保存されている場合
		if(bytes != null)
		{
			//保存データの復元
			int i;

			pad_status = bytes[pos];						pos++;

			play_object_id = bytes[pos]; 					pos++;
			play_text_id = bytes[pos]; 						pos++;
			play_text_texts_id = bytes[pos]; 				pos++;

			for(i=0;i<select_selected.length;i++) {
				select_selected[i] = bytes[pos];
				pos++;
			}

			byte[] c = new byte[40];
			for(i=0;i<c.length;i++) {
				c[i] = bytes[pos];
				pos++;
			}
			scenario_name_saved = new String(c).trim();

			touroku_score   = bytes[pos];
			if(pad_status != 0) {
				result = true;
			}
		}

		return result;
	}

	/**********************************************************************
	*				ScratchPadデータの書き込み
	**********************************************************************/
	public void saveScratchpadZokuhen(int chara_id) throws IOException
	{
		// Writes the same short layout as saveScratchpadEpilogue under the zokuhen key.
		byte[] bytes = new byte[170];
		int i;								// ループコンター

		int pos = 0;

		bytes[pos] = (byte)(pad_status & 0xff);					pos++;

		bytes[pos] = (byte)(play_object_id  & 0xff);				pos++;
		bytes[pos] = (byte)(play_text_id  & 0xff);					pos++;
		bytes[pos] = (byte)(play_text_texts_id  & 0xff);			pos++;

		for(i=0;i<select_selected.length;i++) {
			bytes[pos] = select_selected[i];
			pos++;
		}
		
		byte[] sb = scenario_name_saved.getBytes();
		for(i=0;i<40;i++) {
			if(i < sb.length) {
				bytes[pos] = sb[i];
			}
			else {
				bytes[pos] = 0;
			}
			pos++;
		}
		
		bytes[pos] = (byte)(touroku_score & 0xff);


		AndroidSystem.saveFileData(USER_SCENARIO_STATUS_ZOKUHEN + chara_id, bytes);	}

	/**********************************************************************
	*				ScratchPadデータの読み込み
	* return	:	true		:	データ有り（pad_statusが0以外）
	*			:	false		:	データ無し
	**********************************************************************/
	public boolean loadScratchpadBangaihen(int gstory_id) throws IOException
	{
		boolean result = false;
		int pos=0;

		// Same short layout, but the key is built from a story id rather than a character id.
		byte[] bytes = AndroidSystem.loadFileData(USER_SCENARIO_STATUS_BANGAIHEN + gstory_id);

		//保存されている場合
		if(bytes != null)
		{
			//保存データの復元
			int i;

			pad_status = bytes[pos];						pos++;

			play_object_id = bytes[pos]; 					pos++;
			play_text_id = bytes[pos]; 						pos++;
			play_text_texts_id = bytes[pos]; 				pos++;

			for(i=0;i<select_selected.length;i++) {
				select_selected[i] = bytes[pos];
				pos++;
			}

			byte[] c = new byte[40];
			for(i=0;i<c.length;i++) {
				c[i] = bytes[pos];
				pos++;
			}
			scenario_name_saved = new String(c).trim();

			touroku_score   = bytes[pos];
			if(pad_status != 0) {
				result = true;
			}
		}

		return result;
	}

	/**********************************************************************
	*				ScratchPadデータの書き込み
	**********************************************************************/
	public void saveScratchpadBangaihen(int gstory_id) throws IOException
	{
		// Writes the short layout under the bangaihen key plus the story id.
		byte[] bytes = new byte[170];
		int i;								// ループコンター

		int pos = 0;

		bytes[pos] = (byte)(pad_status & 0xff);					pos++;

		bytes[pos] = (byte)(play_object_id  & 0xff);				pos++;
		bytes[pos] = (byte)(play_text_id  & 0xff);					pos++;
		bytes[pos] = (byte)(play_text_texts_id  & 0xff);			pos++;

		for(i=0;i<select_selected.length;i++) {
			bytes[pos] = select_selected[i];
			pos++;
		}
		
		byte[] sb = scenario_name_saved.getBytes();
		for(i=0;i<40;i++) {
			if(i < sb.length) {
				bytes[pos] = sb[i];
			}
			else {
				bytes[pos] = 0;
			}
			pos++;
		}
		
		bytes[pos] = (byte)(touroku_score & 0xff);


		AndroidSystem.saveFileData(USER_SCENARIO_STATUS_BANGAIHEN + gstory_id, bytes);	}
	
	/**********************************************************************
	*				ScratchPadデータの読み込み
	* return	:	true		:	読み込み成功
	*			:	false		:	データ無し
	**********************************************************************/
	public boolean loadScratchpadUserChargeFlag() throws IOException
	{
		// The key has no id, so one file holds the flags for every character.
		byte[] bytes = AndroidSystem.loadFileData(USER_CHARGE_FLAG);

		//保存されている場合
		if(bytes != null)
		{
			//保存データの復元
			int i;

			// Copies as many entries as the file holds; this relies on the file having at most 7
			// bytes, which saveScratchpadUserChargeFlag always writes.
			for(i=0; i < bytes.length; i++) {
				charge_flag[i]  = bytes[i];
			}
			return true;
		}

		return false;
	}

	/**********************************************************************
	*				ScratchPadデータの書き込み
	**********************************************************************/
	public void saveScratchpadUserChargeFlag() throws IOException
	{
		// Exactly 7 bytes, one per charge_flag entry, each the low 8 bits of its value.
		byte[] bytes = new byte[7];
		int i;								// ループコンター

		for(i=0; i < 7; i++)
		{
			bytes[i] = (byte)(charge_flag[i] & 0xff);
		}

		AndroidSystem.saveFileData(USER_CHARGE_FLAG, bytes);
	}
	
	/**********************************************************************
	*				ScratchPadデータの読み込み
	* return	:	true		:	読み込み成功
	*			:	false		:	データ無し
	**********************************************************************/
	public boolean loadScratchpadUserChargeFlagEpilogue() throws IOException
	{
		// Same 7-byte format as the main charge-flag file, under the epilogue key.
		byte[] bytes = AndroidSystem.loadFileData(USER_CHARGE_FLAG_EPILOGUE);

		//保存されている場合
		if(bytes != null)
		{
			//保存データの復元
			int i;

			for(i=0; i < bytes.length; i++) {
				charge_flag[i]  = bytes[i];
			}
			return true;
		}

		return false;
	}

	
	/**********************************************************************
	*				ScratchPadデータの書き込み
	**********************************************************************/
	public void saveScratchpadUserChargeFlagEpilogue() throws IOException
	{
		byte[] bytes = new byte[7];
		int i;								// ループコンター

		for(i=0; i < 7; i++)
		{
			bytes[i] = (byte)(charge_flag[i] & 0xff);
		}

		AndroidSystem.saveFileData(USER_CHARGE_FLAG_EPILOGUE, bytes);
	}
	
	/**********************************************************************
	*				ScratchPadデータの読み込み
	* return	:	true		:	読み込み成功
	*			:	false		:	データ無し
	**********************************************************************/
	public boolean loadScratchpadUserChargeFlagZokuhen() throws IOException
	{
		// Same 7-byte format, under the zokuhen key.
		byte[] bytes = AndroidSystem.loadFileData(USER_CHARGE_FLAG_ZOKUHEN);

		//保存されている場合
		if(bytes != null)
		{
			//保存データの復元
			int i;

			for(i=0; i < bytes.length; i++) {
				charge_flag[i]  = bytes[i];
			}
			return true;
		}

		return false;
	}

	
	/**********************************************************************
	*				ScratchPadデータの書き込み
	**********************************************************************/
	public void saveScratchpadUserChargeFlagZokuhen() throws IOException
	{
		byte[] bytes = new byte[7];
		int i;								// ループコンター

		for(i=0; i < 7; i++)
		{
			bytes[i] = (byte)(charge_flag[i] & 0xff);
		}

		AndroidSystem.saveFileData(USER_CHARGE_FLAG_ZOKUHEN, bytes);
	}
	
	/**********************************************************************
	*				ScratchPadデータの読み込み
	* return	:	true		:	読み込み成功
	*			:	false		:	データ無し
	**********************************************************************/
	public boolean loadScratchpadUserChargeFlagBangaihen() throws IOException
	{
		// Same 7-byte format, under the bangaihen key.
		byte[] bytes = AndroidSystem.loadFileData(USER_CHARGE_FLAG_BANGAIHEN);

		//保存されている場合
		if(bytes != null)
		{
			//保存データの復元
			int i;

			for(i=0; i < bytes.length; i++) {
				charge_flag[i]  = bytes[i];
			}
			return true;
		}

		return false;
	}

	
	/**********************************************************************
	*				ScratchPadデータの書き込み
	**********************************************************************/
	public void saveScratchpadUserChargeFlagBangaihen() throws IOException
	{
		byte[] bytes = new byte[7];
		int i;								// ループコンター

		for(i=0; i < 7; i++)
		{
			bytes[i] = (byte)(charge_flag[i] & 0xff);
		}

		AndroidSystem.saveFileData(USER_CHARGE_FLAG_BANGAIHEN, bytes);
	}
	
	/**********************************************************************
	*				ScratchPadデータの読み込み
	* return	:	true		:	読み込み成功
	*			:	false		:	データ無し（downLoadCompFlgは0）
	**********************************************************************/
	public boolean loadScratchpadDownloadFlag(int chara_id) throws IOException
	{
		boolean result = false;
		int pos=0;

		// One-byte file kept apart from the main scenario record, keyed per character.
		byte[] bytes = AndroidSystem.loadFileData(USER_SCENARIO_DOWNLOAD + chara_id);

		//保存されていない場合
		if(bytes == null)
		{
			// Unlike the scenario loads, a missing file resets the flag to 0 instead of leaving
			// the previous character's value in place.
			downLoadCompFlg = 0;

		} 
		else
		{
			downLoadCompFlg   = bytes[pos];

			result = true;
		}

		return result;
	}

	/**********************************************************************
	*				ScratchPadデータの書き込み
	**********************************************************************/
	public void saveScratchpadDownloadFlag(int chara_id) throws IOException
	{
		// A single byte holding the low 8 bits of downLoadCompFlg.
		byte[] bytes = new byte[1];

		int pos = 0;

		bytes[pos] = (byte)(downLoadCompFlg & 0xff);

		AndroidSystem.saveFileData(USER_SCENARIO_DOWNLOAD + chara_id, bytes);	}
	
	/**********************************************************************
	*				ScratchPadデータの読み込み
	* return	:	true		:	読み込み成功
	*			:	false		:	データ無し（downLoadCompFlgは0）
	**********************************************************************/
	public boolean loadScratchpadDownloadFlagEpilogue(int chara_id) throws IOException
	{
		boolean result = false;
		int pos=0;

		// Same one-byte format as the main download flag, under the epilogue key.
		byte[] bytes = AndroidSystem.loadFileData(USER_SCENARIO_DOWNLOAD_EPILOGUE + chara_id);

		//保存されていない場合
		if(bytes == null)
		{
			downLoadCompFlg = 0;

		} 
		else
		{
			downLoadCompFlg   = bytes[pos];

			result = true;
		}

		return result;
	}

	/**********************************************************************
	*				ScratchPadデータの書き込み
	**********************************************************************/
	public void saveScratchpadDownloadFlagEpilogue(int chara_id) throws IOException
	{
		byte[] bytes = new byte[1];

		int pos = 0;

		bytes[pos] = (byte)(downLoadCompFlg & 0xff);

		AndroidSystem.saveFileData(USER_SCENARIO_DOWNLOAD_EPILOGUE + chara_id, bytes);	}
	
	/**********************************************************************
	*				ScratchPadデータの読み込み
	* return	:	true		:	読み込み成功
	*			:	false		:	データ無し（downLoadCompFlgは0）
	**********************************************************************/
	public boolean loadScratchpadDownloadFlagZokuhen(int chara_id) throws IOException
	{
		boolean result = false;
		int pos=0;

		// Same one-byte format, under the zokuhen key.
		byte[] bytes = AndroidSystem.loadFileData(USER_SCENARIO_DOWNLOAD_ZOKUHEN + chara_id);

		//保存されていない場合
		if(bytes == null)
		{
			downLoadCompFlg = 0;

		} 
		else
		{
			downLoadCompFlg   = bytes[pos];

			result = true;
		}

		return result;
	}

	/**********************************************************************
	*				ScratchPadデータの書き込み
	**********************************************************************/
	public void saveScratchpadDownloadFlagZokuhen(int chara_id) throws IOException
	{
		byte[] bytes = new byte[1];

		int pos = 0;

		bytes[pos] = (byte)(downLoadCompFlg & 0xff);

		AndroidSystem.saveFileData(USER_SCENARIO_DOWNLOAD_ZOKUHEN + chara_id, bytes);	}
	
	/**********************************************************************
	*				ScratchPadデータの読み込み
	* return	:	true		:	読み込み成功
	*			:	false		:	データ無し（downLoadCompFlgは0）
	**********************************************************************/
	public boolean loadScratchpadDownloadFlagBangaihen(int chara_id) throws IOException
	{
		boolean result = false;
		int pos=0;

		// Same one-byte format, under the bangaihen key.
		byte[] bytes = AndroidSystem.loadFileData(USER_SCENARIO_DOWNLOAD_BANGAIHEN + chara_id);

		//保存されていない場合
		if(bytes == null)
		{
			downLoadCompFlg = 0;

		} 
		else
		{
			downLoadCompFlg   = bytes[pos];

			result = true;
		}

		return result;
	}

	/**********************************************************************
	*				ScratchPadデータの書き込み
	**********************************************************************/
	public void saveScratchpadDownloadFlagBangaihen(int chara_id) throws IOException
	{
		byte[] bytes = new byte[1];

		int pos = 0;

		bytes[pos] = (byte)(downLoadCompFlg & 0xff);

		AndroidSystem.saveFileData(USER_SCENARIO_DOWNLOAD_BANGAIHEN + chara_id, bytes);	}

	
	
	/**********************************************************************
	*				ScratchPadデータの読み込み
	* return	:	true		:	読み込み成功
	*			:	false		:	データ無し
	**********************************************************************/
	public boolean loadScratchpadUserImage(int genreId, int charaId) throws IOException
	{
		String fname;
		
		// genreId 0 to 3 selects the key prefix and any other value falls back to USER_IMAGE, so
		// genreId 7 with charaId 2 reads "USER_IMAGE2".
		switch(genreId)
		{
		case 0:
			fname = USER_IMAGE;
			break;
			
		case 1:
			fname = USER_IMAGE_EPILOGUE;
			break;
			
		case 2:
			fname = USER_IMAGE_ZOKUHEN;
			break;
			
		case 3:
			fname = USER_IMAGE_BANGAIHEN;
			break;
			
		default:
			fname = USER_IMAGE;
			break;
		}
		
		
		byte[] bytes = AndroidSystem.loadFileData(fname + charaId);

		//保存されている場合
		if(bytes != null)
		{
			//保存データの復元
			int i;

			// The save writes 8 bytes, matching the 8 entries of kakutoku_image.
			for(i=0; i < bytes.length; i++) {
				kakutoku_image[i]  = bytes[i];
			}
			return true;
		}

		return false;
	}

	
	/**********************************************************************
	*				ScratchPadデータの書き込み
	**********************************************************************/
	public void saveScratchpadUserImage(int genreId, int charaId) throws IOException
	{
		// Same genre switch as the load, so a save and load with equal arguments use the same key.
		byte[] bytes = new byte[8];
		int i;								// ループコンター

		String fname;
		
		switch(genreId)
		{
		case 0:
			fname = USER_IMAGE;
			break;
			
		case 1:
			fname = USER_IMAGE_EPILOGUE;
			break;
			
		case 2:
			fname = USER_IMAGE_ZOKUHEN;
			break;
			
		case 3:
			fname = USER_IMAGE_BANGAIHEN;
			break;
			
		default:
			fname = USER_IMAGE;
			break;
		}
		
		
		// Each entry is stored as its low 8 bits; setImage must have supplied at least 8 entries.
		for(i=0; i < 8; i++)
		{
			bytes[i] = (byte)(kakutoku_image[i] & 0xff);
		}

		AndroidSystem.saveFileData(fname + charaId, bytes);
	}
	
	
	
	
	
	/**********************************************************************
	*				ScratchPadデータの読み込み
	* return	:	null		:	データ無し
	*			:	nonNull		:	読み込んだデータ
	**********************************************************************/
	public int[] loadScratchpadUserImage() throws IOException
	{
		// Reads the combined file under the bare key; 56 entries leave room for 7 characters of 8
		// flags each, the shape convertStilSaveData walks.
		int[] tempSaveData = new int[56];

		byte[] bytes = AndroidSystem.loadFileData(USER_IMAGE);

		//保存されていない場合
		if(bytes == null)
		{
			// null tells the caller no combined file exists, which convertStilSaveData uses to
			// skip the genre.
			tempSaveData = null;
		}
		else
		{
			//保存データの復元
			int i;
			
			for(i=0; i < bytes.length; i++) {
				tempSaveData[i]  = bytes[i];
			}
		}

		return tempSaveData;
	}

	
	/**********************************************************************
	*				ScratchPadデータの読み込み
	* return	:	null		:	データ無し
	*			:	nonNull		:	読み込んだデータ
	**********************************************************************/
	public int[] loadScratchpadUserImageEpilogue() throws IOException
	{
		// Same as the no-argument image load, for the bare epilogue key.
		int[] tempSaveData = new int[56];

		byte[] bytes = AndroidSystem.loadFileData(USER_IMAGE_EPILOGUE);

		//保存されていない場合
		if(bytes == null)
		{
			tempSaveData = null;
		}
		else
		{
			//保存データの復元
			int i;						
			
			for(i=0; i < bytes.length; i++) {
				tempSaveData[i]  = bytes[i];
			}
		}

		return tempSaveData;
	}

	/**********************************************************************
	*				ScratchPadデータの読み込み
	* return	:	null		:	データ無し
	*			:	nonNull		:	読み込んだデータ
	**********************************************************************/
	public int[] loadScratchpadUserImageZokuhen() throws IOException
	{
		// Same as the no-argument image load, for the bare zokuhen key.
		int[]  tempSaveData = new int[56];

		byte[] bytes = AndroidSystem.loadFileData(USER_IMAGE_ZOKUHEN);

		//保存されていない場合
		if(bytes == null)
		{
			tempSaveData = null;
		}
		else
		{
			//保存データの復元
			int i;					
			
			for(i=0; i < bytes.length; i++) {
				tempSaveData[i]  = bytes[i];
			}
		}

		return tempSaveData;
	}

	/**********************************************************************
	*				ScratchPadデータの読み込み
	* return	:	null		:	データ無し
	*			:	nonNull		:	読み込んだデータ
	**********************************************************************/
	public int[] loadScratchpadUserImageBangaihen() throws IOException
	{
		// Same as the no-argument image load, for the bare bangaihen key.
		int[] tempSaveData = new int[56];

		byte[] bytes = AndroidSystem.loadFileData(USER_IMAGE_BANGAIHEN);

		//保存されていない場合
		if(bytes == null)
		{
			tempSaveData = null;
		}
		else
		{
			//保存データの復元
			int i;						
			
			for(i=0; i < bytes.length; i++) {
				tempSaveData[i]  = bytes[i];
			}
		}

		return tempSaveData;
	}
	
	/**********************************************************************
	*				ScratchPadデータの読み込み
	* return	:	true		:	読み込み成功
	*			:	false		:	データ無し
	**********************************************************************/
	public boolean loadScratchpadUserInfo() throws IOException
	{
		boolean result = false;
		int pos=0;

		// User-info layout: 0-29 first name, 30-59 last name, 60-129 mail address, matching
		// saveScratchpadUserInfo.
		byte[] bytes = AndroidSystem.loadFileData(USER_INFO);

		//保存されている場合
		if(bytes != null)
		{
			//保存データの復元
			int i;

			byte[] b = new byte[MAX_BYTE_LENGTH];
			for(i=0;i<MAX_BYTE_LENGTH;i++) {
				b[i] = bytes[pos];
				pos++;
			}
			touroku_FName = new String(b).trim();

			byte[] c = new byte[MAX_BYTE_LENGTH];
			for(i=0;i<MAX_BYTE_LENGTH;i++) {
				c[i] = bytes[pos];
				pos++;
			}
			touroku_LName = new String(c).trim();
			
			byte[] nm = new byte[MAX_MAIL_LENGTH];
			for(i=0;i<MAX_MAIL_LENGTH;i++) {
				nm[i] = bytes[pos];
				pos++;
				// The mail loop stops once the file runs out, so a shorter file yields a shorter
				// address, with the unused bytes of nm left zero and removed by trim; the two name
				// loops have no such check and need at least 60 bytes.
				if(pos>bytes.length -1) {
					break;
				}
			}
			touroku_mail_add = new String(nm).trim();

			result = true;
		} 

		return result;
	}

	/**********************************************************************
	*				ScratchPadデータの書き込み
	**********************************************************************/
	public void saveScratchpadUserInfo() throws IOException
	{
		// 150 bytes are allocated, of which the three fields fill the first 130; the rest stays
		// zero.
		byte[] bytes = new byte[150];
		int i;								// ループコンター

		int pos = 0;

		byte[] sb = touroku_FName.getBytes();
		for(i=0;i<MAX_BYTE_LENGTH;i++) {
			if(i < sb.length) {
				bytes[pos] = sb[i];
			}
			else {
				bytes[pos] = 0;
			}
			pos++;
		}
		
		sb = touroku_LName.getBytes();
		for(i=0;i<MAX_BYTE_LENGTH;i++) {
			if(i < sb.length) {
				bytes[pos] = sb[i];
			}
			else {
				bytes[pos] = 0;
			}
			pos++;
		}
		
		sb = touroku_mail_add.getBytes();
		// A mail address longer than 70 encoded bytes is cut to its first 70.
		for(i=0;i<MAX_MAIL_LENGTH;i++) {
			if(i < sb.length) {
				bytes[pos] = sb[i];
			}
			else {
				bytes[pos] = 0;
			}
			pos++;
		}

		AndroidSystem.saveFileData(USER_INFO, bytes);
	}
	
	public String getScenarioName(){
		return scenario_name_saved;
	}
	
	public void setScenarioName(String aStr){
		scenario_name_saved = aStr;
	}
	
	public String getUserFName(){
		return touroku_FName;
	}
	
	public void setUserFName(String aName){
		touroku_FName = aName;
	}
	

	
	public String getUserLName(){
		return touroku_LName;
	}
	
	public void setUserLName(String aName){
		touroku_LName = aName;
	}
	
	public String getMailAddress(){
		return touroku_mail_add;
	}
	
	public void setMailAddress(String aMail){
		touroku_mail_add = aMail;
	}
	
	public int getScore(){
		return touroku_score;
	}
	
	public void setScore(int aScore){
		touroku_score = aScore;
	}
	
	/**
	 * Returns the live array, so writes through it are what the next saveScratchpadUserImage
	 * stores.
	 */
	public int[] getImage(){
		return kakutoku_image;
	}
	
	public void setImage(int[] aImg){
		kakutoku_image = aImg;
	}
	
	/**
	 * Returns the live array, so changes through it reach the next charge-flag save.
	 */
	public int[] getChargeFlag(){
		return charge_flag;
	}
	
	public void setChargeFlag(int[] aImg){
		charge_flag = aImg;
	}
	
	public int getPadStatus(){
		return pad_status;
	}
	
	public void setPadStatus(int aPad){
		pad_status = aPad;
	}
	
	public int getPlayObjectId(){
		return play_object_id;
	}
	
	public void setPlayObjectId(int aId){
		play_object_id = aId;
	}
	
	public int getPlayTextId(){
		return play_text_id;
	}
	
	public void setPlayTextId(int aId){
		play_text_id = aId;
	}
	
	public int getPlayTextTextsId(){
		return play_text_texts_id;
	}
	
	public void setPlayTextTextsId(int aId){
		play_text_texts_id = aId;
	}
	
	public int getMessageSpeed(){
		return msgSpeed;
	}
	
	public void setMessageSpeed(int aSpeed){
		msgSpeed = aSpeed;
	}
	
	public int getDLCompletionFlg(){
		return downLoadCompFlg;
	}
	
	/**
	 * Returns the live array that every scenario save copies from, so edits through it are
	 * persisted.
	 */
	public byte[] getSelectData(){
		return select_selected;
	}
	
	/**
	 * Gives a new zeroed 20-byte array; arrays handed out earlier by getSelectData no longer
	 * affect saves.
	 */
	public void initSelect(){
		select_selected = new byte[20];
	}
	
	public void setUrlData(String URL){
		url = URL;
	}
	
	public String getUrlData(){
		return url;
	}
	
	public String getScenarioID(){
		return scenario_ID;
	}
	
	public void setScenarioID(String aID){
		scenario_ID = aID;
	}
	
	
	public int getBeforeStillMaxNum(int beforeVersionCode){
		
		// The two tables pair a version code with its still count: the loop returns the count for
		// the first version code at or above beforeVersionCode. With both tables empty the loop
		// body never runs.
		int[] STILL_MAX_VERSIONCODE = new int[]{};
		int[] STILL_MAX_HISTORY = new int[]{};
		
		for(int i=0;i<STILL_MAX_VERSIONCODE.length;i++)
		{
			if(beforeVersionCode <= STILL_MAX_VERSIONCODE[i])
			{
				return STILL_MAX_HISTORY[i];
			}
		}
		
		// getMaxStillNum returning -1 is replaced with 8, the size of each per-character flag
		// array.
		int maxStillNum = AndroidSystem.getMaxStillNum();
		if(maxStillNum == -1)
		{
			maxStillNum = 8;
		}
		return maxStillNum;
		
		
	}
	
	public void convertStilSaveData(int oldMaxStilNum)
	{
		
		// Buffer for one per-character record; each genre writes 7 of them, one per character id 0
		// to 6.
		byte[] bytes = new byte[8];
		
		int[] tempSaveData;
		
		int loopCnt=0;

		try {
			
			//通常シナリオ分「USER_IMAGE」
			tempSaveData = loadScratchpadUserImage();

			if(tempSaveData != null)
			{
				loopCnt=0;
				
				// For each of 7 characters, values are taken from the running index loopCnt into
				// bytes until z reaches oldMaxStilNum, so each character uses oldMaxStilNum+1
				// values; with oldMaxStilNum 5, character j gets legacy entries 6j to 6j+5 and its
				// positions 6 and 7 are zero.
				for(int j=0;j<7;j++)
				{
					for(int z=0;z<8;z++)
					{
						bytes[z] = (byte)(tempSaveData[loopCnt] & 0xff);
						
						loopCnt++;
						
						// A file is written only when z equals oldMaxStilNum, so a value outside 0
						// to 7 writes no file for that genre.
						if(z==oldMaxStilNum)
						{
							AndroidSystem.saveFileData(USER_IMAGE+j, bytes);
							// A fresh zeroed buffer keeps the previous character's values out of
							// the slots past oldMaxStilNum in the next record.
							bytes = new byte[8];
							break;
						}
					}
				}
			}
			
			//エピローグ分「USER_IMAGE_EPILOGUE」
			tempSaveData = loadScratchpadUserImageEpilogue();

			if(tempSaveData != null)
			{
				// Reset so the epilogue split starts at index 0 of its own combined file.
				loopCnt=0;
				
				for(int j=0;j<7;j++)
				{
					for(int z=0;z<8;z++)
					{
						bytes[z] = (byte)(tempSaveData[loopCnt] & 0xff);
						
						loopCnt++;
						
						if(z==oldMaxStilNum)
						{
							AndroidSystem.saveFileData(USER_IMAGE_EPILOGUE+j, bytes);
							bytes = new byte[8];
							break;
						}
					}
				}
			}
			
			
			//番外編分「USER_IMAGE_BANGAIHEN」
			tempSaveData = loadScratchpadUserImageBangaihen();

			if(tempSaveData != null)
			{
				// Reset so the bangaihen split starts at index 0 of its own combined file.
				loopCnt=0;
				
				for(int j=0;j<7;j++)
				{
					for(int z=0;z<8;z++)
					{
						bytes[z] = (byte)(tempSaveData[loopCnt] & 0xff);
						
						loopCnt++;
						
						if(z==oldMaxStilNum)
						{
							AndroidSystem.saveFileData(USER_IMAGE_BANGAIHEN+j, bytes);
							bytes = new byte[8];
							break;
						}
					}
				}
			}
			
			
			//続編分「USER_IMAGE_ZOKUHEN」
			tempSaveData = loadScratchpadUserImageZokuhen();

			if(tempSaveData != null)
			{
				// Reset so the zokuhen split starts at index 0 of its own combined file.
				loopCnt=0;
				
				for(int j=0;j<7;j++)
				{
					for(int z=0;z<8;z++)
					{
						bytes[z] = (byte)(tempSaveData[loopCnt] & 0xff);
						
						loopCnt++;
						
						if(z==oldMaxStilNum)
						{
							AndroidSystem.saveFileData(USER_IMAGE_ZOKUHEN+j, bytes);
							bytes = new byte[8];
							break;
						}
					}
				}
			}
		} catch (IOException e) {
			// An IOException from any load or save ends the conversion of the genres that remain;
			// it is printed here and not rethrown, so the caller cannot tell a partial conversion
			// from a full one.
			e.printStackTrace();
		}
		
		
		
	}
	
 
}
