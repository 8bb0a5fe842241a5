// Stand-in for the platform's OperationServicePlugInProxy: creates an operation's plug-ins from its metadata and tells each of them of every step.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
import kd.bos.entity.operate.OperateLog;
import kd.bos.entity.operate.OperateProgress;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeforeSaveAuditLogArg;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.entity.plugin.args.ValidatePrefixArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class OperationServicePlugInProxy {

	private static final Log log = LogFactory.getLog(OperationServicePlugInProxy.class);

	protected List<IOperationServicePlugIn> plugIns = new ArrayList<>();
	private OperateLog operateLog = OperateLog.get(false);
	private boolean splitPage;
	private EntityType subEntityType;

	/**
	 * The enabled plug-ins of the operation metadata ("ClassName", "Enabled"), in order.
	 */
	public OperationServicePlugInProxy(List<Map<String, Object>> plugins) {
		if (plugins == null) {
			return;
		}
		for (Map<String, Object> plugin : plugins) {
			Object className = plugin.get("ClassName");
			if (className == null || Boolean.FALSE.equals(plugin.get("Enabled"))) {
				continue;
			}
			registerPlugIn((IOperationServicePlugIn) TypesContainer.createInstance(className.toString()));
		}
	}

	public void registerPlugIn(IOperationServicePlugIn plugIn) {
		plugIns.add(plugIn);
	}

	public void setContext(MainEntityType billEntityType, Map<String, Object> operateMeta, OperateOption option) {
		for (IOperationServicePlugIn plugIn : plugIns) {
			plugIn.setContext(billEntityType, operateMeta, option);
		}
	}

	public void setProgress(OperateProgress progress) {
		for (IOperationServicePlugIn plugIn : plugIns) {
			plugIn.setProgress(progress);
		}
	}

	public OperateLog getOperateLog() {
		return operateLog;
	}

	public void setOperateLog(OperateLog operateLog) {
		this.operateLog = operateLog;
	}

	public void printPluginList() {
		for (IOperationServicePlugIn plugIn : plugIns) {
			operateLog.info("operation plug-in: " + plugIn.getClass().getName());
		}
	}

	/** Plug-ins are told of the steps directly; none is registered by annotation here. */
	public void initAnnoPluginManager() {
		log.debug("no annotated operation plug-ins");
	}

	public boolean isSplitPage() {
		return splitPage;
	}

	public void setSplitPage(boolean splitPage) {
		this.splitPage = splitPage;
	}

	public EntityType getSubEntityType() {
		return subEntityType;
	}

	public void setSubEntityType(EntityType subEntityType) {
		this.subEntityType = subEntityType;
	}

	/** The plug-ins that take part in the current run (in split-page mode, those that support it). */
	protected List<IOperationServicePlugIn> activePlugIns() {
		List<IOperationServicePlugIn> active = new ArrayList<>(plugIns.size());
		for (IOperationServicePlugIn plugIn : plugIns) {
			if (!splitPage || plugIn.isSupportSplitPageMode()) {
				active.add(plugIn);
			}
		}
		return active;
	}

	public void fireInitialize(InitOperationArgs e) {
		activePlugIns().forEach(p -> p.initialize(e));
	}

	public void fireInitializeOperationResult(OperationResult result) {
		activePlugIns().forEach(p -> p.initializeOperationResult(result));
	}

	public void firePreparePropertys(PreparePropertysEventArgs e) {
		activePlugIns().forEach(p -> p.onPreparePropertys(e));
	}

	public void fireOnAddValidators(AddValidatorsEventArgs e) {
		activePlugIns().forEach(p -> p.onAddValidators(e));
	}

	public void fireValidatePrefix(ValidatePrefixArgs e) {
		activePlugIns().forEach(p -> p.onValidatePrefix(e));
	}

	public void fireBeforeExecuteOperationTransaction(BeforeOperationArgs e) {
		for (IOperationServicePlugIn plugIn : activePlugIns()) {
			plugIn.beforeExecuteOperationTransaction(e);
			if (e.cancel) {
				break;
			}
		}
	}

	public void fireBeginOperationTransaction(BeginOperationTransactionArgs e) {
		activePlugIns().forEach(p -> p.beginOperationTransaction(e));
	}

	public void fireEndOperationTransaction(EndOperationTransactionArgs e) {
		activePlugIns().forEach(p -> p.endOperationTransaction(e));
	}

	public void fireRollbackOperation(RollbackOperationArgs e) {
		activePlugIns().forEach(p -> p.rollbackOperation(e));
	}

	public void fireAfterExecuteOperationTransaction(AfterOperationArgs e) {
		activePlugIns().forEach(p -> p.afterExecuteOperationTransaction(e));
	}

	public void fireReturnOperation(ReturnOperationArgs e) {
		activePlugIns().forEach(p -> p.onReturnOperation(e));
	}

	public void fireBeforeSaveAuditLog(BeforeSaveAuditLogArg e) {
		activePlugIns().forEach(p -> p.beforeSaveAuditLog(e));
	}
}
