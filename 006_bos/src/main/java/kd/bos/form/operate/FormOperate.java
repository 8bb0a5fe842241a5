/*
 * Runs one user operation on a form, list or bill view. execute() goes through a permission check,
 * an optional confirm prompt, an optional reason form and the plugins' beforeDoOperation event,
 * then calls invokeOperation() and repairs intent locks. A CA-sign or workflow-assignee request
 * ends the run early. Otherwise the afterDoOperation event, the application log, reason records
 * and the close and refresh hooks follow. The permission check picks a list, bill or dynamic-form
 * path by view type, asks PermissionService, and records a fatal error under the "permission" key
 * when access is denied. The option variable "ishasright" keeps a passed check across repeated
 * runs of the same operation.
 */
package kd.bos.form.operate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.ca.KSign;
import kd.bos.ca.SignService;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.data.BusinessDataWriter;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.api.BizAppService;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ca.CertInfo;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.form.ClientCallback;
import kd.bos.form.ClientCallbackListener;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoCheckDataPermissionArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.model.CheckDimObjParam;
import kd.bos.service.KDDateUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.service.TimeService;
import kd.bos.threads.ThreadPools;
import kd.bos.utils.DbTypeConverter;
import kd.bos.utils.LogPrintUtil;
import kd.bos.utils.SecurityTypeEnum;

/**
 * Subclasses do their work in invokeOperation() and may override afterOperationClose,
 * afterOperationRefresh, needSelectData and doFailCheckRight. The template order in execute()
 * stays fixed.
 */
public abstract class FormOperate extends AbstractOperate
{
private static final String PERMISSION = "permission";
private static final String FORM_OPERATE_5 = "FormOperate_5";
private static final String BOS_FORM_CORE = "bos-form-core";
private static Log log = LogFactory.getLog(FormOperate.class);
private static final String NO_OPERATE_PERMISSION_MSG_TYPE = "无“%1”的“%2”权限，请联系管理员。";

/**
 * Null by default. checkFunctionPerm treats null as org 0. buildLogInfo falls back to the
 * request's org when this is null or 0.
 */
protected Long mainOrgId = null;

private String confirmMessage;
private ConfirmTypes confirmTypes;
private String permissionItemId;
private boolean logEnable;
private boolean opMessageEnable;
/**
 * Starts as an empty collection, but the setter accepts whatever a plugin hands back, including
 * null. getCheckRightRowsInList guards against null for that reason.
 */
ListSelectedRowCollection listSelectedData = new ListSelectedRowCollection();
ListSelectedRow listFocusRow;
private boolean caSign;
private boolean verifySign;

/**
 * Read only when the view's show parameter is not a BillShowParameter. Bill views take the
 * permission entity from the show parameter instead.
 */
private String permissionEntityId;

/**
 * Reads the operation's flags from the metadata map. "sign" and "verifySign" go through
 * toString(), so string and boolean values both parse. "logEnable" and "opMessageEnable" are cast
 * straight to Boolean, so a non-Boolean value there throws ClassCastException.
 */
public void initialize(Map<String, Object> opMeta)
{
  super.initialize(opMeta);
  if (opMeta.get("sign") != null) {
    this.caSign = Boolean.parseBoolean(opMeta.get("sign").toString());
  }
  if (opMeta.get("verifySign") != null) {
    this.verifySign = Boolean.parseBoolean(opMeta.get("verifySign").toString());
  }
  // Each initialize call resets the confirm type. A type set earlier through setConfirmTypes is
  // lost if initialize runs again.
  this.confirmTypes = ConfirmTypes.Default;
  LocaleString confirmMsg = LocaleFromOpMeta(opMeta, "confirmMsg");
  if ((confirmMsg != null) && (!confirmMsg.isEmpty())) {
    String msg = confirmMsg.toString();
    if (StringUtils.isNotBlank(msg)) {
      // Every "[]" is removed from the text, so "Delete[] rows" becomes "Delete rows". A blank
      // message leaves confirmMessage unset, and then beforeInvokeOperation shows no prompt.
      this.confirmMessage = msg.replace("[]", "");
    }
  }
  // Null when the metadata has no "permission" key. hasRight then passes without asking the
  // permission service.
  this.permissionItemId = ((String)opMeta.get("permission"));
  if (opMeta.containsKey("logEnable")) {
    this.logEnable = ((Boolean)opMeta.get("logEnable")).booleanValue();
  }

  if (opMeta.containsKey("opMessageEnable")) {
    this.opMessageEnable = ((Boolean)opMeta.get("opMessageEnable")).booleanValue();
  }
}

/**
 * super.setView must run first, because getPermissionEntityId reads the show parameter through
 * getView(). When a separate permission entity is configured, its own operation metadata for the
 * same operate key replaces permissionItemId, but only if that metadata contains a "permission"
 * entry.
 */
public void setView(IFormView view)
{
  super.setView(view);
  if (StringUtils.isNotBlank(getPermissionEntityId())) {
    Map opMeta = EntityMetadataCache.getDataEntityOperate(getPermissionEntityId(), getOperateKey());
    if ((opMeta != null) && (opMeta.containsKey("permission")))
      this.permissionItemId = ((String)opMeta.get("permission"));

  }
}

public ConfirmTypes getConfirmTypes()
{
  return this.confirmTypes;
}

public void setConfirmTypes(ConfirmTypes confirmTypes) {
  this.confirmTypes = confirmTypes;
}

public String getConfirmMessage() {
  return this.confirmMessage;
}

public void setConfirmMessage(String confirmMessage) {
  this.confirmMessage = confirmMessage;
}

public String getPermissionItemId() {
  return this.permissionItemId;
}

public boolean isLogEnable() {
  return this.logEnable;
}

public boolean isOpMessageEnable() {
  return this.opMessageEnable;
}

public ListSelectedRowCollection getListSelectedData()
{
  return this.listSelectedData;
}

public void setListSelectedData(ListSelectedRowCollection listSelectedData) {
  this.listSelectedData = listSelectedData;
}

public ListSelectedRow getListFocusRow() {
  return this.listFocusRow;
}

public void setListFocusRow(ListSelectedRow listFocusRow) {
  this.listFocusRow = listFocusRow;
}

/**
 * Returning false makes the list check ask only at org 0, and it skips the list data-rule check.
 */
public boolean needSelectData()
{
  return true;
}

/**
 * Turns the show parameter's check-right app number into an app id through AppMetadataCache.
 * Returns null when no number is set.
 */
private String getCheckRightAppId()
{
  String bizAppNumber = getView().getFormShowParameter().getCheckRightAppId();
  if (StringUtils.isNotBlank(bizAppNumber)) {
    AppInfo appInfo = AppMetadataCache.getAppInfo(bizAppNumber);
    return appInfo.getId();
  }
  return null;
}

/**
 * Runs the template in order: before-checks, invokeOperation, lock repair, the sign or workflow
 * short-circuits, then the after-steps. Every check after invokeOperation tolerates a null result
 * from a subclass.
 */
public OperationResult execute()
{
  getOperateLog().info(String.format("FormOperate.execute() begin: %s, %s", new Object[] { getEntityId(), getOperateKey() }));
  OperationResult opResult = new OperationResult();
  // A false return here can mean missing rights, a pending confirm, a pending reason form or a
  // plugin cancel. All of them yield an unsuccessful empty result.
  if (!beforeInvokeOperation(opResult)) {
    getOperateLog().info("FormOperate.execute() beforeInvokeOperation: return false");
    opResult.setSuccess(false);
    return opResult;
  }
  getOperateLog().info("FormOperate.execute() call invokeOperation");
  opResult = invokeOperation();

  // Lock repair runs before the early returns below, so the bill's intent lock is restored even
  // when signing or workflow assignment ends this run.
  repairIntentLocks(opResult);

  // Starts client signing only when the result failed, asks for a signature, and this is not the
  // sign callback run. Boolean.parseBoolean(null) is false, so a missing "signCallbackFlag" counts
  // as a first run. The return skips plugins, logging and refresh.
  if ((opResult != null) && (!opResult.isSuccess()) && (opResult.isNeedSign()) && 
    (!Boolean.parseBoolean(getOption().getVariables().get("signCallbackFlag")))) {
    getOperateLog().info("FormOperate.execute() call sign");
    sign(opResult);
    return opResult;
  }

  // Same pattern for workflow assignees. The result goes back untouched and no afterDoOperation
  // event or log is written, unless "wfAssignCallbackFlag" is "true".
  if ((opResult != null) && (!opResult.isSuccess()) && (opResult.isNeedWfAssignPersons()) && 
    (!Boolean.parseBoolean(getOption().getVariables().get("wfAssignCallbackFlag")))) {
    getOperateLog().info("FormOperate.execute() call wfAssignCallbackFlag");
    return opResult;
  }

  getOperateLog().info("FormOperate.execute() call afterInvokeOperation");
  // The after-steps run in this order: plugins and logs first, then the close hook, then the
  // refresh hook. Overriding one of them does not change when the others run.
  afterInvokeOperation(opResult);
  getOperateLog().info("FormOperate.execute() call afterOperationClose");
  afterOperationClose(opResult);
  getOperateLog().info("FormOperate.execute() call afterOperationRefresh");
  afterOperationRefresh(opResult);
  if (getOperateLog().isWriteLog()) {
    String info;
    if (opResult == null) {
      info = "FormOperate.execute() end： operationResult = null";
      getOperateLog().info(info);
    } else {
      // Only the count of success ids is logged, not the ids themselves.
      info = String.format("FormOperate.execute() end, operationResult: isSucccess = %s, BillCount = %s, SuccessIds = %s, msg = %s", new Object[] { Boolean.valueOf(opResult.isSuccess()), Integer.valueOf(opResult.getBillCount()), Integer.valueOf(opResult.getSuccessPkIds().size()), opResult.getMessage() });
      getOperateLog().info(info);
    }
  }
  return opResult;
}

/**
 * Checks run from cheapest to most involved: rights, confirm prompt, reason form, then the plugin
 * event. The first failing step sets the result unsuccessful and stops.
 */
protected boolean beforeInvokeOperation(OperationResult result) {
  getOperateLog().info("FormOperate.beforeInvokeOperation");
  // hasRight returns 1 for allowed. Any other value shows the result through doFailCheckRight,
  // which a subclass can override.
  if (hasRight(result) != 1) {
    doFailCheckRight(result);
    result.setSuccess(false);
    getOperateLog().info("FormOperate.beforeInvokeOperation: no right return");
    return false;
  }

  // A run coming back from the message box carries sourceName "MessageCallBackType". That skips
  // the prompt, so a confirmed operation is not asked again.
  boolean isConfirm = "MessageCallBackType".equals(getParameter().get("sourceName"));
  if ((StringUtils.isNotBlank(getConfirmMessage())) && (!isConfirm)) {
    // The listener carries the callback id "contentChange" and this operation. The method then
    // returns false, so nothing in this run carries the operation further.
    ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("contentChange", this);

    String confirmTip = getConfirmMessage() + "";
    getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel, 
      getConfirmTypes(), confirmCallBacks);
    result.setSuccess(false);
    getOperateLog().info("FormOperate.beforeInvokeOperation: show confirm return");
    return false;
  }
  // Opens the modal "operatereason" form when reason capture is on and no "reason" variable is
  // present yet. Once the option carries a reason, this step passes and writeOpMessage stores that
  // reason.
  if ((this.opMessageEnable) && (StringUtils.isBlank(getOption().getVariableValue("reason", null)))) {
    FormShowParameter parameter = new FormShowParameter();
    parameter.getOpenStyle().setShowType(ShowType.Modal);
    String orignOpKey = getOption().getVariableValue("oriOperationKey", null);
    // A combined operation passes its original key in "oriOperationKey". The reason form receives
    // that key rather than the current one.
    if (StringUtils.isNotBlank(orignOpKey)) {
      parameter.setCustomParam("operateKey", orignOpKey);
    } else {
      parameter.setCustomParam("operateKey", getOperateKey());
    }
    parameter.setCustomParam("operateOperation", SerializationUtils.toJsonString(getOption().getVariables()));
    parameter.setCustomParam("pageId", getView().getPageId());
    parameter.setFormId("operatereason");
    getView().showForm(parameter);
    result.setSuccess(false);
    return false;
  }
  // Plugins may cancel or swap the selected rows. The permission checks above have already run
  // against the selection as it was before this event.
  FormViewPluginProxy formViewPluginProxy = getView().getService(FormViewPluginProxy.class);
  BeforeDoOperationEventArgs bdoeArgs = new BeforeDoOperationEventArgs(this);
  bdoeArgs.setListSelectedData(getListSelectedData());
  formViewPluginProxy.fireBeforeDoOperation(bdoeArgs);
  // The plugin's possibly replaced selection is written back, so invokeOperation and later callers
  // see the plugin's rows.
  setListSelectedData(bdoeArgs.getListSelectedData());
  if (bdoeArgs.isCancel()) {
    result.setSuccess(false);
    // A blank cancel message leaves any message already on the result unchanged.
    if (StringUtils.isNotBlank(bdoeArgs.getCancelMessage())) {
      result.setMessage(bdoeArgs.getCancelMessage());
    }
    getOperateLog().info("FormOperate.beforeInvokeOperation: plug set cancel return");
  }
  return !bdoeArgs.isCancel();
}

