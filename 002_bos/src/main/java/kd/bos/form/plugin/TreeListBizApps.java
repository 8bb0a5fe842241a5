/*
 * Static helpers for a developer portal. They delete exported metadata folders, read metadata
 * files from disk and redeploy them, check whether an app or cloud belongs to the current
 * developer, and decide whether a page, script or unit test may be deleted by collecting what
 * still refers to it. checkDeleteResource gathers those references into a JSON array and then does
 * one of three things: returns true, returns false quietly in the app-deletion scene, or opens a
 * modal tip form that lists them. getApps loads apps through the run-mode blacklist filters, drops
 * hidden ones, and orders them by their cloud's sequence. getSubsysTree and the getAppListInfo
 * overloads build cloud/app/menu/function trees and paged lists on top of getApps.
 * autoExtendedNumber and autoAppNumber derive codes, and autoAppNumber queries the app table until
 * it finds a number not yet used in the cloud.
 */
package kd.bos.form.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.devportal.AppElement;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.isv.ISVService;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.deploy.DeployMetadata;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;

class TreeListBizApps {
	
	public static final Log logger = LogFactory.getLog(TreeListBizApps.class);
	
	/**
	 * Result keys and status labels; in the code shown, ERROR is the key under which
	 * getMetadataContent(File, JSONObject) stores the IOException that stopped it.
	 */
	public static final String ERROR = "ERROR";
	public static final String NOPATH = "NOPATH";
	public static final String PAGE_WARN = "PAGE_WARN";
	public static final String CARD_WARN = "CARD_WARN";
	public static final String SCRIPT_WARN = "SCRIPT_WARN";
	public static final String DYM_WARN = "DYM_WARN";
	public static final String DYMX_WARN = "DYMX_WARN";
	public static final String SUCCESS = "SUCCESS";
	public static final String CONFLICT = "CONFLICT";
	public static final String EMPTY_COMMIT = "EMPTY COMMIT";
	/**
	 * Read once from the JVM system property when the class is initialised.
	 */
	public static final String USER_HOME = System.getProperty("user.home");
    public static final String UPLOADPATH = "KINGDEEUPDATEDOWNLOAD";
    public static final String DOWNLOADPATH = "KINGDEEDOWNLOAD";
    
    public static final String APPPLUGIN = "APPPLUGIN";
    public static final String PAGEPLUGIN = "PAGEPLUGIN";
    private static final String BOS_DEVPORTAL_COMMON = "bos-devportal-common";
    private static final String BOS_FORMMETA = "bos_formmeta";
    private static final String NUMBER = "number";
    private static final String BIZAPP = "bizapp";
    private static final String BIZAPPNAME = "bizappname";
    private static final String BIZUNIT = "bizunit";
    private static final String BIZUNITID = "bizunitid";
    private static final String BIZUNITNAME = "bizunitname";
    private static final String MASTERID = "masterid";
    private static final String USETYPE = "usetype";
    private static final String BOS_DEVPORTAL_BIZAPP = "bos_devportal_bizapp";
    private static final String KEY_SUCCESS = "success";
    private static final String MESSAGE = "message";
    private static final String USERESOURCE = "useresource";
    private static final String BIZCLOUD = "bizcloud";
    private static final String BIZCLOUD_ID = "bizcloud_id";
    private static final String SEQUENCE = "sequence";
    private static final String CLOUD = "cloud";
    private static final String ROOTNODE = "rootNode";
    private static final String INDUSTRY = "industry";
    /**
     * Resolved through ResManager once, at class initialisation, not on each use.
     */
    public static final String NOPERMISSIONTIP = ResManager.loadKDString("当前开发商没有该资源权限。","AppUtils_0",BOS_DEVPORTAL_COMMON,new Object[0]);
    /**
     * autoExtendedNumber compares this id case-insensitively with the current developer, and for
     * this developer it adds no prefix.
     */
    public static final String ORITENENTISV = "kingdee";
    public static final String SCENE_DELETEAPP = "deleteapp";
    /**
     * Order used by getSubsysTree when it loads apps, so apps come out by their own sequence
     * before getApps regroups them by cloud.
     */
    private static final String ORDERBY = "sequence asc";
    private static final String BIZAPPID = "bizappid";
    private static final String ISV_KINGDEE = "kingdee";
	
	/**
	 * Removes only the dbschema, metadata and preinsdata subfolders of deletePath; the folder
	 * itself and anything else inside it are left in place.
	 */
	public static void deleteFiles(String deletePath) {
		deleteKd(new File(deletePath + File.separator + "dbschema"));
		deleteKd(new File(deletePath + File.separator + "metadata"));
		deleteKd(new File(deletePath + File.separator + "preinsdata"));
	}
	
