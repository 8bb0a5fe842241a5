/*
 * Identifies one assignment in progress by the exact data entity and property objects, so a stack
 * of these can detect a repeated assignment to the same cell.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * 正在赋值的单元：数据包及属性；同一数据包的同一属性为同一单元
 */
public class SetValueCallInfo {

	private final DynamicObject dataEntity;
	private final DynamicProperty property;

	public SetValueCallInfo(DynamicObject dataEntity, DynamicProperty property) {
		this.dataEntity = dataEntity;
		this.property = property;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SetValueCallInfo)) {
			return false;
		}
		SetValueCallInfo other = (SetValueCallInfo) obj;
		// Compares references, not equals(), so two data packages with equal contents are still
		// different cells.
		return dataEntity == other.dataEntity && property == other.property;
	}

	@Override
	public int hashCode() {
		// Uses identity hashes to agree with the reference comparison in equals.
		return System.identityHashCode(dataEntity) * 31 + System.identityHashCode(property);
	}
}
