package uk.co.weldevan.momenta.callbacks;

/**
 * Lets the caller continue once the stored-token check has completed.
 */
public interface AuthenticationCallbacks {
	
	/**
	 * Called when checking for active tokens is finished
	 */
	public void onTokenCheckFinish();
}
