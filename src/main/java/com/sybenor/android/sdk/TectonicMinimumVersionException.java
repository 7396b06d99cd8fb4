/*
 * Reports that the app's version code is below the required minimum. It keeps both codes and the
 * upgrade URL for the caller, and its error code is always APPLICATION_OUT_OF_DATE.
 */
package com.sybenor.android.sdk;

public class TectonicMinimumVersionException extends TectonicException {
	private int currentVersionCode;
	private int minimumVersionCode;
	private String upgradeUrl;

	public TectonicMinimumVersionException(int currentVersionCode, int minimumVersionCode, String upgradeUrl) {
		// With current 12 and minimum 15, getMessage gives "Version is out of date: 12. Requires
		// v15. (-1003)".
		super("Version is out of date: "+currentVersionCode+". Requires v"+minimumVersionCode+".", APPLICATION_OUT_OF_DATE);
		this.currentVersionCode = currentVersionCode;
		this.minimumVersionCode = minimumVersionCode;
		this.upgradeUrl = upgradeUrl;

	}

	public String getUpgradeUrl(){
		return upgradeUrl;
	}

	public int getCurrentVersionCode() {
		return currentVersionCode;
	}

	public int getMinimumVersionCode() {
		return minimumVersionCode;
	}
}
