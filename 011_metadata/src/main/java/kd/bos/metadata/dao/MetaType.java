/*
 * Lists the metadata kinds with short codes; valueOf(short) scans values() and throws KDException
 * when no code matches.
 */
package kd.bos.metadata.dao;

import kd.bos.exception.KDException;

public enum MetaType {

	Form(1), // 表单
	App(2), // 应用
	Muilti(3); // 多组织数据
	private short nCode;

	private MetaType(int _nCode) {
		this.nCode = (short) _nCode;
	}

	public short getValue() {
		return nCode;
	}

	public static MetaType valueOf(short value) {
        for (MetaType item : MetaType.values()) {
            if (item.getValue() == value) {
			return item;
		}
		}
        throw new KDException(String.format("无法把数值%d转换为MetaType枚举类型", value));
	}

	/**
	 * Casts to short before the lookup, so out-of-range ints wrap.
	 */
	public static MetaType valueOf(int value) {
		return valueOf((short) value);
	}
}
