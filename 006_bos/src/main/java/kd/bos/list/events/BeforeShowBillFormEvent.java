package kd.bos.list.events;

import java.util.EventObject;

import kd.bos.bill.BillShowParameter;

/**
 * <p>展示单据前事件</p>
 */
public class BeforeShowBillFormEvent extends EventObject {

    private static final long serialVersionUID = -3856287072859246564L;
    /**
     * 参数
     */
    private BillShowParameter parameter;
    /**
     * 是否取消后续操作
     */
    private boolean cancel;

    /**
     * 构造函数：
     * @param source 显示单据的实例
     * @param parameter 参数
     */
    public BeforeShowBillFormEvent(Object source, BillShowParameter parameter) {
        // The parameter is stored by reference, so a handler that edits it changes the object the
        // caller reads back afterwards.
        super(source);
        this.parameter = parameter;
    }

    /**
     * 获得参数
     * @return
     */
    public BillShowParameter getParameter(){
        return parameter;
    }

    /**
     * 查询是否设置过属性值，取值true时，取消后续操作
     * @return true表示取消后续操作
     */
    public boolean isCancel() {
        return cancel;
    }

    /**
     * 设置属性值，true表示取消后续操作
     * @param cancel 属性值
     */
    public void setCancel(boolean cancel) {
        // Only the flag is recorded here; acting on it is left to the code that raised the event.
        this.cancel = cancel;
    }
}
