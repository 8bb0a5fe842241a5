/*
 * Serves a mobile organization picker: it reads the caller's custom parameters, caches the chosen
 * org view, any org range filter and the root org in the page cache, and pushes tree data to the
 * "orglist" control through client actions. afterCreateNewData must run first, because later
 * structure queries read the view number, view type, range filter and "rootId" back from that
 * cache. Select, item-select and back events each rebuild or reuse a per-node payload holding the
 * node's own fields, its visible children under "orgs" and a "config" block. Name searches return
 * a flat result list, and endSelect hands the chosen value back to the parent form and closes the
 * view.
 */
package kd.bos.entity.mobilelist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.OrgList;
import kd.bos.list.events.BackPressedEvent;
import kd.bos.list.events.EndSelectEvent;
import kd.bos.list.events.ItemSelectEvent;
import kd.bos.list.events.ListSelectedListener;
import kd.bos.list.events.QueryListEvent;
import kd.bos.list.events.SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

import org.apache.log4j.Logger;

public class OrgListPlugin extends AbstractFormPlugin implements ListSelectedListener {
	/** 组织职能Id */
	private static final String ORG_FUNC_ID = "orgFuncId";
	/** 组织视图编码 */
	private static final String ORG_VIEW_SCHEME_NUMBER = "orgViewSchemeNumber";
	/** 组织Id */
	private static final String ORG_ID = "org.id";
	/** 组织名称 */
	private static final String ORG_NAME = "org.name";

	private static Logger log = Logger.getLogger(OrgListPlugin.class);
	/**
	 * 组织列表
	 */
	public static final String ORG_LIST = "orglist";
	/**
	 * 下级组织属性
	 */
	private static final String SUB_ORG = "orgs";
	/** 缓存传入的组织树过滤条件 */
	private static final String CACHE_ORG_STRUCTURE_FILTER = "CACHE_ORG_STRUCTURE_FILTER";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// The control may be absent from the form; listeners are only attached when it exists, so
		// events come only from a page that has it.
		OrgList orgList = (OrgList) this.getView().getControl(ORG_LIST);
		if (orgList != null) {
			orgList.addListSelectedListener(this);
			this.addClickListeners(ORG_LIST);
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// Order matters: initOrg queries org structures, and those queries need the view number
		// and range filter that the two earlier calls store in the page cache.
		initializeOrgView();// 初始化参数
		initOrgStructureFilter();
		initOrg();
	}

	// 选择文本，右侧数据联动
	@Override
	public void select(SelectEvent event) {
		// Both selection events send the node's children to the client, so tapping a node drills
		// into it.
		updateClientData(event.getData());
	}

	@Override
	public void itemSelect(ItemSelectEvent event) {
		updateClientData(event.getData());
	}

	@Override
	public void backPressed(BackPressedEvent event) {
		Object selectKey = event.getData();
		//如果当前选中为空，则直接关闭页面
		if (StringUtils.isBlank(selectKey)) {
			this.getView().close();
			return;
		}
		
		long orgId = Long.parseLong(selectKey.toString());
		// Throws if initOrg never stored "rootId", because parseLong receives null.
		long rootOrgId = getRootOrgId();
		if (rootOrgId == orgId) {// 根组织，关闭窗口
			this.getView().close();
			return;
		}
		// Looks up the direct parent within the current view; the result map lacks the id when the
		// org has no parent there, and the view then closes.
		Map<Long, Long> parentIdMap = OrgUnitServiceHelper.getDirectSuperiorOrg(getOrgViewNumber(), Collections.singletonList(orgId));

		Long parentId = parentIdMap.get(orgId);
		if (parentId == null) {
			this.getView().close();
			return;
		}
		updateClientData(parentId);
	}

	public void endSelect(EndSelectEvent event) {
		// 如果选择的是空，则设置返回值，为了可以清空已选择的值
		if (null == event.getData()) {
			// An empty collection with the clear flag set lets the caller clear its current value,
			// instead of receiving null.
			ListSelectedRowCollection listSelectedRows = new ListSelectedRowCollection();
			// 如果组织是缺省值或者选择值为空的时候设置该属性为true表示可以清空 否则不处理
			listSelectedRows.setClearFlag(true);
			this.getView().returnDataToParent(listSelectedRows);
		} else {
			this.getView().returnDataToParent(event.getData());
		}
		this.getView().close();
	}

