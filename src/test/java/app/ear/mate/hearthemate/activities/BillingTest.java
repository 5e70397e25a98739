/*
 * Taps MainActiv's three purchase buttons against the bound store service and checks what gets
 * unlocked. With no network, each button only shows a toast. With an unpaid store, every
 * preference ends as "false" and all locks stay. With a paying store, everything unlocks and stays
 * unlocked after a relaunch. An owned item whose preference was wiped is recognised again on the
 * next tap.
 */
package app.ear.mate.hearthemate.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.android.vending.billing.StoreBillingService;
import com.ear.mate.hearthemate.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BillingTest extends AppTest {
	private static final int[] BUY_BUTTONS = {R.id.imgRemoveAds, R.id.imgRecord, R.id.flMicPro};

	@Test
	public void buyingNeedsNetwork() {
		MainActiv main = launch();
		// The device is taken offline by clearing the active network info before any click.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (int button : BUY_BUTTONS) {
			// Clearing toasts before each click makes the assert check that button's own toast.
			ShadowToast.reset();
			main.findViewById(button).performClick();
			assertEquals("No Internet Connection Available.", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void unpaidPurchaseUnlocksNothing() {
		MainActiv main = launch();
		for (int button : BUY_BUTTONS) {
			main.findViewById(button).performClick();
			// Lets each purchase flow's queued callbacks finish before the next button is clicked.
			idle();
		}
		// the purchase flow ran for each SKU and the store did not sell
		assertEquals("false", prefs(MainActiv.PREFERENCE_AD).getString(MainActiv.AD_KEY, null));
		assertEquals("false", prefs(MainActiv.PREFERENCE_RECORD).getString(MainActiv.RECORD_PRO_KEY, null));
		assertEquals("false", prefs(MainActiv.PREFERENCE_MIC).getString(MainActiv.MIC_PRO_KEY, null));
		assertLocked(main, View.VISIBLE);
	}

	@Test
	public void paidPurchasesUnlockAndStayAfterRelaunch() {
		StoreBillingService.setPaying(true);
		MainActiv main = launch();
		for (int button : BUY_BUTTONS) {
			main.findViewById(button).performClick();
			idle();
		}
		assertLocked(main, View.GONE);
		assertLocked(launch(), View.GONE);
	}

	@Test
	public void ownedSkuWelcomesBack() {
		StoreBillingService.setPaying(true);
		launch().findViewById(R.id.imgRemoveAds).performClick();
		idle();
		// Clearing the ad preference forgets the local unlock while the store still owns the item,
		// so the next tap must learn ownership from the store.
		prefs(MainActiv.PREFERENCE_AD).edit().clear().commit();
		MainActiv main = launch();
		main.findViewById(R.id.imgRemoveAds).performClick();
		idle();
		assertEquals("Welcome back to Pro Version.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
	}

	/** Each locked view is shown as given (VISIBLE: locked, GONE: unlocked). */
	private static void assertLocked(MainActiv main, int visibility) {
		assertEquals(visibility, main.findViewById(R.id.imgRemoveAds).getVisibility());
		assertEquals(visibility, main.findViewById(R.id.adView).getVisibility());
		assertEquals(visibility, main.findViewById(R.id.tvPro).getVisibility());
		assertEquals(visibility, main.findViewById(R.id.tvMicPro).getVisibility());
		// imgMyRecordings is the one view shown the other way round: hidden while locked, visible
		// once unlocked.
		assertEquals(visibility == View.GONE ? View.VISIBLE : View.GONE,
				main.findViewById(R.id.imgMyRecordings).getVisibility());
	}
}
