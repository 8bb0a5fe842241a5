// Stand-in for the platform's BizCloudServiceHelp: cloud lookups over bos_devportal_bizcloud.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizCloudServiceHelp {

	private static final String BIZCLOUD = "bos_devportal_bizcloud";

	public static DynamicObjectCollection getAllBizClouds() {
		return QueryServiceHelper.query(BIZCLOUD, "id,number,name,isv", null, "number");
	}

	/**
	 * The cloud the app belongs to; null for an unknown app.
	 */
	public static DynamicObject getBizCloudByAppID(String appId) {
		AppMetadata app = AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, false);
		return app == null ? null : BusinessDataServiceHelper.loadSingleFromCache(app.getBizCloudID(), BIZCLOUD);
	}

	public static String getIsvByCloudId(String cloudId) {
		DynamicObject cloud = BusinessDataServiceHelper.loadSingleFromCache(cloudId, BIZCLOUD);
		return cloud == null ? null : cloud.getString("isv");
	}
}