	@Override
	public void query(QueryListEvent arg0) {
		Object selectObj = arg0.getData();
		// Blank search text is ignored and leaves the client's lookup list unchanged.
		if (StringUtils.isBlank(selectObj)) {
			return;
		}

		Map<String, Object> dataMap = new HashMap<String, Object>(1);
		dataMap.put("data", this.queryOrgDataByName(selectObj.toString()));
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		// The client method receives one map whose "data" key holds the result list built by
		// queryOrgDataByName.
		proxy.invokeControlMethod(ORG_LIST, "setLookUpListValue", new Object[] { dataMap });
	}

	private void initializeOrgView() {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		// 传参默认值为行政组织
		Map<String, Object> customParamsMap = formShowParameter.getCustomParams();
		log.debug("移动端组织F7参数：" + customParamsMap);
		String orgFuncId = (String) formShowParameter.getCustomParam(ORG_FUNC_ID);
		String orgViewSchemeNumber = (String) formShowParameter.getCustomParam(ORG_VIEW_SCHEME_NUMBER);
		String orgFuncPropName = "fisadministrative";
		// With neither parameter given, the administrative view "01" and property
		// "fisadministrative" are used without querying any schema.
		if (StringUtils.isBlank(orgFuncId) && StringUtils.isBlank(orgViewSchemeNumber)) {
			// 默认传参为行政组织
			orgFuncId = "01";
			orgViewSchemeNumber = "01";
		} else {
			QFilter[] filters = null;
			// A scheme number, when present, takes precedence: the schema is found by number and
			// its own function type replaces any orgFuncId passed in; otherwise the default schema
			// of the given function type is used.
			if (StringUtils.isBlank(orgViewSchemeNumber)) {
				// 参数编码为空
				QFilter treeTypeFilter = new QFilter("treetype", "=", orgFuncId);
				QFilter defaultFilter = new QFilter("isdefault", "=", Boolean.TRUE);
				filters = new QFilter[] { treeTypeFilter, defaultFilter };
			} else {
				QFilter numberFilter = new QFilter("number", "=", orgViewSchemeNumber);
				filters = new QFilter[] { numberFilter };
			}

			DynamicObject viewObject = BusinessDataServiceHelper.loadSingleFromCache("bos_org_viewschema", "number,treetypeid.fnumber,treetypeid.propertyname", filters);
			if (viewObject == null) {
				// 组织职能类型不能为空，请确认参数是否正确！
				String msg = "组织职能类型不能为空，请确认参数是否正确！";
				log.error(msg + customParamsMap);
				throw new KDBizException(msg);
			} else {
				// All three cached values come from the loaded schema, so they stay consistent
				// with each other.
				orgFuncId = viewObject.getString("treetypeid.fnumber");
				orgViewSchemeNumber = viewObject.getString("number");
				orgFuncPropName = viewObject.getString("treetypeid.propertyname");
			}
		}
		// These cache entries are read later by getOrgViewType, getOrgViewNumber and
		// getOrgBizProName.
		getPageCache().put(ORG_FUNC_ID, orgFuncId);
		getPageCache().put(ORG_VIEW_SCHEME_NUMBER, orgViewSchemeNumber);
		getPageCache().put("orgFuncPropName", orgFuncPropName);
	}

