/*
 * Gives a host's single BillingManager and one purchase check to whoever needs billing.
 */
package app.ear.mate.hearthemate.billing;

public interface BillingProvider {
	BillingManager getBillingManager();

	boolean isMapPurchased();
}
