/*
 * Plain holder for the values that OperationDoc.getDecJsonDesc copies out, one field per
 * documentation section. Each field has a getter and a setter, with no validation or defaults.
 * Fields typed Object hold whatever structure the producer supplies: a map for input data and
 * result, lists of maps for the field and result descriptions, and a localized string for the
 * demo.
 */
package kd.bos.form.plugin.open.doc;

public class OperationDocDesc {

    private String useDesc;
    private String requestType;
    private String requestUrl;
    /**
     * Stays null when the documented operation has no request body text.
     */
    private Object inputData;
    private Object propDesc;
    private String desc;
    /**
     * Declared as Object although the shown producer always stores a localized string here.
     */
    private Object demo;
    private Object result;
    private Object resultDesc;

    public String getUseDesc() {
        return useDesc;
    }

    public void setUseDesc(String useDesc) {
        this.useDesc = useDesc;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public Object getInputData() {
        return inputData;
    }

    public void setInputData(Object inputData) {
        this.inputData = inputData;
    }

    public Object getPropDesc() {
        return propDesc;
    }

    public void setPropDesc(Object propDesc) {
        this.propDesc = propDesc;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Object getDemo() {
        return demo;
    }

    public void setDemo(Object demo) {
        this.demo = demo;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public Object getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(Object resultDesc) {
        this.resultDesc = resultDesc;
    }
}
