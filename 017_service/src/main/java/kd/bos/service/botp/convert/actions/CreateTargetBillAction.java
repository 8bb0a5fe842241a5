/*
 * Builds one new target bill header for each group of source rows during a bill conversion.
 * doAction first fills the shared fields through initVar. It then walks the child groups of the
 * source-row tree, works out the target main org and bill type for each group, and stores them as
 * context variables on a single shared data model. It creates the header from a cached blank
 * entity keyed by those two values and wraps it with its source rows and group key. A group whose
 * org or bill type cannot be worked out is skipped, and an error report is added for each of its
 * source rows.
 */
package kd.bos.service.botp.convert.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillLayoutSchemeService;
import kd.bos.cache.CacheLoader;
import kd.bos.cache.ThreadCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.bill.BillLayoutParameter;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;
import kd.bos.entity.botp.BillTypeMapParser;
import kd.bos.entity.botp.FieldConvertType;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IDefValueProvider;
import kd.bos.entity.formula.OutValue;
import kd.bos.entity.property.BillTypeProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.compiler.LinkEntityMap;
import kd.bos.service.botp.convert.getvaluemode.IGetValueMode;
import kd.bos.service.botp.convert.group.SourceRowsGroup;
import kd.bos.service.botp.convert.group.SourceRowsGroupKey;
import kd.bos.service.botp.convert.mapping.IMappingField;
import kd.bos.service.botp.convert.report.IBuildDetailReport;
import kd.bos.service.business.datamodel.BillDefValueProvider;
import kd.bos.service.business.datamodel.BillTypeDefValueProvider;
import kd.bos.service.business.datamodel.DrawDataModel;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Per-run state is filled by initVar at the start of doAction, and the private helpers read it.
 * Because of that, none of the helpers can run before doAction has started.
 */
public class CreateTargetBillAction extends AbstractConvertAction {
	/**
	 * This context variable key holds the bill type id chosen by setBillType. getBlankDataEntity
	 * reads it back to build its cache key.
	 */
	private static final String DEFAULT_BILLTYPE_ID = "DEFAULT_BILLTYPE_ID";
	private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";
	/**
	 * Prefix for the thread-cache key. The target entity name and the org/bill type key are added
	 * to it, so blank headers are shared by every action that runs on the same thread.
	 */
	private static final String THREAD_CACHE_KEY_BLANK_DATAENTITY = "botp_blank_dataentity";
	/**
	 * One model serves every group. Each createNewData call replaces its data entity, so doAction
	 * reads the header right after creating it.
	 */
	private DrawDataModel modelProxy;
	/** 按主组织、单据类型缓存的空白单据 */
	private Map<String,DynamicObject> blankDataEntitys = new HashMap<>();
	private LinkEntityMap linkEntityMap;
	private IBuildDetailReport buildReport;
	
	/** 目单 */
	private BillEntityType targetMainType;
	/** 目单主组织 */
	private IMappingField mappingMainOrg;
	private MainOrgProp mainOrgProp;
	/**
	 * Stays null until setMainOrg first computes the main org field's default value. After that it
	 * is reused for later groups and also serves as the org for the layout scheme lookup.
	 */
	private Long defOrgId;
	/**
	 * Filled once by loadPermOrgResult and then returned as is for every group.
	 */
	private HasPermOrgResult permOrgResult;
	/** 目单单据类型 */
	private IMappingField mappingBillType;
	private IGetValueMode srcBillTypeReader;
	private BillTypeProp billTypeProp;
	/**
	 * Every bill type whose billformid is the target entity name, looked up by bill type id. It is
	 * loaded once in initVar.
	 */
	private Map<Object,DynamicObject> targetBillTypeObjs;
	private BillTypeMapParser billTypeMapParser;

	/**
	 * Every field starts as null here. The real values come from initVar.
	 */
	public CreateTargetBillAction(ConvertContext context, ConvertResultManager resultManager) {
		super(context, resultManager);
		buildReport = null;
		targetMainType = null;
		mappingMainOrg = null;
		mainOrgProp = null;
		defOrgId = null;
		permOrgResult = null;
		mappingBillType = null;
		srcBillTypeReader = null;
		billTypeProp = null;
		targetBillTypeObjs = null;
		billTypeMapParser = null;
	}
	
