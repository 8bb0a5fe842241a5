package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The rows selected in a list, in selection order. The clear flag marks an empty selection that is
 * meant to clear the field it is returned to.
 */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {

	private static final long serialVersionUID = 1L;

	private boolean clearFlag;

	@SimplePropertyAttribute
	public boolean isClearFlag() {
		return clearFlag;
	}

	public void setClearFlag(boolean clearFlag) {
		this.clearFlag = clearFlag;
	}

	/**
	 * The distinct bill keys of the selected rows, in selection order.
	 */
	public Object[] getPrimaryKeyValues() {
		Set<Object> pks = new LinkedHashSet<>();
		for (ListSelectedRow row : this) {
			pks.add(row.getPrimaryKeyValue());
		}
		return pks.toArray();
	}

	/**
	 * One row a bill: the first selected row of each bill, without its entry keys.
	 */
	public ListSelectedRowCollection getBillListSelectedRowCollection() {
		ListSelectedRowCollection bills = new ListSelectedRowCollection();
		Set<Object> pks = new LinkedHashSet<>();
		for (ListSelectedRow row : this) {
			if (pks.add(row.getPrimaryKeyValue())) {
				ListSelectedRow billRow = new ListSelectedRow(row.getPrimaryKeyValue());
				billRow.setQueryEntityPrimayKeyValue(row.getQueryEntityPrimayKeyValue());
				billRow.setNumber(row.getNumber());
				billRow.setName(row.getName());
				billRow.setBillNo(row.getBillNo());
				billRow.setBillStatus(row.getBillStatus());
				billRow.setMainOrgId(row.getMainOrgId());
				billRow.setBillTypeID(row.getBillTypeID());
				billRow.setRowKey(row.getRowKey());
				billRow.setPageIndex(row.getPageIndex());
				bills.add(billRow);
			}
		}
		bills.setClearFlag(clearFlag);
		return bills;
	}
}
