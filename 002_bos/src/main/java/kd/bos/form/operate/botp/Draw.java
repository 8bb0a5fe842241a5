/*
 * Runs the draw operation, which fills the bill being edited with data converted from source bills
 * the user selects. initialize reads the operation settings, beforeInvokeOperation checks the view
 * and builds a ConvertOpParameter holding the eligible source bills and rules, and invokeOperation
 * either opens the botp_convertop modal form or, when the form is hidden or the view is mobile,
 * calls doBeforeDraw to open the source list directly. doBeforeDraw stores the parameter as JSON
 * in the page cache under a generated action id. closedCallBack reads it back with that id and
 * calls doDraw, which runs the conversion and pushes the result into the bill model. The
 * opParameter field carries state between these steps, so buildParameter must run before
 * invokeOperation.
 */
package kd.bos.form.operate.botp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillView;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.BillTypeMapParser;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertRuleCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.BeforeDrawArgs;
import kd.bos.entity.botp.runtime.BeforeDrawOpResult;
import kd.bos.entity.botp.runtime.ConvertOpParameter;
import kd.bos.entity.botp.runtime.ConvertOpRule;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.BillParam;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.form.plugin.botp.ReleaseConvertDataMutexPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

public class Draw extends DefaultDynamicFormOperate implements ICloseCallBack {
  /**
   * A rule id equal to this value, compared case-insensitively, means no fixed rule; initialize
   * turns it into an empty defRuleId, and that also switches hideDrawForm off.
   */
  public static final String AllRule="@all";
  /**
   * Set by beforeInvokeOperation and read by invokeOperation; closedCallBack replaces it with the
   * copy deserialized from the page cache.
   */
  private ConvertOpParameter opParameter;
  /**
   * When true, the selection dialog is skipped and the source list opens at once for the
   * configured source bill and rule; buildParameter forces it to false on a mobile view.
   */
  private boolean hideDrawForm=false;
  
  public boolean isHideDrawForm() {
    return hideDrawForm;
  }


  public void setHideDrawForm(boolean hideDrawForm) {
    this.hideDrawForm = hideDrawForm;
  }


public String getDefSourceBill() {
    return defSourceBill;
  }


  public void setDefSourceBill(String defSourceBill) {
    this.defSourceBill = defSourceBill;
  }


  public String getDefRuleId() {
    return defRuleId;
  }


  public void setDefRuleId(String defRuleId) {
    this.defRuleId = defRuleId;
  }


private String defSourceBill="";
  private String defRuleId="";
  
  /**
   * Keys of entries that the draw clears before filling (an overwrite draw); a non-empty list
   * blocks drawing into a bill that was loaded from the database.
   */
  private List<String> clearEntrys=new ArrayList<>(0);
  private static final String BOS_FORM_BUSINESS = "bos-form-business";


public List<String> getClearEntrys() {
  return clearEntrys;
}


public void setClearEntrys(List<String> clearEntrys) {
  this.clearEntrys = clearEntrys;
}


@Override
  public void initialize(Map<String, Object> opParameter) {
    super.initialize(opParameter);
    @SuppressWarnings("unchecked")
    Map<String,Object> parameters= 
        (Map<String,Object>) opParameter.get("parameter");
    if (parameters==null)
      return;
    if (parameters.containsKey("hidedrawform")) {
      // The value must be a Boolean; the cast unboxes it.
      this.hideDrawForm=(boolean)parameters.get("hidedrawform");
    }
    if (parameters.containsKey("sourcebill")) {
      this.defSourceBill=(String)parameters.get("sourcebill");
      if (StringUtils.isBlank(defSourceBill))
        this.hideDrawForm=false;
    }
    if (parameters.containsKey("ruleid")) {
      this.defRuleId=(String)parameters.get("ruleid");
      if (StringUtils.equalsIgnoreCase(this.defRuleId, AllRule))
        this.defRuleId="";
      if (StringUtils.isBlank(defRuleId))
        this.hideDrawForm=false;
    }
    // A comma-separated list in which blank pieces are skipped, so "a,,b" adds a and b; keys are
    // appended to the current list.
    String entrykeys=(String)parameters.get("clearentrys");
    if (StringUtils.isNotBlank(entrykeys)) {
      String[] keys=entrykeys.split(",");
      for (String key: keys) {
        if (StringUtils.isNotBlank(key))
          this.clearEntrys.add(key);
      }
    }
  }


