package kd.bos.form;

import java.io.Serializable;

import kd.bos.script.annotations.KSObject;

/**
 * 弹出MessageBox中的超连接信息
 *
 */
@KSObject
public class MessageBoxLink implements Serializable {
    /**
     * Serializable because links travel with messages; keep this id unless the fields change
     * incompatibly.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 显示文本
     */
    private String text;
    /**
     * 链接URL
     */
    private String url;
    /**
     * 链接点击后回调时带的参数
     */
    private String value;
    /**
     * 链接点击后回调时带的参数,用于区别当前链接
     */
    private int index;

    /**
     * @return 获取当前链接点击后回调时带的参数,用于区别当前链接
     */
    public int getIndex() {
        // Set this to a different value for each link in one message so the callback can tell
        // which was clicked.
        return index;
    }

    /**
     * 设置传回的链接标识
     *
     * @param index 链接标识
     * @return 返回超链接对象本身
     */
    public MessageBoxLink setIndex(int index) {
        // Setters return this so a link can be built in one chained expression.
        this.index = index;
        return this;

    }

    /**
     * 获取超链接显示文本
     *
     * @return 显示文本
     */
    public String getText() {
        return text;
    }

    /**
     * 设置超链接显示文本
     *
     * @param text 显示文本
     * @return 返回超链接对象本身
     */
    public MessageBoxLink setText(String text) {
        this.text = text;
        return this;
    }

    /**
     * 获取超链接URL
     *
     * @return 超链接URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * 设置超链接URL
     *
     * @param url
     * @return 返回超链接对象本身
     */
    public MessageBoxLink setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * 获取超链接回调值
     * 在showConfirm()传入MessageBoxClosedEvent中，可以读取到被点击的超链接的值。
     *
     * @return 超链接回调值
     */
    public String getValue() {
        return value;
    }

    /**
     * 设置超链接值
     * 在showConfirm()传入MessageBoxClosedEvent中，可以读取到被点击的超链接的值。
     *
     * @param value
     * @return 返回超链接对象本身
     */
    public MessageBoxLink setValue(String value) {
        this.value = value;
        return this;
    }

}
