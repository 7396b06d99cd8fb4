/*
 * Holds project configuration as Gson fills it, plus the current-language choice that picks
 * per-language entries here and in Event.getCustomFields. getCurrentLanguage falls back lazily to
 * the default locale, and setCurrentLanguage accepts only languages listed in locales. The static
 * loadSettings fetches settings.json on the shared executor and hands the parsed object to the
 * callback without storing it.
 */
package uk.co.evrato.lvis.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.enmasse.util.Misc;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.util.ResultCallback;

public class Project {

	private String uuid;
	private int event_extra_time;
	private int history_ignore;
	private int audio_sync_default_delay;
	private int audio_sync_max_delay;
	private String embed;
	private String tracking_id;
	private boolean is_localisation_supported;
	private List<Locale> locales;
	private String currentLanguage;
	private String app_settings_digest;
	private String app_settings;

	/**
	 * Keyed by language code; getSettings returns the entry for the current language.
	 */
	private JsonObject settings;

	public String getUuid() {
		return uuid;
	}

	public int getEventExtraTime() {
		return event_extra_time;
	}

	public int getHistoryIgnore() {
		return history_ignore;
	}

	public int getAudioSyncDefaultDelay() {
		return audio_sync_default_delay;
	}

	public int getAudioSyncMaxDelay() {
		return audio_sync_max_delay;
	}

	public String getEmbed() {
		return embed;
	}

	public String getTrackingId() {
		return tracking_id;
	}

	public boolean isLocalisationSupported() {
		return is_localisation_supported;
	}

	public List<Locale> getLocales() {
		return locales;
	}

	public String getAppSettingsDigest() {
		return app_settings_digest;
	}

	public String getDefaultLanguage() {
		// Returns the first locale flagged as default, or null if none is.
		for (Locale locale : locales) {
			if (locale.isDefault()) {
				return locale.getLanguage();
			}
		}

		return null;
	}

	private boolean hasLanguage(String language) {
		for (Locale locale : locales) {
			if (locale.getLanguage().equals(language)) {
				return true;
			}
		}

		return false;
	}

	public void setCurrentLanguage(String language) {
		ELog.d(LViS.TAG, "setCurrentLanguage language=" + language);
		// An unknown language is logged and the current choice is kept.
		if (hasLanguage(language)) {
			this.currentLanguage = language;
		}
		else {
			ELog.d(LViS.TAG, "attempt to set unknown language=" + language);
		}
	}

	public String getCurrentLanguage() {
		// The fallback is cached; if no locale is default it stays null and is tried again on the
		// next call.
		if (currentLanguage == null) {
			currentLanguage = getDefaultLanguage();
		}

		return currentLanguage;
	}

	public JsonObject getSettings() {
		// With no settings a fresh empty object is returned, so callers can read from it without a
		// null check.
		if (settings != null) {
			String lang = getCurrentLanguage();
			return settings.get(lang).getAsJsonObject();
		}
		return new JsonObject();
	}

	public static void loadSettings(final ResultCallback callback) {
		String host = LViS.getInstance().getHost();
		String uuid = LViS.getInstance().getProjectUuid();
		// For example, uuid "ab12" gives /projects/ab/ab12/settings.json; the uuid needs at least
		// two characters.
		final String url = "https://" + host + "/projects/"
				+ uuid.substring(0, 2) + "/" + uuid + "/settings.json";

		LViS.getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					ELog.d(LViS.TAG, "loadSettings url=" + url);
					// Uses a 10000 ms timeout; the callback runs on the executor thread, and any
					// exception goes to onFailed.
					String json = Misc.httpGet(url, 10000);
					JsonParser parser = new JsonParser();
					JsonObject obj  = parser.parse(json).getAsJsonObject();
					ELog.d(LViS.TAG, "loadSettings onSuccess json=" + json);
					callback.onSuccess(obj);
				}
				catch (Exception e) {
					e.printStackTrace();
					String errorMessage = e != null? e.getMessage() : "unknown";
					ELog.d(LViS.TAG, "loadSettings onFailed error=" + errorMessage);
					callback.onFailed(errorMessage);
				}
			}
		});
	}

}
