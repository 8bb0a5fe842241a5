// Stand-in for the platform's IOrgService: the organisation service (organisations placed in views, as trees).
package kd.bos.org.api;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgApiResult;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.OrgQueryType;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.org.model.ViewSchemaParam;
import kd.bos.orm.query.QFilter;

public interface IOrgService {

	void add(OrgParam param);

	void add(List<OrgParam> params);

	void addByFullname(List<OrgParam> params);

	void addOrUpdate(List<OrgParam> params);

	void addRoot(OrgParam param);

	void addDutyRoot(OrgParam param);

	void addDuty(List<OrgParam> params);

	void update(OrgParam param);

	void update(List<OrgParam> params);

	void delete(List<OrgParam> params);

	void deleteDuty(List<OrgParam> params);

	void enable(List<OrgParam> params);

	void disable(List<OrgParam> params);

	void freeze(List<OrgParam> params);

	void unFreeze(List<OrgParam> params);

	void enableHR(List<OrgParam> params);

	void disableHR(List<OrgParam> params);

	OrgApiResult enableDuty(List<OrgParam> params);

	OrgApiResult disableDuty(List<OrgParam> params);

	OrgApiResult batchSyncHROrg(List<OrgParam> params);

	OrgApiResult batchSyncHRViewSchemaAndOrg(ViewSchemaParam viewSchema, List<OrgParam> params);

	OrgApiResult saveOrgViewSchema(ViewSchemaParam param);

	OrgApiResult deleteOrgViewSchema(List<Long> ids);

	OrgApiResult enableOrgViewSchema(List<Long> ids, boolean enable);

	void move(long viewId, long orgId, long oldParentId, long newParentId);

	long getRootOrgId();

	long getOrgViewIdByFormId(String orgViewType, String formNumber);

	DynamicObject getBizOrg(long orgId, String orgFunc);

	QFilter getBizOrgFilter(String orgViewType);

	String getBizOrgPropertyName(String orgViewType);

	String getOrg(long orgId, long userId, OrgQueryType queryType, List<Long> result);

	List<Long> getAllSuperiorOrgs(String viewNumber, long orgId);

	List<Long> getAllSubordinateOrgs(Long viewId, List<Long> orgIds, boolean includeSelf);

	List<Long> getAllSubordinateOrgs(String viewNumber, List<Long> orgIds, boolean includeSelf);

	List<Long> getAllOrgByViewId(long viewId, boolean includeDisable);

	List<Long> getAllOrgByViewNumber(String viewNumber, boolean includeDisable);

	List<Long> getAllOrg(String viewNumber);

	Map<Long, Long> getDirectSuperiorOrg(String viewNumber, List<Long> orgIds);

	long getParentIdBySelfOrOrgUnitView(long parentId, long viewId);

	long getParentIdBySelfOrOrgUnitView(long parentId, String viewNumber);

	List<Long> getOrgByLevel(String viewNumber, int level, boolean includeDisable, boolean includeFreeze);

	List<Long> filterOrgDuty(List<Long> orgIds, String viewNumber);

	Map<String, Object> getTreeRootNodeMapById(OrgTreeParam param);

	List<Map<String, Object>> getTreeChildrenMap(OrgTreeParam param);

	List<Long> getAdminOrgRelation(List<Long> orgIds, boolean returnAdminOrg);

	List<Long> getAuthorizedAdminOrg();

	long getDefaultOrgRelation(OrgRelationParam param);

	List<Long> getFromOrgs(String toOrgType, Long toOrgId, String fromOrgType, boolean includeToOrgSelf);

	Long getToOrg(String fromOrgType, String toOrgType, Long fromOrgId, boolean includeFromOrgSelf);

	List<Long> getAllToOrg(String fromOrgType, String toOrgType, Long fromOrgId, boolean includeFromOrgSelf);

	List<Map<String, Object>> getCorporateOrg(boolean includeDisable);

	boolean isDistributedDepartment();

	String getOrgSortSchema();

	String getOrgSortFields();

	String getOrgStructureSortFields();

	String getOrgTreeNodeFormat();

	String formatOrgTreeNodeName(String number, String name);

	String formatOrgTreeNodeName(String number, String name, String format);
}
