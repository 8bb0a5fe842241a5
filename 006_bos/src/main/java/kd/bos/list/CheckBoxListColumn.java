/*
 * Describes a list column for check box fields that carries a display style number and two display
 * texts, and passes them on in two places. When the client column descriptor is built, the style
 * and texts are added to the superclass's editor map, but only when the style is 1. A null text
 * then falls back to a localized default. When list fields are collected, the same three values
 * are copied onto the ListField that the superclass registered under this column's field key.
 */
package kd.bos.list;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;

/**
 * CheckBox列
 * 
 */
public class CheckBoxListColumn extends ListColumn {

	/** o选择时内容 */
	LocaleString oTitle;
	/** x选择时内容 */
	LocaleString xTitle;

	/** 复选框显示方式 */
	int checkBoxItemShowStyle;

	/**
	 * 选择时内容
	 * 
	 * @return LocaleString 多语言字符串
	 */
	@SimplePropertyAttribute
	public LocaleString getOTitle() {
		return oTitle;
	}

	/**
	 * x选择时内容
	 * 
	 * @return LocaleString 多语言字符串
	 */
	@SimplePropertyAttribute
	public LocaleString getXTitle() {
		return xTitle;
	}

	/**
	 * 选择时内容
	 * 
	 * @param oTitle
	 *            LocaleString 多语言字符串
	 */
	public void setOTitle(LocaleString oTitle) {
		this.oTitle = oTitle;
	}

	/**
	 * x选择时内容
	 * 
	 * @param xTitle
	 *            LocaleString 多语言字符串
	 */
	public void setXTitle(LocaleString xTitle) {
		this.xTitle = xTitle;
	}

	/**
	 * 获取复选框显示方式
	 * 
	 * @return checkBoxItemShowStyle
	 */
	@SimplePropertyAttribute
	public int getCheckBoxItemShowStyle() {
		return checkBoxItemShowStyle;
	}

	/**
	 * 设置复选框显示方式
	 * 
	 * @param checkBoxItemShowStyle
	 *            复选框显示方式
	 */
	public void setCheckBoxItemShowStyle(int checkBoxItemShowStyle) {
		this.checkBoxItemShowStyle = checkBoxItemShowStyle;
	}

	@Override
	public Map<String, Object> createColumn(MainEntityType entityType) {
		Map<String, Object> columns = super.createColumn(entityType);
		// The editor map is changed in place, so the entries added below reach the client through
		// the returned columns map.
		Map<String, Object> editor = (Map<String, Object>) columns
				.get("editor");
		// 显示方式为 1 时，向编辑器传入选中/未选中的显示文本
		if (checkBoxItemShowStyle == 1) {
			// The style is always 1 at this point; it is sent so the editor knows which display to
			// use.
			editor.put("s", getCheckBoxItemShowStyle());
			// A null title is replaced by the resource text CheckBoxListColumn_0 from
			// bos-form-core, and the other title by CheckBoxListColumn_1 in the same way.
			editor.put("tt", null == getOTitle() ? ResManager.loadKDString(
					"是", "CheckBoxListColumn_0", "bos-form-core",
					new Object[0]) : getOTitle().toString());
			editor.put("ft", null == getXTitle() ? ResManager.loadKDString(
					"否", "CheckBoxListColumn_1", "bos-form-core",
					new Object[0]) : getXTitle().toString());
		}
		return columns;
	}

	@Override
	public void addFieldSet(Map<String, ListField> fieldSet,
			EntityType entityType, boolean withoutDetailEntry,
			boolean isListShowParameter, boolean isLookUp) {
		super.addFieldSet(fieldSet, entityType, withoutDetailEntry,
				isListShowParameter, isLookUp);
		// The entry is looked up by this column's field key after the superclass has run; if none
		// was registered, nothing is copied.
		ListField listField = fieldSet.get(getFieldKey());
		if (listField != null) {
			listField.setCheckBoxItemShowStyle(getCheckBoxItemShowStyle());
			listField.setOTitle(getOTitle());
			listField.setXTitle(getXTitle());
		}
	}
}
