package kd.bos.service.botp.convert.mapping;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.botp.FieldSumType;
import kd.bos.entity.property.LinkEntryProp;
import kd.bos.service.botp.convert.getvaluemode.IGetValueMode;
import kd.bos.service.botp.convert.unionmode.GetFirstValue;

/**
 * Base of the mappings that fill a column of the link rows ("billhead_lk_sbillid") from the one
 * source row a link row records.
 */
abstract class LinkRowMapping extends MappingField {

	protected LinkRowMapping(LinkEntryProp linkEntryProp, String columnSuffix, IGetValueMode valueMode) {
		String linkKey = linkEntryProp.getName();
		DynamicProperty column = (DynamicProperty) linkEntryProp.getDynamicCollectionItemPropertyType()
				.getProperties().get(linkKey + "_" + columnSuffix);
		this.fieldMapItem = new FieldMapItem();
		this.fieldMapItem.setTargetFieldKey(column.getName());
		this.fieldMapItem.setFieldSumType(FieldSumType.First);
		setTargetFieldProp(column);
		this.unionMode = new GetFirstValue();
		this.unionMode.setValueMode(valueMode);
		this.vars.addAll(valueMode.getVars());
	}
}
