/*
 * A static facade over the platform license service, plus an outbound product check. Most methods
 * look up ILicenseService through ServiceFactory and pass their arguments straight through, so
 * results, defaults and exceptions are whatever that service returns or throws. The exception is
 * productValidate, which chains three steps. generateJSONObject builds a request from the
 * service's product info, the current period and tenant data read from ZooKeeper. sendData posts
 * that request as a form field. productValidate accepts only a ValidityStatus of "3".
 * checkMutiOrgQuery is the only instance method, which is why the class keeps a public
 * constructor.
 */
package kd.bos.servicehelper.license;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.instance.Instance;
import kd.bos.license.api.ILicenseService;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.license.api.RegisterUserLog;
import kd.bos.license.api.bean.CloudUserInfo;
import kd.bos.license.api.bean.SyncLicenseProgressInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.zk.ZKFactory;

import org.apache.curator.framework.CuratorFramework;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Holds no instance state; the only mutable static is the logger, so calls need no setup order
 * beyond a resolvable ILicenseService and, for tenant- or user-dependent calls, a populated
 * RequestContext.
 */
public class LicenseServiceHelper {

	private static Log logger = LogFactory.getLog(LicenseServiceHelper.class);
	//云密钥
	public static final String LIC_LICENSE = "lic_license";
	//同步状态  2：成功
	public static final  String SYNCSTATUS = "2";

	public LicenseServiceHelper(){
	}

	/**
	 *
	 * isUserActived: 判断该用户是否激活. <br>
	 *
	 * @param userID
	 * @return
	 */
	public static Boolean isUserActived(Long userID) {
		// The service is fetched on every call rather than cached, so each helper sees whatever
		// implementation ServiceFactory resolves at that moment.
		ILicenseService licenseService = getService();
		Boolean isUserActived = licenseService.isUserActived(userID);
		return isUserActived;
	}



	/**
	 *
	 * checkUserInBOSRunTimeGroup: 判断当前用户是否在可用的License组内. <br>
	 *
	 * @param userID
	 * @return
	 */
	@Deprecated
	public static LicenseCheckResult checkUserInBOSRunTimeGroup(Long userID) {
		// The null initial value is always overwritten by the service's result before returning;
		// the same pattern recurs in the other check methods.
		LicenseCheckResult checkResult = null;
		ILicenseService licenseService = getService();
		checkResult = licenseService.checkUserInBOSRunTimeGroup(userID);
		return checkResult;
	}

	/**
	 * checkUserInGroup: 判断当前用户是否在指定的License组内. <br>
	 *
	 * @param userID
	 * @param groupID
	 * @return
	 */
	public static LicenseCheckResult checkUserInGroup(Long userID, Long groupID) {
		LicenseCheckResult checkResult = null;
		ILicenseService licenseService = getService();
		checkResult = licenseService.checkUserInGroup(userID, groupID);
		return checkResult;
	}

	/**
	 *
	 * getGroupByHomeCard: 根据首页上的名片返回组ID，若没有对应的组，则返回0. <br>
	 *
	 * @param cardID
	 * @return
	 */
	public static Long getGroupByHomeCard(String cardID) {
		// The 0L seed is replaced unconditionally by the service's return value, so the documented
		// 0-when-no-group result depends on the service, not on this initialization.
		Long groupID = 0L;
		ILicenseService licenseService = getService();
		groupID = licenseService.getGroupByHomeCard(cardID);
		return groupID;
	}
	/**
	 *
	 * getGroupByAppCard: 根据应用上的名片ID、返回组ID，若没有对应的组，则返回0. <br><br>
	 *
	 * @param cardID
	 * @return
	 */
	public static Long getGroupByAppCard(String cardID) {
		Long groupID = 0L;
		ILicenseService licenseService = getService();
		groupID = licenseService.getGroupByAppCard(cardID);
		return groupID;
	}

	/**
	 *
	 * getGroupByMenu: 根据菜单来获取对应的组ID，若没有对应的组，则返回0. <br>
	 *
	 * @param menuID
	 * @return
	 */
	public static Long getGroupByMenu(String menuID) {
		Long groupID = 0L;
		ILicenseService licenseService = getService();
		groupID = licenseService.getGroupByMenu(menuID);
		return groupID;
	}

