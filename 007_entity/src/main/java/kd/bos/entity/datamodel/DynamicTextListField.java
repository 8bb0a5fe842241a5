/*
 * A list column that holds its key plus the member columns and the separator used to join their
 * values into one text. The member list reference is stored as passed, without a copy.
 */
package kd.bos.entity.datamodel;

import java.util.List;

/**
 * 合并显示的列表列：把几个字段的值以分隔符连成一个文本显示
 */
public class DynamicTextListField extends ListField {

	private final List<ListField> listFields;
	private final String separator;

	public DynamicTextListField(String key, List<ListField> listFields, String separator) {
		super(key);
		this.listFields = listFields;
		this.separator = separator;
	}

	/**
	 * 合并显示的各字段
	 */
	public List<ListField> getListFields() {
		return listFields;
	}

	public String getSeparator() {
		return separator;
	}
}
