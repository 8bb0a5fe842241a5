package kd.bos.service.metadata;

/**
 * Diagnostics of metadata for administrators (or any user when metadata.debug is on): design and runtime
 * metadata, cache contents, the jar and class a class comes from, differences of versions, rules.
 */
public interface DebugMetadataService {

	String getDesignerMetadata(String formId, String designerMetaType, String lang);

	String getEntityMetadata(String entiyId);

	String getFormMetadata(String formId);

	String getEntityOperateFromCache(String number, String operKey);

	String getJarInfo(String jarname);

	String getClassUrl(String className);

	String getMetaByLocalCache(String methodName, Object[] params);

	String getMetaByRedisCache(String method, Object[] params);

	String getCheckFormInfoList(String appnumbers);

	String getFormAndEntityMetadataDiff(String number, String type, String day);

	String getBotpRule(String ruleId, String type, String cacheType);

	String getAppMetadataByID(String appID);
}
