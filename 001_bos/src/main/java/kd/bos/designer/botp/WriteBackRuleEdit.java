/*
 * Backs the write-back rule editor form: it loads a rule by the id passed to the form, or builds a
 * blank one, and pushes the rule into the form. After binding, it works out from ISV ownership
 * whether the form is editable, then stores the rule as JSON in the page cache. On save it
 * rebuilds the rule from that cache, copies the form values back into it, validates it, writes it,
 * logs the operation and closes the form. All other toolbar, click, property and callback events
 * go to a lazily created WBRuleEventHandler.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CheckResult;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.botp.WriteBackRuleMetadata;
import kd.bos.metadata.botp.WriteBackRuleReader;
import kd.bos.metadata.botp.WriteBackRuleTemplate;
import kd.bos.metadata.botp.WriteBackRuleWriter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.TimeServiceHelper;

public class WriteBackRuleEdit extends AbstractFormPlugin {
    private static Log log = LogFactory.getLog(WriteBackRuleEdit.class);
    public static final String FormId_WriteBackRuleEdit = "botp_writebackruleedit";
    /**
     * Key of the custom show parameter holding the rule id; a blank or missing value opens a new
     * blank rule.
     */
    public static final String CustParam_RuleId = "ruleid";
    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";

    /**
     * The three helpers are created on first use, each bound to the current view and to this
     * plugin.
     */
    private WBRuleEventHandler eventHandler;
    private WBRuleSetHelper setHelper;
    private WBRuleGetHelper getHelper;
    /**
     * Set only in afterCreateNewData and read in afterBindData, so binding relies on creation
     * having run first on this instance; saving reads the page cache instead.
     */
    private WriteBackRuleMetadata ruleMetadata;

    private WBRuleEventHandler getEventHandler() {
        if (this.eventHandler == null) {
            this.eventHandler = new WBRuleEventHandler(getView(), this);
        }

        return this.eventHandler;
    }

    private WBRuleSetHelper getSetHelper() {
        if (this.setHelper == null) {
            this.setHelper = new WBRuleSetHelper(getView(), this);
        }

        return this.setHelper;
    }

    private WBRuleGetHelper getGetHelper() {
        if (this.getHelper == null) {
            this.getHelper = new WBRuleGetHelper(getView(), this);
        }

        return this.getHelper;
    }

    public void initialize() {
        super.initialize();

        // 注册事件监听
        this.addItemClickListeners(new String[]{"bar_main"});

        WBRuleEventHandler eventHandler = getEventHandler();
        eventHandler.initialize();
    }

    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // 反格式化UI
        String ruleId = (String) getView().getFormShowParameter().getCustomParam(CustParam_RuleId);

        // With an id, the stored rule is loaded; otherwise a blank template rule is stamped with
        // the current ISV, so afterBindData later treats it as the caller's own rule.
        if (StringUtils.isNotBlank(ruleId)) {
            WriteBackRuleReader reader = new WriteBackRuleReader();
            this.ruleMetadata = reader.loadMeta(ruleId, false);
        } else {
            WriteBackRuleTemplate template = new WriteBackRuleTemplate();
            this.ruleMetadata = template.CreateBlankRule();
            this.ruleMetadata.setIsv(ISVService.getISVInfo().getId());
        }

        WBRuleSetHelper setHelper = getSetHelper();
        // Copies the rule element's settings into the form controls; doSave reverses this through
        // WBRuleGetHelper.
        setHelper.setRule(this.ruleMetadata.getRuleElement());

        // devtype and masterid are shown as model fields; they are not part of the rule element.
        this.getModel().setValue("devtype", this.ruleMetadata.getDevType());
        this.getModel().setValue("masterid", this.ruleMetadata.getMasterId());
    }

    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // 作为金蝶新增，如果没有isv信息，需要设置
        String currentIsv = ISVService.getISVInfo().getId();
        // Only when the current ISV is "kingdee" is a rule with a blank ISV claimed. Other ISVs
        // leave it blank, so such a rule will usually fail the ownership test below.
        boolean isKingdee = StringUtils.equals(currentIsv, "kingdee");

        if (isKingdee && StringUtils.isBlank(this.ruleMetadata.getIsv())) {
            this.ruleMetadata.setIsv(currentIsv);
        }

        BillOperationStatus status;

        // Ownership picks the status: a matching ISV gives ADDNEW. Otherwise, for example current
        // "kingdee" and rule "abc", the status is EDIT, the warning label is filled in and the
        // "enable" field is locked.
        if (StringUtils.equals(currentIsv, this.ruleMetadata.getIsv())) {
            status = BillOperationStatus.ADDNEW;
        } else {
            status = BillOperationStatus.EDIT;
            Label lblIsv = getView().getControl("lblisv");
            lblIsv.setText(ResManager.loadKDString("本规则由其他开发商发布，请勿直接改动；可以扩展一个新分支后修改", "WriteBackRuleEdit_0", BOS_DESIGNER_PLUGIN));
            getView().setEnable(false, "enable");
        }

        IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
        // Removing first keeps a single setFormStatus action queued for the client.
        clientViewProxy.removeAction("setFormStatus");
        clientViewProxy.addAction("setFormStatus", status.getValue());

        getView().setVisible(status == BillOperationStatus.EDIT, "lblisv");

        // Cached after the ISV fix-up, so a claimed ISV is carried into the saved rule.
        this.putRuleToCache(this.ruleMetadata);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);

        // Save is handled here, matched without regard to case; every other item goes to the event
        // handler.
        if (evt.getItemKey().equalsIgnoreCase("btnsave")) {
            this.doSave();
        } else {
            WBRuleEventHandler eventHandler = getEventHandler();
            eventHandler.itemClick(evt);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        WBRuleEventHandler eventHandler = getEventHandler();
        eventHandler.click(evt);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        WBRuleEventHandler eventHandler = getEventHandler();
        eventHandler.closedCallBack(closedCallBackEvent);
    }

    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        WBRuleEventHandler eventHandler = getEventHandler();
        eventHandler.propertyChanged(e);
    }

    private void doSave() {
        // Reads the cached copy; null means afterBindData never cached a rule or the cache entry
        // is blank.
        WriteBackRuleMetadata ruleMetadata = this.getRuleFromCache();

        if (ruleMetadata == null) {
            getView().showTipNotification("规则元数据为空");
            return;
        }

        WBRuleGetHelper getHelper = getGetHelper();
        // Overwrites the cached rule element with the current form values before validation.
        getHelper.getRule(ruleMetadata.getRuleElement());

        // checkRule has already shown the reason, so nothing more is reported here.
        if (!this.checkRule(ruleMetadata.getRuleElement()))
            return;

        ruleMetadata.setModifierId(RequestContext.get().getUserId());
        ruleMetadata.setModifyDate(new Date());

        Map<String, Object> saveResult = WriteBackRuleWriter.save(ruleMetadata);

        // Expects the writer's result map to carry a Boolean under "success"; an optional
        // "message" overrides the default notification.
        boolean success = (Boolean) saveResult.get("success");
        String message = (String) saveResult.get("message");

        if (success) {
            // 写操作日志
            writeLog(ruleMetadata, ResManager.loadKDString("保存", "ConvertRuleEdit_64", BOS_DESIGNER_PLUGIN));

            if (StringUtils.isNotBlank(message))
                getView().showSuccessNotification(message);
            else
                getView().showSuccessNotification(ResManager.loadKDString("保存成功！", "WriteBackRuleEdit_1", BOS_DESIGNER_PLUGIN));

            // Hands true back to the opening form before closing, so the caller can refresh.
            getView().returnDataToParent(true);
            getView().close();
        } else {
            if (StringUtils.isNotBlank(message))
                getView().showTipNotification(message);
            else
                getView().showTipNotification(ResManager.loadKDString("保存失败！", "WriteBackRuleEdit_2", BOS_DESIGNER_PLUGIN));
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: source entity, target entity,
     * then the rule's own check, which runs only when isNormual is true.
     */
    private boolean checkRule(WriteBackRuleElement rule) {
        // 是否设置源单
        if (StringUtils.isBlank(rule.getSourceEntityNumber())) {
            getView().showTipNotification(ResManager.loadKDString("请设置源单", "WriteBackRuleEdit_3", BOS_DESIGNER_PLUGIN));
            return false;
        }

        // 是否设置目标单
        if (StringUtils.isBlank(rule.getTargetEntityNumber())) {
            getView().showTipNotification(ResManager.loadKDString("请设置目标单", "WriteBackRuleEdit_4", BOS_DESIGNER_PLUGIN));
            return false;
        }

        if (!rule.isNormual())
            return true;

        CheckResult checkResult = new CheckResult();
        // Collects all problems into checkResult rather than stopping at the first.
        rule.check(null, checkResult);

        if (checkResult.isPass())
            return true;

        // 弹出检查结果
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_rulecheckreport");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCaption(ResManager.loadKDString("规则启用检查失败，不允许保存！", "WriteBackRuleEdit_5", BOS_DESIGNER_PLUGIN));

        // The failed result is sent as JSON under "checkresult" to a modal report form, and saving
        // is refused.
        String json = SerializationUtils.toJsonString(checkResult);
        showParameter.setCustomParam("checkresult", json);

        getView().showForm(showParameter);

        return false;
    }

    private void putRuleToCache(WriteBackRuleMetadata ruleMetadata) {
        WriteBackRuleTemplate template = new WriteBackRuleTemplate();
        // The rule is stored under the page cache key "rule"; getRuleFromCache reads the same key
        // with the same template.
        String json = template.serializeToJSONString(ruleMetadata, null);

        this.getPageCache().put("rule", json);
    }

    private WriteBackRuleMetadata getRuleFromCache() {
        String json = this.getPageCache().get("rule");

        if (StringUtils.isBlank(json))
            return null;

        WriteBackRuleTemplate template = new WriteBackRuleTemplate();
        return (WriteBackRuleMetadata) template.deserializeFromJSONString(json, null);
    }

    /**
     * Records one operation-log entry for a rule. It does nothing for a null rule and otherwise
     * always writes, even if metadata lookup fails.
     */
    public static void writeLog(WriteBackRuleMetadata rule, String opName) {
        if (rule == null) {
            return;
        }

        ILogService logService = ServiceFactory.getService(ILogService.class);
        List<AppLogInfo> appLogInfoList = new ArrayList(10);
        MainEntityType targetMainType = null;

        // A failed lookup of the target entity is only logged, so the entry is still written, with
        // the default app id.
        try {
            targetMainType = EntityMetadataCache.getDataEntityType(rule.getRuleElement().getTargetEntityNumber());
        } catch (Throwable exp) {
            log.error("读取元数据失败", exp);
        }

        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
        String appNumber = targetMainType == null ? "" : targetMainType.getAppId();
        // A single space is used when there is no target metadata, the app number is empty or no
        // app info is found; otherwise the id is resolved from the target entity's app number.
        String appId = " ";
        if (StringUtils.isNotEmpty(appNumber)) {
            AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
            if (null != appInfo) {
                appId = appInfo.getId();
            }
        }

        logInfo.setBizAppID(appId);
        logInfo.setBizObjID("botp_writebackrule");
        logInfo.setOrgID(0L);
        logInfo.setOpTime(TimeServiceHelper.now());
        logInfo.setClientType(RequestContext.get().getClient());
        logInfo.setClientIP(RequestContext.get().getLoginIP());
        logInfo.setOpName(opName);

        // For example, rule name "R", id "123" and opName for save give "R(123)，保存成功".
        String msg = String.format(ResManager.loadKDString("%s(%s)，%s成功", "WriteBackRuleEdit_8",
                BOS_DESIGNER_PLUGIN), rule.getRuleElement().getName().toString(), rule.getId(), opName);
        logInfo.setOpDescription(msg);

        appLogInfoList.add(logInfo);

        // The batch always holds exactly this one entry.
        logService.addBatchLog(appLogInfoList);
    }
}
