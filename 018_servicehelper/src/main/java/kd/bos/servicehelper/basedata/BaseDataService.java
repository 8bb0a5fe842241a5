/*
 * Implements IBaseDataService as a thin layer over the static methods of BaseDataServiceHelper.
 * Each method passes its arguments on unchanged and in the same order, and returns the helper's
 * result as it is. The class keeps no state, so any instance gives the same answers and its calls
 * need no order among themselves. Most methods go to the helper method of the same name, but
 * batchAssign goes to batchAssignWithDetail and isAlreadyAssign goes to isAssignData. No argument
 * is checked here, so nulls and empty lists reach the helper as given, and its exceptions pass up
 * to the caller.
 */
package kd.bos.servicehelper.basedata;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IBaseDataService;

/**
 * The base-data service as a form view offers it to its plug-ins: each call goes to BaseDataServiceHelper.
 */
public class BaseDataService implements IBaseDataService {

	@Override
	public String getVerifyOrgPropertyName(String entityType, String operationKey) {
		return BaseDataServiceHelper.getVerifyOrgPropertyName(entityType, operationKey);
	}

	/**
	 * getBaseDataIdInFilter, getBaseDataFilter and getBaseDataProFilter each hand back a QFilter
	 * built by the helper; the third also passes the property name along with the entity and the
	 * org.
	 */
	@Override
	public QFilter getBaseDataIdInFilter(String entityID, Long orgID) {
		return BaseDataServiceHelper.getBaseDataIdInFilter(entityID, orgID);
	}

	@Override
	public QFilter getBaseDataFilter(String entityID, Long orgID) {
		return BaseDataServiceHelper.getBaseDataFilter(entityID, orgID);
	}

	@Override
	public void refreshBaseDataUseRange(String entityID, List<Long> orgIDList) {
		BaseDataServiceHelper.refreshBaseDataUseRange(entityID, orgIDList);
	}

	@Override
	public QFilter getBaseDataProFilter(String entityID, Long orgID, String property) {
		return BaseDataServiceHelper.getBaseDataProFilter(entityID, orgID, property);
	}

	@Override
	public DynamicObjectCollection getAllUseOrg(String entityType) {
		return BaseDataServiceHelper.getAllUseOrg(entityType);
	}

	/**
	 * Neither batchAssign overload has a helper method of its own name: both go to
	 * batchAssignWithDetail and return its map as it is, keyed by Long with an inner map from Long
	 * to String.
	 */
	@Override
	public Map<Long, Map<Long, String>> batchAssign(String entityID, List<Long> dataIDs, List<Long> orgIDs) {
		return BaseDataServiceHelper.batchAssignWithDetail(entityID, dataIDs, orgIDs);
	}

	/**
	 * assignOrgID is passed second, between entityID and dataIDs, which is the order that the
	 * helper's four-argument batchAssignWithDetail takes.
	 */
	@Override
	public Map<Long, Map<Long, String>> batchAssign(String entityID, Long assignOrgID, List<Long> dataIDs, List<Long> orgIDs) {
		return BaseDataServiceHelper.batchAssignWithDetail(entityID, assignOrgID, dataIDs, orgIDs);
	}

	@Override
	public void handleDisable(String entityID, DynamicObject[] objs) {
		BaseDataServiceHelper.handleDisable(entityID, objs);
	}

	/**
	 * Unlike handleDisable, which returns nothing, the enable path returns the helper's boolean to
	 * the caller.
	 */
	@Override
	public boolean handleEnable(String entityID, DynamicObject[] objs) {
		return BaseDataServiceHelper.handleEnable(entityID, objs);
	}

	@Override
	public List<Long> getAssignUseOrgSet(DynamicObject dataInfo, Long orgID, Long createorgId) {
		return BaseDataServiceHelper.getAssignUseOrgSet(dataInfo, orgID, createorgId);
	}

	@Override
	public void baseDataAssignHandler(DynamicObject dataInfo, Long orgID, Long createorgId) {
		BaseDataServiceHelper.baseDataAssignHandler(dataInfo, orgID, createorgId);
	}

	/**
	 * The lifecycle handlers come in pairs: one takes a single record with its create org, and the
	 * other takes an array and passes no org, as the submit and audit handlers below also do.
	 */
	@Override
	public void baseDataAddnewHandler(DynamicObject dataInfo, Long createOrgID) {
		BaseDataServiceHelper.baseDataAddnewHandler(dataInfo, createOrgID);
	}