	/**
	 * 初始化传入的过滤条件
	 */
	private void initOrgStructureFilter() {
		Set<Long> rangeOrgIds = null;

		@SuppressWarnings("unchecked")
		List<Object> rangeList = (List<Object>) getView().getFormShowParameter().getCustomParam("range");
		if (rangeList != null) {
			rangeOrgIds = new HashSet<Long>(rangeList.size());
			for (Object rangeId : rangeList) {
				if (StringUtils.isNotBlank(rangeId)) {
					rangeOrgIds.add(Long.parseLong(rangeId.toString()));
				}
			}
		}

		String otherFilterParams = (String) getView().getFormShowParameter().getCustomParam("_otherFilters_");
		// The extra filter applies to bos_org and is resolved here to concrete ids. Example: range
		// [1, 2] with a filter matching orgs 2 and 3 yields {2}; no match yields an empty set,
		// which later shows no orgs at all.
		if (StringUtils.isNotBlank(otherFilterParams)) {
			QFilter otherFilter = QFilter.fromSerializedString(otherFilterParams);
			if (rangeOrgIds != null) {
				otherFilter = otherFilter.and(new QFilter("id", "in", rangeOrgIds));
			}

			QFilter[] orgFilterArr = { otherFilter };
			Map<Object, DynamicObject> orgObjMap = BusinessDataServiceHelper.loadFromCache("bos_org", "id", orgFilterArr);
			if (CollectionUtils.isEmpty(orgObjMap)) {
				rangeOrgIds = new HashSet<Long>();
			} else {
				rangeOrgIds = new HashSet<Long>(orgObjMap.size());
				for (DynamicObject orgObj : orgObjMap.values()) {
					rangeOrgIds.add(orgObj.getLong("id"));
				}
			}
		}

		// An empty string marks "no restriction"; getOtherOrgStructureFilter turns it back into
		// null.
		if (rangeOrgIds == null) {
			getPageCache().put(CACHE_ORG_STRUCTURE_FILTER, "");
		} else {
			QFilter orgFilter = new QFilter("org", "in", rangeOrgIds);
			getPageCache().put(CACHE_ORG_STRUCTURE_FILTER, orgFilter.toSerializedString());

		}
	}

	private QFilter addFilter(QFilter srcFilter, QFilter newFilter) {
		// Returns newFilter itself when there is nothing to combine it with.
		if (srcFilter == null) {
			srcFilter = newFilter;
		} else {
			srcFilter = srcFilter.and(newFilter);
		}
		return srcFilter;
	}

	/**
	 * 初始化根组织
	 */
	private void initOrg() {
		Object initOrgId = getView().getFormShowParameter().getCustomParam("initOrgId");
		// With an initial org, its structure row is loaded alongside the top-level rows (parent
		// 0); without one, only level-1 roots are loaded.
		QFilter orgFilter = new QFilter("parent", "=", 0L);
		if (StringUtils.isNotBlank(initOrgId) && !"0".equals(initOrgId.toString())) {
			orgFilter = orgFilter.or("org", "=", Long.valueOf(initOrgId.toString()));
		} else {
			orgFilter = orgFilter.and("level", "=", 1);
		}

		Map<Object, DynamicObject> rootOrgMap = this.getOrgStructureByFilter(orgFilter);
		if (CollectionUtils.isEmpty(rootOrgMap)) {
			// 获取根组织失败，请确认组织架构是否正确！
			String msg = "获取根组织失败，请确认组织架构是否正确！";
			log.error(msg + orgFilter.toSerializedString());
			throw new KDBizException(msg);
		}
		DynamicObject rootStructureObj = null;
		// "rootId" and "rootOrg" are written for each row with no parent, while rootStructureObj
		// ends as the last row in the query's sort order, which can be the requested initial org
		// rather than a root.
		for (DynamicObject structureObj : rootOrgMap.values()) {
			if (structureObj.get("parent") == null) {
				this.getPageCache().put("rootId", structureObj.getString(ORG_ID));
				Map<String, Object> orgDataMap = genDataMap(structureObj, true);
				orgDataMap.put("hc", Boolean.FALSE);
				this.getPageCache().put("rootOrg", SerializationUtils.toJsonString(orgDataMap));
			}
			// The row kept here becomes the first node the client shows.
			rootStructureObj = structureObj;
		}
		if (rootStructureObj == null) {
			String msg = "获取根组织失败，请确认组织架构是否正确！";
			log.error(msg + orgFilter.toSerializedString());
			throw new KDBizException(msg);
		}

		Map<String, Object> dataMap = new HashMap<String, Object>(8);
		dataMap.put("k", ORG_LIST);

		// The client action "u" carries the control key, the start org id and the breadcrumb trail
		// "initOrgHistory".
		String initRootOrgId = rootStructureObj.getString(ORG_ID);
		dataMap.put("initOrgId", initRootOrgId);

		String longNumber = rootStructureObj.getString("longnumber");
		// A long number without "!" is a top-level org, so the trail is just that org.
		if (longNumber.indexOf("!") == -1) {
			List<Map<String, Object>> orgList = new ArrayList<Map<String, Object>>(1);
			orgList.add(genDataMap(rootStructureObj, true));
			dataMap.put("initOrgHistory", orgList);
		} else {
			dataMap.put("initOrgHistory", getInitHistory(longNumber));
		}
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.addAction("u", dataMap);

	}

