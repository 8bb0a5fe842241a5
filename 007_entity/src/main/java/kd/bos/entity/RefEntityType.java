/*
 * Referenced base data entity type that, when it has no properties of its own, resolves any
 * missing property through the full entity metadata of the same name.
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;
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

	/**
	 * 引用链终止处的实体只有编码、没有属性：其属性按编码从元数据缓存取得（同查询、加载），如过滤字段city.parent.name
	 */
	@Override
	public IDataEntityProperty findProperty(String name) {
		IDataEntityProperty prop = super.findProperty(name);
		// Falls back only when the lookup fails and the property list is empty; a trimmed type
		// with some properties returns null for absent ones.
		return prop == null && getProperties().isEmpty() ? EntityMetadataCache.getDataEntityType(getName()).findProperty(name) : prop;
	}
}
