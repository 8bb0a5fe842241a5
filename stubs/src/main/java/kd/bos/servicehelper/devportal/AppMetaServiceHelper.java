// Stand-in for the platform's AppMetaServiceHelper: app metadata by id, kept as XML in the app cache, and app deployment.
package kd.bos.servicehelper.devportal;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppReader;

public class AppMetaServiceHelper {

	private static final String APP_MODEL = "AppModel";

	/**
	 * The app's metadata, design or runtime; read once and then kept in the app cache as XML. Null
	 * for an unknown app.
	 */
	public static AppMetadata loadAppMetadataFromCacheById(String appId, boolean runtime) {
		MetadataSerializer serializer = new MetadataSerializer(APP_MODEL);
		String xml = MetadataDao.getAppCacheById(appId, runtime);
		if (StringUtils.isNotBlank(xml)) {
			return (AppMetadata) serializer.deserializeFromXml(xml, null);
		}
		AppMetadata appMeta = AppReader.loadMeta(appId, runtime);
		if (appMeta != null) {
			MetadataDao.putAppCache(appId, serializer.buildDiffXml(appMeta, null, false), runtime);
		}
		return appMeta;
	}

	public static AppFunctionPacketElement getFunctionPacketById(String functionPacketId, String appId, boolean runtime) {
		AppMetadata appMeta = loadAppMetadataFromCacheById(appId, runtime);
		Map<String, AppFunctionPacketElement> funcs = appMeta == null ? null : appMeta.getMapFuncs();
		return funcs == null ? null : funcs.get(functionPacketId);
	}

	public static String getIsvByAppId(String appId) {
		AppMetadata appMeta = loadAppMetadataFromCacheById(appId, false);
		return appMeta == null ? null : appMeta.getIsv();
	}

	/**
	 * The developer (ISV) this environment works as.
	 */
	public static String getDeveloperInfo() {
		return ISVService.getISVInfo().getId();
	}

	public static List<String> deployAppMetadata(String content) {
		return MetadataDao.deployAppMetadata(content);
	}

	/**
	 * The app's metadata as JSON, with every language's texts; only what differs from baseMeta when
	 * one is given.
	 */
	public static String serializeToJSONString(AppMetadata appMeta, AppMetadata baseMeta) {
		DcJsonSerializer serializer = new DcJsonSerializer(new MetadataSerializer(APP_MODEL).getBinder());
		serializer.setIsLocaleValueFull(true);
		return serializer.serializeToString(appMeta, baseMeta);
	}
}
