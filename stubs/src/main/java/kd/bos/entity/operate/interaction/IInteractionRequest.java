// Stand-in for the platform's IInteractionRequest: an operation result that asks the user to confirm before it goes on.
package kd.bos.entity.operate.interaction;

import java.util.List;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;

public interface IInteractionRequest {

	/**
	 * Who asks for the confirmation (an operation step or a plug-in); a sponsor confirms once.
	 */
	String getSponsor();

	InteractionContext getInteractionContext();

	List<IOperateInfo> getAllErrorOrValidateInfo();

	void addErrorInfo(OperateErrorInfo errorInfo);

	void setShowMessage(boolean showMessage);
}
