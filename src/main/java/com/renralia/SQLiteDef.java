/*
 * Holds the constants the database code relies on: the file name and version handed to
 * SQLiteOpenHelper, the directory the asset copy is written into, and the table and column names
 * of four master tables, used as plain strings in SQL. DB_PATH is computed once at class load by
 * calling getDatabasePath on AndroidSystem.con, so that field must already be set by then. The
 * path ends in a slash, so DB_PATH + DB_NAME is the full file path. DB_FILE_NAME equals DB_NAME,
 * so the asset and the on-device file share one name.
 */
package com.renralia;

public class SQLiteDef {
	// DBバージョン
	public static final int DB_VERSION = 1;
	
	// データベース名
	public static final String DB_NAME = "ouji_master.db";
	
	// DBパス
	public static final String DB_PATH = AndroidSystem.con.getDatabasePath(DB_NAME).getParent() + "/";

	// データベースファイル名
	public static final String DB_FILE_NAME = DB_NAME;
	
	//--------------------------------------------------
	//選択肢チェックテーブル定義
	//--------------------------------------------------
	//テーブル名
	public static final String TABLE_NAME_CHART = "mast_scenario_chart";
	
	//カラム
	public static final String CHART_COLUMN1 = "next_scenario_id";		//選択項で選んだ選択肢に紐づくシナリオID
	/**
	 * Together with the three columns below, this flag controls an answer check against an earlier
	 * choice, naming the scenario, sheet and answer value to compare.
	 */
	public static final String CHART_COLUMN2 = "choice_check_flag";		//選択肢チェックフラグ（0：チェックなし／1：チェックする）
	public static final String CHART_COLUMN3 = "choice_scenario_id";	//チェック対象のシナリオID
	public static final String CHART_COLUMN4 = "choice_sheet_id";		//チェック対象の回答シートＩＤ
	public static final String CHART_COLUMN5 = "choice_answer";			//チェック対象の回答値
	/**
	 * Governs whether the score_max and score_min bounds below are applied to the score.
	 */
	public static final String CHART_COLUMN6 = "score_check_flag";		//得点チェックフラグ（0：チェックなし／1：チェックする）
	public static final String CHART_COLUMN7 = "score_max";				//スコア：上限
	public static final String CHART_COLUMN8 = "score_min";				//スコア：下限
	
	//--------------------------------------------------
	//シナリオマスタテーブル定義
	//--------------------------------------------------
	//テーブル名
	public static final String TABLE_NAME_SCENARIO = "mast_scenario";

	//カラム
	public static final String COLUMN_SCENARIO_ID = "scenario_id";		//シナリオテーブルのＩＤ
	public static final String SCENARIO_COLUMN1	= "gstory_type_id";		//物語の種類ID
	public static final String SCENARIO_COLUMN2	= "name";				//シナリオのコード
	public static final String SCENARIO_COLUMN3	= "clear_flag";			//クリア判定フラグ
	public static final String SCENARIO_COLUMN4	= "save_flag";			//保存判定フラグ
	
	//--------------------------------------------------
	//キャラクターイメージマスタテーブル定義
	//--------------------------------------------------
	//テーブル名
	public static final String TABLE_NAME_IMAGE = "mast_chara_image";
	
	//カラム
	public static final String IMAGE_COLUMN1 = "chara_id";				//キャラクターID
	public static final String IMAGE_COLUMN2 = "file_name";				//ファイル名
	public static final String IMAGE_COLUMN3 = "position";				//表示位置
	public static final String IMAGE_COLUMN4 = "title";					//タイトル項目名
	public static final String IMAGE_COLUMN5 = "introduction";			//イメージ項目名
	
	//--------------------------------------------------
	//キャラクター診断テーブル定義
	//--------------------------------------------------
	//テーブル名
	public static final String TABLE_NAME_SCORE = "mast_score";
	
	//カラム
	public static final String SCORE_COLUMN1 = "sheet_id";				//回答シートID
	public static final String SCORE_COLUMN2 = "answer";				//回答値
	public static final String SCORE_COLUMN3 = "score";					//得点値
	
}
