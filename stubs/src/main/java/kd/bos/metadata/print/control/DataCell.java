// Stand-in for the platform's print DataCell: a cell of a print data grid row, a field ("field"), a statistic ("stat") or a fixed text.
package kd.bos.metadata.print.control;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class DataCell extends BaseControl<Object> {

	private String cellType;
	private String bindField;

	@SimplePropertyAttribute
	public String getCellType() {
		return cellType;
	}

	public void setCellType(String cellType) {
		this.cellType = cellType;
	}

	@SimplePropertyAttribute
	public String getBindField() {
		return bindField;
	}

	public void setBindField(String bindField) {
		this.bindField = bindField;
	}
}
