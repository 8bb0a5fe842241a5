/*
 * Holds the blacklist content: disabled cloud, app and form ids, plus menu and function-pack id
 * lists per app. The whole object is what ProductFileServiceHelper serializes into a blacklist
 * file. Setters store the given collections by reference, and getters return the live fields.
 * buildCacheData reshapes the content into one JSON string per cloud. It looks up numbers and
 * owning app and cloud ids in the meta tables, nests apps under clouds and forms under apps, and
 * drops anything whose app or cloud is not found. Function-pack lists take no part in it.
 */
package kd.bos.productmodel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

/**
 * 产品模式黑名单：禁用的云、应用、表单，以及各应用禁用的菜单和功能包（黑名单文件的内容）
 */
public class ProductBlackList {

	private static final String KEY_FORBIDALL = "forbidall";
	private static final String KEY_BLACKAPP = "blackapp";

	private List<String> cloudBlackList = new ArrayList<>();
	private List<String> appBlackList = new ArrayList<>();
	private List<String> formBlackList = new ArrayList<>();
	private Map<String, List<String>> allAppMenuBlackList = new HashMap<>();
	private Map<String, List<String>> allAppFuncPackBlackList = new HashMap<>();

	public List<String> getCloudBlackList() {
		return cloudBlackList;
	}

	public void setCloudBlackList(List<String> cloudBlackList) {
		this.cloudBlackList = cloudBlackList;
	}

	public List<String> getAppBlackList() {
		return appBlackList;
	}

	public void setAppBlackList(List<String> appBlackList) {
		this.appBlackList = appBlackList;
	}

	public List<String> getFormBlackList() {
		return formBlackList;
	}

	public void setFormBlackList(List<String> formBlackList) {
		this.formBlackList = formBlackList;
	}

	/** 各应用禁用的菜单，按应用ID */
	public Map<String, List<String>> getAllAppMenuBlackList() {
		return allAppMenuBlackList;
	}

	public void setAllAppMenuBlackList(Map<String, List<String>> allAppMenuBlackList) {
		this.allAppMenuBlackList = allAppMenuBlackList;
	}

	/**
	 * Replaces any list already stored for the same app id.
	 */
	public void setAppMenuBlackList(String appId, List<String> menuIds) {
		allAppMenuBlackList.put(appId, menuIds);
	}

	/** 各应用禁用的功能包，按应用ID */
	public Map<String, List<String>> getAllAppFuncPackBlackList() {
		return allAppFuncPackBlackList;
	}

	public void setAllAppFuncPackBlackList(Map<String, List<String>> allAppFuncPackBlackList) {
		this.allAppFuncPackBlackList = allAppFuncPackBlackList;
	}

	/**
	 * Null for an app that has no entry, not an empty list.
	 */
	public List<String> getAppFuncPackBlackList(String appId) {
		return allAppFuncPackBlackList.get(appId);
	}

