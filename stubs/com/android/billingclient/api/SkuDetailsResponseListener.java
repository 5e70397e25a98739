// Stand-in for the Play billing library's SKU query listener.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
	void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
