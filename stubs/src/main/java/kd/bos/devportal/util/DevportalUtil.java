// Stand-in for the platform's DevportalUtil: the portal's page helpers (page lists of a function group, extension counts, delete, new layouts, opening the form designer).
package kd.bos.devportal.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.dao.DesignerData;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.isv.ISVService;
import kd.bos.lang.Lang;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.newdevportal.util.QueryUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class DevportalUtil {

	public static final String NOPERMISSIONTIP = ResManager.loadKDString("该资源不属于当前开发商，不能修改。", "DevportalUtil_0", "bos-devportal-plugin");

	private static final String PAGES_SQL = "SELECT a.FID, a.FNUMBER, b.FNAME, a.FMODELTYPE, a.FENTITYID, a.FMODIFIERID, a.FMODIFYDATE, p.FNUMBER"
			+ " FROM T_META_BIZUNITRELFORM r INNER JOIN T_META_FORMDESIGN a ON a.FID = r.FFORMID"
			+ " LEFT JOIN T_META_FORMDESIGN_L b ON b.FID = a.FID AND b.FLOCALEID = ?"
			+ " LEFT JOIN T_META_FORMDESIGN p ON p.FID = a.FPARENTID WHERE r.FBIZAPPID = ? AND r.FBIZUNITID = ?";

	/**
	 * How many pages of the current developer's apps extend the page: rows of the entity whose parent field
	 * names it, of developer type "2" (an extension) and whose app (bizappid) is one of the developer's, as text.
	 */
	public static String getParallelExtCountByIsv(String id, String entityNumber, String parentField) {
		List<Object> apps = new ArrayList<>();
		for (DynamicObject app : QueryUtils.getBizAppsByIsv(ISVService.getISVInfo().getId())) {
			apps.add(app.get("id"));
		}
		QFilter[] filters = { new QFilter(parentField, "=", id), new QFilter("type", "=", "2"), new QFilter("bizappid", "in", apps) };
		return String.valueOf(QueryServiceHelper.query(entityNumber, "id", filters).size());
	}

	/**
	 * Deletes the page's metadata and, when that succeeds, its place in the function group and the
	 * shortcuts to it. The result holds "success" and, on failure, "message".
	 */
	public static Map<String, Object> deletePage(String formId, String bizUnitId, Boolean isCollection, String bizAppId,
			String devType, String pageType, String entityNumber) {
		Map<String, Object> result = MetadataDao.delFormMetadata(formId);
		if (Boolean.TRUE.equals(result.get("success"))) {
			DB.execute(DBRoute.meta, "DELETE FROM T_META_BIZUNITRELFORM WHERE FFORMID = ? AND FBIZUNITID = ?", new Object[] { formId, bizUnitId });
			if (Boolean.TRUE.equals(isCollection)) {
				DeleteServiceHelper.delete("bos_devportal_shortcut", new QFilter[] { new QFilter("bizpage", "=", formId) });
			}
		}
		return result;
	}

	/**
	 * Opens the page in the form designer, in a new window.
	 */
	public static void gotoPageDesinger(IFormView view, String formId, String parentFormId) {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("ide_formdesigner");
		parameter.setCustomParam("id", formId);
		parameter.setCustomParam("number", MetadataDao.getNumberById(formId));
		parameter.setParentFormId(parentFormId);
		parameter.getOpenStyle().setShowType(ShowType.NewWindow);
		view.showForm(parameter);
	}

	/**
	 * Makes a new layout page of the entity, or a print template where the model type is "PrintModel", through the form
	 * designer's data layer (on the page or template "parentId" where one is given) and saves it in the function group.
	 * The result holds the new "formid", or the reason in "isvcheckresult" when it can't be saved.
	 */
	public static Map<String, Object> buildNewLayout(Map<String, Object> params, String bizAppId, String bizUnitId,
			IFormView view, boolean isMobile) {
		Map<String, Object> message = new HashMap<>();
		String number = (String) params.get("id");
		if (MetadataDao.checkNumber(number)) {
			message.put("isvcheckresult", ResManager.loadKDString("页面标识已存在。", "DevportalUtil_1", "bos-devportal-plugin"));
			return message;
		}
		DesignerData designerData = new DesignerData();
		Map<String, Object> design = !"PrintModel".equals(params.get("modelType")) ? designerData.createOriginalLayout(params)
				: params.get("parentId") == null ? designerData.createPrintModel(params) : printOnParent(params);
		// an extension of a page that has an entity of its own extends that entity too: the entity made on it is of the
		// page's developer type and master, where the master's reads find it
		if ("2".equals(params.get("devType")) && MetadataDao.getEntityNumberById((String) params.get("parentId")) != null) {
			Map<String, Object> entity = (Map<String, Object>) design.get("entitymeta");
			entity.put("DevType", "2");
			entity.put("MasterId", ((Map<String, Object>) design.get("formmeta")).get("MasterId"));
		}
		Map<String, Object> saved = designerData.save(design);
		if (saved != null && Boolean.FALSE.equals(saved.get("success"))) {
			message.put("isvcheckresult", String.valueOf(saved.get("errors")));
			return message;
		}
		String formId = (String) design.get("id");
		DB.execute(DBRoute.meta, "INSERT INTO T_META_BIZUNITRELFORM (FID, FBIZAPPID, FBIZUNITID, FFORMID) VALUES (?, ?, ?, ?)",
				new Object[] { DB.genStringId("T_META_BIZUNITRELFORM"), bizAppId, bizUnitId, formId });
		message.put("formid", formId);
		return message;
	}

	/**
	 * A print template made on the template "parentId" as the designer's data layer makes a page on its parent: the
	 * parent's items, under the number ("id") and name entered, of the developer type "devType" in the app "bizappid"; an
	 * extension ("2") has the parent as its master, or the parent's master where the parent is an extension.
	 */
	private static Map<String, Object> printOnParent(Map<String, Object> params) {
		String parentId = (String) params.get("parentId");
		String devType = (String) params.get("devType");
		PrintMetadata print = (PrintMetadata) MetadataDao.readMeta(parentId, MetaCategory.Form);
		if ("2".equals(devType) && !"2".equals(print.getDevType())) {
			print.setMasterId(parentId);
		}
		print.setId(DB.genStringId("t_meta_formdesign"));
		print.setKey((String) params.get("id"));
		print.setName(new LocaleString(Lang.get().toString(), (String) params.get("name")));
		print.setParentId(parentId);
		print.setDevType(StringUtils.isBlank(devType) ? "0" : devType);
		print.setBizappId((String) params.get("bizappid"));
		print.setIsv(ISVService.getISVInfo().getId());
		return print.buildDesignMeta(Lang.get().toString());
	}

	/**
	 * Where the app's code is kept: "svn" or "git" when a repository is set for the app (the SVN path
	 * of its app row, the setting git.path.&lt;app number&gt;), otherwise "code".
	 */
	public static String getCodeManageTypeByBizAppId(String bizAppId) {
		if (StringUtils.isNotBlank(BizAppServiceHelp.getSVNPathByAppId(bizAppId))) {
			return "svn";
		}
		String appNumber = BizAppServiceHelp.getAppNumByAppId(bizAppId);
		return appNumber != null && StringUtils.isNotBlank(System.getProperty("git.path." + appNumber)) ? "git" : "code";
	}

	/**
	 * The pages of the function group: id, number, name, modeltype, entityid, modifiername,
	 * modifydate, parentnumber and isCollection, kept to the device ("pc", "mob" or "all") and model
	 * type ("AllFormModel" for every one), in the order of the sort field.
	 */
	public static JSONArray getSelectedUnitPages(String bizAppId, String bizUnitId, String deviceType, String modelType,
			String sortField) {
		String userId = RequestContext.get().getUserId();
		List<JSONObject> pages = DB.query(DBRoute.meta, PAGES_SQL, new Object[] { Lang.get().toString(), bizAppId, bizUnitId }, rs -> {
			List<JSONObject> rows = new ArrayList<>();
			while (rs.next()) {
				String type = rs.getString(4);
				boolean mobile = type != null && type.startsWith("Mobile");
				if (("pc".equals(deviceType) && mobile) || ("mob".equals(deviceType) && !mobile)
						|| (!"AllFormModel".equals(modelType) && !modelType.equals(type))) {
					continue;
				}
				JSONObject page = new JSONObject();
				page.put("id", rs.getString(1));
				page.put("number", rs.getString(2));
				page.put("name", rs.getString(3));
				page.put("modeltype", type);
				page.put("entityid", rs.getString(5));
				page.put("modifierid", rs.getString(6));
				page.put("modifydate", rs.getTimestamp(7));
				page.put("parentnumber", rs.getString(8));
				rows.add(page);
			}
			return rows;
		});
		for (JSONObject page : pages) {
			String modifierId = page.getString("modifierid");
			DynamicObject modifier = StringUtils.isBlank(modifierId) ? null : QueryServiceHelper.queryOne("bos_user", "name",
					new QFilter[] { new QFilter("id", "=", Long.valueOf(modifierId)) });
			if (modifier != null) {
				page.put("modifiername", modifier.getString("name"));
			}
			page.put("isCollection", QueryServiceHelper.exists("bos_devportal_shortcut", new QFilter[] {
					new QFilter("bizpage", "=", page.getString("id")), new QFilter("user", "=", Long.valueOf(userId)) }));
		}
		pages.sort((a, b) -> StringUtils.isBlank(a.getString(sortField)) ? -1
				: a.getString(sortField).compareTo(StringUtils.isBlank(b.getString(sortField)) ? "" : b.getString(sortField)));
		return new JSONArray(new ArrayList<Object>(pages));
	}

	/**
	 * Asks the portal page to show the resource in its tree: the client gets the "locateResource"
	 * action with the resource's cloud, app, group and id and its type.
	 */
	public static void locateResourcePos(JSONObject arg, IFormView view, String type) {
		JSONObject action = new JSONObject(arg);
		action.put("type", type);
		view.getService(IClientViewProxy.class).addAction("locateResource", action);
	}
}
