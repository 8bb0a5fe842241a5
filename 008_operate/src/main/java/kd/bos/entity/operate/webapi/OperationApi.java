/*
 * Base class for the web API operations, adding a way to raise the convert-pk event through the
 * view's bill plugin proxy.
 */
package kd.bos.entity.operate.webapi;

import kd.bos.bill.BillViewPluginProxy;
import kd.bos.bill.events.ConvertPkEvent;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.form.plugin.FormViewPluginProxy;

public abstract class OperationApi extends AbstractOperateWebApi {

	public void fireConvertPkEvent(ConvertPkEvent e) {
        // 通过单据插件代理触发主键转换事件
		BillViewPluginProxy pluginProxy = (BillViewPluginProxy) getView().getService(FormViewPluginProxy.class);
		pluginProxy.fireConvertPk(e);
    }
}
