/*
 * Runs a list export. invokeOperation caches the operation parameter and entity number in the
 * list's page cache, then either exports the selected rows at once or, when nothing is selected
 * and the list option allows exporting everything, asks for confirmation showing the total count.
 * Before exporting, saveCacheForPermission stores permission context in the same page cache, so
 * confirmCallBack and closedCallBack can re-check rights with checkPermission() after the user
 * answers. export picks a template: the blank one when exporting by list or when the query finds
 * none, the single match when one is found, or a modal selector whose close callback opens the
 * progress form.
 */
package kd.bos.form.operate.listop;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillView;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.form.operate.listop.temp.ImportPermissionParam;
import kd.bos.form.operate.listop.temp.ImportPermissionService;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.svc.util.OpExistChecker;

/**
 * Serves as both the operation and the listener for its own confirm box and template-selector
 * close, so the same class receives the user's replies.
 */
public class ExportList extends DefaultDynamicFormOperate implements ICloseCallBack, IConfirmCallBack {
    private static final String EXPORTPARAMETER = "ExportParameter";
    private static final String ENTITYNUMBER = "EntityNumber";
    private static final String BILLLISTAP = "billlistap";
    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    /**
     * Validates the cached permission context in checkPermission() and reports failures on the
     * view.
     */
    private ImportPermissionService importPermissionService = new ImportPermissionService();

    /**
     * Returns false because invokeOperation handles an empty selection itself, with a tip or an
     * export-all confirmation.
     */
    public boolean needSelectData() {
        return false;
    }

    /**
     * Filters the saved templates in export, and is passed to both the selector and the progress
     * form; with this value fillparent is sent as "false".
     */
    protected String getTemplateType() {
        return "IMPT";
    }

    /**
     * Template id sent to the progress form when exporting by list or when no saved template
     * matches.
     */
    protected long getBlankTemplateId() {
        return 0l;
    }

    /**
     * Any permission failure is recorded in result; the return value is 1 whatever the outcome.
     */
    protected int checkRightInListForm(MainEntityType mainEntityType, OperationResult result) {
        checkPermission(result);
        return 1;
    }

    /**
     * List views check against the selected main orgs; other views check against the inherited
     * mainOrgId, or 0 when it is null.
     */
    private void checkPermission(OperationResult result) {
        if (getView() instanceof IListView) {
            List<Long> mainOrgIds = ((IListView) getView()).getSelectedMainOrgIds();
            // Null ids are dropped first, so a selection holding only nulls falls back to the
            // org-0 check instead of passing nulls on.
            mainOrgIds.removeIf(id -> id == null);
            if (mainOrgIds.isEmpty()) {
                doPermission(result, getPermissionItemId(), 0L);
            } else {
                doPermission(result, getPermissionItemId(), mainOrgIds);
            }
        } else {
            doPermission(result, getPermissionItemId(), mainOrgId != null ? mainOrgId : 0L);
        }
    }

    @Override
    protected boolean beforeInvokeOperation(OperationResult result) {
        return super.beforeInvokeOperation(result);
    }

    @Override
    public OperationResult invokeOperation() {
        // Only list views export here; any other view gets a null result and no action.
        if (!(getView() instanceof IListView)) {
            return null;
        }

        //判断操作是否存在
        Boolean opExist = OpExistChecker.check(this.getEntityId(), this.getType(), this.getView());
        if (!opExist) {
            return null;
        }

        IListView listview = (IListView) getView();
        BillList billList = (BillList) (Object) listview.getControl("billlistap");
        // Counts only explicitly selected primary keys; zero means nothing is ticked, not that the
        // list is empty.
        int billNum = billList.getSelectedRows().getPrimaryKeyValues().length;

        // Stored in the page cache because export, confirmCallBack and closedCallBack read them
        // back from there later, after the user answers.
        listview.getPageCache().put("ExportParameter", SerializationUtils.toJsonString(this.getParameter()));
        listview.getPageCache().put("EntityNumber", this.getEntityId());

        if (billNum == 0) {
            // 判断是否可查询全部导出
            if (isDefaultExportListAll()) {
                // Counts every bill the list can query, so the confirmation can show how many
                // would be exported, e.g. 37 gives a prompt for 37 bills.
                billNum = billList.queryBillDataCount();
                // A count of 0 falls through to the "no data to export" tip below.
                if (billNum > 0) {
                    this.saveCacheForPermission(listview.getPageCache());
                    String showMsg = MessageFormat.format(
                            ResManager.loadKDString("当前操作将引出{0}张单据，确认是否引出？", "ExportList_1",
                                    "bos-form-business", new Object[0]),
                            new Object[]{Integer.valueOf(billNum)});
                    // The callback id routes the Yes/No answer to confirmCallBack on this class,
                    // which re-checks permission before exporting.
                    this.getView().showConfirm(showMsg, MessageBoxOptions.YesNo,
                            new ConfirmCallBackListener("ExportListConfirmCallBack", this));
                    // Export is deferred to confirmCallBack, so nothing is exported before the
                    // user confirms.
                    return null;
                }
            }
            this.getView().showTipNotification(
                    ResManager.loadKDString("暂无数据可以引出。", "ExportList_0", "bos-form-business", new Object[0]));
        } else {
            // The permission context must be cached before export, because export may open the
            // template selector, whose close is checked against these keys.
            this.saveCacheForPermission(listview.getPageCache());
            export();
        }
        return null;
    }

