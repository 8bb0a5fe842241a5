/*
 * Records how the target bills of one operation link back to their source bills, and writes
 * results back to those source bills, in phases. The constructor builds a BFTrackerContext, a
 * BFTrackerResult and a BFTrackerDbService, all shared by every later step. needLink is set true
 * only after every check passes, and each public step returns at once while it is false. execute
 * groups the bills under WriteBacker trackers by operation type or bill status. The save phases
 * then hand the same context, result and dbService to ISaveTracker and fire plugin events around
 * them. release unlocks the source bills that were gathered in the result.
 */
package kd.bos.service.botp.track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.botp.plugin.args.BeforeSaveTransEventArgs;
import kd.bos.entity.botp.plugin.args.FinishWriteBackEventArgs;
import kd.bos.entity.botp.plugin.args.RollbackSaveEventArgs;
import kd.bos.entity.operate.OperateLog;
import kd.bos.entity.operate.OperationContext;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.entity.validate.BillStatus;
import kd.bos.orm.dataentity.ShardingHinter;
import kd.bos.service.botp.track.bizentity.SourceBillInfo;
import kd.bos.service.botp.track.helper.BFTrackerDbService;
import kd.bos.service.botp.track.helper.ISaveTracker;
import kd.bos.service.botp.track.helper.TrackerTypes;
import kd.bos.service.botp.track.opcontroller.IOpController;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.xdb.hint.ShardingHintContext;

/**
 * 单据流程跟踪引擎
 */
public class BFTrackerEngine {
	/**
	 * Log tags that open and close the method scopes in the operate log.
	 */
	private final static String BFTRACKER_ENGINE_PREPARE_PROPERTYS = "BFTrackerEngine.preparePropertys(billids, fieldKeys)";
	private final static String BFTRACKER_ENGINE_EXECUTE = "BFTrackerEngine.execute(dataEntities)";
	private String entityNumber;
	private BFTrackerContext trackerContext;
	private BFTrackerResult trackerResult;
	private BFTrackerDbService dbService;
	
	/**
	 * Gate for every public step: true only after the constructor finishes its full setup, and set
	 * false again by preparePropertys when no snapshot exists.
	 */
	boolean needLink = false;
	
	/**
	 * @param entityType		主数据实体类型
	 * @param opType			单据操作类型
	 * @param opMeta			业务操作元数据，可以为null
	 * @param opContext			操作上下文
	 */
	@Deprecated
	public BFTrackerEngine(IDataEntityType entityType, BFTrackerOpType opType, Map<String, Object> opMeta, OperationContext opContext) {
		// Falls back to a fresh OperateOption so the full constructor always has an option object.
		this(entityType, opType, opMeta, opContext, OperateOption.create());
	}
	
