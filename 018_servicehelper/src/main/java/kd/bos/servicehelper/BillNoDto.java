package kd.bos.servicehelper;

import java.io.Serializable;

/**
 * A bill found by its number in the full-text index: the number, the name and number of its entity, and
 * the bill's id.
 */
public class BillNoDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String billNo;
	private final String entityName;
	private final String entityNumber;
	private final Object pkId;

	public BillNoDto(String billNo, String entityName, String entityNumber, Object pkId) {
		this.billNo = billNo;
		this.entityName = entityName;
		this.entityNumber = entityNumber;
		this.pkId = pkId;
	}

	public String getBillNo() {
		return billNo;
	}

	public String getEntityName() {
		return entityName;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public Object getPkId() {
		return pkId;
	}
}
