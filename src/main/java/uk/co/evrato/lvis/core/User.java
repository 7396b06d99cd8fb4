package uk.co.evrato.lvis.core;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.enmasse.util.ELog;

/**
 * Static wrappers that pass sign-in and the session id straight through to the shared connection.
 */
public class User {
	/**
	 * Logs the uuid and timestamp but not the signed value.
	 */
	public static void signIn(String uuid, long ts, String signedUuid) {
		ELog.d(LViS.TAG, "signIn userId=" + uuid + " timestamp=" + ts);
		Enmasse.getInstance().signIn(uuid, ts, signedUuid);
	}
	public static String getSessionId() {
		return Enmasse.getInstance().getSessionId();
	}
}