	/**
	 * @param entityType		主数据实体类型
	 * @param opType			单据操作类型
	 * @param opMeta			业务请求的服务端操作元数据，可以为null
	 * @param opContext			操作上下文
	 * @param operateOption		操作选项
	 */
	public BFTrackerEngine(IDataEntityType entityType, BFTrackerOpType opType, Map<String, Object> opMeta, OperationContext opContext, OperateOption operateOption) {
		// Each early return below leaves needLink false, so trackerContext, trackerResult or
		// dbService may stay null without any public step touching them.
		needLink = false;
		
		BillEntityType mainType = null;
		// 判定下entityType实体类型中是否包含主单，不包含主单则不处理
		if(entityType instanceof BillEntityType) {
			mainType = (BillEntityType)entityType;
		}
		if(mainType == null) {
			return;
		}
		
		// 如果单据主键为文本类型，则不处理
		if(mainType.getPrimaryKey() instanceof VarcharProp) {
			return;
		}
		
		// 判定操作类型是否为未知操作类型
		if(opType == BFTrackerOpType.Unknown) {
			return;
		}
		
		// Every later return leaves trackerContext set, so getOperateLog uses the context log from
		// here on even when tracking is off.
		entityNumber = mainType.getName();
		trackerContext = new BFTrackerContext(mainType, opType, opMeta, opContext, operateOption);
		trackerResult = new BFTrackerResult();
		// 指定目标主单-流程关联元数据
		LinkSetElement linkSet = loadLinkSet();
		trackerContext.setLinkSet(linkSet);
		
		// 跟踪关联元数据是否有效
		if(!isValidLinkSet(linkSet)) {
			getOperateLog().info("BFTrackerEngine(), return because of !isValidLinkSet");
			return;
		}
		
		// 创建插件代理
		trackerContext.createPlugInProxy();
		
		// 获取状态字段
		String statusFldKey = loadStatusFldKey(mainType, opType, opMeta);
		trackerContext.setStatusFldKey(statusFldKey);

		// 创建TrackerTypes
		TrackerTypes trackerTypes = buildTrackerTypes(trackerContext.getTargetMainType(), linkSet);
		// buildTrackerTypes runs before createDbService, because the db service reads the tracker
		// types back from the context.
		trackerContext.setTrackerTypes(trackerTypes);
		
		// 创建DbService
		dbService = createDbService();
		trackerContext.setDbService(dbService);
		
		needLink = true;
	}
	
	/**
	 * Works before setup too: with no context it returns OperateLog.get(false), so logging never
	 * needs a null check.
	 */
	public OperateLog getOperateLog() {
		if(trackerContext != null) {
			return trackerContext.getOperateLog();
		}
		return OperateLog.get(false);
	}
	
	/**
	 * Ignored when the constructor returned before creating the context.
	 */
	public void setOperateLog(OperateLog operateLog) {
		if(trackerContext == null) {
			return;
		}
		trackerContext.setOperateLog(operateLog);
	}
	
	/**
	 * 回写前，设置目标字段
	 * @param fieldKeys
	 */
	public void preparePropertys(List<String> fieldKeys) {
		// This variant prepares fields without checking for snapshots, unlike the overload below.
		if(!needLink) {
			return;
		}
		getOperateLog().info("BFTrackerEngine.preparePropertys(fieldKeys)");
		trackerContext.preparePropertys(fieldKeys);
	}

	/**
	 * 回写前，设置目标字段；单据均无快照时不再处理
	 * @param billIds
	 * @param fieldKeys
	 */
	public void preparePropertys(Object[] billIds, List<String> fieldKeys) {
		if(!needLink) {
			return;
		}
		getOperateLog().beginMothed(BFTRACKER_ENGINE_PREPARE_PROPERTYS, null);

		// 获取LongId
		List<Long> ids = new ArrayList<>(billIds.length);
		for(Object billId : billIds) {
			if(billId != null) {
				Long id = null;
				if(billId.getClass() == String.class) {
					id = StringUtils.isBlank(billId) ? 0L : Long.parseLong((String)billId);
				}
				else if(billId.getClass() == Integer.class) {
					id = Long.parseLong(String.valueOf(billId));
				}
				else if(billId.getClass() == Long.class) {
					id = (Long)billId;
				}
				if(id != null) {
					ids.add(id);
				}
			}
		}
		
		// If no bill has a snapshot, or no id could be converted, tracking is switched off for all
		// later steps of this engine.
		if(!ids.isEmpty() && trackerContext.getDbService().existSnapshot(ids.toArray(new Long[0]))) {
			trackerContext.preparePropertys(fieldKeys);
			getOperateLog().endMothed(BFTRACKER_ENGINE_PREPARE_PROPERTYS, null);
			return;
		}
		
		needLink = false;
		getOperateLog().endMothed(BFTRACKER_ENGINE_PREPARE_PROPERTYS, BFTRACKER_ENGINE_PREPARE_PROPERTYS + ", return false because of !existSnapshot");
	}
	
