/*
 * Stand-in for the outside in-app billing helper library (com.renralia.billing.util), which no
 * package registry serves: what the store reports for the user, i.e. the purchases owned.
 * The stand-in store lists no item details, so getSkuDetails gives null.
 */
package com.renralia.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory() {
	}

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return null;
	}
}
