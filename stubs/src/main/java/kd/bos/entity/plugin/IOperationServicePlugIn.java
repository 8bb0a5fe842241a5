// Stand-in for the platform's IOperationServicePlugIn: a plug-in of an entity operation's service, told of each step of the operation.
package kd.bos.entity.plugin;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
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

public interface IOperationServicePlugIn {

	void setContext(MainEntityType billEntityType, Map<String, Object> operateMeta, OperateOption option);

	default void setProgress(OperateProgress progress) {
	}

	/** Whether the plug-in also runs when an operation works on its bills page by page. */
	default boolean isSupportSplitPageMode() {
		return true;
	}

	default void initialize(InitOperationArgs e) {
	}

	default void initializeOperationResult(OperationResult result) {
	}

	default void onPreparePropertys(PreparePropertysEventArgs e) {
	}

	default void onAddValidators(AddValidatorsEventArgs e) {
	}

	default void onValidatePrefix(ValidatePrefixArgs e) {
	}

	default void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
	}

	default void beginOperationTransaction(BeginOperationTransactionArgs e) {
	}

	default void endOperationTransaction(EndOperationTransactionArgs e) {
	}

	default void rollbackOperation(RollbackOperationArgs e) {
	}

	default void afterExecuteOperationTransaction(AfterOperationArgs e) {
	}

	default void onReturnOperation(ReturnOperationArgs e) {
	}

	default void beforeSaveAuditLog(BeforeSaveAuditLogArg e) {
	}
}
