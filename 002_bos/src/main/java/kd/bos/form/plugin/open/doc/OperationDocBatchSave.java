/*
 * Turns the save operation's documentation into its batch form and reports the operation as
 * batchsave. It wraps the parent's single example object in a one-element list.
 */
package kd.bos.form.plugin.open.doc;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;

public class OperationDocBatchSave extends OperationDocSave {

    @Override
    protected String getUseDesc()   {
        return ResManager.loadKDString("单据批量保存", "OperationDocBatchSave_0", "bos-form-business", new Object[0]);
    }

    @Override
    public String getInvokeOperate() {
        return "batchsave";
    }

    @Override
    protected void dealMetaData(StringBuilder sb)   {

        // Writes the example text as "datas":[ {…} ], with the parent's field text between the
        // braces as the array's only element.
        sb.append("\r\n\"datas\":[");
        sb.append("\r\n");
        sb.append("{");
        sb.append(getDataStr());
        sb.append("}");
        sb.append("\r\n");
        sb.append("]");
    }

    @Override
    public Object getDataObj() {

        List<Object> ods = new ArrayList<>();
        ods.add(super.getDataObj());
        return ods;
    }
}