	/**
	 * 执行数据操作回写
	 * @param dataEntities
	 */
	public void execute(DynamicObject[] dataEntities) {
		if(!needLink) {
			return;
		}
		getOperateLog().beginMothed(BFTRACKER_ENGINE_EXECUTE, BFTRACKER_ENGINE_EXECUTE);
		
		String msg = ResManager.loadKDString("开始记录关联关系与反写源单", "BFTrackerEngine_0", "bos-mservice-operation",    new Object[0]);
		trackerContext.setProgressTip(msg);
		
		// 按操作类型创建跟踪器
		Map<BFTracker, DynamicObject[]> trackers = createBFTrackers(dataEntities);
		
		// 根据dataEntities获取分表Hint
		ShardingHintContext ctx = null;
		// The first bill's type decides sharding, so all bills are taken to share one type. An
		// empty array skips the hint.
		if(dataEntities.length != 0) {
			IDataEntityType dt = dataEntities[0].getDataEntityType();
			if (ShardingHinter.isSharding(dt.getAlias()) ) {
				List<Object> billIds = new ArrayList<>(dataEntities.length);
				for(DynamicObject obj : dataEntities) {
					billIds.add(obj.getPkValue());
				}
				// The hint is built from every bill's primary key so that sharded tables resolve
				// to the right shards while the trackers run.
				ctx =ShardingHinter.tryHint(dt, billIds.toArray());
				if(ctx != null) {
					ctx.set();
				}
			}
		}
		
		try {
			// 遍历处理
			for(Map.Entry<BFTracker, DynamicObject[]> item : trackers.entrySet()) {
				BFTracker tracker = item.getKey();
				tracker.execute(item.getValue());
			}
		}
		finally {
			// Closing in finally removes the hint even when a tracker throws.
			if(ctx != null) {
				ctx.close();
			}
		}
		
		getOperateLog().endMothed(BFTRACKER_ENGINE_EXECUTE, null);
	}
	
	/**
	 * 提交源单修改之前
	 */
	public void saveBeforeTrans() {
		if(!needLink) {
			return;
		}
		getOperateLog().beginMothed("BFTrackerEngine.saveBeforeTrans()", null);
		
		// 触发插件事件
		BeforeSaveTransEventArgs eventArgs = new BeforeSaveTransEventArgs();
		// The plugin event fires before ISaveTracker's pre-commit work, so plugins can act before
		// anything is saved.
		trackerContext.getPlugInProxy().fireBeforeSaveTrans(eventArgs);
		
		// 事务提交之前的操作
		ISaveTracker.get().saveBeforeTrans(trackerContext, trackerResult, dbService);

		getOperateLog().endMothed("BFTrackerEngine.saveBeforeTrans()", null);
	}
	
	/**
	 * 提交源单、关联关系修改
	 */
	public void saveTrans() {
		if(!needLink) {
			return;
		}
		getOperateLog().beginMothed("BFTrackerEngine.saveTrans()", null);
		
		// 事务提交
		ISaveTracker.get().saveTrans(trackerContext, trackerResult, dbService);
		
		getOperateLog().endMothed("BFTrackerEngine.saveTrans()", null);
	}
	
	/**
	 * 提交源单修改之后
	 */
	public void saveAfterTrans() {
		if(!needLink) {
			return;
		}
		getOperateLog().beginMothed("BFTrackerEngine.saveAfterTrans()", null);
		
		// 事务提交之后的操作
		ISaveTracker.get().saveAfterTrans(trackerContext, trackerResult, dbService);
		
		getOperateLog().endMothed("BFTrackerEngine.saveAfterTrans()", null);
	}
	
	/**
	 * 提交源单、关联关系修改失败
	 */
	public void rollbackSave() {
		if(!needLink) {
			return;
		}
		getOperateLog().beginMothed("BFTrackerEngine.rollbackSave()", null);
		
		// 事务回滚
		ISaveTracker.get().rollbackSave(trackerContext, trackerResult, dbService);
		
		// 触发插件事件
		RollbackSaveEventArgs eventArgs = new RollbackSaveEventArgs();
		// Unlike saveBeforeTrans, the plugin is told after ISaveTracker has rolled back.
		trackerContext.getPlugInProxy().fireRollbackSave(eventArgs);

		getOperateLog().endMothed("BFTrackerEngine.rollbackSave()", null);
	}
	