	private Map<Object, DynamicObject> getOrgStructureByFilter(QFilter customFilter) {
		return this.getOrgStructureByFilter(customFilter, "");
	}

	/**
	 * 根据过滤条件获取组织信息id,org.id,org.name,isleaf,parent.id,level,longnumber,fullname
	 *
	 * @param customFilter
	 * @param orderBy
	 * @return
	 */
	private Map<Object, DynamicObject> getOrgStructureByFilter(QFilter customFilter, String orderBy) {
		// Each query returns these columns; genDataMap and the callers rely on org.id, isleaf,
		// parent.id, level and longnumber being present.
		String selectFields = "id," + ORG_ID + "," + ORG_NAME + ",isleaf,parent.id,level,longnumber,fullname";
		QFilter enableFilter = new QFilter("org.enable", "=", Boolean.TRUE);
		QFilter statusFilter = new QFilter("org.status", "=", "C");
		QFilter viewFilter = new QFilter("view.number", "=", getOrgViewNumber());

		if (customFilter != null) {
			viewFilter = viewFilter.and(customFilter);
		}
		// Only view type "01" hides frozen orgs, and only when "isshowdisabled" is not true.
		if ("01".equals(getOrgViewType())) {
			Object isIncludeFreeze = getView().getFormShowParameter().getCustomParam("isshowdisabled");
			if (StringUtils.isBlank(isIncludeFreeze) || !Boolean.valueOf(isIncludeFreeze.toString())) {
				QFilter isFreezeFilter = new QFilter("isfreeze", "=", Boolean.FALSE);
				viewFilter = addFilter(viewFilter, isFreezeFilter);
			}
		}
		QFilter[] filters = { enableFilter, statusFilter, viewFilter };

		// An empty order falls back to the platform's standard structure sort fields.
		if (StringUtils.isBlank(orderBy)) {
			orderBy = OrgUnitServiceHelper.getOrgStructureSortFields();
		}

		return BusinessDataServiceHelper.loadFromCache("bos_org_structure", selectFields, filters, orderBy);
	}

	/**
	 * 根据单个组织信息，生成树形结构对象
	 * 
	 * @param structureObj
	 * @return
	 */
	private Map<String, Object> genDataMap(DynamicObject structureObj, boolean isCheckAble) {
		// hc (has children) defaults to the inverse of isleaf when the caller does not work it out
		// itself.
		return genDataMap(structureObj, isCheckAble, !structureObj.getBoolean("isleaf"));
	}

	private Map<String, Object> genDataMap(DynamicObject structureObj, boolean isCheckAble, boolean hasChildren) {

		Map<String, Object> dataMap = new HashMap<String, Object>(8);

		DynamicObject orgObj = structureObj.getDynamicObject("org");

		dataMap.put("id", orgObj.getString("id"));
		
		dataMap.put("name", MobileListPluginUtils.getOrgDisplayName(this.getView(),"bos_org", orgObj));

		// hp (has parent) is true whenever parent.id is non-zero; a top-level org has 0 here.
		dataMap.put("hp", structureObj.getLong("parent.id") != 0);
		dataMap.put("hc", hasChildren);

		// "ca" is written only as false; its absence means the node can be checked, which
		// addSubOrg relies on.
		if (!isCheckAble) {
			dataMap.put("ca", false);
		}

		return dataMap;
	}

