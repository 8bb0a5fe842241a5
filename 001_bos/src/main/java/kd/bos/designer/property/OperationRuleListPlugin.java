package kd.bos.designer.property;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.bizrule.OpBizRuleType;
import kd.bos.entity.operate.bizrule.OpBizRuleTypeLoader;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The rule list of an operation, a row a rule: its validations (ide_validrules, given as "Rules") or its business rules
 * (ide_opbizrulelist, given as "OpBizRules"), the JSON of the list. Each column shows the rule's setting of its key (a
 * map as its JSON, the fields as their keys); rows are added and deleted, and OK returns the rules, each with the
 * settings it came with and those of its row.
 */
public class OperationRuleListPlugin extends AbstractFormPlugin {

	private static final String ENTRY = "entryentity";

	/** The rule as it came, kept in its row. */
	private static final String RULE = "rule";

	/** The fields a check reads (a list of {"id": key}), shown as their keys separated by commas. */
	private static final String FIELDS = "fields";

	@Override
	public void registerListener(EventObject e) {
		addClickListeners("btnnew", "btndel", "btnok");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void afterCreateNewData(EventObject e) {
		// a business rule is of one of the kinds the designer may set
		ComboEdit ruleType = getControl("RuleType");
		if (ruleType != null) {
			List<ComboItem> items = new ArrayList<ComboItem>();
			for (OpBizRuleType type : OpBizRuleTypeLoader.load().getRuleTypes()) {
				if (!type.isDesignForbid()) {
					items.add(new ComboItem(type.getName(), type.getId()));
				}
			}
			ruleType.setComboItems(items);
		}
		Object rules = getView().getFormShowParameter().getCustomParam("Rules");
		if (rules == null) {
			rules = getView().getFormShowParameter().getCustomParam("OpBizRules");
		}
		List<Map<String, Object>> list = rules instanceof String
				? (List<Map<String, Object>>) (Object) SerializationUtils.fromJsonStringToList((String) rules, Map.class)
				: (List<Map<String, Object>>) rules;
		for (Map<String, Object> rule : list == null ? new ArrayList<Map<String, Object>>() : list) {
			int row = getModel().createNewEntryRow(ENTRY);
			getModel().setValue(RULE, SerializationUtils.toJsonString(rule), row);
			for (String key : getColumns()) {
				Object value = rule.get(key);
				if (value instanceof List) {
					List<String> ids = new ArrayList<String>();
					for (Map<String, Object> field : (List<Map<String, Object>>) value) {
						ids.add((String) field.get("id"));
					}
					value = String.join(",", ids);
				}
				getModel().setValue(key, value instanceof Map ? SerializationUtils.toJsonString(value) : value, row);
			}
		}
	}

	@Override
	public void click(EventObject evt) {
		String key = ((Control) evt.getSource()).getKey();
		if ("btnnew".equals(key)) {
			getModel().createNewEntryRow(ENTRY);
		} else if ("btndel".equals(key)) {
			int row = ((AbstractGrid) getControl(ENTRY)).getEntryState().getFocusRow();
			if (row >= 0) {
				getModel().deleteEntryRow(ENTRY, row);
			}
		} else if ("btnok".equals(key)) {
			getView().returnDataToParent(getRules());
			getView().close();
		}
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> getRules() {
		List<Map<String, Object>> rules = new ArrayList<Map<String, Object>>();
		for (DynamicObject row : getModel().getEntryEntity(ENTRY)) {
			String json = row.getString(RULE);
			Map<String, Object> rule = StringUtils.isBlank(json) ? new HashMap<String, Object>()
					: (Map<String, Object>) SerializationUtils.fromJsonString(json, Map.class);
			for (String key : getColumns()) {
				rule.put(key, toSetting(key, row.get(key)));
			}
			rules.add(rule);
		}
		return rules;
	}

	/**
	 * A column's value as the rule holds it: the fields as a list of {"id": key} from their keys separated by commas
	 * (none when blank), a text that is the JSON of a map as that map, any other text as typed.
	 */
	private static Object toSetting(String key, Object value) {
		if (FIELDS.equals(key)) {
			if (StringUtils.isBlank(value)) {
				return null;
			}
			List<Map<String, Object>> fields = new ArrayList<Map<String, Object>>();
			for (String id : ((String) value).split(",")) {
				Map<String, Object> field = new HashMap<String, Object>();
				field.put("id", id.trim());
				fields.add(field);
			}
			return fields;
		}
		if (value instanceof String && ((String) value).startsWith("{")) {
			try {
				return SerializationUtils.fromJsonString((String) value, Map.class);
			} catch (IllegalArgumentException e) {
				// not JSON, as a message "{金额}超过7000": the text as typed
			}
		}
		return value;
	}

	/** The keys of the settings the rows show: the fields of the grid, but its row's id and number. */
	private List<String> getColumns() {
		List<String> columns = new ArrayList<String>();
		DynamicObjectType type = getModel().getEntryEntity(ENTRY).getDynamicObjectType();
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof FieldProp && prop != type.getPrimaryKey() && !"seq".equals(prop.getName())
					&& !RULE.equals(prop.getName())) {
				columns.add(prop.getName());
			}
		}
		return columns;
	}
}
