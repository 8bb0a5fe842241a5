/*
 * Reads, exports and deletes the form blacklist rows of one product category in
 * T_BAS_FormBlackList on the meta route. The model type string is turned into a numeric category
 * by AppBlackListSaveHelper.getType, and that number is matched against FMODELTYPE as a string.
 * Export keeps only disabled forms, puts their ids into an otherwise empty ProductBlackList and
 * hands it to ProductFileServiceHelper, which stores it as a temporary file. deleteAll leaves the
 * cache alone, so the cached form blacklist has to be dropped separately through clearCache.
 */
package kd.bos.designer.productmodel.kit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.productmodel.model.AppBlackListInfo;
import kd.bos.designer.productmodel.model.FormBlackListInfo;
import kd.bos.productmodel.ProductBlackList;
import kd.bos.productmodel.ProductFileServiceHelper;

/**
 * 表单黑名单存储：按产品类别存于 T_BAS_FormBlackList，缓存与云、应用黑名单同一区域
 */
public class FormBlackListSaveHelper {

	private FormBlackListSaveHelper() {
	}

	/** 产品类别下的表单黑名单，键为表单ID */
	protected static Map<String, FormBlackListInfo> getFormFromDB(String modelType) {
		String sql = "select FID, FAPPID, FFORMID, FFORMNUM, FDISABLE, FMODELTYPE from " + FormBlackListInfo.T_BAS_FormBlackList
				+ " where FMODELTYPE = ?";
		return DB.query(DBRoute.meta, sql, new Object[] { String.valueOf(AppBlackListSaveHelper.getType(modelType).getValue()) },
				rs -> {
					Map<String, FormBlackListInfo> forms = new HashMap<>(16);
					while (rs.next()) {
						FormBlackListInfo info = new FormBlackListInfo(rs.getLong("FID"), rs.getString("FAPPID"),
								rs.getString("FFORMID"), rs.getString("FFORMNUM"), rs.getBoolean("FDISABLE"));
						info.setModelType(rs.getInt("FMODELTYPE"));
						// Keyed by form id, so if two rows share a form id, the row read later
						// replaces the earlier one.
						forms.put(info.getFormId(), info);
					}
					return forms;
				});
	}

	/** 导出产品类别下禁用的表单，返回下载地址 */
	public static String exportResourceFile(String modelType) {
		return export(modelType, null);
	}

	/** 导出应用下禁用的表单，返回下载地址；应用下没有禁用的表单时返回null */
	public static String exportResourceFile(String modelType, AppBlackListInfo app) {
		return export(modelType, app.getAppId());
	}

	private static String export(String modelType, String appId) {
		List<String> formIds = new ArrayList<>(10);
		for (FormBlackListInfo info : getFormFromDB(modelType).values()) {
			// A null appId takes disabled forms from every app in the category; otherwise only
			// forms of that app count.
			if (info.isDisable() && (appId == null || appId.equals(info.getAppId()))) {
				formIds.add(info.getFormId());
			}
		}
		// Only the per-app export gives null when nothing matches; the category export still
		// writes a file with an empty form list.
		if (appId != null && formIds.isEmpty()) {
			return null;
		}
		ProductBlackList pbl = ProductFileServiceHelper.creatProductBlackList();
		pbl.setFormBlackList(formIds);
		// The two-argument save names the file with "all", so category value 1 yields
		// "all_blacklist_1.json".
		return ProductFileServiceHelper.saveBlackListAsTempFile(pbl, AppBlackListSaveHelper.getType(modelType).getValue());
	}

	public static void clearCache(String modelType) {
		BlackListCacheUtils.removeCache(AppBlackListSaveHelper.getType(modelType), BlackListType.Form);
	}

	/** 删除产品类别下全部表单黑名单（缓存由 clearCache 清除） */
	public static void deleteAll(String modelType) {
		DB.execute(DBRoute.meta, "delete from " + FormBlackListInfo.T_BAS_FormBlackList + " where FMODELTYPE = ?",
				new Object[] { String.valueOf(AppBlackListSaveHelper.getType(modelType).getValue()) });
	}
}