	/**
	 * An option variable botp_hasright that is present and not blank takes priority over the push
	 * args. For example, "TRUE" gives true and "yes" gives false, since Boolean.parseBoolean only
	 * accepts "true" in any case. A blank value falls back to PushArgs.isHasRight.
	 */
	private boolean isHasRight() {
		if(getContext().getOption().containsVariable("botp_hasright")) {
			String hasRight = getContext().getOption().getVariableValue("botp_hasright",String.valueOf(false));
			if(StringUtils.isBlank(hasRight)) {
				return ((PushArgs)getContext().getInputArgs()).isHasRight();
			}
			return Boolean.parseBoolean(hasRight);
		}
		return ((PushArgs)getContext().getInputArgs()).isHasRight();
	}
	
	/**
	 * The key comes from the model's main org and bill type context variables: org 100 with type
	 * 200 gives "100_200". With no main org field it gives "null_200". The result is looked up
	 * first in the instance map, then in the thread cache, and only then built.
	 */
	private Object getBlankDataEntity(IDataModel model) {
		Object mainOrgId = this.mainOrgProp == null ? null : model.getContextVariable(this.mainOrgProp.getName());
		Object billTypeId = this.billTypeProp == null ? null : model.getContextVariable(DEFAULT_BILLTYPE_ID);
		String key = String.format("%s_%s", mainOrgId,billTypeId);
		if(!blankDataEntitys.containsKey(key)) {
			String threadCacheKey = String.format("%s_%s_%s",THREAD_CACHE_KEY_BLANK_DATAENTITY,this.targetMainType.getName(),key);
			// The loader runs only when the thread cache misses. It builds the new data on the
			// shared model while that model still holds the org and bill type variables just set
			// for this group.
			DynamicObject cacheObj = ThreadCache.get(threadCacheKey, new CacheLoader<DynamicObject>() {
				@Override
				public DynamicObject load() {
					model.beginInit();
					model.createNewData();
					model.clearNoDataRow();
					model.endInit();
					return model.getDataEntity();
				}
			});
			blankDataEntitys.put(key, cacheObj);
		}
		// Returns a clone of the cached blank, not the cached object itself.
		return OrmUtils.clone(blankDataEntitys.get(key),false,true);
	}
	
	/**
	 * Must run before any group is handled. It also has an order of its own: targetMainType has to
	 * be assigned before the main org property, the bill type property and the bill type objects
	 * are looked up from it.
	 */
	private void initVar() {
		this.modelProxy = getModelProxy();
		this.linkEntityMap = this.ruleContext.getRuleCompiler().getLinkEntityMap();
		EntityType srcLinkEntity = context.getSourceMainType().getAllEntities().get(this.linkEntityMap.getSourceLinkEntityKey());
		this.buildReport = this.ruleContext.getSrcRowReportBuilder(srcLinkEntity);
		this.targetMainType = context.getTargetMainType();
		
		// 准备主组织
		this.mappingMainOrg = this.linkEntityMap.getMappingMainOrg();
		if(StringUtils.isNotBlank(this.targetMainType.getMainOrg())) {
			this.mainOrgProp = (MainOrgProp)this.targetMainType.getProperty(this.targetMainType.getMainOrg());
		}
		
		// 准备目标单单据类型
		this.mappingBillType = this.linkEntityMap.getMappingBillType();
		this.srcBillTypeReader = this.linkEntityMap.getSrcBillTypeReader();
		// Only the first BillTypeProp among the target's properties is used.
		for(IDataEntityProperty property : this.targetMainType.getProperties()) {
			if(property instanceof BillTypeProp) {
				this.billTypeProp = (BillTypeProp)property;
				break;
			}
		}
		this.billTypeMapParser = new BillTypeMapParser();
		// Loaded last because the filter uses the name of targetMainType.
		this.targetBillTypeObjs = this.loadBillTypeObjs();
	}
	
