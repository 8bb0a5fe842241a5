/*
 * A static facade over the platform permission service. Most methods fetch PermissionService from
 * ServiceFactory on each call and pass their arguments through, sometimes adding a default such as
 * the "bos_org" dimension type, an empty app id or mustQueryAll=false. A few methods do their own
 * work. isDirector and getDirectorChargeOrgs query perm_director with QFilter conditions.
 * convertRule turns stored filter-grid JSON into a QFilter and rewrites basedata conditions into
 * id lists, using two cache maps that the caller owns. getPermObjectsByNumber joins metadata and
 * permission tables into a sorted list of permission items. Apart from the static logger and
 * constants, no state is kept between calls, so the methods have no required call order.
 */
package kd.bos.servicehelper.permission;

import java.sql.ResultSet;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.DataRule;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.HasPermDimObjResult;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.api.RoleInfo;
import kd.bos.permission.api.UserScopeResult;
import kd.bos.permission.model.AdminParam;
import kd.bos.permission.model.AdminType;
import kd.bos.permission.model.AssignDataRulesInfo;
import kd.bos.permission.model.Bizpartner;
import kd.bos.permission.model.BizpartnerUser;
import kd.bos.permission.model.DataRuleInfo;
import kd.bos.permission.model.DataRulesInfo;
import kd.bos.permission.model.User;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.user.UserService;
import kd.bos.util.StringUtils;

/**
 * The KSObject annotation on the class and the KSMethod annotations on some check methods come
 * from the scripting annotations package. The other static methods carry no such marker.
 */
@KSObject
public class PermissionServiceHelper
{
  /**
   * These strings match the column aliases and map keys used in getPermObjectsByNumber, which
   * writes the same names out as literals in its SQL and row reads.
   */
  private static final String FUNCPERM_ENTID = "funcperm_entid";
  private static final String BURF_APPID = "burf_appid";
  private static final String PERM_ITEM_NAME = "permItemName";
  private static final String FUNCPERM_PERM_ITEM_ID = "funcperm_permItemId";
  private static final String FUNCPERM_PERM_ITEM_NAME = "funcperm_permItemName";
  private static Log logger = LogFactory.getLog(kd.bos.servicehelper.permission.PermissionServiceHelper.class);
  
  @Deprecated
  public static List<Long> getUserOrgs(long userId) { PermissionService permissionService = getService();
    return permissionService.getUserOrgs(userId); }
  
  /**
   * The service is looked up on every call and never stored in a field, so each public method does
   * its own ServiceFactory lookup.
   */
  private static PermissionService getService() {
    return ServiceFactory.getService(PermissionService.class);
  }
  
  /**
   * Returns true when the service lists at least one org where the user holds the permission item
   * on the entity; a null list and an empty list both give false. The userId is unboxed first, so
   * a null id throws NullPointerException before the service is reached.
   */
  @Deprecated
  public static boolean hasPermission(Long userId, String entityNum, String permItemId) {
    PermissionService permissionService = getService();
    List<Long> permOrgs = permissionService.getAllPermissionOrgs(userId.longValue(), entityNum, permItemId); return (permOrgs != null) && (!permOrgs.isEmpty());
  }
  
  @Deprecated
  public static int checkFunctionPermission(long userId, long orgId, String entityNum, String permItemId)
  {
    PermissionService permissionService = getService();
    return permissionService.checkFunctionPermission(userId, orgId, entityNum, permItemId);
  }
  
  /**
   * An app flagged as all-user returns 1 without asking the service. A null or empty appId skips
   * the app lookup and falls through to the org-based check. Example: for an all-user app, any
   * userId, orgId or permItemId gives 1; otherwise the four-argument overload decides the result.
   */
  @Deprecated
  public static int checkFunctionPermission(String appId, long userId, long orgId, String entityNum, String permItemId)
  {
    boolean isAllUserApp = false;
    if (kd.bos.util.StringUtils.isNotEmpty(appId)) {
      // getAppInfo is called with the app number, so the given id is first translated through
      // AppMetadataCache.getAppNumberById.
      AppInfo appInfo = AppMetadataCache.getAppInfo(AppMetadataCache.getAppNumberById(appId));
      isAllUserApp = appInfo.isAllUserApp();
    }
    if (isAllUserApp)
      return 1;
    return checkFunctionPermission(userId, orgId, entityNum, permItemId);
  }
  
  /**
   * The same kind of check, but dimObjId is an object of the dimension named by dimType rather
   * than an org, and the service's checkFuncPermByDim does the work.
   */
  @Deprecated
  public static int checkFunctionPermission(long userId, long dimObjId, String entityNum, String permItemId, String dimType)
  {
    PermissionService permissionService = getService();
    return permissionService.checkFuncPermByDim(userId, dimObjId, entityNum, permItemId, dimType);
  }
  
  @Deprecated
  public static boolean hasNewPermission(long userID, String entityNum)
  {
    PermissionService permissionService = getService();
    return permissionService.hasNewPermission(userID, entityNum); }
  
  @Deprecated
  public static boolean hasSpecificPerm(long userID, String entityNum, String permItemId) { PermissionService permissionService = getService();
    return permissionService.hasSpecificPerm(userID, entityNum, permItemId);
  }
  
  @Deprecated
  public static boolean hasViewPermission(long userId, String entityNum) { PermissionService permissionService = getService();
    return permissionService.hasViewPermission(userId, entityNum);
  }
  
  public static boolean isBindingAddNewPermission(String entityNum) { PermissionService permissionService = getService();
    return permissionService.isBindingAddNewPerm(entityNum);
  }
  
  public static boolean isBindingViewPermission(String entityNum) { PermissionService permissionService = getService();
    return permissionService.isBindingViewPerm(entityNum);
  }
  
  public static boolean hasBindingFunctionPerm(String entityNum) { PermissionService permissionService = getService();
    return permissionService.hasBindingFunctionPerm(entityNum);
  }
  
  /**
   * The three flags choose which parts of the source user's setup are copied. This overload
   * fetches the service straight from ServiceFactory, which is the same lookup getService does.
   */
  public static void copyUserPermission(long sourceUserId, long targetUserId, boolean copyUserPerm, boolean copyRole, boolean copyDisFunPerm)
  {
    PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
    permissionService.copyUserPermission(sourceUserId, targetUserId, copyUserPerm, copyRole, copyDisFunPerm);
  }
  
  /**
   * Copies to each target one at a time through the single-target overload. If a call throws
   * partway through, the earlier targets are already copied. An empty list does nothing, and a
   * null list or a null element throws NullPointerException.
   */
  public static void copyUserPermission(long sourceUserId, List<Long> targetUserIds, boolean copyUserPerm, boolean copyRole, boolean copyDisFunPerm)
  {
    for (Long targetUserId : targetUserIds) {
      copyUserPermission(sourceUserId, targetUserId.longValue(), copyUserPerm, copyRole, copyDisFunPerm);
    }
  }
  
  /**
   * Like the plain single-target copy, but adds a caller-owned licAssignMsg builder that is passed
   * to the service unchanged.
   */
  public static void copyUserPermission(long sourceUserId, long targetUserId, boolean copyUserPerm, boolean copyRole, boolean copyDisFunPerm, StringBuilder licAssignMsg)
  {
    PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
    permissionService.copyUserPermission(sourceUserId, targetUserId, copyUserPerm, copyRole, copyDisFunPerm, licAssignMsg);
  }
  
