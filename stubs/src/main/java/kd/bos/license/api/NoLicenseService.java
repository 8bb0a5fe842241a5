// Stand-in for the platform's licence service: no licence server is reached here, so it grants nothing and every check refuses.
package kd.bos.license.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.license.api.bean.CloudUserInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Unlike the platform's licence service, which can grant licences, every call here gets a fixed
 * answer: checks refuse with the one message of refuse(), counts are 0, group lookups give 0L,
 * other lookups give null or empty collections, and the calls that add, remove, clear or sync
 * users change nothing.
 */
public class NoLicenseService implements ILicenseService {

	private static final Log log = LogFactory.getLog("license");

	/** Each check answers the same: no licence. */
	private static LicenseCheckResult refuse() {
		return new LicenseCheckResult(false, ResManager.loadKDString("没有可用的许可。", "NoLicenseService_0", "bos-license"));
	}

	private static Map<String, Object> refused() {
		Map<String, Object> result = new HashMap<>();
		result.put("success", Boolean.FALSE);
		result.put("message", refuse().getMsg());
		return result;
	}

	@Override
	public Boolean isUserActived(Long userId) {
		return Boolean.FALSE;
	}

	@Override
	public LicenseCheckResult checkUserInBOSRunTimeGroup(Long userId) {
		return refuse();
	}

	@Override
	public LicenseCheckResult checkUserInGroup(Long userId, Long groupId) {
		return refuse();
	}

	/** No licence groups exist, so no card or menu has one. */
	@Override
	public Long getGroupByHomeCard(String cardId) {
		return 0L;
	}

	@Override
	public Long getGroupByAppCard(String cardId) {
		return 0L;
	}

	@Override
	public Long getGroupByMenu(String menuId) {
		return 0L;
	}

	@Override
	public void addLog(RegisterUserLog entry) {
		log.info(String.valueOf(entry));
	}

	@Override
	public LicenseCheckResult checkPerformGroup(String groupNumber) {
		return refuse();
	}

	@Override
	public LicenseCheckResult checkGroup(String groupNumber) {
		return refuse();
	}

	@Override
	public LicenseCheckResult checkByAppAndBizObj(String bizAppId, String bizObjId, Long userId) {
		return refuse();
	}

	/** No product is licensed. */
	@Override
	public Map<String, String> getProductInfo() {
		return new HashMap<>();
	}

	@Override
	public List<Map<String, String>> getProductInfos() {
		return new ArrayList<>();
	}

	@Override
	public LicenseCheckResult checkMutiOrgQuery(String bizAppId, String bizObjId, Long userId) {
		return refuse();
	}

	/** Without a licence every entity is at its limit. */
	@Override
	public boolean checkEntityMaxData(String entityId) {
		return true;
	}

	/** No user holds a licence, so there is nothing to remove. */
	@Override
	public void deleteUserLic(Set<Long> userIds) {
	}

	@Override
	public void deleteUserLicGroup(Set<Long> userIds, Boolean deleteSyncGroup) {
	}

	/** Users are not added to licence groups: there are none. */
	@Override
	public void addUsers2LicGroupDif(Set<Long> userIds) {
		log.info("No licence group to add users to: " + userIds);
	}

	/** Returns the users added: none. */
	@Override
	public List<Long> addUserListByGroupNum(String groupNumber, List<Long> userIds) {
		return new ArrayList<>();
	}

	@Override
	public List<Long> addUserListByGroupId(Object groupId, List<Long> userIds) {
		return new ArrayList<>();
	}

	@Override
	public List<Long> addUserListByGroupId(Object groupId, List<Long> userIds, Long legalPersonId) {
		return new ArrayList<>();
	}

	@Override
	public Map<String, Object> syncUserGroup() {
		return refused();
	}

	@Override
	public Map<String, Object> syncUserGroup(Set<Long> userIds) {
		return refused();
	}

	@Override
	public List<CloudUserInfo> getCloudUserInfo() {
		return new ArrayList<>();
	}

	@Override
	public Map<String, Object> getActiveCode(String phone) {
		return refused();
	}

	@Override
	public boolean verifyCloudCode(String phone, String vcode) {
		return false;
	}

	@Override
	public Map<String, Object> validateLicDate() {
		return refused();
	}

	/** No sync has run. */
	@Override
	public String getUploadRegUserProgress() {
		return null;
	}

	@Override
	public void updateUploadRegUserProgress(boolean inSync, int hasSyncNum, int syncTotal, boolean isUpdateSuccess,
			boolean isDownloadSuccess, boolean inUpdate, boolean inDownload) {
	}

	/** There is no licence to reload. */
	@Override
	public void reLoadLicenseCache() {
	}

	@Override
	public Map<String, Object> addUserLicGroupByBizAppAndBizObj(Long userId, Map<String, List<String>> bizAppAndObjInfo) {
		return refused();
	}

	@Override
	public Map<String, Object> addUsersLicGroupByBizAppAndBizObj(List<Long> userIds,
			Map<String, List<String>> bizAppAndObjInfo) {
		return refused();
	}

	@Override
	public boolean removeUserLicGroupById(Long userId, Set<Long> groupIds) {
		return false;
	}

	@Override
	public boolean removeUserLicGroupByNum(Long userId, Set<String> groupNums) {
		return false;
	}

	@Override
	public boolean clearUserLicGroup(Long userId) {
		return false;
	}

	@Override
	public int getTotalNumber(Object groupId) {
		return 0;
	}

	@Override
	public int getTotalNumberNoUpdateCache(Object groupId) {
		return 0;
	}

	@Override
	public int getRemainNumber(Object groupId) {
		return 0;
	}

	@Override
	public String checkAppInLicenseCtrl(String appId) {
		return refuse().getMsg();
	}

	@Override
	public boolean isTemporaryLicense() {
		return false;
	}

	@Override
	public boolean isCosmic() {
		return false;
	}

	@Override
	public String getProductVersion() {
		return null;
	}

	@Override
	public LicenseCheckResult checkLicenseRight(Long userId, String bizAppId, String entityTypeId) {
		return refuse();
	}

	/** No licensed product mode. */
	@Override
	public int getModeType() {
		return 0;
	}

	@Override
	public String getPubTenantType() {
		return null;
	}

	@Override
	public Set<String> getAvailableApps() {
		return new HashSet<>();
	}

	@Override
	public String getLicenseType() {
		return null;
	}

	@Override
	public Set<String> getLicenseModules() {
		return new HashSet<>();
	}

	@Override
	public LicenseCheckResult checkLicenseModules(String bizAppId) {
		return refuse();
	}
}