	@Override
	protected void doAction() {
		super.doAction();
		initVar();
		SourceRowsGroup group = this.getSourceRowsGroupRoot();
		ExtendedDataEntitySet targetExtSet = new ExtendedDataEntitySet();
		int dataEntityIndex = 0;
		// One beginInit/endInit pair brackets the whole loop, not each header.
		modelProxy.beginInit();
		List<ExtendedDataEntity> headExtEntitys = new ArrayList<>(group.getChildGroupList().size());
		for(SourceRowsGroup srcBillGroup : group.getChildGroupList()) {
			SourceRowsGroupKey srcBillGroupKey = srcBillGroup.getGroupKey();
			
			StringBuilder errMessage = new StringBuilder();
			// A failed group does not advance dataEntityIndex, so indexes stay contiguous. For
			// example, with groups A, B and C where B fails, A gets 0 and C gets 1.
			if(!createNewData(srcBillGroup,errMessage)) {
				continue;
			}
			
			// Must be read now, because the next group's createNewData puts a new entity in the
			// model.
			DynamicObject headObj = modelProxy.getDataEntity();
			headObj.getDataEntityState().setPushChanged(true); /// 标志本条数据来自下推
            ExtendedDataEntity headExtEntity = new ExtendedDataEntity(headObj,dataEntityIndex,0);
            headExtEntity.setValue("ConvertSource", srcBillGroup.getSourceRows()); // 新单的来源单
            headExtEntity.setValue("isNewEntity",Boolean.TRUE);
            headExtEntity.setValue("SourceRowsGroupKey", srcBillGroupKey);
            headExtEntitys.add(headExtEntity);
			dataEntityIndex++;
		}
		modelProxy.endInit();
		// Every header goes into the set under the target entity name, as one list.
		targetExtSet.AddExtendedDataEntities(targetMainType.getName(), headExtEntitys);
		
		this.setTargetExtendedDataEntities(targetExtSet);
	}
	
	/**
	 * Order matters: the main org and then the bill type must be placed on the model before the
	 * blank entity is fetched, because both context variables make up the blank cache key.
	 * errMessage may be null; if it is not, it gets the same text as the break message.
	 */
	protected boolean createNewData(SourceRowsGroup srcBillGroup,StringBuilder errMessage) {
		// 计算主组织
		if(!this.setMainOrg(srcBillGroup.getSourceRows())) {
			this.resultManager.getReporter().addBreakMessage(this.ruleContext.getRule(),ResManager.loadKDString("目标单主组织赋值失败", 
					"CreateTargetBillAction_0", BOS_MSERVICE_OPERATION, new Object[0]));
			if(errMessage!=null) {
				errMessage.append(ResManager.loadKDString("目标单主组织赋值失败", 
						"CreateTargetBillAction_0", BOS_MSERVICE_OPERATION, new Object[0]));
			}
			return false;
		}
		
		// 计算单据类型，存到模型中供创建默认布局模板和模型默认值赋值使用
		if(!this.setBillType(srcBillGroup.getSourceRows())) {
			this.resultManager.getReporter().addBreakMessage(this.ruleContext.getRule(),ResManager.loadKDString("目标单单据类型赋值失败", 
					"CreateTargetBillAction_1", BOS_MSERVICE_OPERATION, new Object[0]));
			if(errMessage!=null) {
				errMessage.append(ResManager.loadKDString("目标单单据类型赋值失败", 
						"CreateTargetBillAction_1", BOS_MSERVICE_OPERATION, new Object[0]));
			}
			return false;
		}
		
		// 创建单据头
		this.modelProxy.createNewData(this.getBlankDataEntity(this.modelProxy));
		return true;
	}
	
	/**
	 * Returns true at once when the target has no main org field. Otherwise the first matching
	 * source wins: the main org mapping formula, then a nonzero push default org that canBeMainOrg
	 * accepts, then the field's nonzero default value.
	 */
	private boolean setMainOrg(List<DynamicObject> sourceRows) {
		if(this.mainOrgProp == null) {
			return true;
		}
		
		// Clears the previous group's values so they do not carry over into this group.
		this.modelProxy.removeContextVariable("SELECT_ORG_ID");
		this.modelProxy.removeContextVariable(this.mainOrgProp.getName());
		if(isHasRight()) {
			// 设置目标单hasright
			this.modelProxy.putContextVariable("hasright", String.valueOf(true));
		}
		// This is loaded here but only used for the push default org check. When no new-permission
		// binding applies, the list is empty and the permission part of the check is skipped.
		HasPermOrgResult permOrgResult = this.loadPermOrgResult();
		Set<Long> authOrgIds = new HashSet<>(permOrgResult.getHasPermOrgs());
		Long pushDefOrgId = ((PushArgs)this.getContext().getInputArgs()).getDefOrgId();
		// Once a mapping exists, its result decides the outcome; the push default org and the
		// field default are not tried even if the mapping fails.
		if(this.mappingMainOrg != null) {
			return this.execMappingMainOrg(sourceRows);
		}
		else if(pushDefOrgId != null && Long.compare(0, pushDefOrgId) != 0 && this.mainOrgProp.canBeMainOrg(pushDefOrgId, !permOrgResult.hasAllOrgPerm(), authOrgIds)) {
			// 下推参数传入的默认组织
			this.modelProxy.putContextVariable(this.mainOrgProp.getName(), pushDefOrgId);
			return true;
		}
		else if(this.defOrgId != null || (this.defOrgId = mainOrgProp.calcDefaultValue(this.modelProxy)) != null) {
			if(this.defOrgId != null && Long.compare(0, this.defOrgId) != 0) {
				// 主组织字段的默认值
				this.modelProxy.putContextVariable(this.mainOrgProp.getName(), defOrgId);
				return true;
			}
		}
		// An error is reported only when the rule compiler has no main org mapping. Otherwise the
		// method returns true with no main org context variable set.
		if(this.ruleContext.getRuleCompiler().getMappingMainOrg() == null) {
			String failMessage = String.format(ResManager.loadKDString("请配置【%s】【%s】字段的取值公式；", 
					"CreateTargetBillAction_2", BOS_MSERVICE_OPERATION, new Object[0]), this.targetMainType.getDisplayName().toString(),this.mainOrgProp.getDisplayName().toString());
			this.addErrorReport(sourceRows,failMessage);
			return false;
		}
		
		return true;
	}
	
