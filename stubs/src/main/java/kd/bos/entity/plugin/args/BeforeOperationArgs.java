// Stand-in for the platform's BeforeOperationArgs: the rows that passed validation, before the operation's transaction; a plug-in may cancel.
package kd.bos.entity.plugin.args;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;

public class BeforeOperationArgs {

	public boolean cancel;
	private String cancelMessage;
	private String operationKey;
	private List<ExtendedDataEntity> validExtDataEntities;
	private DynamicObject[] dataEntities;

	public BeforeOperationArgs(String operationKey, List<ExtendedDataEntity> validExtDataEntities) {
		this.operationKey = operationKey;
		this.validExtDataEntities = validExtDataEntities;
	}

	public String getOperationKey() {
		return operationKey;
	}

	public List<ExtendedDataEntity> getValidExtDataEntities() {
		return validExtDataEntities;
	}

	/** The bills of the rows, unless a plug-in chain has set them. */
	public DynamicObject[] getDataEntities() {
		if (dataEntities != null) {
			return dataEntities;
		}
		DynamicObject[] objs = new DynamicObject[validExtDataEntities.size()];
		for (int i = 0; i < objs.length; i++) {
			objs[i] = validExtDataEntities.get(i).getDataEntity();
		}
		return objs;
	}

	public void setDataEntities(DynamicObject[] dataEntities) {
		this.dataEntities = dataEntities;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public String getCancelMessage() {
		return cancelMessage;
	}

	public void setCancelMessage(String cancelMessage) {
		this.cancelMessage = cancelMessage;
	}
}
