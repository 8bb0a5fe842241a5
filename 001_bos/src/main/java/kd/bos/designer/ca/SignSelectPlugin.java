/*
 * Serves two picker forms, told apart by form id: the field picker and the operation picker. New
 * data fills one entry grid with a row per field or operation of formNumber and pre-ticks the rows
 * the caller already holds; nothing is added when formNumber is blank. OK gathers the ticked rows
 * into the list the caller reads, and any click then closes the form.
 */
package kd.bos.designer.ca;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.metadata.form.rule.FieldId;

/**
 * The pickers of a sign scheme (SignFieldEditPlugin): bd_signfieldselect lists the fields of the business object
 * "formNumber" (header, entry and sub-entry fields), bd_signoperateselect its operations. The rows the scheme holds
 * ("signfields", "operates") come ticked; OK returns the ticked rows as the scheme reads them: "SignFields" with
 * each field's Id and ParentId (the field for a header field, "entry.field" for an entry's), or "Operations" with
 * each operation's OpCode.
 */
public class SignSelectPlugin extends AbstractFormPlugin {

	private static final String FIELD_SELECT = "bd_signfieldselect";
	private static final String ENTRY = "entryentity";
	private static final String SELECTED = "selected";
	private static final String NUMBER = "number";
	private static final String NAME = "name";
	private static final String PARENT_ID = "parentid";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("btnok", "btncancel");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		String formNumber = (String) getView().getFormShowParameter().getCustomParam("formNumber");
		if (StringUtils.isBlank(formNumber)) {
			return;
		}
		if (isFieldSelect()) {
			Set<String> selected = new HashSet<>();
			Object fields = getView().getFormShowParameter().getCustomParam("signfields");
			if (fields != null) {
				// The caller's signfields value is turned into JSON and parsed back as FieldId
				// objects; only their ids are kept, to tick rows.
				for (Object field : SerializationUtils.fromJsonStringToList(SerializationUtils.toJsonString(fields),
						FieldId.class)) {
					selected.add(((FieldId) field).getId());
				}
			}
			// The walk starts at the header with an empty path prefix.
			addFields(EntityMetadataCache.getDataEntityType(formNumber), "", selected);
		} else {
			String operates = (String) getView().getFormShowParameter().getCustomParam("operates");
			// Operation codes arrive comma-separated, so "save,submit" gives two codes; a blank
			// value leaves no row preselected.
			List<String> selected = Arrays.asList(StringUtils.isBlank(operates) ? new String[0] : operates.split(","));
			for (Map<String, Object> op : EntityMetadataCache.getDataEntityOperate(formNumber)) {
				String key = (String) op.get("key");
				// When the name is a map, its text in the current language is shown; otherwise, or
				// when that language has no text, the row shows the operation key.
				Object name = op.get("name") instanceof Map ? ((Map<?, ?>) op.get("name")).get(Lang.get().toString()) : null;
				addRow(key, name == null ? key : name.toString(), null, selected.contains(key));
			}
		}
	}

	/**
	 * Recurses into each entry with the path extended by the entry name and a dot, so field qty of
	 * entry entryentity gets parentid "entryentity.qty", and a sub-entry's fields get two
	 * prefixes. Only field and base data properties with a display name become rows. The tick
	 * compares the plain property name against the selected ids.
	 */
	private void addFields(IDataEntityType type, String path, Set<String> selected) {
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof EntryProp) {
				addFields(((EntryProp) prop).getItemType(), path + prop.getName() + ".", selected);
			} else if ((prop instanceof FieldProp || prop instanceof BasedataProp) && prop.getDisplayName() != null) {
				addRow(prop.getName(), prop.getDisplayName().toString(), path + prop.getName(),
						selected.contains(prop.getName()));
			}
		}
	}

	private void addRow(String number, String name, String parentId, boolean selected) {
		int row = getModel().createNewEntryRow(ENTRY);
		getModel().setValue(NUMBER, number, row);
		getModel().setValue(NAME, name, row);
		getModel().setValue(SELECTED, selected, row);
		// Operation rows pass null and get no parentid.
		if (parentId != null) {
			getModel().setValue(PARENT_ID, parentId, row);
		}
	}

	@Override
	public void click(EventObject evt) {
		if ("btnok".equals(((Control) evt.getSource()).getKey())) {
			List<Map<String, Object>> items = new ArrayList<>();
			for (DynamicObject row : getModel().getEntryEntity(ENTRY)) {
				// Unticked rows are skipped, so OK with nothing ticked returns an empty list.
				if (!row.getBoolean(SELECTED)) {
					continue;
				}
				Map<String, Object> item = new HashMap<>();
				if (isFieldSelect()) {
					item.put("Id", row.getString(NUMBER));
					item.put("ParentId", row.getString(PARENT_ID));
				} else {
					item.put("OpCode", row.getString(NUMBER));
				}
				items.add(item);
			}
			Map<String, Object> data = new HashMap<>();
			// The key tells the caller which kind of list it received.
			data.put(isFieldSelect() ? "SignFields" : "Operations", items);
			getView().returnDataToParent(data);
		}
		getView().close();
	}

	private boolean isFieldSelect() {
		// Checked at each call; any form other than bd_signfieldselect is treated as the operation
		// picker.
		return FIELD_SELECT.equals(getView().getFormShowParameter().getFormId());
	}
}
