/*
 * Declares the runtime metadata operations as plain values. Each look-up takes a number, id or key
 * and returns serialized metadata as a String, a List of Strings or a Set. removeCache and the
 * single-form rebuilds return nothing, and every batch rebuild returns a Map keyed by String.
 */
package kd.bos.service.metadata;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The runtime metadata of forms, entities, apps and rules, read from the metadata tables (through a
 * cache) and rebuilt from the design metadata; served by MetadataServiceImpl under this name.
 */
public interface MetadataService {

	String getRuntimeMetadataVersion(String number);

	String getEntityNumberById(String entityId);

	String getAppNumberById(String id);

	String loadAppInfo(String number);

	String getAppMenusInfoByAppId(String number);

	String loadEntityMeta(String number);

	String loadEntityMetaFromCache(String number);

	/**
	 * Overloaded: a table definition is reached either by the entity number together with a key
	 * inside that entity, or by the table's numeric id alone.
	 */
	String loadTableDefine(String entityNumber, String entityKey);

	String loadTableDefine(Long tableId);

	String loadEntityOperationMeta(String number, String operKey);

	List<String> loadEntityAllOperationMeta(String number);

	List<String> loadEntityNetCtrlOperationMeta(String number);

	String loadEntityPrincipalRelationMeta(String number);

	Set<String> loadPermissionItems(String number);

	String loadEntityRuntimeMeta(String entityNumber, int entityMetaType, String key);

	String loadFormMeta(String number);

	String loadClientFormMeta(String number);

	String loadFormConfig(String number);

	String loadFormPluginScriptMeta(String number, String key);

	String loadFormRuntimeMeta(String formId, short formMetaType, String key);

	String loadBaseDataFieldFilterMeta(String entityNumber, String key);

	String loadConvertRule(String ruleId);

	/**
	 * Convert rules are looked up by the pair of source and target entity numbers, in a full form
	 * and an id-only form. The write-back look-ups below take only the target.
	 */
	List<String> loadConvertRules(String sourceEntityNumber, String targetEntityNumber);

	List<String> loadConvertRuleIds(String sourceEntityNumber, String targetEntityNumber);

	String loadWriteBackRule(String ruleId);

	List<String> loadWriteBackRules(String targetEntityNumber);

	List<String> loadWriteBackRuleIds(String targetEntityNumber);

	String loadWriteBackRuleVersion(long verId);

	String loadBalanceRule(String ruleNumber);

	List<String> loadBalanceRuleByBill(String sourceEntityNumber);

	List<String> loadBalanceRuleByBalTable(String balanceTableNumber);

	String loadEarlyWarn(String earlyWarnId);

	String loadWarnSchedule(String warnScheduleId);

	void removeCache(String number);

	void rebuildFormRuntimeMeta(String number);

	void rebuildRuntimeMetaDiffVer(String number);

	Map<String, Object> rebuildAll(boolean forceRebuild);

	/**
	 * Differs from rebuildAll only by the extra diffVer flag passed beside forceRebuild.
	 */
	Map<String, Object> rebuildAllDiffVer(boolean forceRebuild, boolean diffVer);

	Map<String, Object> rebuildByApps(boolean forceRebuild, List<String> rebuildAppParams);

	Map<String, Object> rebuildRunTimeFormMetas(List<String> formIds);

	Map<String, Object> rebuildRunTimeAppMetas(Set<String> appFids);

	Map<String, Object> rebuildVerDiffFormMetasByApps(List<String> appNumbers);

	Map<String, Object> rebuildRunTimeMetas(String appNumber, List<String> formIds);

	String getExportWriter(String formId, long templateId, String pluginClassName, String extenddata);
}