	/**
	 * When hasRight is on, the binding check is ignored. Without binding, the result claims
	 * permission for every org and has an empty list, so canBeMainOrg is called with false for
	 * filtering and an empty set.
	 */
	private HasPermOrgResult loadPermOrgResult() {
		if(this.permOrgResult != null) {
			return permOrgResult;
		}
		
		// 需要过滤组织权限
		boolean isBindNewPerm = PermissionServiceHelper.isBindingAddNewPermission(this.targetMainType.getName());
		if(this.isHasRight()) {
			isBindNewPerm = false;
		}
		if(isBindNewPerm) {
			// The request context's user id has to be a numeric string, because Long.parseLong is
			// applied to it.
			long userId = Long.parseLong(RequestContext.get().getUserId());
			this.permOrgResult = PermissionServiceHelper.getAllPermOrgs(userId,
					this.context.getInputArgs().getAppId(),
					this.targetMainType.getName(),
					"47156aff000000ac");
		}
		else {
			this.permOrgResult = new HasPermOrgResult() {
				@Override
				public boolean hasAllOrgPerm() {
					return true;
				}
	
				@Override
				public List<Long> getHasPermOrgs() {
					return new ArrayList<Long>();
				}
			};
		}
		return this.permOrgResult;
	}
	
	/**
	 * The computed org has to pass canBeMainOrg under the same permission filter that the push
	 * default org path uses.
	 */
	private boolean execMappingMainOrg(List<DynamicObject> sourceRows) {
		// 需要过滤组织权限
		HasPermOrgResult permOrgResult = this.loadPermOrgResult();
		Set<Long> authOrgIds = new HashSet<>(permOrgResult.getHasPermOrgs());
		Long pushDefOrgId = ((PushArgs)this.getContext().getInputArgs()).getDefOrgId();
		DynamicObject calcOrgObj = this.calcMainOrg(pushDefOrgId,sourceRows);
		if(calcOrgObj == null) {
			String failMessage = this.buildErrMessageForMainOrg(sourceRows);
			this.addErrorReport(sourceRows,failMessage);
			return false;
		}
		else if(this.mainOrgProp.canBeMainOrg((Long)calcOrgObj.getPkValue(), !permOrgResult.hasAllOrgPerm(), authOrgIds)) {
			this.modelProxy.putContextVariable(this.mainOrgProp.getName(), (Long)calcOrgObj.getPkValue());
			return true;
		}
		String failMessage = "";
		// Picks the failure reason. With permission for every org, the org can only have failed
		// the target's org function rule. Without it, an org missing from the authorized set is
		// reported as not authorized. An authorized org that still fails is again reported as
		// failing the function rule.
		if(permOrgResult.hasAllOrgPerm()) {
			failMessage = String.format(ResManager.loadKDString("【%s】【%s】取值失败：计算出的组织【%s】不符合目标单组织职能要求", 
					"CreateTargetBillAction_3", BOS_MSERVICE_OPERATION, new Object[0]), 
					this.targetMainType.getDisplayName().toString(),
					this.mainOrgProp.getDisplayName().toString(),
					calcOrgObj.getString("name"));
		}
		else if(!authOrgIds.contains((Long)calcOrgObj.getPkValue())) {
			failMessage = String.format(ResManager.loadKDString("【%s】【%s】取值失败：计算出的组织【%s】未获授权", 
					"CreateTargetBillAction_4", BOS_MSERVICE_OPERATION, new Object[0]), 
					this.targetMainType.getDisplayName().toString(),
					this.mainOrgProp.getDisplayName().toString(),
					calcOrgObj.getString("name"));
		}
		else {
			failMessage = String.format(ResManager.loadKDString("【%s】【%s】取值失败：计算出的组织【%s】不符合目标单组织职能要求", 
					"CreateTargetBillAction_3", BOS_MSERVICE_OPERATION, new Object[0]), 
					this.targetMainType.getDisplayName().toString(),
					this.mainOrgProp.getDisplayName().toString(),
					calcOrgObj.getString("name"));
		}
		this.addErrorReport(sourceRows, failMessage);
		return false;
	}
	
