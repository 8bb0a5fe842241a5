package kd.bos.form.field;

import kd.bos.entity.property.ItemClassProp;

/**
 * 项目分类控件: a basedata field whose basedata type is picked, row by row, in its type field.
 */
public class ItemClassEdit extends BasedataEdit {

	/**
	 * The basedata type chosen in the type field, on that row of the entry (or on the header).
	 */
	public String getBaseEntityId(int rowKey) {
		String typePropName = ((ItemClassProp) getProperty()).getTypePropName();
		Object type = getEntryKey() == null ? getModel().getValue(typePropName) : getModel().getValue(typePropName, rowKey);
		return type == null ? null : type.toString();
	}
}
