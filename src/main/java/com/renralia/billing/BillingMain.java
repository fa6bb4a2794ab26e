/*
 * Runs one in-app purchase for a single item and then returns to the game activity. onCreate turns
 * the CHARA_ID extra into a product ID and starts IabHelper setup. The setup callback queries
 * inventory, the inventory listener launches the purchase flow, and onActivityResult passes the
 * result back to the helper. On success the purchase listener stores the Purchase and starts an
 * AsyncTask that sends the receipt to a server, retrying up to three times. Each exit path,
 * whether failure, completion or error, goes through billingBack, and onDestroy nulls mHelper so
 * that late callbacks stop early.
 */
package com.renralia.billing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.renralia.AndroidSystem;
import com.renralia.billing.util.IabHelper;
import com.renralia.billing.util.IabResult;
import com.renralia.billing.util.Inventory;
import com.renralia.billing.util.Purchase;
import com.renralia.billing.util.SkuDetails;
import com.renralia.g.ouji.en.AppKoiGame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingMain extends Activity {
	
	/**DEBUG**/
	static final String TAG = "BillingMain";
	
	/**
	 * Prefix for every log message in this class.
	 */
	protected String VIEW_NAME = "課金画面.";
	public static final int HONPEN = 0;
	/**
	 * DEAD_NUMBER, BRIDAL_NUMBER and CONTINUE_NUMBER become the leading digits of set_id in
	 * writingPurchaseDataToVolDb, with HONPEN (0) added.
	 */
	public static final int DEAD_NUMBER = 300;
	public static final int BRIDAL_NUMBER = 200;
	public static final int CONTINUE_NUMBER = 100;
	public static final int CONT_KEY_NUMBER = 0;
	public static final int EPILOGUE_NUMBER = 1;
	public static final int BRIDAL_KEY_NUMBER = 1;
	public static final int SPINOUT_NUMBER = 1;
	public static final int CONTINUE = 1000;
	public static final int CONTINUE2 = 2000;
	public static final int CONTINUE3 = 3000;
	public static final int EPILOGUE = 10;
	public static final int SPINOUT =100;
	public Object chara_id;
	public Object subscribe_id;
	public static String St_chara_id;
	public static String St_subscribe_id;
	
	/**
	 * Static, so the helper callbacks can read it. onCreate sets it before setup starts, and both
	 * listeners read it.
	 */
	public static String product_number;
	public static int db_web;
	
	/**
	 * Keys for the launching intent's extras. CHARA_ID is also the extra key on the intent that
	 * billingBack sends back.
	 */
	private static String param_chara_id = "CHARA_ID";
	private static String param_subsc_id = "SUBSCRIBE_ID";
	private static String param_domain = "DOMAIN";
	
	/**
	 * Pieces joined in onCreate to form the product ID: mkt + en + ouji + story code + two digits.
	 */
	public static String CONST_SUBDOMAIN = ("ouji").toLowerCase();
	public static String CONST_MKT = "mkt";
	public static String CONST_EN = "en";
	
	public static String CONST_MAIN_STORY = "ms";
	public static String CONST_EPILOGUE_STORY = "ep";
	public static String CONST_CONTINUE_STORY = "zo";
	public static String CONST_SPINOFF_STORY = "st";
	public static String CONST_NAMIDA_STORY = "nm";

	/**
	 * Passed to IabHelper.enableDebugLogging.
	 */
	private static boolean LoggingFlg = false;	// DEBUG mode or not
	
	// The helper object
	IabHelper mHelper;
	
	// 定数
    static final int RC_REQUEST = 10001;

    /**
     * Overwritten by the inventory query with whether product_number is already owned.
     */
    boolean mIsPremium = true;
    
	// 再接続限度数
		private static final int MAX_CONNECT_LIMIT = 3;
		/**
		 * Path put between St_domain_id and the receipt script name when the server URL is built.
		 */
		private static String php_url = "/mkt/php/";
		public static String St_purchase_cgi;
		public static String St_domain_id;
		
		boolean isIntentExecute;
		
//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
//onCreateの後にonQueryInventoryFinishedを呼び、
//その後onIabPurchaseFinishedを呼んでいる
//チェックの大元

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
		
        AndroidSystem.LogD(TAG, VIEW_NAME+"onCreate：START");
        
        // Google Playの市場のpublicKey。ストアから持ってくる;
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgc320a9ct6JxHPeO6YhWBDSgOy8ZtqUphUdVV5pRyUjC3o++3Rn7zY6JGyE2qDVbHyZNdY7b68Az0Gtp4Yn1WPaaG+ejFmu8mkiVwfvwMdCeIcBLfxlhnoz8ko+04jpbbh9Q/paP1wJSpN6b6i2SwfWD/ioN+J/YNvhOW/kue0sSq22mk/nWcFdZ7BEkJ8EfA8YSkq7jlZKo7dRlZ7l/KtGXVg+KmlC8XxdIhSrQP6lTblxgLIeqjbvIJ1tW7bZmDgoGaUbOxvxHahCEtM1Pm82iBxu1z/OHro92j6209sOXuKlhVf6eu4BOC1kia5apfOeTsUm+KD+dfVnRqK8X/wIDAQAB";
		isIntentExecute = false;

		// The launching intent must carry CHARA_ID and SUBSCRIBE_ID extras. If either is missing,
		// the toString calls below fail.
		chara_id = getIntent().getExtras().get(param_chara_id);
        subscribe_id = getIntent().getExtras().get(param_subsc_id);
        
        // Host part of the receipt-confirmation URL used in writingPurchaseDataToVolDb.
        St_domain_id = getIntent().getExtras().getString(param_domain);
        
        St_purchase_cgi = php_url;
 
        St_chara_id = chara_id.toString();
        St_subscribe_id = subscribe_id.toString();
   	 
        // CHARA_ID must parse as an int. Ranges pick the story code: under 10 ms, under 100 ep,
        // under 1000 st, under 2000 zo0, under 3000 zo1, otherwise nm.
        if(Integer.parseInt(St_chara_id) < 10 ){ // 本編
        	// Only the last character is kept, e.g. "5" gives "mktenoujims05".
        	product_number = CONST_MKT + CONST_EN + CONST_SUBDOMAIN + CONST_MAIN_STORY +"0"+ St_chara_id.charAt(St_chara_id.length()-1);
        	}
        else if(Integer.parseInt(St_chara_id) < 100){ // EP
        	// Only the last digit survives, so 25 gives "mktenoujiep05" and 15 gives the same
        	// product ID.
        	product_number = CONST_MKT + CONST_EN + CONST_SUBDOMAIN + CONST_EPILOGUE_STORY +"0"+ St_chara_id.charAt(St_chara_id.length()-1);
        	}
        else if(Integer.parseInt(St_chara_id) < 1000 ){
        	// Uses the value mod 100 padded to two digits, e.g. 150 gives "mktenoujist50".
        	product_number = CONST_MKT + CONST_EN + CONST_SUBDOMAIN + CONST_SPINOFF_STORY + String.format("%02d", (Integer.parseInt(St_chara_id) % 100));
        	}
        else if(Integer.parseInt(St_chara_id) < 2000 ){ // CONT
        	// For example, 1003 gives "mktenoujizo03".
        	product_number = CONST_MKT + CONST_EN + CONST_SUBDOMAIN + CONST_CONTINUE_STORY + "0" +St_chara_id.charAt(St_chara_id.length()-1);
        	}
        else if(Integer.parseInt(St_chara_id) < 3000 ){
        	// The "1" marks this range, e.g. 2004 gives "mktenoujizo14".
        	product_number = CONST_MKT + CONST_EN + CONST_SUBDOMAIN + CONST_CONTINUE_STORY + "1" +St_chara_id.charAt(St_chara_id.length()-1);
        	}
        else {
        	// Covers every value of 3000 and above, e.g. 3007 gives "mktenoujinm07".
        	product_number = CONST_MKT + CONST_EN + CONST_SUBDOMAIN + CONST_NAMIDA_STORY + "0" + St_chara_id.charAt(St_chara_id.length()-1);
        }
        
        // IabHelperのインスタンス生成
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        
        // DEBUGMODE = true OR FALSE
        mHelper.enableDebugLogging(LoggingFlg);
        //setup を行って、課金可能か確認（ハンドシェイクのような）。アイテム問い合わせは次のhelperなので注意！
        //結果がsuccessかfailureかに関わらずonIabSetupFinishedが呼ばれる
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
    		    AndroidSystem.LogD(TAG, VIEW_NAME+"onIabSetupFinished：START");
                // A failed setup ends the chain here: no inventory query, no purchase flow and no
                // billingBack call.
                if (!result.isSuccess()) {
                    // 返事エラー
                    return;
                }
                // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                //アイテム問い合わせを開始
                if(mHelper!=null){
                	//結果がsuccessであると，インベントリが返ってくる
                	//またエラーがある場合も、onQueryInventoryFinishedが呼ばれる
                	 try{
                		// The query asks only for product_number, so SkuDetails is available only
                		// for that item.
                		List<String> skuList = new ArrayList<String>(1);
	                	skuList.add(product_number);
	           		    AndroidSystem.LogD(TAG, "課金アイテム問い合わせ");
	           		    //Queries the inventory.
	           		    //アイテム詳細の情報をとってくることもできる。取りたくなければSKU情報をnullに。
	                    mHelper.queryInventoryAsync(true,skuList, mGotInventoryListener);
                	 }catch(IllegalStateException e){
                		 // The helper throws IllegalStateException when it is in a state that
                		 // can't start a query. The user is sent back to the game.
                		 AndroidSystem.LogD(TAG, "課金接続の初期処理");
                		 billingBack();
                		 return;
                	 }
           		    AndroidSystem.LogD(TAG, VIEW_NAME+"onIabSetupFinished：END");
                }
            }
        });
        
        AndroidSystem.LogD(TAG, VIEW_NAME+"onCreate：END");
    }
	
	// ルックアップ
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory){
        	AndroidSystem.LogD(TAG, VIEW_NAME+"onQueryInventoryFinished：START");
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null){
            	return;
            }
            // Is it a failure?
            if (result.isFailure()) {
           		// A failed query returns to the game without launching a purchase.
           		AndroidSystem.LogD(TAG, "課金アイテム問い合わせ完了");
           		billingBack();
                return;
            }else{
                // isPremiumの情報を更新
                mIsPremium = inventory.hasPurchase(product_number);
                // Null when the store returned no details for this SKU. The price is only logged.
                SkuDetails skuData = inventory.getSkuDetails(product_number);
                if(skuData!=null){
                	price = skuData.getPrice();
                	AndroidSystem.LogD(TAG, "金額：" + price);

                }
                // The purchase flow is launched even when the item is already owned. That case
                // comes back as response 7 in mPurchaseFinishedListener.
                requestPurchase();
                AndroidSystem.LogD(TAG, VIEW_NAME+"onQueryInventoryFinished：END");
            }
        }
    };	
	
	/**
	 * Starts the store purchase screen. Its result arrives in onActivityResult under RC_REQUEST,
	 * and the helper then calls mPurchaseFinishedListener.
	 */
	private void requestPurchase(){
		AndroidSystem.LogD(TAG, VIEW_NAME+"requestPurchase：START");
        try{
			AndroidSystem.LogD(TAG, "課金要求");
	        //ここで商品指定している
			mHelper.launchPurchaseFlow(this, product_number, RC_REQUEST, mPurchaseFinishedListener);
		}catch(IllegalStateException e){
			AndroidSystem.LogD(TAG, "課金要求処理");
   		    billingBack();
		}
		AndroidSystem.LogD(TAG, VIEW_NAME+"requestPurchase：END");
	}
	
	/**
	 * Set from SkuDetails during the inventory query and used only for logging.
	 */
	private String price = null;
    
    // 以下、イベントハンドラの定義:  --- ここから下が、課金決済の実行
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase){
        	AndroidSystem.LogD(TAG, VIEW_NAME+"onIabPurchaseFinished：START");
            // if we were disposed of in the meantime, quit.
            if (mHelper == null){
            	return;
            }
            // 0 is the store's OK response and 7 means the item is already owned. Both lead to the
            // receipt upload when a Purchase object is present.
            int error_check = result.getResponse();
            AndroidSystem.LogD(TAG, error_check+":error_check");
            AndroidSystem.LogD(TAG, purchase+":error_check");
            if (error_check == 0 && purchase != null){
                // 購入成功:0
            	AndroidSystem.LogD(TAG, "購入OK:0");
            	// Stored in the purchaseData field so the background task can read it through
            	// getPurchaseData.
            	setPurchaseData(purchase);
            	boolean isTest = true;
            	// The flag reaches writingPurchaseDataToVolDb as purchaseType: true for a new
            	// purchase (0), false for an owned item (7).
            	new AsyncConnectWrittingDb().execute(isTest);
            } else if(error_check == 7 && purchase != null){ // アイテムがある場合:7
            	AndroidSystem.LogD(TAG, "購入OK:1");
            	setPurchaseData(purchase);
            	boolean isTest = false;
            	new AsyncConnectWrittingDb().execute(isTest);
            } else{
            	// 購入NG
            	AndroidSystem.LogD(TAG, "購入NG");
            	
            	// Any other response, or a null purchase, such as a cancelled purchase, goes
            	// straight back to the game.
            	billingBack();
            }
            AndroidSystem.LogD(TAG, VIEW_NAME+"onIabPurchaseFinished：END");
        }
    }; // --- ここまで、課金決済の実行
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		AndroidSystem.LogD(TAG, VIEW_NAME+"onActivityResult：START");
		// After onDestroy the helper is gone, so the result is ignored.
		if (mHelper == null){
			return;
		}       
	    // 購入後、必要なデータを取り出す
	    if(!mHelper.handleActivityResult(requestCode, resultCode, data)){
	        // not handled, so handle it ourselves (here's where you'd
	        // perform any handling of activity results not related to in-app billing...
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	    
	    // With non-null data, this method itself calls billingBack after the helper has handled
	    // the result.
	    if(data != null){
		    // A missing RESPONSE_CODE extra defaults to 0 and is treated as OK.
		    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		    String purchaseData = null;
		    if (responseCode == 0){
		        purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		        try{
					// The purchase JSON is parsed here only for logging. A JSONException is
					// ignored.
					JSONObject jElement = new JSONObject(purchaseData);
					AndroidSystem.LogD(TAG, "orderId = "+jElement.optString("orderId"));
					AndroidSystem.LogD(TAG, "packageName = "+jElement.optString("packageName"));
					AndroidSystem.LogD(TAG, "productId = "+jElement.optString("productId"));
					AndroidSystem.LogD(TAG, "purchaseTime = "+jElement.optString("purchaseTime"));
					AndroidSystem.LogD(TAG, "purchaseState = "+jElement.optString("purchaseState"));
					AndroidSystem.LogD(TAG, "developerPayload = "+jElement.optString("developerPayload"));
					AndroidSystem.LogD(TAG, "purchaseToken = "+jElement.optString("purchaseToken"));
				} catch (JSONException e1) {
				}
		        // 購入完了
		    }
	    	AndroidSystem.LogD(TAG, VIEW_NAME+"onActivityResult：END");
	    	billingBack();
	    }
	}
	
	//終了処理
	@Override
	public void onDestroy(){
		AndroidSystem.LogD(TAG, VIEW_NAME+"onDestroy：START");
	    super.onDestroy();
	    // Nulling the field after dispose is what makes the mHelper == null checks in the
	    // listeners stop late callbacks.
	    if (mHelper != null) {
	        mHelper.dispose();
	        mHelper = null;
	        AndroidSystem.LogD(TAG, VIEW_NAME+"onDestroy：END");
	    }
	}

	/**
	 * Runs the receipt upload off the UI thread. onPostExecute then clears the stored purchase and
	 * returns to the game on the UI thread.
	 */
	protected class AsyncConnectWrittingDb extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected void onPreExecute() {
			AndroidSystem.LogD(TAG, VIEW_NAME+" ：onPreExecute：START");
			
			AndroidSystem.LogD(TAG, VIEW_NAME+" ：onPreExecute：END");
		}

		@Override
		protected Void doInBackground(Boolean... values) {
			// values[0] is the flag passed to execute in mPurchaseFinishedListener.
			AndroidSystem.LogD(TAG, VIEW_NAME+" ：doInBackground：START");
			
			//データ書き込み
			writingPurchaseDataToVolDb(getPurchaseData(),values[0]);
			
			AndroidSystem.LogD(TAG, VIEW_NAME+" ：doInBackground：END");
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			AndroidSystem.LogD(TAG, VIEW_NAME+" ：onProgressUpdate：START");
			
			AndroidSystem.LogD(TAG, VIEW_NAME+" ：onProgressUpdate：END");
		}

		@Override
		protected void onPostExecute(Void result) {
			AndroidSystem.LogD(TAG, VIEW_NAME+" ：onPostExecute：START");
			// Clears the stored purchase before leaving, so no Purchase outlives the upload.
			setPurchaseData(null);
	      	//戻る
	      	billingBack();
	        
			AndroidSystem.LogD(TAG, VIEW_NAME+" ：onPostExecute：END");
		}
		
	}
	//DBにデータ書き込み
	public void writingPurchaseDataToVolDb(Purchase purchase, boolean purchaseType){
		// Sends the purchase to the server and returns on the first reply of exactly "1". It gives
		// up silently after MAX_CONNECT_LIMIT attempts.
		AndroidSystem.LogD(TAG, "writingPurchaseDataToVolDb：START");

		byte answer[] = null;
		String ret = null;
		JSONObject jElement;
		
		try {

			int i = 0;
			// A null purchase or unparsable JSON lands in the outer catch, and no request is sent.
			jElement = new JSONObject(purchase.getOriginalJson());
			String orderId = jElement.optString("orderId","");
			// Adds the subscriber ID as device_id to the JSON that is sent as a query parameter.
			jElement.put("device_id",St_subscribe_id);
			// Each pass makes one request. Errors inside a pass are caught so that the loop can
			// retry.
			do{
				try{
			        // DB書き込み
					String set_id="0";
			        // The checks run in order, so the first story code found anywhere in orderId
			        // wins. If none match, set_id stays "0".
			        if(orderId.indexOf(CONST_MAIN_STORY)!= -1){
			        	// For example, an orderId ending in "5" gives set_id "5".
			        	set_id = orderId.substring(orderId.length() - 1);
						}
					else if(orderId.indexOf(CONST_EPILOGUE_STORY)!= -1){
						// For example, an orderId ending in "5" gives "15".
						set_id = String.valueOf(1)+orderId.substring(orderId.length() - 1);
					}
					else if(orderId.indexOf(CONST_SPINOFF_STORY)!= -1){
						// Keeps the last two characters, e.g. "...50" gives "150".
						set_id = String.valueOf(1)+orderId.substring(orderId.length() - 2);
						}
					else if(orderId.indexOf(CONST_CONTINUE_STORY)!=-1){
						// The second-to-last character picks the range. For "...03" the 0 gives
						// "100" + "3" = "1003". A non-digit throws, and the exception counts as a
						// failed attempt.
						if (Integer.parseInt(orderId.substring(orderId.length() - 2,orderId.length() - 1)) == 0 ){
							set_id = String.valueOf(CONTINUE_NUMBER+HONPEN)+orderId.substring(orderId.length() - 1);
						}else if(Integer.parseInt(orderId.substring(orderId.length() - 2,orderId.length() - 1)) == 1){
							// For example, "...14" gives "200" + "4" = "2004". Any digit other
							// than 0 or 1 leaves set_id at "0".
							set_id = String.valueOf(BRIDAL_NUMBER+HONPEN)+orderId.substring(orderId.length() - 1);
						}
					}else if(orderId.indexOf(CONST_NAMIDA_STORY)!=-1){
						// For example, "...07" gives "300" + "7" = "3007".
						set_id = String.valueOf(DEAD_NUMBER+HONPEN)+orderId.substring(orderId.length() - 1);
					}
			        	AndroidSystem.LogV("set_id",""+set_id);
			        	// St_subscribe_id is sent as both did and mkt_uid. The JSON text of
			        	// jElement is appended as the last parameter.
			        	answer = AndroidSystem.httpGetData_ret(St_domain_id+ St_purchase_cgi + "comfirm_ggl_receipt_for_billing3.php?did=" + St_subscribe_id + "&mkt_uid=" + St_subscribe_id  + "&im=" + set_id + "&order_id=" + orderId+ "&jElement=" + jElement, false);
		        if(answer != null){
		        	String str = new String(answer);
		        	ret=str;
					AndroidSystem.LogD(TAG, "ReceiptData ret:" + ret);
					// Only an exact "1" body ends the loop. Any other reply, a null answer or an
					// exception uses up one of the three attempts.
					if (ret.equals("1")) {
						AndroidSystem.LogD(TAG, "writingPurchaseDataToVolDb：DB Writing OK");
						return;

					}
					AndroidSystem.LogD(TAG, "writingPurchaseDataToVolDb：DB Writing NG");
				}

			} catch (Exception e) {
				AndroidSystem.LogD(TAG, "writingPurchaseDataToVolDb：DB Connection Error");

			}
			i++;
		} while (i < MAX_CONNECT_LIMIT);
		
	}catch(Exception e){
		//Connection Error
    AndroidSystem.LogD(TAG,"Connection Error:"+e);
			}
		
	}
	
	/**
	 * Links the purchase listener on the UI thread to the background upload through the
	 * purchaseData field.
	 */
	protected void setPurchaseData(Purchase purchase){
		purchaseData = purchase;
	}

	protected Purchase getPurchaseData(){
		return purchaseData;
	}
	
	protected Purchase purchaseData = null;
	
	//ゲームに戻る
	public void billingBack(){
		AndroidSystem.LogD(TAG, VIEW_NAME+"billingBack：START");
		AndroidSystem.LogD("Voltage", "RESULT_DEVELOPER_ERROR");
		// Plain string parsed into the data URI of the intent that returns to the game.
		String select = "CHARCTOR_SELECT_SKIP";

		Uri uri = Uri.parse(select);
		Intent intent = new Intent(getApplicationContext(),AppKoiGame.class);
		// CLEAR_TOP with NEW_TASK brings the game activity forward and removes activities above it
		// in its task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);
		// chara_id must be numeric here, or Integer.valueOf throws.
		intent.putExtra(param_chara_id, Integer.valueOf(chara_id.toString()));
		AndroidSystem.LogD(param_chara_id,":"+Integer.valueOf(chara_id.toString()));

		startActivity(intent);
		
		// Closes this screen so that Back does not return to the purchase screen.
		finish();
		AndroidSystem.LogD(TAG, VIEW_NAME+"billingBack：END");
	
	}

}
