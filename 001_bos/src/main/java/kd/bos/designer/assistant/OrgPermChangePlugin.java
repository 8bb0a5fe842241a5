/*
 * Moves assistant data groups or assistant data details to a new creation org, picked in the
 * targetorg field of a dialog. The entity, group and record ids all come from the show parameter's
 * entityId, groupId and ids. afterBindData and beforeF7Select narrow the org picker to the group's
 * control view. A save click checks the params and rejects moves that would leave records created
 * by a superior of the target org, or that would put a detail above its parent's org. It then
 * rewrites createorg inside a TX.required() scope, and beforeClosed either hands the chosen org
 * back (groups) or refreshes the parent list (details).
 */
package kd.bos.designer.assistant;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.ORM;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class OrgPermChangePlugin  extends AbstractFormPlugin implements BeforeF7SelectListener {
	
	private static Log log = LogFactory.getLog(OrgPermChangePlugin.class);
	private static final String ASSISTANT_DATA_ENTITY = "bos_assistantdata_detail";
	private static final String ASSISTANT_GROUP_ENTITYID = "bos_assistantdatagroup";
	private static final String TARGET_ORG="targetorg";
	private static final String GROUP_ID="groupId";
	private static final String ENTITY_ID="entityId";
	private static final String CTRL_VIEW = "ctrlview";
	private static final String CTRL_VIEW_NUMBER= "ctrlview.number";
	private static final String CTRL_VIEW_ID= "ctrlview.id";
	private static final String BOS_DESIGNER_PLUGIN="bos-designer-plugin";
	private static final String CREATE_ORG="createorg";
	/**
	 * Fallbacks used when the group has no control view or no creation org: DEFAULT_FUNC as the
	 * org function number, DEFAULT_VIEW as the view id for subordinate lookups, DEFAULT_ORG as the
	 * creation org.
	 */
	private static final String DEFAULT_FUNC = "16";
	private static final long DEFAULT_VIEW = 16L;
	private static final long DEFAULT_ORG = 100000L;

    /**
     * Registers the save click and the F7 hook on the targetorg field, so click and beforeF7Select
     * below receive events; the key literal matches TARGET_ORG.
     */
    @Override
    public void initialize() {
        addClickListeners(new String[] {"save"});
        OrgEdit org = (OrgEdit)this.getView().getControl("targetorg");
		org.addBeforeF7SelectListener(this);
       
    }
    
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        OrgEdit bde = (OrgEdit)this.getControl(TARGET_ORG);
        String groupId =(String)this.getView().getFormShowParameter().getCustomParam(GROUP_ID);
        String entityId = (String)this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
        List<QFilter> filters = new ArrayList<>();
        String view = DEFAULT_FUNC;
        if(StringUtils.isNotBlank(groupId)) {
        	DynamicObject group = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(Long.parseLong(groupId)), "bos_assistantdatagroup");
        	// The ctrlview reference and its number are both checked, so a missing group, view or
        	// number falls back to DEFAULT_FUNC.
        	view = (group != null && group.get(CTRL_VIEW) != null && group.get(CTRL_VIEW_NUMBER) != null) ? group.getString("ctrlview.number") : DEFAULT_FUNC;
        	if(ASSISTANT_DATA_ENTITY.equals(entityId)) {
        		Long viewType = (group != null && group.get(CTRL_VIEW) != null && group.get(CTRL_VIEW_ID) != null) ? group.getLong(CTRL_VIEW_ID) : DEFAULT_VIEW;
        		// Example: a group whose createorg is empty yields DEFAULT_ORG here, so the picker
        		// is limited to that org's subordinate tree in viewType.
        		long createOrg = (group != null && group.get("createorg.id") != null) ? group.getLong("createorg.id") : DEFAULT_ORG;
        		List<Long> orgIds = new ArrayList<>();
        		orgIds.add(createOrg);
        		List<Long> ids = OrgUnitServiceHelper.getAllSubordinateOrgs(viewType, orgIds, true);
        		log.info(String.format("明细目标组织范围控制，分类控制视图为：%s，创建组织为：%s，所有下级为：%s", viewType, createOrg, SerializationUtils.toJsonString(ids)));
            	QFilter filter = new QFilter("id", "in", ids);
            	filters.add(filter);
        	}
        }
        // Runs whether or not a group was found; for groups, or with no groupId, the list is empty
        // and no id restriction is added.
        bde.setQFilters(filters);
        bde.setOrgFunc(view);
    }

	@Override
	public void beforeF7Select(BeforeF7SelectEvent arg0) {
		if(TARGET_ORG.equals(arg0.getProperty().getName())) {
			String groupId =(String)this.getView().getFormShowParameter().getCustomParam(GROUP_ID);
	        String view = DEFAULT_FUNC;
	        if(StringUtils.isNotBlank(groupId)) {
	        	DynamicObject group = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(Long.parseLong(groupId)), "bos_assistantdatagroup");
	        	view = (group != null && group.get(CTRL_VIEW) != null && group.get(CTRL_VIEW_NUMBER) != null) ? group.getString("ctrlview.number") : DEFAULT_FUNC;
	        }
	        
	        ListShowParameter param = (ListShowParameter)arg0.getFormShowParameter();
	        param.setCustomParam("orgViewSchemeNumber", view);
		}
		
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		// Copies the createOrg custom param into oriorg, so the dialog shows the current creation
		// org beside the target.
		this.getModel().setValue("oriorg", this.getView().getFormShowParameter().getCustomParam("createOrg"));
		super.afterCreateNewData(e);
	}
	
	@Override
    public void click(EventObject evt) {
        Control c = (Control)evt.getSource();
        // Any control whose key starts with save, ignoring case, triggers the move.
        if (c.getKey().toLowerCase().startsWith("save")) {
        	DynamicObject org = (DynamicObject) this.getModel().getValue(TARGET_ORG);
        	String groupId =(String)this.getView().getFormShowParameter().getCustomParam(GROUP_ID);
        	List<Long> ids = (List<Long>)this.getView().getFormShowParameter().getCustomParam("ids");
        	// Checks run in the order target org, ids, groupId, and each stops with a tip, so
        	// groupId is non-blank from here on.
        	if(org == null) {
        		this.getView().showTipNotification(ResManager.loadKDString("目标创建组织不能为空", "OrgPermChangePlugin_0", "bos-form-business",new Object[0]));
        		return;
        	}
        	if(ids == null || ids.isEmpty()) {
        		this.getView().showTipNotification(ResManager.loadKDString("至少选择一条记录", "OrgPermChangePlugin_3", BOS_DESIGNER_PLUGIN,new Object[0]));
        		return;
        	}
        	if(StringUtils.isBlank(groupId)) {
        		this.getView().showTipNotification(ResManager.loadKDString("请选择一个分类", "OrgPermChangePlugin_4", BOS_DESIGNER_PLUGIN,new Object[0]));
        		return;
        	}
        	String entityId = (String)this.getView().getFormShowParameter().getCustomParam(ENTITY_ID);
        	// Selected records keyed by primary key; orgChange mutates and writes these same
        	// objects.
        	Map<Object, DynamicObject> datas = loadNoCache(entityId, ids.toArray());
        	
        	if(ASSISTANT_GROUP_ENTITYID.equals(entityId)) {
        		QFilter[] qfilters = new QFilter[1];
            	qfilters[0] = new QFilter("group", "=", Long.parseLong(groupId));
        		// Every detail in the group. It serves the superior-org check and, when levels
        		// match, is the second batch to move.
        		Map<Object, DynamicObject> details = loadNoCache(ASSISTANT_DATA_ENTITY, qfilters);
        		if(checkDetailData(details, groupId, org)) {
        			this.getView().showTipNotification(ResManager.loadKDString("已存在创建组织超过目标组织的辅助资料明细，请将明细迁移到目标组织下后操作", "OrgPermChangePlugin_1", BOS_DESIGNER_PLUGIN,new Object[0]));
    				return;
        		}
        		// When a group's org and the target share the same direct superior, the groups and
        		// all details of groupId move in one transaction scope; otherwise only the groups
        		// change and the details keep their orgs.
        		if(isSameLeveGroup(datas, org, entityId, groupId)) {
        			try(TXHandle h = TX.required()) {
        				log.info(String.format("分类组织与目标组织同级，更新分类下的明细组织,明细数量：%s", details.size()));
        				orgChange(datas, org, ASSISTANT_GROUP_ENTITYID);
        				orgChange(details, org, ASSISTANT_DATA_ENTITY);
        			}
        		}else {
        			try(TXHandle h = TX.required()) {
        				orgChange(datas, org, ASSISTANT_GROUP_ENTITYID);
        			}
        		}
        	}else {
        		QFilter[] qfilters = null;
        		// groupId was checked non-blank above, so the group filter is always set here.
        		if(StringUtils.isNotBlank(groupId)) {
        			qfilters = new QFilter[1];
        			qfilters[0] = new QFilter("group", "=", Long.parseLong(groupId));
        		}
        		Map<Object, DynamicObject> subordinates = loadNoCache(ASSISTANT_DATA_ENTITY, qfilters);
        		//获取所有组
        		Map<Object, Map<Object, DynamicObject>> allParentGrp = groupSubordinats(subordinates);
        		Map<Object, Map<Object, DynamicObject>> parentGrp = new HashMap<>(16);
        		// parentGrp maps each selected detail id to all of its descendants, not just its
        		// direct children. Example: selected A with child B and grandchild C gives A ->
        		// {B, C}.
        		for(Map.Entry<Object, DynamicObject> entry:datas.entrySet()) {
        			Map<Object, DynamicObject> grps = new HashMap<>();
            		List<Object> parentIds = new ArrayList<>();
            		Object parentId = entry.getKey();
            		parentIds.add(parentId);
            		getAllSubordinats(grps, parentIds, allParentGrp);
            		parentGrp.put(parentId, grps);
        		}
        		
        		// Blocks when any descendant of a selected detail was created by one of the target
        		// org's superiors.
        		if(checkSubordinateData(parentGrp, org, groupId)) {
        			this.getView().showTipNotification(ResManager.loadKDString("已存在创建组织超过目标组织的下级辅助资料，请将下级辅助资料迁移到目标组织下后操作", "OrgPermChangePlugin_5", BOS_DESIGNER_PLUGIN,new Object[0]));
    				return;
        		}

        		// Blocks when a selected detail's parent was created in an org below the target,
        		// which would put the detail above its parent.
        		if(checkIsOverParent(datas, groupId, org)) {
        			this.getView().showTipNotification(ResManager.loadKDString("当前目标组织超过上级辅助资料创建组织，请调整目标组织后操作", "OrgPermChangePlugin_6", BOS_DESIGNER_PLUGIN,new Object[0]));
    				return;
        		}
        		
        		// Descendants of selected details whose org shares the target's direct superior
        		// are merged into datas, so they are written with the same target org; other
        		// descendants keep their org.
        		Map<Object, DynamicObject> sameLeveSubordinates = getSameLeveSubordinates(datas, parentGrp, org, entityId, groupId);
        		log.info(String.format("获取到所有明细下级数量为：%s", sameLeveSubordinates.size()));
        		datas.putAll(sameLeveSubordinates);
        		try(TXHandle h = TX.required()) {
        			orgChange(datas, org, ASSISTANT_DATA_ENTITY);
        		}
        	}
        	
        	// Reached only after a branch has written. beforeClosed also sends data to the parent
        	// when the dialog closes.
        	this.getView().returnDataToParent(true);
        	this.getView().showSuccessNotification(ResManager.loadKDString("操作成功", "OrgPermChangePlugin_2", BOS_DESIGNER_PLUGIN,new Object[0]));
        	
        }
    }
	
	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		//弹窗返回值给父页面
		String entityId = (String)getView().getFormShowParameter().getCustomParam(ENTITY_ID);
		if(ASSISTANT_GROUP_ENTITYID.equals(entityId)) {
			Map<String, Object> returnData = new HashMap<>();
			DynamicObject org = (DynamicObject) this.getModel().getValue(TARGET_ORG);
			if(org != null) {
				returnData.put("targetorg", org.getPkValue());
			}
			this.getView().returnDataToParent(returnData);
		}else {
			if(this.getView().getParentView() instanceof ListView) {
				ListView listView = (ListView)this.getView().getParentView();
				BillList billList = (BillList)listView.getControl("billlistap");
				billList.refresh();
			}else {
				this.getView().getParentView().updateView();
			}
		}
	}
	
	
	/**
	 * True when at least one detail was created by an org above the target in the group's view;
	 * the org pk is turned into a string for getOverOrg.
	 */
	private boolean checkDetailData(Map<Object, DynamicObject> details, String groupId, DynamicObject org) {
		String targetOrg = String.valueOf(org.getPkValue());
		Map<Object, Long> overOrgIds = getOverOrg(details, groupId, targetOrg);
		if(overOrgIds.size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns all superior orgs of targetOrg in the group's control view (falling back to
	 * DEFAULT_FUNC), or an empty list when targetOrg is blank; groupId must parse as a long.
	 */
	private List<Long> getTargetSuper(String groupId, String targetOrg) {
		List<Long> superOrgIds = new ArrayList<>();
		if(StringUtils.isBlank(targetOrg)) {
			return superOrgIds;
		}
		DynamicObject group = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(Long.parseLong(groupId)), "bos_assistantdatagroup");
    	String view = (group != null && group.get(CTRL_VIEW) != null && group.get(CTRL_VIEW_NUMBER) != null) ? group.getString("ctrlview.number") : DEFAULT_FUNC;
    	IOrgService orgService = ServiceFactory.getService(IOrgService.class);
    	superOrgIds = orgService.getAllSuperiorOrgs(view, Long.parseLong(targetOrg));
    	return superOrgIds;
	}
	
	/**
	 * Like getTargetSuper, but fetches only the direct superiors through OrgUnitServiceHelper;
	 * compare reads just the first element of the result.
	 */
	private List<Long> getTargetDirectSuper(String groupId, String targetOrg) {
		List<Long> superOrgIds = new ArrayList<>();
		if(StringUtils.isBlank(targetOrg)) {
			return superOrgIds;
		}
		DynamicObject group = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(Long.parseLong(groupId)), "bos_assistantdatagroup");
    	String view = (group != null && group.get(CTRL_VIEW) != null && group.get(CTRL_VIEW_NUMBER) != null) ? group.getString("ctrlview.number") : DEFAULT_FUNC;
    	superOrgIds = OrgUnitServiceHelper.getSuperiorOrgs(view, Long.parseLong(targetOrg));
    	return superOrgIds;
	}
	
	/**
	 * Maps each detail pk to its creation org id when that org is among the target's superiors.
	 * Example: target 30 with superiors [10, 20]; a detail created by 20 is reported, one created
	 * by 30 or 40 is not. Details without createorg are skipped.
	 */
	private Map<Object, Long> getOverOrg(Map<Object, DynamicObject> details, String groupId, String targetOrg) {
		Map<Object, Long> overOrgIds = new HashMap<>();
		List<Long> superOrgIds = getTargetSuper(groupId, targetOrg);
		// With no superiors, such as a top-level target, or no details, no conflict is reported.
		if(superOrgIds == null || superOrgIds.isEmpty() || details == null || details.isEmpty()) {
			log.info("superOrgIds或details为空，退出检查。");
			return overOrgIds;
		}
		log.info(String.format("获取创建组织超过分类目标组织辅助资料明细, 当前目标组织的所有上级为：%s", SerializationUtils.toJsonString(superOrgIds)));
		for(Map.Entry<Object, DynamicObject> entry : details.entrySet()) {
			DynamicObject detail = entry.getValue();
			DynamicObject createOrg =(DynamicObject) detail.get(CREATE_ORG);
			if(createOrg == null) {
				continue;
			}
			// The createorg pk is unboxed from Long; contains then compares it against the Long
			// entries of superOrgIds.
			long createOrgId = (Long)createOrg.getPkValue();
			if(superOrgIds.contains(createOrgId)) {
				overOrgIds.put(entry.getKey(), createOrgId);
			}
		}
		String superOrgStr = SerializationUtils.toJsonString(superOrgIds);
		String overOrgStr = SerializationUtils.toJsonString(overOrgIds);
		log.info(String.format("创建组织超过分类目标组织辅助资料明细数量为：%s, 目标组织所有上级组织为：%s 详情：%s", overOrgIds.size(), superOrgStr, overOrgStr));
		return overOrgIds;
	}
	
	/**
	 * True when any descendant collected in parentGrp was created by one of the target's
	 * superiors.
	 */
	private boolean checkSubordinateData(Map<Object, Map<Object, DynamicObject>> parentGrp, DynamicObject org, String groupId) {
		String targetOrg = String.valueOf(org.getPkValue());
		Map<Object, List<Object>> overOrgIds = getDetailOverOrg(parentGrp, groupId, targetOrg);
		if(overOrgIds.size() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Fetches the target's subordinate orgs in the group's view id, then returns true on the first
	 * selected record whose parent's creation org is among them. Records without a parent or a
	 * parent org are skipped, and empty datas never blocks.
	 */
	private boolean checkIsOverParent(Map<Object, DynamicObject> datas, String groupId, DynamicObject targetOrg) {
		if(datas == null || datas.isEmpty()) {
			return false;
		}
		DynamicObject group = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(Long.parseLong(groupId)), "bos_assistantdatagroup");
		Long viewType = (group != null && group.get(CTRL_VIEW) != null && group.get(CTRL_VIEW_ID) != null) ? group.getLong(CTRL_VIEW_ID) : DEFAULT_VIEW;
		List<Long> orgIds = new ArrayList<>();
		Long targetOrgId = (Long)targetOrg.getPkValue();
		orgIds.add(targetOrgId);
		// The flag is false here, whereas afterBindData passes true to the same call.
		List<Long> subdinateiIds = OrgUnitServiceHelper.getAllSubordinateOrgs(viewType, orgIds, false);
		log.info(String.format("目标组织是否超过父级，当前目标组织的所有下级为：%s", SerializationUtils.toJsonString(subdinateiIds)));
		for(Map.Entry<Object, DynamicObject> entry : datas.entrySet()) {
			DynamicObject data = entry.getValue();
			DynamicObject parent = data.getDynamicObject("parent");
			if(parent == null) {
				continue;
			}
			DynamicObject parentOrg = parent.getDynamicObject(CREATE_ORG);
			if(parentOrg == null) {
				continue;
			}
			Long parentOrgId = (Long)parentOrg.getPkValue();
			if(subdinateiIds.contains(parentOrgId)) {
				//超过了父级
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds parent pk -> (child pk -> child) from the flat detail list. Details without a parent
	 * are not added as a child of anything, though they can still be keys through their own
	 * children.
	 */
	private Map<Object, Map<Object, DynamicObject>> groupSubordinats(Map<Object, DynamicObject> subordinates){
		Map<Object, Map<Object, DynamicObject>> parentGrp = new HashMap<>(16);
		for(Map.Entry<Object, DynamicObject> entry : subordinates.entrySet()) {
			DynamicObject detail = entry.getValue();
			DynamicObject parent = (DynamicObject)detail.get("parent");
			if(parent == null) {
				continue;
			}
			Object parentId = parent.getPkValue();
			Map<Object, DynamicObject> grp = parentGrp.get(parentId);
			if(grp == null) {
				grp = new HashMap<>();
			}
			grp.put(entry.getKey(), detail);
			parentGrp.put(parentId, grp);
		}
		return parentGrp;
	}
	
	/**
	 * Applies the same superior test as getOverOrg to every descendant in parentGrp, grouped by
	 * the selected record id. The result maps a selected id to the list of offending descendant
	 * ids.
	 */
	private Map<Object, List<Object>> getDetailOverOrg(Map<Object, Map<Object, DynamicObject>> parentGrp, String groupId, String targetOrg) {
		Map<Object, List<Object>> overOrgIds = new HashMap<>();
		List<Long> superOrgIds = getTargetSuper(groupId, targetOrg);
		if(superOrgIds == null || superOrgIds.isEmpty() || parentGrp == null || parentGrp.isEmpty()) {
			log.info("superOrgIds或parentGrp为空退出检查。");
			return overOrgIds;
		}
		for(Map.Entry<Object, Map<Object, DynamicObject>> entry : parentGrp.entrySet()) {
			Map<Object, DynamicObject> grp = entry.getValue();
			for(Map.Entry<Object, DynamicObject> en : grp.entrySet()) {
				DynamicObject detail = en.getValue();
				DynamicObject createOrg =(DynamicObject) detail.get(CREATE_ORG);
				if(createOrg == null) {
					continue;
				}
				Long orgId = (Long)createOrg.getPkValue();
				if(superOrgIds.contains(orgId)) {
					Object parentId = entry.getKey();
					Object subordinatId = en.getKey();
					List<Object> subordinats = overOrgIds.get(parentId);
					if(subordinats == null) {
						subordinats = new ArrayList<>();
					}
					subordinats.add(subordinatId);
					overOrgIds.put(parentId, subordinats);
				}
			}
		}
		return overOrgIds;
	}

	/**
	 * Walks the selected groups in map order. A group already created by the target returns false
	 * at once; a group whose direct superior matches the target's, by compare, returns true;
	 * groups without createorg are skipped. If none decides, the result is false, so one matching
	 * group is enough to move all details loaded for groupId.
	 */
	private boolean isSameLeveGroup(Map<Object, DynamicObject> datas, DynamicObject targetOrg, String entityId, String groupId) {
		String targetOrgId = String.valueOf(targetOrg.getPkValue());
		// The target's direct superior is fetched once and reused for every group in the loop.
		List<Long> targetSuper = getTargetDirectSuper(groupId, targetOrgId);
		String targetSuperStr = targetSuper == null ? "" : SerializationUtils.toJsonString(targetSuper);
		for(Map.Entry<Object, DynamicObject> entry : datas.entrySet()) {
			DynamicObject data = entry.getValue();
			DynamicObject org = (DynamicObject)data.get(CREATE_ORG);
			if(org == null) {
				continue;
			}
			String orgId = String.valueOf(org.getPkValue());
			if(orgId.equals(targetOrgId)) {
				log.info(String.format("分类组织与目标组织相同，不同步明细数据，分类组织为：%s,目标组织为：%s，直接上级为：%s", orgId,targetOrgId, targetSuperStr));
				return false;
			}
			List<Long> group = getTargetDirectSuper(groupId, orgId);
			String groupStr = group == null ? "" : SerializationUtils.toJsonString(group);
			log.info(String.format("分类组织为：%s,直接上级为%s，目标组织为：%s，直接上级为：%s", orgId, groupStr, targetOrgId, targetSuperStr));
			if(compare(targetSuper, group)) {
				return true;
			}
		}
		
		return false;	
	}

	/**
	 * For each selected record whose creation org differs from the target but has the same direct
	 * superior, adds every entry of parentGrp under its id; in click those entries are all of its
	 * descendants. Records without createorg, or with no entry in parentGrp, add nothing.
	 */
	private Map<Object, DynamicObject> getSameLeveSubordinates(Map<Object, DynamicObject> datas, Map<Object, Map<Object, DynamicObject>> parentGrp, DynamicObject targetOrg, String entityId, String groupId) {
		Map<Object, DynamicObject> sameLeveSubordinates = new HashMap<>();
		
		String targetOrgId = String.valueOf(targetOrg.getPkValue());
		List<Long> targetSuper = getTargetDirectSuper(groupId, targetOrgId);
		for(Map.Entry<Object, DynamicObject> entry : datas.entrySet()) {
			DynamicObject data = entry.getValue();
			DynamicObject org = (DynamicObject)data.get(CREATE_ORG);
			if(org == null) {
				continue;
			}
			String orgId = String.valueOf(org.getPkValue());
			if(orgId.equals(targetOrgId)) {
				log.info(String.format("当前选择的明细创建组织：%s和目标组织：%s一致，无需校验", orgId,targetOrgId));
				continue;
			}
			List<Long> Super = getTargetDirectSuper(groupId,orgId);
			if(compare(targetSuper, Super)) {
				Object parentId = entry.getKey();
				Map<Object,DynamicObject> subs = parentGrp.get(parentId);
				if(subs != null) {
					log.info(String.format("父级与目标组织为同级，获取到当前父级的所有下级数量为：%s", subs.size()));
					sameLeveSubordinates.putAll(subs);
				}
			}
		}
		return sameLeveSubordinates;
	}
	
	/**
	 * Decides whether two direct-superior lists mean the same level. If both are null or empty the
	 * result is true. If only one of them is empty, or target is null, the result is false.
	 * Otherwise the first elements are compared: [7] vs [7] gives true, [7] vs [8] false, [0] vs
	 * [0] false.
	 */
	private boolean compare(List<Long> target, List<Long> org) {
		if((target == null || target.isEmpty()) && (org == null || org.isEmpty())) {
			//都顶级了
			return true;
		}else if(target == null || (target.isEmpty() && org != null && !org.isEmpty())) {
			//目标组织是顶级，明细为其它级别，明细下级不同步。
			return false;
		}else if((target != null && !target.isEmpty()) && (org == null || org.isEmpty())) {
			//目标组织非顶级，明细为顶级，明细下级不同步。
			return false;
		}else if((target != null && !target.isEmpty()) && (org != null && !org.isEmpty())) {
			Long targetSuper = target.get(0);
			Long orgSuper = org.get(0);
			log.info(String.format("compare,本次比较当前组织为%s，目标组织为：%s", orgSuper,targetSuper));
			// Both first entries equal to zero return false, unlike two empty lists, which return
			// true above.
			if(targetSuper == 0 && orgSuper == 0) {
				//都顶级了，不同步明细
				return false;
			}
			if(targetSuper.equals(orgSuper)) {
				return true;
			}else {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Depth-first collection. It adds the children of each parent id into currentGroup, then
	 * recurses with those children as the next parents, stopping at ids that have no entry in
	 * allParentGrp.
	 */
	private void getAllSubordinats(Map<Object, DynamicObject> currentGroup, List<Object> parentIds, Map<Object, Map<Object, DynamicObject>> allParentGrp) {
		if(parentIds == null || parentIds.isEmpty() || allParentGrp == null || allParentGrp.isEmpty()) {
			return;
		}
		for(Object parentId : parentIds) {
			Map<Object, DynamicObject>  currentSubordinates = allParentGrp.get(parentId);
			if(currentSubordinates == null || currentSubordinates.isEmpty()) {
				continue;
			}
			currentGroup.putAll(currentSubordinates);
			List<Object> nextParentIds = new ArrayList<>(10);
			for(Map.Entry<Object, DynamicObject> entry : currentSubordinates.entrySet()) {
				//下级也是父级。
				nextParentIds.add(entry.getKey());
			}
			getAllSubordinats(currentGroup, nextParentIds, allParentGrp);
		}
	}
	
	/**
	 * Sets createorg on every object in datas in place and writes them in one
	 * BusinessDataWriter.update call for the entityId type. It then calls removeByDt on a
	 * DataEntityCacheManager for that type. Callers wrap it in TX.required().
	 */
	private void orgChange(Map<Object, DynamicObject> datas, DynamicObject org, String entityId) {
		DynamicObject[] objs = new DynamicObject[datas.size()];
		int index = 0;
		for(Map.Entry<Object, DynamicObject> entry : datas.entrySet()) {
			DynamicObject data = entry.getValue();
			data.set(CREATE_ORG, org);
			objs[index] = data;
			index++;
		}
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
		BusinessDataWriter.update(type, objs);
		DataEntityCacheManager cacheManager = new DataEntityCacheManager(type);
		cacheManager.removeByDt();
	}
	
	/**
	 * Loads the given pks of entityId and indexes them by pk; a null or empty result gives an
	 * empty map.
	 */
	private Map<Object, DynamicObject> loadNoCache(String entityId, Object[] pkIds){
		Map<Object, DynamicObject> map = new HashMap<>(16);
		MainEntityType dt = EntityMetadataCache.getDataEntityType(entityId);
		DynamicObject[] objs = BusinessDataServiceHelper.load(pkIds, dt);
		if(objs == null || objs.length == 0) {
			return map;
		}
		for(int i=0;i<objs.length;i++) {
			DynamicObject obj = objs[i];
			map.put(obj.getPkValue(), obj);
		}
		return map;
	}
	
	/**
	 * Queries only the id column of entityId with the given filters, then loads those ids with
	 * BusinessDataReader.load, passing the flag true, and indexes them by pk.
	 */
	private Map<Object, DynamicObject> loadNoCache(String entityId, QFilter[] filters){
		Map<Object, DynamicObject> map = new HashMap<>(16);
		List<Object> idList = new ArrayList<>(10);
		MainEntityType dt = EntityMetadataCache.getDataEntityType(entityId);
		try(DataSet ds = ORM.create().queryDataSet("OrgPermChangePlugin.loadNoCache", entityId, 
				"id", filters, null, -1, WithEntityEntryDistinctable.get())){
			// Column 0 is the only selected field, id.
			ds.forEach(row -> {idList.add(row.get(0));});
		}
		DynamicObject[] objs = BusinessDataReader.load(idList.toArray(), dt, true);
		if(objs == null || objs.length == 0) {
			return map;
		}
		for(int i=0;i<objs.length;i++) {
			DynamicObject obj = objs[i];
			map.put(obj.getPkValue(), obj);
		}
		return map;
	}
}