protected OperationResult invokeOperation()
{
  return new OperationResult();
}

/**
 * Opens the form as a dialog, for an operation whose work is the opening: no success tip follows it.
 */
protected OperationResult showDialog(FormShowParameter parameter)
{
  parameter.getOpenStyle().setShowType(ShowType.Modal);
  getView().showForm(parameter);
  OperationResult result = new OperationResult();
  result.setShowMessage(false);
  return result;
}

/**
 * Plugins get the result first, so they can change it before it is logged and before reason
 * records are built. The result may be null here.
 */
protected void afterInvokeOperation(OperationResult opResult)
{
  getOperateLog().info("FormOperate.afterInvokeOperation: begin fire afterDoOperation ");
  AfterDoOperationEventArgs afterDoOperationEventArgs = new AfterDoOperationEventArgs(
    this, getOperateKey(), opResult);
  FormViewPluginProxy formViewPluginProxy = getView().getService(FormViewPluginProxy.class);
  formViewPluginProxy.fireAfterDoOperation(afterDoOperationEventArgs);
  getOperateLog().info("FormOperate.afterInvokeOperation: end fire afterDoOperation ");

  writeLog(opResult);

  writeOpMessage(opResult);
}

protected void afterOperationClose(OperationResult opResult)
{
}

protected void afterOperationRefresh(OperationResult opResult)
{
}

/**
 * Writes application log entries only when logging is enabled for the operation. A null result
 * yields one success entry for key null. Otherwise there is one batch entry per success id, a
 * single summary entry only when there are neither success ids nor errors, and one batch entry per
 * error or validation message. Example: 3 successes and 1 error give a batch of 3 followed by a
 * batch of 1, with no summary.
 */
