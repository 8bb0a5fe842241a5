// Stand-in for the platform's portal QueryUtils: the portal's queries on apps (bos_devportal_bizapp), clouds, forms and their app relations.
package kd.bos.newdevportal.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class QueryUtils {

	private static final String BIZAPP = "bos_devportal_bizapp";
	private static final String BIZCLOUD = "bos_devportal_bizcloud";
	private static final String FORMMETA = "bos_formmeta";
	private static final String UNITRELFORM = "bos_devportal_unitrelform";
	private static final String APP_FIELDS = "id,number,name,bizcloud,type,version,deploystatus,image,modifydate";

	/**
	 * The most recently modified apps, at most rows of them.
	 */
	public static DynamicObjectCollection getRecentBizApps(int rows) {
		return QueryServiceHelper.query(BIZAPP, APP_FIELDS, null, "modifydate desc", rows);
	}

	public static DynamicObjectCollection getBizAppsByType(String type) {
		return queryApps(new QFilter("type", "=", type));
	}

	public static DynamicObjectCollection getBizAppsByIsv(String isv) {
		return queryApps(new QFilter("isv", "=", isv));
	}

	public static DynamicObjectCollection getBizAppsByBizCloudAndType(String cloudId, String type) {
		return queryApps(new QFilter("bizcloud", "=", cloudId), new QFilter("type", "=", type));
	}

	public static DynamicObjectCollection getBizAppsByBizCloud(String cloudId, String isv) {
		return queryApps(new QFilter("bizcloud", "=", cloudId), new QFilter("isv", "=", isv));
	}

	/**
	 * Id and name of each of the given clouds.
	 */
	public static DynamicObjectCollection getBizCloudNames(String[] cloudIds) {
		return QueryServiceHelper.query(BIZCLOUD, "id,name", new QFilter[] { new QFilter("id", "in", cloudIds) });
	}

	public static DynamicObjectCollection getFormMetas(QFilter filter, String orderBy, int top) {
		return QueryServiceHelper.query(FORMMETA, "id,number,name,modeltype,modifierid,modifydate,parentid",
				new QFilter[] { filter }, orderBy, top);
	}

	public static DynamicObjectCollection getFormMetasByAppId(String appId) {
		return QueryServiceHelper.query(FORMMETA, "id,number,name,modeltype",
				new QFilter[] { new QFilter("bizappid", "=", appId) });
	}

	/**
	 * The app (bizapp) and function group (bizunit) the form belongs to; null when it has none.
	 */
	public static DynamicObject getBizUnitRelation(String formId) {
		return QueryServiceHelper.queryOne(UNITRELFORM, "bizapp,bizunit", new QFilter[] { new QFilter("form", "=", formId) });
	}

	private static DynamicObjectCollection queryApps(QFilter... filters) {
		return QueryServiceHelper.query(BIZAPP, APP_FIELDS, filters, "number");
	}
}
