/*
 * Lets a listener supply a tree list view through setView; the view stays null until one is set,
 * so getView can return null.
 */
package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.list.AbstractTreeListView;

/**
 * 创建树列表事件
 */
public class CreateTreeListViewEvent extends EventObject {

	private static final long serialVersionUID = -7950034239830771152L;

	private AbstractTreeListView view;

	public CreateTreeListViewEvent(Object source) {
		super(source);
	}

	public AbstractTreeListView getView() {
		return view;
	}

	public void setView(AbstractTreeListView view) {
		this.view = view;
	}

}
