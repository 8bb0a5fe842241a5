/*
 * A report column that extends the captioned column with a field key, a text alignment, a merge
 * flag and a list of child columns. Each child may itself be a group, so headers can nest to any
 * depth. ReportTaskResult walks these children recursively to list the plain columns in display
 * order.
 */
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.IColumnGroup;

/**
 * A group of report columns under one header; the group's cells may be merged.
 */
public class ReportColumnGroup extends AbstractReportColumn implements IColumnGroup {

	private static final long serialVersionUID = 1L;

	private String fieldKey;
	private String textAlign;
	private boolean merge;
	/**
	 * Starts empty rather than null, so callers can add to getChildren directly; setChildren
	 * replaces the list with whatever is passed in.
	 */
	private List<AbstractReportColumn> children = new ArrayList<>();

	@SimplePropertyAttribute
	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	@SimplePropertyAttribute
	public String getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	@SimplePropertyAttribute
	public boolean isMerge() {
		return merge;
	}

	public void setMerge(boolean merge) {
		this.merge = merge;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = AbstractReportColumn.class)
	public List<AbstractReportColumn> getChildren() {
		return children;
	}

	public void setChildren(List<AbstractReportColumn> children) {
		this.children = children;
	}
}
