/*
 * Documents the simple Get operations that take a list of entity numbers. The URL is the base,
 * then kapi/sys/, the entity, a slash and the operation, followed by numbers and access_token
 * placeholders.
 */
package kd.bos.form.plugin.open.doc;

public class OperationDocGetDefault extends OperationDoc {

    @Override
    public String getInvokeType() {
        return "Get";
    }

    @Override
    public String getUrl() {
        return getInvokeBaseUrl().concat("kapi/sys/")
                        .concat(getEntityNumber()).concat("/")
                        .concat(getInvokeOperate())
                        .concat("?numbers={numbers}&access_token={access_token}");
    }


}
