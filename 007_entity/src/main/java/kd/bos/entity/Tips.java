/*
 * Carries a control hint as plain mutable fields. Every field except items is marked as a simple
 * property; items stays an unannotated list of objects.
 */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * Hint shown on a control: a kind ("text" for plain text), its content and title, whether the title
 * shows, and the further items the hint offers.
 */
public class Tips {

	private String type;
	private LocaleString content;
	private LocaleString title;
	private boolean showTitle;
	/**
	 * Starts as an empty list, so getItems on a hint built with the no-argument constructor
	 * returns a list rather than null. The full constructor and setItems replace it with whatever
	 * they are given, including null.
	 */
	private List<Object> items = new ArrayList<>();

	public Tips() {
	}

	public Tips(String type, LocaleString content, LocaleString title, boolean showTitle, List<Object> items) {
		this.type = type;
		this.content = content;
		this.title = title;
		this.showTitle = showTitle;
		// Stores the caller's list itself, so later changes the caller makes to that list show
		// through getItems.
		this.items = items;
	}

	@SimplePropertyAttribute
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@SimplePropertyAttribute
	public LocaleString getContent() {
		return content;
	}

	public void setContent(LocaleString content) {
		this.content = content;
	}

	@SimplePropertyAttribute
	public LocaleString getTitle() {
		return title;
	}

	public void setTitle(LocaleString title) {
		this.title = title;
	}

	@SimplePropertyAttribute
	public boolean isShowTitle() {
		return showTitle;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	/**
	 * Returns the live list, so adding to it changes this hint.
	 */
	public List<Object> getItems() {
		return items;
	}

	public void setItems(List<Object> items) {
		this.items = items;
	}
}
