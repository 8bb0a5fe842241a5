/*
 * Holds the working state of one tracker pass, which is bound to one IOpController. That state is
 * the batch's bills, keyed by Long id, plus a serialized copy of each bill's header and maps of
 * compiled write-back rules. setDataEntities fills both the id map and the header strings.
 * getHeadObj rebuilds a new header object from that string each time and then loads its reference
 * data. Rule versions are gathered through addSnapRuleVer, which, like the snapshot flag, is
 * guarded by this object's lock.
 */
package kd.bos.service.botp.track;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.service.botp.track.helper.WRuleCompiler;
import kd.bos.service.botp.track.opcontroller.IOpController;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.WriteBackMetaServiceHelper;

public class BFTrackerOpContext {
	private BFTrackerContext trackerContext;
	private IOpController opController;			// 流程跟踪控制器
	/**
	 * A flag only stored and read here; callers decide what it skips.
	 */
	private boolean skipNextBatch = false;		// 是否忽略下一个批次
	private Map<Long, WRuleCompiler> currRuleVers = new HashMap<>(1);		// 本批次中的规则版本
	private Map<Long, WRuleCompiler> snapRuleVers = new HashMap<>(1);		// 本批次已生成快照的规则版本
	private Map<Long, WRuleCompiler> allRuleVers = new HashMap<>(1);		// 所有规则版本
	private Map<String, Map<Long, WRuleCompiler>> dctRuleBySrcBill = new HashMap<>(1);	// 所有规则版本-按源单实体分组
	private DynamicObject[] dataEntities;
	private Map<Long, DynamicObject> billObjMap = null;
	private Long[] billIds;
	private boolean hasSnapshot;						// 是否已生成快照
	private Map<Long, String> headObjStrs = new HashMap<>(1);				// 单据头序列化字符串数据集
	private DataEntitySerializerOption serializerOption;	// 序列化选项
	private IRefrencedataProvider refrencedataProvider;		// 引用数据Provider
	
	public BFTrackerOpContext(BFTrackerContext trackerContext, IOpController opController) {
		this.trackerContext = trackerContext;
		this.opController = opController;
	}
	
	public BFTrackerContext getTrackerContext() {
		return trackerContext;
	}
	
	public IOpController getOpController() {
		return opController;
	}
	
	public boolean isSkipNextBatch() {
		return skipNextBatch;
	}
	
	public void setSkipNextBatch(boolean skipNextBatch) {
		this.skipNextBatch = skipNextBatch;
	}
	
	public Map<Long, WRuleCompiler> getAllRuleVers() {
		return allRuleVers;
	}

	public Map<Long, WRuleCompiler> getCurrRuleVers() {
		return currRuleVers;
	}

	public Map<Long, WRuleCompiler> getSnapRuleVers() {
		return snapRuleVers;
	}
	
	public Map<String, Map<Long, WRuleCompiler>> getRuleBySrcBill() {
		return dctRuleBySrcBill;
	}
	
	/**
	 * 添加快照规则版本及其规则对象
	 * @param verId
	 */
	public synchronized void addSnapRuleVer(Long verId) {
		// The compiler is looked up in this pass's rules, then in the context's rules, and only
		// then loaded and compiled from the stored rule version.
		WRuleCompiler ruleCompiler = getAllRuleVers().get(verId);
		if(ruleCompiler == null) {
			ruleCompiler = getTrackerContext().getRules().get(verId);
		}
		if(ruleCompiler == null) {
			WriteBackRuleElement ruleVer = WriteBackMetaServiceHelper.loadWriteBackRuleVersion(verId);
			ruleCompiler = new WRuleCompiler(trackerContext, verId, ruleVer);
		}
		snapRuleVers.put(verId, ruleCompiler);
		// The first compiler stored for a version in allRuleVers or in a per-source-bill map is
		// kept. snapRuleVers is always overwritten.
		if(!allRuleVers.containsKey(verId)) {
			allRuleVers.put(verId, ruleCompiler);
		}
		// Groups the version under its source entity number, so rules can be found per source bill
		// type.
		Map<Long, WRuleCompiler> dctRule = dctRuleBySrcBill.get(ruleCompiler.getSourceEntityNumber());
		if(dctRule == null) {
			dctRule = new HashMap<>();
			dctRuleBySrcBill.put(ruleCompiler.getSourceEntityNumber(), dctRule);
		}
		if(!dctRule.containsKey(verId)) {
			dctRule.put(verId, ruleCompiler);
		}
	}
	
