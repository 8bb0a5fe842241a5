/*
 * Builds the grid once when the dialog's data is created and then answers its buttons. The
 * opener's list decides which scripts are left out, and the rows selected when OK is clicked
 * become the list handed back. The only state the two steps share is the grid's rows and their
 * hidden fpk column.
 */
package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The picker of script plug-ins (ide_register_ks_plugin) that 注册 of the plug-in dialog and of the rule designer opens:
 * it lists the script plug-ins of the plug-in table (ide_pluginscript) that are not in the list the opener passes
 * ("value", JSON), and OK returns the rows picked as script plug-ins, enabled; cancel returns nothing.
 */
public class RegisterKSPluginPlugin extends AbstractFormPlugin {

	private static final String ENTRY = "entryentity";
	private static final String CLASS_NAME = "ClassName";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("btnok", "btncancel");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// Holds the ClassName of each plug-in the opener already has; a blank "value" leaves it
		// empty, so every script of the table is offered.
		Set<Object> registered = new HashSet<>();
		String value = getView().getFormShowParameter().getCustomParam("value");
		if (StringUtils.isNotBlank(value)) {
			// Each element of the parsed JSON list is cast to a map, and only its ClassName entry
			// is kept for the comparison below.
			for (Object plugin : SerializationUtils.fromJsonString(value, List.class)) {
				registered.add(((Map<?, ?>) plugin).get(CLASS_NAME));
			}
		}
		IDataModel model = getModel();
		// With no filter every script of the table is read, ordered by number. A script whose
		// classname is already in the opener's list is skipped, so it cannot be registered twice.
		for (DynamicObject script : QueryServiceHelper.query("ide_pluginscript", "id,number,classname,description,bizappid", null, "number")) {
			if (registered.contains(script.getString("classname"))) {
				continue;
			}
			int row = model.createNewEntryRow(ENTRY);
			// The script's id goes into the fpk column only so that OK can return it as FPK.
			model.setValue("fpk", script.getString("id"), row);
			model.setValue("number", script.getString("number"), row);
			model.setValue("classname", script.getString("classname"), row);
			model.setValue("description", script.getString("description"), row);
			model.setValue("bizappid", script.getString("bizappid"), row);
		}
	}

	@Override
	public void click(EventObject evt) {
		if ("btnok".equals(((Control) evt.getSource()).getKey())) {
			// With nothing selected, the tip is shown and the method returns before close, so the
			// dialog stays open for another pick.
			int[] rows = ((AbstractGrid) getControl(ENTRY)).getEntryState().getSelectedRows();
			if (rows.length == 0) {
				getView().showTipNotification(ResManager.loadKDString("请选择脚本插件。", "RegisterKSPluginPlugin_0", "bos-designer-plugin"));
				return;
			}
			IDataModel model = getModel();
			List<Map<String, Object>> plugins = new ArrayList<>();
			// Each selected row becomes one plug-in map, in the order the grid reports the rows.
			// Every map is marked Enabled with Type 1, and its DisplayName is the script's number.
			for (int row : rows) {
				Map<String, Object> plugin = new HashMap<>();
				plugin.put(CLASS_NAME, model.getValue("classname", row));
				plugin.put("FPK", model.getValue("fpk", row));
				plugin.put("Enabled", true);
				plugin.put("Type", 1);
				plugin.put("Description", model.getValue("description", row));
				plugin.put("DisplayName", model.getValue("number", row));
				plugin.put("BizAppId", model.getValue("bizappid", row));
				plugins.add(plugin);
			}
			getView().returnDataToParent(plugins);
		}
		// Reached after OK with a selection and after any other click. For cancel nothing was
		// returned to the opener, so it gets no data.
		getView().close();
	}
}
