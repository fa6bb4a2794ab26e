/*
 * Shared constants and a few mutable statics: the design screen size, server URLs filled in at run
 * time, the support address, and the tables that map characters and genres to scenario start IDs,
 * display names and downloadable thumbnail and still names. The scenario and picture tables share
 * one layout: the first index is the character, with 0 the prologue or unused, and the second is
 * the genre or display slot, where "" or an empty row means no content. For example
 * SCENARIO_START_ID[1][2] is "z0101", character 1's sequel, while [4][2] is "", so character 4 has
 * none. The tag table turns a scenario tag code into its name by subtracting 0x45, e.g. 0x4D gives
 * index 8, "scenario", and 0x71 gives "text".
 */
package com.renralia.g.ouji.en;

/**
 * 共通定数
 */
public class CommonDef {

	// 描画フォーマット(デザイン座標)
	public static final int DISP_FORMAT_X = 800;
	/**
	 * The fixed design size; DRAW_AREA_X/Y start from these values.
	 */
	public static final int DISP_FORMAT_Y = 480;

	// 本来の描画エリア(CanvasViewManで設定)
	public static int DRAW_AREA_X = DISP_FORMAT_X;
	/**
	 * Non-final and initialized to the design size, so anything reading them before the real area
	 * is set gets 800x480.
	 */
	public static int DRAW_AREA_Y = DISP_FORMAT_Y;

	// URL(GameDataMan.setJamParamで設定)
	public static String URL_SCENARIO_DL = null;
	/**
	 * These URLs stay null until set, so reading one earlier and joining it into a string gives
	 * the text "null".
	 */
	public static String URL_CHARA_MAIL = null;
	/**
	 * Same null-until-set rule as the scenario download URL.
	 */
	public static String URL_CHARGE_CHECK = null;
	/**
	 * Same null-until-set rule as the scenario download URL.
	 */
	public static String URL_PUSH_NOTIFICATION = null;

	// 問い合わせ先 [0]本番 [1]テスト
	public static final String[] MAIL_TO_ADD_LIST = {
		"mailto:support@example.com",
		"mailto:support-test@example.com"
	};
	/**
	 * Non-final, so the production entry [0] is the default and the test entry [1] can be chosen
	 * at run time.
	 */
	public static String mail_to_add = MAIL_TO_ADD_LIST[0];

	// 開始シナリオID [キャラ 0:プロローグ,1-6][ジャンル 0:本編,1:エピローグ,2:続編,3:番外編]
	// ""はコンテンツなし
	public static final String[][] SCENARIO_START_ID = {
		{"p0001", "", "", ""},
		{"m0101", "", "z0101", ""},
		{"m0201", "", "z0201", ""},
		{"m0301", "", "z0301", ""},
		{"m0401", "", "", ""},
		{"m0501", "", "", ""},
		{"m0601", "", "", ""}
	};

	// シナリオ表記名(続きから一覧でmast_scenario.nameに置き換わる)
	public static final String[] PLAY_SCENARIO_NAME = {
		"Prologue",
		"Story 1",
		"Story 2",
		"Story 3",
		"Story 4",
		"Story 5",
		"Story 6"
	};

