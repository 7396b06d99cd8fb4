package uk.co.evrato.lvis.core;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.enmasse.util.ResultCallback;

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
	/**
	 * signIn for callers that wait for the outcome: the server sends no answer to "user", so the
	 * sign-in counts as done once the message is on its way, and fails while no session exists.
	 */
	public static void login(String uuid, long ts, String signedUuid, ResultCallback callback) {
		if (getSessionId() == null) {
			callback.onFailure("no session");
			return;
		}
		signIn(uuid, ts, signedUuid);
		callback.onSuccess(null);
	}
	public static String getSessionId() {
		return Enmasse.getInstance().getSessionId();
	}
}
