package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

/**
 * Pages of a tab closed on the client; the source is the tab.
 */
public class TabCloseEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final List<String> tabKeys;

	public TabCloseEvent(Object source, List<String> tabKeys) {
		super(source);
		this.tabKeys = tabKeys;
	}

	public List<String> getTabKeys() {
		return tabKeys;
	}
}
