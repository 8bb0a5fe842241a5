/*
 * Restricts selection of a referenced base-data field to master records: when the referenced type
 * has a nonzero master id type and a non-blank master id property name, the condition id = that
 * property is ANDed into the parent's filter. If the parent returned no FilterBuilder, a new one
 * holding only this condition is created on the referenced type.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.orm.query.QFilter;

/**
 * <P>Description: 基础资料主数据参照属性.
 * 
 * 
 * <p>
 */
public class MasterBasedataProp extends BasedataProp {

	private static final long serialVersionUID = -8588583699089577934L;

	@Override
	public FilterBuilder buildCoreFilter(IDataModel model) {
		FilterBuilder filterBuilder = super.buildCoreFilter(model);
		BasedataEntityType refBDType = (BasedataEntityType) getComplexType();
		if (refBDType.getMasteridType() != 0
				&& StringUtils.isNotBlank(refBDType.getMasteridPropName())) {
			String exp = "id = " + refBDType.getMasteridPropName();
			QFilter qFilter = QFilter.of(exp);
			if (filterBuilder == null) {
				filterBuilder = new FilterBuilder(refBDType);
				filterBuilder.setQFilter(qFilter);
			} else {
				filterBuilder.getQFilter().and(qFilter);
			}
		}
		return filterBuilder;
	}

}
