// Stand-in for the Play billing library's purchase: the SKU bought, and the owned-purchases answer.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
	private final String sku;

	/**
	 * This stub is built straight from a SKU, while the real class parses purchase JSON together
	 * with a signature.
	 */
	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public static class PurchasesResult {
		private final int responseCode;
		private final List<Purchase> purchases;

		public PurchasesResult(int responseCode, List<Purchase> purchases) {
			this.responseCode = responseCode;
			this.purchases = purchases;
		}

		public int getResponseCode() {
			return responseCode;
		}

		public List<Purchase> getPurchasesList() {
			return purchases;
		}
	}
}