  /**
   * copyBizRole sits between copyRole and copyDisFunPerm. All flags are plain booleans, so
   * swapping two of them still compiles and silently copies the wrong parts.
   */
  public static void copyUserPermission(long sourceUserId, long targetUserId, boolean copyUserPerm, boolean copyRole, boolean copyBizRole, boolean copyDisFunPerm, StringBuilder licAssignMsg)
  {
    PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
    permissionService.copyUserPermission(sourceUserId, targetUserId, copyUserPerm, copyRole, copyBizRole, copyDisFunPerm, licAssignMsg);
  }
  
  /**
   * Every per-target call receives the same licAssignMsg builder, so whatever the service writes
   * for each target ends up in that one builder, in list order.
   */
  public static void copyUserPermission(long sourceUserId, List<Long> targetUserIds, boolean copyUserPerm, boolean copyRole, boolean copyDisFunPerm, StringBuilder licAssignMsg)
  {
    for (Long targetUserId : targetUserIds) {
      copyUserPermission(sourceUserId, targetUserId.longValue(), copyUserPerm, copyRole, copyDisFunPerm, licAssignMsg);
    }
  }
  
  /**
   * Loops the targets through the seven-argument single-target overload, sharing one licAssignMsg
   * builder as above.
   */
  public static void copyUserPermission(long sourceUserId, List<Long> targetUserIds, boolean copyUserPerm, boolean copyRole, boolean copyBizRole, boolean copyDisFunPerm, StringBuilder licAssignMsg)
  {
    for (Long targetUserId : targetUserIds) {
      copyUserPermission(sourceUserId, targetUserId.longValue(), copyUserPerm, copyRole, copyBizRole, copyDisFunPerm, licAssignMsg);
    }
  }
  
  public static List<String> getUserBizApps(Long userID)
  {
    PermissionService permissionService = getService();
    return permissionService.getUserBizApps(userID);
  }
  
  public static Boolean checkUserBizApp(Long userID, String bizAppID) {
    PermissionService permissionService = getService();
    return permissionService.checkUserBizApp(userID, bizAppID);
  }
  
  public static boolean isSuperUser(long userId) {
    PermissionService permissionService = getService();
    return permissionService.isSuperUser(userId);
  }
  
  public static boolean isAdminUser(long userId) {
    PermissionService permissionService = getService();
    return permissionService.isAdminUser(userId);
  }
  
  /**
   * Takes the admin kind as a string; the next overload takes it as an AdminType, and the one
   * before takes no kind at all.
   */
  public static boolean isAdminUser(long userId, String type) {
    PermissionService permissionService = getService();
    return permissionService.isAdminUser(userId, type);
  }
  
  public static boolean isAdminUser(long userId, AdminType adminType) {
    PermissionService permService = getService();
    return permService.isAdminUser(userId, adminType);
  }
  
  public static AdminType getAdminType(long userId) {
    PermissionService permService = getService();
    return permService.getAdminType(userId);
  }
  
  public static List<Long> getAdminChargeOrgs(Long adminUserId) {
    PermissionService permService = getService();
    return permService.getAdminChargeOrgs(adminUserId);
  }
  
  /**
   * Passes false for mustQueryAll; use the three-argument overload to pass true.
   */
  public static HasPermOrgResult getAdminChargeOrg(Long adminUserId, String orgViewType) {
    PermissionService permService = getService();
    return permService.getAdminChargeOrg(adminUserId, orgViewType, false);
  }
  
  public static HasPermOrgResult getAdminChargeOrg(Long adminUserId, String orgViewType, boolean mustQueryAll) {
    PermissionService permService = getService();
    return permService.getAdminChargeOrg(adminUserId, orgViewType, mustQueryAll);
  }
  
  public static List<Long> getAdminChargeUsers(Long adminUserId) {
    PermissionService permService = getService();
    return permService.getAdminChargeUsers(adminUserId);
  }
  
  /**
   * Passes false for mustQueryAll, like getAdminChargeOrg; the next overload lets the caller
   * choose.
   */
  public static UserScopeResult getAdminChargeUser(Long adminUserId) {
    PermissionService permService = getService();
    return permService.getAdminChargeUser(adminUserId, false);
  }
  
  public static UserScopeResult getAdminChargeUser(Long adminUserId, boolean mustQueryAll) {
    PermissionService permService = getService();
    return permService.getAdminChargeUser(adminUserId, mustQueryAll);
  }
  
  public static List<String> getAdminChargeApps(Long adminUserId) {
    PermissionService permService = getService();
    return permService.getAdminChargeApps(adminUserId);
  }
  
  /**
   * Sends an empty string as the app id. The three-argument getAllFieldControlRule further down
   * takes the app id from the caller instead.
   */
  @Deprecated
  public static Map<Long, FieldControlRule> getAllFieldControlRule(long userId, String entityNum) {
    PermissionService permissionService = getService();
    return permissionService.getAllFieldControlRule(userId, "", entityNum);
  }
  
  public static List<String> getAllNoPermMenuIdsByAppId(Long userId, String appId) {
    PermissionService permService = getService();
    return permService.getAllNoPermMenuIdsByAppId(userId, appId);
  }
  
  /**
   * Public entity numbers, an app id, a tree type and admin type codes for callers of this helper.
   * Inside this class only the texts "bos_org" and "perm_director" appear, and they are written
   * out as literals rather than read from these constants.
   */
  public static final String userapp_entityID = "perm_userapp";
  public static final String admin_entityID = "perm_admin";
  public static final String superuser_entityID = "perm_superuser";
  public static final String baseService_bizAppID = "83bfebc8000037ac";
  public static final String ENTITY_ORG = "bos_org";
  public static final String ENTITY_ORG_STRUCTURE = "bos_org_structure";
  public static final String ENTITY_PERM_DIRECTOR = "perm_director";
  public static final String TREETYPE_MAINDATACTRL = "16";
  public static final String ADMINTYPE_SUPERADMIN = "10";
  public static final String ADMINTYPE_ORGADMIN = "20";
  
  /**
   * Fixes the dimension type to "bos_org". The dimType overloads below let the caller choose the
   * dimension.
   */
  public static boolean roleAssignOrgUser(String roleId, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> orgInfo, boolean ifAdd)
  {
    PermissionService permissionService = getService();
    return permissionService.roleAssignOrgUser(roleId, "bos_org", assignInfo, orgInfo, ifAdd);
  }
  
  @Deprecated
  public static boolean roleAssignOrgUser(String roleId, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> orgInfo, boolean ifAdd, String source, Long bizRoleId)
  {
    PermissionService permissionService = getService();
    return permissionService.roleAssignOrgUser(roleId, "bos_org", assignInfo, orgInfo, ifAdd);
  }
  
