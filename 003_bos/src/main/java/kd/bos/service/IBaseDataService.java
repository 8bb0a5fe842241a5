/*
 * Declares the operations of the base-data service. Callers get the implementation through
 * ServiceFactory, whose registry maps the name IBaseDataService to
 * kd.bos.service.BaseDataServiceImpl; that instance is made once and shared. Several operations
 * come in pairs: one form takes a single DynamicObject, often with an organisation id, and the
 * other takes an array or list of them, so a batch can be handled in one call. Organisation and
 * record ids are passed as Long, and filters come back as QFilter for ORM queries.
 */
package kd.bos.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * The base-data service: which organisations may use a base-data record under its control strategy, its
 * assignment to organisations, and the handlers a base-data record goes through when it is added,
 * submitted, audited, changed, assigned or deleted.
 */
public interface IBaseDataService {

	String getVerifyOrgPropertyName(String entityType, String operationKey);

	QFilter getBaseDataIdInFilter(String entityID, Long orgID);

	QFilter getBaseDataFilter(String entityID, Long orgID);

	void refreshBaseDataUseRange(String entityID, List<Long> orgIDList);

	QFilter getBaseDataProFilter(String entityID, Long orgID, String property);

	DynamicObjectCollection getAllUseOrg(String entityType);

	/**
	 * Both overloads return a map keyed by Long whose values are maps from Long to String; the
	 * second overload also takes the org that does the assigning.
	 */
	Map<Long, Map<Long, String>> batchAssign(String entityID, List<Long> dataIDs, List<Long> orgIDs);

	Map<Long, Map<Long, String>> batchAssign(String entityID, Long assignOrgID, List<Long> dataIDs, List<Long> orgIDs);

	void handleDisable(String entityID, DynamicObject[] objs);

	boolean handleEnable(String entityID, DynamicObject[] objs);

	List<Long> getAssignUseOrgSet(DynamicObject dataInfo, Long orgID, Long createorgId);

	void baseDataAssignHandler(DynamicObject dataInfo, Long orgID, Long createorgId);

	/**
	 * The single-record form takes the creating org id explicitly, while the array form below
	 * takes only the records.
	 */
	void baseDataAddnewHandler(DynamicObject dataInfo, Long createOrgID);

	void baseDataAddnewHandler(DynamicObject[] objs);

	void baseDataOrgChangeHandler(DynamicObject dataInfo);

	void baseDataSubmitHandler(DynamicObject dataInfo, Long createOrgID);

	void baseDataSubmitHandler(DynamicObject[] datas);

	void baseDataAuditHandler(DynamicObject dataInfo, Long createOrgID);

	void baseDataAuditHandler(DynamicObject[] datas);

	void baseDataCtrlChangeHandler(DynamicObject dataInfo);

	/**
	 * Works on one record here or, in the overload below, on an array of records.
	 */
	void clearCache(DynamicObject dataInfo);

	void clearCache(DynamicObject[] datas);

	DynamicObject getDefaultCtrlStrtgy(String entityID);

	DynamicObject getCtrlview(String entityID);

	void baseDataDeleteHandler(DynamicObject[] dataInfos);

	void baseDataDeleteHandler(DynamicObject dataInfo, Long orgID);

	void orgAddnewHandler(Long orgId);

	void orgAddnewHandler(Long orgViewId, List<Long> orgs);

	void handleManageOrg(DynamicObject dataInfo);

	DynamicObject getCtrlStrtgy(DynamicObject dataObj);

	boolean handleModify(DynamicObject dataInfo);

	void saveBaseDataExc(DynamicObject dataInfo, Long dataPk, Long createOrgID, List<Long> orgList);

	List<Long> getAssignDesOrgs(Long srcOrgID, String ctrlType, Long orgViewID);

	/**
	 * One overload also narrows by app id; the other takes only the entity.
	 */
	List<Long> getCreateOrgList(String entity, String appid);

	List<Long> getCreateOrgList(String entity);

	List<Long> getBdCtrlOrgs(String entity);

	String getBdCtrlStrgy(String entity, String createOrg);

	Map<String, String> getBdCtrlStrgyBatch(String entity, List<Long> createOrgs);

	String getUseOrgFunc(String entity);

	String getCtrlStgyViewSchema(String entity);

	/**
	 * Two overloads: this one checks a map of property names to values for one record in an org,
	 * and the next checks a raw list of numbers in an org; both return Boolean rather than
	 * boolean.
	 */
	Boolean chectDuplicate(String entityType, Map<String, String> chectProperties, Long orgID, Long dataID);

	Boolean chectDuplicate(String entityType, Long orgID, @SuppressWarnings("rawtypes") List numberList);

	boolean isAlreadyAssign(String number, Object primaryKeyValue, Long useOrgId);

	boolean isHasAssignData(String entityNumber, Object dataID);

	DynamicObject getBaseData(String entityID, Long orgID, String number, String selectFields);

	DynamicObjectCollection queryBaseData(String entityID, Long orgID, QFilter filter, String selectFields);

	Map<Object, DynamicObject> queryBaseDataFromCache(String entityID, Long orgID, QFilter filter, String selectFields);

	Boolean checkBaseDataCtrl(String entityID);

	Boolean isNoneCustomEntity(String entityNumber);

	/**
	 * Takes a list of single records, while batchHandleModify below takes a list of record arrays;
	 * both return a String for each Long key.
	 */
	Map<Long, String> batchModifyVerify(String entityID, Long orgID, List<DynamicObject> dataList);

	Map<Long, String> batchHandleModify(String entityID, Long orgID, List<DynamicObject[]> dataList);

	List<Object[]> getUnInsertExcHistory(String entityID);

	void afterSetCtrlUintHandle(String orgViewId, List<String> orgs);

	void managePermChange(String entityNumber, List<Long> ids, Long orgId);
}
