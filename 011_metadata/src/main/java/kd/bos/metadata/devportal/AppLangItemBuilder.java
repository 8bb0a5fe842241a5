/*
 * Collects localizable entries from application metadata into the builder's locale item list by
 * walking an entity's properties recursively. Simple properties holding a non-empty locale value
 * become LocaleItems with dotted paths. Complex properties recurse into their value, and list
 * properties recurse only into function packet and menu elements, keyed by element ID.
 */
package kd.bos.metadata.devportal;

import java.util.List;

import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.lang.LangItemBuilder;
import kd.bos.metadata.lang.LocaleItem;

/* 
* ClassName: AppLangItemBuilder 
*
* @Description: 业务应用信息-国际化语言资源项构建器
*/
public class AppLangItemBuilder extends LangItemBuilder {
	
	/**
	 * Kept so builderResouces can resolve the entity type of each nested value.
	 */
	private DcBinder binder;
	public AppLangItemBuilder(DcBinder binder) {
		super(binder);
		this.binder=binder;
	}
	
	/**
	 * Paths are built as parentId.propertyName, with the element ID appended for list items; for
	 * example, root, AppMenus and element m1 give root.AppMenus.m1. Elements of other list
	 * properties, or elements with a blank ID, are skipped.
	 */
	@SuppressWarnings({"unchecked","rawtypes"})
	@Override
	public void buildRes(Object currentEntity, String parentId, IDataEntityType currentEntityType) {
		if (currentEntityType == null) {
			return;
		}
		String objId;
		for (IDataEntityProperty p : currentEntityType.getProperties()) {
			String Id = parentId + "." + p.getName();
			Object val = p.getValue(currentEntity);

			if (p instanceof ISimpleProperty) {
				if (val instanceof ILocaleValue && ((ILocaleValue)val).size() > 0) {
					LocaleItem item = new LocaleItem();
					item.setId(Id);
					item.setDataEntity(currentEntity);
					item.setProperty((ISimpleProperty) p);
					getLocaleItems().add(item);
				}
				continue;
			} else if (p instanceof IComplexProperty) {
				builderResouces(val, Id, null);
				continue;
			}
			// Properties that are neither simple nor complex are treated as lists, and a null
			// value is skipped.
			if (((List) val == null))
				continue;
			
			for (Object objVal : (List) val) {
				objId = null;
				if ("AppFunctionPackets".equals(p.getName())) {
					AppFunctionPacketElement func = (AppFunctionPacketElement) objVal;
					objId = func.getId();
				} else if ("AppMenus".equals(p.getName())) {
					AppMenuElement func = (AppMenuElement) objVal;
					objId = func.getId();
				}
				if (StringUtils.isNotBlank(objId))
					builderResouces(objVal, parentId + "." + p.getName() + "." + objId, null);
			}
		}
	}

	/**
	 * Every call here passes a null base entity, so the default shouldCompare returns false and
	 * recursion goes back into this class's buildRes.
	 */
	private void builderResouces(Object currentEntity, String parentId, Object baseEntity) {
		if (currentEntity == null) {
			return;
		}
		IDataEntityType currentEntityType = binder.getDataEntityType(currentEntity);
		if (shouldCompare(currentEntityType, baseEntity)) {
			buildRes(currentEntity, parentId, baseEntity, currentEntityType);
		} else {
			buildRes(currentEntity, parentId, currentEntityType);
		}
	}

	/**
	 * True only when a base entity exists and the binder reports the same type instance for both.
	 */
	protected boolean shouldCompare(IDataEntityType currentEntityType, Object baseEntity) {
		if (baseEntity != null) {
			IDataEntityType baseEntityType = binder.getDataEntityType(baseEntity);
			if (currentEntityType == baseEntityType)
				return true;
		}
		return false;
	}
}