	public DynamicObject[] getDataEntities() {
		return dataEntities;
	}

	/**
	 * billObjMap is rebuilt on every call, but headObjStrs is never cleared, so header strings
	 * from earlier calls stay.
	 */
	public void setDataEntities(DynamicObject[] dataEntities) {
		this.dataEntities = dataEntities;
		if(dataEntities != null) {
			billObjMap = new HashMap<>(dataEntities.length);
			for(DynamicObject obj : dataEntities) {
				// Bills whose primary key is not a Long are left out of both maps. getBillNo then
				// returns null for them.
				if(obj.getPkValue() instanceof Long) {
					Long billId = (Long)obj.getPkValue();
					billObjMap.put(billId, obj);
					String objStr = serHeadObj(obj);
					headObjStrs.put(billId, objStr);
				}
			}
		}
	}

	public Long[] getBillIds() {
		return billIds;
	}

	public void setBillIds(Long[] billIds) {
		this.billIds = billIds;
	}
	
	public String getBillNo(long billId) {
		if(billObjMap == null) {
			return null;
		}
		DynamicObject billObj = billObjMap.get(billId);
		if(billObj == null) {
			return null;
		}
		// Returns null unless the target type names a bill-number field and this bill's type has
		// that property.
		if (StringUtils.isNotBlank(trackerContext.getTargetMainType().getBillNo()) && billObj.getDataEntityType().getProperties().containsKey(trackerContext.getTargetMainType().getBillNo())){
			return billObj.getString(trackerContext.getTargetMainType().getBillNo());
		}
		return null;
	}
	
	public boolean isHasSnapshot() {
		synchronized (this) {
			return hasSnapshot;
		}
	}

	public synchronized void setHasSnapshot(boolean hasSnapshot) {
		// The flag can only turn on: once true, passing false keeps it true.
		this.hasSnapshot = this.hasSnapshot || hasSnapshot;
	}

	public DynamicObject getHeadObj(Long billId) {
		String objStr = headObjStrs.get(billId);
		DynamicObject headObj = deserHeadObj(objStr);
		// 填充引用字段
		getRefrencedataProvider().fillReferenceData(new Object[] {headObj}, trackerContext.getLocalSubMainType());
		return headObj;
	}
	
	/**
	 * 序列化动态对象
	 * @param obj
	 * @return
	 */
	private String serHeadObj(DynamicObject obj) {
		return DataEntitySerializer.serializerToString(obj, getSerializerOption());
	}
	
	/**
	 * 反序列化动态对象
	 * @param objStr
	 * @return
	 */
	private DynamicObject deserHeadObj(String objStr) {
		// The string holds no type information, so the local sub main type must be supplied to
		// rebuild it.
		return (DynamicObject)DataEntitySerializer.deSerializerFromString(objStr, trackerContext.getLocalSubMainType());
	}
	
	/**
	 * 序列化选项
	 * @return
	 */
	private DataEntitySerializerOption getSerializerOption() {
		if(serializerOption == null) {
			serializerOption = new DataEntitySerializerOption();
			// Entity state, complex and collection properties and type information are left out,
			// so only simple header fields are kept.
			serializerOption.setIncludeDataEntityState(false);
			serializerOption.setIncludeComplexProperty(false);
			serializerOption.setIncludeCollectionProperty(false);
			serializerOption.setIncludeType(false);
		}
		return serializerOption;
	}
	
	private IRefrencedataProvider getRefrencedataProvider() {
		if(refrencedataProvider == null) {
			refrencedataProvider = new IRefrencedataProvider() {
				// Loads references through BusinessDataServiceHelper.loadRefence. It is created on
				// first use and then reused.
				@Override
				public void fillReferenceData(Object[] dataEntitys, IDataEntityType dType) {
					BusinessDataServiceHelper.loadRefence(dataEntitys, dType);
				}
			};
		}
		return refrencedataProvider;
	}
}
