/*
 * Publishes applications into the runtime tables the desktop reads. For each AppMetadata handed to
 * `saveRuntimeMeta`, it first re-saves the app's child apps through `AppWriter`. It then loads the
 * runtime metadata of the app, or of its master app, and deletes every runtime app row, app
 * language row, menu row and menu language row stored under the app's old or new number. When the
 * app is visible and has deploy status "2", it writes them again, in the same transaction. The
 * `appGroup` field is shared by all methods: a non-blank value other than "defaultGroup" adds that
 * group as a suffix to the runtime and app table names. Form lookups then try the group's own
 * tables before falling back to the default group.
 */
package kd.bos.metadata.devportal;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.id.Base39Coder;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.IMetadataDaoPlugIn;
import kd.bos.metadata.dao.MetaCacheUtils;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.service.ServiceFactory;

public class AppMetaDaoPlugin implements IMetadataDaoPlugIn {
    private static final String T_META_APPRUNTIME_STR = "T_META_APPRUNTIME";
    private static final String T_META_MENURUNTIME_STR = "T_META_MENURUNTIME";
    /**
     * Placeholder name reused for both FAPPID parameters of the "in (?,?)" statements and for
     * every FAPPID insert value.
     */
    private static final String FAPP_ID = ":FAPPID";
    private static final String FORMDESIGN_TABLE = "T_META_FORMDESIGN";
    /**
     * Suffix joined to a form id to build the thread-cache key, and used as the distributed-cache
     * category, in `getNumberById`.
     */
    private static final String CACHEKEY_FORMNUMBER = "formnumber";

	private static final Log logger = LogFactory.getLog(AppMetaDaoPlugin.class);

	/**
	 * Null, blank or "defaultGroup" means the plain tables; any other value is a gray group whose
	 * name becomes a table-name suffix in `getTableName`.
	 */
	private String appGroup;

	public String getAppGroup() {
		return appGroup;
	}

	@Override
	public void setAppGroup(String appGroup) {
		this.appGroup = appGroup;
	}

	/**
	 * Reads the cloud number from the unsuffixed cloud table for any group; returns null when no
	 * row matches, which the caller turns into a single space.
	 */
	private String getCloudNumberById(String id) {
		String sql = String.format("select FNUMBER from %s where FID = ? ", "T_META_BIZCLOUD");
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FID", java.sql.Types.VARCHAR, id);
		ResultSetHandler<String> action = new ResultSetHandler<String>() {
			@Override
			public String handle(ResultSet rs) throws Exception {
				if (rs.next()) {
					return rs.getString("FNUMBER");
				}
				return null;
			}
		};
		return DB.query(DBRoute.meta, sql, params, action);
	}

