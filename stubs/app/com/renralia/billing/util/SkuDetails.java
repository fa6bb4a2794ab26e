/*
 * Stand-in for the outside in-app billing helper library (com.renralia.billing.util), which no
 * package registry serves: the store's details of one item. The stand-in store lists no item
 * details (it has no price list), so Inventory.getSkuDetails gives null and no instance is made.
 */
package com.renralia.billing.util;

public class SkuDetails {

	private final String price;

	SkuDetails(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