protected void writeLog(OperationResult opResult) {
  if (!isLogEnable()) {
    return;
  }
  ILogService logService = ServiceFactory.getService(ILogService.class);

  OpFieldValueReader fieldValueReader = OpFieldValueReader.get(getView());
  if (opResult == null) {
    String msg = "";
    String billNo = fieldValueReader.getBillNo(null);
    // With a bill number the entry reads through resource FormOperate_1; without one it uses
    // FormOperate_0. The same choice repeats in the loop below.
    if (StringUtils.isBlank(billNo))
      msg = String.format(
        ResManager.loadKDString(
        "%s成功", "FormOperate_0", "bos-form-core", new Object[0]), 
        getLocaleOperateName());
    else {
      msg = String.format(
        ResManager.loadKDString(
        "编号%s，%s成功", "FormOperate_1", 
        "bos-form-core", new Object[0]), billNo, 
        getLocaleOperateName());
    }
    AppLogInfo logInfo = buildLogInfo(msg, mainOrgId);
    logService.addLog(logInfo);
    return;
  }

  // A result flagged to cancel logging writes nothing at all, not even error entries.
  if (opResult.isCancelWriteLog())
  {
    return;
  }

  List appLogInfoList = new ArrayList(10);
  for (Object pkValue : opResult.getSuccessPkIds()) {
    String msg = "";
    String billNo = fieldValueReader.getBillNo(pkValue);
    if (StringUtils.isBlank(billNo))
      msg = String.format(
        ResManager.loadKDString(
        "%s成功", "FormOperate_0", "bos-form-core", new Object[0]), 
        getLocaleOperateName());
    else {
      msg = String.format(
        ResManager.loadKDString(
        "编号%s，%s成功", "FormOperate_1", 
        "bos-form-core", new Object[0]), billNo, 
        getLocaleOperateName());
    }
    // Each success entry uses the main org of that bill, read through OpFieldValueReader by its
    // primary key.
    AppLogInfo logInfo = buildLogInfo(msg, fieldValueReader
      .getMainOrg(pkValue));
    appLogInfoList.add(logInfo);
  }
  if (!appLogInfoList.isEmpty()) {
    logService.addBatchLog(appLogInfoList);
  }
  List<IOperateInfo> errorInfos = opResult.getAllErrorOrValidateInfo();
  String msg;
  // This summary covers operations that touched no bill ids and raised no errors. Its success or
  // failure word comes from resource FormOperate_2 or FormOperate_3.
  if ((opResult.getSuccessPkIds().isEmpty()) && (errorInfos.isEmpty())) {
    msg = "";
    String billNo = fieldValueReader.getBillNo(null);
    if (StringUtils.isBlank(billNo))
      msg = String.format(
        "%s%s", new Object[] { getLocaleOperateName(), 
        opResult.isSuccess() ? ResManager.loadKDString(
        "成功", "FormOperate_2", 
        "bos-form-core", new Object[0]) : 
        ResManager.loadKDString(
        "失败", "FormOperate_3", 
        "bos-form-core", new Object[0]) });
    else {
      msg = String.format(
        ResManager.loadKDString(
        "编号%s，%s%s", "FormOperate_4", 
        "bos-form-core", new Object[0]), new Object[] { 
        billNo, 
        getLocaleOperateName(), 
        opResult.isSuccess() ? 
        ResManager.loadKDString(
        "成功", "FormOperate_2", 
        "bos-form-core", new Object[0]) : 
        ResManager.loadKDString(
        "失败", "FormOperate_3", 
        "bos-form-core", new Object[0]) });
    }

    // On failure the result message is appended after ": ", so the log says why the operation
    // failed.
    if ((!opResult.isSuccess()) && (StringUtils.isNotBlank(opResult.getMessage()))) {
      msg = msg + ": " + opResult.getMessage();
    }
    AppLogInfo logInfo = buildLogInfo(msg, fieldValueReader
      .getMainOrg(null));
    logService.addLog(logInfo);
  }

  // The list is replaced rather than cleared. The list already handed to addBatchLog above is left
  // as it was.
  appLogInfoList = new ArrayList(10);
  for (IOperateInfo errorInfo : errorInfos) {
    AppLogInfo logInfo = buildLogInfo(errorInfo.getMessage(), 
      fieldValueReader.getMainOrg(errorInfo.getPkValue()));
    appLogInfoList.add(logInfo);
  }
  if (!appLogInfoList.isEmpty())
    logService.addBatchLog(appLogInfoList);
}

/**
 * Records the user's reason only for enabled operations with at least one successful bill. Results
 * that are null or have no success ids write nothing.
 */
private void writeOpMessage(OperationResult opResult)
{
  if ((!isOpMessageEnable()) || (opResult == null) || (opResult.getSuccessPkIds().isEmpty())) {
    return;
  }
  final List successPkIds = opResult.getSuccessPkIds();

  final OpFieldValueReader fieldValueReader = OpFieldValueReader.get(getView());
  // User name, time, reason and reason metadata are all read here, before the task is queued. The
  // task therefore uses the values of the request that ran the operation.
  final String username = RequestContext.get().getUserName();
  final Date date = KDDateUtils.now();
  final String reason = getOption().getVariables().get("reason");
  final MainEntityType reasonEntityType = EntityMetadataCache.getDataEntityType("operatereason");

  // operation reasons are saved asynchronously, one record per successful bill
  ThreadPools.executeOnce(getOperateKey(), new Runnable()
  {
    public void run() {
      List dynamicObjects = new ArrayList();
      for (Object pkId : successPkIds) {
        DynamicObject dynamicObject = ORM.create().newDynamicObject("operatereason");
        String billNo = fieldValueReader.getBillNo(pkId);
        String description = String.format(ResManager.loadKDString("编号%s，%s成功", "FormOperate_1", "bos-form-core", new Object[0]), new Object[] { billNo, FormOperate.this.getLocaleOperateName() });
        dynamicObject.set("reason", reason);
        dynamicObject.set("user", username);
        dynamicObject.set("time", date);
        dynamicObject.set("name", FormOperate.this.getLocaleOperateName());
        dynamicObject.set("description", description);
        // "reid" links each reason record to the bill's primary key. The description repeats the
        // bill number through resource FormOperate_1.
        dynamicObject.set("reid", pkId);
        dynamicObjects.add(dynamicObject);
      }
      // All records of one run are saved in a single call.
      BusinessDataWriter.save(reasonEntityType, dynamicObjects.toArray());
    }
  });
}

private String getLocaleOperateName()
{
  // Returns an empty string when toString() yields null, so the log messages never show the word
  // "null".
  String localeName = getOperateName().toString();
  localeName = localeName == null ? "" : localeName;
  return localeName;
}

/**
 * Returns 1 when the operation may run and 0 when it may not. Checks go in order: the cached flag,
 * a missing permission item, entities without function control, the anonymous-user case, and then
 * the path for the view type.
 */
