/*
 * Describes one open-API operation on an entity and renders it two ways: getResultStr returns a
 * text document with CRLF line breaks, and getDecJsonDesc copies the same values into an
 * OperationDocDesc. Both read each part through overridable getters, so a subclass that overrides
 * getUrl, getInvokeType or getUseDesc changes both outputs. A text getter with no set value loads
 * a localized default on first use and caches it in the field. getResult and getResultDesc instead
 * create empty mutable containers on first use, which callers fill in place.
 */
package kd.bos.form.plugin.open.doc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.url.UrlService;

public class OperationDoc {

    /**
     * Resource project name passed to every ResManager lookup in this class.
     */
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    // 用途说明
    private String useDesc;
    // 请求方式
    private String invokeType;
    // 请求地址
    private String url;
    // 单据标识
    private String entityNumber;
    // 操作标识
    private String invokeOperate;
    // 请求数据
    private String invokeData;
    /**
     * Structured request body returned by getInvokeDataJSON. It reaches OperationDocDesc only when
     * the text form invokeData is non-null.
     */
    private Map<String, Object> inputData;
    // 参数说明
    private String invokeArgsDesc;
    // 字段信息
    protected List<Map<String, Object>> propDesc;
    // 返回结果
    private Map<String, Object> result;
    // 返回结果说明
    private List<Map<String, Object>> resultDesc;

    protected String getUseDesc() {
        // Loads the default once and caches it. Setting null makes the next call load it again.
        if (useDesc == null) {
            useDesc = ResManager.loadKDString("用途说明描述", "OperationDoc_0", BOS_FORM_BUSINESS, new Object[0]);
        }
        return useDesc;
    }

    protected void setUseDesc(String useDesc) {
        this.useDesc = useDesc;
    }

    protected String getInvokeType() {
        // With no value set, the request method is reported as Post. Subclasses for read
        // operations override this to return Get.
        if (invokeType == null) {
            invokeType = "Post";
        }
        return invokeType;
    }

    protected void setInvokeType(String invokeType) {
        this.invokeType = invokeType;
    }

    protected String getUrl() {
        if (url == null) {
            url = ResManager.loadKDString("请求地址", "OperationDoc_1", BOS_FORM_BUSINESS, new Object[0]);
        }
        return url;
    }

    protected void setUrl(String url) {
        this.url = url;
    }

    protected String getInvokeBaseUrl() {
        String clientUrl = UrlService.getDomainContextUrl();
        StringBuilder urlWithEncodedParams = new StringBuilder(clientUrl);
        if (!clientUrl.trim().endsWith("/")) {
            urlWithEncodedParams.append("/");
        }
        return urlWithEncodedParams.toString();
    }

    /**
     * Has no default. Subclasses concat this into their URL, so it must be set before getUrl runs,
     * or String.concat throws NullPointerException.
     */
    protected String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    protected String getInvokeOperate() {
        return invokeOperate;
    }

    public void setInvokeOperate(String invokeOperate) {
        this.invokeOperate = invokeOperate;
    }

    protected String getInvokeData() {
        return invokeData;
    }

    public Map<String, Object> getInvokeDataJSON() {
        return this.inputData;
    }

    protected void setInvokeData(String invokeData) {
        this.invokeData = invokeData;
    }

    protected String getInvokeArgsDesc() {
        if (invokeArgsDesc == null) {
            invokeArgsDesc = ResManager.loadKDString("请求参数说明", "OperationDoc_2", BOS_FORM_BUSINESS, new Object[0]);
        }
        return invokeArgsDesc;
    }

    protected void setInvokeArgsDesc(String invokeArgsDesc) {
        this.invokeArgsDesc = invokeArgsDesc;
    }

    protected List<Map<String, Object>> getPropDesc() {
        return this.propDesc;
    }

    public Map<String, Object> getResult() {
        // Creates the map once and returns the same instance afterwards, so entries added through
        // this getter show up in getDecJsonDesc.
        if (result == null) {
            result = new HashMap<>();
        }

        return result;
    }

    public List<Map<String, Object>> getResultDesc() {
        // Same lazy pattern as getResult: one list, created once and filled in place by callers.
        if (resultDesc == null) {
            resultDesc = new ArrayList<>();
        }

        return resultDesc;
    }

