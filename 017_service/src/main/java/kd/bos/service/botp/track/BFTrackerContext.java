package kd.bos.service.botp.track;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.entity.botp.plugin.WriteBackPlugInProxy;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
import kd.bos.entity.operate.OperateLog;
import kd.bos.entity.operate.OperationContext;
import kd.bos.service.botp.track.helper.BFTrackerDbService;
import kd.bos.service.botp.track.helper.TrackerTypes;
import kd.bos.service.botp.track.helper.WRuleCompiler;
import kd.bos.servicehelper.botp.WriteBackMetaServiceHelper;

/**
 * What the tracking of one operation on target bills works with: the target bill, the operation,
 * its link set, plug-ins, tracker types, the write-back rules of the target, and its log.
 */
public class BFTrackerContext {

	private BillEntityType targetMainType;
	private BillEntityType targetSubMainType;
	private BFTrackerOpType opType;
	private Map<String, Object> opMeta;
	private OperationContext opContext;
	private OperateOption option;
	private OperateLog operateLog;
	private LinkSetElement linkSet;
	private WriteBackPlugInProxy plugInProxy;
	private String statusFldKey;
	private TrackerTypes trackerTypes;
	private BFTrackerDbService dbService;
	private Map<Long, WRuleCompiler> rules;
	private String progressTip;

	public BFTrackerContext(BillEntityType targetMainType, BFTrackerOpType opType, Map<String, Object> opMeta,
			OperationContext opContext, OperateOption option) {
		this.targetMainType = targetMainType;
		this.opType = opType;
		this.opMeta = opMeta;
		this.opContext = opContext;
		this.option = option == null ? OperateOption.create() : option;
		this.operateLog = opContext != null && opContext.getOperateLog() != null ? opContext.getOperateLog()
				: OperateLog.get(false);
	}

	public BillEntityType getTargetMainType() {
		return targetMainType;
	}

	/**
	 * The type of the bills given, which may hold part of the target's fields.
	 */
	public BillEntityType getTargetSubMainType() {
		return targetSubMainType;
	}

	public void setTargetSubMainType(BillEntityType targetSubMainType) {
		this.targetSubMainType = targetSubMainType;
	}

	/**
	 * The type the target bills are read in: the type of the bills given, else the whole bill.
	 */
	public BillEntityType getLocalSubMainType() {
		return targetSubMainType != null ? targetSubMainType : targetMainType;
	}

	public Map<String, EntityType> getLocalSubEntryTypes() {
		return getLocalSubMainType().getAllEntities();
	}

	public BFTrackerOpType getOpType() {
		return opType;
	}

	public Map<String, Object> getOpMeta() {
		return opMeta;
	}

	public OperationContext getOpContext() {
		return opContext;
	}

	public OperateOption getOption() {
		return option;
	}

	public OperateLog getOperateLog() {
		return operateLog;
	}

	public void setOperateLog(OperateLog operateLog) {
		this.operateLog = operateLog;
	}

	public LinkSetElement getLinkSet() {
		return linkSet;
	}

	public void setLinkSet(LinkSetElement linkSet) {
		this.linkSet = linkSet;
	}

	/**
	 * Creates the write-back plug-ins of the link set.
	 */
	public void createPlugInProxy() {
		this.plugInProxy = new WriteBackPlugInProxy(linkSet.getWriteBackPlugIns());
	}

	public WriteBackPlugInProxy getPlugInProxy() {
		return plugInProxy;
	}

	public String getStatusFldKey() {
		return statusFldKey;
	}

	public void setStatusFldKey(String statusFldKey) {
		this.statusFldKey = statusFldKey;
	}

	public TrackerTypes getTrackerTypes() {
		return trackerTypes;
	}

	public void setTrackerTypes(TrackerTypes trackerTypes) {
		this.trackerTypes = trackerTypes;
	}

	public BFTrackerDbService getDbService() {
		return dbService;
	}

	public void setDbService(BFTrackerDbService dbService) {
		this.dbService = dbService;
	}

	/**
	 * The write-back rules that write from the target to its source bills now, by rule version.
	 */
	public synchronized Map<Long, WRuleCompiler> getRules() {
		if (rules == null) {
			rules = new HashMap<>();
			for (Map.Entry<Long, WriteBackRuleElement> rule : WriteBackMetaServiceHelper
					.loadWriteBackRules(targetMainType.getName()).entrySet()) {
				rules.put(rule.getKey(), new WRuleCompiler(this, rule.getKey(), rule.getValue()));
			}
		}
		return rules;
	}

	/**
	 * Adds to the fields an operation reads of the target bills those the tracking reads: the
	 * fields of each linked entity and of its link rows, and the status field; then the write-back
	 * plug-ins add theirs.
	 */
	public void preparePropertys(List<String> fieldKeys) {
		for (LinkSetItemElement item : linkSet.getItems()) {
			addFieldKeys(fieldKeys, item.getParentEntityKey());
			addFieldKeys(fieldKeys, item.getLinkEntityKey());
		}
		if (StringUtils.isNotBlank(statusFldKey)) {
			fieldKeys.add(statusFldKey);
		}
		plugInProxy.firePreparePropertys(new PreparePropertysEventArgs(targetMainType, fieldKeys));
	}

	/**
	 * The fields of an entity of the target: by name on the bill head, after the key of their
	 * entry of the bill head otherwise.
	 */
	private void addFieldKeys(List<String> fieldKeys, String entityKey) {
		EntityType entity = targetMainType.getAllEntities().get(entityKey);
		if (entity == null) {
			return;
		}
		IDataEntityType entry = entity;
		while (entry.getParent() != null && entry.getParent() != targetMainType) {
			entry = entry.getParent();
		}
		String prefix = entity == targetMainType ? "" : entry.getName() + ".";
		for (IDataEntityProperty prop : entity.getProperties()) {
			if (!(prop instanceof ICollectionProperty) && prop != entity.getPrimaryKey()) {
				fieldKeys.add(prefix + prop.getName());
			}
		}
	}

	public String getProgressTip() {
		return progressTip;
	}

	public void setProgressTip(String progressTip) {
		this.progressTip = progressTip;
	}
}