protected int hasRight(OperationResult result) {
  getOperateLog().info("FormOperate.hasRight: begin");
  if (log.isInfoEnabled()) {
    log.info("OperateKey=" + getOperateKey() + ", permissionItemId=" + 
      this.permissionItemId);
  }

  // The default "false" makes a first run go through the full check.
  boolean isHasRight = Boolean.parseBoolean(getOption().getVariableValue("ishasright", String.valueOf(false)));
  if (isHasRight) {
    getOperateLog().info("FormOperate.hasRight: option set ishasright = true, pass");
    return 1;
  }
  // The flag is set before the check and removed only on failure. Only a passed check survives
  // into a later run, such as the run after a confirm or a reason form.
  getOption().setVariableValue("ishasright", String.valueOf(true));
  if (StringUtils.isBlank(this.permissionItemId)) {
    getOperateLog().info("FormOperate.hasRight: not permissionItemId, pass");
    return 1;
  }
  String realEntityId = getRealPermissionEntityId();
  MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(realEntityId);

  // The check uses the real permission entity's metadata, not necessarily the operation's own
  // entity.
  if (!mainEntityType.getPermissionControlType().isControlFunction()) {
    return 1;
  }

  // With anonymous-user control, a request whose user id is the string "-1" passes without a
  // service call.
  if ((mainEntityType.getPermissionControlType().isAnonymousUserControl()) && 
    (RequestContext.get().getUserId().equalsIgnoreCase("-1"))) {
    return 1;
  }
  // List views check every selected row. Bill views add a data-rule check for the bill. Any other
  // view checks only the values in the current model.
  if ((getView() instanceof IListView)) {
    checkRightInListForm(mainEntityType, result);
  } else if ((getView() instanceof IBillView))
    checkRightInBillForm(mainEntityType, result);
  else {
    checkRightInDynamicForm(mainEntityType, result);
  }
  // The check methods report denial through the result, not their return value. The result's
  // success flag decides the outcome.
  if (!result.isSuccess()) {
    getOption().removeVariable("ishasright");
    return 0;
  }
  return 1;
}

/**
 * Runs the data-rule check for the bill shown in the view. It runs only when the old data rule is
 * disabled and the bill has a primary key.
 */
private void doDataRuleCheckInBill(MainEntityType mainEntityType, OperationResult result)
{
  // The show parameter's pk wins over the model's. A new bill with neither has no data rule to
  // match, so the method returns.
  Object pkId = null;
  FormShowParameter showParameter = getView().getFormShowParameter();
  if ((showParameter instanceof BillShowParameter)) {
    BillShowParameter billParam = (BillShowParameter)showParameter;
    pkId = billParam.getPkId();
  }
  if (pkId == null) {
    pkId = getView().getModel().getDataEntity().getPkValue();
  }
  if (pkId == null) {
    return;
  }
  if (mainEntityType != null) {
    // The key is converted to the primary key's database type before it goes into the filter.
    int dbType = mainEntityType.getPrimaryKey().getDbType();
    pkId = DbTypeConverter.safeConvert(dbType, pkId);
  }

  if (!hasEnableOldDataRule()) {
    FormViewPluginProxy formViewPluginProxy = getView().getService(FormViewPluginProxy.class);
    BeforeDoCheckDataPermissionArgs checkArgs = new BeforeDoCheckDataPermissionArgs(
      this);
    checkArgs.setPkId(pkId);
    formViewPluginProxy.fireBeforeCheckDataPermission(checkArgs);
    // A plugin cancel adds its message as an error under "permission". The data-rule check below
    // is then skipped.
    if (checkArgs.isCancel()) {
      ValidateResult validateResult = new ValidateResult();
      ValidationErrorInfo info = new ValidationErrorInfo("", "", 
        0, 0, "001", "", 
        checkArgs.getCancelMessage(), 
        ErrorLevel.Error);
      validateResult.addErrorInfo(info);
      result.setSuccess(false);
      result.getValidateResult().addValidateError("permission", 
        validateResult);
    }

    // A skip request is stored as the option variable "skipCheckDataPermission" = "true", so later
    // steps of this operation can see it.
    if (checkArgs.isSkipCheckDataPermission()) {
      getOption().getVariables().put("skipCheckDataPermission", "true");
    }
    if ((!checkArgs.isSkipCheckDataPermission()) && (!checkArgs.isCancel())) {
      long userId = Long.parseLong(RequestContext.get().getUserId());
      String bizAppId = getView().getFormShowParameter().getServiceAppId();
      QFilter[] qfilters = { new QFilter("id", "=", pkId) };

      PermissionService permissionService = 
        ServiceFactory.getService(PermissionService.class);
      // Asks whether the bill with this id matches the user's data rules for this permission item.
      // A false answer adds an error built from resource OperateDataPermValidator_0.
      boolean hasPerm = permissionService.matchDataRule(userId, bizAppId, 
        mainEntityType.getName(), this.permissionItemId, qfilters);

      if (!hasPerm) {
        ValidateResult validateResult = new ValidateResult();
        LocaleString formName = FormMetadataCache.getFormConfig(getView().getFormShowParameter().getFormId()).getCaption();
        String msg = String.format(
          ResManager.loadKDString(
          "很抱歉！您没有[%s][%s]的数据规则权限，请联系管理员！", 
          "OperateDataPermValidator_0", 
          "bos-mservice-operation", 
          new Object[0]), new Object[] { 
          getLocaleOperateName(), 
          formName });

        ValidationErrorInfo info = new ValidationErrorInfo("", "", 
          0, 0, "001", "", msg, 
          ErrorLevel.Error);
        validateResult.addErrorInfo(info);
        result.setSuccess(false);
        result.getValidateResult().addValidateError("permission", 
          validateResult);
      }
    }
  }
}

/**
 * List variant of the data-rule check. It runs only when the old data rule is disabled, the
 * operation uses a selection, and rows are selected.
 */
private void doDataRuleCheckInList(MainEntityType mainEntityType, OperationResult result)
{
  if ((!hasEnableOldDataRule()) && (needSelectData()) && 
    (!getListSelectedData().isEmpty()))
  {
    FormViewPluginProxy formViewPluginProxy = getView().getService(FormViewPluginProxy.class);
    BeforeDoCheckDataPermissionArgs checkArgs = new BeforeDoCheckDataPermissionArgs(
      this);
    checkArgs.setListSelectedData(getListSelectedData());
    formViewPluginProxy.fireBeforeCheckDataPermission(checkArgs);
    if (checkArgs.isCancel()) {
      ValidateResult validateResult = new ValidateResult();
      ValidationErrorInfo info = new ValidationErrorInfo("", "", 
        0, 0, "001", "", 
        checkArgs.getCancelMessage(), 
        ErrorLevel.Error);
      validateResult.addErrorInfo(info);
      result.setSuccess(false);
      result.getValidateResult().addValidateError("permission", 
        validateResult);
    }

    if (checkArgs.isSkipCheckDataPermission()) {
      getOption().getVariables().put("skipCheckDataPermission", "true");
    }
    if ((!checkArgs.isSkipCheckDataPermission()) && (!checkArgs.isCancel())) {
      List pks = new ArrayList(10);
      ListSelectedRowCollection collection = getListSelectedData();
      for (Object pk : collection.getPrimaryKeyValues()) {
        pks.add(pk);
      }
      long userId = Long.parseLong(RequestContext.get().getUserId());
      String bizAppId = getView().getFormShowParameter().getServiceAppId();
      // A single "in" filter covers all selected keys. One unmatched row fails the whole check.
      QFilter[] qfilters = { new QFilter("id", "in", pks.toArray()) };

      PermissionService permissionService = 
        ServiceFactory.getService(PermissionService.class);
      boolean hasPerm = permissionService.matchDataRule(userId, bizAppId, 
        mainEntityType.getName(), this.permissionItemId, qfilters);

      if (!hasPerm) {
        ValidateResult validateResult = new ValidateResult();
        LocaleString formName = FormMetadataCache.getFormConfig(getView().getFormShowParameter().getFormId()).getCaption();
        String msg = String.format(
          ResManager.loadKDString(
          "很抱歉！您没有[%s][%s]的数据规则权限，请联系管理员！", 
          "OperateDataPermValidator_0", 
          "bos-mservice-operation", 
          new Object[0]), new Object[] { 
          getLocaleOperateName(), 
          formName });

        ValidationErrorInfo info = new ValidationErrorInfo("", "", 
          0, 0, "001", "", msg, 
          ErrorLevel.Error);
        validateResult.addErrorInfo(info);
        result.setSuccess(false);
        result.getValidateResult().addValidateError("permission", 
          validateResult);
      }
    }
  }
}