    /**
     * Writes the keys that checkPermission() and showSelectTemplate read back; all keys except
     * MainOrgIds are always written, even when their values are null.
     */
    private void saveCacheForPermission(IPageCache pageCache) {
        String billFormId = null;
        String listName = null;
        IFormView view = getView();
        // 用于在数据包登记权限项
        FormShowParameter formShowParameter = view.getFormShowParameter();
        if (view instanceof IListView) {
            IListView listview = (IListView) view;
            // For lists, the entity and caption come from the bill form's config rather than from
            // the list form itself.
            FormConfig config = FormMetadataCache.getFormConfig(listview.getBillFormId());
            billFormId = config.getEntityTypeId();
            listName = config.getCaption().toString();
            // Assumes a list view's show parameter is a ListShowParameter; the bill type id is
            // stored as a string.
            pageCache.put("BillTypeId", "" + ((ListShowParameter) formShowParameter).getBillTypeId());
        } else if (view instanceof IBillView) {
            billFormId = view.getEntityId();
            String caption = formShowParameter.getCaption();
            if (StringUtils.isNotBlank(caption)) {
                listName = caption;
            } else {
                // A blank caption falls back to the form config caption, and to an empty string
                // when there is no config.
                listName = formShowParameter.getFormConfig() != null
                        ? formShowParameter.getFormConfig().getCaption().toString()
                        : "";
            }
        }

        pageCache.put("ServiceAppId", formShowParameter.getServiceAppId());
        pageCache.put("CheckRightAppId", formShowParameter.getCheckRightAppId());
        pageCache.put("BillFormId", billFormId);
        pageCache.put("ListName", listName);
        pageCache.put("OperateKey", getOperateKey());
        pageCache.put("PermissionItemId", getPermissionItemId());
        pageCache.put("RealPermissionEntityId", getRealPermissionEntityId());
        List<Long> mainOrgIds = null;
        if (view instanceof IListView) {
            mainOrgIds = ((IListView) getView()).getSelectedMainOrgIds();
        } else {
            if (mainOrgId != null) {
                mainOrgIds = new ArrayList<Long>();
                mainOrgIds.add(mainOrgId);
            }
        }
        // MainOrgIds is written only when there are orgs, so checkPermission() then receives an
        // empty list.
        if (mainOrgIds != null && !mainOrgIds.isEmpty()) {
            pageCache.put("MainOrgIds", JSONArray.toJSONString(mainOrgIds));
        }
        pageCache.put("OperateName", getOperateName().toString());
    }

    /**
     * Handles the template selector's close: when it returns data, the first returned element is
     * used as the chosen template id.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        if (event.getView() == null) {
            return;
        }
        // The view from the event is set before anything else, because the checks and cache reads
        // below all go through getView().
        setView(event.getView());

        if (event.getReturnData() == null) {
            return;
        }
        // Permission is re-checked only for the selector action; a failure is reported by
        // checkPermission() and stops the export.
        if ("selectexporttemplate".equals(event.getActionId()) && !checkPermission()) {
            return;
        }

        Object[] templates = (Object[]) event.getReturnData();
        String entitynumber = getView().getPageCache().get(ENTITYNUMBER);
        // The return data must be an Object array whose first element is a Long template id.
        showProgressForm(entitynumber, ((Long) templates[0]).longValue());
    }

    /**
     * Returns true for non-list views, when the list option exports all, when the grid is in
     * select-all state, or when any row is selected; otherwise it shows an error and returns
     * false.
     */
    private boolean isSelectedRows() {
        if (getView() instanceof IListView) {
            ListShowParameter showParameter = (ListShowParameter) getView().getFormShowParameter();
            // 判断是否可查询全部导出
            if (null != showParameter && null != showParameter.getListUserOption()) {
                boolean isExportAll = showParameter.getListUserOption().isDefaultExportListAll();
                if (isExportAll) {
                    return true;
                }
            }

            BillList billList = (BillList) getView().getControl(BILLLISTAP);
            if (billList != null) {
                AbstractGrid.GridState state = billList.getEntryState();

                if (state != null && state.isSelectAllRows()) {
                    return true;
                }

                ListSelectedRowCollection selectedRows = billList.getSelectedRows();

                if (selectedRows != null && !selectedRows.isEmpty()) {
                    return true;
                }
            }
            getView().showErrorNotification(ResManager.loadKDString("请选择要引出的数据", "ExportList_0", BOS_FORM_BUSINESS));
            return false;
        }
        return true;
    }

