/*
 * Maps an operation key to the OperationDoc subclass that documents it.
 */
package kd.bos.form.plugin.open.doc;

public class OperationDocFactory {


    public static OperationDoc createOperationDoc(String operate) {

        OperationDoc operationDoc = null;
        // Switching on a String throws NullPointerException when operate is null. Only the shared
        // Get-style operations receive their key through setInvokeOperate, while load, query and
        // batchsave fix it in an overridden getter. Any other key, such as "print", yields a plain
        // OperationDoc with Post and the localized defaults.
        switch (operate) {
            case "load":
                operationDoc = new OperationDocLoad();
                break;
            case "query":
                operationDoc = new OperationDocQuery();
                break;
            case "save":
                operationDoc = new OperationDocSave();
                break;
            case "batchsave":
                operationDoc = new OperationDocBatchSave();
                break;
            case "audit":
            case "unaudit":
            case "delete":
            case "submit":
            case "enable":
            case "disable":
                operationDoc = new OperationDocGetDefault();
                operationDoc.setInvokeOperate(operate);
                break;
            default:
                // 返回默认
                operationDoc = new OperationDoc();
                break;
        }

        return operationDoc;
    }
}