	/**
	 * 还原组织显示历史
	 * 
	 * @param longNumber
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> getInitHistory(String longNumber) {
		// The long number lists org numbers joined by "!", e.g. "A!B!C" gives numbers A, B and C;
		// sorting by longnumber returns them from top ancestor down, forming the breadcrumb.
		QFilter numberFilter = new QFilter("org.number", "in", longNumber.split("!"));
		Map<Object, DynamicObject> structureObjMap = getOrgStructureByFilter(numberFilter, "longnumber");
		if (CollectionUtils.isEmpty(structureObjMap)) {
			return new ArrayList<Map<String, Object>>(0);
		}

		List<Map<String, Object>> orgList = new ArrayList<Map<String, Object>>(structureObjMap.size());
		for (DynamicObject structureObj : structureObjMap.values()) {
			orgList.add(genDataMap(structureObj, true));
		}
		return orgList;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> queryOrgDataByName(String name) {
		String property;
		String displayPro = MobileListPluginUtils.getOrgNameDisplayPro(this.getView(), "bos_org");
		// Matches on the same name field the list displays, so search results agree with what the
		// user sees.
		if("simplename".equals(displayPro)) {
			property = "org.simplename";
		}else {
			property = "org.name";
		}
		// Substring match, e.g. "sale" becomes "%sale%".
		QFilter nameFilter = new QFilter(property, "like", "%" + name + "%");
		QFilter structureFilter = getOtherOrgStructureFilter();
		if (structureFilter != null) {
			nameFilter = nameFilter.and(structureFilter);
		}
		
		// In leaves-only mode non-leaf orgs cannot be picked, so they are dropped from search
		// results.
		if(this.isOnlyDisplayOrgLeaves()) {
			QFilter isLeafFilter = new QFilter("isleaf", "=", Boolean.TRUE);
			nameFilter = nameFilter.and(isLeafFilter);
		}

		Map<Object, DynamicObject> structObjMap = getOrgStructureByFilter(nameFilter);
		if (CollectionUtils.isEmpty(structObjMap)) {
			return new ArrayList<Map<String, Object>>(0);
		}

		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>(structObjMap.size());
		Map<String, Object> dataMap = null;
		for (DynamicObject structObj : structObjMap.values()) {
			DynamicObject orgObj = structObj.getDynamicObject("org");
			// Structure rows without an org are skipped, so the list can be shorter than the query
			// result.
			if (orgObj == null) {
				continue;
			}
			dataMap = new HashMap<String, Object>(8);
			dataMap.put("id", orgObj.getString("id"));
			dataMap.put("name", MobileListPluginUtils.getOrgDisplayName(this.getView(),"bos_org", orgObj));
			// Search hits carry an empty child list, so the client shows them as flat items.
			dataMap.put(SUB_ORG, new ArrayList<Map<String, Object>>(0));
			dataList.add(dataMap);
		}

		return dataList;
	}

	private void updateClientData(Object selectKey) {
		Map<String, Object> returnDataMap = new HashMap<String, Object>(2);
		returnDataMap.put("k", ORG_LIST);
		returnDataMap.put("data", this.getOrgDataMap(selectKey));
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		proxy.addAction("u", returnDataMap);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getOrgDataMap(Object selectKey) {

		long selectedOrgId = this.getSelectedOrgId(selectKey);

		Map<String, Object> dataMap = null;
		// The payload is cached under the raw selection key; revisiting the same node reuses the
		// stored JSON without querying again.
		String dataCache = this.getPageCache().get(selectKey.toString());// 查到缓存，直接返回缓存结果。
		if (dataCache == null) {
			dataMap = new HashMap<String, Object>(16);

			this.genConfigParam(dataMap);

			List<Map<String, Object>> subOrgList = new ArrayList<Map<String, Object>>(64);
			dataMap.put(SUB_ORG, subOrgList);

			// With a range filter, children must be pruned to branches that reach an allowed org,
			// which needs the longer variant.
			QFilter structureFilter = getOtherOrgStructureFilter();
			if (structureFilter == null) {
				// 填充下级信息属性
				this.querySubOrg(selectedOrgId, dataMap);
			} else {
				this.querySubOrg(selectedOrgId, dataMap, structureFilter);
			}
			// Stored after the children are filled, so the cached copy is complete.
			this.getPageCache().put(selectKey.toString(), SerializationUtils.toJsonString(dataMap));
		} else {
			dataMap = (Map<String, Object>) SerializationUtils.fromJsonString(dataCache, Map.class);
		}

		return dataMap;
	}

	/**
	 * 获取组织下级组织
	 * 
	 * @param orgId
	 * @return
	 */
	private Map<Object, DynamicObject> querySubOrg(long orgId) {
		// One query returns the org's own row plus its direct children; callers tell them apart by
		// comparing org ids.
		QFilter orgFilter = new QFilter("org", "=", orgId);
		QFilter parentFilter = new QFilter("parent", "=", orgId);
		orgFilter = orgFilter.or(parentFilter);

		return getOrgStructureByFilter(orgFilter);
	}