// the old data rule counts as enabled when no switch record exists
private static boolean hasEnableOldDataRule() {
  DynamicObjectType type = EntityMetadataCache.getDataEntityType("perm_olddataruleenable");

  // The switch is the record with key 1 of "perm_olddataruleenable", read from the cache.
  Map rets = BusinessDataReader.loadFromCache(new Object[] { Long.valueOf(1L) }, type, false);
  DynamicObject dObj = (DynamicObject)rets.get(Long.valueOf(1L));
  if (dObj == null) {
    return true;
  }
  return dObj.getBoolean("enable_olddatarule");
}

/**
 * Every permission service call uses this id. A configured permission entity replaces the
 * operation's own entity.
 */
protected String getRealPermissionEntityId() {
  return StringUtils.isNotBlank(getPermissionEntityId()) ? getPermissionEntityId() : getEntityId();
}

/**
 * For bill views the show parameter decides, and setPermissionEntityId has no effect.
 */
public String getPermissionEntityId()
{
  if (!(getView().getFormShowParameter() instanceof BillShowParameter)) {
    return this.permissionEntityId;
  }
  BillShowParameter billShowParameter = (BillShowParameter)getView().getFormShowParameter();
  return billShowParameter.getPermissionEntityId();
}

public void setPermissionEntityId(String permissionEntityId)
{
  this.permissionEntityId = permissionEntityId;
}

/**
 * Checks function rights for the rows selected in a list. No selection, or an operation without
 * selection, is checked at org 0. Otherwise the dimension values of the selected rows are queried
 * and checked together in one batch. Denial is recorded in the result, and a passed check goes on
 * to the list data-rule check.
 */
protected int checkRightInListForm(MainEntityType mainEntityType, OperationResult result)
{
  if (!needSelectData())
  {
    doPermission(result, getPermissionItemId(), 0L);
  }
  else
  {
    List<ListSelectedRow> checkRightRows = getCheckRightRowsInList();
    if ((checkRightRows == null) || (checkRightRows.isEmpty())) {
      doPermission(result, getPermissionItemId(), 0L);
    } else {
      String dimType = mainEntityType.getPermissionControlType()
        .getDimension();
      String dimFldKey = mainEntityType.getPermissionControlType()
        .getDataDimensionField();
      String dimAssitFldKey = mainEntityType.getPermissionControlType()
        .getDataAssistDimensionField();
      // A configured dimension field that the entity lacks is dropped. The query below would
      // otherwise select a missing field.
      if ((StringUtils.isNotBlank(dimFldKey)) && 
        (mainEntityType.findProperty(dimFldKey) == null)) {
        dimFldKey = null;
      }

      if ((StringUtils.isNotBlank(dimAssitFldKey)) && 
        (mainEntityType.findProperty(dimAssitFldKey) == null)) {
        dimAssitFldKey = null;
      }

      Set<Long> dimFldValues = new HashSet<>();
      IPageCache pageCache = getView()
        .getService(IPageCache.class);
      // A non-blank "verifyOrg" in the page cache short-cuts the check to that single org. The
      // method then returns 1 without the data-rule check, and hasRight reads the outcome from the
      // result.
      String verifyOrg = pageCache.get("verifyOrg");
      if ((verifyOrg != null) && (verifyOrg.trim().length() > 0)) {
        dimFldValues.add(Long.valueOf(Long.parseLong(verifyOrg)));
        for (Long orgId : dimFldValues) {
          doPermission(result, getPermissionItemId(), orgId.longValue());
        }
        return 1;
      }

      // An org dimension, or a missing dimension field, falls back to the entity's main org field.
      // If the entity has no main org, dimFldKey stays blank.
      if ((StringUtils.equalsIgnoreCase(dimType, "DIM_ORG")) || 
        (StringUtils.isBlank(dimFldKey))) {
        dimType = "DIM_ORG";
        if (StringUtils.isNotBlank(mainEntityType.getMainOrg())) {
          dimFldKey = mainEntityType.getMainOrg();
        }
      }
      // With no dimension, or no usable field, one check at org 0 covers all rows.
      if ((StringUtils.equalsIgnoreCase(dimType, "DIM_NULL")) || 
        (StringUtils.isBlank(dimFldKey))) {
        doPermission(result, getPermissionItemId(), 0L);
      } else {
        // The keys go into a set, so duplicate selections are queried once. One key gives an "="
        // filter; two or more give an "in" filter.
        Set pkIds = new HashSet(16);
        for (ListSelectedRow row : checkRightRows) {
          Object pkId = row.getPrimaryKeyValue();
          pkIds.add(pkId);
        }
        QFilter[] filters = new QFilter[1];
        if (pkIds.size() == 1)
          filters[0] = new QFilter("id", "=", pkIds
            .iterator().next());
        else {
          filters[0] = new QFilter("id", "in", pkIds.toArray());
        }

        String algoKey = mainEntityType.getName();
        String entityName = mainEntityType.getName();
        String selectFields = "id";

        if (StringUtils.isNotBlank(dimFldKey)) {
          selectFields = selectFields + "," + dimFldKey;
        }
        // The assist field is selected only when it differs from the main dimension field, so the
        // same column is never requested twice.
        if ((dimAssitFldKey != null) && 
          (StringUtils.isNotBlank(dimAssitFldKey)) && 
          (!dimAssitFldKey.equals(dimFldKey))) {
          selectFields = selectFields + "," + dimAssitFldKey;
        }

        String orderBys = null;
        ORM orm = ORM.create();
        List dimObjParamList = new ArrayList();
        DataSet ds = orm.queryDataSet(algoKey, entityName, selectFields, 
          filters, 
          orderBys);
        Throwable primaryError = null;
        try {
          DynamicObjectCollection objs = orm.toPlainDynamicObjectCollection(ds);
          // Each queried row becomes one parameter holding its dimension org, its key and, when
          // set, its assist org. Example: rows 1, 2 and 3 with orgs 100, 100 and 200 give three
          // parameters in one batch call.
          for (DynamicObject obj : objs) {
            CheckDimObjParam dimObjParam = new CheckDimObjParam();
            if (StringUtils.isNotBlank(dimFldKey)) {
              dimObjParam.setDimensionOrg(obj.getLong(dimFldKey));
              dimObjParam.setId(obj.getPkValue());
            }
            if ((dimAssitFldKey != null) && 
              (StringUtils.isNotBlank(dimAssitFldKey)) && 
              (!dimAssitFldKey.equals(dimFldKey))) {
              dimObjParam.setAssistDimensionOrg(obj.getLong(dimAssitFldKey));
            }

            if (dimObjParam.getDimensionOrg() != null) {
              dimObjParamList.add(dimObjParam);
            }
          }
        }
        catch (Throwable queryError)
        {
          primaryError = queryError;
          throw queryError;
        }
        finally
        {
          // The data set is closed on every path. When the query itself failed, an error from
          // close is attached to it as suppressed, so the query error stays the one thrown.
          if (ds != null) if (primaryError != null) try { ds.close(); } catch (Throwable closeError) { primaryError.addSuppressed(closeError); } else ds.close();  
        }

        // Rows whose parameters carry no dimension org are not sent. If none remain, a single
        // check with the dimension type at 0 decides.
        if (!dimObjParamList.isEmpty()) {
          doPermissionBatch(result, getPermissionItemId(), 
            dimObjParamList);
        } else {
          doPermission(result, getPermissionItemId(), dimType, 0L);
        }
      }
    }
  }
  // On denial the cached flag is cleared and 0 returned. The data-rule check runs only after
  // function rights passed, and its outcome is read from the result, not from the return value.
  if (!result.isSuccess()) {
    getOption().removeVariable("ishasright");
    return 0;
  }

  doDataRuleCheckInList(mainEntityType, result);
  return 1;
}

