/*
 * Enumerates message box kinds, each paired with a fixed int code returned by getValue. Default
 * uses -1, and the rest run from 0 to 5 in declaration order.
 */
package kd.bos.form;

/**
 * MessageBox 类型
 *
 */
public enum MessageTypes {

    /**
     * 普通的信息类型的消息
     */
    Default(-1),
    /**
     * 权限错误类型的消息图标
     */
    Permission(0),
    /**
     * 业务错误类型的消息图标
     */
    Business(1),
    /**
     * 提交范围内发生错误的消息图标
     */
    Commit(2),
    /**
     * 敬请期待
     */
    ComingSoon(3),
    /**
     * 图片消息
     */
    Image_m(4),

    /**
     * 图文消息
     */
    ImageWithText_m(5);
	
	private int intValue;
	
	private MessageTypes(int value) {
		this.intValue = value;
	}
	
	public int getValue() {
		return intValue;
	}
}