  @Override
  protected boolean beforeInvokeOperation(OperationResult result) {
    if (!super.beforeInvokeOperation(result))
      return false;
    if (!(getView() instanceof IBillView)) {
      getView().showTipNotification(ResManager.loadKDString("只允许在单据维护界面上执行选单","Draw_3",
                                                             BOS_FORM_BUSINESS));
      return false;
    }
    IBillView billView = (IBillView) getView();
    DynamicObject billObj = billView.getModel().getDataEntity();
    // getFromDatabase is true once the bill was loaded from storage, so clearing entries is
    // allowed only on a bill that has not been saved yet.
    if (!this.clearEntrys.isEmpty() && billObj.getDataEntityState().getFromDatabase()
        ) {
      getView().showTipNotification(ResManager.loadKDString("单据已经保存，不允许进行覆盖式选单",
                                                            "Draw_4",BOS_FORM_BUSINESS));
      return false;
    }
    // buildParameter can reset hideDrawForm for mobile views, so the hidden-form check below reads
    // the updated flag.
    this.opParameter = buildParameter();
    if (this.hideDrawForm) {
      if (StringUtils.isBlank(this.opParameter.getDefSourceBill())
          || StringUtils.isBlank(this.opParameter.getDefRuleId())) {
        getView().showTipNotification(ResManager
            .loadKDString("请先在选单操作上配置好源单、转换规则", "Draw_5",BOS_FORM_BUSINESS));
        return false;
      }
      // In hidden mode the bills list holds at most the one configured bill, and only when its
      // rule is enabled and matches by id; empty means that rule was not found enabled.
      if (this.opParameter.getBills().isEmpty()) {
        getView().showTipNotification(
            ResManager.loadKDString(
                "选单操作上指定的规则已经禁用，请修改选单操作，重新指定规则", "Draw_6",BOS_FORM_BUSINESS));
        return false;
      }
    }
    // In dialog mode an empty list means no source bill has an enabled rule that can draw for the
    // current bill type.
    if (this.opParameter.getBills().isEmpty()) {
      getView().showTipNotification(ResManager.loadKDString("没有找到正常启用的转换路线！",
                                                             "Draw_0", BOS_FORM_BUSINESS));
      return false;
    }
    return true;
  }

  @Override
  protected OperationResult invokeOperation() {
    if (this.hideDrawForm || getView() instanceof MobileBillView) {
      doBeforeDraw(this.opParameter);
    }else {
      String opParameterJson = SerializationUtils.toJsonString(this.opParameter);
      FormShowParameter showParameter=new FormShowParameter();
      showParameter.setFormId("botp_convertop");
      showParameter.getCustomParams().put("ServiceAppId", getView().getFormShowParameter().getServiceAppId());
      showParameter.getCustomParams().put("opparam", opParameterJson);
      showParameter.getOpenStyle().setShowType(ShowType.Modal);
      showParameter.setCaption(ResManager.loadKDString("选单", "Draw_2", BOS_FORM_BUSINESS));
      getView().showForm(showParameter);
    }
    return null;
  }

  @Override
  public void closedCallBack(ClosedCallBackEvent e) {
    if (e.getView()==null)
      return;
    setView(e.getView());
    if (e.getReturnData()==null)
       return;
    if (!(e.getReturnData() instanceof ListSelectedRowCollection))
      return;
    String actionId = e.getActionId();
    IPageCache pageCache = e.getView().getService(IPageCache.class);
    String opParameterJson = pageCache.get(actionId);
    if (StringUtils.isBlank(opParameterJson))
      return;
    this.opParameter=SerializationUtils.fromJsonString(opParameterJson, ConvertOpParameter.class);
    ListSelectedRowCollection rows= (ListSelectedRowCollection)e.getReturnData();
    doDraw(e.getView(), opParameter,rows);
  }

  @Override
  protected void afterInvokeOperation(OperationResult opResult) {
  }
  
