/*
 * Lists when a business rule may fire, each value a separate bit.
 */
package kd.bos.entity.datamodel;

/**
 * 业务规则的触发时机，按位组合保存在规则上
 */
public enum RaiseEventType {

	/**
	 * Several moments combine in one int, for example FieldChanged plus ItemAdded is 1 + 4 = 5,
	 * and value & getValue() tests one of them.
	 */
	FieldChanged(1), Initialized(2), ItemAdded(4), ItemRemoved(8), ItemReset(16), Reset(32), SelectRowChanged(64);

	private final int value;

	RaiseEventType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