	@Override
	public void saveRuntimeMeta(boolean isDraft, AbstractMetadata[] metadatas) {
		AppDesignMetaReader adr = new AppDesignMetaReader();
		adr.setAppGroup(this.appGroup);
		for (AbstractMetadata metadata : metadatas) {
			if (metadata instanceof AppMetadata) {

				String curId = metadata.getId();
				// Child apps are those whose FPARENTID equals this app's id; their design metadata
				// is saved through `AppWriter` before the parent's runtime rows are rebuilt.
				List<String> relIds = getSubApps(curId);
				List<AppMetadata> metas = new ArrayList<AppMetadata>();
				if (relIds != null) {
					for (String relId : relIds) {
						AppMetadata appMeta = adr.loadMeta(relId, false);
						metas.add(appMeta);
					}
				}
				if (metas.size() > 0) {
					AppWriter writer = new AppWriter();
					writer.setAppGroup(this.appGroup);
					writer.save(metas.toArray(new AppMetadata[metas.size()]));
				}

				AppMetadata appMetadata = (AppMetadata) metadata;


				String appMetaId = appMetadata.getId();
				// Refreshes the number/id mapping in the reader's cache with the number carried by
				// the caller's metadata, before any reload replaces `appMetadata`.
				adr.updateAppNumberAndIdCache(appMetaId, appMetadata.getNumber());
				String appMetaMasterId = appMetadata.getMasterId();
				// Only dev type "2" keeps its master id; for every other dev type the app is its
				// own master, so `appMetaId` and `appMetaMasterId` are equal and the deploy-status
				// copy below is skipped.
				if (!"2".equals(appMetadata.getDevType())) {
					appMetaMasterId = appMetadata.getId();
				}
				// The runtime metadata of the master is what gets published from here on, so the
				// number, id, menus and flags below come from it rather than from the caller's
				// object.
				appMetadata = adr.loadMeta(appMetaMasterId, true);
				if (!appMetaId.equals(appMetaMasterId)) {
					AppMetadata appDesignMetadata = adr.loadMeta(appMetaMasterId, false);
					if (appMetadata != null && appDesignMetadata != null) {
						String deployStatus = appMetadata.getAppElement().getDeployStatus();
						String masterDeployStatus = appDesignMetadata.getAppElement().getDeployStatus();
						// When the app's runtime copy and the master's design copy disagree on
						// deploy status, the master's design status wins, and it decides the
						// publish check further down.
						if (!masterDeployStatus.equals(deployStatus)) {
							appMetadata.getAppElement().setDeployStatus(masterDeployStatus);
						}
					}

				}

				// Missing number, id and cloud id are written as a single space; these same values
				// are used later as FAPPID and FID keys.
				String number = appMetadata.getNumber();
				if (number == null) {
					number = " ";
				}
				String id = appMetadata.getId();
				if (id == null) {
					id = " ";
				}
				Short seq = appMetadata.getAppElement().getSeq();
				String cloudId = appMetadata.getBizCloudID();
				if (cloudId == null) {
					cloudId = " ";
				}
				String cloudNum = getCloudNumberById(cloudId);
				if (cloudNum == null) {
					cloudNum = " ";
				}
				String dbRoute = appMetadata.getAppElement().getDbRoute();
				String image = appMetadata.getAppElement().getImage();
				String homeId = appMetadata.getAppElement().getMainFormID();
				String homeNum = " ";
				String homeURL = " ";
				String mainFormType = appMetadata.getAppElement().getMainFormType();
				String isv=appMetadata.getIsv();

				// Main form type "1" means the home page is a URL, so home id and number are
				// cleared. Otherwise the home form id is turned into a form number, and an id with
				// no matching form clears both, e.g. id "abc" with no design row gives homeId " "
				// and homeNum " ".
				if ("1".equals(mainFormType)) {
					homeURL = appMetadata.getAppElement().getHomeURL();
					homeNum = " ";
					homeId = " ";
				} else {
					homeURL = " ";
					if (StringUtils.isNotBlank(homeId)) {
						homeNum = getFormNumberById(homeId);
						if (homeNum == null) {
							homeId = " ";
							homeNum = " ";
						}
					} else {
						homeId = " ";
					}
				}
				String openType = appMetadata.getAppElement().getOpenType();
				String allUserApp = appMetadata.getAppElement().getAllUserApp();
				String userType = appMetadata.getAppElement().getUserType();
				if (userType == null) {
					userType = " ";
				}
				String orgFunc = appMetadata.getAppElement().getOrgFunc();
				if (StringUtils.isBlank(orgFunc)) {
					orgFunc = " ";
				}
				Timestamp curTime = new Timestamp(System.currentTimeMillis());

				// FAPPID holds the app number, since the insert below writes `number` there;
				// reading it by FID finds the number this app was last published under, so rows
				// left under a renamed number are also deleted.
				String selectSql = String.format("SELECT FAPPID FROM %s WHERE FID = ?;", getTableName(T_META_APPRUNTIME_STR));
				ResultSetHandler<String> callBackHanlder = rs -> {
					String appId = null;
					try {
						if (rs.next()) {
							appId = rs.getString("FAPPID");
						}
					} catch (SQLException e) {
						throw new KDException(e, BosErrorCode.sQL,
								new Object[]{String.format("Error:%s", e.getMessage())});
					}
					return appId;
				};
				String oldNumber = DB.query(DBRoute.meta, selectSql,
						new SqlParameter[]{new SqlParameter(":FID", java.sql.Types.VARCHAR, id)}, callBackHanlder);
				// With no earlier row, both placeholders in the "in (?,?)" deletes get the same
				// number.
				if (oldNumber == null) {
					oldNumber = number;
				}
				String deleteSql = String.format("DELETE FROM %s WHERE FAPPID in (?,?);", getTableName(T_META_APPRUNTIME_STR));
				String deleteLangSql = String.format("DELETE FROM %s WHERE FAPPID  in (?,?);", getTableName("T_META_APPRUNTIME_L"));
				SqlParameter[] appIdParams = new SqlParameter[]{
						new SqlParameter(FAPP_ID, java.sql.Types.VARCHAR, oldNumber),
						new SqlParameter(FAPP_ID, java.sql.Types.VARCHAR, number)};

				// 删除应用菜单多语言运行时表
				String selectMenuLangFIDSql = String.format("SELECT FID FROM %s WHERE FAPPID in (?,?);", getTableName(T_META_MENURUNTIME_STR));
				// Menu language rows are keyed by menu FID, not by app, so the menu ids under the
				// old or new app number are collected first.
				ResultSetHandler<List<String>> callBackLangHanlder = rs -> {
					List<String> menuIds = new ArrayList<>();
					try {
						while (rs.next()) {
							String menuId = rs.getString("FID");
							menuIds.add(menuId);
						}
					} catch (SQLException e) {
						throw new KDException(e, BosErrorCode.sQL,
								new Object[]{String.format("Error:%s", e.getMessage())});
					}
					return menuIds;
				};
				List<String> menuIds = DB.query(DBRoute.meta, selectMenuLangFIDSql, appIdParams, callBackLangHanlder);
				String whereSql = "";
				List<SqlParameter> menuIdParams = new ArrayList<>();
				// Builds one placeholder per menu id, e.g. three ids give "?,?,?" after the
				// trailing comma is cut, with matching `:FID` parameters in the same order.
				if (menuIds.size() > 0) {
					StringBuilder sb = new StringBuilder();
					for (String menuId : menuIds) {
						sb.append("?,");
						menuIdParams.add(new SqlParameter(":FID", java.sql.Types.VARCHAR, menuId));
					}
					whereSql = sb.substring(0, sb.length() - 1);
				}

				String deleteMenuLangSql = String.format("DELETE FROM %s WHERE FID IN (%s);", getTableName("T_META_MENURUNTIME_L"), whereSql);
				String deleteMenuSql = String.format("DELETE FROM %s WHERE FAPPID in (?,?);", getTableName(T_META_MENURUNTIME_STR));

				// All deletes and inserts of this app run under one transaction handle; any
				// throwable marks it for rollback and is rethrown, so the cache cleanup after the
				// inner try runs only on success.
				try (TXHandle txh = TX.requiresNew()){
					try {
						// Both menu deletes are skipped when no menu ids were found, since the
						// language delete would otherwise contain an empty "IN ()" list.
						if (StringUtils.isNotBlank(whereSql)) {
							DB.execute(DBRoute.meta, deleteMenuLangSql, menuIdParams.toArray(new SqlParameter[menuIdParams.size()]));
							DB.execute(DBRoute.meta, deleteMenuSql, appIdParams);
						}
						// App language and app rows are always deleted, so an app that fails the
						// publish check below ends up with no runtime rows at all.
						DB.execute(DBRoute.meta, deleteLangSql, appIdParams);
						DB.execute(DBRoute.meta, deleteSql, appIdParams);
						if (("1".equals(appMetadata.getAppElement().getVisible())||"true".equals(appMetadata.getAppElement().getVisible())) && "2".equals(appMetadata.getAppElement().getDeployStatus())) // 只保存上架的，而且不隐藏
						{
							String insertSql = String.format("INSERT INTO %s (FAPPID,FID,FSEQ,FCLOUDID,FCLOUDNUM,FDBROUTE,FIMAGE,FHOMEID,FHOMENUM,FOPENTYPE,FALLUSERAPP,FUSERTYPE,FORGFUNC,FTIMESTAMP,FDATA) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", getTableName(T_META_APPRUNTIME_STR));
							List<SqlParameter> params = new ArrayList<SqlParameter>();
							// FDATA holds only the non-blank optional attributes as JSON, in
							// insertion order; `homeURL` is a single space unless the main form
							// type is "1", so it is stored only for URL home pages.
							Map<String, Object> appDataXml = new LinkedHashMap<>();
							if (StringUtils.isNotBlank(image)) {
								appDataXml.put("image", image);
							}
							if (StringUtils.isNotBlank(dbRoute)) {
								appDataXml.put("dbRoute", dbRoute);
							}
							if (StringUtils.isNotBlank(mainFormType)) {
								appDataXml.put("mainFormType", mainFormType);
							}
							if (StringUtils.isNotBlank(homeURL)) {
								appDataXml.put("homeURL", homeURL);
							}
							if (StringUtils.isNotBlank(isv)) {
								appDataXml.put("isv", isv);
							}
							params.add(new SqlParameter(FAPP_ID, java.sql.Types.VARCHAR, number));
							params.add(new SqlParameter(":FID", java.sql.Types.VARCHAR, id));
							params.add(new SqlParameter(":FSEQ", java.sql.Types.SMALLINT, seq));
							params.add(new SqlParameter(":FCLOUDID", java.sql.Types.VARCHAR, cloudId));
							params.add(new SqlParameter(":FCLOUDNUM", java.sql.Types.VARCHAR, cloudNum));
							params.add(new SqlParameter(":FDBROUTE", java.sql.Types.VARCHAR, dbRoute));
							params.add(new SqlParameter(":FIMAGE", java.sql.Types.VARCHAR, image));
							params.add(new SqlParameter(":FHOMEID", java.sql.Types.VARCHAR, homeId));
							params.add(new SqlParameter(":FHOMENUM", java.sql.Types.VARCHAR, homeNum));
							params.add(new SqlParameter(":FOPENTYPE", java.sql.Types.VARCHAR, openType));
							params.add(new SqlParameter(":FALLUSERAPP", java.sql.Types.CHAR, allUserApp));
							params.add(new SqlParameter(":FUSERTYPE", java.sql.Types.VARCHAR, userType));
							params.add(new SqlParameter(":FORGFUNC", java.sql.Types.VARCHAR, orgFunc));
							params.add(new SqlParameter(":FTIMESTAMP", java.sql.Types.TIMESTAMP, curTime));
							params.add(new SqlParameter(":FDATA", java.sql.Types.NCLOB, SerializationUtils.toJsonString(appDataXml)));

							LocaleString name = appMetadata.getAppElement().getName();
							LocaleString desc = appMetadata.getAppElement().getDescription();

							String insertLangSql = String.format("INSERT INTO %s (FPKID,FAPPID,FLOCALEID,FNAME,FDESCRIPTION) VALUES (?,?,?,?,?)", getTableName("T_META_APPRUNTIME_L"));

							IInteService inteService = ServiceFactory.getService(IInteService.class);
							List<String> langs = Collections.emptyList();
							// Language codes come from the enabled languages that have a non-blank
							// number; if there are none, the three fixed locales are used.
							List<EnabledLang> languages = inteService.getEnabledLang();
							if (null != languages && !languages.isEmpty()) {
								langs = languages.stream().filter(l -> StringUtils.isNotBlank(l.getNumber()))
										.map(l -> l.getNumber()).collect(Collectors.toList());
							}
							if (null == langs || langs.isEmpty()) {
								langs = Arrays.asList("zh_CN", "zh_TW", "en_US");
							}
							List<Object[]> sqlParameters = new ArrayList<>(10);
							// One language row per locale, skipped when both name and description
							// are blank there; a blank-description locale with a name still gets a
							// row, and a missing name is written as a space. FPKID is a new global
							// id encoded by `Base39Coder`.
							for (String lang : langs) {
								String nameLang = name.get(lang);
								if (StringUtils.isBlank(nameLang) && StringUtils.isBlank(desc.get(lang))) {
									continue;
								}
								if (nameLang == null) {
									nameLang = " ";
								}
								sqlParameters.add(new SqlParameter[]{
										new SqlParameter(":FPKID", java.sql.Types.VARCHAR,
												Base39Coder.toString(DB.genGlobalLongId())),
										new SqlParameter(FAPP_ID, java.sql.Types.VARCHAR, number),
										new SqlParameter(":FLOCALEID", java.sql.Types.VARCHAR, lang),
										new SqlParameter(":FNAME", java.sql.Types.NVARCHAR, nameLang),
										new SqlParameter(":FDESCRIPTION", java.sql.Types.NVARCHAR, desc.get(lang))
								});
							}

							List<Object[]> menuSqlParameters = new ArrayList<>();
							List<Object[]> menuLangSqlParameters = new ArrayList<>();
							String insertMenuLangSql = String.format("INSERT INTO %s (FPKID,FID,FLOCALEID,FNAME,FDESCRIPTION,FFORMNAME) VALUES (?,?,?,?,?,?)", getTableName("T_META_MENURUNTIME_L"));
							String insertMenuSql = String.format("INSERT INTO %s (FID,FAPPID,FSEQ,FFORMID,FPARAMTYPE,FPARAMS,FOPENTYPE,FPERMISSION,FPARENTID,FNAVIVECTOR,FSHORTCUTICON,FTIMESTAMP,FDATA) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)", getTableName(T_META_MENURUNTIME_STR));
							// 是否有了帮助中心菜单
							boolean hasHelpCenterFlag = hasHelpCenterMenu(appMetadata);
							// 是否有权限
							if (!hasHelpCenterFlag && isAppWhiteList(appMetadata.getId(), "isapphelper")) {
								// A help-center menu is added only when no existing menu id ends
								// with "#hpce" and the app's whitelist row has the helper flag
								// set; it goes into the loaded metadata's menu list, so the loop
								// below publishes it like any other menu.
								AppMenuElement appStarter = new AppMenuElement();
								// 截取前缀，拼接#hpce成为帮助中心菜单id
								String helpCenterUuid = Uuid16.create().toString();
								// The id is the first 11 characters of a new `Uuid16` followed by
								// "#hpce", the suffix `hasHelpCenterMenu` looks for on the next
								// save.
								String subHelpCenterUuid = helpCenterUuid.substring(0, 11);
								String helpCenterId = subHelpCenterUuid + "#hpce";
								appStarter.setId(helpCenterId);
								// 帮助中心固定序号
								Short appStartedMenuSeq = 32766;
								// 32766 is one below `Short.MAX_VALUE`, which places this menu
								// after ordinary sequence numbers.
								appStarter.setSeq(appStartedMenuSeq);
								// 固定表单编码
								appStarter.setFormNumber("bas_appstarted");
								// 帮助中心菜单编码
								appStarter.setNumber("helpcentermenu");
								// 参数
								appStarter.setParameter(" ");
								// 图标
								appStarter.setVectorImage("kdfont kdfont-tishixinxi_l");
								// 帮助中心菜单iconShortcut
								appStarter.setIconShortcut("/icons/pc/entrance/helpcentre.png");
								// 固定帮助中心菜单多语言
								Map<String, String> locValues = new HashMap<String, String>();
								locValues.put("zh_CN", "\u5e2e\u52a9\u4e2d\u5fc3");
								locValues.put("zh_TW", "\u5e6b\u52a9\u4e2d\u5fc3");
								locValues.put("en_US", "Help center");
								LocaleString asCaption = LocaleString.fromMap(locValues);
								appStarter.setCaption(asCaption);
								LocaleString asName = LocaleString.fromMap(locValues);
								appStarter.setName(asName);
								LocaleString asDesc = LocaleString.fromMap(locValues);
								appStarter.setDescription(asDesc);
								// 是否可见（与应用保持统一）
								appStarter.setVisible(appMetadata.getAppElement().getVisible());
								// 插入菜单
								appMetadata.getAppMenus().add(appStarter);
							}
							// Menus whose visible flag is neither "true" nor "1" get no rows, and
							// the help-center menu inherits the app's visible flag.
							for (AppMenuElement menu : appMetadata.getAppMenus()) {
								// 只保存发布到pc桌面上的菜单
								if (!("true".equals(menu.getVisible())) && !("1".equals(menu.getVisible()))) {
									continue;
								}
								String menuId = menu.getId();
								Short menuSeq = menu.getSeq();
								String formId = menu.getFormNumber();
								String bizFormId = menu.getFormId();
								// Reconciles form number and form id. A blank number with an id
								// takes the number found by id. If both are set but the id's
								// number differs, a stored number that exists keeps it and
								// re-derives the id from it; otherwise the id's number replaces it
								// when that number exists. If the id finds no number, the id is
								// re-derived from the stored number.
								if (StringUtils.isBlank(formId) && StringUtils.isNotBlank(bizFormId)) {
									formId = getFormNumberById(bizFormId);
								} else if (StringUtils.isNotBlank(formId) && StringUtils.isNotBlank(bizFormId)) {
									String formNumById = getFormNumberById(bizFormId);
									if (StringUtils.isNotBlank(formNumById)) {
										if (!formId.equals(formNumById)) {
											boolean checkNumber = checkNumber(formId);
											if (checkNumber) {
												bizFormId = getFormIdByNumber(formId);
											} else {
												boolean checkNumber2 = checkNumber(formNumById);
												if (checkNumber2) {
													formId = formNumById;
												}
											}
										}
									} else {
										bizFormId = getFormIdByNumber(formId);
									}
								}
								// After reconciliation any null or empty form number, form id,
								// parameter type, open type or permission is written as a single
								// space.
								if (formId == null || formId.length() == 0) {
									formId = " ";
								}
								if (bizFormId == null || bizFormId.length() == 0) {
									bizFormId = " ";
								}
								String paramType = menu.getParameterType();
								if (paramType == null || paramType.length() == 0) {
									paramType = " ";
								}
								String parameters = menu.getParameter();
								String menuOpenType = menu.getOpenType();
								if (menuOpenType == null || menuOpenType.length() == 0) {
									menuOpenType = " ";
								}
								String permission = menu.getPermission();
								if (permission == null || permission.length() == 0) {
									permission = " ";
								}
								// A parent that is blank or not in the app's menu map is replaced
								// by the master app id, which makes the menu top-level under the
								// app.
								String menuParentId = menu.getParentId();
								if (StringUtils.isBlank(menuParentId)
										|| (appMetadata.getMapMenus().get(menuParentId)) == null) {
									menuParentId = appMetaMasterId;
								}
								if (menuParentId == null || menuParentId.length() == 0) {
									menuParentId = " ";
								}
								String naviVector = menu.getVectorImage();
								String shortcutIcon = menu.getIconShortcut();
								LocaleString menuName = menu.getName();
								LocaleString menuDesc = menu.getDescription();
								LocaleString formName = new LocaleString();
								// The form name is read only when a form id and a number that
								// exists in the design table are both present; otherwise
								// `formName` stays an empty LocaleString and contributes nothing.
								if (StringUtils.isNotBlank(bizFormId)&&StringUtils.isNotBlank(formId)&&checkNumber(formId)) {
									MetadataReader reader = new MetadataReader();
									reader.setAppGroup(this.appGroup);
									AbstractMetadata formMeta = reader.readMetaForMetadataDao(bizFormId,
											OrmUtils.getDataEntityType(DesignFormMeta.class), true, false);
									// In a gray group, a form missing from the group is read again
									// with a reader that has no group set.
									if (formMeta == null && isGrayGroup()) {
										reader = new MetadataReader();
										formMeta = reader.readMetaForMetadataDao(bizFormId,
												OrmUtils.getDataEntityType(DesignFormMeta.class), true, false);
									}
									if (formMeta != null) {
										// Print models are read as PrintMetadata and every other
										// model type as FormMetadata, each giving the localized
										// form name.
										if ("PrintModel".equals(formMeta.getModelType())) {
											PrintMetadata pm = (PrintMetadata) formMeta;
											formName = pm.getName();
										} else {
											FormMetadata fm = (FormMetadata) formMeta;
											formName = fm.getName();
										}
									}
								}
								// As for the app row, FDATA holds only the non-blank icon values
								// as JSON.
								Map<String, Object> menuDataXml = new LinkedHashMap<>();
								if (StringUtils.isNotBlank(naviVector)) {
									menuDataXml.put("naviVector", naviVector);
								}
								if (StringUtils.isNotBlank(shortcutIcon)) {
									menuDataXml.put("shortcutIcon", shortcutIcon);
								}
								menuSqlParameters.add(new SqlParameter[]{
										new SqlParameter(":FID", Types.VARCHAR, menuId),
										new SqlParameter(FAPP_ID, Types.VARCHAR, number),
										new SqlParameter(":FSEQ", Types.SMALLINT, menuSeq),
										new SqlParameter(":FFORMID", Types.VARCHAR, formId),
										new SqlParameter(":FPARAMTYPE", Types.VARCHAR, paramType),
										new SqlParameter(":FPARAMS", Types.VARCHAR, parameters),
										new SqlParameter(":FOPENTYPE", Types.VARCHAR, menuOpenType),
										new SqlParameter(":FPERMISSION", Types.VARCHAR, permission),
										new SqlParameter(":FPARENTID", Types.VARCHAR, menuParentId),
										new SqlParameter(":FNAVIVECTOR", Types.VARCHAR, naviVector),
										new SqlParameter(":FSHORTCUTICON", Types.VARCHAR, shortcutIcon),
										new SqlParameter(":FTIMESTAMP", Types.TIMESTAMP, curTime),
										new SqlParameter(":FDATA", Types.NCLOB, SerializationUtils.toJsonString(menuDataXml)),
								});

								// A menu language row is written when any of the menu name,
								// description or form name is non-blank in that locale; a missing
								// menu name becomes a space.
								for (String lang : langs) {
									String menuName_Lang = menuName.get(lang);
									if (StringUtils.isBlank(menuName_Lang) && StringUtils.isBlank(menuDesc.get(lang))
											&& StringUtils.isBlank(formName.get(lang))) {
										continue;
									}
									if (menuName_Lang == null) {
										menuName_Lang = " ";
									}
									menuLangSqlParameters.add(new SqlParameter[]{
											new SqlParameter(":FPKID", Types.VARCHAR,
													Base39Coder.toString(DB.genGlobalLongId())),
											new SqlParameter(":FID", Types.VARCHAR, menuId),
											new SqlParameter(":FLOCALEID", Types.VARCHAR, lang),
											new SqlParameter(":FNAME", Types.NVARCHAR, menuName_Lang),
											new SqlParameter(":FDESCRIPTION", Types.NVARCHAR, menuDesc.get(lang)),
											new SqlParameter(":FFORMNAME", Types.NVARCHAR, formName.get(lang)),});
								}
							}

							// The app row and its language rows are written first; menu language
							// rows are written only when at least one menu row was collected.
							DB.execute(DBRoute.meta, insertSql, params.toArray(new SqlParameter[params.size()]));
							DB.executeBatch(DBRoute.meta, insertLangSql, sqlParameters);
							if (menuSqlParameters.size() > 0) {
								DB.executeBatch(DBRoute.meta, insertMenuSql, menuSqlParameters);
								if (menuLangSqlParameters.size() > 0) {
									DB.executeBatch(DBRoute.meta, insertMenuLangSql, menuLangSqlParameters);
								}
							}

						}
					} catch (Throwable e) {
						txh.markRollback();
						throw e;
					}
					// Clears the reader's app caches for the app id, the master id and the old
					// number once the transaction body has finished without error.
					adr.cleanAppCache(appMetaId, appMetaMasterId, oldNumber);
				}
			}
		}

	}

