// Stand-in for the platform's BizDataEventArgs: lets a listener supply the data a model creates.
package kd.bos.entity.datamodel.events;

/**
 * Raised when a model creates new data: a listener may hand in the whole data entity, and may turn
 * off the after-create event and the data rules.
 */
public class BizDataEventArgs {

	private Object dataEntity;
	private boolean isExecuteRule;
	private boolean fireAfterCreateNewData;

	public Object getDataEntity() {
		return dataEntity;
	}

	public void setDataEntity(Object dataEntity) {
		this.dataEntity = dataEntity;
	}

	public boolean getIsExecuteRule() {
		return isExecuteRule;
	}

	public void setIsExecuteRule(boolean isExecuteRule) {
		this.isExecuteRule = isExecuteRule;
	}

	public boolean isFireAfterCreateNewData() {
		return fireAfterCreateNewData;
	}

	public void setFireAfterCreateNewData(boolean fireAfterCreateNewData) {
		this.fireAfterCreateNewData = fireAfterCreateNewData;
	}
}