  /**
   * Forwards roleId, dimType, assignInfo, dimObjInfo and ifAdd to the same service call as the
   * non-deprecated five-argument overload that follows.
   */
  @Deprecated
  public static boolean roleAssignOrgUser(String roleId, String dimType, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> dimObjInfo, boolean ifAdd, String source, Long bizRoleId)
  {
    PermissionService permService = getService();
    return permService.roleAssignOrgUser(roleId, dimType, assignInfo, dimObjInfo, ifAdd);
  }
  
  public static boolean roleAssignOrgUser(String roleId, String dimType, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> dimObjInfo, boolean ifAdd)
  {
    PermissionService permService = getService();
    return permService.roleAssignOrgUser(roleId, dimType, assignInfo, dimObjInfo, ifAdd);
  }
  
  /**
   * Same assignment, but the list elements are Object arrays instead of Long ids. The parameter
   * order also differs: assignInfo comes before dimType, which keeps this signature distinct from
   * the Long overload after erasure.
   */
  public static boolean roleAssignOrgUser(String roleId, Map<Long, List<Object[]>> assignInfo, String dimType, Map<Long, Boolean> dimObjInfo, boolean ifAdd)
  {
    PermissionService permService = getService();
    return permService.roleAssignOrgUser(roleId, assignInfo, dimType, dimObjInfo, ifAdd);
  }
  
  @Deprecated
  public static boolean roleAssignOrgUser(String roleId, Map<Long, List<Object[]>> assignInfo, String dimType, Map<Long, Boolean> dimObjInfo, boolean ifAdd, String source, Long bizRoleId)
  {
    PermissionService permService = getService();
    return permService.roleAssignOrgUser(roleId, assignInfo, dimType, dimObjInfo, ifAdd);
  }
  
  /**
   * Fixes the dimension type to "bos_org", like the first roleAssignOrgUser overload, before
   * calling the service's roleAssignUserOrg.
   */
  public static boolean roleAssignUserOrg(String roleId, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> orgInfo, boolean ifAdd)
  {
    PermissionService permissionService = getService();
    return permissionService.roleAssignUserOrg(roleId, "bos_org", assignInfo, orgInfo, ifAdd);
  }
  
  public static boolean roleAssignUserOrg(String roleId, String dimType, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> dimObjInfo, boolean ifAdd)
  {
    PermissionService permissionService = getService();
    return permissionService.roleAssignUserOrg(roleId, dimType, assignInfo, dimObjInfo, ifAdd);
  }
  
  /**
   * The Object-array variant of roleAssignUserOrg, with assignInfo placed before dimType as in the
   * matching roleAssignOrgUser overload.
   */
  public static boolean roleAssignUserOrg(String roleId, Map<Long, List<Object[]>> assignInfo, String dimType, Map<Long, Boolean> dimObjInfo, boolean ifAdd)
  {
    PermissionService permissionService = getService();
    return permissionService.roleAssignUserOrg(roleId, assignInfo, dimType, dimObjInfo, ifAdd);
  }
  
  @Deprecated
  public static boolean roleAssignUserOrg(String roleId, String dimType, Map<Long, List<Long>> assignInfo, Map<Long, Boolean> dimObjInfo, boolean ifAdd, String source, Long bizRoleId)
  {
    PermissionService permService = getService();
    return permService.roleAssignUserOrg(roleId, dimType, assignInfo, dimObjInfo, ifAdd);
  }
  
  @Deprecated
  public static boolean roleAssignUserOrg(String roleId, Map<Long, List<Object[]>> assignInfo, String dimType, Map<Long, Boolean> dimObjInfo, boolean ifAdd, String source, Long bizRoleId)
  {
    PermissionService permService = getService();
    return permService.roleAssignUserOrg(roleId, assignInfo, dimType, dimObjInfo, ifAdd);
  }
  
  /**
   * Fixes the dimension type to "bos_org"; the next overload takes dimType from the caller.
   */
  @Deprecated
  public static boolean userAssignRole(Long userId, Map<Long, List<String>> assignInfo, Map<Long, Boolean> orgInfo, boolean ifAdd)
  {
    PermissionService permissionService = getService();
    return permissionService.userAssignRole(userId, "bos_org", assignInfo, orgInfo, ifAdd);
  }
  
  public static boolean userAssignRole(Long userId, String dimType, Map<Long, List<String>> assignInfo, Map<Long, Boolean> orgInfo, boolean ifAdd)
  {
    PermissionService permissionService = getService();
    return permissionService.userAssignRole(userId, dimType, assignInfo, orgInfo, ifAdd);
  }
  
  /**
   * Object-array variant of userAssignRole. assignInfo comes before dimType so the signature stays
   * distinct from the List<String> overload after erasure.
   */
  public static boolean userAssignRole(Long userId, Map<Long, List<Object[]>> assignInfo, String dimType, Map<Long, Boolean> orgInfo, boolean ifAdd)
  {
    PermissionService permissionService = getService();
    return permissionService.userAssignRole(userId, assignInfo, dimType, orgInfo, ifAdd);
  }
  
  /**
   * Sends null as the app id; the three-argument overload passes the caller's appId through.
   */
  @Deprecated
  public static DataRule getOperationRule(String entityNum, String operationType) {
    PermissionService permissionService = getService();
    return permissionService.getOperationRule(null, entityNum, operationType);
  }
  
  @Deprecated
  public static DataRule getOperationRule(String appId, String entityNum, String operationType) {
    PermissionService permissionService = getService();
    return permissionService.getOperationRule(appId, entityNum, operationType);
  }
  
  /**
   * sbNotMatchTips is a builder owned by the caller and handed to the service unchanged, so any
   * text the service adds can be read from it after the call returns.
   */
  public static QFilter getOperationRuleFilter(Long userId, String appId, String entityNum, String operationKey, StringBuilder sbNotMatchTips) {
    PermissionService permissionService = getService();
    return permissionService.getOperationRuleFilter(userId, appId, entityNum, operationKey, sbNotMatchTips);
  }
  
  public static QFilter getOperationRuleFilter(String appId, String entityNum, String operationKey, StringBuilder sbNotMatchTips) {
    PermissionService permissionService = getService();
    return permissionService.getOperationRuleFilter(appId, entityNum, operationKey, sbNotMatchTips);
  }
  
  public static void modifyUserAsOrgAdmin(List<AdminParam> paramList) {
    PermissionService permissionService = getService();
    permissionService.modifyUserAsOrgAdmin(paramList);
  }
  
  /**
   * Requires all of app, entity type, operation key and director user to match, plus the org when
   * one is given, and reports whether any perm_director row satisfies them. Example: with orgID
   * null, a director of that operation in any org gives TRUE; with orgID 5, only a director row
   * whose org is 5 counts.
   */
  public static Boolean isDirector(String appId, String entityType, String operateKey, Long userID, Long orgID)
  {
    Boolean isDirector = Boolean.FALSE;
    QFilter appFilter = new QFilter("operationruleobj.bizapp.id", "=", appId);
    QFilter entityFilter = new QFilter("operationruleobj.entitytype", "=", entityType);
    QFilter opKeyFilter = new QFilter("operationruleobj.operationrule.operation_key", "=", operateKey);
    QFilter userFilter = new QFilter("director", "=", userID);
    QFilter[] qFilters = null;
    if (orgID == null) {
      qFilters = new QFilter[] { appFilter, entityFilter, opKeyFilter, userFilter };
    } else {
      QFilter orgFilter = new QFilter("org", "=", orgID);
      qFilters = new QFilter[] { appFilter, entityFilter, opKeyFilter, userFilter, orgFilter };
    }
    isDirector = QueryServiceHelper.exists("perm_director", qFilters);
    return isDirector;
  }
  
