/*
 * Documents loading one record by number, using the fixed operation load and the Get method. Its
 * URL query string carries number and access_token placeholders. The use description is a fixed
 * localized string, so any value set through setUseDesc is ignored.
 */
package kd.bos.form.plugin.open.doc;

import kd.bos.dataentity.resource.ResManager;

public class OperationDocLoad extends OperationDoc {

    @Override
    public String getInvokeOperate() {
        return "load";
    }


    @Override
    public String getInvokeType() {
        return "Get";
    }

    @Override
    public String getUrl() {

        return getInvokeBaseUrl().concat("kapi/sys/")
                .concat(getEntityNumber()).concat("/")
                .concat(getInvokeOperate())
                .concat("?number={number}&access_token={access_token}");
    }

    @Override
    protected String getUseDesc() {
        return ResManager.loadKDString("单据加载", "OperationDocLoad_0", "bos-form-business", new Object[0]);
    }
}
