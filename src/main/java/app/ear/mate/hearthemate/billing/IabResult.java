/*
 * Holds a billing response code, where only 0 counts as success and every other value counts as
 * failure.
 */
package app.ear.mate.hearthemate.billing;

public class IabResult {
	private final int mResponse;

	public IabResult(int response) {
		mResponse = response;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
