/*
 * Shows convert rules in a list where the enabled column only ever holds "0" or "1", and replaces
 * the default hyperlink popup with the convert rule form. On a hyperlink click, the row's primary
 * key reloads the rule record. Its source and target entity numbers and the key go to
 * showRuleForm, which opens the form in a new main tab.
 */
package kd.bos.designer.botp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class ConvertRuleListPlugin extends AbstractListPlugin {

    public static final String ParamKey_SourceBill = "SourceBill";
    public static final String ParamKey_TargetBill = "TargetBill";
    private static final String FORMID_CONVERT_RULE = "botp_convertrule";
    public static final String ParamKey_RuleId = "ruleId";
    private static final String KEY_ENABLED = "enabled";

    @Override
    public void beforePackageData(BeforePackageDataEvent e){
        //Botp只存在0和1 其他禁止或启用的状态都需要改为启用
        DynamicObjectCollection datas = e.getPageData();
        // Nothing to normalize when the page carries no data.
        if (datas == null)
            return;
        for (DynamicObject data : datas){
            //只有0视为禁用
            if (!StringUtils.equals("0", data.getString(KEY_ENABLED))){
                //默认设置为1
                data.set(KEY_ENABLED, "1");
            }
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // 取消系统自带的超链接事件弹出
        args.setCancel(true);

        // The cancel above runs before this check, so clicks of any other event type open nothing
        // at all.
        if(!(args.getHyperLinkClickEvent() instanceof BillListHyperLinkClickEvent)) {
            return;
        }

        BillList billList = (BillList)args.getHyperLinkClickEvent().getSource();
        ListSelectedRow row = ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow();
        Object pkValue = row.getPrimaryKeyValue();
        // Matching on the list entity's primary key makes queryOne load just the clicked rule.
        QFilter[] filters = new QFilter[] {
                new QFilter(billList.getEntityType().getPrimaryKey().getName(),  "=",  pkValue)
        };

        DynamicObject dynamicObject = ORM.create().queryOne(billList.getEntityType().getName(), filters);

        // Dotted paths read the number of the referenced source and target entities.
        String sourceBill = dynamicObject.getString("sourceentitynumber.number");
        String targetBill = dynamicObject.getString("targetentitynumber.number");
        this.showRuleForm(sourceBill, targetBill, pkValue);
    }


    private void showRuleForm(String sourceBill, String targetBill, Object ruleId) {
        // No form is opened unless both entity numbers are present.
        if (StringUtils.isBlank(sourceBill) || StringUtils.isBlank(targetBill)) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        //显示单据转换规则表单
        showParameter.setFormId(FORMID_CONVERT_RULE);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Source, target and rule id are passed under the public ParamKey constants, with
        // checkRightAppId added to the same parameter map.
        showParameter.setCustomParam(ParamKey_SourceBill, sourceBill);
        showParameter.setCustomParam(ParamKey_TargetBill, targetBill);
        showParameter.setCustomParam(ParamKey_RuleId, ruleId);
        showParameter.getCustomParams().put("checkRightAppId","bpm");
        getView().showForm(showParameter);
    }
}