	/**
	 * 正反写源单全部提交完成后的处理
	 */
	public void saveFinally() {
		if(!needLink) {
			return;
		}
		getOperateLog().beginMothed("BFTrackerEngine.saveFinally()", null);
		
		ISaveTracker.get().saveFinally(trackerContext, trackerResult, dbService);
		
		// 触发插件事件
		FinishWriteBackEventArgs eventArgs = new FinishWriteBackEventArgs();
		// FinishWriteBack is fired only after ISaveTracker.saveFinally has returned.
		trackerContext.getPlugInProxy().fireFinishWriteBack(eventArgs);
		
		getOperateLog().endMothed("BFTrackerEngine.saveFinally()", null);
	}
	
	/**
	 * 释放源单锁
	 */
	public void release() {
		if(!needLink) {
			return;
		}
		getOperateLog().beginMothed("BFTrackerEngine.release()", null);
		// Reads the source bill infos that the trackers stored in trackerResult during execute and
		// the save phases.
		if(trackerResult != null && trackerResult.getSrcBillInfos() != null) {
			// The unlocks run inside a TX.notSupported handle, which try-with-resources closes.
			try (TXHandle h = TX.notSupported()) {
				StringBuilder errMsg = new StringBuilder();
				for(SourceBillInfo sourceBillInfo : trackerResult.getSrcBillInfos().values()) {
					// Bills saved on a new thread are skipped here.
					if(!sourceBillInfo.isSaveByNewThread()) {
						// Each failure is appended to errMsg, so one bad unlock does not stop the
						// rest; all failures are logged once as important.
						sourceBillInfo.releaseDataMutex(errMsg);
					}
				}
				if(errMsg.length() > 0) {
					getOperateLog().important(errMsg.toString());
				}
			}
		}
		getOperateLog().endMothed("BFTrackerEngine.release()", null);
	}
	
	/**
	 * 操作类型与跟踪器映射关系
	 */
	private Map<BFTracker, DynamicObject[]> createBFTrackers(DynamicObject[] dataEntities) {
		BFTrackerOpType opType = trackerContext.getOpType();
		Map<BFTracker, DynamicObject[]> mapTrackers = new HashMap<>();
		
		// An empty array or an unknown type still gets a BFTrackerDoNothing entry, so execute
		// always has a map to iterate.
		if(!needLink 
				|| dataEntities.length == 0
				|| opType == BFTrackerOpType.Unknown) {
			BFTracker donothing = new BFTrackerDoNothing();
			mapTrackers.put(donothing, dataEntities);
			return mapTrackers;
		}
		
		// 目标子包数据类型
		BillEntityType subMainType = (BillEntityType)dataEntities[0].getDataEntityType();
		trackerContext.setTargetSubMainType(subMainType);

		// Draft, Save and UnCancel results depend on each bill's status, so they are split by
		// status. Every other type runs as a single WriteBacker with that type's controller.
		if (opType == BFTrackerOpType.Draft 
				|| opType == BFTrackerOpType.Save
				|| opType == BFTrackerOpType.UnCancel) {
			mapTrackers = createBFTrackersByStatus(dataEntities);
		}
		else {
			IOpController opController = IOpController.create(opType);
			BFTracker writebacker = new WriteBacker(trackerContext, trackerResult, opController, dbService);
			mapTrackers.put(writebacker, dataEntities);
		}
		return mapTrackers;
	}
	
