package kd.bos.form;

import java.util.Map;

/**
 * 弹出Message
 * <pre>
 *     使用案例：
 *      提示对话框：
 *          MessageBoxOptions.OK
 *      文案：
 *          确认、确定、OK
 *
 *      询问对话框：
 *          MessageBoxOptions.OKCancel
 *      文案：
 *          确定、取消||确认、取消
 *
 *      终止、重启、忽略对话框：
 *          MessageBoxOptions.AbortRetryIgnore
 *      文案：
 *          终止、重试、忽略
 *
 *      是、否、取消对话框:
 *          MessageBoxOptions.YesNoCancel
 *      文案：
 *          是、否、取消
 *
 *      是、否对话框：
 *          MessageBoxOptions.YesNo
 *      文案
 *          是、否
 *
 *      重试、取消对话框
 *          MessageBoxOptions.RetryCancel
 *      文案：
 *          重试、取消
 * </pre>
 *
 */
public enum MessageBoxOptions {
    /**
     * none
     */
    None(-1),
    /**
     * ok
     */
    OK(0),
    /**
     * ok取消
     */
    OKCancel(1),
    /**
     * 终止重试忽略
     */
    AbortRetryIgnore(2),

    /**
     * 是否取消
     */
    YesNoCancel(3),
    /**
     * 是否
     */
    YesNo(4),
    /**
     * 重试取消
     */
    RetryCancel(5),
    
    /**
     *  TOAST 
     */
    Toast(6);


    /**
     * Enum constants are shared across the JVM, so a value set here is seen by every user of that
     * constant.
     */
    @Deprecated
    private Map<Integer, String> btnNameMaps;

    /**
     * The code sent to the client; None is -1 and Toast is 6.
     */
    private int intValue;

    /**
     *
     * @param value 枚举值
     */
    private MessageBoxOptions(int value) {
        this.intValue = value;
    }

    /**
     *
     * @return 枚举值
     */
    public int getValue() {
        return intValue;
    }

    /**
     * 获取按钮的名称信息
     * @return 按钮的名称信息
     */
    @Deprecated
    public Map<Integer, String> getBtnNameMaps() {
        return btnNameMaps;
    }

    /**
     * 设置按钮的名称
     * @param btnNameMaps 要设置的按钮的名称
     */
    @Deprecated
    public void setBtnNameMaps(Map<Integer, String> btnNameMaps) {
        // Changes shared state for every caller of this constant, not just one dialog.
        this.btnNameMaps = btnNameMaps;
    }
}