  /**
   * Unlike isDirector, this also requires operationruleobj.objenabled to equal "1", and it matches
   * the entity through its id field. Each matching row adds its org's primary key, so two rows for
   * one org put that id in the list twice. With no match it returns an empty ArrayList that the
   * caller may modify.
   */
  public static List<Long> getDirectorChargeOrgs(String appId, String entityNum, String operateKey, Long userID)
  {
    List<Long> inchargeOrgs = new ArrayList<>();
    ORM orm = ORM.create();
    String selectFields = "id, org.id";
    QFilter entityFilter = new QFilter("operationruleobj.entitytype.id", "=", entityNum);
    QFilter operateKeyFilter = new QFilter("operationruleobj.operationrule.operation_key", "=", operateKey);
    QFilter objenabledFilter = new QFilter("operationruleobj.objenabled", "=", "1");
    QFilter directorFilter = new QFilter("director.id", "=", userID);
    QFilter appFilter = new QFilter("operationruleobj.bizapp.id", "=", appId);
    QFilter[] filters = { entityFilter, operateKeyFilter, objenabledFilter, directorFilter, appFilter };
    List<DynamicObject> list = orm.query("perm_director", selectFields, filters);
    if ((list == null) || (list.size() == 0)) {
      return inchargeOrgs;
    }
    DynamicObject org = null;
    for (DynamicObject director : list) {
      org = director.getDynamicObject("org");
      // Selecting "org.id" loads the referenced org's key. The reference is read as a
      // DynamicObject and its primary key is cast to Long.
      inchargeOrgs.add((Long)org.getPkValue());
    }
    return inchargeOrgs;
  }
  
  public static String getUsableEntitiesInfo(Long userId)
  {
    PermissionService permService = getService();
    return permService.getUsableEntitiesInfo(userId);
  }
  
  @Deprecated
  public static FieldControlRule getFieldRulesSum(Long userId, String entityNum) {
    PermissionService permService = getService();
    return permService.getFieldRulesSum(userId, "", entityNum);
  }
  
  public static Set<Long> getAppUser(String appId) {
    PermissionService permService = getService();
    return permService.getAppUser(appId);
  }
  
  public static Map<String, List<String>> getAppEntityByRoleSet(Set<String> roleIdSet) {
    PermissionService permService = getService();
    return permService.getAppEntityByRoleSet(roleIdSet);
  }
  
  public static Set<String> getRolesByUser(Long userId) {
    PermissionService permService = getService();
    return permService.getRolesByUser(userId);
  }
  
  public static boolean clearAllCache() {
    PermissionService permService = getService();
    return permService.clearAllCache();
  }
  
  public static RoleInfo getRoleInfos(String roleId)
  {
    PermissionService permService = getService();
    return permService.getRoleInfos(roleId);
  }
  
  /**
   * Caches by the exact rule JSON text. A hit in convertRuleMap returns the stored filter without
   * parsing. A miss parses the JSON, rewrites basedata conditions through convertQFilter and
   * stores the result. Both maps belong to the caller and are written to, so reusing them across
   * calls shares the cache, and neither may be null. Example: ten data rules with identical JSON
   * cost one parse and one set of basedata queries.
   */
  @Deprecated
  public static QFilter convertRule(MainEntityType entityType, String ruleJson, Map<String, QFilter> convertRuleMap, Map<String, QFilter> convertRuleRowMap)
  {
    QFilter resultRuleQFilter = convertRuleMap.get(ruleJson);
    if (resultRuleQFilter != null) {
      return resultRuleQFilter;
    }
    QFilter q = getQFilterFromFilterGridJsonStr(entityType, ruleJson);
    q = convertQFilter(entityType, q, convertRuleRowMap);
    convertRuleMap.put(ruleJson, q);
    return q;
  }
  
  public static boolean saveEntityAppRelation(Map<String, List<String>> entityAppMap, StringBuilder errorInfo)
  {
    PermissionService permissionService = getService();
    return permissionService.saveEntityAppRelation(entityAppMap, errorInfo);
  }
  
  @Deprecated
  private static QFilter convertQFilter(MainEntityType entityType, QFilter srcQFilter, Map<String, QFilter> convertRuleRowMap) {
    String serializedQFilterStr = srcQFilter.toSerializedString();
    QFilter resultFromMap = convertRuleRowMap.get(serializedQFilterStr);
    if (resultFromMap != null) {
      return resultFromMap;
    }
    
    // Conditions on basedata fields (also inside entries) become "id in (...)" filters on the field itself
    QFilter resultQFilter = srcQFilter.trans(q -> {
        // This check runs per condition, so a condition shared by several rules or repeated inside
        // one filter reuses the id list found earlier.
        QFilter hasConvertQFilter = convertRuleRowMap.get(q.toSerializedString());
        if (hasConvertQFilter != null) {
          return hasConvertQFilter;
        }
        String propKey = q.getProperty();
        // The property path is split on dots, and the first part must name a field of the main
        // entity. Example: "customer.number" gives ["customer", "number"], and
        // "entry.material.number" gives three parts.
        String[] propPartArr = propKey.split("\\.");
        QFilter returnQFilter = null;
        DynamicProperty dyProp = entityType.getProperty(propPartArr[0]);
        // Basedata branch: the second part is queried on the referenced basedata entity with the
        // original operator and value, and the matching ids replace the condition. Example:
        // customer.number = "C01" becomes customer in [ids of customers numbered C01]; with no
        // match the list is empty. Only propPartArr[1] is read here, so the path needs at least
        // two parts.
        if ((dyProp instanceof BasedataProp)) {
          String baseEntityId = ((BasedataProp)dyProp).getBaseEntityId();
          QFilter newQ = new QFilter(propPartArr[1], q.getCP(), q.getValue());
          DynamicObjectCollection doc = QueryServiceHelper.query(baseEntityId, "id", new QFilter[] { newQ });
          List<Object> ids = new ArrayList<>();
          for (DynamicObject dObj : doc) {
            ids.add(dObj.get("id"));
          }
          returnQFilter = new QFilter(propPartArr[0], "in", ids);
          convertRuleRowMap.put(q.toSerializedString(), returnQFilter);
          return returnQFilter;
        }
        // Entry branch: the second part names a field inside the entry rows, which is cast to
        // BasedataProp, and the third part is the basedata field being compared. Example:
        // entry.material.number = "M1" becomes entry.material in [ids of materials numbered M1].
        // This path needs three parts.
        if ((dyProp instanceof EntryProp)) {
          dyProp = ((EntryProp)dyProp).getDynamicCollectionItemPropertyType().getProperty(propPartArr[1]);
          String baseEntityId = ((BasedataProp)dyProp).getBaseEntityId();
          QFilter newQ = new QFilter(propPartArr[2], q.getCP(), q.getValue());
          DynamicObjectCollection doc = QueryServiceHelper.query(baseEntityId, "id", new QFilter[] { newQ });
          List<Object> ids = new ArrayList<>();
          for (DynamicObject dObj : doc) {
            ids.add(dObj.get("id"));
          }
          returnQFilter = new QFilter(propPartArr[0] + "." + propPartArr[1], "in", ids);
          convertRuleRowMap.put(q.toSerializedString(), returnQFilter);
          return returnQFilter;
        }
        // Conditions on any other kind of property pass through unchanged, and so do conditions
        // whose first part is not a property of the entity, since instanceof is false for null.
        return q;
    });
    // The whole-filter result is cached too, so the lookup at the start of this method can return
    // it next time.
    convertRuleRowMap.put(serializedQFilterStr, resultQFilter);
    
    return resultQFilter;
  }
  