	/**
	 * Has a side effect on the option: a nonzero push default org is recorded as
	 * botp_firstrelationorgid, and otherwise that variable is removed. Returns null when there is
	 * no mapping, when the mapping yields null or 0, or when the cache has no org with the
	 * computed id.
	 */
	private DynamicObject calcMainOrg(Long defOrgId,List<DynamicObject> sourceRows) {
		// 设置一级下推组织：传了非0的组织才记录，否则清除
		if(defOrgId != null && Long.compare(0, defOrgId) != 0) {
			this.getContext().getOption().setVariableValue("botp_firstrelationorgid", 
					defOrgId.toString());
		}
		else {
			this.getContext().getOption().removeVariable("botp_firstrelationorgid");
		}
		if(this.mappingMainOrg != null) {
			Long calcOrgId = (Long)this.mappingMainOrg.calcMapValue(this.linkEntityMap.getSrcFldPropertys(), sourceRows);
			if(calcOrgId == null || Long.compare(0, calcOrgId) == 0) {
				return null;
			}
			
			// The org is loaded through the type of the main org field's referenced entity, so the
			// id is looked up in that entity's cache.
			Map<Object,DynamicObject> orgObjs = BusinessDataServiceHelper.loadFromCache(
					new Object[] {calcOrgId}, 
					this.mainOrgProp.getDynamicComplexPropertyType());
			return orgObjs.get(calcOrgId);
		}
		return null;
	}
	
	/**
	 * With no mapping, asks for the formula to be set up. A source-field mapping whose key is
	 * missing from srcFldAlias gets a message saying the field may only come from the source
	 * header or the linked main entity. A known source field gets a message asking the user to
	 * check that field's value. Any other convert type gets a message asking the user to check the
	 * formula.
	 */
	private String buildErrMessageForMainOrg(List<DynamicObject> sourceRows) {
		String failMessage = "";
		if(this.mappingMainOrg == null) {
			failMessage = String.format(ResManager.loadKDString("请配置【%s】【%s】字段的取值公式；", 
					"CreateTargetBillAction_2", BOS_MSERVICE_OPERATION, new Object[0]), this.targetMainType.getDisplayName().toString(),this.mainOrgProp.getDisplayName().toString());
		}
		else if(this.mappingMainOrg.getFieldMap().getFieldConvertType() == FieldConvertType.SourceField) {
			if(!this.linkEntityMap.getSrcFldAlias().containsKey(this.mappingMainOrg.getFieldMap().getSourceFieldKey())){
				failMessage = String.format(ResManager.loadKDString("【%s】【%s】是主组织字段，只能取源单单据头或者关联主实体字段值", 
						"CreateTargetBillAction_5", BOS_MSERVICE_OPERATION, new Object[0]),
						this.targetMainType.getDisplayName().toString(),this.mainOrgProp.getDisplayName().toString());
			}
			else {
				IDataEntityProperty srcProp = this.context.getSourceMainType().findProperty(this.mappingMainOrg.getFieldMap().getSourceFieldKey());
				failMessage = String.format(ResManager.loadKDString("【%s】【%s】取值失败：请检查源单【%s】是否有值", 
						"CreateTargetBillAction_6", BOS_MSERVICE_OPERATION, new Object[0]), 
						this.targetMainType.getDisplayName().toString(),
						this.mainOrgProp.getDisplayName().toString(),
						srcProp.getDisplayName().toString());
			}
		}
		else {
			failMessage = String.format(ResManager.loadKDString("【%s】【%s】取值失败：请检查字段取值公式是否无误", 
					"CreateTargetBillAction_7", BOS_MSERVICE_OPERATION, new Object[0]), 
					this.targetMainType.getDisplayName().toString(),
					this.mainOrgProp.getDisplayName().toString());
		}
		return failMessage;
	}
	
