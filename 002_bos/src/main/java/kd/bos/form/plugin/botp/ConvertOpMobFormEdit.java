/*
 * Runs a three-step mobile wizard for choosing what to draw from, ending in a list of source
 * bills. First it shows one radio per bill from the conversion parameter. Next it shows one radio
 * per visible conversion rule of the chosen bill. Then it calls the before-draw service for a
 * filter and display settings, and configures the mobile list with them; a finished selection is
 * returned to the parent view. Step state is kept in the page cache (chosen bill, rule id,
 * generated rule ids and the list settings as JSON), so initialize can rebuild the list on later
 * requests, while opParameter is read lazily from the "opparam" custom parameter.
 */
package kd.bos.form.plugin.botp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.runtime.BeforeDrawArgs;
import kd.bos.entity.botp.runtime.BeforeDrawOpResult;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.param.BillParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Steps;
import kd.bos.form.control.events.PullRefreshEvent;
import kd.bos.form.control.events.PullRefreshListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileList;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.events.EndSelectEvent;
import kd.bos.list.events.ListSelectedListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

public class ConvertOpMobFormEdit extends AbstractFormPlugin implements PullRefreshListener, ListSelectedListener {

    /**
     * Used to log a missing source bill at step two and to trace the create button.
     */
    private static Log log = LogFactory.getLog(ConvertOpMobFormEdit.class);

    /**
     * Page-cache key for a JSON list of the rule ids whose radio controls step one added, so the
     * back button can delete exactly those controls.
     */
    private static final String RULEID_LIST = "ruleIdList";
    /**
     * Page-cache keys for the chosen source bill, the chosen rule and the JSON map of list
     * settings; initialize restores the list from cache only when all three are non-blank.
     */
    private static final String SOURCE_BILL = "sourceBill";
    private static final String RULE_ID = "ruleId";
    private static final String MOB_FORM_SHOW_PARAMETER = "mobFormShowParameter";

    /**
     * Key of the Steps control that setStep drives with a zero-based index.
     */
    private static final String STEPSAP = "stepsap";
    /**
     * In the cached JSON map this entry is a DcJsonSerializer string, but in the
     * MobileFormShowParameter from doBeforeDraw it is the ListShowParameter object itself, which
     * is why initMobileList takes an isInit flag.
     */
    private static final String FILTER_PARAMETER = "listFilterParameter";
    private static final String PRIMARY_FIELD = "primaryField";
    private static final String SECOND_FIELD = "secondField";
    private static final String ICON_FIELD = "iconField";
    private static final String SHOW_MODAL = "showModal";
    private static final String PAGE_ROW = "pageRow";
    private static final String SHOW_FREQUENT = "showFrequent";

    /* 按钮 */
    private static final String CANCEL = "cancel";
    /**
     * Step one shows cancel and nextstep1, and step two shows upstep1 and nextstep2; create and
     * upstep2 are hidden by every visibility change here and never made visible.
     */
    private static final String UPSTEP_1 = "upstep1";
    private static final String NEXTSTEP_1 = "nextstep1";
    private static final String CREATE = "create";
    private static final String UPSTEP_2 = "upstep2";
    private static final String NEXTSTEP_2 = "nextstep2";

    /* 容器控件 */
    private static final String MTOOLBARAP = "mtoolbarap";
    /**
     * Made visible only when step two succeeds, and hidden again on first binding and on the back
     * button.
     */
    private static final String FLEXPANELAP = "flexpanelap";
    private static final String MOBILELISTAP = "mobilelistap";
    /* 动态表格项目-分录 */
    private static final String ENTRYENTITY = "entryentity";
    private static final String ENTRYENTITY1 = "entryentity1";

    /**
     * Card rows that receive the generated radio controls; the first holds bill radios and the
     * second holds rule radios.
     */
    private static final String CARDENTRYROW = "cardentryrowap";
    private static final String CARDENTRYROW1 = "cardentryrowap1";

    /**
     * Each generated radio of a panel shares one of these groups and uses its own id as its
     * option, so reading the group field yields the selected entity number or rule id.
     */
    private final String RADIOGROUPFIELD = "radiogroupfield";
    private final String RADIOGROUPFIELD1 = "radiogroupfield1";

