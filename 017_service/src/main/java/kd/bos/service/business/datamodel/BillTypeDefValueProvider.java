package kd.bos.service.business.datamodel;

import kd.bos.entity.datamodel.DefaultDefValueProvider;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.IFieldHandle;

/**
 * Default-value provider of a new bill of a given bill type: the bill type field defaults to that
 * type, every other field to the platform default.
 */
public class BillTypeDefValueProvider extends DefaultDefValueProvider {

	private Long billTypeId;

	public BillTypeDefValueProvider(Long billTypeId) {
		this.billTypeId = billTypeId;
	}

	@Override
	public Object getDefValue(IFieldHandle fieldProp) {
		if (fieldProp instanceof BillTypeProp) {
			return billTypeId;
		}
		return super.getDefValue(fieldProp);
	}
}
