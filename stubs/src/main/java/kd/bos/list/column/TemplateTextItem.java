// Stand-in for the platform's TemplateTextItem: a text template with #{name} placeholders and the values put in them.
package kd.bos.list.column;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TemplateTextItem {

	private String tem;
	private List<Map<String, Object>> data = new ArrayList<>();

	public TemplateTextItem() {
	}

	public TemplateTextItem(String tem, List<Map<String, Object>> data) {
		this.tem = tem;
		this.data = data;
	}

	public String getTem() {
		return tem;
	}

	public void setTem(String tem) {
		this.tem = tem;
	}

	/** The values, each a map with the placeholder name under "key" and its text under "text". */
	public List<Map<String, Object>> getData() {
		return data;
	}

	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}
}
