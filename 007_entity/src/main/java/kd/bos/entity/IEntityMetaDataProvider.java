/*
 * Contract a metadata source implements to serve runtime metadata by number or id: app and menu
 * info, main and referenced entity types, operations, link configuration, BOTP table definitions,
 * permission settings and org relation configs. RefEntityTypeCache calls getRefEntityType through
 * EntityMetadataCache.getProvider() when its local cache misses.
 */
package kd.bos.entity;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.property.org.OrgRelationConfig;

/**
 * 运行期元数据的提供者：应用、实体、操作、关联配置、权限控制及表定义
 */
public interface IEntityMetaDataProvider {

	String getRuntimeMetadataVersion(String number);

	AppInfo getAppInfo(String number);

	List<AppMenuInfo> getAppMenusInfoByAppId(String number);

	AppMenuInfo getAppMenuInfo(String appNumber, String menuId);

	MainEntityType getDataEntityType(String number);

	RefEntityType getRefEntityType(String number);

	String getEntityNumberById(String entityId);

	String getAppNumberById(String id);

	/**
	 * getDataEntityOperate is overloaded: with an operation key it returns that one operation's
	 * map, and without one it returns the list of all operations.
	 */
	Map<String, Object> getDataEntityOperate(String entityNumber, String operKey);

	Operations getDataEntityOperations(String entityNumber);

	List<Map<String, Object>> getDataEntityOperate(String entityNumber);

	Map<String, List<Map<String, Object>>> getDataEntityNetCtrlOperate(String entityNumber);

	DynamicObjectType getSubDataEntityType(String entityNumber, Collection<String> properties);

	FilterCondition getBaseDataFieldFilterMeta(String entityNumber, String key);

	String getPluginScripts(String scriptName);

	List<String> getFeatureEnabledEntity(String entityNumber, String featureName);

	LinkSetElement getLinkSet(String entityNumber);

	/**
	 * A table definition can be reached by entity number plus entity key, or directly by table id.
	 */
	TableDefine loadTableDefine(String entityNumber, String entityKey);

	TableDefine loadTableDefine(Long tableId);

	PermissionControlType getPermissionControlType(String entityNumber);

	Set<String> getPermissionItems(String entityNumber);

	Map<String, OrgRelationConfig> getDataEntityPrincipalRelation(String entityNumber);
}
