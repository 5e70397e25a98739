/*
 * Wraps the billing client for one activity. It connects on construction, reports already-owned
 * in-app purchases and then setup completion to a BillingUpdatesListener, and sends later purchase
 * results to the same listener. The last setup response code is kept, with -1 meaning not set up
 * or disconnected, so callers can check the connection. Purchase flows are launched from the
 * stored activity.
 */
package app.ear.mate.hearthemate.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
	private static final String TAG = "BillingManager";

	private final Activity mActivity;
	private final BillingUpdatesListener mBillingUpdatesListener;
	private final BillingClient mBillingClient;
	/**
	 * Stays -1 until setup answers, and is set back to -1 when the service disconnects.
	 */
	private int mBillingClientResponseCode = -1;

	public interface BillingUpdatesListener {
		void onBillingClientSetupFinished();

		void onConsumeFinished(String token, @BillingResponse int result);

		void onPurchasesUpdated(List<Purchase> purchases);
	}

	public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
		mActivity = activity;
		mBillingUpdatesListener = updatesListener;
		mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(@BillingResponse int responseCode) {
				Log.d(TAG, "Setup finished. Response code: " + responseCode);
				mBillingClientResponseCode = responseCode;
				if (responseCode == BillingResponse.OK) {
					// Owned purchases are reported before onBillingClientSetupFinished, so the
					// listener already knows what is owned when setup completes. On a non-OK setup
					// code the listener hears nothing and only the code is stored.
					Purchase.PurchasesResult owned = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
					if (owned.getResponseCode() == BillingResponse.OK) {
						mBillingUpdatesListener.onPurchasesUpdated(owned.getPurchasesList());
					}
					mBillingUpdatesListener.onBillingClientSetupFinished();
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				mBillingClientResponseCode = -1;
			}
		});
	}

	public int getBillingClientResponseCode() {
		return mBillingClientResponseCode;
	}

	/**
	 * The result goes to the listener passed here, not to the BillingUpdatesListener.
	 */
	public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
		SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
		mBillingClient.querySkuDetailsAsync(params, listener);
	}

	public void initiatePurchaseFlow(String skuId, String billingType) {
		BillingFlowParams params = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build();
		mBillingClient.launchBillingFlow(mActivity, params);
	}

	/**
	 * Only OK results reach the listener. Every other code is logged and dropped, so the listener
	 * never sees a failed update.
	 */
	@Override
	public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
		if (resultCode == BillingResponse.OK) {
			mBillingUpdatesListener.onPurchasesUpdated(purchases);
		} else {
			Log.w(TAG, "onPurchasesUpdated() got resultCode: " + resultCode);
		}
	}
}