  @Deprecated
  private static QFilter getQFilterFromFilterGridJsonStr(MainEntityType entityType, String ruleJsonStr) {
    FilterCondition fc = SerializationUtils.fromJsonString(ruleJsonStr, FilterCondition.class);
    FilterBuilder builder = new FilterBuilder(entityType, fc);
    builder.setTimeService(new kd.bos.service.TimeService());
    builder.setUserService(new UserService());
    builder.buildFilter();
    return builder.getQFilter();
  }
  
  public static boolean clearAllUserAppCache() {
    PermissionService permService = getService();
    return permService.clearAllUserAppCache();
  }
  
  /**
   * This and the create, modify, delete and query methods down to queryBizpartnerUser pass a
   * caller-owned errorInfo builder to the service and return the service's own boolean or object
   * unchanged.
   */
  public static boolean createUser(User user, StringBuilder errorInfo) {
    PermissionService permService = getService();
    return permService.createUser(user, errorInfo);
  }
  
  public static boolean createBizpartner(Bizpartner bizpartner, StringBuilder errorInfo)
  {
    PermissionService permService = getService();
    return permService.createBizpartner(bizpartner, errorInfo);
  }
  
  public static boolean createBizpartnerUser(BizpartnerUser bizpartner_user, StringBuilder errorInfo)
  {
    PermissionService permService = getService();
    return permService.createBizpartnerUser(bizpartner_user, errorInfo);
  }
  
  public static boolean modifyUser(User user, StringBuilder errorInfo) {
    PermissionService permService = getService();
    return permService.modifyUser(user, errorInfo);
  }
  
  public static boolean modifyBizpartner(Bizpartner bizpartner, StringBuilder errorInfo)
  {
    PermissionService permService = getService();
    return permService.modifyBizpartner(bizpartner, errorInfo);
  }
  
  public static boolean modifyBizpartnerUser(BizpartnerUser bizpartner_user, StringBuilder errorInfo)
  {
    PermissionService permService = getService();
    return permService.modifyBizpartnerUser(bizpartner_user, errorInfo);
  }
  
  public static boolean deleteBizpartner(List<Long> ids, StringBuilder errorInfo)
  {
    PermissionService permService = getService();
    return permService.deleteBizpartner(ids, errorInfo);
  }
  
  public static boolean deleteBizpartnerUser(List<Long> ids, StringBuilder errorInfo)
  {
    PermissionService permService = getService();
    return permService.deleteBizpartnerUser(ids, errorInfo);
  }
  
  public static boolean deleteUser(List<Long> ids, StringBuilder errorInfo) {
    PermissionService permService = getService();
    return permService.deleteUser(ids, errorInfo);
  }
  
  /**
   * Takes a list of ids like deleteUser, but calls the service's deleteUserPermission.
   */
  public static boolean deleteUserPermission(List<Long> ids, StringBuilder errorInfo)
  {
    PermissionService permService = getService();
    return permService.deleteUserPermission(ids, errorInfo);
  }
  
  public static User queryUser(Long id, StringBuilder errorInfo) {
    PermissionService permService = getService();
    return permService.queryUser(id, errorInfo);
  }
  
  public static Bizpartner queryBizpartner(Long id, StringBuilder errorInfo)
  {
    PermissionService permService = getService();
    return permService.queryBizpartner(id, errorInfo);
  }
  
  public static BizpartnerUser queryBizpartnerUser(Long id, StringBuilder errorInfo)
  {
    PermissionService permService = getService();
    return permService.queryBizpartnerUser(id, errorInfo);
  }
  
  /**
   * Returns the service's int result unchanged, unlike the Long-based overload further down, which
   * returns a boolean.
   */
  @KSMethod
  public static int checkPermission(long userId, String dimType, long dimObjId, String appId, String entityNum, String permItemId)
  {
    PermissionService permissionService = getService();
    return permissionService.checkPermission(userId, dimType, dimObjId, appId, entityNum, permItemId);
  }
  
  /**
   * userId is unboxed before the call, so a null id throws NullPointerException here rather than
   * in the service.
   */
  @Deprecated
  public static List<Long> getAllPermissionOrgs(Long userId, String entityNum, String permItemId) {
    PermissionService permissionService = getService();
    return permissionService.getAllPermissionOrgs(userId.longValue(), entityNum, permItemId);
  }
  
  @Deprecated
  public static List<Long> getAllPermissionOrgs(Long userId, String appId, String entityNum, String permItemId) {
    PermissionService permissionService = getService();
    return permissionService.getAllPermissionOrgs(userId.longValue(), appId, entityNum, permItemId);
  }
  
  /**
   * Also unboxes userId, with the same null behaviour as getAllPermissionOrgs; the overloads below
   * already take a primitive long.
   */
  public static HasPermOrgResult getAllPermOrgs(Long userId, String appId, String entityNum, String permItemId) {
    PermissionService permissionService = getService();
    return permissionService.getAllPermOrgs(userId.longValue(), appId, entityNum, permItemId);
  }
  
