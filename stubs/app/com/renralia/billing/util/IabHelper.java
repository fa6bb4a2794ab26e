/*
 * Stand-in for the outside in-app billing helper library (com.renralia.billing.util), which no
 * package registry serves. It plays a billing service that answers UNPAID, without any network:
 * setup succeeds, the inventory holds no purchase, and a purchase flow ends with
 * "user canceled" (response 1) and no Purchase. Every result reaches its listener later, on the
 * main thread (nothing once dispose() was called).
 *
 * Only a test's own call to setTestPurchaseResult(true) makes purchases succeed (see there).
 */
package com.renralia.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {

	static final String TAG = "IabHelper";

	/** Set only by setTestPurchaseResult: purchases succeed. */
	private static boolean testPurchasePaid = false;
	/** Purchases made while testPurchasePaid was set, by sku (main thread only). */
	private static final Map<String, Purchase> ownedPurchases = new HashMap<String, Purchase>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLogging = false;

	/**
	 * The key is not used: the stand-in store signs nothing.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		context = ctx;
	}

	/**
	 * For tests only. With paid = true, launchPurchaseFlow reports success (response 0) with a
	 * new Purchase whose JSON carries a unique orderId ending in ".<sku>" and productId = sku;
	 * the inventory then holds it, and buying the same sku again reports response 7 with it.
	 * With paid = false (the state at start), the store answers unpaid again and forgets the
	 * purchases made.
	 */
	public static void setTestPurchaseResult(boolean paid) {
		testPurchasePaid = paid;
		if (!paid) {
			ownedPurchases.clear();
		}
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("startSetup");
		final IabResult result = new IabResult(IabResult.RESPONSE_OK, "Setup successful.");
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(result);
			}
		});
	}

	/**
	 * The inventory holds the purchases owned; the stand-in store lists no item details,
	 * so querySkuDetails and moreSkus change nothing.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		logDebug("queryInventoryAsync " + moreSkus);
		final Inventory inventory = new Inventory();
		for (Purchase purchase : ownedPurchases.values()) {
			inventory.addPurchase(purchase);
		}
		final IabResult result = new IabResult(IabResult.RESPONSE_OK, "Inventory refresh successful.");
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	/**
	 * No purchase screen is shown: the result reaches the listener after the time that a person
	 * spends on one (a second), as the game's own activity has ended by then on a device.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener) {
		logDebug("launchPurchaseFlow " + sku);
		final IabResult result;
		final Purchase purchase;
		// Nothing checks that setup finished or that no other flow is pending; the helper this
		// imitates throws IllegalStateException in both cases.
		if (!testPurchasePaid) {
			result = new IabResult(IabResult.RESPONSE_USER_CANCELED, "Purchase not made.");
			purchase = null;
		} else if (ownedPurchases.containsKey(sku)) {
			result = new IabResult(IabResult.RESPONSE_ITEM_ALREADY_OWNED, "Item already owned.");
			purchase = ownedPurchases.get(sku);
		} else {
			purchase = newPurchase(sku);
			ownedPurchases.put(sku, purchase);
			result = new IabResult(IabResult.RESPONSE_OK, "Success.");
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(result, purchase);
			}
		}, 1000);
	}

	/**
	 * The stand-in starts no activity, so no activity result is its own.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Results not yet delivered are dropped.
	 */
	public void dispose() {
		logDebug("dispose");
		handler.removeCallbacksAndMessages(null);
	}

	private Purchase newPurchase(String sku) {
		JSONObject json = new JSONObject();
		try {
			json.put("orderId", UUID.randomUUID().toString().replace("-", "") + "." + sku);
			json.put("packageName", context.getPackageName());
			json.put("productId", sku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseState", 0);
			json.put("purchaseToken", UUID.randomUUID().toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return new Purchase(sku, json.toString());
	}

	private void logDebug(String msg) {
		if (debugLogging) {
			Log.d(TAG, msg);
		}
	}
}
