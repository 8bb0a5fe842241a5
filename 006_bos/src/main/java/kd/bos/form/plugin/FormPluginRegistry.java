package kd.bos.form.plugin;

import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.IDataModelListener;
import kd.bos.entity.plugin.annotation.AbstractPluginRegistry;

/**
 * The standard contracts of form plug-ins: the form plug-in and data model listener interfaces,
 * and the base plug-in class. Only their methods may be marked as overridden by another plug-in.
 */
public class FormPluginRegistry extends AbstractPluginRegistry {

	private static volatile FormPluginRegistry instance;

	public static FormPluginRegistry getInstance() {
		if (instance == null) {
			synchronized (FormPluginRegistry.class) {
				if (instance == null) {
					instance = new FormPluginRegistry();
				}
			}
		}
		return instance;
	}

	@Override
	protected void registerInterfaces() {
		registerInterface(IFormPlugin.class);
		registerInterface(IDataModelListener.class);
		registerInterface(IDataModelChangeListener.class);
	}

	@Override
	protected void registerAbstractClasses() {
		registerAbstractClass(AbstractFormPlugin.class);
	}
}