	@SuppressWarnings("unchecked")
	private void querySubOrg(long orgId, Map<String, Object> dataMap) {

		Map<Object, DynamicObject> structureObjMap = querySubOrg(orgId);
		if (CollectionUtils.isEmpty(structureObjMap)) {
			return;
		}

		Map<String, Object> orgDataMap = null;
		long rootOrgId = getRootOrgId();

		boolean isCheckAble = true;
		// Non-leaf children stay visible for drilling down but are marked not checkable in
		// leaves-only mode.
		Boolean isOnlyDisplayOrgLeaves = isOnlyDisplayOrgLeaves();
		for (DynamicObject structureObj : structureObjMap.values()) {
			long curOrgId = structureObj.getLong(ORG_ID);
			isCheckAble = true;
			if (isOnlyDisplayOrgLeaves && structureObj.getBoolean("isleaf") == Boolean.FALSE) {
				isCheckAble = false;
			}

			orgDataMap = genDataMap(structureObj, isCheckAble);

			addSubOrg(orgId, curOrgId, rootOrgId, orgDataMap, dataMap);
		}
	}

	@SuppressWarnings("unchecked")
	private void querySubOrg(long orgId, Map<String, Object> dataMap, QFilter structureFilter) {
		// First pass: find the selected org's long number and collect its direct children's long
		// numbers and level (the level read from the last child seen).
		Map<Object, DynamicObject> allSubOrgMap = querySubOrg(orgId);
		if (CollectionUtils.isEmpty(allSubOrgMap)) {
			return;
		}

		String longNumber = null;
		String parentLongNumber = "";// 上级组织长编码
		int currentLevel = 0;

		int count = allSubOrgMap.size();
		List<String> longNumberList = new ArrayList<String>(count);// 下级
		for (DynamicObject subOrgStruct : allSubOrgMap.values()) {
			longNumber = subOrgStruct.getString("longnumber");
			if (orgId == subOrgStruct.getLong(ORG_ID)) {
				parentLongNumber = longNumber;
			} else {
				currentLevel = subOrgStruct.getInt("level");
				longNumberList.add(longNumber);
			}
		}

		long rootOrgId = getRootOrgId();
		// For any org other than the root, allowed orgs are narrowed to descendants whose long
		// number starts with the parent's plus "!".
		if (orgId != rootOrgId) {
			QFilter parentFilter = QFilter.like("longnumber", parentLongNumber + "!" + "%");
			structureFilter = structureFilter.and(parentFilter);
		}
		
		// In leaves-only mode only leaf orgs count as allowed, so non-leaf children become
		// navigable but not checkable.
		if(this.isOnlyDisplayOrgLeaves()) {
			QFilter isLeafFilter = new QFilter("isleaf", "=", Boolean.TRUE);
			structureFilter = structureFilter.and(isLeafFilter);
		}

		Map<Object, DynamicObject> checkAbleOrgMap = getOrgStructureByFilter(structureFilter);
		if (CollectionUtils.isEmpty(checkAbleOrgMap)) {
			return;
		}

		Set<String> checkAbleSet = new HashSet<String>(count);// 可选下级
		String currentLevelLongNumber = "";

		Set<String> hasChildrenSet = new HashSet<String>(count);
		// An allowed org at the children's level, or the selected org itself, is checkable; a
		// deeper one marks its ancestor at that level as having children.
		for (DynamicObject caOrgStruct : checkAbleOrgMap.values()) {// 判断可选下级及是否有下级属性
			longNumber = caOrgStruct.getString("longnumber");

			if (orgId == caOrgStruct.getLong(ORG_ID)) {
				checkAbleSet.add(longNumber);
			} else if (currentLevel == caOrgStruct.getInt("level")) {
				checkAbleSet.add(longNumber);
			} else {
				// Example: allowed org "A!B!C!E" with children at level 3 maps to "A!B!C", which
				// is marked as having children.
				currentLevelLongNumber = getCurrentLevelLongNumber(longNumber, currentLevel);

				hasChildrenSet.add(currentLevelLongNumber);

				// Removes the first matching entry; once every child is marked, the loop stops
				// early.
				longNumberList.remove(currentLevelLongNumber);
				if (longNumberList.isEmpty()) {
					break;
				}
			}
		}

		Map<String, Object> orgDataMap = null;
		for (DynamicObject subOrgStruct : allSubOrgMap.values()) {
			long curOrgId = subOrgStruct.getLong(ORG_ID);
			longNumber = subOrgStruct.getString("longnumber");
			boolean isCheckAble = checkAbleSet.contains(longNumber);
			boolean hasChildren = hasChildrenSet.contains(longNumber);
			// Children that neither can be checked nor lead to an allowed org are hidden; the
			// selected org itself is always passed on.
			if (!isCheckAble && !hasChildren && orgId != curOrgId) {
				continue;
			}

			orgDataMap = genDataMap(subOrgStruct, isCheckAble, hasChildren);

			addSubOrg(orgId, curOrgId, rootOrgId, orgDataMap, dataMap);
		}
	}

