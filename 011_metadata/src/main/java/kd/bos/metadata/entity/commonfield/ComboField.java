/*
 * Describes a single-choice field. Its items become ValueMapItems on the ComboProp for runtime and
 * small maps for the client editor, both in list order. The same default string goes to the prop
 * twice, as plain text and as a constant FieldDefValue.
 */
package kd.bos.metadata.entity.commonfield;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;

/**
 * A field whose value is one of its items; the value is stored as text of at most maxLength.
 */
public class ComboField extends Field<ComboProp> {

	/**
	 * Kept in list order. Both builders follow this order and never sort by seq. An empty list
	 * gives an empty item list on the prop and in the editor.
	 */
	private List<ComboItem> items = new ArrayList<>();
	private int maxLength = 100;
	private String defValue;
	private int privacyType;

	@CollectionPropertyAttribute(collectionItemPropertyType = ComboItem.class)
	public List<ComboItem> getItems() {
		return items;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("100")
	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@SimplePropertyAttribute
	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	@SimplePropertyAttribute
	public int getPrivacyType() {
		return privacyType;
	}

	public void setPrivacyType(int privacyType) {
		this.privacyType = privacyType;
	}

	@Override
	public int getFieldDBType() {
		return Types.VARCHAR;
	}

	@Override
	protected ComboProp createDynamicProperty() {
		return new ComboProp();
	}

	@Override
	protected void setDynamicProperty(ComboProp prop) {
		super.setDynamicProperty(prop);
		prop.setDefValue(defValue);
		// the default is an item's value as it stands, even one that names a context variable (#CurrentDate#)
		FieldDefValue constant = new FieldDefValue();
		constant.setConstValue(defValue);
		prop.setDefValue2(constant);
		// Each ComboItem becomes a new ValueMapItem of its image key, value and caption, with its
		// visibility copied, so the prop holds its own list rather than these items.
		List<ValueMapItem> valueItems = new ArrayList<>(items.size());
		for (ComboItem item : items) {
			ValueMapItem valueItem = new ValueMapItem(item.getImageKey(), item.getValue(), item.getCaption());
			valueItem.setItemVisible(item.isItemVisible());
			valueItems.add(valueItem);
		}
		prop.setComboItems(valueItems);
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		editor.put("type", "combo");
		List<Map<String, Object>> comboItems = new ArrayList<>(items.size());
		for (ComboItem item : items) {
			// Only value, caption and visibility (as "vi") reach the client; image key and seq are
			// left out. For example, a hidden item with value "A" and caption "Yes" gives value A,
			// caption Yes and vi false.
			Map<String, Object> comboItem = new java.util.HashMap<>(4);
			comboItem.put("value", item.getValue());
			comboItem.put("caption", item.getCaption());
			comboItem.put("vi", item.isItemVisible());
			comboItems.add(comboItem);
		}
		editor.put("items", comboItems);
		return editor;
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new ComboEdit();
	}

	@Override
	public String getFilterControlType() {
		return "enum";
	}
}