	private static ILicenseService getService() {
		// Central lookup used by every delegating method; if ServiceFactory cannot resolve the
		// interface, each public helper fails at this point.
		ILicenseService service = (ILicenseService) ServiceFactory.getService(ILicenseService.class);
		return service;
	}

	/**
	 *
	 * addLog: 增加log. <br>
	 *
	 * @param optName 操作名称
	 * @param opDescription 操作日志信息
	 */
	public static void addLog(String optName, String opDescription) {
		Date opTime = TimeServiceHelper.now();
		// The user id comes from the current request context as a string and must be numeric,
		// otherwise Long.parseLong throws before anything is logged.
		long userID = Long.parseLong(RequestContext.get().getUserId());
		// Operation name, description, timestamp from TimeServiceHelper and the parsed user id are
		// bundled into one log record for the service to persist.
		RegisterUserLog regUserLog = new RegisterUserLog(optName, opDescription, opTime, userID);
		ILicenseService licenseService = getService();

		licenseService.addLog(regUserLog);
	}

	/**
	 *
	 * checkPerformGroup: 根据组编码判断当前用户所在组是否满足. <br>
	 *
	 * @param groupNumber
	 * @return
	 */
	public static LicenseCheckResult checkPerformGroup(String groupNumber) {
		LicenseCheckResult checkResult = null;
		ILicenseService licenseService = getService();
		checkResult = licenseService.checkPerformGroup(groupNumber);
		return checkResult;
	}

	public static LicenseCheckResult checkGroup(String groupNumber) {
		LicenseCheckResult checkResult = null;
		ILicenseService licenseService = getService();
		checkResult = licenseService.checkGroup(groupNumber);
		return checkResult;
	}
	/*
	 * 提供给单据控件使用（列表的查询控制）
	 */
	public static LicenseCheckResult checkByAppAndBizObj(String bizAppID, String bizObjID,
			Long userID){
		LicenseCheckResult checkResult = null;
		ILicenseService licenseService = getService();
		checkResult = licenseService.checkByAppAndBizObj(bizAppID, bizObjID, userID);
		return checkResult;
	}

	/**
	 * 获取我们自身的产品信息
	 */
	public static Map<String, String> getProductInfo(){
		Map<String, String> productInfo =null;
		ILicenseService licenseService = getService();
		productInfo = licenseService.getProductInfo();
		return productInfo;
	}

	/**
	 * 二开需要下载的产品信息
	 */
	public static List<Map<String,String>> getProductInfos(){
		 ILicenseService licenseService = getService();
		return licenseService.getProductInfos();
	}


	/**
	 *
	 * 这给出一个接口去判断是否拥有使用多组织查询的权限（业务对象的查询）
	 *
	 * @param bizAppID
	 * @param bizObjID
	 * @return
	 */

	@SuppressWarnings("static-access")
	public LicenseCheckResult checkMutiOrgQuery(String bizAppID,
			String bizObjID, Long userID) {
		 // Unlike its neighbours this is an instance method, so callers need a
		 // LicenseServiceHelper object even though it only delegates to the shared service lookup.
		 ILicenseService licenseService = getService();
		return licenseService.checkMutiOrgQuery(bizAppID, bizObjID, userID);
	}

	/**
	 *
	 * checkEntityMaxData: 实体的最大的限制（-1代表不管有多少条记录都可以进行保存）. <br>
	 *
	 * @param entityId
	 * @return
	 */
	public static boolean checkEntityMaxData(String entityId) {
		ILicenseService licenseService = getService();
		return licenseService.checkEntityMaxData(entityId);
	}

	/**
	 * deleteUserLic: 根据用于id 删除相应的数据. <br>
	 *
	 * @param userID
	 */
	public static void deleteUserLic(Set<Long> userID){
		 ILicenseService licenseService = getService();
		licenseService.deleteUserLic(userID);
	}

	/**
	 * 
	 * @param userID 用户ID
	 * @param deleteSyncGroup 是否删除同步组用户数据
	 */
	public static void deleteUserLicGroup(Set<Long> userID,Boolean deleteSyncGroup){
		 ILicenseService licenseService = getService();
		licenseService.deleteUserLicGroup(userID,deleteSyncGroup);
	}
	/**
	 *
	 * addUsers2LicGroupDif: 往用户组中增加数据. <br>
	 *
	 * @param userIDs
	 */
	public static void addUsers2LicGroupDif(Set<Long> userIDs) {
		 ILicenseService licenseService = getService();
		licenseService.addUsers2LicGroupDif(userIDs);
	}