  /**
   * The mustQuery flag is passed through as given; the five-argument overload further down calls a
   * different service method that has no such flag.
   */
  public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum, String permItemId, boolean mustQuery)
  {
    PermissionService permissionService = getService();
    return permissionService.getAllPermOrgs(userId, orgViewType, appId, entityNum, permItemId, mustQuery);
  }
  
  public static boolean hasNewPermission(long userId, String appId, String entityNum) { PermissionService permissionService = getService();
    return permissionService.hasNewPermission(userId, appId, entityNum); }
  
  @KSMethod
  public static boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
    PermissionService permissionService = getService();
    return permissionService.hasSpecificPerm(userId, appId, entityNum, permItemId);
  }
  
  public static boolean hasViewPermission(long userId, String appId, String entityNum) { PermissionService permissionService = getService();
    return permissionService.hasViewPermission(userId, appId, entityNum);
  }
  
  public static FieldControlRule getFieldControlRule(long userId, long orgId, String appId, String entityNum) {
    PermissionService permissionService = getService();
    return permissionService.getFieldControlRule(userId, orgId, appId, entityNum);
  }
  
  public static Map<Long, FieldControlRule> getAllFieldControlRule(long userId, String appId, String entityNum) {
    PermissionService permissionService = getService();
    return permissionService.getAllFieldControlRule(userId, appId, entityNum);
  }
  
  /**
   * isIncludeSub is passed through as given; the two deprecated overloads below always send false
   * for it.
   */
  public static boolean userDirectAssignPerm(Long userId, String dimType, Long dimObjId, Map<String, Map<String, List<String>>> appEntityPermItemMap, boolean addOrRemove, boolean isIncludeSub)
  {
    PermissionService permissionService = getService();
    return permissionService.userDirectAssignPerm(userId, dimType, dimObjId, appEntityPermItemMap, addOrRemove, isIncludeSub);
  }
  
  @Deprecated
  public static boolean userDirectAssignPerm(Long userId, String dimType, Long dimObjId, Map<String, Map<String, List<String>>> appEntityPermItemMap, boolean addOrRemove)
  {
    PermissionService permissionService = getService();
    return permissionService.userDirectAssignPerm(userId, dimType, dimObjId, appEntityPermItemMap, addOrRemove, false);
  }
  
  @Deprecated
  public static boolean userDirectAssignPerm(Long userId, String dimType, Long dimObjId, Map<String, Map<String, List<String>>> appEntityPermItemMap, boolean addOrRemove, String source, Long bizRoleId)
  {
    PermissionService permissionService = getService();
    return permissionService.userDirectAssignPerm(userId, dimType, dimObjId, appEntityPermItemMap, addOrRemove, false);
  }
  
  /**
   * Passes dimObjIds as a list, so several dimension objects are handled in one service call.
   */
  public boolean userDisFuncPerm(Long userId, String dimType, List<Long> dimObjIds, Map<String, Map<String, List<String>>> appEntityPermItemMap, boolean addOrRemove)
  {
    PermissionService permissionService = getService();
    return permissionService.userDisFuncPerm(userId, dimType, dimObjIds, appEntityPermItemMap, addOrRemove);
  }
  
  @Deprecated
  public static boolean userDisFuncPerm(Long userId, String dimType, List<Long> orgIds, Map<String, Map<String, List<String>>> appEntityPermItemMap, boolean addOrRemove, String source, Long bizRoleId)
  {
    PermissionService permissionService = getService();
    return permissionService.userDisFuncPerm(userId, dimType, orgIds, appEntityPermItemMap, addOrRemove);
  }
  
  public static FieldControlRule getFieldRulesSum(Long userId, String appId, String entityNum) {
    PermissionService permService = getService();
    return permService.getFieldRulesSum(userId, appId, entityNum);
  }
  
  public static QFilter getDataPermission(long userId, String appId, String entityNum) {
    PermissionService permService = getService();
    return permService.getDataPermission(userId, appId, entityNum);
  }
  
  public static QFilter getDataPermWithOrg(long userId, String appId, String entityNum) {
    PermissionService permService = getService();
    return permService.getDataPermWithOrg(userId, appId, entityNum);
  }
  
  /**
   * Skips nulls because getPermObjectsByNumber passes every DataSet variable, including those
   * never assigned when an earlier query threw. The rest are closed in argument order, and an
   * exception from one close stops the ones after it.
   */
  private static void closeDataSet(DataSet... dataSets) {
    for (DataSet dataSet : dataSets)
      if (dataSet != null)
        dataSet.close();
  }
  
  /**
   * Lists the localized permission items set up for entityNum that can be reached through an app,
   * as maps with keys permItemId and permItemName, without duplicates and sorted by name. The
   * chain runs from app/form pairs, to the entity's function permissions, to the non-template
   * design numbered entityNum, to apps whose fdeploystatus is '2'. Only the two item columns reach
   * the final rows.
   */
  public static List<Map<String, String>> getPermObjectsByNumber(String entityNum)
  {
    List<Map<String, String>> permList = new ArrayList<>();
    
    // The request language is bound to FLOCALEID in the function permission query, which picks the
    // language of the returned item names.
    String langStr = RequestContext.get().getLang().name();
    // The prefix names each query's DataSet by the method and the variable it is stored in.
    String algoKeyPrefix = "PermissionServiceHelper.getPermObjectsByNumber.";
    DataSet bizUnitRelFormDS = null;
    DataSet bizObjAppDS = null;
    DataSet entityDesignDS = null;
    DataSet bizObjAppJoinEntityDesignDS = null;
    DataSet appEntDS = null;
    DataSet funcPermDS = null;
    DataSet appEntPermItemDS = null;
    DataSet entDS = null;
    DataSet appEntPermItemDS2 = null;
    DataSet appDS = null;
    DataSet finalDS = null;
    try {
      // App/form pairs come from both the business unit relations and the business object app table
      bizUnitRelFormDS = DB.queryDataSet(algoKeyPrefix + "bizUnitRelFormDS", DBRoute.meta, "SELECT fbizappid burf_appid, fformid burf_formid FROM t_meta_bizunitrelform");
      // Entity numbers from the permission table are turned into entity design ids by the join
      // below, so both sources end up as an app id plus a form id.
      bizObjAppDS = DB.queryDataSet(algoKeyPrefix + "bizObjAppDS", DBRoute.permission, "SELECT fbizappid entapp_appid, fbizobjid entapp_entnum FROM t_perm_bizobjapp");
      entityDesignDS = DB.queryDataSet(algoKeyPrefix + "entityDesignDS", DBRoute.meta, "select fid ent_id, fnumber ent_num from t_meta_entitydesign");
      bizObjAppJoinEntityDesignDS = bizObjAppDS.join(entityDesignDS).on("entapp_entnum", "ent_num")
        .select(new String[] { "entapp_appid", "ent_id" }).finish();
      
      // Later joins read the union result as burf_appid and burf_formid, so the rows from the
      // joined side, which carry entapp_appid and ent_id, are matched to those columns by
      // position.
      appEntDS = bizUnitRelFormDS.union(bizObjAppJoinEntityDesignDS);
      
      // Both values are bound as parameters: the language name selects the localized names and
      // entityNum selects the entity type. Only this entity's function permissions are returned,
      // and an item with no name row in that language is dropped by the inner join.
      funcPermDS = DB.queryDataSet(algoKeyPrefix + "funcPermDS", DBRoute.permission, "select funcperm.FDENTITYTYPEID funcperm_entid, permiteml.fid AS funcperm_permItemId, permiteml.fname AS funcperm_permItemName  from t_perm_functionperm funcperm  INNER JOIN t_perm_permitem_l permiteml ON (permiteml.FID = funcperm.FPERMITEMID AND permiteml.FLOCALEID = ?)  WHERE funcperm.FENTITYTYPEID = ? ", new Object[] { langStr, entityNum });
      
      // Keeps the app id from the left side and the three permission columns from the right.
      // App/form pairs whose form has no function permission for this entity drop out.
      appEntPermItemDS = appEntDS.join(funcPermDS).on("burf_formid", "funcperm_entid").select(new String[] { "burf_appid" }, new String[] { "funcperm_entid", "funcperm_permItemId", "funcperm_permItemName" }).finish();
      
      entDS = DB.queryDataSet(algoKeyPrefix + "entDS", DBRoute.meta, "select entd.FID entd_id, entd.fnumber entd_num  from t_meta_entitydesign entd  where entd.FISTEMPLATE = '0' and entd.fnumber = ? ", new Object[] { entityNum });
      
      // Joining on the design id keeps only rows whose form id is the non-template entity design
      // numbered entityNum. The empty array keeps no columns from entDS.
      appEntPermItemDS2 = appEntPermItemDS.join(entDS).on("funcperm_entid", "entd_id").select(new String[] { "burf_appid", "funcperm_entid", "funcperm_permItemId", "funcperm_permItemName" }, new String[0]).finish();
      
      // Only apps whose fdeploystatus column is '2' are loaded, so items that can be reached only
      // through other apps are left out of the result.
      appDS = DB.queryDataSet(algoKeyPrefix + "appDS", DBRoute.meta, "select app.FID app_id from t_meta_bizapp app where app.fdeploystatus = '2' ");
      
      // Pairs that share an app id produce one row per matching app, so the same permission item
      // can appear on several rows here.
      finalDS = appEntPermItemDS2.join(appDS).on("burf_appid", "app_id").select(new String[] { "funcperm_permItemId", "funcperm_permItemName" }, new String[0]).finish();
      
      while (finalDS.hasNext()) {
        Map<String, String> permMap = new HashMap<>();
        Row row = finalDS.next();
        String permItemId = row.getString("funcperm_permItemId");
        String permItemName = row.getString("funcperm_permItemName");
        permMap.put("permItemId", permItemId);
        permMap.put("permItemName", permItemName);
        // HashMap equality compares contents, so an item reached through several apps or forms is
        // listed once. The contains check scans the whole list each time.
        if (!permList.contains(permMap)) {
          permList.add(permMap);
        }
        
      }
      
      // Sorts by display name with a Collator for the default locale, so names follow that
      // locale's collation order rather than raw character codes. A new Collator is fetched on
      // every comparison.
      Collections.sort(permList, new Comparator<Map<String, String>>() {
        public int compare(Map<String, String> o1, Map<String, String> o2) {
          Collator collator = Collator.getInstance();
          return collator.getCollationKey(o1.get("permItemName"))
            .compareTo(collator.getCollationKey(o2.get("permItemName")));
        }
      });
      return permList;
    } finally {
      closeDataSet(new DataSet[] { bizUnitRelFormDS, bizObjAppDS, entityDesignDS, bizObjAppJoinEntityDesignDS, appEntDS, 
        funcPermDS, appEntPermItemDS, entDS, appEntPermItemDS2, appDS, finalDS });
    }
  }
  
  /**
   * Reads fdentityid from t_meta_mainentityinfo for the given fid. The handler walks every row and
   * keeps the last value, so it returns null when no row matches.
   */
  public static String getDEntityidByEntityid(String entityTypeId) {
    StringBuilder sb = new StringBuilder(100);
    sb.append("select fdentityid from t_meta_mainentityinfo where fid=? ");
    
    String dEntityId = DB.query(DBRoute.meta, sb.toString(), new Object[] { entityTypeId }, new ResultSetHandler<String>()
    {
      public String handle(ResultSet rs) throws Exception {
        String dEntityId = null;
        while (rs.next()) {
          dEntityId = rs.getString("fdentityid");
        }
        return dEntityId;
      }
    });
    return dEntityId;
  }
  
  public static DynamicObject[] getRightPermDataByRoleId(String roleId) {
    // Uses the "in" operator with the single roleId string, so only that role's row is loaded,
    // along with the listed roleperm entry fields.
    QFilter filter = new QFilter("roleid", "in", roleId);
    return BusinessDataServiceHelper.load("perm_roleperm", "roleperm, roleperm.bizapp, roleperm.entity,roleperm.entityname,roleperm.permitem", new QFilter[] { filter });
  }
  
  public static HasPermOrgResult getUserHasPermOrgs(long userId) {
    PermissionService permissionService = getService();
    return permissionService.getUserHasPermOrgs(userId);
  }
  
  /**
   * dimType names the dimension whose objects are returned, the counterpart of getUserHasPermOrgs
   * for dimensions other than orgs.
   */
  public static HasPermDimObjResult getUserHasPermDimObjs(long userId, String dimType) {
    PermissionService permService = getService();
    return permService.getUserHasPermDimObjs(userId, dimType);
  }
  
  public static HasPermDimObjResult getHasPermDimObjs(long userId, String appId, String entityNum, String permItemId) {
    PermissionService permService = getService();
    return permService.getHasPermDimObjs(userId, appId, entityNum, permItemId);
  }
  
  public static List<Long> getUserBeyondChargeOrg(long adminId) {
    PermissionService permService = getService();
    return permService.getUserBeyondChargeOrg(adminId);
  }
  
  /**
   * The boolean form of the check. userId is unboxed, so a null id throws NullPointerException
   * before the service is called.
   */
  @KSMethod
  public static boolean checkPermission(Long userId, String appId, String entityNum, String permItemId) {
    PermissionService permissionService = getService();
    return permissionService.checkPermission(userId.longValue(), appId, entityNum, permItemId);
  }
  
  @KSMethod
  public static int checkPermission(Long userId, Long orgId, String orgViewType, String appId, String entityNum, String permItemId)
  {
    PermissionService permissionService = getService();
    return permissionService.checkPermission(userId, orgId, orgViewType, appId, entityNum, permItemId);
  }
  
  /**
   * Checks several orgs in one call, each paired in the map with its own org view type, and
   * returns the service's int result.
   */
  @KSMethod
  public static int checkPermission(Long userId, Map<Long, String> orgIdViewTypeMap, String appId, String entityNum, String permItemId)
  {
    PermissionService permissionService = getService();
    return permissionService.checkPermission(userId, orgIdViewTypeMap, appId, entityNum, permItemId);
  }
  
  /**
   * Checks a list of objects from the dimension named by dimType, instead of a single dimObjId as
   * in the first checkPermission overload.
   */
  @KSMethod
  public static int checkPermission(Long userId, String dimType, List<Long> dimObjIds, String appId, String entityNum, String permItemId)
  {
    PermissionService permissionService = getService();
    return permissionService.checkPermission(userId, dimType, dimObjIds, appId, entityNum, permItemId);
  }
  
  @KSMethod
  public static int checkPermission(Long userId, Long orgId, String appId, String entityNum, String permItemId) {
    PermissionService permissionService = getService();
    return permissionService.checkPermission(userId, orgId, appId, entityNum, permItemId);
  }
  
  @KSMethod
  public static boolean hasSpecificPerm(long userId, String orgViewType, String appId, String entityNum, String permItemId)
  {
    PermissionService permissionService = getService();
    return permissionService.hasSpecificPerm(userId, orgViewType, appId, entityNum, permItemId);
  }
  
  /**
   * Same as the six-argument getAllPermOrgs except that no mustQuery flag is sent, and a different
   * service overload is called.
   */
  public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum, String permItemId)
  {
    PermissionService permissionService = getService();
    return permissionService.getAllPermOrgs(userId, orgViewType, appId, entityNum, permItemId);
  }
  
  public static List<Long> getUsersByRoleID(String roleId) {
    PermissionService permissionService = getService();
    return permissionService.getUsersByRoleID(roleId);
  }
  
  public static List<Long> getUsersByRoleNum(String roleNum) {
    PermissionService permissionService = getService();
    return permissionService.getUsersByRoleNum(roleNum);
  }
  
  /**
   * This and the following role and data rule methods that take processInfo hand the caller's
   * builder straight to the service, so any message the service writes can be read from it
   * afterwards.
   */
  public static boolean newRole(RoleInfo roleInfo, StringBuilder processInfo) {
    return getService().newRole(roleInfo, processInfo);
  }
  
  public static boolean modifyRole(RoleInfo roleInfo, StringBuilder processInfo) {
    return getService().modifyRole(roleInfo, processInfo);
  }
  
  public static boolean deleteRole(RoleInfo roleInfo, StringBuilder processInfo) {
    return getService().deleteRole(roleInfo, processInfo);
  }
  
  /**
   * Takes one QFilter, while queryDataRule and delDataRule below take an array of filters.
   */
  public static RoleInfo[] queryRoles(QFilter q) {
    return getService().queryRoles(q);
  }
  
  public static boolean roleAssignFuncPerm(String roleId, Map<String, Map<String, List<String>>> appEntityPermItemMap, boolean addOrRemove, StringBuilder processInfo)
  {
    return getService().roleAssignFuncPerm(roleId, appEntityPermItemMap, addOrRemove, processInfo);
  }
  
  public static boolean newDataRule(DataRuleInfo dataRuleInfo, StringBuilder processInfo) {
    return getService().newDataRule(dataRuleInfo, processInfo);
  }
  
  public static boolean delDataRule(QFilter[] qfilter, StringBuilder processInfo) {
    return getService().delDataRule(qfilter, processInfo);
  }
  
  public static boolean modifyDataRule(Long oldDataRuleId, DataRuleInfo dataRuleInfo, StringBuilder processInfo)
  {
    return getService().modifyDataRule(oldDataRuleId, dataRuleInfo, processInfo);
  }
  
  public static DataRuleInfo[] queryDataRule(QFilter[] qfilter, StringBuilder processInfo) {
    return getService().queryDataRule(qfilter, processInfo);
  }
  
  @Deprecated
  public static DataRulesInfo queryUserDatatRules(Long userId) {
    return getService().queryUserDatatRules(userId);
  }
  
  /**
   * The non-deprecated counterpart of queryUserDatatRules. It returns the AssignDataRulesInfo type
   * that the non-deprecated userAssignDataRules overload accepts.
   */
  public static AssignDataRulesInfo queryUserDataRules(Long userId) {
    return getService().queryUserDataRules(userId);
  }
  
  public static DataRulesInfo queryRoleDatatRules(String roleId) {
    return getService().queryRoleDatatRules(roleId);
  }
  
  @Deprecated
  public static boolean userAssignDataRules(Long userId, DataRulesInfo dataRulesInfo, String assignMode, StringBuilder processInfo)
  {
    return getService().userAssignDataRules(userId, dataRulesInfo, assignMode, processInfo);
  }
  
  public static boolean userAssignDataRules(Long userId, AssignDataRulesInfo assignDataRulesInfo, String assignMode, StringBuilder processInfo)
  {
    return getService().userAssignDataRules(userId, assignDataRulesInfo, assignMode, processInfo);
  }
  
  public static boolean roleAssignDataRules(String roleId, DataRulesInfo dataRulesInfo, String assignMode, StringBuilder processInfo)
  {
    return getService().roleAssignDataRules(roleId, dataRulesInfo, assignMode, processInfo);
  }
  
  public static QFilter getDataRule(long userId, String appId, String entityNum, String permItemId) {
    return getService().getDataRule(userId, appId, entityNum, permItemId);
  }
  
  public static QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String propEntNum) {
    return getService().getDataRuleForBdProp(userId, appId, entityNum, propEntNum);
  }
  
  /**
   * Same as the four-argument getDataRule but with an orgId, which is passed to the service as a
   * boxed Long.
   */
  public static QFilter getDataRule(long userId, String appId, String entityNum, String permItemId, Long orgId) {
    return getService().getDataRule(userId, appId, entityNum, permItemId, orgId);
  }
  
  public static boolean matchDataRule(long userId, String appId, String entityNum, String permItemId, QFilter[] qFilters) {
    return getService().matchDataRule(userId, appId, entityNum, permItemId, qFilters);
  }
  
  /**
   * Takes a list of orgIds, where the three-argument getDataPermission takes none.
   */
  public static QFilter getDataPermission(long userId, String appId, String entityNum, List<Long> orgIds) {
    return getService().getDataPermission(userId, appId, entityNum, orgIds);
  }
  
  public static String getPermCtrlTypeNameByNumber(String number) {
    return getService().getPermCtrlTypeNameByNumber(number);
  }
  
  public static String getPermItemNameById(String id) {
    return getService().getPermItemNameById(id);
  }
  
  public static String getPermItemNameByNumber(String number) {
    return getService().getPermItemNameByNumber(number);
  }
  
  public static Map<String, String> getUserPrivacyStmt(String formid, String locale, Long userId) {
    return getService().getUserPrivacyStmt(formid, locale, userId);
  }
  
  public static Set<String> getAppBlackSet(Long userId) {
    return getService().getAppBlackSet(userId);
  }
  
  /**
   * Sends null as orgFunc through the four-argument overload, so only the view scheme is passed
   * on.
   */
  @Deprecated
  public boolean setOrgFuncAndViewScheme(String appId, String entityNum, Long viewScheme)
  {
    return setOrgFuncAndViewScheme(appId, entityNum, null, viewScheme);
  }
  
  /**
   * Sends a single space as entityNum and null as orgFunc when it calls the four-argument
   * overload.
   */
  @Deprecated
  public boolean setOrgFuncAndViewScheme(String appId, Long viewScheme) {
    return setOrgFuncAndViewScheme(appId, " ", null, viewScheme);
  }
  
  @Deprecated
  public boolean setOrgFuncAndViewScheme(String appId, String entityNum, Long orgFunc, Long viewScheme) {
    return getService().setOrgFuncAndViewScheme(appId, entityNum, orgFunc, viewScheme);
  }
  
  /**
   * Calls the service's three-argument form directly, which takes no entity number, unlike the
   * overloads above that go through the four-argument one.
   */
  @Deprecated
  public boolean setOrgFuncAndViewScheme(String appId, Long orgFunc, Long viewScheme) {
    return getService().setOrgFuncAndViewScheme(appId, orgFunc, viewScheme);
  }
  
  @Deprecated
  public Long queryViewSchemeCfg(String appId, String entityNum) {
    return getService().queryViewSchemeCfg(appId, entityNum);
  }
  
  /**
   * The app-only form; the overload above also takes an entity number.
   */
  @Deprecated
  public Long queryViewSchemeCfg(String appId) {
    return getService().queryViewSchemeCfg(appId);
  }
  
  @Deprecated
  public boolean deleteViewSchemeCfg(String appId, String entityNum) {
    return getService().deleteViewSchemeCfg(appId, entityNum);
  }
  
  /**
   * The app-only form; the overload above also takes an entity number.
   */
  @Deprecated
  public boolean deleteViewSchemeCfg(String appId) {
    return getService().deleteViewSchemeCfg(appId);
  }
  
  public static boolean hasEnableOldAdmin() {
    return getService().hasEnableOldAdmin();
  }
}
