/*
 * Holds the localized title and description of a timeline node and turns them into the plain map
 * the client takes.
 */
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The label of a timeline node: a title and a description.
 */
public class TimelineLabelOption {

	private LocaleString title;

	private LocaleString description;

	/**
	 * Leaves both texts null until the setters run.
	 */
	public TimelineLabelOption() {
	}

	public TimelineLabelOption(LocaleString title, LocaleString description) {
		this.title = title;
		this.description = description;
	}

	@SimplePropertyAttribute
	public LocaleString getTitle() {
		return title;
	}

	public void setTitle(LocaleString title) {
		this.title = title;
	}

	@SimplePropertyAttribute
	public LocaleString getDescription() {
		return description;
	}

	public void setDescription(LocaleString description) {
		this.description = description;
	}

	/**
	 * Each text becomes its toString form; a missing one stays as a null entry, so both keys are
	 * always present, e.g. no description gives description mapped to null.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>(4);
		map.put("title", title == null ? null : title.toString());
		map.put("description", description == null ? null : description.toString());
		return map;
	}
}