	/**
	 * True if the form number exists in the current group's design table; otherwise the
	 * "defaultGroup" table is checked as well, for plain and gray groups alike.
	 */
	private boolean checkNumber(String formId) {
		boolean isExists = checkNumber(this.appGroup, formId);
		if (!isExists) {
			return checkNumber("defaultGroup", formId);
		}
		return isExists;
	}

	/**
	 * Runs "select 1" against the design table of the given group and returns true when at least
	 * one row has this number, false for no rows.
	 */
	private boolean checkNumber(String appGroup, String formId) {
		String sql = String.format("select 1 from %s where FNUMBER = ? ",
				AppGroupUtils.getAppGroupTableName(appGroup, FORMDESIGN_TABLE));
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter("FNUMBGER", java.sql.Types.VARCHAR, formId);
		return DB.query(DBRoute.meta, sql, params, new ResultSetHandler<Boolean>() {
			@Override
			public Boolean handle(ResultSet rs) throws Exception {
				if (rs.next()) {
					return rs.getInt(1) > 0;
				}
				return false;
			}
		});
	}

	/**
	 * Looks the number up in the current group first and falls back to "defaultGroup" only for a
	 * gray group; returns null or blank when neither group has the form.
	 */
	private String getFormNumberById(String bizFormId) {
		 String number = getNumberById(this.appGroup, bizFormId);
		 if (StringUtils.isBlank(number)&&isGrayGroup()) {
			number = getNumberById("defaultGroup", bizFormId);
		 }
		 return number;
	}

