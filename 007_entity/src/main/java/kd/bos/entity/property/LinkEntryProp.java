/*
 * Adds no behaviour to EntryProp; both constructors forward unchanged, the second with the entry
 * name and row type.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.script.annotations.KSObject;

/**
 * 关联分录属性
 */
@KSObject
public class LinkEntryProp extends EntryProp {

	private static final long serialVersionUID = 673361553150574802L;

	public LinkEntryProp() {
		super();
	}

	public LinkEntryProp(String name, DynamicObjectType dynamicItemPropertyType) {
		
		super(name, dynamicItemPropertyType);
	}
}
