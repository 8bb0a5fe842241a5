// Stand-in for the platform's RequiredValidator: reports each checked row whose field value counts as empty.
package kd.bos.entity.validate;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;

public class RequiredValidator extends SingleFieldValidator {

	private final IDataEntityProperty property;
	private final String fieldKey;
	private final String fieldName;
	private final IValueComparator comparator;

	public RequiredValidator(IDataEntityProperty property, String fieldKey, String fieldName, IValueComparator comparator) {
		super(property);
		this.property = property;
		this.fieldKey = fieldKey;
		this.fieldName = fieldName;
		this.comparator = comparator;
	}

	public String getFieldKey() {
		return fieldKey;
	}

	public String getFieldName() {
		return fieldName;
	}

	@Override
	public void validate() {
		for (ExtendedDataEntity dataEntity : getDataEntities()) {
			Object value = property.getValue(dataEntity.getDataEntity());
			if (comparator.isEmpty(value)) {
				addErrorMessage(dataEntity, String.format(
						ResManager.loadKDString("请填写“%s”。", "RequiredValidator_0", "bos-entity-core"), fieldName));
			}
		}
	}
}
