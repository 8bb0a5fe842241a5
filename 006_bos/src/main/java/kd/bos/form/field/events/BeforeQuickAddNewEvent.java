/*
 * Event raised before a quick add of base data. It carries a cancel flag and the show parameter
 * for that add, which handlers may change or replace.
 */
package kd.bos.form.field.events;

import java.util.EventObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.form.FormShowParameter;

public class BeforeQuickAddNewEvent extends EventObject {

	private static final long serialVersionUID = 7371874389459797570L;

	private boolean cancel = false;

	private FormShowParameter showParameter;

	public BeforeQuickAddNewEvent(Object source) {
		super(source);
	}

	/**
	 * The BaseShowParameter is stored as a FormShowParameter; with the one-argument constructor
	 * the parameter stays null.
	 */
	public BeforeQuickAddNewEvent(Object source, BaseShowParameter baseShowParameter) {
		this(source);
		this.showParameter = baseShowParameter;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	/**
	 * 可以修改快捷新增的视图参数，修改后只影响当次打开的弹框
	 * 
	 * @return
	 */
	public FormShowParameter getShowParameter() {
		return showParameter;
	}

	public void setShowParameter(FormShowParameter showParameter) {
		this.showParameter = showParameter;
	}

}