    /**
     * Custom parameter that carries the ConvertOpParameter as JSON.
     */
    private static final String CUSTPARAM_OPPARAM = "opparam";
    /**
     * Key given to both generated panels; only the panel's items are added to the view, not the
     * panel itself.
     */
    private static final String PANELRADIO1 = "panelradio1";

    /**
     * Filled lazily by getConvertOpParamter; step two stores the chosen bill and rule on it before
     * writing it to the parent's cache.
     */
    private ConvertOpParameter opParameter;

    /**
     * Resource project used for the localized error messages.
     */
    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    /**
     * Rebuilds the mobile list configuration whenever the plugin is initialized. After step two
     * has cached its results, it restores the list from that cached map; otherwise it uses the
     * default source bill and the form's own custom parameters.
     */
    @Override
    public void initialize() {
        super.initialize();

        IPageCache pageCache = this.getPageCache();

        String sourceBill = pageCache.get(SOURCE_BILL);
        String ruleId = pageCache.get(RULE_ID);
        String paramStr = pageCache.get(MOB_FORM_SHOW_PARAMETER);

        if (StringUtils.isNotBlank(sourceBill) && StringUtils.isNotBlank(ruleId) && StringUtils.isNotBlank(paramStr)) {
            Map<String, Object> mobParamMap = SerializationUtils.fromJsonString(paramStr, Map.class);
            initMobileList(sourceBill, mobParamMap);
        } else {
            // In this branch the list filter custom parameter is expected to be a serialized
            // string, hence isInit is true.
            String defSourceBill = this.getConvertOpParamter().getDefSourceBill();
            FormShowParameter param = this.getView().getFormShowParameter();
            initMobileList(defSourceBill, param, true);
        }

    }

    /**
     * 初始化移动列表
     * 
     * @param formId
     * @param parameter
     */
    private void initMobileList(String formId, FormShowParameter parameter, boolean isInit) {
        // isInit true means the custom parameter holds a serialized string that must be
        // deserialized first. With isInit false it already holds the ListShowParameter object
        // built by doBeforeDraw. The page-row parameter must be present because it is unboxed to
        // int, while a missing modal or frequent flag defaults to false. Since doBeforeDraw never
        // sets the frequent flag, lists opened from step two always get showFrequent false.
        ListShowParameter listFilterParameter;
        if (isInit) {
            String listFilterParameterString = (String)parameter.getCustomParam(FILTER_PARAMETER);
            listFilterParameter = this.getListFilterParameter(listFilterParameterString);
        } else {
            listFilterParameter = (ListShowParameter)parameter.getCustomParam(FILTER_PARAMETER);
        }

        String primaryField = (String)parameter.getCustomParam(PRIMARY_FIELD);
        String secondField = (String)parameter.getCustomParam(SECOND_FIELD);
        String iconField = (String)parameter.getCustomParam(ICON_FIELD);
        Object modal = parameter.getCustomParam(SHOW_MODAL);
        boolean showModal = modal == null ? false : (boolean)modal;
        int pageRow = (int)parameter.getCustomParam(PAGE_ROW);
        Object isShowFrequent = parameter.getCustomParam(SHOW_FREQUENT);
        boolean showFrequent = isShowFrequent == null ? false : (boolean)isShowFrequent;
        showMobileList(formId, listFilterParameter, primaryField, secondField, iconField, showModal, pageRow, showFrequent);
    }

    /**
     * 初始化移动列表
     * 
     * @param formId
     * @param mobParamMap
     */
    private void initMobileList(String formId, Map<String, Object> mobParamMap) {
        // Same conversion as the parameter variant, but reading the JSON map cached by
        // doBeforeDraw, whose filter entry is always a serialized string.
        String listFilterParameterStr = (String)mobParamMap.get(FILTER_PARAMETER);
        ListShowParameter listFilterParameter = this.getListFilterParameter(listFilterParameterStr);
        String primaryField = (String)mobParamMap.get(PRIMARY_FIELD);
        String secondField = (String)mobParamMap.get(SECOND_FIELD);
        String iconField = (String)mobParamMap.get(ICON_FIELD);
        Object modal = mobParamMap.get(SHOW_MODAL);
        boolean showModal = modal == null ? false : (boolean)modal;
        int pageRow = (int)mobParamMap.get(PAGE_ROW);
        Object isShowFrequent = mobParamMap.get(SHOW_FREQUENT);
        boolean showFrequent = isShowFrequent == null ? false : (boolean)isShowFrequent;
        showMobileList(formId, listFilterParameter, primaryField, secondField, iconField, showModal, pageRow, showFrequent);
    }

