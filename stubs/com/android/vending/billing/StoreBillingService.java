// Stand-in for the store app: its billing service and what this device owns. It answers unpaid;
// only a test's own call to setPaying(true) makes it sell.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

public class StoreBillingService extends IInAppBillingService.Stub {
	private static final ArrayList<String> owned = new ArrayList<>();
	private static boolean paying;

	/** Whether a purchase flow ends paid; false also forgets what was bought. */
	public static void setPaying(boolean pays) {
		paying = pays;
		if (!pays) owned.clear();
	}

	/** Runs the store's purchase screen for sku: true when it was paid. */
	public static boolean buy(String sku) {
		if (paying && !owned.contains(sku)) owned.add(sku);
		return paying;
	}

	public static ArrayList<String> owned() {
		return new ArrayList<>(owned);
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", owned());
		ArrayList<String> data = new ArrayList<>();
		for (String sku : owned) data.add("{\"productId\":\"" + sku + "\"}");
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.nCopies(owned.size(), "")));
		return bundle;
	}
}