	public static void addUser2LicGroupDif(Long userID) {
		 ILicenseService licenseService = getService();
		// Wraps the single id in a one-element set so the same bulk service call handles both the
		// single-user and multi-user paths.
		Set<Long> userIDs = new HashSet<Long>();
		userIDs.add(userID);
		licenseService.addUsers2LicGroupDif(userIDs);
	}

	/**
	 * 根据组编码、来往群组中加增数据、返回没有增加的数据。
	 * @param groupNumber
	 * @param userIds
	 * @return
	 */
	public static List<Long> addUserListByGroupNum(String groupNumber, List<Long> userIds) {
		 ILicenseService licenseService = getService();
		 return licenseService.addUserListByGroupNum(groupNumber, userIds);
	}

	/**
	 * 根据组ID、来往群组中加增数据、返回没有增加的数据。
	 * @param groupId
	 * @param userIds
	 * @return
	 */
	public static List<Long> addUserListByGroupId(Object groupId, List<Long> userIds) {
		 ILicenseService licenseService = getService();
		 return licenseService.addUserListByGroupId(groupId, userIds);
	}

	/**
	 * 根据组ID、来往群组中加增数据、返回没有增加的数据。
	 * @param groupId
	 * @param userIds
	 * @return
	 */
	public static List<Long> addUserListByGroupId(Object groupId, List<Long> userIds, Long legalPersonID) {
		 // Same as the two-argument overload but forwards a legal person id, letting the service
		 // scope the group assignment to it.
		 ILicenseService licenseService = getService();
		 return licenseService.addUserListByGroupId(groupId, userIds, legalPersonID);
	}

	/**
	 * 同步已经增加的数据到云端
	 */
	public static Map<String, Object> syncUserGroup() {
		 ILicenseService licenseService = getService();
		 return licenseService.syncUserGroup();
	}
	/**
	 * 同步已经增加的数据到云端
	 */
	public static Map<String, Object> syncUserGroup(Long userId) {
		// Delegates to the Set overload, so single-user and multi-user syncs share one service
		// call.
		Set<Long> userIds = new HashSet<Long>();
		userIds.add(userId);
		return syncUserGroup(userIds);
	}

	/**
	 * 同步已经增加的数据到云端
	 */
	public static Map<String, Object> syncUserGroup(Set<Long> userIds) {
		ILicenseService licenseService = getService();
		return licenseService.syncUserGroup(userIds);
	}

	/**
	 * 从云端下载注册验证用户数据
	 * @return
	 */
	public static List<CloudUserInfo> getCloudUserInfo(){
		ILicenseService licenseService = getService();
		 return licenseService.getCloudUserInfo();
	}

	/**
	 * 获取激活验证码
	 * @param phone
	 * @return
	 */
	public static Map<String, Object> getActiveCode(String phone){
		ILicenseService licenseService = getService();
		 return licenseService.getActiveCode(phone);
	}

	public static boolean verifyCloudCode(String phone, String vcode){
		ILicenseService licenseService = getService();
		 return licenseService.verifyCloudCode(phone, vcode);
	}
	/**
	 * 验证授权日期是否有效。
	 * @return
	 */
	public static Map<String, Object> validateLicDate(){
		ILicenseService licenseService = getService();
		 return licenseService.validateLicDate();
	}
	/**
	 * 获取全局下载许可组用户的进度
	 * @return
	 */
	public static SyncLicenseProgressInfo getUploadRegUserProgress(){
		ILicenseService licenseService = getService();
		String uploadRegUserProgress = licenseService.getUploadRegUserProgress();
		// A null progress string from the service becomes a default-constructed info object, so
		// callers never receive null here.
		if(uploadRegUserProgress == null){
			return new SyncLicenseProgressInfo();
		}
		// The stored progress is JSON text and is deserialized into the bean; malformed text
		// surfaces as an exception from SerializationUtils.
		SyncLicenseProgressInfo info = SerializationUtils.fromJsonString(uploadRegUserProgress,SyncLicenseProgressInfo.class);
		return info;
	}