    /**
     * 显示移动列表
     * 
     * @param formId
     * @param listFilterParameter
     * @param primaryField
     * @param secondField
     * @param iconField
     * @param showModal
     * @param pageRow
     * @param showFrequent
     */
    private void showMobileList(String formId, ListShowParameter listFilterParameter, String primaryField, String secondField,
        String iconField, boolean showModal, int pageRow, boolean showFrequent) {

        // Copies every setting onto the one mobile list control; multi-selection follows whatever
        // the filter parameter carries.
        MobileList mobileList = this.getControl(MOBILELISTAP);
        mobileList.setMulti(listFilterParameter.isMultiSelect());
        mobileList.setBillFormId(formId);
        mobileList.setListShowParameter(listFilterParameter);

        mobileList.setPrimaryField(primaryField);
        mobileList.setSecondField(secondField);
        mobileList.setIconField(iconField);
        mobileList.setShowModal(showModal);
        mobileList.setPageRow(pageRow);
        mobileList.setShowFrequent(showFrequent);
    }

    @Override
    public void click(EventObject evt) {
        // Each branch tests a distinct key, so at most one of them runs per click.
        super.click(evt);
        Control srcCtrl = (Control)evt.getSource();
        if (NEXTSTEP_1.equalsIgnoreCase(srcCtrl.getKey())) {
            // The step indicator moves before validation, so with nothing selected it shows step
            // two while the error is raised.
            this.setStep(1);
            opParameter = this.getConvertOpParamter();
            // 获取源单据的编码，生成规则控制项列表
            String entityNumber = (String)this.getModel().getValue(RADIOGROUPFIELD);
            if (StringUtils.isBlank(entityNumber)) {
                // 请选择源单据
                this.getView().showErrorNotification(
                    ResManager.loadKDString("请选择源单据！", "ChoiceBillTypePlugin_0", BOS_FORM_BUSINESS));
                return;
            }
            // Cached because later requests (step two and initialize) read the chosen bill from
            // the page cache rather than from this request.
            this.getPageCache().put(SOURCE_BILL, entityNumber);
            // Creating the rule panel also records the rule ids in the cache and resets each
            // rule's item value to 0.
            FlexPanelAp flexPanelAp = this.createRuleFlexPanel(entityNumber);
            this.creatRadioPanel(flexPanelAp, CARDENTRYROW1);
            this.getView().setVisible(Boolean.FALSE, ENTRYENTITY, CANCEL, NEXTSTEP_1, CREATE, UPSTEP_2);
            this.getView().setVisible(Boolean.TRUE, ENTRYENTITY1, UPSTEP_1, NEXTSTEP_2);
        }
        // Second step: validate the chosen rule, run the before-draw check, configure the list and
        // report the choice back to the parent.
        if (NEXTSTEP_2.equalsIgnoreCase(srcCtrl.getKey())) {
            this.setStep(2);
            // 获取选中的转换规则
            String ruleNumber = (String)this.getModel().getValue(RADIOGROUPFIELD1);
            if (StringUtils.isBlank(ruleNumber)) {
                // 请选择转换规则
                this.getView().showErrorNotification(
                    ResManager.loadKDString("请选择转换规则！", "ChoiceBillTypePlugin_1", BOS_FORM_BUSINESS));
                return;
            }
            // Cached together with the list settings written by doBeforeDraw, so initialize can
            // later restore the list.
            this.getPageCache().put(RULE_ID, ruleNumber);
            opParameter = this.getConvertOpParamter();
            // 获取源单据标识，启动移动选单
            String sourceBill = this.getPageCache().get(SOURCE_BILL);
            // Guards against reaching this step without step one having stored a bill.
            if (sourceBill == null) {
                log.error("please select sourcebill...");
                this.getView()
                    .showErrorNotification(ResManager.loadKDString("请选择源单据！", "ChoiceBillTypePlugin_0", BOS_FORM_BUSINESS));
                return;
            }

            // Returns null only after an error notification has been shown, so returning here
            // needs no further message.
            MobileFormShowParameter mobFormShowParameter = this.doBeforeDraw(sourceBill, ruleNumber, opParameter);
            if (mobFormShowParameter == null) {
                // 下拉前检查失败，错误提示已显示
                return;
            }
            // isInit false because doBeforeDraw placed the ListShowParameter object itself in the
            // custom parameter.
            this.initMobileList(sourceBill, mobFormShowParameter, false);

            opParameter.setDefSourceBill(sourceBill);
            opParameter.setDefRuleId(ruleNumber);

            // The parent passes the cache key as callBackActionId and receives the updated
            // parameter, now holding the chosen bill and rule, under it in its own page cache; a
            // parent view is required.
            String callBackActionId = (String)this.getView().getFormShowParameter().getCustomParam("callBackActionId");
            IPageCache pageCache = this.getView().getParentView().getService(IPageCache.class);
            pageCache.put(callBackActionId, SerializationUtils.toJsonString(opParameter));

            this.getView().setVisible(Boolean.TRUE, FLEXPANELAP);
            this.getView().updateView(FLEXPANELAP);
            // Hides every wizard control and the toolbar, leaving only the list panel visible.
            this.getView().setVisible(Boolean.FALSE,
                ENTRYENTITY1, CANCEL, UPSTEP_1, NEXTSTEP_1, CREATE, UPSTEP_2, NEXTSTEP_2, MTOOLBARAP);
            this.getModel().updateCache();
        }
        // Back to step one: removes the rule radios by the ids cached at step one, so a later step
        // one does not add duplicates; it relies on step one having stored that list.
        if (UPSTEP_1.equalsIgnoreCase(srcCtrl.getKey())) {
            Container radioPanel = getView().getControl(CARDENTRYROW1);
            String ruleIds = this.getPageCache().get(RULEID_LIST);
            List<String> ruleIdList = (List<String>)SerializationUtils.fromJsonString(ruleIds, List.class);
            for (String ruleId : ruleIdList) {
                radioPanel.deleteControls(ruleId);
            }
            this.setStep(0);
            this.getView().setVisible(Boolean.FALSE, FLEXPANELAP, ENTRYENTITY1, UPSTEP_1, CREATE, UPSTEP_2, NEXTSTEP_2);
            this.getView().setVisible(Boolean.TRUE, ENTRYENTITY, CANCEL, NEXTSTEP_1);
            this.getView().updateView(MTOOLBARAP);
            this.getView().updateView(ENTRYENTITY1);
            // Marking the model changed and refreshing its cache keeps the removal and the group
            // values in step with the rebuilt view.
            this.getModel().setDataChanged(true);
            this.getModel().updateCache();
        }
        // This branch only logs the current selections; no conversion is started here.
        if (CREATE.equalsIgnoreCase(srcCtrl.getKey())) {
            // 获取选中的源单据编码
            String entityNumber = (String)this.getModel().getValue(RADIOGROUPFIELD);
            // 获取选中的转换规则
            String ruleNumber = (String)this.getModel().getValue(RADIOGROUPFIELD1);
            log.info("移动选单-源单编码：" + entityNumber + ", 转换规则ID：" + ruleNumber);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // A new form always starts at the first step.
        this.setStep(0);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Bill radios are regenerated on each binding from the conversion parameter, and the
        // later-step controls are hidden.
        super.beforeBindData(e);
        FlexPanelAp flexPanel = this.createTypeFlexPanel();
        this.creatRadioPanel(flexPanel, CARDENTRYROW);
        this.getModel().updateCache();
        this.getView().setVisible(Boolean.FALSE, FLEXPANELAP, UPSTEP_1, CREATE, UPSTEP_2, NEXTSTEP_2);
        this.getView().setVisible(Boolean.TRUE, CANCEL, NEXTSTEP_1);
    }

    private void creatRadioPanel(FlexPanelAp dynamicPanel, String cardentryrow) {
        // createControl turns the designer panel into runtime metadata; only its "items" list is
        // added, so the radios sit directly in the target card row.
        Container radioPanel = this.getView().getControl(cardentryrow);
        Map<String, Object> runtimeMeta = dynamicPanel.createControl();
        List<Map<String, Object>> runtimeRadios = (List<Map<String, Object>>)runtimeMeta.get("items");
        radioPanel.addControls(runtimeRadios);
    }

    @Override
    public void registerListener(EventObject e) {
        // Row selection in the mobile list ends in endSelect; the click keys are literals matching
        // the button constants, so a renamed key must change in both places.
        super.registerListener(e);
        MobileList mobileList = this.getControl(MOBILELISTAP);
        mobileList.addListSelectedListener(this);
        this.addClickListeners("nextstep1", "nextstep2", "cancel", "upstep1", "upstep2", "create");
    }

    public void pullRefesh(PullRefreshEvent pullRefreshEvent) {

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
    }

    private ConvertOpParameter getConvertOpParamter() {
        // Parses the custom parameter once and then reuses the field; without that parameter a
        // fresh Push-type parameter is created.
        if (opParameter == null) {
            String opParamJson = (String)this.getView().getFormShowParameter().getCustomParam(CUSTPARAM_OPPARAM);
            if (StringUtils.isNotBlank(opParamJson)) {
                opParameter = SerializationUtils.fromJsonString(opParamJson, ConvertOpParameter.class);
            } else {
                opParameter = new ConvertOpParameter();
                opParameter.setOpType(ConvertOpType.Push);
            }
        }
        return opParameter;
    }

    private FlexPanelAp createTypeFlexPanel() {
        // Builds one radio per ConvertBill, keyed by its entity number and grouped under
        // RADIOGROUPFIELD, so the group's value is the chosen bill's entity number.
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setKey(PANELRADIO1);
        ConvertOpParameter convertOpParamter = this.getConvertOpParamter();
        List<ConvertBill> convertBills = convertOpParamter.getBills();
        for (ConvertBill convertBill : convertBills) {
            String key = UUID.randomUUID().toString();
            String entityNumber = convertBill.getEntityNumber();
            String entityName = convertBill.getEntityName();
            CardEntryFieldAp radioAp = this.getRadioField(entityNumber, entityName, RADIOGROUPFIELD);
            headPanelAp.getItems().add(radioAp);
        }
        return headPanelAp;
    }

    private FlexPanelAp createRuleFlexPanel(String entityNumber_sel) {
        // Only the bill whose entity number matches the choice contributes, and only its visible
        // rules. Example: rules A (visible), B (hidden) and C (visible) give radios A and C, and
        // the cached id list becomes ["A","C"]. With no match or no rules the cached list is
        // empty.
        FlexPanelAp headPanelAp = new FlexPanelAp();
        headPanelAp.setKey(PANELRADIO1);
        ConvertOpParameter convertOpParamter = this.getConvertOpParamter();
        List<ConvertBill> convertBills = convertOpParamter.getBills();
        List<String> ruleIdList = new ArrayList<String>(10);
        for (ConvertBill convertBill : convertBills) {
            String entityNumber = convertBill.getEntityNumber();
            if (entityNumber_sel.equals(entityNumber)) {
                List<ConvertOpRule> rules = convertBill.getRules();
                if (rules != null && rules.size() > 0) {
                    for (ConvertOpRule rule : rules) {
                        if (!rule.isVisibled()) {
                            continue;
                        }
                        String ruleId = rule.getRuleId();
                        String ruleName = rule.getRuleName();
                        CardEntryFieldAp radioAp = this.getRadioField(ruleId, ruleName, RADIOGROUPFIELD1);
                        headPanelAp.getItems().add(radioAp);
                        ruleIdList.add(ruleId);
                        this.getModel().setItemValueByID(ruleId, 0);
                    }
                }
            }
        }
        this.getPageCache().put(RULEID_LIST, SerializationUtils.toJsonString(ruleIdList));
        return headPanelAp;
    }

    private CardEntryFieldAp getRadioField(String id, String name, String radioGroup) {
        // The same id serves as control id, key and the radio's only option, so selecting it sets
        // the group value to that id; update events are fired so each selection reaches the
        // server.
        CardEntryFieldAp fieldAp = new CardEntryFieldAp();
        fieldAp.setId(id);
        fieldAp.setKey(id);
        fieldAp.setName(new LocaleString(name));
        fieldAp.setHeight(new LocaleString("48px"));
        fieldAp.setWidth(new LocaleString("100%"));
        fieldAp.setFireUpdEvt(true);
        fieldAp.setAutoWrap(false);
        RadioField rf = new RadioField();
        rf.setId(id);
        rf.setKey(id);
        rf.setName(new LocaleString(name));
        rf.setItems(id);
        rf.setGroup(radioGroup);
        fieldAp.setField(rf);

        return fieldAp;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Closes this wizard whenever a form it opened is closed.
        super.closedCallBack(closedCallBackEvent);
        this.getView().close();
    }

    private void setStep(int step) {
        // The step index is zero-based: 0 is choosing a bill, 1 is choosing a rule and 2 is the
        // list; status is always "process".
        Steps steps = this.getControl(STEPSAP);
        Map<String, Object> currentStepMap = new HashMap<>();
        currentStepMap.put("currentStep", step);
        currentStepMap.put("currentStatus", "process");
        steps.setCurrentStep(currentStepMap);
    }

    private ListShowParameter getListFilterParameter(String serializeString) {
        // The serializer must know all four types to rebuild nested list parameters and selected
        // rows; this set mirrors serializeListShowParameter, and both must stay in step.
        List<IDataEntityType> dataEntityTypes = new ArrayList<>(10);
        dataEntityTypes.add(OrmUtils.getDataEntityType(ListShowParameter.class));
        dataEntityTypes.add(OrmUtils.getDataEntityType(MobileListShowParameter.class));
        dataEntityTypes.add(OrmUtils.getDataEntityType(ListSelectedRowCollection.class));
        dataEntityTypes.add(OrmUtils.getDataEntityType(ListSelectedRow.class));
        DcJsonSerializer dcJsonSerializer = new DcJsonSerializer(dataEntityTypes);
        return (ListShowParameter)dcJsonSerializer.deserializeFromString(serializeString, null);
    }

    @Override
    public void endSelect(EndSelectEvent evt) {
        // Passes the selected rows back to the parent and then closes this form.
        this.getView().returnDataToParent(evt.getData());// 将数据传出
        this.getView().close();// 关闭模态表单
    }

    /**
     * Asks the conversion service whether drawing is allowed and gets the filter to use. It then
     * builds the list parameter and the display settings from the source bill's mobile
     * configuration. The result is returned as a show parameter and also cached as a JSON map so
     * initialize can rebuild it later.
     */
    private MobileFormShowParameter doBeforeDraw(String sourceEntityNumber, String ruleId, ConvertOpParameter opParameter) {

        // 执行下拉接口，拿到过滤条件filter
        BeforeDrawArgs args = new BeforeDrawArgs();
        args.setSourceEntityNumber(sourceEntityNumber);
        args.setTargetEntityNumber(opParameter.getEntityNumber());
        args.setTargetPageId(opParameter.getTargetBillPageId());
        args.setRuleId(ruleId);
        // The caller's custom parameters are passed on to the before-draw service unchanged.
        args.getCustomParams().putAll(opParameter.getCustomParams());

        ConvertOperationResult opResult = ConvertServiceHelper.beforeDraw(args);
        BeforeDrawOpResult result = (BeforeDrawOpResult)opResult;
        if (!result.isSuccess()) {
            this.getView().showErrorNotification(result.getMessage());
            return null;
        }

        String filter = result.getDrawFilter();
        // DrawLayout字段不为空展示动态新建列表，反之展示传入的源单据列表
        String sourceFormId = StringUtils.isNotBlank(result.getDrawSourceLayout()) ? result.getDrawSourceLayout() : sourceEntityNumber;
        ListShowParameter showParameter = ShowFormHelper.createShowListForm(sourceFormId, true); // 使用系统的弹出框
        showParameter.getCustomParams().put("isIgnoreLicense", true);// 忽略许可强制开启
        showParameter.getListFilterParameter().setQFilter(filter);
        // When the service lists selected entities, the last one becomes the list's selection
        // entity and row merging is switched off.
        if (result.getDrawSelectedEntity().size() > 0) {
            String selectEntity = result.getDrawSelectedEntity().get(result.getDrawSelectedEntity().size() - 1);
            showParameter.getListFilterParameter().setSelectEntity(selectEntity);
            showParameter.getCustomParams().put("ismergerows", false);
        }

        // 源单主组织不为空时按组织隔离
        if (result.getSrcMainOrgId() != null) {
            showParameter.setIsolationOrg(true);
            showParameter.setUseOrgId(result.getSrcMainOrgId());
        } else {
            // 不按组织隔离
            showParameter.setIsolationOrg(false);
        }

        // 获取移动列表配置信息
        BillParam billParam = ParameterHelper.getBillParam(sourceEntityNumber);
        String primaryField = billParam.getMobileListF7Config().getPrimaryField();
        String secondField = billParam.getMobileListF7Config().getSecondField();
        String iconField = billParam.getMobileListF7Config().getIconField();
        boolean showModel = billParam.getMobileListF7Config().isShowModal();
        int pageRow = billParam.getMobileListF7Config().getPageRow();
        // With no configured primary field, the bill number field becomes primary and the main
        // organization field secondary; the icon field stays as configured.
        if (StringUtils.isBlank(primaryField)) {
            BillEntityType srcMainType = (BillEntityType)EntityMetadataCache.getDataEntityType(sourceEntityNumber);
            primaryField = srcMainType.getBillNo();
            secondField = srcMainType.getMainOrg();
        }

        // Values are set twice: as objects on the parameter used right away, and as a map with the
        // filter serialized for the page cache.
        MobileFormShowParameter para = new MobileFormShowParameter();
        HashMap<String, Object> paramMap = new HashMap<>();
        para.setCaption(MOB_FORM_SHOW_PARAMETER);
        // Floating by default, switched to modal when the configuration asks for it.
        para.getOpenStyle().setShowType(ShowType.Floating);

        if (showModel) {
            para.getOpenStyle().setShowType(ShowType.Modal);
        }

        para.setCustomParam(FILTER_PARAMETER, showParameter);
        para.setCustomParam(PRIMARY_FIELD, primaryField);
        para.setCustomParam(SECOND_FIELD, secondField);
        para.setCustomParam(ICON_FIELD, iconField);
        para.setCustomParam(SHOW_MODAL, showModel);
        para.setCustomParam(PAGE_ROW, pageRow);

        paramMap.put(FILTER_PARAMETER, this.serializeListShowParameter(showParameter));
        paramMap.put(PRIMARY_FIELD, primaryField);
        paramMap.put(SECOND_FIELD, secondField);
        paramMap.put(ICON_FIELD, iconField);
        paramMap.put(SHOW_MODAL, showModel);
        paramMap.put(PAGE_ROW, pageRow);

        // Read back by initialize together with the cached source bill and rule id.
        this.getPageCache().put(MOB_FORM_SHOW_PARAMETER, SerializationUtils.toJsonString(paramMap));

        return para;
    }

    private String serializeListShowParameter(ListShowParameter listShowParameter) {
        // Counterpart of getListFilterParameter, using the same four types so the string can be
        // deserialized there.
        List<IDataEntityType> dataEntityTypes = new ArrayList<>();
        dataEntityTypes.add(OrmUtils.getDataEntityType(ListShowParameter.class));
        dataEntityTypes.add(OrmUtils.getDataEntityType(MobileListShowParameter.class));
        dataEntityTypes.add(OrmUtils.getDataEntityType(ListSelectedRowCollection.class));
        dataEntityTypes.add(OrmUtils.getDataEntityType(ListSelectedRow.class));

        DcJsonSerializer dcJsonSerializer = new DcJsonSerializer(dataEntityTypes);
        return dcJsonSerializer.serializeToString(listShowParameter, null);
    }

}