	/**
	 * 获取当前组织的当前层级编码
	 * 
	 * @param longNumber
	 * @param level
	 * @return
	 */
	private String getCurrentLevelLongNumber(String longNumber, int level) {
		// Returns the first level segments joined by "!", e.g. ("A!B!C!D", 2) gives "A!B"; fewer
		// segments than level, or level 0, gives "".
		String parentLongNumber = "";
		String[] numberArr = longNumber.split("!");
		if (numberArr.length < level) {
			return parentLongNumber;
		}

		for (int i = 0; i < level; ++i) {
			if (i == 0) {
				parentLongNumber = numberArr[i];
			} else {
				parentLongNumber = parentLongNumber + "!" + numberArr[i];
			}
		}

		return parentLongNumber;
	}

	private Boolean isOnlyDisplayOrgLeaves() {
		Object isOnlyDisplayOrgLeaves = getView().getFormShowParameter().getCustomParam("isOnlyDisplayOrgLeaves");
		// Missing means false; Boolean.valueOf also yields false for any text other than "true" in
		// any letter case.
		if (StringUtils.isBlank(isOnlyDisplayOrgLeaves)) {
			isOnlyDisplayOrgLeaves = Boolean.FALSE;
		}
		return Boolean.valueOf(isOnlyDisplayOrgLeaves.toString());
	}

	@SuppressWarnings("unchecked")
	private void addSubOrg(long orgId, long curOrgId, long rootOrgId, Map<String, Object> orgDataMap, Map<String, Object> dataMap) {
		List<Map<String, Object>> subOrgList = (List<Map<String, Object>>) dataMap.get(SUB_ORG);// 填充下级信息属性

		// The node's own fields are copied to the top level of the payload first; a checkable root
		// (no "ca" key) is then also listed among its children with hc false so it can be picked.
		// The later hc change does not reach the top-level copy.
		if (orgId == curOrgId) {
			dataMap.putAll(orgDataMap);
			// 根节点且可选时，作为无下级的节点加入下级列表
			if (rootOrgId == curOrgId && orgDataMap.get("ca") == null) {
				orgDataMap.put("hc", Boolean.FALSE);
				subOrgList.add(orgDataMap);
			}
		} else {
			subOrgList.add(orgDataMap);
		}
	}