	private Map<BFTracker, DynamicObject[]> createBFTrackersByStatus(DynamicObject[] dataEntities) {
		BillEntityType subMainType = trackerContext.getTargetSubMainType();
		String statusFldKey = trackerContext.getStatusFldKey();
		IDataEntityProperty statusProp = null;
		if(StringUtils.isNotBlank(statusFldKey)) {
			statusProp = subMainType.findProperty(statusFldKey);
		}
		
		Map<BFTracker, DynamicObject[]> mapTrackers = new HashMap<>();
		// 如果找不到状态字段，走保存逻辑
		if(statusProp == null) {
			IOpController opController = IOpController.create(BFTrackerOpType.Save);
			BFTracker tracker = new WriteBacker(trackerContext, trackerResult, opController, dbService);
			mapTrackers.put(tracker, dataEntities);
		}
		// 存在状态字段时，根据状态字段值做条件判定
		else {
			Map<String, List<DynamicObject>> dataMap = new HashMap<>();
			for(DynamicObject dataEntity : dataEntities) {
				String status = (String)statusProp.getValueFast(dataEntity);
				// A blank status counts as BillStatus.Z, so such bills group together and take the
				// save path unless Z is the audit status.
				if(StringUtils.isBlank(status)) {
					status = BillStatus.Z.name();
				}
				if(!dataMap.containsKey(status)) {
					dataMap.put(status, new ArrayList<DynamicObject>());
				}
				dataMap.get(status).add(dataEntity);
			}
			
			for(Map.Entry<String, List<DynamicObject>> statusItem : dataMap.entrySet()) {
				String status = statusItem.getKey();
				// The audit status is looked up on the target main type and compared ignoring
				// case. Example: statuses "A", "" and "c", with audit status "C", give three
				// groups. A and Z run as Save and c runs as Audit, each with its own WriteBacker.
				if(status.equalsIgnoreCase(getAuditStatus(trackerContext.getTargetMainType()))) {
					IOpController opController = IOpController.create(BFTrackerOpType.Audit);
					BFTracker writebacker = new WriteBacker(trackerContext, trackerResult, opController, dbService);
					mapTrackers.put(writebacker, statusItem.getValue().toArray(new DynamicObject[0]));
				}
				else {
					IOpController opController = IOpController.create(BFTrackerOpType.Save);
					BFTracker writebacker = new WriteBacker(trackerContext, trackerResult, opController, dbService);
					mapTrackers.put(writebacker, statusItem.getValue().toArray(new DynamicObject[0]));
				}
			}
		}
		return mapTrackers;
	}
	
	/**
	 * 获取数据的状态字段Key
	 * @param mainType
	 * @param opType
	 * @param opMeta
	 * @return
	 */
	private String loadStatusFldKey(BillEntityType mainType, BFTrackerOpType opType, Map<String, Object> opMeta) {
		// 配置的状态字段
		String statusFldKey = mainType.getBillStatus();
		// 自定义流程状态，从动作参数中取状态字段
		// 操作类型为Draft、Save、Audit、UnAudit才取自定义状态
		if(opMeta != null
				&& (opType == BFTrackerOpType.Draft
					|| opType == BFTrackerOpType.Save
					|| opType == BFTrackerOpType.Audit
					|| opType == BFTrackerOpType.UnAudit)) {
			String opStatusFldKey = getOpStatusFldKey(opMeta);
			if(StringUtils.isNotBlank(opStatusFldKey)) {
				statusFldKey = opStatusFldKey;
			}
		}
		else if(StringUtils.isBlank(statusFldKey)) {
			// 否则取系统默认的保存业务操作的自定义状态字段值
			Map<String, Object> saveOpMeta = EntityMetadataCache.getDataEntityOperate(mainType.getName(), "save");
			String opStatusFldKey = getOpStatusFldKey(saveOpMeta);
			if(StringUtils.isNotBlank(opStatusFldKey)) {
				statusFldKey = opStatusFldKey;
			}
		}
		return statusFldKey;
	}
	
