package kd.bos.list.plugin;

import kd.bos.form.control.events.MobileSearchInitEvent;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.events.MobFilterSortInitArgs;
import kd.bos.form.events.MobFilterSortSearchClickArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;

/**
 * A plug-in of a mobile list page: told of the list's search and filter. Each event does nothing
 * unless the plug-in overrides it.
 */
public interface IMobListPlugin {

	default void mobileSearchInit(MobileSearchInitEvent e) {
	}

	default void mobileSearchFocus() {
	}

	default void mobileSearchTextChange(MobileSearchTextChangeEvent e) {
	}

	default void mobFilterSortInit(MobFilterSortInitArgs e) {
	}

	default void mobFilterSortSearchClick(MobFilterSortSearchClickArgs e) {
	}

	default void mobFilterSortAfterSearchClick(MobFilterSortSearchClickArgs e) {
	}

	default void mobFilterSortBeforeF7Select(BeforeFilterF7SelectEvent e) {
	}
}