	/**
	 * 更新全局下载许可组用户的进度
	 */
	public static void updateUploadRegUserProgress(boolean inSync,int hasSyncNum,int syncTotal,boolean isUpdateSuccess,boolean isDownloadSuccess,boolean inUpdate,boolean inDownload){
		ILicenseService licenseService = getService();
		 // Forwards the full progress snapshot as seven separate flags and counters; the service
		 // stores it as the string that getUploadRegUserProgress later reads back.
		 licenseService.updateUploadRegUserProgress(inSync, hasSyncNum, syncTotal, isUpdateSuccess, isDownloadSuccess, inUpdate, inDownload);
	}


	public static void reLoadLicenseCache() {
		ILicenseService licenseService = getService();
		 licenseService.reLoadLicenseCache();
	}


	/**
	 * 从后台服务器验证产品信息是否存在
	 */
	public static boolean productValidate(){
		try {
			// Builds the payload and posts it; sendData returns an empty string on I/O failure,
			// which then fails parsing or lookup below and ends in false.
			String response = sendData(generateJSONObject());
			logger.info("LicenseServiceHelper.productValidate : response = " + response);
			Map res = JSONObject.parseObject(response, Map.class);
			logger.info("LicenseServiceHelper.productValidate : map = " + res);
			Object status = res.get("ValidityStatus");
			// The comparison is against the String "3", so only a textual "3" in the reply counts
			// as valid; any other value, including a missing key, returns false.
			if(!"3".equals(status)){
				return false;
			}
		}catch (Exception e){
			// Every exception from building, sending or parsing is logged and converted to false,
			// so callers never see an exception from this method.
			logger.error("LicenseServiceHelper.productValidate : e = " + e);
			return false;
		}
		return true;
	}


	/**
	 * 组装参数
	 */
	public static JSONObject generateJSONObject(){
		JSONObject json = new JSONObject();
		// The product info map supplies registration number, product id, expiry, remarks, type and
		// version; this call sits outside the try block, so its failures propagate.
		Map<String, String> productInfo = getProductInfo();

		//产品注册编号
		json.put("FProductRegNO", productInfo.get("productNo"));
		//lic文件中的产品编码
		json.put("FProductID", productInfo.get("productID"));
		//license过期时间
		json.put("FLicExpireDate", productInfo.get("expdate"));
		//lic文件中的备注信息
		json.put("FAdditionalInfo", productInfo.get("softwareCode"));
		//模式
		json.put("FMode", "1");
		//授权
		json.put("FType", productInfo.get("type"));
		//记录周期
		json.put("FPeriod", generatePeriod());
		//授权名称
		json.put("FLicName", "acme eas nextcloud V" + productInfo.get("productversion"));
		//多租户的话，文件路径处添加租户ID
		String tenantId = RequestContext.get().getTenantId();
		// The same configUrl system property both selects the ZooKeeper client and supplies the
		// root path, so the two must agree for the node lookup to work.
		String configUrl = System.getProperty("configUrl");
		CuratorFramework client = ZKFactory.getZKClient(configUrl);
		try{
			//查找 zk 上的 license 控制数据进 并 组装到json当中
			byte[] forPath = client.getData().forPath(
					ZKFactory.getZkRootPath(configUrl) + Instance.getClusterName() + "/runtime/mc/authInfo-" + tenantId);
			String s = new String(forPath, StandardCharsets.UTF_8);
			Map info = JSONObject.parseObject(s, Map.class);
			//查询账套信息
			Object fAccounts = info.get("FAccounts");
			// Concatenating with an empty string turns whatever object was stored back into JSON
			// text so it can be reparsed as a list; a missing key becomes the text null.
			List<Map> parseObject = JSONObject.parseObject(fAccounts + "", List.class);
			JSONArray jsonArray = new JSONArray();
			// Only the account name, product version and custom name of each account are copied
			// into the outgoing array; any other keys are dropped.
			for(Map map : parseObject){
				JSONObject subJson =  new JSONObject();
				Object fAccountName = map.get("FAccountName");
				Object fProductVer = map.get("FProductVer");
				Object fCustomName = map.get("FCustomName");
				subJson.put("FAccountName", fAccountName);
				subJson.put("FProductVer", fProductVer);
				subJson.put("FCustomName", fCustomName);
				jsonArray.add(subJson);
			}
			json.put("FAccounts", jsonArray);
			// FLicMD5
			List<Map> md5List = JSONObject.parseObject(info.get("LicenseMd5")+"", List.class);
			// Each iteration overwrites the same two keys, so when the list holds several entries
			// the last one wins. The source key is read as FlicMD5 and written as FLicMD5.
			for(Map map : md5List){
				json.put("FLicMD5", map.get("FlicMD5"));
				json.put("FCellsMD5", map.get("FCellsMD5"));
			}
		}catch (Exception e){
			logger.error("LicenseServiceHelper.generateJSONObject : e = " + e);
		}
		// The full payload is logged at info level before being returned.
		logger.info("LicenseServiceHelper.generateJSONObject : json = " + json);
        return json;
	}

