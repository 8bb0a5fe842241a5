// Stand-in for the platform's AddCustomViewEvent: asks list plug-ins for a view of their own to show beside the list; the source is the list view.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.CustomView;

public class AddCustomViewEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private CustomView customView;

	public AddCustomViewEvent(Object source) {
		super(source);
	}

	/** The view a plug-in set, or null. */
	public CustomView getCustomView() {
		return customView;
	}

	public void setCustomView(CustomView customView) {
		this.customView = customView;
	}
}