	/**
	 * Order: the formula result is checked first, then the rule's bill type map policy for the
	 * source bill type, and last the final id is validated. For example, if the formula yields
	 * nothing and the policy allows [10, 20], the first enabled and audited id among them is used.
	 */
	private boolean setBillType(List<DynamicObject> sourceRows) {
		if(this.billTypeProp == null) {
			// No bill type field: the layout scheme is looked up with bill type 0.
			this.setLayoutScheme(null);
			return true;
		}
		
		this.modelProxy.removeContextVariable(DEFAULT_BILLTYPE_ID);
		this.modelProxy.removeContextVariable(this.billTypeProp.getName());
		// 处理目标单单据类型字段值计算公式
		OutValue<Long> mappingId = new OutValue<>();
		OutValue<String> mappingName = new OutValue<>();
		if(!this.execMappingBillType(sourceRows,mappingId,mappingName)) {
			return false;
		}
		
		// 处理系统配置的单据类型映射策略
		Long billTypeId = mappingId.get();
		// The source bill type comes from the group's first source row only, so the group must
		// have at least one row.
		Long srcBillTypeId = (Long)this.srcBillTypeReader.getValue(this.linkEntityMap.getSrcFldPropertys(), sourceRows.get(0));
		DynamicObject[] billTypeObjs = this.targetBillTypeObjs.values().toArray(new DynamicObject[0]);
		// The parser keeps its results internally. The checks below read them through
		// isCannotPushAnyOne, getOutBillTypeIds and getOutCannotPushBillTypeIds.
		this.billTypeMapParser.tryGetTargetBillTypeIds(this.ruleContext.getRule().getBillTypeMapPolicy(), srcBillTypeId, billTypeObjs);
		if(this.billTypeMapParser.isCannotPushAnyOne()) {
			String failMessage = String.format(ResManager.loadKDString("单据类型映射策略，禁止当前源单单据类型，下推到%s", 
					"CreateTargetBillAction_8", BOS_MSERVICE_OPERATION, new Object[0]), this.targetMainType.getDisplayName().toString());
			this.addErrorReport(sourceRows, failMessage);
			return false;
		}
		
		if(this.billTypeMapParser.getOutBillTypeIds().isEmpty()) {
			String failMessage = ResManager.loadKDString("单据类型映射策略配置有误，当前源单类型，找不到可转换的目标单类型", 
					"CreateTargetBillAction_9", BOS_MSERVICE_OPERATION, new Object[0]);
			this.addErrorReport(sourceRows, failMessage);
			return false;
		}
		
		// With no value from the formula, the bill type falls back to the first usable id the
		// policy allows. getEnabledBillTypeId reports its own error when it finds none.
		if(billTypeId == null || Long.compare(0, billTypeId) == 0) {
			if(!this.billTypeMapParser.getOutBillTypeIds().isEmpty()) {
				billTypeId = this.getEnabledBillTypeId(sourceRows, this.billTypeMapParser.getOutBillTypeIds());
				if(billTypeId == null) {
					return false;
				}
			}
		}
		else {
			// A formula value has to pass both lists. The forbidden list is checked first, so an
			// id on both lists gets the forbidden message.
			if(this.billTypeMapParser.getOutCannotPushBillTypeIds().contains(billTypeId)) {
				String failMessage = String.format(ResManager.loadKDString("单据类型字段值计算公式，计算出的单据类型【%s】, 被单据类型映射策略限制下推", 
						"CreateTargetBillAction_10", BOS_MSERVICE_OPERATION, new Object[0]), mappingName.get());
				this.addErrorReport(sourceRows, failMessage);
				return false;
			}
			else if(!this.billTypeMapParser.getOutBillTypeIds().contains(billTypeId)) {
				String failMessage = String.format(ResManager.loadKDString("单据类型字段值计算公式，计算出的单据类型【%s】, 不在单据类型映射策略允许下推的范围", 
						"CreateTargetBillAction_11", BOS_MSERVICE_OPERATION, new Object[0]), mappingName.get());
				this.addErrorReport(sourceRows, failMessage);
				return false;
			}
		}

		if(billTypeId == null || Long.compare(0, billTypeId) == 0) {
			String failMessage = String.format(ResManager.loadKDString("【%s】【%s】字段值计算失败", 
					"CreateTargetBillAction_12", BOS_MSERVICE_OPERATION, new Object[0]), 
					this.targetMainType.getDisplayName().toString(),
					this.billTypeProp.getDisplayName().toString());
			for(DynamicObject srcRow : sourceRows) {
				this.buildReport.addErrorReport(this.getResultManager().getReporter(), this.linkEntityMap.getSrcFldPropertys(), srcRow, failMessage);
			}
			return false;
		}
		
		// The stored id feeds the blank cache key. The bill type default provider is registered
		// before the layout scheme provider.
		this.modelProxy.putContextVariable(DEFAULT_BILLTYPE_ID, billTypeId);
	    BillTypeDefValueProvider defValueProvider = new BillTypeDefValueProvider(billTypeId);
	    this.modelProxy.addService(IDefValueProvider.class, defValueProvider);
	    this.setLayoutScheme(billTypeId);
		return true;
	}