	@Override
	public void baseDataAddnewHandler(DynamicObject[] objs) {
		BaseDataServiceHelper.baseDataAddnewHandler(objs);
	}

	@Override
	public void baseDataOrgChangeHandler(DynamicObject dataInfo) {
		BaseDataServiceHelper.baseDataOrgChangeHandler(dataInfo);
	}

	@Override
	public void baseDataSubmitHandler(DynamicObject dataInfo, Long createOrgID) {
		BaseDataServiceHelper.baseDataSubmitHandler(dataInfo, createOrgID);
	}

	@Override
	public void baseDataSubmitHandler(DynamicObject[] datas) {
		BaseDataServiceHelper.baseDataSubmitHandler(datas);
	}

	@Override
	public void baseDataAuditHandler(DynamicObject dataInfo, Long createOrgID) {
		BaseDataServiceHelper.baseDataAuditHandler(dataInfo, createOrgID);
	}

	@Override
	public void baseDataAuditHandler(DynamicObject[] datas) {
		BaseDataServiceHelper.baseDataAuditHandler(datas);
	}

	@Override
	public void baseDataCtrlChangeHandler(DynamicObject dataInfo) {
		BaseDataServiceHelper.baseDataCtrlChangeHandler(dataInfo);
	}

	/**
	 * Both clearCache overloads forward directly; the array form hands the whole array to the
	 * helper in one call rather than looping over it here.
	 */
	@Override
	public void clearCache(DynamicObject dataInfo) {
		BaseDataServiceHelper.clearCache(dataInfo);
	}

	@Override
	public void clearCache(DynamicObject[] datas) {
		BaseDataServiceHelper.clearCache(datas);
	}

	@Override
	public DynamicObject getDefaultCtrlStrtgy(String entityID) {
		return BaseDataServiceHelper.getDefaultCtrlStrtgy(entityID);
	}

	@Override
	public DynamicObject getCtrlview(String entityID) {
		return BaseDataServiceHelper.getCtrlview(entityID);
	}

	@Override
	public void baseDataDeleteHandler(DynamicObject[] dataInfos) {
		BaseDataServiceHelper.baseDataDeleteHandler(dataInfos);
	}

	/**
	 * The single-record delete passes orgID, which the array form has no parameter for.
	 */
	@Override
	public void baseDataDeleteHandler(DynamicObject dataInfo, Long orgID) {
		BaseDataServiceHelper.baseDataDeleteHandler(dataInfo, orgID);
	}

	@Override
	public void orgAddnewHandler(Long orgId) {
		BaseDataServiceHelper.orgAddnewHandler(orgId);
	}

	/**
	 * The two-argument form takes an org view id and a list of orgs, while the one-argument form
	 * takes only a single org id.
	 */
	@Override
	public void orgAddnewHandler(Long orgViewId, List<Long> orgs) {
		BaseDataServiceHelper.orgAddnewHandler(orgViewId, orgs);
	}

	@Override
	public void handleManageOrg(DynamicObject dataInfo) {
		BaseDataServiceHelper.handleManageOrg(dataInfo);
	}

	@Override
	public DynamicObject getCtrlStrtgy(DynamicObject dataObj) {
		return BaseDataServiceHelper.getCtrlStrtgy(dataObj);
	}

	@Override
	public boolean handleModify(DynamicObject dataInfo) {
		return BaseDataServiceHelper.handleModify(dataInfo);
	}

	@Override
	public void saveBaseDataExc(DynamicObject dataInfo, Long dataPk, Long createOrgID, List<Long> orgList) {
		BaseDataServiceHelper.saveBaseDataExc(dataInfo, dataPk, createOrgID, orgList);
	}

	@Override
	public List<Long> getAssignDesOrgs(Long srcOrgID, String ctrlType, Long orgViewID) {
		return BaseDataServiceHelper.getAssignDesOrgs(srcOrgID, ctrlType, orgViewID);
	}

	@Override
	public List<Long> getCreateOrgList(String entity, String appid) {
		return BaseDataServiceHelper.getCreateOrgList(entity, appid);
	}

	@Override
	public List<Long> getCreateOrgList(String entity) {
		return BaseDataServiceHelper.getCreateOrgList(entity);
	}

	@Override
	public List<Long> getBdCtrlOrgs(String entity) {
		return BaseDataServiceHelper.getBdCtrlOrgs(entity);
	}

	/**
	 * The create org travels as a String here, while the batch form below takes the create orgs as
	 * Long ids and returns a String-keyed map.
	 */
	@Override
	public String getBdCtrlStrgy(String entity, String createOrg) {
		return BaseDataServiceHelper.getBdCtrlStrgy(entity, createOrg);
	}

