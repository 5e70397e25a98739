// Stand-in for the Play billing library's client: it talks to the store stand-in (StoreBillingService)
// and answers through the main looper, as the real one answers from the store's process.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.StoreBillingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
	public @interface BillingResponse {
		int OK = 0;
		int USER_CANCELED = 1;
	}

	public interface SkuType {
		String INAPP = "inapp";
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener purchasesUpdatedListener) {
			listener = purchasesUpdatedListener;
			return this;
		}

		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener listener;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		// This stub always reports OK on the next main-looper turn and binds no service, while the
		// real client connects to the store and can fail.
		handler.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
	}

	public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
		final List<SkuDetails> details = new ArrayList<>();
		for (String sku : params.getSkusList()) details.add(new SkuDetails());
		handler.post(() -> detailsListener.onSkuDetailsResponse(BillingResponse.OK, details));
	}

	public int launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (StoreBillingService.buy(params.getSku())) {
			final List<Purchase> bought = Collections.singletonList(new Purchase(params.getSku()));
			handler.post(() -> listener.onPurchasesUpdated(BillingResponse.OK, bought));
		} else {
			handler.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
		}
		return BillingResponse.OK;
	}

	/**
	 * This stub ignores skuType and returns every owned SKU, while the real client returns only
	 * purchases of that type.
	 */
	public Purchase.PurchasesResult queryPurchases(String skuType) {
		List<Purchase> purchases = new ArrayList<>();
		for (String sku : StoreBillingService.owned()) purchases.add(new Purchase(sku));
		return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
	}
}
