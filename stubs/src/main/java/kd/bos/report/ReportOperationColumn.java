// Stand-in for the platform's ReportOperationColumn: a column of a report list that shows operation links for each row.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ColumnStyle;
import kd.bos.form.operatecol.OperationColItem;

public class ReportOperationColumn extends AbstractReportColumn {

	private static final long serialVersionUID = 1L;

	private String fieldKey;
	private LocaleString width;
	private boolean hide;
	private int operationColumnShowStyle;
	private List<OperationColItem> operationColItems = new ArrayList<>();
	private ColumnStyle style;

	public String getFieldKey() {
		return fieldKey;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public LocaleString getWidth() {
		return width;
	}

	public void setWidth(LocaleString width) {
		this.width = width;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	/** How the links show: 0 as links, 1 as buttons. */
	public int getOperationColumnShowStyle() {
		return operationColumnShowStyle;
	}

	public void setOperationColumnShowStyle(int operationColumnShowStyle) {
		this.operationColumnShowStyle = operationColumnShowStyle;
	}

	public List<OperationColItem> getOperationColItems() {
		return operationColItems;
	}

	public void setOperationColItems(List<OperationColItem> operationColItems) {
		this.operationColItems = operationColItems;
	}

	public void setStyle(ColumnStyle style) {
		this.style = style;
	}

	@Override
	public Map<String, Object> createColumn() {
		Map<String, Object> column = super.createColumn();
		column.put("dataIndex", fieldKey);
		column.put("w", width);
		column.put("hidden", hide);
		column.put("opstyle", operationColumnShowStyle);
		column.put("items", operationColItems);
		return column;
	}
}