	@Override
	public Map<String, String> getBdCtrlStrgyBatch(String entity, List<Long> createOrgs) {
		return BaseDataServiceHelper.getBdCtrlStrgyBatch(entity, createOrgs);
	}

	@Override
	public String getUseOrgFunc(String entity) {
		return BaseDataServiceHelper.getUseOrgFunc(entity);
	}

	@Override
	public String getCtrlStgyViewSchema(String entity) {
		return BaseDataServiceHelper.getCtrlStgyViewSchema(entity);
	}

	/**
	 * Returns the helper's Boolean boxed as it comes. This form takes a map of property names to
	 * values with an org and a data id, and the overload below takes an org and a list of numbers.
	 */
	@Override
	public Boolean chectDuplicate(String entityType, Map<String, String> chectProperties, Long orgID, Long dataID) {
		return BaseDataServiceHelper.chectDuplicate(entityType, chectProperties, orgID, dataID);
	}

	/**
	 * The parameter stays a raw List, so its raw-type warning is suppressed and the list goes on
	 * to the helper unchecked.
	 */
	@Override
	public Boolean chectDuplicate(String entityType, Long orgID, @SuppressWarnings("rawtypes") List numberList) {
		return BaseDataServiceHelper.chectDuplicate(entityType, orgID, numberList);
	}

	/**
	 * The interface name isAlreadyAssign maps to the helper's isAssignData; number,
	 * primaryKeyValue and useOrgId go on in that order.
	 */
	@Override
	public boolean isAlreadyAssign(String number, Object primaryKeyValue, Long useOrgId) {
		return BaseDataServiceHelper.isAssignData(number, primaryKeyValue, useOrgId);
	}

	@Override
	public boolean isHasAssignData(String entityNumber, Object dataID) {
		return BaseDataServiceHelper.isHasAssignData(entityNumber, dataID);
	}

	@Override
	public DynamicObject getBaseData(String entityID, Long orgID, String number, String selectFields) {
		return BaseDataServiceHelper.getBaseData(entityID, orgID, number, selectFields);
	}

	@Override
	public DynamicObjectCollection queryBaseData(String entityID, Long orgID, QFilter filter, String selectFields) {
		return BaseDataServiceHelper.queryBaseData(entityID, orgID, filter, selectFields);
	}

	/**
	 * Takes the same four arguments as queryBaseData above, but returns the helper's map keyed by
	 * Object instead of a DynamicObjectCollection.
	 */
	@Override
	public Map<Object, DynamicObject> queryBaseDataFromCache(String entityID, Long orgID, QFilter filter, String selectFields) {
		return BaseDataServiceHelper.queryBaseDataFromCache(entityID, orgID, filter, selectFields);
	}

	@Override
	public Boolean checkBaseDataCtrl(String entityID) {
		return BaseDataServiceHelper.checkBaseDataCtrl(entityID);
	}

	@Override
	public Boolean isNoneCustomEntity(String entityNumber) {
		return BaseDataServiceHelper.isNoneCustomEntity(entityNumber);
	}

	@Override
	public Map<Long, String> batchModifyVerify(String entityID, Long orgID, List<DynamicObject> dataList) {
		return BaseDataServiceHelper.batchModifyVerify(entityID, orgID, dataList);
	}

	/**
	 * Takes a list of DynamicObject arrays, while batchModifyVerify above takes a list of single
	 * objects; both return the helper's Long-to-String map.
	 */
	@Override
	public Map<Long, String> batchHandleModify(String entityID, Long orgID, List<DynamicObject[]> dataList) {
		return BaseDataServiceHelper.batchHandleModify(entityID, orgID, dataList);
	}

	@Override
	public List<Object[]> getUnInsertExcHistory(String entityID) {
		return BaseDataServiceHelper.getUnInsertExcHistory(entityID);
	}

	/**
	 * Unlike orgAddnewHandler, this takes the org view id and the orgs as Strings and passes them
	 * on as such.
	 */
	@Override
	public void afterSetCtrlUintHandle(String orgViewId, List<String> orgs) {
		BaseDataServiceHelper.afterSetCtrlUintHandle(orgViewId, orgs);
	}

	@Override
	public void managePermChange(String entityNumber, List<Long> ids, Long orgId) {
		BaseDataServiceHelper.managePermChange(entityNumber, ids, orgId);
	}
}
