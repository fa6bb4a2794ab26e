/*
 * Server addresses, with a production and a test entry in each list and mutable current picks that
 * start at production.
 */
package com.renralia.g.ouji.en;

/**
 * サーバURL定義
 * ドメインはシステムプロパティ ouji.domain で指定する(未指定時はプレースホルダ)
 */
public class WebUrlDef {

	// ドメイン [0]本番 [1]テスト
	public static final String[] URL_DOMAIN_LIST = {
		System.getProperty("ouji.domain", "http://www.gamehost.example"),
		System.getProperty("ouji.domain", "http://test.gamehost.example")
	};
	/**
	 * Both domain entries read the same system property, so when it is set the test entry equals
	 * production.
	 */
	public static String URL_DOMAIN = URL_DOMAIN_LIST[0];

	// 課金CGIパス [0]本番 [1]テスト
	public static final String[] CHARGE_CGI_LIST = {
		"/mkt/php/",
		"/mkt/php/"
	};
	public static String CHARGE_CGI = CHARGE_CGI_LIST[0];

	// コンテンツID(購入確認)
	public static final String CONTENTS_ID = "ouji_en";
}
