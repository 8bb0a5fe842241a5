package kd.bos.form;

import kd.bos.form.events.ClosedCallBackEvent;

/**
 * 弹出页面关闭后回调接口
 *
 */
public interface ICloseCallBack {
    /**
     * 关闭回调。
     * @param closedCallBackEvent 关闭事件
     */
    void closedCallBack(ClosedCallBackEvent closedCallBackEvent);
}
