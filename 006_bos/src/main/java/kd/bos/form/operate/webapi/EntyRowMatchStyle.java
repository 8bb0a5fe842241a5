/*
 * Maps each row match style to a fixed integer code from 0 to 2 and back; getValue returns the
 * code set in the constructor and valueOf(int) reverses it.
 */
package kd.bos.form.operate.webapi;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;

/**
 * 单据体行匹配方式
 */
public enum EntyRowMatchStyle {
	/**
	 * Code 0, returned by valueOf(0).
	 */
	Postion(0),
    /// <summary>
    /// 按实体主键
    /// </summary>
    PrimaryKey(1),
    /// <summary>
    /// 按分录序号
    /// </summary>
    Seq(2);
    
    private int nCode;

    private EntyRowMatchStyle(int _nCode)
    {
        this.nCode = _nCode;
    }

    public int getValue()
    {
        return this.nCode;
    }


    /**
     * Looks the constant up by its code, for example valueOf(1) returns PrimaryKey; any code
     * outside 0 to 2 throws KDException with a localized message.
     */
    public static EntyRowMatchStyle valueOf(int value)
    {
        switch (value)
        {
            case 0:
                return EntyRowMatchStyle.Postion;

            case 1:
                return EntyRowMatchStyle.PrimaryKey;

            case 2:
                return EntyRowMatchStyle.Seq;
            default:
                throw new KDException(String.format(ResManager.loadKDString("无法把数值%d转换为RuntimeMetaType枚举类型", "EntyRowMatchStyle_0", "bos-form-core", new Object[0]), value));
        }
    }
}
