// Stand-in for the platform's BasedataHelper: makes the basedata controller plug-ins a basedata type names.
package kd.bos.base;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.TypesContainer;
import kd.bos.entity.plugin.Plugin;

public class BasedataHelper {

	private BasedataHelper() {
	}

	/** A new instance of each enabled plug-in class, in the order given; none for a null list. */
	public static List<IBasedataController> createPlugin(List<Plugin> plugins) {
		List<IBasedataController> controllers = new ArrayList<>();
		if (plugins == null) {
			return controllers;
		}
		for (Plugin plugin : plugins) {
			if (plugin.isEnabled() && plugin.getClassName() != null && !plugin.getClassName().trim().isEmpty()) {
				controllers.add((IBasedataController) TypesContainer.createInstance(plugin.getClassName().trim()));
			}
		}
		return controllers;
	}
}