	/**
	 * 按云整理的黑名单：键为云ID，值为JSON {forbidall, num, blackapp: {应用ID: {forbidall, appNum, menu: {菜单ID: 菜单ID},
	 * blackform: {表单ID: {num}}}}}。应用、表单所属的云取自 t_meta_bizapp、t_meta_formdesign，查不到的略去。
	 */
	public Map<String, String> buildCacheData() {
		Map<String, Map<String, Object>> clouds = new LinkedHashMap<>();
		// A blacklisted cloud missing from t_meta_bizcloud still gets an entry, with num set to
		// null.
		Map<String, String> cloudNums = queryPairs("select fid, fnumber from t_meta_bizcloud where ", cloudBlackList);
		for (String cloudId : cloudBlackList) {
			Map<String, Object> cloud = cloud(clouds, cloudId);
			cloud.put(KEY_FORBIDALL, true);
			cloud.put("num", cloudNums.get(cloudId));
		}

		// Each form row holds [0] the form number and [1] its app id.
		Map<String, String[]> forms = queryRows("select fid, fnumber, fbizappid from t_meta_formdesign where ", formBlackList);
		// Apps from all three sources are looked up in one query: blacklisted apps, apps with menu
		// lists and apps owning blacklisted forms.
		List<String> appIds = new ArrayList<>(appBlackList);
		appIds.addAll(allAppMenuBlackList.keySet());
		for (String[] form : forms.values()) {
			appIds.add(form[1]);
		}
		// Each app row holds [0] the app number and [1] its cloud id.
		Map<String, String[]> apps = queryRows("select fid, fnumber, fbizcloudid from t_meta_bizapp where ", appIds);

		for (String appId : appBlackList) {
			Map<String, Object> app = app(clouds, apps, appId);
			if (app != null) {
				app.put(KEY_FORBIDALL, true);
			}
		}
		for (Map.Entry<String, List<String>> menus : allAppMenuBlackList.entrySet()) {
			// The app entry, with its appNum, is created even when the menu list is null; only the
			// menu key is skipped.
			Map<String, Object> app = app(clouds, apps, menus.getKey());
			if (app != null && menus.getValue() != null) {
				Map<String, String> menu = new LinkedHashMap<>();
				for (String menuId : menus.getValue()) {
					menu.put(menuId, menuId);
				}
				app.put("menu", menu);
			}
		}
		for (Map.Entry<String, String[]> form : forms.entrySet()) {
			// A form whose app id is null or not found is dropped, because apps.get then gives
			// null.
			Map<String, Object> app = app(clouds, apps, form.getValue()[1]);
			if (app != null) {
				Map<String, Object> formInfo = new HashMap<>(1);
				formInfo.put("num", form.getValue()[0]);
				sub(app, "blackform").put(form.getKey(), formInfo);
			}
		}

		// Insertion order is kept: clouds of cloudBlackList first, then clouds first reached
		// through apps. For example, cloud c1 blacklisted and app a1 of c1 blacklisted gives c1 →
		// {"forbidall":true,"num":…,"blackapp":{"a1":{"appNum":…,"forbidall":true}}}.
		Map<String, String> data = new LinkedHashMap<>();
		for (Map.Entry<String, Map<String, Object>> cloud : clouds.entrySet()) {
			data.put(cloud.getKey(), SerializationUtils.toJsonString(cloud.getValue()));
		}
		return data;
	}

	private static Map<String, Object> cloud(Map<String, Map<String, Object>> clouds, String cloudId) {
		return clouds.computeIfAbsent(cloudId, k -> new LinkedHashMap<>());
	}

	/** 应用在其云下的条目；应用或其云查不到时为null */
	private static Map<String, Object> app(Map<String, Map<String, Object>> clouds, Map<String, String[]> apps, String appId) {
		String[] row = apps.get(appId);
		// row[1] is the app's cloud id; an app with no cloud cannot be placed and is skipped.
		if (row == null || row[1] == null) {
			return null;
		}
		Map<String, Object> app = sub(sub(cloud(clouds, row[1]), KEY_BLACKAPP), appId);
		// putIfAbsent keeps the number set by the first call for this app.
		app.putIfAbsent("appNum", row[0]);
		return app;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> sub(Map<String, Object> parent, String key) {
		return (Map<String, Object>) parent.computeIfAbsent(key, k -> new LinkedHashMap<String, Object>());
	}

	private static Map<String, String> queryPairs(String sql, List<String> ids) {
		Map<String, String> pairs = new HashMap<>();
		for (Map.Entry<String, String[]> row : queryRows(sql, ids).entrySet()) {
			pairs.put(row.getKey(), row.getValue()[0]);
		}
		return pairs;
	}

	/** 按ID查出的行：键为第一列，值为其余各列 */
	private static Map<String, String[]> queryRows(String sql, List<String> ids) {
		// No ids means no query and an empty result.
		if (ids == null || ids.isEmpty()) {
			return new HashMap<>();
		}
		SqlBuilder sb = new SqlBuilder();
		sb.append(sql);
		sb.appendIn("fid", ids.toArray());
		return DB.query(DBRoute.meta, sb, rs -> {
			Map<String, String[]> rows = new HashMap<>();
			int count = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				// Column 1 becomes the key and columns 2 to count fill the array. With three
				// selected columns the array has length 2, and values[0] is column 2.
				String[] values = new String[count - 1];
				for (int i = 2; i <= count; i++) {
					values[i - 2] = rs.getString(i);
				}
				rows.put(rs.getString(1), values);
			}
			return rows;
		});
	}
}