	private void setLayoutScheme(Object billTypePkId) {
		Long layoutSchemeId = this.getLayoutSchemeId(billTypePkId);
		if(layoutSchemeId != null){
	        BillDefValueProvider billDefValueProvider = new BillDefValueProvider(layoutSchemeId);
	        this.modelProxy.addService(IDefValueProvider.class, billDefValueProvider);
	    }
	}

	/**
	 * The org is defOrgId, or 0 if that is null, and the bill type is the given id, or 0 if it is
	 * blank. For example, a null id with no cached default org gives org 0 and type 0. The org
	 * used is the cached default org, not the org resolved for the current group.
	 */
	private Long getLayoutSchemeId(Object billTypePkId) {
		BillLayoutParameter blp = new BillLayoutParameter();
		Long newOrgValue = this.defOrgId;
		long orgId = 0;
	    if(newOrgValue != null) { orgId = newOrgValue; }
	    blp.setOrgId(orgId);
	    long billTypeId = 0;
	    // Any non-blank value is parsed through its toString, so it must hold a decimal long.
	    if(StringUtils.isNotBlank(billTypePkId)) { billTypeId=Long.valueOf(billTypePkId.toString()); }
	    blp.setBillTypeId(billTypeId);
	    BillLayoutSchemeAssignEntity layoutScheme = 
	    		BillLayoutSchemeService.getLayoutScheme(this.targetMainType.getName(),blp);
	    Long layoutSchemeId=null;
	    if(layoutScheme != null) { layoutSchemeId=layoutScheme.getId(); }
		return layoutSchemeId;
	}
	
	/**
	 * The same message is added once for each source row of the group, through the report builder
	 * for the source link entity.
	 */
	private void addErrorReport(List<DynamicObject> sourceRows,String failMessage) {
		for(DynamicObject srcRow : sourceRows) {
			this.buildReport.addErrorReport(this.getResultManager().getReporter(), this.linkEntityMap.getSrcFldPropertys(), srcRow, failMessage);
		}
	}
	
	/**
	 * Returns true and leaves mappingId unset when there is no formula or it yields null or 0.
	 * mappingId is set before validation, while mappingName is set only on success. The checks run
	 * in this order: the id is among the target's bill types, then enable equals "1", then status
	 * equals "C".
	 */
	private boolean execMappingBillType(List<DynamicObject> sourceRows,OutValue<Long> mappingId,OutValue<String> mappingName) {
		Long billTypeId = null;
		if(this.mappingBillType == null) {
			return true;
		}
		
		billTypeId = (Long)this.mappingBillType.calcMapValue(this.linkEntityMap.getSrcFldPropertys(), sourceRows);
			
		if(billTypeId == null || Long.compare(0, billTypeId) == 0) {
			return true;
		}
		else {
			mappingId.set(billTypeId);
			if(!this.targetBillTypeObjs.containsKey(billTypeId)) {
				String failMessage = String.format(ResManager.loadKDString("计算公式算出的单据类型Id【%s】无效", 
						"CreateTargetBillAction_13", BOS_MSERVICE_OPERATION, new Object[0]), billTypeId.toString());
				// Loads the id directly, without the target filter, so the message can give the
				// type's name when it exists but belongs to another form.
				Object[] objs = BusinessDataReader.load(new Object[] {billTypeId}, this.billTypeProp.getDynamicComplexPropertyType());
				if(objs != null && objs.length > 0) {
					DynamicObject obj = (DynamicObject)objs[0];
					failMessage = String.format(ResManager.loadKDString("计算公式算出的单据类型【%s】，不属于目标单，不能给字段赋值", 
							"CreateTargetBillAction_14", BOS_MSERVICE_OPERATION, new Object[0]), obj.get("name").toString());
				}
				this.addErrorReport(sourceRows,failMessage);
				return false;
			}
			else {
				DynamicObject billTypeObj = this.targetBillTypeObjs.get(billTypeId);
				String billTypeName = billTypeObj.get("name").toString();
				String status = billTypeObj.getString("status"); // C 审核
				String enable = billTypeObj.getString("enable");
				
				if(!StringUtils.equalsIgnoreCase("1", enable)) {
					String failMessage = String.format(ResManager.loadKDString("单据类型字段值计算公式，计算出的单据类型【%s】已经禁用", 
							"CreateTargetBillAction_15", BOS_MSERVICE_OPERATION, new Object[0]), billTypeName);
					this.addErrorReport(sourceRows,failMessage);
					return false;
				}
				else if(!StringUtils.equalsIgnoreCase("C", status)) {
					String failMessage = String.format(ResManager.loadKDString("单据类型字段值计算公式，计算出的单据类型【%s】未审核", 
							"CreateTargetBillAction_16", BOS_MSERVICE_OPERATION, new Object[0]), billTypeName);
					this.addErrorReport(sourceRows,failMessage);
					return false;
				}
				mappingName.set(billTypeName);
				return true;
			}
		}
	}
	
