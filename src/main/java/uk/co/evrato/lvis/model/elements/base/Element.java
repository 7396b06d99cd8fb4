/*
 * Base for elements identified by id: equals matches only the same concrete class with the same
 * id, hashCode folds the 64-bit id into an int, and update copies just the update time.
 */
package uk.co.evrato.lvis.model.elements.base;

import uk.co.evrato.lvis.core.LViS;

public abstract class Element {

	protected static final String TAG = LViS.TAG;

	protected long id;
	protected long published_at;
	protected long updated_at;

	public long getId() {
		return id;
	}

	public long getPublishedAt() {
		return published_at;
	}

	public long getUpdatedAt() {
		return updated_at;
	}

	// Updating
	public void update(Element element) {
		this.updated_at = element.getUpdatedAt();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Element element = (Element) o;
		return id == element.id;
	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

}
