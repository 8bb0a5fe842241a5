/*
 * Basedata property whose constructor fixes the referenced entity to bos_billtype. The lookup of a
 * bill form's default bill type ID is delegated to BillTypeQueryHelper.
 */
package kd.bos.entity.property;

import kd.bos.basedata.query.BillTypeQueryHelper;
import kd.bos.script.annotations.KSObject;

/**
 * 单据类型属性：引用单据类型（bos_billtype）
 */
@KSObject
public class BillTypeProp extends BasedataProp {

	private static final long serialVersionUID = 4102963352197519187L;

	public BillTypeProp() {
		super();
		this.setBaseEntityId("bos_billtype");
	}

	/**
	 * 单据的默认单据类型ID，没有时返回null
	 */
	public Long queryDefaultBillType(String billFormId) {
		return BillTypeQueryHelper.queryDefaultBillTypeId(billFormId);
	}
}
