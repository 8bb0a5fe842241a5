/*
 * Gives each kind of runtime metadata a short code, and maps a code back to its kind by scanning
 * every constant.
 */
package kd.bos.entity;

/**
 * 运行时元数据的种类：实体、表单、列表、规则、操作、表定义……；值为其在运行时元数据表及缓存中的编号
 */
public enum RuntimeMetaType {
	Entity(1),
	Form(2),
	Client(3),
	Config(4),
	List(5),
	MobList(6),
	Rule(7),
	Operate(8),
	Operations(9),
	/**
	 * Codes do not follow declaration order (TableDefine is 15, Version is 10), so ordinal() never
	 * stands for the code; only getValue and valueOf do.
	 */
	TableDefine(15),
	PermissionControlType(11),
	PermissionItems(12),
	NetCtrlOperate(13),
	LinkSet(14),
	Version(10),
	Control(16),
	BillParameter(17),
	BusinessControl(18),
	DateTimeFields(19),
	DecimalFields(20),
	EncryptedField(21),
	Features(22),
	FormPluginScript(23),
	PrincipalRelation(24),
	BaseDataFieldFilter(25),
	BilltypeCtlInfo(26),
	App(27),
	AppMenu(28);

	private final short value;

	RuntimeMetaType(int value) {
		// Every code fits in a short, so the narrowing cast keeps it unchanged.
		this.value = (short) value;
	}

	public short getValue() {
		return value;
	}

	/**
	 * 编号对应的种类；没有对应种类时出错
	 */
	public static RuntimeMetaType valueOf(int value) {
		for (RuntimeMetaType type : values()) {
			// The short is widened for the comparison, so valueOf(15) returns TableDefine.
			if (type.value == value) {
				return type;
			}
		}
		throw new IllegalArgumentException("No runtime metadata type " + value);
	}
}
