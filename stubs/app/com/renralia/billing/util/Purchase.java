/*
 * Stand-in for the outside in-app billing helper library (com.renralia.billing.util), which no
 * package registry serves: one purchase, as the original JSON that the store reported
 * (orderId, packageName, productId, purchaseTime, purchaseState, purchaseToken).
 */
package com.renralia.billing.util;

public class Purchase {

	private final String sku;
	private final String originalJson;

	Purchase(String sku, String originalJson) {
		this.sku = sku;
		this.originalJson = originalJson;
	}

	String getSku() {
		return sku;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	@Override
	public String toString() {
		return "Purchase: " + originalJson;
	}
}