	private static String generatePeriod(){
		// Uses the default time zone and locale, which affect how WEEK_OF_MONTH counts weeks.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so one is added to get 1 to 12 before padding.
		int month = calendar.get(Calendar.MONTH)+1;
		int weekday = calendar.get(Calendar.WEEK_OF_MONTH);
		// Months below ten get a leading zero, while year and week are written as is; for example
		// month 11, week 4 yields the part M11W4.
		return "Y" + year + "M" + (month>9?"":"0") + month + "W" + weekday;
	}

	@Deprecated
	public static String sendData(JSONObject jsonObject){
		try {
			// The try-with-resources block closes the client on every path. An IOException from
			// execute or from reading the body is logged by the outer catch, and the method then
			// returns an empty string.
			try(CloseableHttpClient httpClient = HttpClients.createDefault()){
				String url = "https://api.license.example/api/genuineCheck.do";
				HttpPost httpPost = new HttpPost(url);
				httpPost.setHeader("Content-type", "application/x-www-form-urlencoded");
				httpPost.setHeader("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
				JSONObject jObject = new JSONObject();
				jObject.put("req",jsonObject);
				List<NameValuePair> params = new ArrayList<>();
				// The JSON payload is sent as the text of a single form field named req,
				// URL-encoded as UTF-8 to match the form content type header.
				params.add(new BasicNameValuePair("req",jsonObject.toJSONString()));
				UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params, "UTF-8");
				httpPost.setEntity(formEntity);
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity resEntity = response.getEntity();
				String responseStr = "";
				// A response without an entity yields an empty string rather than null, which
				// keeps the return value non-null in all cases.
				if(resEntity != null){
					responseStr = EntityUtils.toString(resEntity, "UTF-8");
				}
				// Releases the connection before returning the already read body, so the response
				// entity must be fully consumed above.
				httpPost.releaseConnection();
				return responseStr;
			}
		} catch (IOException e) {
			logger.error("LicenseServiceHelper.sendData error.", e);
		}
		return "";
	}

	public static Map<String, String> getHttpRequestJsonHeader() {
		// A new map is built on each call, so callers may modify the returned header map without
		// affecting others.
		Map<String, String> header = new HashMap<>();
		header.put("Content-type", "text/html;charset=utf-8");
		return header;
	}
	/**
	 * 组编码为空时，根据对应的权限控件为用户加上对应的组
	 * @param userId
	 * @param bizAppAndObjInfo  key：bizAppNumber -> 应用编码；
	 * 											 value：bizObjNumber -> 应用下对应的具体业务对象的编码
	 *
	 * 包含mobportal 的情景下，可能为多个
	 *
	 * 返回的组织中也会存在多个
	 * @return
	 */
	public static Map<String,Object> addUserLicGroupByBizAppAndBizObj(Long userId, Map<String, List<String>> bizAppAndObjInfo){
		ILicenseService licenseService = getService();
		// The map keys are application numbers and the values are lists of business object numbers
		// under each application; the service decides which groups these imply.
		return licenseService.addUserLicGroupByBizAppAndBizObj(userId,bizAppAndObjInfo);
	}
	/**
	 * 组编码为空时，根据对应的权限控件为用户加上对应的组
	 * @param userIds
	 * @param bizAppAndObjInfo
	 * @return
	 */
	public static Map<String,Object> addUsersLicGroupByBizAppAndBizObj(List<Long> userIds, Map<String, List<String>> bizAppAndObjInfo){
		ILicenseService licenseService = getService();
		return licenseService.addUsersLicGroupByBizAppAndBizObj(userIds, bizAppAndObjInfo);
	}