	private QFilter getOtherOrgStructureFilter() {
		String structureFilterCache = getPageCache().get(CACHE_ORG_STRUCTURE_FILTER);
		// Empty means no range filter was given, and callers then use the unrestricted path.
		if (StringUtils.isBlank(structureFilterCache)) {
			return null;
		}
		return QFilter.fromSerializedString(structureFilterCache);
	}

	/**
	 * 生成页面组织树形控件的配置参数
	 * 
	 * @param dataMap
	 */
	private void genConfigParam(Map<String, Object> dataMap) {

		Map<String, Object> config = new HashMap<String, Object>(2);
		// The client uses these to set single or multiple selection and to pre-check earlier
		// choices.
		config.put("isMulti", this.isMultiSelect());
		config.put("selected", this.getAlreadySelectOrgList());
		dataMap.put("config", config);
	}

	/**
	 * 获取已经选中的组织列表
	 * 
	 * @return
	 */
	private List<Map<String, Object>> getAlreadySelectOrgList() {
		@SuppressWarnings("unchecked")
		List<Object> selected = (List<Object>) this.getView().getFormShowParameter().getCustomParam("selected");
		// Blank ids are skipped; if none remain or none resolve to a structure row, no
		// pre-selection is sent.
		if (CollectionUtils.isEmpty(selected)) {
			return Collections.emptyList();
		}

		Set<Long> orgIds = new HashSet<Long>(selected.size());
		for (Object orgId : selected) {
			if (StringUtils.isNotBlank(orgId)) {
				orgIds.add(Long.valueOf(orgId.toString()));
			}
		}

		if (CollectionUtils.isEmpty(orgIds)) {
			return Collections.emptyList();
		}

		QFilter filter = new QFilter("org.id", "in", orgIds);
		Map<Object, DynamicObject> structureObjMap = getOrgStructureByFilter(filter);
		if (CollectionUtils.isEmpty(structureObjMap)) {
			return Collections.emptyList();
		}

		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>(structureObjMap.size());
		for (DynamicObject structure : structureObjMap.values()) {
			result.add(this.genDataMap(structure, true));
		}
		return result;
	}

	private boolean isMultiSelect() {

		Object isMulti = this.getView().getFormShowParameter().getCustomParam("isMulti");
		if (StringUtils.isBlank(isMulti)) {
			return false;
		}

		return Boolean.parseBoolean(isMulti.toString());
	}

	/**
	 * 解析当前选中值的组织Id
	 * 
	 * @param selectedValue
	 * @return
	 */
	private long getSelectedOrgId(Object selectedValue) {

		long orgId = 0L;
		// A blank selection opens the root org.
		if (StringUtils.isBlank(selectedValue)) {
			orgId = this.getRootOrgId();
		} else {
			orgId = Long.parseLong(selectedValue.toString());
		}
		return orgId;
	}

	/**
	 * 获取组织职能类型
	 * 
	 * @return
	 */
	private String getOrgViewType() {
		return getPageCache().get(ORG_FUNC_ID);
	}

	/**
	 * 获取组织视图编码
	 * 
	 * @return
	 */
	private String getOrgViewNumber() {
		return getPageCache().get(ORG_VIEW_SCHEME_NUMBER);
	}

	/**
	 * 获取组织业务职能属性名称
	 * 
	 * @return
	 */
	private String getOrgBizProName() {
		return getPageCache().get("orgFuncPropName");
	}

	/**
	 * 获取根组织Id
	 * 
	 * @return
	 */
	private long getRootOrgId() {
		// "rootId" is written only by initOrg, so this must not be called before it runs.
		return Long.parseLong(getPageCache().get("rootId"));
	}
}