	/**
	 * 获取审核状态
	 * @param mainType
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private String getAuditStatus(BillEntityType mainType) {
		// Defaults to BillStatus.C. It becomes the "value" parameter of the bill's audit operation
		// when that operation and a non-blank value exist.
		String auditStatus = BillStatus.C.name();
		String audit = EntityMetadataCache.getDataEntityOperations(mainType.getName()).getAudit();
		if(StringUtils.isNotBlank(audit)) {
			Map<String, Object> auditOpMeta = EntityMetadataCache.getDataEntityOperate(mainType.getName(), audit);
			if(auditOpMeta != null) {
				Map<String, Object> opParameter = (Map<String, Object>)auditOpMeta.get("parameter");
				if(opParameter != null) {
					String statusValue = (String)opParameter.get("value");
					if(StringUtils.isNotBlank(statusValue)) {
						auditStatus = statusValue;
					}
				}
			}
		}
		return auditStatus;
	}
	
	/**
	 * 获取业务操作的自定义模式状态字段
	 * @param opMeta
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private String getOpStatusFldKey(Map<String, Object> opMeta) {
		// Returns "" when there is no opMeta or no parameter map. It may return null when the
		// parameter has no statusProp; both callers test with isNotBlank.
		String statusFldKey = "";
		if(opMeta != null) {
			Map<String, Object> opParameter = (Map<String, Object>)opMeta.get("parameter");
			if(opParameter != null) {
				statusFldKey = (String)opParameter.get("statusProp");
			}
		}
		return statusFldKey;
	}
	
	private LinkSetElement loadLinkSet() {
		return ConvertMetaServiceHelper.loadLinkSet(entityNumber);
	}
	
	private boolean isValidLinkSet(LinkSetElement linkSet) {
		return linkSet != null
				&& !linkSet.getItems().isEmpty()
				&& StringUtils.isNotBlank(linkSet.getTrackerTable())
				&& StringUtils.isNotBlank(linkSet.getWbSnapTable());
	}
	
	/**
	 * 构建TrackerTypes
	 * @param mainType
	 * @param linkSet
	 * @return
	 */
	private TrackerTypes buildTrackerTypes(BillEntityType mainType, LinkSetElement linkSet) {
		// 关联关系快照类型
		BillEntityType snapshotType = (BillEntityType)EntityMetadataCache.getDataEntityTypeNoCache("botp_snapshot");
		snapshotType.setAlias(linkSet.getTrackerTable());	// 分表别名：存放关联关系分表
		// Every type takes the main type's DB route key, so snapshot rows are routed like the
		// target bill.
		snapshotType.setDBRouteKey(mainType.getDBRouteKey());
		EntryType wbEntryType = (EntryType)((EntryProp)snapshotType.findProperty("wbsnapentity")).getItemType();
		wbEntryType.setAlias(linkSet.getWbSnapTable());		// 分表别名：存放源单快照分表
		wbEntryType.setDBRouteKey(mainType.getDBRouteKey());
		
		// 关联关系快照关联条目类型
		BillEntityType entryTrackerType = (BillEntityType)EntityMetadataCache.getDataEntityTypeNoCache("botp_snapshot_tc");
		entryTrackerType.setAlias(linkSet.getTrackerTable());	// 分表别名：存放关联关系分表
		entryTrackerType.setDBRouteKey(mainType.getDBRouteKey());
		
		// 源单快照类型
		BillEntityType wbItemType = (BillEntityType)EntityMetadataCache.getDataEntityTypeNoCache("botp_snapshot_wb");
		wbItemType.setAlias(linkSet.getWbSnapTable());		// 分表别名：存放源单快照分表
		wbItemType.setDBRouteKey(mainType.getDBRouteKey());
		
		return new TrackerTypes(snapshotType, entryTrackerType, wbItemType);
	}
	
	/**
	 * 创建DbService
	 * @return
	 */
	private BFTrackerDbService createDbService() {
		BFTrackerDbService db = new BFTrackerDbService();
		// The db service gets the same TrackerTypes object that the context holds, so both see the
		// same table aliases.
		db.setTrackerTypes(trackerContext.getTrackerTypes());
		return db;
	}
}