/**
 * Checks the bill's function rights through the dynamic-form path, then the bill's data rule only
 * when those passed.
 */
protected int checkRightInBillForm(MainEntityType mainEntityType, OperationResult result)
{
  int hasRight = checkRightInDynamicForm(mainEntityType, result);
  if (!result.isSuccess()) {
    getOption().removeVariable("ishasright");
    return 0;
  }

  doDataRuleCheckInBill(mainEntityType, result);
  return hasRight;
}

/**
 * Checks rights using the dimension values currently held in the view's model rather than stored
 * rows. It always returns 1; denial appears only in the result.
 */
protected int checkRightInDynamicForm(MainEntityType mainEntityType, OperationResult result)
{
  long orgId = 0L;
  String dimType = 
    mainEntityType.getPermissionControlType().getDimension();
  String dimFldKey = 
    mainEntityType.getPermissionControlType().getDataDimensionField();
  String dimAssistFldKey = 
    mainEntityType.getPermissionControlType().getDataAssistDimensionField();
  if ((StringUtils.isNotBlank(dimFldKey)) && 
    (mainEntityType.findProperty(dimFldKey) == null)) {
    dimFldKey = null;
  }

  if ((StringUtils.isNotBlank(dimAssistFldKey)) && 
    (mainEntityType.findProperty(dimAssistFldKey) == null)) {
    dimAssistFldKey = null;
  }

  List dimObjParamList = new ArrayList();
  CheckDimObjParam dimObjParam = new CheckDimObjParam();

  // The assist dimension is the "id" of the referenced object, or 0 when the field is empty.
  if (StringUtils.isNotBlank(dimAssistFldKey)) {
    DynamicObject tempAssistObjId = (DynamicObject)getView()
      .getModel().getValue(dimAssistFldKey);
    long dimAssistObjId = tempAssistObjId == null ? 0L : 
      tempAssistObjId.getLong("id");
    dimObjParam.setAssistDimensionOrg(dimAssistObjId);
  }

  // Unlike the list path, the main org replaces only a missing field and only for an org
  // dimension.
  if ((StringUtils.equalsIgnoreCase(dimType, "DIM_ORG")) && 
    (StringUtils.isBlank(dimFldKey)) && 
    (StringUtils.isNotBlank(mainEntityType.getMainOrg()))) {
    dimFldKey = mainEntityType.getMainOrg();
  }
  if ((StringUtils.equalsIgnoreCase(dimType, "DIM_NULL")) || 
    (StringUtils.isBlank(dimFldKey))) {
    doPermission(result, getPermissionItemId(), 0L);
  } else {
    // In this branch dimFldKey is non-blank, so only the DIM_ORG dimension takes it. It reads the
    // org's primary key as a Long and also records the bill's key.
    if ((StringUtils.equalsIgnoreCase(dimType, "DIM_ORG")) || 
      (!StringUtils.isNotBlank(dimFldKey))) {
      DynamicObject orgObject = (DynamicObject)getView().getModel()
        .getValue(dimFldKey);
      orgId = orgObject == null ? 0L : ((Long)orgObject
        .getPkValue()).longValue();
      dimObjParam.setDimensionOrg(orgId);
      dimObjParam.setId(getView().getModel().getDataEntity()
        .getPkValue());
    } else {
      DynamicObject tempObjId = (DynamicObject)getView().getModel()
        .getValue(dimFldKey);
      long dimObjId = tempObjId == null ? 0L : tempObjId
        .getLong("id");
      dimObjParam.setDimensionOrg(dimObjId);
    }
    // An empty or non-positive dimension value, for example a bill with no org chosen yet, is
    // checked once at 0 with the dimension type. A positive value goes through the batch call with
    // one parameter.
    if ((dimObjParam.getDimensionOrg() == null) || 
      (dimObjParam.getDimensionOrg().longValue() <= 0L)) {
      doPermission(result, getPermissionItemId(), dimType, 0L);
    } else {
      dimObjParamList.add(dimObjParam);
      doPermissionBatch(result, getPermissionItemId(), dimObjParamList);
    }
  }
  return 1;
}

/**
 * Records a denial. The message from resource FormOperate_5 names the entity form's caption and
 * the operation. It is added as a FatalError under "permission", the result is set unsuccessful,
 * and an over-permission security log entry is written.
 */
private void printOperationResult(OperationResult result)
{
  String msg = ResManager.loadResFormat(
    "无“%1”的“%2”权限，请联系管理员。", 
    "FormOperate_5", 
    "bos-form-core", 
    new Object[] { FormMetadataCache.getFormConfig(getEntityId()).getCaption().toString(), getOperateName() });

  ValidateResult validateResult = new ValidateResult();
  ValidationErrorInfo info = new ValidationErrorInfo("", "", 0, 0, 
    "001", "", msg, ErrorLevel.FatalError);
  validateResult.addErrorInfo(info);
  result.setSuccess(false);
  result.getValidateResult().addValidateError("permission", 
    validateResult);

  LogPrintUtil.writeLog(SecurityTypeEnum.OVERPERMISSION, 
    buildLogInfo(msg, this.mainOrgId));
}

private void doPermissionBatch(OperationResult result, String permissionItemId, List<CheckDimObjParam> dimObjParamList)
{
  List checkList = checkFunctionPermissionBatch(permissionItemId, 
    dimObjParamList);
  // A null list, or any returned entry, counts as denial.
  if ((checkList == null) || (!checkList.isEmpty()))
    printOperationResult(result);
}

/**
 * Passes the show parameter's check-right app value as it is, unlike the overloads that resolve it
 * through getCheckRightAppId.
 */
protected List<CheckDimObjParam> checkFunctionPermissionBatch(String permissionItemId, List<CheckDimObjParam> dimObjParamList)
{
  long userId = Long.parseLong(RequestContext.get().getUserId());
  PermissionService permissionService = 
    ServiceFactory.getService(PermissionService.class);
  String bizAppId = getView().getFormShowParameter()
    .getCheckRightAppId();

  return permissionService.checkPermissionBatch(userId, bizAppId, getRealPermissionEntityId(), permissionItemId, dimObjParamList);
}

protected Boolean isAllUserApp()
{
  return Boolean.valueOf(false);
}

protected boolean hasNewPermission() {
  long userId = Long.parseLong(RequestContext.get().getUserId());
  PermissionService permissionService = 
    ServiceFactory.getService(PermissionService.class);

  String appId = getCheckRightAppId();
  BizAppService service = ServiceFactory.getService(BizAppService.class);
  // When the show parameter names no check-right app, the app is looked up from the permission
  // entity's form number.
  String bizAppId = StringUtils.isBlank(appId) ? service.getAppIdByFormNum(getRealPermissionEntityId()) : AppMetadataCache.getAppInfo(appId).getId();

  return permissionService.hasNewPermission(userId, bizAppId, getRealPermissionEntityId());
}

