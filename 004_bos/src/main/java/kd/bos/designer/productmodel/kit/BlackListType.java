package kd.bos.designer.productmodel.kit;

import kd.bos.exception.KDException;

public enum BlackListType {
    Cloud(1, "CLOUD"),
    App(2, "APP"),
    Form(3, "FORM"),
    Function(4, "FUNCTION"),
    Control(5, "CONTROL"),
    Field(6, "FIELD");

    /**
     * 枚举值
     */
    private short nCode;
    /**
     * 业务编码
     */
    private String number;

    /**
     * 构造器
     *
     * @param _nCode 枚举值
     * @param number 业务编码
     */
    private BlackListType(int _nCode, String number) {
        // Codes are stored as short; the values 1 to 6 fit without loss.
        this.nCode = (short) _nCode;
        this.number = number;
    }

    /**
     * 获取枚举值
     *
     * @return 此枚举的枚举值
     */
    public short getValue() {
        return this.nCode;
    }

    /**
     * 获取业务编码
     *
     * @return 此枚举的业务编码
     */
    public String getNumber() {
        return number;
    }

    /**
     * 此方法用于将数值转换为BlackListType枚举类型
     *
     * @param value 数值
     * @return 数值对应的BlackListType枚举类型
     */
    public static BlackListType valueOf(short value) {
        for (BlackListType item : BlackListType.values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        // An unknown code throws rather than returning null.
        throw new KDException(String.format("无法把数值%d转换为BlackListType枚举类型", value));
    }

    /**
     * 此方法用于将数值转换为BlackListType枚举类型
     *
     * @param value 数值
     * @return 数值对应的BlackListType枚举类型
     */
    public static BlackListType valueOf(int value) {
        // The cast keeps the low 16 bits, so 65538 becomes 2 and resolves to App.
        return BlackListType.valueOf((short) value);
    }
}