    /**
     * 生成帮助文档
     */
    private String doCreateTxtDoc() {

        // Sections are joined with CRLF. The request-data section is written only when invokeData
        // is non-null, so its line break is added inside that branch. The example and return
        // sections use fixed localized placeholder text rather than the result fields.
        StringBuilder sb = new StringBuilder();

        sb.append(ResManager.loadKDString("用途说明：", "OperationDoc_3", BOS_FORM_BUSINESS, new Object[0]).concat(getUseDesc()));
        sb.append("\r\n");
        sb.append(ResManager.loadKDString("请求方式：", "OperationDoc_4", BOS_FORM_BUSINESS, new Object[0]).concat(getInvokeType()));
        sb.append("\r\n");
        sb.append(ResManager.loadKDString("请求地址：", "OperationDoc_5", BOS_FORM_BUSINESS, new Object[0]).concat(getUrl()));

        if (getInvokeData() != null) {
            sb.append("\r\n");
            sb.append(getInvokeDataTitle().concat(getInvokeData()));
        }

        sb.append("\r\n");
        sb.append(ResManager.loadKDString("参数说明：", "OperationDoc_6", BOS_FORM_BUSINESS, new Object[0]).concat(getInvokeArgsDesc()));
        sb.append("\r\n");
        sb.append("\r\n");
        sb.append(getUseDemoTitle().concat(ResManager.loadKDString("具体示例", "OperationDoc_7", BOS_FORM_BUSINESS, new Object[0])));
        sb.append("\r\n");
        sb.append(ResManager.loadKDString("返回结果：", "OperationDoc_8", BOS_FORM_BUSINESS, new Object[0]).concat(ResManager.loadKDString("返回结果", "OperationDoc_9", BOS_FORM_BUSINESS, new Object[0])));

        return sb.toString();
    }

    public OperationDocDesc getDecJsonDesc() {

        // Unlike the text form, this keeps the input map, the field list and the result containers
        // as objects rather than flattening them to text.
        OperationDocDesc desc = new OperationDocDesc();
        desc.setUseDesc(this.getUseDesc());
        desc.setRequestType(this.getInvokeType());
        desc.setRequestUrl(this.getUrl());
        // Input data is copied only when a text body was set. Otherwise the desc keeps a null
        // inputData.
        if (getInvokeData() != null) {
            desc.setInputData(this.getInvokeDataJSON());
        }
        desc.setPropDesc(this.getPropDesc());
        desc.setDesc(ResManager.loadKDString("对于基础资料类型参数  按id赋值效率会高，按number会对不存在的编码给出校验提示",
                "OperationDoc_10", BOS_FORM_BUSINESS, new Object[0]));
        desc.setDemo(ResManager.loadKDString("示例内容", "OperationDoc_11", BOS_FORM_BUSINESS, new Object[0]));
        desc.setResult(this.getResult());
        desc.setResultDesc(this.getResultDesc());

        return desc;
    }

    public String getResultStr() {
        // Rebuilds the text on every call, so later setter changes are reflected.
        return doCreateTxtDoc();

    }

    /**
     * Each title getter performs a fresh localized lookup on every call.
     */
    protected String getUseDescTitle() {
        return ResManager.loadKDString("用途说明：", "OperationDoc_3", BOS_FORM_BUSINESS, new Object[0]);
    }

    protected String getInvokeTypeTitle() {
        return ResManager.loadKDString("请求方式：", "OperationDoc_4", BOS_FORM_BUSINESS, new Object[0]);
    }

    protected String getUrlTitle() {
        return ResManager.loadKDString("请求地址：", "OperationDoc_5", BOS_FORM_BUSINESS, new Object[0]);
    }

    protected String getInvokeDataTitle() {
        return ResManager.loadKDString("请求Json数据：", "OperationDoc_12", BOS_FORM_BUSINESS, new Object[0]);
    }

    protected String getInvokeArgsDescTitle() {
        return ResManager.loadKDString("请求参数说明：", "OperationDoc_13", BOS_FORM_BUSINESS, new Object[0]);
    }

    protected String getUseDemoTitle() {
        return ResManager.loadKDString("请求示例：", "OperationDoc_14", BOS_FORM_BUSINESS, new Object[0]);
    }

    protected String getResponseTitle() {
        return ResManager.loadKDString("返回结果：", "OperationDoc_8", BOS_FORM_BUSINESS, new Object[0]);
    }

}
