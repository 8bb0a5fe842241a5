// Stand-in for the platform's ListTemplateTextColumnDesc: a list column that shows a text template filled with the row's values.
package kd.bos.list.column;

import kd.bos.entity.list.column.AbstractColumnDesc;

public class ListTemplateTextColumnDesc extends AbstractColumnDesc {

	private final String key;
	private final TemplateTextItem templateTextItem;

	public ListTemplateTextColumnDesc(String key, TemplateTextItem templateTextItem) {
		this.key = key;
		this.templateTextItem = templateTextItem;
	}

	@Override
	public String getKey() {
		return key;
	}

	public TemplateTextItem getTemplateTextItem() {
		return templateTextItem;
	}
}
