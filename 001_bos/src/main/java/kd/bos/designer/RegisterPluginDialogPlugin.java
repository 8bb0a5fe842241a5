package kd.bos.designer;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The designer's dialog that registers a class plug-in (ide_registerplugin), or edits the plug-in its opener passes as
 * "plugin": OK returns that plug-in's row (a new one, enabled, when none is passed) with the class name, enabled flag
 * and description entered; exit closes it returning nothing.
 */
public class RegisterPluginDialogPlugin extends AbstractFormPlugin {

	private static final String PLUGIN = "plugin";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("ok", "exit");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		Map<String, Object> plugin = getView().getFormShowParameter().getCustomParam(PLUGIN);
		getModel().setValue("enabled", plugin == null || Boolean.TRUE.equals(plugin.get("Enabled")));
		if (plugin != null) {
			getModel().setValue("classname", plugin.get("ClassName"));
			getModel().setValue("description", plugin.get("Description"));
		}
	}

	@Override
	public void click(EventObject evt) {
		if ("ok".equals(((Control) evt.getSource()).getKey())) {
			Map<String, Object> opened = getView().getFormShowParameter().getCustomParam(PLUGIN);
			Map<String, Object> plugin = opened == null ? new HashMap<>() : new HashMap<>(opened);
			plugin.put("ClassName", getModel().getValue("classname"));
			plugin.put("Enabled", getModel().getValue("enabled"));
			plugin.put("Description", getModel().getValue("description"));
			getView().returnDataToParent(plugin);
		}
		getView().close();
	}
}
