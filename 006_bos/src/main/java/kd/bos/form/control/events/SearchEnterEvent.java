/*
 * Carries the text and target field names of a fuzzy search in the search area. The list
 * constructor reads only the first map in searchFields: the first element of its value list
 * becomes the text, and its fieldName list is appended to fieldNames. The raw searchFields are
 * kept as well, so getSearchFields returns them.
 */
package kd.bos.form.control.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

/**
 * 查询区 模糊查询框 搜索事件
 * 搜索文本通过{@link #getText()} 获取，通过{@link #getFieldNames()} 可以获取设置
 * 过的字段名称
 * {@link kd.bos.form.control.events.SearchEnterListener}
 * 
 */
public class SearchEnterEvent extends EventObject {

	private static final long serialVersionUID = -7295895477030591934L;

	private static final String KEY_VALUE = "value";
	private static final String KEY_FIELDNAME = "fieldName";


	public SearchEnterEvent(Object source) {
		super(source);
	}
	
	public SearchEnterEvent(Object source,List<Map<String, Object>> searchFields) {
		super(source);
		this.setSearchFields(searchFields);
		// With null or empty input, text stays null and fieldNames stays empty, though
		// searchFields is still stored.
		if(searchFields == null || searchFields.isEmpty()){
			return;
		}
		Map<String, Object> map = searchFields.get(0);
		if(map.containsKey(KEY_VALUE)){
			Object value = map.get(KEY_VALUE);
			if(value instanceof List){
				// Only the first entry of the value list is used; a value that is not a List
				// leaves text null.
				this.text = ((List<String>)value).get(0);	
			}
		}
		
		if(map.containsKey(KEY_FIELDNAME)){
			Object fields = map.get(KEY_FIELDNAME);
			if(fields instanceof List){
				// Appends to the list created with the field, so fieldNames is never null.
				this.fieldNames.addAll((List<String>)fields);
			}
		}
		
	}

	public SearchEnterEvent(Object source, String text) {
		super(source);
		this.text = text;
	}

	// 输入内容
	private String text;
	
	// 模糊匹配字段
	private List<String> fieldNames = new ArrayList<String>();
	
	// 查询搜索条件
	private List<Map<String, Object>> searchFields;

	/**
	 * 获取搜索文本
	 * 
	 * @return 搜索文本
	 */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<String> getFieldNames() {
		return fieldNames;
	}
	
	
	public List<Map<String, Object>> getSearchFields() {
		return searchFields;
	}

	public void setSearchFields(List<Map<String, Object>> searchFields) {
		this.searchFields = searchFields;
	}

	/**
	 * @deprecated 请使用{@link SearchEnterListener#getSearchList(SearchEnterEvent)}
	 */
	@Deprecated
	private  List<String> resultList;
	
	@Deprecated
	public List<String> getResultList() {
		return resultList;
	}
	
	@Deprecated
	public void setResultList(List<String> resultList) {
		this.resultList = resultList;
	}

}
