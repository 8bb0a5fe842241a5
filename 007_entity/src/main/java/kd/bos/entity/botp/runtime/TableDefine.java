package kd.bos.entity.botp.runtime;

/**
 * The physical table of an entity or one of its entries: the id that business flow links record the
 * table by, with the entity number and entry key it belongs to (the key equals the number for the
 * bill header).
 */
public class TableDefine {

	private Long tableId;
	private String entityNumber;
	private String entityKey;

	public Long getTableId() {
		return tableId;
	}

	public void setTableId(Long tableId) {
		this.tableId = tableId;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public String getEntityKey() {
		return entityKey;
	}

	public void setEntityKey(String entityKey) {
		this.entityKey = entityKey;
	}
}
