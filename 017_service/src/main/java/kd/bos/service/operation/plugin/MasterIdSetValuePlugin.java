/*
 * Two hooks share getMasterKey, which gives the master id property name only for base data whose
 * master id type is 1 and whose property name is not blank. onPreparePropertys adds that field to
 * the loaded fields so that beginOperationTransaction, which runs later inside the transaction,
 * can read and set it on each row. Rows whose type lacks the property are skipped.
 */
package kd.bos.service.operation.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.property.BasedataProp;

/**
 * For base data that is its own master (master id type 1), fills an empty master id with the row's own primary
 * key before the row is written.
 */
public class MasterIdSetValuePlugin extends AbstractOperationServicePlugIn {

	private static final int MASTERID_SELF = 1;

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		String masterKey = getMasterKey();
		if (masterKey != null) {
			e.getFieldKeys().add(masterKey);
		}
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		String masterKey = getMasterKey();
		if (masterKey == null) {
			return;
		}
		for (DynamicObject dataEntity : e.getDataEntities()) {
			IDataEntityProperty prop = dataEntity.getDataEntityType().getProperties().get(masterKey);
			// For a base data field, the value is read and written through its reference id
			// property when it has one, so the plain id is set rather than a referenced object.
			if (prop instanceof BasedataProp && ((BasedataProp) prop).getRefIdProp() != null) {
				prop = ((BasedataProp) prop).getRefIdProp();
			}
			if (prop == null) {
				continue;
			}
			Object masterId = prop.getValueFast(dataEntity);
			// Null, blank and "0" all count as unset. For example, a row with master id 0 and
			// primary key 1001 gets master id 1001, while a row already holding 500 keeps it.
			if (masterId == null || StringUtils.isBlank(masterId.toString()) || "0".equals(masterId.toString())) {
				prop.setValueFast(dataEntity, dataEntity.getPkValue());
			}
		}
	}

	private String getMasterKey() {
		if (!(this.billEntityType instanceof BasedataEntityType)) {
			return null;
		}
		BasedataEntityType type = (BasedataEntityType) this.billEntityType;
		return type.getMasteridType() == MASTERID_SELF && StringUtils.isNotBlank(type.getMasteridPropName())
				? type.getMasteridPropName()
				: null;
	}
}
