/*
 * One language option; Gson maps JSON "key" to lang and "default" to isDefault.
 */
package uk.co.evrato.lvis.model;

import com.google.gson.annotations.SerializedName;

public class Locale {
	@SerializedName("key")
	private String lang;

	@SerializedName("default")
	private boolean isDefault;
	private String name;

	public String getLanguage() {
		return lang;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public String getName() {
		return name;
	}
}
