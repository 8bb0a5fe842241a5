// Stand-in for the platform's MobFilterSortInitArgs: hands mobile list plug-ins the set-up event of the list's mobile filter.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.events.MobFilterSortInitEvent;

public class MobFilterSortInitArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private transient MobFilterSortInitEvent mobFilterSortInitEvent;

	public MobFilterSortInitArgs(MobFilterSortInitEvent mobFilterSortInitEvent) {
		super(mobFilterSortInitEvent.getSource());
		this.mobFilterSortInitEvent = mobFilterSortInitEvent;
	}

	public MobFilterSortInitEvent getMobFilterSortInitEvent() {
		return mobFilterSortInitEvent;
	}
}