    /**
     * A select-all grid state counts every queryable bill; otherwise only the selected primary
     * keys are counted.
     */
    private int getSelectNum() {
        int billNum;
        BillList billList = (BillList) getView().getControl(BILLLISTAP);
        AbstractGrid.GridState state = billList.getEntryState();
        boolean isExportAll = state.isSelectAllRows();
        if (!isExportAll) {
            billNum = billList.getSelectedRows().getPrimaryKeyValues().length;
        } else {
            billNum = billList.queryBillDataCount();
        }
        return billNum;
    }

    private boolean isDefaultExportListAll() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        if (formShowParameter instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter) formShowParameter;
            ListUserOption listOption = listShowParameter.getListUserOption();
            if (listOption == null) {
                // A missing user option is replaced by a default-constructed one, so its default
                // setting decides the result.
                listOption = new ListUserOption();
            }
            return listOption.isDefaultExportListAll();
        }
        return false;
    }

    /**
     * Opens the modal template chooser and passes on the permission context cached by
     * saveCacheForPermission, so the chooser can check rights with the same values.
     */
    private void showSelectTemplate() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("bos_selectexporttemplate");
        showParameter.setCustomParam("TemplateType", getTemplateType());
        showParameter.setCustomParam("BillTypeId", ((ListShowParameter) this.getView().getFormShowParameter()).getBillTypeId());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The action id "selectexporttemplate" is what closedCallBack matches to decide whether to
        // re-check permission.
        CloseCallBack closeCallBack = new CloseCallBack(getClass().getName(), "selectexporttemplate");
        showParameter.setCloseCallBack(closeCallBack);

        IFormView view = getView();
        showParameter.setCustomParam("ServiceAppId", view.getPageCache().get("ServiceAppId"));
        showParameter.setCustomParam("CheckRightAppId", view.getPageCache().get("CheckRightAppId"));
        showParameter.setCustomParam("BillFormId", view.getPageCache().get("BillFormId"));
        showParameter.setCustomParam("ListName", view.getPageCache().get("ListName"));
        showParameter.setCustomParam("OperateKey", view.getPageCache().get("OperateKey"));
        showParameter.setCustomParam("PermissionItemId", view.getPageCache().get("PermissionItemId"));
        showParameter.setCustomParam("RealPermissionEntityId", view.getPageCache().get("RealPermissionEntityId"));
        showParameter.setCustomParam("MainOrgIds", view.getPageCache().get("MainOrgIds"));
        showParameter.setCustomParam("OperateName", view.getPageCache().get("OperateName"));

        getView().showForm(showParameter);
    }

    /**
     * Opens the modal progress form that performs the export with the given entity and template
     * id.
     */
    private void showProgressForm(String entitynumber, long templateId) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("bos_exportdataprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> parameter = SerializationUtils.fromJsonString(
                getView().getPageCache().get(EXPORTPARAMETER), Map.class);

        showParameter.getCustomParams().put("ServiceAppId", getView().getFormShowParameter().getServiceAppId());
        showParameter.getCustomParams().put("entitynumber", entitynumber);
        showParameter.getCustomParams().put("entityname", getView().getFormShowParameter().getCaption());
        // String.valueOf turns a missing byList entry into the text "null".
        showParameter.getCustomParams().put("byList", String.valueOf(parameter.get("byList")));
        showParameter.getCustomParams().put("templateId", String.valueOf(templateId));
        // Sends "true" only when the template type is "EXPT".
        showParameter.getCustomParams().put("fillparent", String.valueOf("EXPT".equals(getTemplateType())));
        showParameter.getCustomParams().put("EXPORT_LIST_TYPE", getTemplateType());
        getView().showForm(showParameter);
    }

    /**
     * Any answer other than Yes cancels; after Yes, permission is re-validated from the cached
     * keys before exporting.
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        if (messageBoxClosedEvent.getResult() != MessageBoxResult.Yes) {
            return;
        }
        if (!checkPermission()) {
            return;
        }
        export();
    }

    /**
     * Rebuilds the permission parameters from the page cache rather than from fields, so it uses
     * the values saved when the operation ran.
     */
    private boolean checkPermission() {
        OperationResult result = new OperationResult();
        IFormView view = getView();
        String orgIdsStr = view.getPageCache().get("MainOrgIds");
        ImportPermissionParam.Buidler importPermissionParamBuidler = new ImportPermissionParam.Buidler()
                .setBizAppId(view.getPageCache().get("CheckRightAppId"))
                .setMainOrgIds(StringUtils.isNotBlank(orgIdsStr) ? JSONObject.parseArray(orgIdsStr, Long.class) : new ArrayList<Long>(0))
                .setRealEntityId(view.getPageCache().get("RealPermissionEntityId"))
                .setCurrentEntityId(view.getPageCache().get("BillFormId"))
                .setOperateName(view.getPageCache().get("OperateName"))
                .setPermissionItemId(view.getPageCache().get("PermissionItemId"))
                .setResult(result);
        // On failure, doFailCheckRight reports the outcome held in result on the view, and false
        // stops the caller.
        if (!importPermissionService.validatePermission(importPermissionParamBuidler.build())) {
            importPermissionService.doFailCheckRight(getView(), result);
            return false;
        }
        return true;
    }

    /**
     * Always throws: two specific permission item ids select the add and modify messages, and any
     * other id gets the query message, each naming the form caption.
     */
    private void handleCancelRight() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        FormConfig config = formShowParameter.getFormConfig();
        String formName = config.getCaption().toString();
        String permItem = formShowParameter.getPermissionItemId();
        if ("47156aff000000ac".equals(permItem)) {
            throw new KDBizException(String.format(
                    ResManager.loadKDString("对不起，您的\"%1$s\"新增权限已发生变更，无法继续操作，请重新打开页面。", "FormServiceImpl_11",
                            "bos-export", new Object[0]),
                    formName));
        }
        if ("4715a0df000000ac".equals(permItem)) {
            throw new KDBizException(String.format(
                    ResManager.loadKDString("对不起，您的\"%1$s\"修改权限已发生变更，无法继续操作，请重新打开页面。", "FormServiceImpl_12",
                            "bos-export", new Object[0]),
                    formName));
        }
        throw new KDBizException(String.format(
                ResManager.loadKDString("对不起，您的\"%1$s\"查询权限已发生变更，无法继续操作，请重新打开页面。", "FormServiceImpl_13",
                        "bos-export", new Object[0]),
                formName));
    }

    /**
     * Throws only when the show parameter flags data rights as cancelled; otherwise it returns
     * quietly.
     */
    private void handleCancelDataRight() {
        if (!getView().getFormShowParameter().isCancelDataRight()) {
            return;
        }
        throw new KDBizException(ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。", "FormServiceImpl_10",
                "bos-export", new Object[0]));
    }

    /**
     * Reads its inputs from the page cache, so invokeOperation must have stored ExportParameter
     * and EntityNumber first.
     */
    private void export() {
        String entitynumber = getView().getPageCache().get(ENTITYNUMBER);
        Map<String, Object> parameter = SerializationUtils.fromJsonString(
                getView().getPageCache().get(EXPORTPARAMETER), Map.class);

        // Only a Boolean true counts as export by list; a missing value or a string "true" takes
        // the template lookup path.
        if (Boolean.TRUE.equals(parameter.get("byList"))) {
            showProgressForm(entitynumber, getBlankTemplateId());
        } else {
            Long userId = Long.parseLong(RequestContext.getOrCreate().getUserId());
            // A template is usable if it applies to everyone (scope 0), was created by the current
            // user, or has scope 1 and lists the user among its users.
            QFilter validScope = new QFilter("applyscope", "=", "0").or("creator", "=", userId).or(
                    new QFilter("applyscope", "=", "1").and("users.fbasedataid.id", "in", userId));

            QFilter[] filters = new QFilter[]{new QFilter("bizobject.number", "=", entitynumber),
                    new QFilter("templatetype", "=", getTemplateType())
                            .or(new QFilter("templatetype", "is null", null)),
                    validScope};
            List<Object> pkIds = QueryServiceHelper.queryPrimaryKeys("export", "bos_importtemplate", filters, "", 2);
            // No match exports with the blank template; exactly one match uses it directly.
            if (pkIds.isEmpty()) {
                showProgressForm(entitynumber, getBlankTemplateId());
            } else if (pkIds.size() == 1) {
                showProgressForm(entitynumber, ((Long) pkIds.get(0)).longValue());
            }
            // Two returned keys mean the user has to choose, so the selector opens and the export
            // continues in closedCallBack.
            if (pkIds.size() == 2) {
                showSelectTemplate();
            }
        }
    }
}
