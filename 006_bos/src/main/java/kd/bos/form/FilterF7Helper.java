package kd.bos.form;

import kd.bos.filter.FilterColumn;
import kd.bos.list.ListShowParameter;

/**
 * The F7 list a filter panel opens to pick base data for one of its columns. Its close callback
 * goes back to the panel with the action id "method$fieldName$clientType$rowIndex", which the
 * panel's helper splits again.
 */
public class FilterF7Helper extends ListShowParameter {

	private static final String SEPARATOR = "$";

	private static final String SOURCE_BILL_FORM_ID = "filterBillFormId";

	private FilterColumn filterColumn;

	private String refPropKey;

	private String callBackMethod;

	private int clientType;

	private int rowIndex;

	public FilterF7Helper() {
		super();
	}

	/**
	 * An F7 for the column, whose picked rows are handed to the client method given.
	 */
	public FilterF7Helper(FilterColumn filterColumn, String callBackMethod, String controlKey) {
		super();
		this.filterColumn = filterColumn;
		this.callBackMethod = callBackMethod;
		CloseCallBack closeCallBack = new CloseCallBack();
		closeCallBack.setControlKey(controlKey);
		setCloseCallBack(closeCallBack);
		updateActionId();
	}

	/**
	 * The base data the F7 lists.
	 */
	public void setF7BillFormId(String billFormId) {
		super.setBillFormId(billFormId);
	}

	/**
	 * The bill form whose filter panel opened the F7; the F7 keeps listing its base data.
	 */
	@Override
	public void setBillFormId(String billFormId) {
		setCustomParam(SOURCE_BILL_FORM_ID, billFormId);
	}

	public FilterColumn getFilterColumn() {
		return filterColumn;
	}

	public String getRefPropKey() {
		return refPropKey;
	}

	public void setRefPropKey(String refPropKey) {
		this.refPropKey = refPropKey;
	}

	public void setMulti(boolean isMulti) {
		setMultiSelect(isMulti);
	}

	public void setSelectedIds(String[] selectedIds) {
		setSelectedRows(selectedIds);
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
		updateActionId();
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
		updateActionId();
	}

	private void updateActionId() {
		if (getCloseCallBack() != null && filterColumn != null) {
			getCloseCallBack().setActionId(callBackMethod + SEPARATOR + filterColumn.getFieldName() + SEPARATOR
					+ clientType + SEPARATOR + rowIndex);
		}
	}
}
