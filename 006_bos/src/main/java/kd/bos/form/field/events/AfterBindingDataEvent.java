/*
 * Event object carrying the data entity that was just bound, plus display and edit-search property
 * names that handlers can set. Every field starts null except the entity, which the two-argument
 * constructor sets.
 */
package kd.bos.form.field.events;

import java.util.EventObject;

public class AfterBindingDataEvent extends EventObject {

	private static final long serialVersionUID = 2661917271160004905L;

	private String displayProp;
	
	private String editSearchProp;

	private Object dataEntity;

	public AfterBindingDataEvent(Object source) {
		super(source);
	}

	public AfterBindingDataEvent(Object source, Object dataEntity) {
		super(source);
		this.dataEntity = dataEntity;

	}

	/**
	 * Returns Object, although the setter only stores a String.
	 */
	public Object getDisplayProp() {
		return displayProp;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	public Object getDataEntity() {
		return dataEntity;
	}

	public void setDataEntity(Object dataEntity) {
		this.dataEntity = dataEntity;
	}

	public String getEditSearchProp() {
		return editSearchProp;
	}

	public void setEditSearchProp(String editSearchProp) {
		this.editSearchProp = editSearchProp;
	}



}
