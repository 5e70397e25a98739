/*
 * Checks whether the store's billing service can be bound and reports the outcome as an IabResult.
 * startSetup binds with BIND_AUTO_CREATE. A completed connection reports response 0 later, on the
 * connection callback. A refused bind reports 3 at once, on the calling thread.
 */
package app.ear.mate.hearthemate.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class IabHelper {
	private static final String TAG = "IabHelper";
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private final Context mContext;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public IabHelper(Context context, String base64PublicKey) {
		// The application context is kept so the binding does not hold on to a short-lived
		// activity.
		mContext = context.getApplicationContext();
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				listener.onIabSetupFinished(new IabResult(0));
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// When bindService returns false, onServiceConnected will not run, so the listener is told
		// about the failure here instead.
		if (!mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
			Log.w(TAG, "Billing service unavailable on device.");
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE));
		}
	}
}
