// Stand-in for the Play billing library's SKU query parameters.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
	private List<String> skus;

	public List<String> getSkusList() {
		return skus;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final SkuDetailsParams params = new SkuDetailsParams();

		public Builder setSkusList(List<String> skusList) {
			params.skus = skusList;
			return this;
		}

		/**
		 * This stub drops the type, while the real builder keeps it for the query.
		 */
		public Builder setType(String type) {
			return this;
		}

		public SkuDetailsParams build() {
			return params;
		}
	}
}
