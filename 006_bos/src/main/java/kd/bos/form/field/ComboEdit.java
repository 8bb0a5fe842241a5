package kd.bos.form.field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.script.annotations.KSMethod;

/**
 * 下拉列表控件: a field edited by picking one of a list of items. The items are those of the combo
 * field, or the ones a plug-in set; a posted value that is not one of them is refused.
 */
public class ComboEdit extends FieldEdit {

	private List<ComboItem> comboItems;

	/**
	 * Shows these items instead of the field's own, and takes only their values from now on.
	 */
	@KSMethod
	public void setComboItems(List<ComboItem> comboItems) {
		this.comboItems = comboItems;
		List<List<Object>> store = new ArrayList<>();
		if (comboItems != null) {
			for (ComboItem item : comboItems) {
				store.add(new ArrayList<>(Arrays.asList(item.getValue(), item.getCaption(), null)));
			}
		}
		if (getEntryKey() != null) {
			clientViewProxy.invokeControlMethod(getEntryKey(), "setColEditorProp", getKey(), "st", store);
		} else {
			Map<String, Object> prop = new HashMap<>(1);
			prop.put("st", store);
			getView().updateControlMetadata(getKey(), prop);
		}
	}

	@Override
	protected boolean postDataCheck(Object value) {
		if (value == null || StringUtils.isBlank(value.toString())) {
			return true;
		}
		Set<String> items = getComboValues();
		if (items.isEmpty() || checkComboValueLegal(value.toString(), items)) {
			return true;
		}
		postErrorMessage = String.format(ResManager.loadKDString("值%s不在下拉列表的选项中。", "ComboEdit_0", "bos-form-core"),
				value);
		return false;
	}

	/**
	 * Whether the value is one of the items.
	 */
	protected boolean checkComboValueLegal(String value, Set<String> comboItems) {
		return comboItems.contains(value);
	}

	private Set<String> getComboValues() {
		Set<String> values = new HashSet<>();
		if (comboItems != null) {
			for (ComboItem item : comboItems) {
				values.add(item.getValue());
			}
			return values;
		}
		IDataEntityProperty property = getProperty();
		if (property instanceof ComboProp) {
			for (ValueMapItem item : ((ComboProp) property).getComboItems()) {
				values.add(item.getValue());
			}
		}
		return values;
	}
}