  /**
   * Copies the default source bill, rule and clear entries into a new parameter. In hidden mode it
   * adds a single ConvertBill named by the source entity number, holding only the enabled rule
   * whose id equals defRuleId. Otherwise it adds every source bill that loadSourceBills keeps.
   * Option variables are copied into the custom params, which later reach the conversion service.
   */
  protected ConvertOpParameter buildParameter() {
    ConvertOpParameter opParameter=new ConvertOpParameter();
    opParameter.setOpType(ConvertOpType.Draw);
    String entityNumber=getEntityId();
    opParameter.setEntityNumber(entityNumber);
    opParameter.setTargetBillPageId(getView().getPageId());
    opParameter.setDefSourceBill(this.defSourceBill);
    opParameter.setDefRuleId(this.defRuleId);
    opParameter.getClearEntrys().addAll(this.clearEntrys);
    if (getView() instanceof MobileBillView){
      hideDrawForm = false;
    }
    if (this.hideDrawForm) {
      List<ConvertRuleElement> rules=loadRules(this.defSourceBill, entityNumber);
      ConvertRuleElement defRule=null;
      for (ConvertRuleElement rule: rules) {
        // The id match is exact and case-sensitive, so a rule id that differs only in case leaves
        // defRule null and the bills list empty.
        if (rule.isEnabled() && StringUtils.equals(rule.getId(), this.defRuleId)) {
          defRule=rule;
          break;
        }
      }
      if (defRule!=null) {
        ConvertBill bill=new ConvertBill();
        bill.setEntityNumber(this.defSourceBill);
        bill.setEntityName(this.defSourceBill);
        ConvertOpRule opRule=new ConvertOpRule();
        opRule.setRuleId(defRule.getId());
        bill.getRules().add(opRule);
        opParameter.getBills().add(bill);
      }
    }else {
      List<ConvertBill> bills = loadSourceBills(entityNumber);
      if (bills != null)
      opParameter.getBills().addAll(bills);
    }
    if (getOption()!=null) {
      opParameter.getCustomParams().putAll(getOption().getVariables());
    }
    return opParameter;
  }

  /**
   * Keeps a source bill only if it has at least one enabled rule that survives bill type
   * filtering, and attaches the surviving rules to it. Example: a source with two enabled rules,
   * one of whose bill type map allows no source type, is kept with one rule.
   */
  private List<ConvertBill> loadSourceBills(String targetEntityNumber) {
    List<ConvertBill> list=new ArrayList<>(10);
    DynamicObject targetBillTypeObj=getTargetBillTypeObj();
    //如果单据是多单据类型，取出当前单据选择单据类型的值，动态构建目标单BillType
    List<ConvertBill> bills = ConvertMetaServiceHelper.loadConvertBills(targetEntityNumber,
                                                                        ConvertOpType.Draw);
    for (ConvertBill bill : bills) {
      List<ConvertRuleElement> rules = loadRules(bill.getEntityNumber(), targetEntityNumber);
      if (rules.isEmpty())
        continue;
      List<ConvertOpRule> opRules=filterBillType(bill,rules,targetBillTypeObj);
      if (opRules.isEmpty())
        continue;
      bill.getRules().addAll(opRules);
      list.add(bill);
    }
    return list;
  }
  
  /**
   * Each enabled rule is checked against the target's bill type through its bill type map policy.
   * A rule that can draw no type is dropped. One that can draw all types is flagged allBillType,
   * with the excluded type ids recorded as invalid. Otherwise the allowed type ids are listed, and
   * a rule with none of them is dropped.
   */
  private List<ConvertOpRule> filterBillType(ConvertBill bill,List<ConvertRuleElement> rules,
                                             DynamicObject targetBillTypeObj) {
    List<ConvertOpRule> opRules=new ArrayList<>();
    BillTypeMapParser parser=new BillTypeMapParser();
    for (ConvertRuleElement rule : rules) {
      if (!rule.isEnabled())
        continue;
      boolean enabled=false;
      ConvertOpRule opRule=new ConvertOpRule(rule.getId(),rule.getName().toString());
      opRule.setVisibled(rule.isVisibled());
      parser.tryGetSourceBillTypeIds(rule.getBillTypeMapPolicy(),targetBillTypeObj);
      if (parser.isCannotDrawAnyOne())
        continue;
      if (parser.isCanDrawAll()) {
         enabled=true;
         opRule.setAllBillType(true);
         opRule.getInvalidBillTypeIds().addAll(parser.getOutCannotDrawBillTypeIds());
      }else if (!parser.getOutBillTypeIds().isEmpty()){
        enabled=true;
        opRule.getBillTypeIds().addAll(parser.getOutBillTypeIds());
      }
      if (enabled)
        opRules.add(opRule);
    }
    return opRules;
  }

