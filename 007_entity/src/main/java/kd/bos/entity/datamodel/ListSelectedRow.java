package kd.bos.entity.datamodel;

import java.util.Objects;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One row selected in a list: the bill's primary key, and for entry lists the entry and sub-entry row
 * keys, with the bill's number, name, status, main organization and bill type as the list showed them.
 */
public class ListSelectedRow {

	private Object primaryKeyValue;
	private Object queryEntityPrimayKeyValue;
	private Object entryPrimaryKeyValue;
	private String entryEntityKey;
	private Object subEntryPrimaryKeyValue;
	private String subEntryEntityKey;
	private String number;
	private String name;
	private String billNo;
	private String billStatus;
	private long mainOrgId;
	private Long billTypeID;
	private int rowKey;
	private int pageIndex;

	public ListSelectedRow() {
	}

	public ListSelectedRow(Object primaryKeyValue) {
		this.primaryKeyValue = primaryKeyValue;
	}

	/**
	 * @param longPk the key field is a long one: a key given as text or another number is kept as a Long
	 */
	public ListSelectedRow(Object primaryKeyValue, boolean longPk) {
		if (longPk && primaryKeyValue != null && !(primaryKeyValue instanceof Long)) {
			primaryKeyValue = Long.valueOf(primaryKeyValue.toString());
		}
		this.primaryKeyValue = primaryKeyValue;
	}

	@SimplePropertyAttribute
	public Object getPrimaryKeyValue() {
		return primaryKeyValue;
	}

	public void setPrimaryKeyValue(Object primaryKeyValue) {
		this.primaryKeyValue = toLongKey(primaryKeyValue);
	}

	/**
	 * A whole-number key read back from JSON, or from the client, comes as the narrowest number; keys are long, as
	 * the source query gives them, so that the conversion reports a bill once.
	 */
	public static Object toLongKey(Object key) {
		return key instanceof Integer ? Long.valueOf((Integer) key) : key;
	}

	@SimplePropertyAttribute
	public Object getQueryEntityPrimayKeyValue() {
		return queryEntityPrimayKeyValue;
	}

	public void setQueryEntityPrimayKeyValue(Object queryEntityPrimayKeyValue) {
		this.queryEntityPrimayKeyValue = queryEntityPrimayKeyValue;
	}

	@SimplePropertyAttribute
	public Object getEntryPrimaryKeyValue() {
		return entryPrimaryKeyValue;
	}

	public void setEntryPrimaryKeyValue(Object entryPrimaryKeyValue) {
		this.entryPrimaryKeyValue = entryPrimaryKeyValue;
	}

	@SimplePropertyAttribute
	public String getEntryEntityKey() {
		return entryEntityKey;
	}

	public void setEntryEntityKey(String entryEntityKey) {
		this.entryEntityKey = entryEntityKey;
	}

	@SimplePropertyAttribute
	public Object getSubEntryPrimaryKeyValue() {
		return subEntryPrimaryKeyValue;
	}

	public void setSubEntryPrimaryKeyValue(Object subEntryPrimaryKeyValue) {
		this.subEntryPrimaryKeyValue = subEntryPrimaryKeyValue;
	}

	@SimplePropertyAttribute
	public String getSubEntryEntityKey() {
		return subEntryEntityKey;
	}

	public void setSubEntryEntityKey(String subEntryEntityKey) {
		this.subEntryEntityKey = subEntryEntityKey;
	}

	@SimplePropertyAttribute
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@SimplePropertyAttribute
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@SimplePropertyAttribute
	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	@SimplePropertyAttribute
	public String getBillStatus() {
		return billStatus;
	}

	public void setBillStatus(String billStatus) {
		this.billStatus = billStatus;
	}

	@SimplePropertyAttribute
	public long getMainOrgId() {
		return mainOrgId;
	}

	public void setMainOrgId(long mainOrgId) {
		this.mainOrgId = mainOrgId;
	}

	@SimplePropertyAttribute
	public Long getBillTypeID() {
		return billTypeID;
	}

	public void setBillTypeID(Long billTypeID) {
		this.billTypeID = billTypeID;
	}

	@SimplePropertyAttribute
	public int getRowKey() {
		return rowKey;
	}

	public void setRowKey(int rowKey) {
		this.rowKey = rowKey;
	}

	@SimplePropertyAttribute
	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * Two selected rows are the same row when their bill, entry row and sub-entry row keys are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ListSelectedRow)) {
			return false;
		}
		ListSelectedRow other = (ListSelectedRow) obj;
		return Objects.equals(primaryKeyValue, other.primaryKeyValue)
				&& Objects.equals(entryPrimaryKeyValue, other.entryPrimaryKeyValue)
				&& Objects.equals(subEntryPrimaryKeyValue, other.subEntryPrimaryKeyValue);
	}

	@Override
	public int hashCode() {
		return Objects.hash(primaryKeyValue, entryPrimaryKeyValue, subEntryPrimaryKeyValue);
	}
}
