/*
 * Id column created by ModifierProp.createRefIDProp, keeping a link back to the modifier property
 * that produced it.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IModifierProperty;

public class ModifierIdProp extends LongProp implements IModifierProperty{
	private static final long serialVersionUID = 6290930896162687149L;

	private ModifierProp modifierProp;

	/**
	 * The no-argument form leaves modifierProp null.
	 */
	public ModifierIdProp()
	{
		
	}
	/**
	 * 构造器.<br>
	 * 
	 * @param isrefId
	 *            <li>是否是引用基础资料ID的维度字段
	 * @param modifierProp
	 * 			  <li>修改人参照属性
	 */
	public ModifierIdProp(boolean isrefId, ModifierProp modifierProp) {
		super(isrefId);
		this.modifierProp = modifierProp;
	}
	
	public ModifierProp getModifierProp() {
		return modifierProp;
	}
}
