// Stand-in for the platform's BizAppServiceHelp: app lookups (ids, numbers, clouds, app trees) over the app metadata and bos_devportal_bizapp.
package kd.bos.servicehelper.devportal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.devportal.AppElement;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class BizAppServiceHelp {

	private static final String BIZAPP = "bos_devportal_bizapp";
	private static final String BIZCLOUD = "bos_devportal_bizcloud";
	private static final String APP_FIELDS = "id,number,name,bizcloud,type,masterid";

	public static String getAppIdByAppNumber(String appNumber) {
		return AppReader.getAppIdByNumber(appNumber);
	}

	public static String getAppNumByAppId(String appId) {
		return AppReader.getAppNumberById(appId);
	}

	public static String getAppIdByFormNum(String formNumber) {
		String formId = MetadataDao.getIdByNumber(formNumber, MetaCategory.Form);
		return StringUtils.isBlank(formId) ? null : MetadataDao.getAppIdByFormId(formId);
	}

	public static DynamicObject getBizAppByID(String appId) {
		return BusinessDataServiceHelper.loadSingleFromCache(appId, BIZAPP);
	}

	public static DynamicObject getBizAppByFormID(String formId) {
		return getBizAppByID(MetadataDao.getAppIdByFormId(formId));
	}

	public static DynamicObjectCollection getAllBizApps() {
		return QueryServiceHelper.query(BIZAPP, APP_FIELDS, null, "number");
	}

	public static DynamicObjectCollection getAllBizAppsByCloudID(String cloudId) {
		return QueryServiceHelper.query(BIZAPP, APP_FIELDS, new QFilter[] { new QFilter("bizcloud", "=", cloudId) },
				"number");
	}

	public static List<String> getAppsIdByCloudId(String cloudId) {
		List<String> ids = new ArrayList<>();
		for (DynamicObject app : getAllBizAppsByCloudID(cloudId)) {
			ids.add(app.getString("id"));
		}
		return ids;
	}

	/**
	 * One JSON object string (id, number, name) for each app of the cloud.
	 */
	public static List<String> getAppsDesigntimeInfo(String cloudId) {
		List<String> infos = new ArrayList<>();
		for (DynamicObject app : getAllBizAppsByCloudID(cloudId)) {
			JSONObject info = new JSONObject();
			info.put("id", app.getString("id"));
			info.put("number", app.getString("number"));
			info.put("name", app.getString("name"));
			infos.add(info.toJSONString());
		}
		return infos;
	}

	/**
	 * One array for each cloud: the cloud first, then its apps. Names are objects keyed by locale id.
	 */
	public static JSONArray getAllAppInfo() {
		JSONArray groups = new JSONArray();
		Map<String, JSONArray> byCloud = new LinkedHashMap<>();
		for (DynamicObject cloud : BusinessDataServiceHelper.load(BIZCLOUD, "id,name", null, "number")) {
			JSONArray group = new JSONArray();
			group.add(toInfo(cloud, null));
			byCloud.put(cloud.getString("id"), group);
			groups.add(group);
		}
		for (DynamicObject app : BusinessDataServiceHelper.load(BIZAPP, "id,name,bizcloud", null, "number")) {
			DynamicObject cloud = app.getDynamicObject("bizcloud");
			String cloudId = cloud == null ? null : cloud.getString("id");
			JSONArray group = byCloud.get(cloudId);
			if (group != null) {
				group.add(toInfo(app, cloudId));
			}
		}
		return groups;
	}

	/**
	 * A root node with a child for each cloud and, under it, a child for each of its apps. Non-null
	 * arguments restrict the tree to those apps or that cloud or app; type "cloud" stops at the
	 * clouds. A node's data says what it is: "cloud" or "app".
	 */
	public static Object getRuntimeSubsysTree(List<String> appIds, String cloudId, String appId, String type) {
		TreeNode root = new TreeNode("", "0", "");
		Map<String, TreeNode> clouds = new LinkedHashMap<>();
		for (DynamicObject cloud : QueryServiceHelper.query(BIZCLOUD, "id,name", null, "number")) {
			String id = cloud.getString("id");
			if (StringUtils.isBlank(cloudId) || cloudId.equals(id)) {
				TreeNode node = new TreeNode(root.getId(), id, cloud.getString("name"), true);
				node.setData("cloud");
				clouds.put(id, node);
				root.addChild(node);
			}
		}
		if (!"cloud".equals(type)) {
			for (DynamicObject app : getAllBizApps()) {
				String id = app.getString("id");
				TreeNode cloud = clouds.get(app.getString("bizcloud"));
				if (cloud == null || (appIds != null && !appIds.contains(id))
						|| (StringUtils.isNotBlank(appId) && !appId.equals(id))) {
					continue;
				}
				TreeNode node = new TreeNode(cloud.getId(), id, app.getString("name"), false);
				node.setData("app");
				cloud.addChild(node);
			}
		}
		return root;
	}

	/**
	 * The app's runtime information as JSON, built from its design metadata; null for an unknown app.
	 */
	public static String getAppRuntimeInfo(String appNumber) {
		AppMetadata app = AppReader.loadMeta(appNumber, false);
		if (app == null) {
			return null;
		}
		AppElement element = app.getAppElement();
		JSONObject info = new JSONObject();
		info.put("number", app.getNumber());
		info.put("appId", app.getNumber());
		info.put("id", app.getId());
		info.put("cloudId", app.getBizCloudID());
		info.put("seq", element.getSeq());
		info.put("dbRoute", element.getDbRoute());
		info.put("image", element.getImage());
		info.put("homeId", element.getMainFormID());
		info.put("homeNum", element.getMainFormNumber());
		info.put("openType", element.getOpenType());
		info.put("allUserApp", element.getAllUserApp());
		info.put("userType", element.getUserType());
		info.put("orgFunc", element.getOrgFunc());
		info.put("name", app.getName());
		return info.toJSONString();
	}

	/**
	 * The app's menus as a JSON array, in menu order; null for an unknown app.
	 */
	public static String getAppRuntimeMenusInfo(String appNumber) {
		AppMetadata app = AppReader.loadMeta(appNumber, false);
		if (app == null) {
			return null;
		}
		JSONArray menus = new JSONArray();
		for (AppMenuElement menu : app.getAppMenus()) {
			JSONObject info = new JSONObject();
			info.put("id", menu.getId());
			info.put("appId", app.getNumber());
			info.put("seq", menu.getSeq());
			info.put("formId", menu.getFormId());
			info.put("paramType", menu.getParameterType());
			info.put("params", menu.getParameter());
			info.put("openType", menu.getOpenType());
			info.put("permission", menu.getPermission());
			info.put("parentId", menu.getParentId());
			info.put("name", menu.getName());
			menus.add(info);
		}
		return menus.toJSONString();
	}

	/**
	 * The app's SVN location, kept on its app row; null when it has none.
	 */
	public static String getSVNPathByAppId(String appId) {
		return DB.query(DBRoute.meta, "SELECT FSVNPATH FROM T_META_BIZAPP WHERE FID = ?", new Object[] { appId },
				rs -> rs.next() ? rs.getString(1) : null);
	}

	@SuppressWarnings("unchecked")
	private static JSONObject toInfo(DynamicObject obj, String cloudId) {
		JSONObject info = new JSONObject();
		info.put("id", obj.getString("id"));
		Object name = obj.get("name");
		info.put("name", name instanceof Map ? new JSONObject(new LinkedHashMap<String, Object>((Map<String, ?>) name))
				: new JSONObject());
		if (cloudId != null) {
			info.put("cloudid", cloudId);
		}
		return info;
	}
}
