/*
 * Scheduled task that exports the report list of an open report page to Excel and reports its
 * progress. execute copies the task parameters, sets any passed request context as current, looks
 * up the parent view by page id through the current session, and exports from its list control,
 * reporting progress at zero, at the total and then the file URL. The progress object is built
 * lazily from taskId and completed in a finally block; without a report view the task fails it
 * with a message instead.
 */
package kd.bos.mvc.export;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.schedule.executor.AbstractTask;

public class ReportExportDataTask extends AbstractTask {

    public static final String CUSTPARAM_CONTEXT = "requestcontext";

    private static final String BOS_FORM_MVC = "bos-form-mvc";
	
	public static final String CUSTPARAM_PARENTPAGEID = "parentpageid";

    /**
     * Built on first use and handed to the report view, so both report through the same object.
     */
    private ExportProgress exportProgress;

    /**
     * getParentView reads the page id from here, so execute copies the parameters in before the
     * view lookup.
     */
    private Map<String,Object> params = new HashMap<>();

    private IFormView parentView;

    public ExportProgress getExportProgress() {
        if(exportProgress == null){
            exportProgress = new ExportProgressImpl(taskId);
        }
        return exportProgress;
    }

    @Override
    public void execute(RequestContext rc,Map<String, Object> params) throws KDException {
        if(params != null){
            this.params.putAll(params);
            RequestContext reqctx = (RequestContext) params.get(CUSTPARAM_CONTEXT);
            if(StringUtils.isNotBlank(reqctx)){
            	RequestContext.set(reqctx);
            }
        }

        IFormView formView = getParentView();
        if(formView != null && formView instanceof IReportView){
            try{
                ReportList reportList = getReportList();
                // Returning here still runs the finally block, so progress is marked complete.
                if(reportList == null)
                    return;
                int total = reportList.getTotalRecords();
                ReportView reportView = (ReportView) formView;
                reportView.setExportProgress(getExportProgress());
                // For 500 records this reports 500/0 before the export and 500/500 after it.
                getExportProgress().feedbackProgress(total,0);
                String url = reportList.exportExcel();
                getExportProgress().feedbackProgress(total,total);
                getExportProgress().feedbackFileUrl(url);
            }catch (Exception e) {
                throw new KDBizException(e, new ErrorCode("ReportExportDataTask_1", ResManager.loadKDString("引出失败，请查日志分析", "ReportExportDataTask_1", BOS_FORM_MVC, new Object[0])));
            } finally {
                getExportProgress().complete();
            }
        }else{
            // Also reached when the page id is blank or no view is found for it.
            getExportProgress().fail(ResManager.loadKDString("父列表已经关闭，无法获取需要引出的单据", "ReportExportDataTask_0", BOS_FORM_MVC, new Object[0]));
        }
    }

    private ReportList getReportList(){
        IFormView pView = getParentView();
        if(pView instanceof ReportView){
            return (ReportList)pView.getControl("reportlistap");
        }
        return null;
    }

    private IFormView getParentView(){
        if(parentView == null) {
            // A blank id is not cached, so each later call looks it up again.
            String parentPageId = (String) params.get(CUSTPARAM_PARENTPAGEID);
            if(StringUtils.isBlank(parentPageId))
                return null;
            parentView = SessionManager.getCurrent().getViewNoPlugin(parentPageId);
        }
        return parentView;
    }
}
