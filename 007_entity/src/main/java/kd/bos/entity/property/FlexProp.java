package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IRegisterFlexPropertyListener;
import kd.bos.entity.datamodel.events.RegisterFlexPropertyArgs;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 弹性域（辅助属性）属性：值为弹性域数据，其维度由弹性域类型决定；维度的可用范围取自关联的基础资料字段
 */
@KSObject
public class FlexProp extends BasedataProp {

	private static final long serialVersionUID = -5006735357431853716L;

	private int flexTypeId;
	private String basePropertyKey;

	public FlexProp() {
		super();
		this.filterControlType = "flex";
	}

	/**
	 * 弹性域类型ID
	 */
	@KSMethod
	@SimplePropertyAttribute
	public int getFlexTypeId() {
		return flexTypeId;
	}

	public void setFlexTypeId(int flexTypeId) {
		this.flexTypeId = flexTypeId;
	}

	/**
	 * 关联的基础资料字段：其数据决定可用的维度
	 */
	@KSMethod
	@SimplePropertyAttribute
	public String getBasePropertyKey() {
		return basePropertyKey;
	}

	public void setBasePropertyKey(String basePropertyKey) {
		this.basePropertyKey = basePropertyKey;
	}

	/**
	 * 弹性域数据（含各维度列）的实体
	 */
	public DynamicObjectType getFlexDataType() {
		return EntityMetadataCache.getDataEntityType(FlexEntityMetaUtils.getFlexType(flexTypeId).getFormNumber());
	}

	/**
	 * 把弹性域类型的各维度展开为字段（名称为 $$前缀__弹性域字段），逐个通知监听者
	 */
	public void extendFlexProperties(String prefix, IRegisterFlexPropertyListener listener) {
		for (FlexProperty flexProperty : FlexEntityMetaUtils.getFlexProperties(flexTypeId)) {
			DynamicProperty dimensionProp = FlexEntityMetaUtils.createProperty(prefix, flexProperty);
			listener.registerProperty(new RegisterFlexPropertyArgs(
					dimensionProp instanceof BasedataProp ? dimensionProp : null, dimensionProp, dimensionProp));
		}
	}
}
