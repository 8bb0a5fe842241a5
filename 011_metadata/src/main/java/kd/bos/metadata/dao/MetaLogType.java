/*
 * Lists the kinds of metadata change, each bound to a short code, and maps a code back to its
 * constant, throwing KDException for an unknown code.
 */
package kd.bos.metadata.dao;

import kd.bos.exception.KDException;

public enum MetaLogType {
	
	FormDesign(1), // 表单设计器修改
	AppImport(2), // 应用导入
	PageImport(3), // 界面导入
	Deploy(4), // 发布
	PageDelete(5), // 界面删除
	AppDelete(6), // 应用删除
	PageEnable(7); // 禁用与启用
	private short nCode;

	private MetaLogType(int _nCode) {
		this.nCode = (short) _nCode;
	}

	public short getValue() {
		return nCode;
	}

	public static MetaLogType valueOf(short value) {
        for (MetaLogType item : MetaLogType.values()) {
            if (item.getValue() == value) {
			return item;
		}
		}
        throw new KDException(String.format("无法把数值%d转换为MetaLogType枚举类型", value));
	}

	/**
	 * Casts to short first, so 65537 becomes 1 and yields FormDesign.
	 */
	public static MetaLogType valueOf(int value) {
		return valueOf((short) value);
	}

}
