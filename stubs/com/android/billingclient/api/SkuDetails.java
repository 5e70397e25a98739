// Stand-in for the Play billing library's SKU details: one for each SKU the store offers; nothing reads it.
package com.android.billingclient.api;

/**
 * This stub is empty, while the real class carries the SKU's JSON and getters for price and title.
 */
public class SkuDetails {
}