	/**
	 * 根据用户Id和组id删除对应组的数据，有unchecked异常次数，使用时需要注意
	 * @param userId 用户id
	 * @param groupId 组id
	 * @return  boolean 是否删除成功
	 */
    public static  boolean  removeUserLicGroupById(Long userId, Set<Long> groupId){
		ILicenseService licenseService=getService();
		// Removal is limited to the listed group ids for this one user; as the Javadoc says,
		// unchecked exceptions from the service are not caught here.
		return licenseService.removeUserLicGroupById(userId, groupId);
	}

	/**
	 * 根据用户Id和组编码删除对应组的数据，有unchecked异常次数，使用时需要注意
	 * @param userId 用户id
	 * @param groupNum 组编码
	 * @return boolean 是否删除成功
	 */
    public static  boolean  removeUserLicGroupByNum(Long userId,Set<String> groupNum){
		ILicenseService licenseService=getService();
		return licenseService.removeUserLicGroupByNum(userId, groupNum);
	}

	/**
	 * 根据用户Id来清除当前用户的所有组，有unchecked异常次数，使用时需要注意
	 * @param userId 用户id
	 * @return  boolean 是否删除成功
	 */
	public static  boolean  clearUserLicGroup(Long userId){
		ILicenseService licenseService=getService();
		return licenseService.clearUserLicGroup(userId);
	}

	/**
	 * 获取指定组下配置的授权总人数
	 * @param groupId  指定组编码或组Id
	 * @return int 总人数
	 */
	public static int getTotalNumber(Object groupId) {
		ILicenseService licenseService = getService();
		// The group argument accepts either a group number or a group id, and the service resolves
		// which one was given.
		return licenseService.getTotalNumber(groupId);
	}

	/**
	 * 根据组编码查询总人数，但不刷新缓存
	 * @param groupId
	 * @return
	 */
	public static int getTotalNumberNoUpdateCache(Object groupId) {
		ILicenseService licenseService = getService();
		return licenseService.getTotalNumberNoUpdateCache(groupId);
	}

	/**
	 * 获取指定组下的剩余人数
	 * @param groupId 组编码或者组Id
	 * @return int
	 */
	public static int getRemainNumber(Object groupId) {
		ILicenseService licenseService = getService();
		return licenseService.getRemainNumber(groupId);
	}

	/**
	 * 检查当前应用是否处于授权控制下
	 * @param appId 应用Id
	 * @return 是否处于授权控制 返回SpecialAppID 表示授权控制，返回0代表不是授权控制下
	 */
	public static String checkAppInLicenseCtrl(String appId) {
		ILicenseService licenseService = getService();
		// Passes the service's string result through unchanged, so callers must compare against 0
		// or a special application id themselves.
		return licenseService.checkAppInLicenseCtrl(appId);
	}

	public static boolean isTemporaryLicense() {
		ILicenseService licenseService = getService();
		return licenseService.isTemporaryLicense();
	}

	public static boolean isCosmic() {
		ILicenseService licenseService = getService();
		return licenseService.isCosmic();
	}

	public static String getProductVersion() {
		ILicenseService licenseService = getService();
		return licenseService.getProductVersion();
	}

	public static LicenseCheckResult checkLicenseRight(Long userId, String bizAppId, String entityTypeId) {
		ILicenseService licenseService = getService();
		return licenseService.checkLicenseRight(userId, bizAppId, entityTypeId);
	}

	public static int getModeType() {
		 ILicenseService licenseService = getService();
	     return licenseService.getModeType();
	}

	public static String getPubTenantType() {
		 ILicenseService service = getService();
	     return service.getPubTenantType();
	}

	public static Set<String> getAvailableApps() {
		 ILicenseService service = getService();
	     return service.getAvailableApps();
	}

	public static String getLicenseType() {
		 ILicenseService service = getService();
	     return service.getLicenseType();
	}

	public static Set<String> getLicenseModules() {
		 ILicenseService service = getService();
	     return service.getLicenseModules();
	}

	public static LicenseCheckResult checkLicenseModules(String bizAppId) {
		 ILicenseService service = getService();
		 return service.checkLicenseModules(bizAppId);
	}

}