	/**
	 * Despite its name, `number` holds the form id returned for the given number. In a gray group,
	 * a blank result is looked up again by a reader with no group set.
	 */
	private String getFormIdByNumber(String formId) {
		MetadataReader reader = new MetadataReader();
		reader.setAppGroup(this.appGroup);
		String number = reader.loadIdByNumber(formId, MetaCategory.Form);
		if (StringUtils.isBlank(number)&&isGrayGroup()) {
			reader = new MetadataReader();
			number  = reader.loadIdByNumber(formId, MetaCategory.Form);
		}
		return number;
	}

	/**
	 * Two cache levels come before the database. The thread cache, keyed "<id>.formnumber", holds
	 * what `load` returns. `load` checks the distributed cache and then queries the group's design
	 * table. Only a non-blank result from the query is written to the distributed cache.
	 */
	private String getNumberById(String appGroup, final String id) {

		String number = ThreadCache.get(id + "." + CACHEKEY_FORMNUMBER, new CacheLoader<String>() {

			@Override
			public String load() {

				String num = MetaCacheUtils.getDistributeCache(id, CACHEKEY_FORMNUMBER, 0);
				if (num != null) {
					return num;
				}
				String sql = String.format("select FNumber from %s where FId = ? ",
						AppGroupUtils.getAppGroupTableName(appGroup, FORMDESIGN_TABLE));
				SqlParameter[] params = new SqlParameter[1];
				params[0] = new SqlParameter(":FId", java.sql.Types.VARCHAR, id);
				ResultSetHandler<String> action = new ResultSetHandler<String>() {
					@Override
					public String handle(ResultSet rs) throws Exception {
						if (rs.next()) {
							return rs.getString(1);
						}
						return null;
					}
				};
				num = DB.query(DBRoute.meta, sql, params, action);
				if (StringUtils.isNotBlank(num)) {
					MetaCacheUtils.putDistributeCache(id, CACHEKEY_FORMNUMBER, 0, num);
				}
				return num;
			}
		});
		return number;

	}

