/*
 * Holds one banner's settings: its type, image file name, link URL, and the scenario and character
 * IDs used when the banner jumps into a script. All five are set by the constructor, and each can
 * be read or replaced through its getter and setter.
 */
package com.renralia.g.ouji.en;

/**
 * バナー表示情報
 */			
public class BannerData {
	
	//Bannerタイプ
	private int BannerType;
	
	//画像ファイルの名前
	private String imgName;
	
	//遷移先のURL
	private String url;
	
	//スクリプト遷移の際のシナリオID
	private String scenarioId;
	
	//スクリプト遷移の際の対象キャラID
	private String charaId;

/**
 * Values are stored unchecked, so a null URL stays null.
 */
public BannerData(int bannerType, String imgName, String url,
			String scenarioId, String charaId) {
		super();
		BannerType = bannerType;
		this.imgName = imgName;
		this.url = url;
		this.scenarioId = scenarioId;
		this.charaId = charaId;
	}
	
	    public int getBannerType() {
		return BannerType;
	}


	public void setBannerType(int bannerType) {
		BannerType = bannerType;
	}

	
		public String getImgName() {
		return imgName;
	}


	public void setImgName(String imgName) {
		this.imgName = imgName;
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	public String getScenarioId() {
		return scenarioId;
	}


	public void setScenarioId(String scenarioId) {
		this.scenarioId = scenarioId;
	}


	public String getCharaId() {
		return charaId;
	}


	public void setCharaId(String charaId) {
		this.charaId = charaId;
	}


		}