	/**
	 * Recursive delete: a plain file, or a path that does not exist, goes straight to File.delete,
	 * while a directory has its entries removed depth-first before the directory itself.
	 */
	public static void deleteKd(File file) {
		if (!file.isDirectory()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				File delfile = fileList[i];
				if (!delfile.isDirectory()) {
					delfile.delete();
				} else if (delfile.isDirectory()) {
					deleteKd(fileList[i]);
				}
			}
			// The directory is deleted only after its contents, because File.delete does not
			// remove a non-empty directory.
			file.delete();
		}
	}

	/**
	 * 删除文件或文件夹
	 * @param deletePath
	 */
	public static void deleteFile(String deletePath) {
		// Works for a single file or a whole directory tree, since deleteKd handles both.
		File file = new File(deletePath);
		deleteKd(file);
	}

	/**
	 * 获取文件的路径，文件包含表单元数据文件
	 * @param formNumber
	 * @param svnLocalPath
	 * @return
	 */
	public static List<String> getFilePaths(String formNumber, String svnLocalPath) {
		// Every name from getFileNames ends in .dym or .dymx, so all five are kept; for formNumber
		// "abc" and path "/w" the first two results are "/w/metadata/abc.dym" and
		// "/w/metadata/abc.zh_CN.dymx". The paths are only built, not checked on disk.
		List<String> filePathList = new ArrayList<String>();
		List<String> fileList = getFileNames(formNumber);
		for (String fileName : fileList) {
			if (fileName.endsWith(".dym") || fileName.endsWith(".dymx")) {
				filePathList.add(getMetaXmlPath(fileName, svnLocalPath));
			}
		}
		return filePathList;
	}
	
	/**
	 * 获取文件的文件名，包含表单元数据文件
	 * @param formNumber
	 * @return
	 */
	private static List<String> getFileNames(String formNumber) {
		// One base .dym name followed by four language .dymx names, in the fixed order zh_CN, en,
		// en_US, zh_TW.
		List<String> fileList = new ArrayList<String>();
		String dynFileName = String.format("%s.dym", formNumber);
		String dynLangFileName_CN = String.format("%s.zh_CN.dymx", formNumber);
		String dynLangFileName_EN = String.format("%s.en.dymx", formNumber);
		String dynLangFileName_EN_US = String.format("%s.en_US.dymx", formNumber);
		String dynLangFileName_TW = String.format("%s.zh_TW.dymx", formNumber);
		fileList.add(dynFileName);
		fileList.add(dynLangFileName_CN);
		fileList.add(dynLangFileName_EN);
		fileList.add(dynLangFileName_EN_US);
		fileList.add(dynLangFileName_TW);
		return fileList;
	}

	/**
	 * 根据文件名获取文件路径
	 * @param filename
	 * @param exportPath
	 * @return
	 */
	public static String getMetaXmlPath(String filename, String exportPath) {
		// Joins with "/" whatever the OS, unlike deleteFiles, which uses File.separator.
		return String.format("%s/metadata/%s", exportPath, filename);
	}

	/**
	 * 拼接sessionKey，格式为路径+uuid+userId,由于全路径太长，需要裁剪
	 * @param svnPath
	 * @param uuid
	 * @return
	 */
	public static String getSessionKey(String svnPath, String uuid) {
		// Matches a protocol (http, https, svn or file), then a host name or four dot-separated
		// number groups, then an optional port or letter suffix. Only that protocol-and-host
		// prefix is kept, which keeps the key short.
		String re = "((http|https|svn|file)://)(([a-zA-Z0-9._-]+)|([0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}))(([a-zA-Z]{2,6})|(:[0-9]{1,4})?)";
		String sessionKey = "";
		Pattern pattern = Pattern.compile(re);// 根据协议和主机部分进行split
		Matcher matcher = pattern.matcher(svnPath);
		// A path that is only protocol and host is used whole.
		if (matcher.matches()) {
			sessionKey = svnPath;
		} else {
			String[] split = svnPath.split(re);
			if (split.length > 1) {
				String substring = svnPath.substring(0, svnPath.length() - split[1].length());
				sessionKey = substring;
			} else {
				// With no protocol prefix found, split returns the whole path as its only element,
				// so the full path becomes the key.
				sessionKey = split[0];
			}
		}
		// The current user's id is appended, so the same repository and uuid give a different key
		// for each user.
		String userId = RequestContext.get().getUserId();
		return sessionKey + uuid + userId;
	}
	
	/**
	 * 根据应用id获取所属开发商
	 * @param bizAppId 应用Id
	 * @return 开发商id
	 */
	public static String getIsvByAppId(String bizAppId) {
		return AppMetaServiceHelper.getIsvByAppId(bizAppId);
	}
	
	/**
	 * 根据云id获取所属开发商
	 * @param bizCloudId 云id
	 * @return 开发商id
	 */
	public static String getIsvByCloudId(String bizCloudId) {
		return BizCloudServiceHelp.getIsvByCloudId(bizCloudId);
	}
	
	/**
	 * 校验云资源是否当前开发商所有
	 * @param bizCloudId 业务云id
	 * @return 是否拥有
	 */
	public static boolean checkCloudResourceBelongsToCurDeveloper(String bizCloudId) {
		// A blank id returns false without any developer lookup.
		if (StringUtils.isBlank(bizCloudId)) {
			return false;
		}
		// String.equals between the cloud's developer id and the current developer's id, so the
		// match is case-sensitive.
		return getIsvByCloudId(bizCloudId).equals(getDeveloperInfo());
	}
	
	
	/**
	 * 校验资源是否当前开发商所有
	 * @param bizAppId 应用id
	 * @return 是否拥有
	 */
	public static boolean checkResourceBelongsToCurDeveloper(String bizAppId) {
		if (StringUtils.isBlank(bizAppId)) {
			return false;
		}
		return getIsvByAppId(bizAppId).equals(getDeveloperInfo());
	}
	
	/**
	 * 校验资源是否当前开发商所有
	 * @param bizAppId 应用id
	 * @param developer 开发商
	 * @return 是否拥有
	 */
	public static boolean checkResourceBelongsToCurDeveloper(String bizAppId,String developer) {
		if (StringUtils.isBlank(bizAppId)) {
			return false;
		}
		return getIsvByAppId(bizAppId).equals(developer);
	}
	
	/**
	 * 获得当前开发商信息
	 * @return
	 */
	public static String getDeveloperInfo() {
		// The current developer is the id of the ISV info held by ISVService; the ownership checks
		// above compare against it.
		return ISVService.getISVInfo().getId();
	}
	
	//判断脚本是否被注册到页面
	public static boolean isScriptBeReferenced(String scriptId) {
		// Any relation row with this script id counts as a reference, whatever its enable flag,
		// since the filter is on scriptid alone.
		QFilter[] qFilterArr = { new QFilter("scriptid", "=", scriptId) };
		DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bos_devp_pagerelscript", "pageid", qFilterArr);
		if (dynamicObjects.length > 0) {
			return true;
		}
		return false;
	}

	/**
	 * 校验删除资源基础方法，当被引用时需要提示并返回被使用的信息
	 * 
	 * @param id 被删除的ID
	 * @param bizAppId 被删除的资源的应用ID
	 * @param view
	 * @param resourceType 被删除的资源类型
	 * @param sceneType 应用场景类型；deleteapp；其他
	 * @return
	 */
	public static boolean checkDeleteResource(String id,String bizAppId,IFormView view,String resourceType,String sceneType) {
		// A blank id is refused at once, and no tip form is shown.
		if (StringUtils.isBlank(id)) {
			return false;
		}
		// jsonObject ends up holding success, message and useresource; jsonArray gets one entry
		// per referencing item with id, name, number, type, usetype and the owning app and unit.
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();

		// Only "page" and "script" look for references; "unittest" adds none, so it always ends
		// with success true.
		switch (resourceType) {
		case "page":
			//删除的是页面;判断该页面是否已被引用
			DynamicObject thisform = BusinessDataServiceHelper.loadSingle(id,BOS_FORMMETA,NUMBER);
			// A page that is missing or has a blank number skips every check and returns true at
			// the else below.
			if (thisform != null && !StringUtils.isBlank(thisform.getString(NUMBER))) {
				//1、引用元数据判断
				MetadataWriter writer = new MetadataWriter();
				//判断是否有列表、字段、克隆、继承引用
				if (writer.isExistFormRefs(id)) {
					//有引用
					QFilter q1= new QFilter("basedatafield", "=", id);
					QFilter q2= new QFilter("id", "!=", id);
					QFilter q3= new QFilter("modeltype", "!=", "PrintModel");//过滤打印模板
					QFilter q4= new QFilter("inheritpath", "like", "%" + id + "%");
			        // QFilter calls chain left to right, so the filter reads (basedatafield = id
			        // and id != id and modeltype != PrintModel) or inheritpath contains id; the
			        // print-model exclusion applies only to the first branch.
			        QFilter filter3 = q1.and(q2).and(q3).or(q4);
			        QFilter[] formFilters = { filter3 };
					DynamicObject[] forms = BusinessDataServiceHelper.load("bos_formmeta", "id,name,number,modeltype,masterid,basedatafield", formFilters);
					for (DynamicObject dynamicObject : forms) {
						JSONObject page = new JSONObject();
						page.put("id", dynamicObject.getString("id"));
						page.put("name", dynamicObject.getString("name"));
						page.put(NUMBER, dynamicObject.getString(NUMBER));
						page.put("type",
								ResManager.loadKDString("页面",
										"AppUtils_1",
										BOS_DEVPORTAL_COMMON, new Object[0]));
						try {
							// Each referencing form is looked up in the unit-relation table for
							// its app and unit. A form with no relation row is not listed, so it
							// does not block deletion; the catch below lists it when the lookup
							// throws instead.
							DynamicObject unitRelForm = BusinessDataServiceHelper.loadSingle("bos_devportal_unitrelform", "bizapp,bizunit",new QFilter[] {new QFilter("form", "=", dynamicObject.get("id"))});
							if (unitRelForm != null) {
								//应用信息
								DynamicObject bizApp = unitRelForm.getDynamicObject(BIZAPP);
								page.put(BIZAPPID, bizApp.getString("id"));
								page.put(BIZAPPNAME,
										bizApp.getString("name"));
								//功能单元信息
								String bizunitid = unitRelForm.getString(BIZUNIT);
								page.put(BIZUNITID, bizunitid);
								String bizunitname = AppMetaServiceHelper
										.getFunctionPacketById(bizunitid, bizApp.getString("id"), false)
										.getName().getLocaleValue();
								page.put(BIZUNITNAME, bizunitname);
								String masterId = dynamicObject.getString(MASTERID);
								String formId = dynamicObject.getString("id");
								String entityId = dynamicObject.getString("basedatafield_id");
								// Usage kind: a form whose id differs from its basedatafield_id
								// counts as a layout; otherwise it is an extension when its
								// masterid equals the deleted id, and an inheritance in every
								// other case.
								if (!formId.equals(entityId)) {
									//布局
									page.put(USETYPE,
											ResManager.loadKDString("布局",
													"AppUtils_2",
													BOS_DEVPORTAL_COMMON, new Object[0]));
								} else if (StringUtils.isNotBlank(masterId) && masterId.equals(id)) {
									//扩展
									page.put(USETYPE,
											ResManager.loadKDString("扩展",
													"AppUtils_3",
													BOS_DEVPORTAL_COMMON, new Object[0]));
								} else {
									//继承
									page.put(USETYPE,
											ResManager.loadKDString("继承",
													"AppUtils_4",
													BOS_DEVPORTAL_COMMON, new Object[0]));
								}
								jsonArray.add(page);
							}
						} catch (Exception e) {
							logger.error(e.getMessage());
							// still a reference, listed without its app or unit
							jsonArray.add(page);
						}
					}
				}
				
				//2、应用导航引用判断
				String selectFields = "DISTINCT(FAPPID)";
				StringBuilder sb = new StringBuilder();
				// Distinct app values from the runtime menu table for menus that open this page,
				// found through a single bound parameter.
				sb.append("SELECT ").append(selectFields).append(" FROM T_META_MENURUNTIME WHERE FFORMID = ?");
				String menuSql = sb.toString();
				SqlParameter[] params = new SqlParameter[1];
				// The menu table is queried with the page
				// number, not its id, and FAPPID values are then matched against app numbers.
				params[0] = new SqlParameter(":FFORMID", Types.VARCHAR, MetadataDao.getNumberById(id));
				// Collects the non-blank FAPPID values and wraps any SQLException in a KDException
				// with the SQL error code, so the failure reaches the caller rather than giving an
				// empty list.
				ResultSetHandler<Object> callBackHanlder = rs -> {
					List<String> resultIds = new ArrayList<String>();
					try {
						while (rs.next()) {
							String appId = rs.getString("FAPPID");
							if (StringUtils.isNotBlank(appId)) {
								resultIds.add(appId);
							}
						}
					} catch (SQLException sqlException) {
						throw new KDException(sqlException, BosErrorCode.sQL, new Object[] { String.format("Error:%s", sqlException.getMessage())});
					}
					return resultIds;
				};
				// The cast is needed because the handler is typed as ResultSetHandler<Object>,
				// though it always builds a List<String>.
				List<String> appIds = (List<String>) DB.query(DBRoute.basedata, menuSql, params, callBackHanlder);
				if (appIds != null && appIds.size() > 0) {
					QFilter[] qfilter2 = { new QFilter("number", "in", appIds.toArray(new String[appIds.size()])) };
					DynamicObject[] bizApps = BusinessDataServiceHelper.load(BOS_DEVPORTAL_BIZAPP,
							"id", qfilter2);
					for (DynamicObject dynamicObject : bizApps) {
						try {
							// In the deleteapp scene, references from the app being deleted
							// (bizAppId) are not counted; in any other scene every app is checked.
							if (!SCENE_DELETEAPP.equals(sceneType)
									|| (!dynamicObject.getString("id").equals(bizAppId))) {
								AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(
										dynamicObject.getString("id"), false);
								List<AppMenuElement> appMenus = appMetadata.getAppMenus();
								for (AppMenuElement appMenu : appMenus) {
									String formId = appMenu.getFormId();
									// Menus match on their form id against the page id, so the app
									// metadata confirms each app the menu table returned.
									if (StringUtils.isNotBlank(formId) && formId.equals(id)) {
										JSONObject menu = new JSONObject();
										menu.put(BIZAPPID, appMetadata.getAppElement().getId());
										menu.put(BIZAPPNAME,
												appMetadata.getAppElement().getName().getLocaleValue());
										// Menu and home-page references belong to an app, not a
										// function unit, so the unit fields are left empty.
										menu.put(BIZUNITID, "");
										menu.put(BIZUNITNAME, "");
										menu.put("id", appMenu.getId());
										menu.put("name", appMenu.getName().getLocaleValue());
										menu.put(NUMBER, appMenu.getNumber());
										menu.put("type",
												ResManager.loadKDString("应用菜单",
														"AppUtils_5",
														BOS_DEVPORTAL_COMMON, new Object[0]));
										menu.put(USETYPE,
												ResManager.loadKDString("应用菜单引用",
														"AppUtils_6",
														BOS_DEVPORTAL_COMMON, new Object[0]));
										jsonArray.add(menu);
									}
								}
							}
						} catch (Exception e) {
							logger.error(e.getMessage());
						}
					}
				}
				
				//3、应用首页引用判断
				QFilter[] qfilter3 = { new QFilter("mainformid", "=", id) };
				DynamicObject[] bizApp = BusinessDataServiceHelper.load(BOS_DEVPORTAL_BIZAPP,
						"id,name,number", qfilter3);
				for (DynamicObject dynamicObject : bizApp) {
					try {
						if (!SCENE_DELETEAPP.equals(sceneType)
								|| (!dynamicObject.getString("id").equals(bizAppId))) {
							JSONObject bizapp = new JSONObject();
							bizapp.put(BIZAPPID, dynamicObject.getString("id"));
							bizapp.put(BIZAPPNAME, dynamicObject.getString("name"));
							bizapp.put(BIZUNITID, "");
							bizapp.put(BIZUNITNAME, "");
							// For a home-page reference the entry's own id and name are the app's,
							// repeated from the app fields.
							bizapp.put("id", dynamicObject.getString("id"));
							bizapp.put("name", dynamicObject.getString("name"));
							bizapp.put(NUMBER, dynamicObject.getString(NUMBER));
							bizapp.put("type",
									ResManager.loadKDString("应用",
											"AppUtils_7",
											BOS_DEVPORTAL_COMMON, new Object[0]));
							bizapp.put(USETYPE,
									ResManager.loadKDString("应用首页引用",
											"AppUtils_8",
											BOS_DEVPORTAL_COMMON, new Object[0]));
							jsonArray.add(bizapp);
						}
					} catch (Exception e) {
						logger.error(e.getMessage());
					}
					
				}
				
				// Any collected reference blocks deletion; the form is loaded again by id only to
				// put its name, in quotes, before the message.
				if (jsonArray != null && jsonArray.size() > 0) {
					DynamicObject form = BusinessDataServiceHelper.loadSingle(id,BOS_FORMMETA);
					String name = form.getString("name");
					jsonObject.put(KEY_SUCCESS, false);
					jsonObject.put(MESSAGE, "\"" + name + "\""
							+ ResManager.loadKDString("页面已被使用，不能被删除。","AppUtils_9",BOS_DEVPORTAL_COMMON,new Object[0]));
					jsonObject.put(USERESOURCE, jsonArray);
				} else {
					jsonObject.put(KEY_SUCCESS, true);
				}
			} else {
				// Missing or numberless page: nothing can refer to it, so deletion is allowed.
				return true;
			}
			
			break;
		case "script":
			//删除的是脚本；
			
			//页面注册->脚本
			JSONArray formIds = new JSONArray();
			// Gathers every page registered with the script, enabled or not, as the id list for
			// the query below.
			DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("bos_devp_pagerelscript", "scriptid,pageid,enable", new QFilter[] { new QFilter("scriptid", "=", id) });
			for (DynamicObject dynamicObject : dynamicObjects) {
				String formId = (String) dynamicObject.get("pageid");
				formIds.add(formId);
			}
			
			//判断脚本是否被页面注册使用
			QFilter[] formIdFilters = { new QFilter("id", "in", formIds) };
			// The three DataSets are opened in try-with-resources, so each is closed even when a
			// row throws.
			try (DataSet mainPageSet = QueryServiceHelper.queryDataSet("DEV.FRAME.MainPage", BOS_FORMMETA, "id,name,number", formIdFilters, "number asc")) {
				try (DataSet bizPageSet = QueryServiceHelper.queryDataSet("DEV.DEVPORTAL.BizPage", "bos_devportal_unitrelform", "bizunit,bizapp,form", null, null)) {
					// An inner join on id = form keeps only registered pages that sit in some
					// app's function unit; pages in no unit are not reported.
					try (DataSet pages = mainPageSet.join(bizPageSet, JoinType.INNER).on("id", "form").select(new String[] { "id", "name", "number" }, new String[] { "bizunit", "bizapp", "form" }).finish()) {
						for (Row row : pages) {
							// A row whose app or unit cannot be loaded is logged and left out of
							// the list.
							try {
								JSONObject page = new JSONObject();
								AppElement appElement = AppMetaServiceHelper.loadAppMetadataFromCacheById(row.getString("bizapp"), false).getAppElement();
								AppFunctionPacketElement functionPacket = AppMetaServiceHelper.getFunctionPacketById(row.getString("bizunit"), row.getString("bizapp"), false);
								page.put(BIZAPPID, appElement.getId());
								page.put(BIZAPPNAME, appElement.getName().getLocaleValue());
								page.put(BIZUNITID, functionPacket.getId());
								page.put(BIZUNITNAME, functionPacket.getName().getLocaleValue());
								page.put("id", row.getString("id"));
								page.put("name", row.getString("name"));
								page.put(NUMBER, row.getString(NUMBER));
								page.put("type", ResManager.loadKDString("页面", "AppUtils_1", BOS_DEVPORTAL_COMMON, new Object[0]));
								page.put(USETYPE, ResManager.loadKDString("页面注册脚本插件", "AppUtils_10", BOS_DEVPORTAL_COMMON, new Object[0]));
								jsonArray.add(page);
							} catch (Exception ex) {
								logger.error(ex.getMessage());
							}
						}
					}
				}
			}
			
			// Same rule as for pages: one collected reference is enough to refuse deletion.
			if (jsonArray != null && jsonArray.size() > 0) {
				jsonObject.put(KEY_SUCCESS, false);
				jsonObject.put(MESSAGE,
						ResManager.loadKDString("该脚本已被使用，不能被删除。",
								"AppUtils_11",
								BOS_DEVPORTAL_COMMON, new Object[0]));
				jsonObject.put(USERESOURCE, jsonArray);
			} else {
				jsonObject.put(KEY_SUCCESS, true);
			}
			
			break;
		// No references are ever gathered for unit tests, so this branch always sets success to
		// true.
		case "unittest":
			//删除的是单元测试
			if (jsonArray != null && jsonArray.size() > 0) {
				jsonObject.put(KEY_SUCCESS, false);
				jsonObject.put(MESSAGE,
						ResManager.loadKDString("该单元测试已被使用，不能被删除。",
								"AppUtils_12",
								BOS_DEVPORTAL_COMMON, new Object[0]));
				jsonObject.put(USERESOURCE, jsonArray);
			} else {
				jsonObject.put(KEY_SUCCESS, true);
			}
			break;
		default:
			break;
		}

		// Success returns true. In the deleteapp scene a refusal returns false with no UI, so the
		// caller can handle it. Otherwise the modal bos_devp_delresourcetip form is shown with the
		// message and the reference list, and false is returned.
		if (jsonObject != null && jsonObject.getBooleanValue("success")) {
			return true;
		} else if(SCENE_DELETEAPP.equals(sceneType)) {
			return false;
		}else {
			FormShowParameter parameter = new FormShowParameter();
			parameter.setFormId("bos_devp_delresourcetip");
			parameter.setCaption(ResManager.loadKDString("删除资源提示","AppUtils_13",BOS_DEVPORTAL_COMMON,new Object[0]));
			parameter.setCustomParam("scenetype",sceneType);
			parameter.setCustomParam("message",jsonObject.get("message"));
			// The reference array is passed as its JSON string form, since custom params carry
			// plain values.
			parameter.setCustomParam("useresource",jsonObject.get("useresource").toString());
			parameter.getOpenStyle().setShowType(ShowType.Modal);
			view.showForm(parameter);
			return false;
		}
	
	}

	/**
	 * 遍历目录下的元数据文件，读取内容并更新
	 * @param filePath 文件路径
	 * @param msg 报错文件信息
	 */
	public static void getMetadataContent(File filePath,JSONObject msg) {
		// Deploys every entry whose name ends in "dym" or "dymx", in listFiles order, and then
		// rebuilds runtime metadata from the same content.
		File[] files = filePath.listFiles();
		for (File file : files) {
			String fileName = file.getName();//获取文件名称
			if (fileName.endsWith("dym") || fileName.endsWith("dymx")) {
				try {
					// FileReader decodes with the platform default charset.
					try (BufferedReader br = new BufferedReader(new FileReader(file))) {
						String line = null;
						StringBuilder sb = new StringBuilder();
						while ((line = br.readLine()) != null) {
							sb.append(line);
							// readLine strips line endings, so the content is rebuilt with the
							// platform separator, and one is added after the last line as well.
							sb.append(System.getProperty("line.separator"));
						}
						String content = sb.toString();
						MetadataDao.deployMetadata(content);
						rebuildRuntimeMetaById(content);
					}
				} catch (IOException e) {
					// The first IOException is stored under ERROR and the loop stops; files
					// already deployed stay deployed and later files are not read.
					msg.put(ERROR,e);
					return;
				}
			}
		}
	}
	
	/**
	 * 根据文件获取文件内容并更新
	 * @param file 文件
	 */
	public static void getMetadataContent(File file) {
		// Single-file variant that picks the deploy call from the extension. Only .dym also
		// rebuilds runtime metadata, and a file with any other extension is read but not deployed.
		String fileName = file.getName();//获取文件名称
		try {
			try (BufferedReader br = new BufferedReader(new FileReader(file))) {
				String line = null;
				StringBuilder sb = new StringBuilder();
				while ((line = br.readLine()) != null) {
					sb.append(line);
					sb.append(System.getProperty("line.separator"));
				}
				String content = sb.toString();
				if (fileName.endsWith(".dym")) {
					//更新元数据基础信息
					MetadataDao.deployMetadata(content);
					//更新运行态元数据
					rebuildRuntimeMetaById(content);
				} else if (fileName.endsWith(".dymx")) {
					MetadataDao.deployMetadata(content);
				} else if (fileName.endsWith(".ks")) {
					MetadataDao.deployScript(content);
				} else if (fileName.endsWith(".card")) {
					//更新卡片
					MetadataDao.deployCard(content);
				} else if (fileName.endsWith(".app") || fileName.endsWith(".appx")) {
					AppMetaServiceHelper.deployAppMetadata(content);
				}
			}
		} catch (IOException e) {
			// IOException is rethrown as KDBizException carrying only the message text.
			throw new KDBizException(e.getMessage());
		}
	}

	/**
	 * 更新运行态元数据
	 * @param content
	 */
	public static void rebuildRuntimeMetaById(String content) {
		// Deserialises the deploy content with the DeployMetadata binder and ignores primary-key
		// values inside collections.
		DcxmlSerializer serializer = new DcxmlSerializer(DeployMetadata.getDCBinder());// 序列化对象
		serializer.setColloctionIgnorePKValue(true);
		DeployMetadata deployNew = (DeployMetadata) serializer.deserializeFromString(content, null);
		// Multilanguage content, as from .dymx files, is skipped; only base metadata triggers a
		// rebuild of the runtime form for its master id.
		if (!deployNew.isMultilanguage()) {
			String formId = deployNew.getMasterId();
			//更新运行态元数据-单条更新
			MetadataDao.rebuildRuntimeMetaById(formId);
		}
	}

	/**
	 * 校验页面权限
	 * @param pageNumber 页面标识
	 * @param permissionItemId 权限项标识
	 * @return
	 */
	public static boolean checkPagePermission(String pageNumber, String permissionItemId) {
		// The user id from the request context is parsed as a long for the permission service.
		long userId = Long.parseLong(RequestContext.get().getUserId());
		//校验权限
		int flag = PermissionServiceHelper.checkPermission(userId, "bos_org", 0L, null, pageNumber, permissionItemId);
		return flag == 1;
	}

	/**
	 * 添加操作日志
	 * @param id 业务对象ID
	 * @param opName 操作名称
	 * @param opDescription 操作描述
	 */
	public static void addLog(String id,String opName,String opDescription) {
		// An Exception from any step is logged and swallowed, so a failure to log does not fail
		// the caller's operation.
		try{
			new LogServiceHelper();
			AppLogInfo info = new AppLogInfo();
			info.setUserID(Long.valueOf(RequestContext.get().getUserId()));
			// The entry is tagged with the id of the app numbered "devportal" when that app
			// exists; otherwise the app id is left unset.
			DynamicObject bizApp = BusinessDataServiceHelper.loadSingleFromCache(BOS_DEVPORTAL_BIZAPP, new QFilter[]{ new QFilter("number", "=", "devportal")});
			if (bizApp != null) {
				info.setBizAppID(bizApp.getString("id"));
			}
			info.setBizObjID(id);
			info.setOrgID(RequestContext.get().getOrgId());
			info.setOpTime(TimeServiceHelper.now());
			info.setClientType(RequestContext.get().getClient());
			info.setClientIP(RequestContext.get().getLoginIP());
			info.setOpName(opName);
			info.setOpDescription(opDescription);
			LogServiceHelper.addLog(info);
		}catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * Applies the cloud blacklist on id and loads clouds from cache by sequence; getApps looks
	 * clouds up in this map by an app's bizcloud_id.
	 */
	private static Map<Object, DynamicObject> getClouds(QFilter[] filters) {
		String fields = "id,name,number,sequence";
		filters = RunModeServiceHelper.getCloudIdBlacklistFilters(filters, "id");
		return BusinessDataServiceHelper
				.loadFromCache("bos_devportal_bizcloud", fields, filters,"sequence asc");
	}
	
	/**
	 * Convenience overload that keeps only visible apps in runtime mode.
	 */
	public static List<DynamicObject> getApps(QFilter[] filters, String orderBy, boolean isRuntime) {
		return getApps(filters, orderBy, isRuntime, true);
	}

	/**
	 * Default order is by app sequence ascending.
	 */
	public static List<DynamicObject> getApps(QFilter[] filters, boolean isRuntime) {
		return getApps(filters, "sequence asc", isRuntime);
	}

	public static List<DynamicObject> getApps(QFilter[] filters, String orderBy, boolean isRuntime,
			boolean onlyVisible) {
		// Blacklisted apps and apps in blacklisted clouds are filtered out before loading.
		filters = RunModeServiceHelper.getAppAndCloudBlacklistFilters(filters, "id", BIZCLOUD);
		// 加载应用，过滤黑名单中的应用和云
		Map<Object, DynamicObject> appsMap = BusinessDataServiceHelper
				.loadFromCache(BOS_DEVPORTAL_BIZAPP,
						"id,name,number,type,industry,bizcloud,sequence,visible", filters, orderBy);
		Set<String> extendedAppIds = new HashSet<String>();
		// In runtime visible mode, master ids of every app that extends another (masterid neither
		// null nor a single space) are gathered. Those master apps are then judged by
		// AppInfo.isRealRuntime rather than by their own visible flag.
		if (isRuntime && onlyVisible) {
			QFilter mstNotNUll = new QFilter(MASTERID, "is not null", Boolean.TRUE);
			QFilter mstEmpty = new QFilter(MASTERID, "!=", " ");
			QFilter[] mstfilters = new QFilter[] { mstNotNUll, mstEmpty };
			Map<Object, DynamicObject> appExtends = BusinessDataServiceHelper
					.loadFromCache("bos_devportal_bizapp", "masterid,visible", mstfilters);
			if (appExtends.size() > 0) {
				for (DynamicObject obj : appExtends.values()) {
					extendedAppIds.add(obj.getString(MASTERID));
				}
			}
		}
		List<DynamicObject> apps = new ArrayList<DynamicObject>();
		if (appsMap != null) {
			for (DynamicObject obj : appsMap.values()) {
				String appId = obj.getString("id");
				String appNum = obj.getString(NUMBER);
				if (isRuntime && onlyVisible) {
					// The "portal" app is always left out in runtime visible mode.
					if ("portal".equals(appNum)) {
						continue;
					} else if (extendedAppIds.contains(appId)) {
						AppInfo appInfo = AppMetadataCache.getAppInfo(appNum);
						if (!appInfo.isRealRuntime()) {
							continue;
						}
						// A master app that is kept takes its displayed name from the runtime
						// AppInfo.
						obj.set("name", appInfo.getName());
					} else {
						boolean visible = obj.getBoolean("visible");
						if (!visible) {
							continue;
						}
					}
				}

				apps.add(obj);
			}
		}
		// Passing null loads all non-blacklisted clouds for the sort.
		Map<Object, DynamicObject> cloudsMap = getClouds(null);
		try {
			// Collections.sort is stable, so apps in one cloud keep the orderBy order while clouds
			// are ordered by their sequence. Example: cloud A with sequence 1 and cloud B with
			// sequence 3 give 1 - 3 = -2, so A's apps come first. An unknown cloud or blank
			// sequence compares as equal, and any exception from the sort is logged and the list
			// returned.
			Collections.sort(apps, new Comparator<DynamicObject>() {
			    public int compare(DynamicObject o1, DynamicObject o2) {
					if (o1.getString(BIZCLOUD_ID).equals(o2.getString(BIZCLOUD_ID))) {
						return 0;
					}else {
						DynamicObject obj1 = cloudsMap.get(o1.getString(BIZCLOUD_ID));
						DynamicObject obj2 = cloudsMap.get(o2.getString(BIZCLOUD_ID));
						if (obj1 == null || obj2 == null || !StringUtils.isNotBlank(obj1.getInt(SEQUENCE)) || !StringUtils.isNotBlank(obj2.getInt(SEQUENCE))) {
							return 0;
						} else {
							return obj1.getInt(SEQUENCE) - obj2.getInt(SEQUENCE);
						}
					}
			    }
			});
		} catch (Exception exception) {
			logger.error(exception.getMessage());
		}
		return apps;
	}

	/**
	 * Cloud-only tree in runtime mode, with the 7-argument overload's onlyVisible and onlyDeployed
	 * both set to true.
	 */
	public static TreeNode getCloudSubsysTree(String[] bizCloudIds, String industryId) {
		return getSubsysTree(bizCloudIds, null, industryId, CLOUD, true);
	}
	
	public static TreeNode getSubsysTree(String[] bizCloudIds, String[] bizAppIds,String industryId, String leafType,
			boolean isRuntime, boolean onlyVisible, boolean onlyDeployed) {

		// The root node has id ROOTNODE and an empty parent id, and every cloud node points to it.
		TreeNode root = new TreeNode("", ROOTNODE,ResManager.loadKDString("业务云","AppUtils_14",BOS_DEVPORTAL_COMMON,new Object[0]), "root");
		root.setIsOpened(true);
		List<QFilter> filterList = new ArrayList<>();

		// CLOUD leaves: only cloud nodes under the root, limited by the given ids and by industry.
		if (CLOUD.equals(leafType)) {
			// filters
			if (bizCloudIds != null) {
				QFilter filter = new QFilter("id", "in", bizCloudIds);
				filterList.add(filter);
				}
			// The industry filter also accepts records with industry 0, beside the given industry.
			if(StringUtils.isNotBlank(industryId)) {
				QFilter filter = new QFilter(INDUSTRY, "=", industryId);
				filter.or(new QFilter(INDUSTRY, "=", 0));
				filterList.add(filter);
			}
			QFilter[] filters = filterList.toArray(new QFilter[filterList.size()]);
			
			// init clouds
			Map<Object, DynamicObject> cloudsMap = getClouds(filters);
			for (DynamicObject obj : cloudsMap.values()) {
				TreeNode node = new TreeNode(ROOTNODE, obj.getString("id"), obj.getString("name"), "cloud");
				root.addChild(node);
			}
		} else {

			// filters
			if (bizAppIds != null){
				QFilter filter = new QFilter("id", "in", bizAppIds);
				filterList.add(filter);
			}else if(bizCloudIds != null){
				QFilter filter = new QFilter(BIZCLOUD, "in", bizCloudIds);
				filterList.add(filter);
			}
			if(StringUtils.isNotBlank(industryId)) {
				QFilter filter = new QFilter(INDUSTRY, "=", industryId);
				filter.or(new QFilter(INDUSTRY, "=", 0));
				filterList.add(filter);
			}
			
			// Runtime trees exclude type "2"; onlyDeployed further requires deploystatus "2".
			if(isRuntime) {
				QFilter filter = new QFilter("type", "!=", "2");
				filterList.add(filter);
			}
			
			if(isRuntime && onlyDeployed) {
				QFilter filter = new QFilter("deploystatus", "=", "2");
				filterList.add(filter);
			}
			QFilter[] filters = filterList.toArray(new QFilter[filterList.size()]);

			// init apps, and clouds as app parents, and menus if necessary
			List<DynamicObject> apps = getApps(filters, ORDERBY, isRuntime, onlyVisible);
			Map<String, TreeNode> allNodeMap = new HashMap<>();
			// Apps with no cloud are skipped. A cloud node is created when the first app of that
			// cloud appears, so only clouds with apps are shown, in the order the sorted app list
			// reaches them.
			for (DynamicObject obj : apps) {
				DynamicObject cldObj = obj.getDynamicObject(BIZCLOUD);
				if (cldObj != null) {
					String cldName = cldObj.getLocaleString("name").toString();
					String cldId = cldObj.getString("id");
					String appName = obj.getLocaleString("name").toString();
					String appId = obj.getString("id");
					String appNum = obj.getString(NUMBER);

					if (cldId!= null && allNodeMap.get(cldId) == null) {
						TreeNode cldNode = new TreeNode(ROOTNODE, cldId, cldName, "cloud");
						allNodeMap.put(cldId, cldNode);
						root.addChild(cldNode);
					}

					TreeNode appNode = new TreeNode(cldId, appId, appName, "app");
					allNodeMap.put(appId, appNode);
					allNodeMap.get(cldId).addChild(appNode);

					// Menu leaves come from the runtime menu cache by app number when isRuntime is
					// set, and from the app's design metadata by app id otherwise.
					if ("menu".equals(leafType)) {
						if (isRuntime) {
							List<AppMenuInfo> appMenus = AppMetadataCache.getAppMenusInfoByAppId(appNum);
							if (appMenus != null) {
								for (AppMenuInfo appMenu : appMenus) {
									String menuId = appMenu.getId();
									String menuName = appMenu.getName().toString();
									TreeNode menuNode = new TreeNode(appId, menuId, menuName, "menu");
									allNodeMap.put(menuId, menuNode);
									allNodeMap.get(appId).addChild(menuNode);
								}
							}
						} else {
							AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, isRuntime);
							if (appMeta != null) {
								for (AppMenuElement appMenu : appMeta.getAppMenus()) {
									String menuId = appMenu.getId();
									String menuName = appMenu.getName().toString();
									TreeNode menuNode = new TreeNode(appId, menuId, menuName, "menu");
									allNodeMap.put(menuId, menuNode);
									allNodeMap.get(appId).addChild(menuNode);
								}
							}
						}

					} else if ("func".equals(leafType)) {
						AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, isRuntime);
						if (appMeta != null) {
							for (AppFunctionPacketElement appFunc : appMeta.getAppFunctionPackets()) {
								String funcId = appFunc.getId();
								String funcName = appFunc.getName().toString();
								TreeNode funcNode = new TreeNode(appId, funcId, funcName, "func");
								allNodeMap.put(funcId, funcNode);
								allNodeMap.get(appId).addChild(funcNode);
							}
						}
					}
				}
			}
		}
		return root;
	}

	public static TreeNode getSubsysTree(String[] bizCloudIds, String[] bizAppIds, String industryId, String leafType,
			boolean isRuntime) {
		// Defaults onlyVisible and onlyDeployed to true.
		return getSubsysTree(bizCloudIds, bizAppIds, industryId, leafType, isRuntime, true, true);
	}
	
	/**
	 * Adds the industry and runtime conditions before the caller's filters; when no condition is
	 * added at all, filters is passed on unchanged, null included.
	 */
	public static Map<String, Object> getAppListInfo(QFilter[] filters, String industryId,boolean isRuntime,boolean onlyVisible, String orderBy, int pageIndex, int limit) {
		Map<String, Object> rt = new HashMap<String, Object>();
		List<QFilter> filterList = new ArrayList<>();
		if(StringUtils.isNotBlank(industryId)) {
			QFilter filter = new QFilter(INDUSTRY, "=", industryId);
			filter.or(new QFilter(INDUSTRY, "=", 0));
			filterList.add(filter);
		}
		
		// Runtime lists need both type != "2" and deploystatus "2" in one combined filter.
		if(isRuntime) {
			QFilter filter = new QFilter("type", "!=", "2");
			filter.and(new QFilter("deploystatus", "=", "2"));
			filterList.add(filter);
		}

		if (filters != null) {
			for (QFilter f : filters) {
				filterList.add(f);
			}
		}
		if (filterList.size() > 0) {
			filters = filterList.toArray(new QFilter[filterList.size()]);
		}

		List<DynamicObject> apps = getApps(filters, orderBy, isRuntime, onlyVisible);
		// Paging is done in memory with a zero-based pageIndex; pageIndex 2 and limit 10 take
		// indices 20 to 29, stopping at the list size. With no apps the map stays empty, holding
		// neither datacount nor data.
		if (apps != null && apps.size() > 0) {
			rt.put("datacount", apps.size());
			DynamicObjectCollection col = new DynamicObjectCollection();
			for (int i = pageIndex * limit; i < (pageIndex + 1) * limit && i < apps.size(); i++) {
				col.add(apps.get(i));
			}
			rt.put("data", col);
		}
		return rt;
	}
	
	public static Map<String, Object> getAppListInfo(QFilter[] filters, String industryId,boolean isRuntime, String orderBy, int pageIndex, int limit) {
		// Design-time listing passes onlyVisible false, so hidden apps are included.
		return getAppListInfo(filters, industryId, isRuntime, false, orderBy, pageIndex, limit);
	}
	public static Map<String, Object> getRuntimeAppListInfo(QFilter[] filters, String industryId,String orderBy, int pageIndex, int limit) {
		// Runtime listing keeps only visible, deployed apps.
		return getAppListInfo(filters, industryId, true, true, orderBy, pageIndex, limit);
	}
	
	public static int getCountByFilter(QFilter[] filters,String entityName) {
		// Counts rows by id over a DataSet named after the entity, closed by try-with-resources.
		try(DataSet ds = QueryServiceHelper.queryDataSet(entityName + "_getCount",
				entityName, "id", filters, null)){
			return ds.count("id", true);
		}
	}
	
	
	/**
	 * Like getAppListInfo, but runtime mode adds only type != "2", with no deploy-status
	 * condition. Paging is done by the query, with pageIndex and limit passed to load, while the
	 * total comes from a separate count. datacount and data are always set, even when empty.
	 */
	public static Map<String, Object> getFormListInfo(QFilter[] filters, String industryId, boolean isRuntime, String orderBy,
			int pageIndex, int limit) {
		Map<String, Object> rt = new HashMap<String, Object>();

		List<QFilter> filterList = new ArrayList<>();
		if(StringUtils.isNotBlank(industryId)) {
			QFilter filter = new QFilter(INDUSTRY, "=", industryId);
			filter.or(new QFilter(INDUSTRY, "=", 0));
			filterList.add(filter);
		}
		
		if(isRuntime) {
			QFilter filter = new QFilter("type", "!=", "2");
			filterList.add(filter);
		}
		
		if (filters != null) {
			for (QFilter f : filters) {
				filterList.add(f);
			}
		}

		if (filterList.size() > 0) {
			filters = filterList.toArray(new QFilter[filterList.size()]);
		}
		int count = getCountByFilter(filters,"bos_formmeta");
		rt.put("datacount", count);
		DynamicObjectCollection col = new DynamicObjectCollection();
		DynamicObject[] formArray = BusinessDataServiceHelper.load("bos_formmeta",
				"id,name,number,type,modeltype,bizappid", filters, orderBy, pageIndex, limit);
		Set<String> extendedFormPks = new HashSet<String>();
		// Master ids of every form that another form extends are collected, so their list names
		// can be taken from the runtime form cache.
		if (isRuntime) {
			QFilter mstNotNUll = new QFilter(MASTERID, "is not null", true);
			QFilter mstEmpty = new QFilter(MASTERID, "!=", " ");
			QFilter[] mstfilters = new QFilter[] { mstNotNUll, mstEmpty };
			Map<Object, DynamicObject> appExtends = BusinessDataServiceHelper
					.loadFromCache(BOS_FORMMETA, "masterid,visible", mstfilters);
			if(appExtends.size() > 0) {
				for (DynamicObject obj : appExtends.values()) {
					extendedFormPks.add(obj.getString(MASTERID));
				}
			}
		}
		if(formArray != null && formArray.length > 0) {
			String id;
			for (DynamicObject obj : formArray) {
				id = obj.getString("id");
				String formNum = obj.getString(NUMBER);
				String modelType = obj.getString("modeltype");
				// Print models and forms that nothing extends keep the name stored in the list
				// row.
				if (isRuntime && !"PrintModel".equals(modelType) && extendedFormPks.contains(id)) {
					FormConfig cfg = FormMetadataCache.getFormConfig(formNum);
					if (cfg != null) { // 如果缓存不存在，那就用List里的数据
						obj.set("name", cfg.getCaption());
					}
				}
				col.add(obj);
			}
		}

		rt.put("data", col);
		return rt;
	}

	public static Map<String, Object> getRuntimeFormListInfo(QFilter[] filters, String industryId,String orderBy,
			int start, int limit) {
		return getFormListInfo(filters, industryId, true, orderBy, start, limit);
	}

	/**
	 * 若当前开发商不是kingdee且编码前无当前开发商前缀，需要自动追加开发商编码前缀；最后追加后缀_ext
	 * @param number 编码
	 * @return 转换后的编码
	 */
	public static String autoExtendedNumber(String number) {
		// Lowercases first so the prefix check is case-insensitive. Example: developer "abc" and
		// number "Bill" give "abc_bill_ext"; "abc_Bill" gives "abc_bill_ext" too; for the
		// ORITENENTISV developer or a blank developer, "Bill" gives "bill_ext".
		String isv = getDeveloperInfo();
		number = number.toLowerCase();

		if (!ORITENENTISV.equalsIgnoreCase(isv) && StringUtils.isNotBlank(isv) && !number.startsWith(isv.toLowerCase() + "_")) {
			number = isv.toLowerCase() + "_" + number;
		}
		return number + "_ext";
	}
	
	/**
	 * 若填入的编码与当前业务云下编码重复，需要自动追加数字后缀（从1开始往后递增）；超过25位时截取并追加标记
	 * @param bizCloudId 业务云id
	 * @param appNumber 编码
	 * @param tag 超长截取时追加的标记
	 * @return 转换后的编码
	 */
	public static String autoAppNumber(String bizCloudId, String appNumber, String tag) {
		// Up to 25 characters, a taken number gets 1, 2, ... appended until one is free. Example:
		// with "sales" and "sales1" taken, the result is "sales2".
		if (appNumber.length() <= 25) {
			if (checkAppNumber(bizCloudId, appNumber)) {
				int i = 1;
				String number = appNumber + i;
				while (checkAppNumber(bizCloudId, number)) {
					i++;
					number = appNumber + i;
				}
				appNumber = number;
			}
		} else {
			// Longer numbers are cut to 25 minus the tag length and the tag is added. Example:
			// with tag "_x", a 30-character number becomes its first 23 characters plus "_x".
			int tag_len = tag.length();
			appNumber = appNumber.substring(0, 25 - tag_len) + tag;
			int i = 0;
			while (checkAppNumber(bizCloudId, appNumber)) {
				i++;
				// Each retry cuts further to make room for the counter digits, keeping 25
				// characters: i = 1 gives the first 22 characters plus "_x1", and i = 10 gives the
				// first 21 plus "_x10".
				appNumber = appNumber.substring(0, 25 - tag_len - String.valueOf(i).length()) + tag + i;
			}
		}
		return appNumber;
	}

	/**
	 * 校验编码是否重复
	 * @param bizCloudId 业务云id
	 * @param appNumber 应用编码
	 * @return
	 */
	private static boolean checkAppNumber(String bizCloudId, String appNumber) {
		// Uniqueness is per cloud: the same number in another cloud does not count as taken.
		QFilter q1= new QFilter("bizcloud", "=", bizCloudId);
		QFilter q2= new QFilter(NUMBER, "=", appNumber);
        QFilter[] filters = { q1, q2 };
		return QueryServiceHelper.exists("bos_devportal_bizapp", filters);
	}
}