	/**
	 * Returns ids of apps whose parent is `id`, from the group's app table; in a gray group the
	 * plain T_Meta_BizApp table is queried too and its ids are appended to the same list.
	 */
	private List<String> getSubApps(String id) {

		String sql = String.format("SELECT FID from %s WHERE FPARENTID = ?", getTableName("T_Meta_BizApp"));
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FPARENTID", java.sql.Types.VARCHAR, id);
		ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>() {
			@Override
			public List<String> handle(ResultSet rs) throws Exception {
				List<String> list = new ArrayList<String>(10);
				while (rs.next()) {
					list.add(rs.getString("FId"));
				}
				return list;
			}
		};
		List<String> list = DB.query(DBRoute.meta, sql, params, action);
		if (isGrayGroup()) {
			sql = String.format("SELECT FID from T_Meta_BizApp WHERE FPARENTID = ?");
			list.addAll(DB.query(DBRoute.meta, sql, params, action));
		}
		return list;
	}

	@Override
	public void saveRuntimeMeta(AbstractMetadata[] metadatas) {
		saveRuntimeMeta(false, metadatas);
	}

	@Override
	public void fillMetaTerm(AbstractMetadata meta, IDataEntityType designerMetaType, boolean runtime,
			List<String> ids) {
		// Terms are filled only for runtime reads with at least one id, and only when neither
		// `AppGroupUtils` nor this plugin's group marks a gray group.
		if (!runtime) {
			return;
		}
		if (ids.isEmpty()) {
			return;
		}
		if (!AppGroupUtils.isGrayGroup()
				&& (!StringUtils.isNotBlank(this.appGroup) || "defaultGroup".equals(this.appGroup))) {
			// Removes the last id from the caller's list and uses it as the main id, with the rest
			// as extra ids; e.g. [a, b, c] loads terms for c with [a, b] and leaves the list as
			// [a, b].
			String id = ids.remove(ids.size() - 1);
			Map<String, Map<String, Object>> localeData = MetadataDao.loadFullMetaTerm(designerMetaType, id,
					ids.toArray(new String[0]));
			meta.fillTermRes(localeData);
		} else {
			return;
		}
	}

