package kd.bos.entity.property;

/**
 * 字段树节点所属的基础资料类型
 */
public enum BasedataTypeEnum {
	/** 不是基础资料下的节点 */
	None,
	/** 基础资料 */
	BaseData,
	/** 多选基础资料 */
	MulBaseData
}
