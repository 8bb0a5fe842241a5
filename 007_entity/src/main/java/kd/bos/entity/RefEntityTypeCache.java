/*
 * Static helper over the local and global metadata caches. getRefType loads a full RefEntityType
 * on a local miss and stores it locally. getRefTypes maps each referenced number to that full
 * type, or to a subtype cut down to its listed props.
 */
package kd.bos.entity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;

/**
 * 被引用基础资料的实体缓存：完整的引用实体缓存在本地，按引用方需要的属性裁剪后返回
 */
public class RefEntityTypeCache {

	private RefEntityTypeCache() {
	}

	/**
	 * 取各引用的实体，按被引用实体编码索引
	 * 
	 * @param refPropTypes 引用的基础资料及其属性
	 * @param sub 是否按引用的属性裁剪（主键总保留）
	 */
	public static Map<String, DynamicObjectType> getRefTypes(List<RefPropType> refPropTypes, boolean sub) {
		Map<String, DynamicObjectType> types = new HashMap<>(refPropTypes.size());
		for (RefPropType refPropType : refPropTypes) {
			String number = refPropType.getId();
			// Blank ids are skipped. A repeated number overwrites the earlier entry, so the last
			// RefPropType with that number decides.
			if (StringUtils.isBlank(number)) {
				continue;
			}
			RefEntityType refType = getRefType(number);
			if (sub && StringUtils.isNotBlank(refPropType.getProps())) {
				// props is split on commas without trimming; for example, "number,name" gives
				// [number, name].
				types.put(number, refType.getSubEntityType(Arrays.asList(refPropType.getProps().split(","))));
			} else {
				types.put(number, refType);
			}
		}
		return types;
	}

	/**
	 * 完整的引用实体，本地缓存没有时由元数据提供者加载
	 */
	public static RefEntityType getRefType(String number) {
		RefEntityType refType = EntityMetadataLocalCache.getRefDataEntityType(number);
		if (refType == null) {
			refType = EntityMetadataCache.getProvider().getRefEntityType(number);
			// Storing the loaded type locally lets later calls for the same number skip the
			// provider.
			EntityMetadataLocalCache.putRefDataEntityType(refType);
		}
		return refType;
	}
}