  /**
   * Returns null when the view is not a bill view or the entity has no bill type field; the parser
   * then receives null.
   */
  private DynamicObject getTargetBillTypeObj() {
    if (getView() instanceof IBillView) {
      String billTypeKey= ((BillEntityType)getView().getModel().getDataEntityType()).getBillType();
      if (StringUtils.isNotBlank(billTypeKey)) {
        return (DynamicObject)getView().getModel().getValue(billTypeKey);
      }
    }
    return null;
  }
  /**
   * Only enabled rules are returned, so callers never see disabled ones.
   */
  private List<ConvertRuleElement> loadRules(String sourceEntityNumber,String targetEntityNumber) {
    List<ConvertRuleElement> rules=ConvertRuleCache.loadRules(sourceEntityNumber,
                                                              targetEntityNumber);
    List<ConvertRuleElement> enableRules=new ArrayList<>();
    for (ConvertRuleElement rule: rules) {
      if (rule.isEnabled())
        enableRules.add(rule);
    }
    return enableRules;
  }
  
  /**
   * With no default source bill, the first bill and its first rule become the defaults and are
   * written into the parameter. The beforeDraw service then returns the list filter, layout,
   * selectable entity and source main org, or an error message.
   */
  private void doBeforeDraw(ConvertOpParameter opParameter) {
    String ruleId="";
    if (StringUtils.isBlank(opParameter.getDefSourceBill())) {
      List<ConvertBill> bills = opParameter.getBills();
      if (bills.size() == 0) {
        getView().showTipNotification(
            ResManager.loadKDString("请配置源单。", "Draw_7", BOS_FORM_BUSINESS));
      }
      ConvertBill convertBill = bills.get(0);
      ruleId = convertBill.getRules().get(0).getRuleId();
      opParameter.setDefSourceBill(bills.get(0).getEntityNumber());
      opParameter.setDefRuleId(ruleId);
    }
    String sourceEntityNumber=opParameter.getDefSourceBill();
    ruleId=opParameter.getDefRuleId();
    BeforeDrawArgs args=new BeforeDrawArgs();
    args.setSourceEntityNumber(sourceEntityNumber);
    args.setTargetEntityNumber(opParameter.getEntityNumber());
    args.setTargetPageId(opParameter.getTargetBillPageId());
    args.setRuleId(ruleId);
    args.getCustomParams().putAll(opParameter.getCustomParams());
    ConvertOperationResult opResult=ConvertServiceHelper.beforeDraw(args);
    BeforeDrawOpResult result=(BeforeDrawOpResult)opResult;
    if (!result.isSuccess()) {
      getView().showErrorNotification(result.getMessage());
    }else {
      // The parameter is cached as JSON after the defaults are filled in, so doDraw later sees the
      // resolved source bill and rule. The close callback names this class, which routes the
      // list's close back to closedCallBack.
      String callBackActionId=DBServiceHelper.genStringId();
      FormShowParameter showParameter = buildDrawSourceListParameter(sourceEntityNumber, result,callBackActionId);
      String opParameterJson = SerializationUtils.toJsonString(opParameter);      
      IPageCache pageCache = getView().getService(IPageCache.class);
      pageCache.put(callBackActionId, opParameterJson);
      CloseCallBack closeCallBack = new CloseCallBack(this.getClass().getName(), callBackActionId);
      showParameter.setCloseCallBack(closeCallBack);
      getView().showForm(showParameter);
    }
  }
  
  /**
   * Uses the returned layout when there is one, otherwise the source entity's own list. When
   * selectable entities are returned, the last one sets the selection level and row merging is
   * turned off. Filtering by org applies only when a source main org id came back.
   */
  private FormShowParameter buildDrawSourceListParameter(String sourceEntityNumber, 
      BeforeDrawOpResult beforeDrawResult,String callBackActionId) {
    String filter = beforeDrawResult.getDrawFilter();
    String sourceFormId = StringUtils.isNotBlank(beforeDrawResult.getDrawSourceLayout()) ? beforeDrawResult.getDrawSourceLayout()
        : sourceEntityNumber;
    ListShowParameter listShowParameter = ShowFormHelper.createShowListForm(sourceFormId, true);
    listShowParameter.getCustomParams().put("isIgnoreLicense", Boolean.valueOf(true));
    listShowParameter.getCustomParams().put("bos_call_source_type", "botp_draw");
    listShowParameter.getListFilterParameter().setQFilter(filter);
    if (beforeDrawResult.getDrawSelectedEntity().size() > 0) {
	    String selectEntity = beforeDrawResult.getDrawSelectedEntity().get(beforeDrawResult.getDrawSelectedEntity().size() - 1);
	    listShowParameter.getListFilterParameter().setSelectEntity(selectEntity);
	    listShowParameter.getCustomParams().put("ismergerows", false);
    }
    if (beforeDrawResult.getSrcMainOrgId() != null) {
      listShowParameter.setIsolationOrg(true);
      listShowParameter.setUseOrgId(beforeDrawResult.getSrcMainOrgId());
    } else {
      listShowParameter.setIsolationOrg(false);
    }
    if (getView() instanceof MobileBillView){
      return buildMobileF7ListParameter(sourceEntityNumber, listShowParameter, callBackActionId);
    } 
    return listShowParameter;
  }
  
