// Stand-in for the platform's ILicenseService: the licence service's interface.
package kd.bos.license.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.license.api.bean.CloudUserInfo;

public interface ILicenseService {

	Boolean isUserActived(Long userId);

	LicenseCheckResult checkUserInBOSRunTimeGroup(Long userId);

	LicenseCheckResult checkUserInGroup(Long userId, Long groupId);

	Long getGroupByHomeCard(String cardId);

	Long getGroupByAppCard(String cardId);

	Long getGroupByMenu(String menuId);

	void addLog(RegisterUserLog log);

	LicenseCheckResult checkPerformGroup(String groupNumber);

	LicenseCheckResult checkGroup(String groupNumber);

	LicenseCheckResult checkByAppAndBizObj(String bizAppId, String bizObjId, Long userId);

	Map<String, String> getProductInfo();

	List<Map<String, String>> getProductInfos();

	LicenseCheckResult checkMutiOrgQuery(String bizAppId, String bizObjId, Long userId);

	boolean checkEntityMaxData(String entityId);

	void deleteUserLic(Set<Long> userIds);

	void deleteUserLicGroup(Set<Long> userIds, Boolean deleteSyncGroup);

	void addUsers2LicGroupDif(Set<Long> userIds);

	List<Long> addUserListByGroupNum(String groupNumber, List<Long> userIds);

	List<Long> addUserListByGroupId(Object groupId, List<Long> userIds);

	List<Long> addUserListByGroupId(Object groupId, List<Long> userIds, Long legalPersonId);

	Map<String, Object> syncUserGroup();

	Map<String, Object> syncUserGroup(Set<Long> userIds);

	List<CloudUserInfo> getCloudUserInfo();

	Map<String, Object> getActiveCode(String phone);

	boolean verifyCloudCode(String phone, String vcode);

	Map<String, Object> validateLicDate();

	String getUploadRegUserProgress();

	void updateUploadRegUserProgress(boolean inSync, int hasSyncNum, int syncTotal, boolean isUpdateSuccess,
			boolean isDownloadSuccess, boolean inUpdate, boolean inDownload);

	void reLoadLicenseCache();

	Map<String, Object> addUserLicGroupByBizAppAndBizObj(Long userId, Map<String, List<String>> bizAppAndObjInfo);

	Map<String, Object> addUsersLicGroupByBizAppAndBizObj(List<Long> userIds,
			Map<String, List<String>> bizAppAndObjInfo);

	boolean removeUserLicGroupById(Long userId, Set<Long> groupIds);

	boolean removeUserLicGroupByNum(Long userId, Set<String> groupNums);

	boolean clearUserLicGroup(Long userId);

	int getTotalNumber(Object groupId);

	int getTotalNumberNoUpdateCache(Object groupId);

	int getRemainNumber(Object groupId);

	String checkAppInLicenseCtrl(String appId);

	boolean isTemporaryLicense();

	boolean isCosmic();

	String getProductVersion();

	LicenseCheckResult checkLicenseRight(Long userId, String bizAppId, String entityTypeId);

	int getModeType();

	String getPubTenantType();

	Set<String> getAvailableApps();

	String getLicenseType();

	Set<String> getLicenseModules();

	LicenseCheckResult checkLicenseModules(String bizAppId);
}