	/**
	 * `type` becomes part of the column name, so "isapphelper" checks column F + "isapphelper" for
	 * '1'; returns true when a row exists for the app id.
	 */
	private boolean isAppWhiteList(final String appId, final String type) {
		String sql = String.format("select 1 from %s where FBIZAPPID = ? AND F%s = '1'", "T_DEVP_APPWHITELIST",type);
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(":FBIZAPPID", java.sql.Types.VARCHAR, appId);
		ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
			@Override
			public Boolean handle(ResultSet rs) throws Exception {
				if (rs.next()) {
					return rs.getInt(1)>0;
				}
				return false;
			}
		};
		return DB.query(DBRoute.meta, sql, params, action);
	}

	/**
	 * 帮助中心菜单
	 */
	private boolean hasHelpCenterMenu(AppMetadata appMetadata) {
		// A help-center menu is recognised only by an id ending in "#hpce", the suffix given to
		// the menu built in `saveRuntimeMeta`.
		for (AppMenuElement menu : appMetadata.getAppMenus()) {
			String menuId = menu.getId();
			if (menuId.endsWith("#hpce")) {
				return true;
			}
		}
		return false;
	}

    /**
     * Null, blank and "defaultGroup" all count as the default group; any other value is a gray
     * group.
     */
    private boolean isGrayGroup() {
        return StringUtils.isNotBlank(this.appGroup) && !"defaultGroup".equals(this.appGroup);
    }

	/**
	 * In a gray group the name gets the group as a suffix, e.g. "T_META_APPRUNTIME" with group
	 * "g1" becomes "T_META_APPRUNTIME_g1"; otherwise the name is returned unchanged.
	 */
	private String getTableName(String tableName) {
		if (isGrayGroup()) {
			return String.format("%s_%s", tableName, this.appGroup);
		} else {
			return tableName;
		}
	}

}
