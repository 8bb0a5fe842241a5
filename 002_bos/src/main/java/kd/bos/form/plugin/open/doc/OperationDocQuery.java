/*
 * Documents the query operation as a Get-style URL with select, filter and access_token
 * placeholders. It replaces the generic argument description with a guide to the filter syntax.
 */
package kd.bos.form.plugin.open.doc;

import kd.bos.dataentity.resource.ResManager;

public class OperationDocQuery extends OperationDoc {


    /**
     * Shadows the parent's private constant with the same value for this class's own lookups.
     */
    private static final String BOS_FORM_BUSINESS = "bos-form-business";


    @Override
    protected String getUseDesc() {
        return ResManager.loadKDString("单据查询","OperationDocQuery_0",BOS_FORM_BUSINESS, new Object[0]);
    }


    @Override
    public String getInvokeOperate() {
        return "query";
    }

    @Override
    public String getUrl() {

        // For entity demo_bill this yields base +
        // kapi/sys/demo_bill/query?select={fields}&filter={filter}&access_token={access_token}.
        // The braces stay literal for the reader to fill in.
        return getInvokeBaseUrl().concat("kapi/sys/")
                .concat(getEntityNumber()).concat("/")
                .concat(getInvokeOperate())
                .concat("?select={fields}&filter={filter}&access_token={access_token}");
    }

    @Override
    public String getInvokeArgsDesc() {

        // Rebuilt on each call rather than cached, so any value passed to setInvokeArgsDesc is
        // ignored here. Lines are separated by CRLF. The headings are localized, while the
        // operator table lines are fixed text pairing a code with its symbol, for example EQ with
        // =. A blank line sits before and after the table.
        StringBuilder sb = new StringBuilder();

        sb.append(ResManager.loadKDString("过滤表达式：","OperationDocQuery_1",BOS_FORM_BUSINESS, new Object[0]));
        sb.append("\r\n");
        sb.append(ResManager.loadKDString("{filter}：结构 {exp} and|or ({exp} and|or {exp})","OperationDocQuery_2", BOS_FORM_BUSINESS, new Object[0]));
        sb.append("\r\n");
        sb.append(ResManager.loadKDString("{exp}：基本格式 {field} {op} {value}","OperationDocQuery_3",BOS_FORM_BUSINESS, new Object[0]));
        sb.append("\r\n");
        sb.append(ResManager.loadKDString("{field}：字段名","OperationDocQuery_4",BOS_FORM_BUSINESS, new Object[0]));
        sb.append("\r\n");
        sb.append(ResManager.loadKDString("{op}:比较符，支持的比较符如下","OperationDocQuery_5",BOS_FORM_BUSINESS, new Object[0]));
        sb.append("\r\n");
        sb.append("\r\n");
        sb.append("EQ =（不区分大小写）//等于");
        sb.append("\r\n");
        sb.append("NQ != //不等");
        sb.append("\r\n");
        sb.append("BT >  //大于");
        sb.append("\r\n");
        sb.append("LT < //小于");
        sb.append("\r\n");
        sb.append("BQ >= //大于等于");
        sb.append("\r\n");
        sb.append("LQ <= //小于等于");
        sb.append("\r\n");
        sb.append("IN in //包含");
        sb.append("\r\n");
        sb.append("NI not in //不包含");
        sb.append("\r\n");
        sb.append("CS like //字符串的模糊匹配");
        sb.append("\r\n");
        sb.append("BG like //字符串开始位置匹配");
        sb.append("\r\n");
        sb.append("\r\n");
        sb.append(ResManager.loadKDString("{value} :比较值","OperationDocQuery_6",BOS_FORM_BUSINESS, new Object[0]));

        return sb.toString();
    }
}