/**
 * Each checkFunctionPermission overload returns the service's code. Callers treat only 1 as
 * granted.
 */
protected int checkFunctionPermission(long orgId, String permissionItemId) {
  long userId = Long.parseLong(RequestContext.get().getUserId());
  PermissionService permissionService = 
    ServiceFactory.getService(PermissionService.class);

  String bizAppId = getCheckRightAppId();
  return permissionService.checkPermission(userId, "DIM_ORG", orgId, 
    bizAppId, getRealPermissionEntityId(), permissionItemId);
}

protected int checkFunctionPermission(List<Long> orgIds, String permissionItemId)
{
  long userId = Long.parseLong(RequestContext.get().getUserId());
  PermissionService permissionService = 
    ServiceFactory.getService(PermissionService.class);
  String bizAppId = getView().getFormShowParameter()
    .getCheckRightAppId();
  return permissionService.checkPermission(
    Long.valueOf(userId), "DIM_ORG", orgIds, 
    bizAppId, getRealPermissionEntityId(), 
    permissionItemId);
}

protected int checkFunctionPermission(String permissionItemId, String dimType, long dimObjId)
{
  long userId = Long.parseLong(RequestContext.get().getUserId());
  PermissionService permissionService = 
    ServiceFactory.getService(PermissionService.class);

  String bizAppId = getCheckRightAppId();

  return permissionService.checkPermission(userId, dimType, dimObjId, 
    bizAppId, getRealPermissionEntityId(), permissionItemId);
}

protected int checkFunctionPermission(String permissionItemId, String dimType, List<Long> dimObjIds)
{
  long userId = Long.parseLong(RequestContext.get().getUserId());
  PermissionService permissionService = 
    ServiceFactory.getService(PermissionService.class);
  String bizAppId = getView().getFormShowParameter()
    .getCheckRightAppId();
  return permissionService.checkPermission(
    Long.valueOf(userId), dimType, dimObjIds, bizAppId, 
    getRealPermissionEntityId(), permissionItemId);
}

/**
 * Standalone yes/no check at the main org. It uses 0 when mainOrgId is unset and passes when no
 * permission item is configured.
 */
protected boolean checkFunctionPerm()
{
  if (StringUtils.isBlank(this.permissionItemId)) {
    return true;
  }
  long userId = Long.parseLong(RequestContext.get().getUserId());
  PermissionService permissionService = 
    ServiceFactory.getService(PermissionService.class);
  String bizAppId = getCheckRightAppId();
  int ret = 
    permissionService.checkPermission(userId, "DIM_ORG", 
    this.mainOrgId == null ? 0L : this.mainOrgId.longValue(), 
    bizAppId, getRealPermissionEntityId(), 
    this.permissionItemId);
  return ret == 1;
}

/**
 * Each doPermission overload runs one check and records a denial through printOperationResult when
 * the code is not 1. A passed check leaves the result unchanged.
 */
private void doPermission(OperationResult result, String permissionItemId, String dimType, long dimObjId)
{
  if (checkFunctionPermission(permissionItemId, dimType, dimObjId) != 1)
    printOperationResult(result);
}

private void doPermission(OperationResult result, String permissionItemId, String dimType, List<Long> dimObjIds)
{
  if (checkFunctionPermission(permissionItemId, dimType, dimObjIds) != 1)
    printOperationResult(result);
}

protected void doPermission(OperationResult result, String permissionItemId, long orgId)
{
  if (checkFunctionPermission(orgId, permissionItemId) != 1)
    printOperationResult(result);
}

protected void doPermission(OperationResult result, String permissionItemId, List<Long> orgIds)
{
  if (checkFunctionPermission(orgIds, permissionItemId) != 1)
    printOperationResult(result);
}

/**
 * Finds the control type whose number equals dimType through the cache. It takes the first match
 * and returns null when there is none or its name is null.
 */
private String getControlTypeName(String dimType)
{
  String name = null;
  QFilter q = new QFilter("number", "=", dimType);
  QFilter[] qs = { q };

  Map types = BusinessDataReader.loadFromCache("perm_ctrltype", 
    qs);
  DynamicObject type = null;
  type = types.size() > 0 ? (DynamicObject)types.values().toArray()[0] : null;

  if ((type != null) && (type.getString("name") != null)) {
    name = type.getString("name");
  }
  return name;
}

/**
 * Same lookup for a permission item by id. Returns the name of the first cached match, or null.
 */
private String getPermissionItemName(String permissionItemId) {
  String name = null;
  QFilter q = new QFilter("id", "=", permissionItemId);
  QFilter[] qs = { q };

  Map items = BusinessDataReader.loadFromCache(
    "perm_permitem", qs);
  DynamicObject item = null;
  item = items.size() > 0 ? (DynamicObject)items.values().toArray()[0] : null;

  if ((item != null) && (item.getString("name") != null)) {
    name = item.getString("name");
  }
  return name;
}

@Deprecated
protected Map<Long, List<Object>> getListSelectOrgList(ListSelectedRowCollection selectedRows)
{
  // Groups primary keys by each row's main org, keeping selection order within a group. Rows
  // without an org end up under the null key.
  Map orgRows = new HashMap();
  for (ListSelectedRow row : selectedRows) {
    Long rowOrgId = row.getMainOrgId();
    List list = (List)orgRows.get(rowOrgId);
    if (list == null) {
      list = new ArrayList();
      orgRows.put(rowOrgId, list);
    }
    list.add(row.getPrimaryKeyValue());
  }
  return orgRows;
}

protected List<ListSelectedRow> getCheckRightRowsInList() {
  // Returns a new list, so callers may change it without touching the selection. A null selection
  // gives an empty list.
  List list = new ArrayList();
  if (getListSelectedData() != null) {
    list.addAll(getListSelectedData());
  }
  return list;
}

protected void doFailCheckRight(OperationResult result)
{
  // Shows the failed result, including the permission errors recorded by printOperationResult.
  getView().showOperationResult(result);
}

protected void clearEntryRows()
{
  // Metadata is read without the cache. For every entry entity the client is sent a selectRows
  // call with the values shown.
  MainEntityType dt = EntityMetadataCache.getDataEntityTypeNoCache(getEntityId());
  IClientViewProxy proxy = getView().getService(IClientViewProxy.class);

  Map entityMap = dt.getAllEntities();
  Iterator it = entityMap.entrySet().iterator();
  while (it.hasNext()) {
    Map.Entry en = (Map.Entry)it.next();
    EntityType et = (EntityType)en.getValue();
    if ((et instanceof EntryType)) {
      EntryType entryType = (EntryType)et;
      String entryKey = entryType.getName();
      proxy.selectRows(entryKey, new int[] { -1 }, -1);
    }
  }
}

private DynamicObjectCollection getDataEntities()
{
  // Collects entities for signing only when the bill parameter enables the sign org. A bill view
  // contributes its current entity, and a list view its selected rows read from the cache.
  // Otherwise the collection is empty.
  DynamicObjectCollection entities = new DynamicObjectCollection();

  BillParam billParam = ParameterHelper.getBillParam(getEntityId());
  if ((billParam != null) && (billParam.getOverallParam() != null) && (billParam.getOverallParam().isEnableSignOrg()))
  {
    Object[] selectForms = null;
    if (getView() instanceof IBillView) {
      entities.add(getView().getModel().getDataEntity());
    } else if ((getView() instanceof IListView)) {
      selectForms = ((IListView)getView()).getSelectedRows()
        .getPrimaryKeyValues();

      Map dataMap = BusinessDataReader.loadFromCache(
        selectForms, EntityMetadataCache.getDataEntityType(getEntityId()));
      entities.addAll(dataMap.values());
    }
  }
  return entities;
}