  /**
   * Reads the mobile list settings of the source bill. When no primary field is configured, it
   * uses the bill number as the primary field and the main org as the second field, replacing any
   * configured second field.
   */
  private FormShowParameter buildMobileF7ListParameter(String sourceEntityNumber,
      ListShowParameter listShowParameter, String callBackActionId) {
      BillParam billParam = ParameterHelper.getBillParam(sourceEntityNumber);
      String primaryField = billParam.getMobileListF7Config().getPrimaryField();
      String secondField = billParam.getMobileListF7Config().getSecondField();
      String iconField = billParam.getMobileListF7Config().getIconField();
      boolean showModel = billParam.getMobileListF7Config().isShowModal();
      int pageRow = billParam.getMobileListF7Config().getPageRow();
      if(StringUtils.isBlank(primaryField)){
        BillEntityType srcMainType= (BillEntityType)EntityMetadataCache.getDataEntityType(sourceEntityNumber);
        primaryField = srcMainType.getBillNo();
        secondField = srcMainType.getMainOrg();
      }
      FormShowParameter createGeneralF7ShowForm = ShowFormHelper.createMobListF7DrawShowForm(
          callBackActionId, listShowParameter, primaryField, secondField, iconField, showModel, pageRow, this.opParameter);
      createGeneralF7ShowForm.setCustomParam("showFrequent", false);
      createGeneralF7ShowForm.setCaption(listShowParameter.getCaption());
      return createGeneralF7ShowForm;
  }
  
  /**
   * An empty or null selection does nothing. The conversion request asks for a data lock on the
   * source data and for a conversion report.
   */
  private void doDraw(IFormView targetBillView,ConvertOpParameter opParameter,ListSelectedRowCollection srcRows) {
    if (srcRows==null || srcRows.size()==0)
      return;
    String sourceEntityNumber=opParameter.getDefSourceBill();
    String ruleId=opParameter.getDefRuleId();
    
    DrawArgs args=new DrawArgs();
    args.setSourceEntityNumber(sourceEntityNumber);
    args.setTargetEntityNumber(opParameter.getEntityNumber());
    args.addCustomParam("botp_requiredatamutex", String.valueOf(true));
    args.getSelectedRows().addAll(srcRows);
    args.setTargetPageId(opParameter.getTargetBillPageId());
    args.setRuleId(ruleId);
    args.setBuildConvReport(true);
    args.getClearEntrys().addAll(opParameter.getClearEntrys());
    args.getCustomParams().putAll(opParameter.getCustomParams());
    ConvertOperationResult result=ConvertServiceHelper.draw(args);
    
    // Success with cached pages loads the target objects with their reference data filled in, and
    // only the first is pushed into the model. The result is released only after that push and the
    // view refresh. Failure, or success with no cached pages, shows the conversion report instead.
    if (result.isSuccess() && result.getCachePageIds().size()!=0) {
      IBillView billView=(IBillView)targetBillView;
     
      IRefrencedataProvider refProvider=new IRefrencedataProvider() {
        @Override
        public void fillReferenceData(Object[] dataEntitys, IDataEntityType type) {
          BusinessDataReader.loadRefence(dataEntitys, type);          
        }
      };

      List<DynamicObject> dataEntitys = result.loadTargetDataObjects(
          refProvider, (BillEntityType) billView.getModel().getDataEntityType());
      IBillModel billModel = (IBillModel) billView.getModel();
      billModel.push(dataEntitys.get(0));
      // the source bills the draw locked are released when this bill page is released
      ReleaseConvertDataMutexPlugin.addReleaseSourceDataMutexPlugin(billView, result);
      billView.updateView();
      result.release(refProvider, (BillEntityType) billView.getModel().getDataEntityType());
    }else {
      Push.showReport(targetBillView, args, result);
    }
  }
}
