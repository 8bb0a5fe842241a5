/*
 * Lets the user pick the organizations a layout scheme is allocated to, and saves one
 * bos_assignscheme record per chosen organization. The custom parameters carry the scheme key as
 * "schemeName", along with the form, app and cloud ids. Pressing OK first checks the organization
 * entry rows. It then queries bos_assignscheme for existing assignments of the same form to any
 * chosen organization with billtypeid 0. Only when none exist are the new records saved and the
 * form closed. Opening the organization F7 passes whether the organization function is locked,
 * based on the "mainOrgFunc" parameter.
 */
package kd.bos.form.plugin.layoutscheme;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Button;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * @Description: 分配界面选择组织
 */
public class SelectAllotOrgPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    // region 初始化
    // 组织分录f7
    private static final String ORG_NAME_FIELD = "orgnamefield";
    // 界面语言资源包
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    // 确定按钮
    private static final String BTN_OK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // OK clicks are routed to click, and the F7 listener on orgnamefield routes to
        // beforeF7Select.
        addClickListeners(BTN_OK);

        // 注册F7事件
        BasedataEdit basedataBillType = this.getControl(ORG_NAME_FIELD);
        basedataBillType.addBeforeF7SelectListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Button btn = (Button) evt.getSource();
        // Clicks from any other button reaching this handler are ignored.
        if (!BTN_OK.equals(btn.getKey())) {
            return;
        }

        IDataModel model = this.getModel();

        FormShowParameter showParameter = this.getView().getFormShowParameter();
        // The scheme's primary key arrives as "schemeName"; without it, nothing is validated or
        // saved.
        Object layoutSchemeId = showParameter.getCustomParam("schemeName");
        // 没有选定布局方案
        if (layoutSchemeId == null) {

            // 请选择需要分配的界面方案。
            this.getView().showTipNotification(ResManager.loadKDString("请选择需要分配的界面方案。", "SelectAllotOrgPlugin_0",
                    BOS_FORM_BUSINESS, new Object[0]));
            return;
        }
        // 用于检测重复数据
        DynamicObjectCollection entryList = model.getEntryEntity("orgentryentity");
        List<Object> orgIds = new ArrayList<>();
        // Rows are checked in order, and the first problem stops the click: either an empty
        // organization or one already seen. For example, rows A, B, A fail on the third row, and
        // the tip names A.
        for (DynamicObject obj : entryList) {
            DynamicObject orgNameField = obj.getDynamicObject(ORG_NAME_FIELD);
            // 请添加分配组织。
            if (null == orgNameField) {
                this.getView().showTipNotification(ResManager.loadKDString("请添加分配组织。", "SelectAllotOrgPlugin_1",
                        BOS_FORM_BUSINESS, new Object[0]));
                return;
            }
            if (orgIds.contains(orgNameField.getPkValue())) {
                // 组织：“
                this.getView().showTipNotification(ResManager.loadKDString("组织：“", "SelectAllotOrgPlugin_2", BOS_FORM_BUSINESS,
                        new Object[0]) + orgNameField.getString("name")
                        // ”重复选择，请删除重复数据。
                        + ResManager.loadKDString("”重复选择，请删除重复数据。", "SelectAllotOrgPlugin_3", BOS_FORM_BUSINESS,
                        new Object[0]));
                return;
            }
            orgIds.add(orgNameField.getPkValue());
        }

        // This is reached only when the entry has no rows at all, since a row with an empty
        // organization returns earlier.
        if (orgIds.isEmpty()) {

            // 请添加分配组织。
            this.getView().showTipNotification(ResManager.loadKDString("请添加分配组织。", "SelectAllotOrgPlugin_1",
                    BOS_FORM_BUSINESS, new Object[0]));
            return;
        }
        // 验证是否重复
        boolean isRepetition = checkRepetition(showParameter, orgIds);
        if (!isRepetition) {
            save(showParameter, entryList, layoutSchemeId);
        }

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String mainOrgFunc = (String) formShowParameter.getCustomParam("mainOrgFunc");
        FormShowParameter showParameter = beforeF7SelectEvent.getFormShowParameter();
        if (mainOrgFunc != null) {
            // When the caller supplies "mainOrgFunc", the F7 list is told to lock to that
            // organization function; otherwise it is told not to lock.
            showParameter.setCustomParam("islockfunc", true);
            showParameter.setCustomParam("orgFuncId", mainOrgFunc);

        } else {
            showParameter.setCustomParam("islockfunc", false);
        }
    }

    // endregion

    // region 私有方法
    private boolean checkRepetition(FormShowParameter showParameter, List<Object> orgIds) {
        boolean isRepetition = false;
        Object billFormId = showParameter.getCustomParam("formId");
        // Matches assignments whose scheme belongs to the same bill form, whose organization is
        // among the chosen ones and whose billtypeid is 0, whichever scheme they use.
        DynamicObject usedOrgLayoutSchemes[] = BusinessDataServiceHelper.load("bos_assignscheme",
                "id,layoutschemeid.id,layoutschemeid.number,layoutschemeid.name,orgid.id,orgid.name",
                new QFilter[]{new QFilter("layoutschemeid.formnumber", "=", billFormId),
                        new QFilter("orgid.id", "in", orgIds), new QFilter("billtypeid", "=", 0)});
        if (usedOrgLayoutSchemes.length > 0) {
            isRepetition = true;
            // One message is shown for each conflicting assignment, naming its organization and
            // scheme number, and the method returns true if any conflict exists.
            for (final DynamicObject usedOrgLayoutScheme : usedOrgLayoutSchemes) {
                final Object existOrgName = usedOrgLayoutScheme.get("orgid.name");
                final Object usedLayoutSchemeNumber = usedOrgLayoutScheme.get("layoutschemeid.number");
                this.getView()
                        .showMessage(
                                // 界面方案分配失败，
                                ResManager.loadKDString("界面方案分配失败，\r\n ", "SelectAllotOrgPlugin_4", BOS_FORM_BUSINESS,
                                        new Object[0])
                                        // 组织“
                                        + ResManager.loadKDString("组织“", "SelectAllotOrgPlugin_5", BOS_FORM_BUSINESS,
                                        new Object[0]) + existOrgName + "”"
                                        // 已经分配给界面方案“
                                        + ResManager.loadKDString("已经分配给界面方案“", "SelectAllotOrgPlugin_6",
                                        BOS_FORM_BUSINESS, new Object[0]) + usedLayoutSchemeNumber + "”。");

            }
        }

        return isRepetition;
    }

    private void save(FormShowParameter showParameter, DynamicObjectCollection entryList, Object layoutSchemeId) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("bos_assignscheme");
        // The allocation type comes from the "radiogroupfield" custom parameter and is copied
        // unchanged onto every record.
        Object type = showParameter.getCustomParam("radiogroupfield");
        String cloudId = (String) showParameter.getCustomParam("cloudId");
        String appId = (String) showParameter.getCustomParam("appId");
        List<DynamicObject> assignSchemes = new ArrayList<>(entryList.size());
        for (DynamicObject obj : entryList) {
            DynamicObject assignScheme = new DynamicObject(mainEntityType);
            // The include-sub-organization checkbox is stored as the string "1" or "0".
            String includeSubOrg = obj.getBoolean("includesuborg") ? "1" : "0";
            assignScheme.set("layoutschemeid", layoutSchemeId);
            assignScheme.set("type", type);
            assignScheme.set("cloudid", cloudId);
            assignScheme.set("appid", appId);
            assignScheme.set("createtime", new Date());
            // Creator and modifier are both set to the current user, and each record gets its own
            // creation time.
            assignScheme.set("creator", RequestContext.get().getUserId());
            assignScheme.set("modifier", RequestContext.get().getUserId());
            assignScheme.set("includesuborg", includeSubOrg);
            DynamicObject orgNameField = obj.getDynamicObject(ORG_NAME_FIELD);
            assignScheme.set("orgid", orgNameField.getPkValue());
            assignSchemes.add(assignScheme);
        }
        // All records are saved in one call; after that, the success confirm is shown and the form
        // closes.
        SaveServiceHelper.save(assignSchemes.toArray(new DynamicObject[0]));
        // 界面方案分配成功。
        this.getView().showConfirm(ResManager.loadKDString("界面方案分配成功。", "SelectAllotOrgPlugin_7", BOS_FORM_BUSINESS,
                new Object[0]), MessageBoxOptions.OK);
        this.getView().close();
    }
    // endregion

}
