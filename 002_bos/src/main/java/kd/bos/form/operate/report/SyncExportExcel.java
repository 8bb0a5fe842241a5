/*
 * Runs a report export as a confirm-then-open flow. invokeOperation counts the rows held by the
 * report list control. If there are any, it asks the user to confirm with that count; otherwise it
 * shows a no-data tip. The answer comes back through confirmCallBack, which on Yes opens a modal
 * progress form and passes it the entity number and form caption. The export itself is not done
 * here.
 */
package kd.bos.form.operate.report;

import java.text.MessageFormat;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.report.ReportList;

/**
 * @Description 同步导出报表数据
 */
public class SyncExportExcel extends DefaultDynamicFormOperate implements IConfirmCallBack {

    private static final String REPORTLISTAP = "reportlistap";
    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    @Override
    public OperationResult invokeOperation() {
        // The total is read from the ReportList bound to reportlistap, and the cast requires that
        // control to exist on this form.
        int records = this.getTotalRecords();
        if (records > 0) {
            String showMsg = MessageFormat.format(ResManager.loadKDString("当前操作将引出{0}张单据，确认是否引出？", "SyncExportExcel_0", BOS_FORM_BUSINESS, new Object[0]), records);
            // The listener's callback id routes the Yes/No answer back to confirmCallBack on this
            // same object.
            this.getView().showConfirm(showMsg, MessageBoxOptions.YesNo,
                    new ConfirmCallBackListener("SyncExportExcelConfirmCallBack", this));
        }
        if(records<=0){
            this.getView().showTipNotification(ResManager.loadKDString("暂无数据可以引出。", "SyncExportExcel_1", BOS_FORM_BUSINESS, new Object[0]));
        }
        // Returns null on every branch, so the export only continues after the user answers the
        // dialog.
        return null;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Any answer other than Yes, such as No or closing the box, ends here without opening the
        // progress form.
        if (messageBoxClosedEvent.getResult() != MessageBoxResult.Yes) {
            return;
        }
        this.showProgressForm();

    }

    private void showProgressForm() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("bos_reportexportprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.getCustomParams().put("entitynumber", getView().getEntityId());
        showParameter.getCustomParams().put("entityname", getView().getFormShowParameter().getFormConfig().getCaption().toString());
        this.getView().showForm(showParameter);
    }

    private int getTotalRecords(){
        ReportList reportList = (ReportList)getView().getControl(REPORTLISTAP);
        return reportList.getTotalRecords();
    }

}