/**
 * Prepares CA signing on the client. The clear text is read as JSON, signature texts are computed,
 * and the user's certificate must be bound and enabled. The clear text is then kept in the page
 * cache, and the client method "sign" is called back into this operation's key. Each failure sets
 * the result unsuccessful, shows a notification and stops.
 */
private void sign(OperationResult opResult)
{
  Map clearTexts = 
    SerializationUtils.fromJsonString(opResult.getClearText(), Map.class);

  IPageCache cache = getView().getService(IPageCache.class);

  Map args = new HashMap();
  // A non-blank "hasUnSignData" entry carries the message shown to the user, and no signing
  // happens.
  if (StringUtils.isNotBlank(clearTexts.get("hasUnSignData"))) {
    opResult.setSuccess(false);
    getView().showErrorNotification((String)clearTexts.get("hasUnSignData"));

    return;
  }
  Map signText = null;
  try {
    signText = KSign.calculateSignTexts(clearTexts);
  } catch (Exception e) {
    opResult.setSuccess(false);
    getView().showErrorNotification(
      ResManager.loadKDString("签名数据计算加密失败", "FormOperate_6", 
      "bos-form-core", new Object[0]) + e.getMessage());
    return;
  }
  CertInfo info = 
    SignService.getCertInfo(RequestContext.get().getUserId());
  if (info.getSerialNumber() == null) {
    opResult.setSuccess(false);
    getView().showErrorNotification(
      ResManager.loadKDString("当前用户没有绑定证书。", "FormOperate_7", 
      "bos-form-core", new Object[0]));

    return;
  }
  if (info.getEnable() == 0) {
    opResult.setSuccess(false);
    getView().showErrorNotification(
      ResManager.loadKDString("当前用户证书已被禁用。", "FormOperate_8", 
      "bos-form-core", new Object[0]));

    return;
  }
  args.put("signText", signText);
  args.put("serialNumber", info.getSerialNumber());
  args.put("issue", info.getCertIssuer());
  cache.put("clearText", opResult.getClearText());
  // A combined operation is called back under its original key, so the signed run re-enters the
  // operation the user chose.
  String opKey = this instanceof ICombinOperate ? ((ICombinOperate)this)
    .getOriOperateKey() : getOperateKey();
  ClientCallbackListener listener = new ClientCallbackListener();
  List list = new ArrayList();
  list.add(new ClientCallback(opKey));
  // The callback carries the option variables, so values such as "ishasright" and "reason" come
  // back with the signed run.
  listener.setOptionVariables(getOption().getVariables());
  listener.setListCallBack(list);
  getView().executeClientMethodCallback("sign", args, listener);
  // Hides the result's own message, since the client signing step follows instead.
  opResult.setShowMessage(false);
}

/**
 * Builds one log entry for the current user. The app id is resolved from the show parameter's app
 * number, then from the bill form id of a list or bill view. The org falls back to the request's
 * org when the given org is null or 0.
 */
protected AppLogInfo buildLogInfo(String msg, Long orgId)
{
  AppLogInfo logInfo = new AppLogInfo();

  logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));

  String appNumber = getView().getFormShowParameter().getAppId();
  // The default is a single space, which counts as blank. The lookup below therefore still runs
  // when the app number is empty or unknown, and the space stays if that lookup also finds
  // nothing.
  String appId = " ";
  if (StringUtils.isNotEmpty(appNumber)) {
    AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
    if (null != appInfo) {
      appId = appInfo.getId();
    }
  }
  if (StringUtils.isBlank(appId)) {
    BizAppService bizAppService = ServiceFactory.getService(BizAppService.class);
    String billFormId = "";
    if ((getView().getFormShowParameter() instanceof ListShowParameter)) {
      ListShowParameter param = (ListShowParameter)getView().getFormShowParameter();
      billFormId = param.getBillFormId();
    } else if ((getView().getFormShowParameter() instanceof BillShowParameter)) {
      BillShowParameter param = (BillShowParameter)getView().getFormShowParameter();
      billFormId = param.getFormId();
    }
    if (StringUtils.isNotBlank(billFormId)) {
      appId = bizAppService.getAppIdByFormNum(billFormId);
    }
  }

  logInfo.setBizAppID(appId);
  logInfo.setBizObjID(getEntityId());
  // Example: orgId 0L or null logs the request context's org; orgId 100L logs 100.
  if ((orgId == null) || (Long.compare(0L, orgId.longValue()) == 0))
    logInfo.setOrgID(RequestContext.get().getOrgId());
  else
    logInfo.setOrgID(orgId);
  TimeService timeService = new TimeService();
  logInfo.setOpTime(timeService.getCurrentSystemTime());
  logInfo.setClientType(RequestContext.get().getClient());
  logInfo.setClientIP(RequestContext.get().getLoginIP());
  logInfo.setOpName(getLocaleOperateName());
  logInfo.setOpDescription(msg);
  return logInfo;
}

// re-acquires the intent lock on the bill after an operation that is network-controlled or failed save/submit/audit
private void repairIntentLocks(OperationResult opResult)
{
  // Any exception inside is logged as a warning and swallowed, so lock repair never changes the
  // operation's outcome.
  if (opResult == null)
    return;
  try
  {
    // A successful save, submit or audit needs no repair. Failed ones always re-acquire the lock.
    if ((opResult.isSuccess()) && (isSpecialOperation()))
    {
      return;
    }

    boolean applyIntentLock = false;

    if (isSpecialOperation()) {
      applyIntentLock = true;
    } else {
      // Other operations re-acquire the lock only when their key appears in the entity's
      // network-control operation list. The break leaves the inner loop only, but the flag stays
      // set.
      Map<String, List<Map<String, Object>>> denco = EntityMetadataCache.getDataEntityNetCtrlOperate(getEntityId());
      for (Map.Entry<String, List<Map<String, Object>>> entry : denco.entrySet()) {
        List<Map<String, Object>> value = entry.getValue();
        for (Map<String, Object> operateMap : value) {
          if (StringUtils.equals(String.valueOf(operateMap
            .get("operationKey")), 
            getOperateKey())) {
            applyIntentLock = true;
            break;
          }
        }
      }
    }
    Object pkValue = getView().getModel().getDataEntity().getPkValue();
    // The lock is requested only for bill views and only when intent locks are switched on, using
    // the current data entity's key as a string.
    if ((MutexHelper.isOpenIntentLocks()) && (applyIntentLock) && 
      ((getView() instanceof IBillView)))
      MutexHelper.requireIntent(getView(), getEntityId(), String.valueOf(pkValue), new StringBuilder());
  }
  catch (Exception e)
  {
    log.warn("repairIntentLocks failed", e);
  }
}

private boolean isSpecialOperation()
{
  // Compares the exact runtime class name, so a subclass of Save, Submit or Audit does not count
  // as special.
  return (StringUtils.equals(getClass().getName(), "kd.bos.entity.operate.Save")) || (
    StringUtils.equals(getClass().getName(), "kd.bos.entity.operate.Submit")) || (
    StringUtils.equals(getClass().getName(), "kd.bos.entity.operate.Audit"));
}
}
