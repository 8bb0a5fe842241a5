package kd.bos.entity;

import kd.bos.script.annotations.KSObject;

/**
 * 被引用的基础资料实体：由被引用实体的完整元数据构建，只保留引用方需要的属性
 */
@KSObject
public class RefEntityType extends BasedataEntityType {

	private static final long serialVersionUID = 4928719307431275529L;

	public RefEntityType() {
	}

	public RefEntityType(String name) {
		super(name);
	}
}