	/**
	 * Walks billTypeIds in order, skips ids missing from targetBillTypeObjs, and returns the first
	 * one that is both enabled and audited. For example, with [10, 20] where 10 is disabled and 20
	 * is not audited, it returns null and reports 20 as not audited and 10 as disabled. If every
	 * id is missing, the ids themselves are reported as deleted.
	 */
	private Long getEnabledBillTypeId(List<DynamicObject> sourceRows,List<Long> billTypeIds) {
		Long billTypeId = null;
		List<String> unAuditNames = new ArrayList<>();
		List<String> disableNames = new ArrayList<>();
		for(Long id : billTypeIds) {
			DynamicObject billTypeObj = this.targetBillTypeObjs.get(id);
			if(billTypeObj == null) {
				continue;
			}
			String billTypeName = billTypeObj.get("name").toString();
			if(!this.isEnabledBillType(billTypeObj)) {
				disableNames.add(billTypeName);
			}
			else {
				if(this.isAuditdBillType(billTypeObj)) {
					billTypeId = id;
					break;
				}
				else {
					unAuditNames.add(billTypeName);
				}
			}
		}
		if(billTypeId == null) {
			String failMessage = null;
			if(!disableNames.isEmpty() && !unAuditNames.isEmpty()) {
				failMessage = String.format(ResManager.loadKDString("目标单据类型【%s】未审核，【%s】已禁用", 
						"CreateTargetBillAction_17", BOS_MSERVICE_OPERATION, new Object[0]), 
						StringUtils.join(unAuditNames.toArray(),","),StringUtils.join(disableNames.toArray(),","));
			}
			else if(!unAuditNames.isEmpty()) {
				failMessage = String.format(ResManager.loadKDString("目标单据类型【%s】未审核", 
						"CreateTargetBillAction_18", BOS_MSERVICE_OPERATION, new Object[0]), 
						StringUtils.join(unAuditNames.toArray(),","));
			}
			else if(!disableNames.isEmpty()) {
				failMessage = String.format(ResManager.loadKDString("目标单据类型【%s】已禁用", 
						"CreateTargetBillAction_19", BOS_MSERVICE_OPERATION, new Object[0]), 
						StringUtils.join(disableNames.toArray(),","));
			}
			else {
				failMessage = String.format(ResManager.loadKDString("目标单据类型【%s】已被删除", 
						"CreateTargetBillAction_20", BOS_MSERVICE_OPERATION, new Object[0]),
						StringUtils.join(billTypeIds.toArray(),","));
			}
			this.addErrorReport(sourceRows,failMessage);
		}
		return billTypeId;
	}
	
	/**
	 * Audited means a status of "C", ignoring case.
	 */
	private boolean isAuditdBillType(DynamicObject billTypeObj) {
		String status = billTypeObj.getString("status"); // C 审核
		return StringUtils.equalsIgnoreCase("C", status);
	}
	
	/**
	 * Enabled means an enable value of "1", ignoring case.
	 */
	private boolean isEnabledBillType(DynamicObject billTypeObj) {
		String enable = billTypeObj.getString("enable");
		return StringUtils.equalsIgnoreCase("1", enable);
	}

	/**
	 * Only the id, number, name, status, enable and isdefault columns are loaded. The other
	 * methods of this class read name, status and enable from them.
	 */
	private Map<Object,DynamicObject> loadBillTypeObjs(){
		QFilter[] filters = new QFilter[] {
				new QFilter("billformid","=",this.targetMainType.getName())
		};
		return BusinessDataServiceHelper.loadFromCache("bos_billtype", "id, number, name, status, enable, isdefault", filters);
	}
}