	// スチル一覧 [キャラ 1-6 (0は未使用)][表示位置 1-8]
	// ダウンロード保存名(拡張子なし)。スチルはmast_chara_image.file_name。空配列はコンテンツなし
	// 本編サムネイル
	public static final String[][] SAM_LIST = {
		{},
		{"sm_m1_01", "sm_m1_02", "sm_m1_03", "sm_m1_04", "sm_m1_05", "sm_m1_06", "sm_m1_07", "sm_m1_08"},
		{"sm_m2_01", "sm_m2_02", "sm_m2_03", "sm_m2_04", "sm_m2_05", "sm_m2_06", "sm_m2_07", "sm_m2_08"},
		{"sm_m3_01", "sm_m3_02", "sm_m3_03", "sm_m3_04", "sm_m3_05", "sm_m3_06", "sm_m3_07", "sm_m3_08"},
		{"sm_m4_01", "sm_m4_02", "sm_m4_03", "sm_m4_04", "sm_m4_05", "sm_m4_06", "sm_m4_07", "sm_m4_08"},
		{"sm_m5_01", "sm_m5_02", "sm_m5_03", "sm_m5_04", "sm_m5_05", "sm_m5_06", "sm_m5_07", "sm_m5_08"},
		{"sm_m6_01", "sm_m6_02", "sm_m6_03", "sm_m6_04", "sm_m6_05", "sm_m6_06", "sm_m6_07", "sm_m6_08"}
	};
	// エピローグサムネイル
	public static final String[][] SAM_LIST_EPILOGUE = {{}, {}, {}, {}, {}, {}, {}};
	// 続編サムネイル
	public static final String[][] SAM_LIST_ZOKUHEN = {
		{},
		{"sm_z1_01", "sm_z1_02", "sm_z1_03", "sm_z1_04", "sm_z1_05", "sm_z1_06", "sm_z1_07", "sm_z1_08"},
		{"sm_z2_01", "sm_z2_02", "sm_z2_03", "sm_z2_04", "sm_z2_05", "sm_z2_06", "sm_z2_07", "sm_z2_08"},
		{"sm_z3_01", "sm_z3_02", "sm_z3_03", "sm_z3_04", "sm_z3_05", "sm_z3_06", "sm_z3_07", "sm_z3_08"},
		{},
		{},
		{}
	};
	// 番外編サムネイル
	public static final String[][] SAM_LIST_BANGAIHEN = {{}, {}, {}, {}, {}, {}, {}};
	// 本編スチル
	public static final String[][] STILL_LIST = {
		{},
		{"st_m1_01", "st_m1_02", "st_m1_03", "st_m1_04", "st_m1_05", "st_m1_06", "st_m1_07", "st_m1_08"},
		{"st_m2_01", "st_m2_02", "st_m2_03", "st_m2_04", "st_m2_05", "st_m2_06", "st_m2_07", "st_m2_08"},
		{"st_m3_01", "st_m3_02", "st_m3_03", "st_m3_04", "st_m3_05", "st_m3_06", "st_m3_07", "st_m3_08"},
		{"st_m4_01", "st_m4_02", "st_m4_03", "st_m4_04", "st_m4_05", "st_m4_06", "st_m4_07", "st_m4_08"},
		{"st_m5_01", "st_m5_02", "st_m5_03", "st_m5_04", "st_m5_05", "st_m5_06", "st_m5_07", "st_m5_08"},
		{"st_m6_01", "st_m6_02", "st_m6_03", "st_m6_04", "st_m6_05", "st_m6_06", "st_m6_07", "st_m6_08"}
	};
	// エピローグスチル
	public static final String[][] STILL_LIST_EPILOGUE = {{}, {}, {}, {}, {}, {}, {}};
	// 続編スチル
	public static final String[][] STILL_LIST_ZOKUHEN = {
		{},
		{"st_z1_01", "st_z1_02", "st_z1_03", "st_z1_04", "st_z1_05", "st_z1_06", "st_z1_07", "st_z1_08"},
		{"st_z2_01", "st_z2_02", "st_z2_03", "st_z2_04", "st_z2_05", "st_z2_06", "st_z2_07", "st_z2_08"},
		{"st_z3_01", "st_z3_02", "st_z3_03", "st_z3_04", "st_z3_05", "st_z3_06", "st_z3_07", "st_z3_08"},
		{},
		{},
		{}
	};
	// 番外編スチル
	public static final String[][] STILL_LIST_BANGAIHEN = {{}, {}, {}, {}, {}, {}, {}};

	// シナリオのタグ表 v2.3 (タグコード = 0x45 + インデックス。gameは0番)
	public static final String[] WBXML_CODEPAGE_ARRAY23 = {
		// 0x45-0x4C ルート
		"game", "game_id", "app_name", "game_name", "view_name", "textImage", "image", "sound",
		// 0x4D-0x70 シート
		"scenario", "scenario_no", "next_no",
		"select_a", "select_b", "select_c", "select_d", "select_e", "select_f", "select_g", "select_h",
		"select_a_point", "select_b_point", "select_c_point", "select_d_point", "select_e_point", "select_f_point", "select_g_point", "select_h_point",
		"select_a_id", "select_b_id", "select_c_id", "select_d_id", "select_e_id", "select_f_id", "select_g_id", "select_h_id",
		"select_a_next_no", "select_b_next_no", "select_c_next_no", "select_d_next_no", "select_e_next_no", "select_f_next_no", "select_g_next_no", "select_h_next_no",
		"select_begin_id",
		// 0x71-0x84 テキスト
		"text", "text_no", "text_end", "text_mode", "text_backImg",
		"text_charImgR", "text_charImgL", "text_charImgRB", "text_charImgLB",
		"text_accessory_1", "text_accessory_2", "text_voice", "text_brind", "text_size",
		"text_char_vive", "text_str_vive", "text_device_vive", "text_scroll", "text_flush",
		"text_text"
	};

	// シナリオのタグ表 v3.0 (v2.3と同じ)
	public static final String[] WBXML_CODEPAGE_ARRAY30 = WBXML_CODEPAGE_ARRAY23;
}
