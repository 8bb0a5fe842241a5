/*
 * Edits one named filter condition of a sign scheme. New data takes the name from the caller's
 * parameters. After binding, the grid is pointed at the entity named by formid, offered that
 * entity's filter columns, and loaded with the caller's condition when one parses. OK checks that
 * a name was entered before returning the pair; any other click only closes the dialog.
 */
package kd.bos.designer.ca;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.ca.CASerializeUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.treebuilder.FilterFieldBuildOption;
import kd.bos.metadata.treebuilder.FormTreeBuilder;

/**
 * The condition editor of a sign scheme's filter (bos_signfilteredit): its filter grid offers the fields of the entity
 * the scheme's filters pass ("formid") and shows the filter's "condition" (FilterCondition JSON, as the signing service
 * reads it); OK returns {name, condition} of the name and condition entered, cancel nothing.
 */
public class SignFilterEditPlugin extends AbstractFormPlugin {

	private static final String FILTER_GRID = "filtergrid";
	private static final String NAME = "name";
	private static final String CONDITION = "condition";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Both buttons are handled in click; only btnok sends data back.
		addClickListeners("btnok", "btncancel");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		getModel().setValue(NAME, getView().getFormShowParameter().getCustomParam(NAME));
	}

	@Override
	public void afterBindData(EventObject e) {
		FormShowParameter parameter = getView().getFormShowParameter();
		MainEntityType type = EntityMetadataCache.getDataEntityType((String) parameter.getCustomParam("formid"));
		FilterGrid filterGrid = getControl(FILTER_GRID);
		filterGrid.setEntityNumber(type.getName());
		filterGrid.setFilterColumns(FormTreeBuilder.buildFilterColumns(type, new FilterFieldBuildOption()));
		// When the parsed condition is null, the grid keeps its empty state and the user starts
		// from no condition.
		FilterCondition condition = CASerializeUtils.fromJsonString((String) parameter.getCustomParam(CONDITION), FilterCondition.class);
		if (condition != null) {
			filterGrid.SetValue(condition);
		}
	}

	@Override
	public void click(EventObject evt) {
		if ("btnok".equals(((Control) evt.getSource()).getKey())) {
			String name = (String) getModel().getValue(NAME);
			// A blank name shows a tip and returns before close, so the dialog stays open for the
			// user to fill it in.
			if (StringUtils.isBlank(name)) {
				getView().showTipNotification(ResManager.loadKDString("请录入过滤条件的名称。", "SignFilterEditPlugin_0", "bos-designer-plugin"));
				return;
			}
			FilterGrid filterGrid = getControl(FILTER_GRID);
			Map<String, Object> filter = new HashMap<>();
			filter.put(NAME, name);
			// Serialized with CASerializeUtils, the same helper afterBindData parses the condition
			// with when the dialog opens.
			filter.put(CONDITION, CASerializeUtils.toJsonString(filterGrid.getFilterGridState().getFilterCondition()));
			getView().returnDataToParent(filter);
		}
		// Reached after a successful OK and for cancel alike; cancel hands nothing to the parent.
		getView().close();
	}
}
