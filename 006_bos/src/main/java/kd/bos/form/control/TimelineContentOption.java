/*
 * Holds the localized title and description of a timeline entry and converts them into a two-entry
 * map of strings for the client.
 */
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class TimelineContentOption {
	private static final int INITIAL_CAPACITY = 4;
	private LocaleString title;
	private LocaleString description;

	public TimelineContentOption() {
	}

	public TimelineContentOption(LocaleString title, LocaleString description) {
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
	 * Both fields must be set before this is called, because each is converted with toString. The
	 * no-arg constructor leaves both of them null.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>(INITIAL_CAPACITY);
		map.put("title", title.toString());
		map.put("description", description.toString());
		return map;
	}
}
