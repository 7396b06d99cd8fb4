package uk.co.evrato.lvis.model.elements.base;

import com.google.gson.JsonObject;

import uk.co.evrato.lvis.core.LViS;

public abstract class Frame extends Element {

	protected String type;
	protected String content_type;
	protected JsonObject custom_fields;
	protected int duration;
	protected boolean fixed;

	// Getters
	public String getType() {
		return type;
	}

	public String getContentType() {
		return content_type;
	}

	/**
	 * Uses fields for the current language when present, else the whole object; "all" is the key
	 * when no project is set. Null when the element has no custom fields.
	 */
	public JsonObject getCustomFields() {
		if (custom_fields == null)
			return null;
		String language;
		if (LViS.getInstance().getProject() != null)
			language = LViS.getInstance().getProject().getCurrentLanguage();
		else
			language = "all";

		if (custom_fields.has(language))
			return custom_fields.get(language).getAsJsonObject();
		else
			return custom_fields;
	}

	public int getDuration() {
		return duration;
	}

	public boolean hasFixedDuration() {
		return fixed;
	}

	// Updating
	@Override
	public void update(Element element) {
		super.update(element);

		Frame frame = (Frame) element;
		duration = frame.duration;
		custom_fields = frame.custom_fields;
	}

}
