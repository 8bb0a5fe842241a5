/*
 * Form plugin for an import task bill that shows per-file import results and import progress. On
 * binding it parses the JSON in the "data" field, whose "info" object holds one import logger per
 * source file. It lays out one importurls row per file with its counts, keeps a matching
 * importlogs row only for non-blank logs, and sets overall totals. The progress bar then polls
 * stored status; once progress reaches 100 it reloads "data" and runs the same layout again. The
 * export button queues one download for each logger that has an error file.
 */
package kd.bos.form.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

@Deprecated
public class ImportTaskPlugin extends AbstractBillPlugIn implements ProgresssListener {

    /**
     * Written only by onProgress when a refresh tick fails.
     */
    private static Log log = LogFactory.getLog(ImportTaskPlugin.class);

    private static final String IMPORTURLS = "importurls";
    private static final String IMPORTLOGS = "importlogs";

    @Override
    public void initialize() {
        addClickListeners("btnexporterror");

        // Registers this plugin so that onProgress runs on every tick of the bar.
        ProgressBar progress = this.getControl("progressbarap");
        progress.addProgressListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {

        String jsonData = (String) this.getModel().getValue("data");
        refreshByData(jsonData);

        ProgressBar progress = this.getControl("progressbarap");
        // Started only after the first layout, so polling ticks always find the rows already
        // built.
        progress.start();
    }

    /**
     * Blank input leaves the form untouched, but once parsing succeeds, total and failed are
     * written even if the layout below throws.
     */
    private void refreshByData(String jsonData) {
        if (StringUtils.isBlank(jsonData)) {
            return;
        }

        IDataModel model = this.getModel();

        JSONObject data = JSON.parseObject(jsonData);

        int total = 0, failed = 0;

        try {
            Collection<Object> loggerColl = data.getJSONObject("info").values();
            int i = 0;

            StringBuilder sb = new StringBuilder();

            // row 少了补，多了删
            // Blank log rows are removed after each layout, so importlogs is first brought back to
            // the importurls row count.
            int logsNeed = model.getEntryRowCount(IMPORTURLS) - model.getEntryRowCount(IMPORTLOGS);
            if (logsNeed > 0) {
                model.batchCreateNewEntryRow(IMPORTLOGS, logsNeed);
            }
            // Example: 3 loggers and 5 rows give -2, so rows 0 and 1 are deleted from both
            // entries, leaving 3; index i below then addresses the same position in each entry.
            int rowsNeed = loggerColl.size() - model.getEntryRowCount(IMPORTURLS);
            // 补行
            if (rowsNeed > 0) {
                model.batchCreateNewEntryRow(IMPORTURLS, rowsNeed);
                model.batchCreateNewEntryRow(IMPORTLOGS, rowsNeed);
            }
            // 删除多余行
            else if (rowsNeed < 0) {
                int rowsDel[] = new int[-rowsNeed];
                for (int j = 0; j < rowsDel.length; j++) {
                    rowsDel[j] = j;
                }
                model.deleteEntryRows(IMPORTURLS, rowsDel);
                model.deleteEntryRows(IMPORTLOGS, rowsDel);
            }

            // 日志里为空，删除该条目记录
            List<Integer> emptyRows = new ArrayList<>();

            String logStr = null;
            for (Object obj : loggerColl) {
                // Each info value is re-serialized and bound to ImportLogger; a value that is not
                // a JSON object throws here and ends in the catch below.
                ImportLogger logger = JSONObject.parseObject(((JSONObject) obj).toJSONString(), ImportLogger.class);

                String srcFile = logger.getSrcFile();
                // 文件名称
                model.setValue("filename", srcFile.substring(srcFile.lastIndexOf('/') + 1), i);

                // Succeeded is derived rather than stored, e.g. 10 total with 3 failed shows 7.
                model.setValue("succeedcount", logger.getTotal() - logger.getFailed(), i);
                model.setValue("failedcount", logger.getFailed(), i);

                // 设置日志信息
                logStr = logger.toString();
                if (StringUtils.isNotBlank(logStr)) {
                    model.setValue("logtitle", srcFile.substring(srcFile.lastIndexOf('/') + 1), i);
                    model.setValue("log", logStr, i);
                } else {
                    // 日志为空，该条目信息记录
                    emptyRows.add(i);
                }

                total += logger.getTotal();
                failed += logger.getFailed();

                sb.append(logStr);

                i++;
            }

            // 存在非空日志
            if (emptyRows.size() < i) {
                // 删除空的日志条目
                int emptyArr[] = new int[emptyRows.size()];
                for (int j = 0; j < emptyArr.length; j++) {
                    emptyArr[j] = emptyRows.get(j);
                }
                model.deleteEntryRows(IMPORTLOGS, emptyArr);
            }
            // 隐藏日志信息
            else {
                getView().setVisible(Boolean.FALSE, "logsflex");
            }
        } catch (Exception e) {
            // On any layout failure, the raw "info" text is written to the log field with no row
            // index.
            String errMsg = data.getString("info");
            model.setValue("log", errMsg);
        }

        model.setValue("total", total);
        model.setValue("failed", failed);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        // Values set by the plugin would otherwise mark the bill as changed and trigger a prompt
        // before operations.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Skips the unsaved-changes check on close for the same reason.
        e.setCheckDataChange(false);
        super.beforeClosed(e);
    }

    @Override
    public void click(EventObject evt) {
        if ("btnexporterror".equals(((Control) evt.getSource()).getKey())) {
            String jsonData = (String) this.getModel().getValue("data");
            if (StringUtils.isBlank(jsonData)) {
                return;
            }

            JSONObject data = JSON.parseObject(jsonData);
            try {
                JSONObject info = data.getJSONObject("info");
                StringBuilder sb = new StringBuilder();
                ImportLogger logger = null;
                int errFileCount = 0;

                for (Object obj : info.values()) {
                    logger = JSONObject.parseObject(((JSONObject) obj).toJSONString(), ImportLogger.class);
                    IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
                    if (StringUtils.isNotBlank(logger.getErrFile())) {
                        // Each logger with a non-blank error file adds its own download action, so
                        // several files give several downloads.
                        proxy.addAction("download", logger.getErrFile() + "&a=t");
                        errFileCount++;
                    }
                }

                // 没有可下载的错误文件时提示
                if (errFileCount == 0) {
                    getView().showMessage(ResManager.loadKDString("不存在可供下载的错误数据文件。", "ImportTaskPlugin_0", "bos-form-business"));
                }
            } catch (Exception e) {
                // Reached when "info" is missing or an entry cannot be bound to ImportLogger.
                getView().showMessage(ResManager.loadKDString("从日志中提取下载地址失败，可能日志格式化太旧，请尝试从日志中手动提取到地址栏下载。", "ImportTaskPlugin_1", "bos-form-business"));
            }

        }

    }

    /**
     * Each tick loads only status, progress and endtime to keep polling light; a missing record
     * returns without reporting progress to the bar.
     */
    public void onProgress(ProgressEvent evt) {
        IDataModel model = this.getModel();
        Object pk = model.getDataEntity().getPkValue();
        try {
            DynamicObject dataObj = BusinessDataServiceHelper.loadSingle(pk, model.getDataEntityType().getName(),
                    "status,progress,endtime");
            if (dataObj == null) {
                return;
            }

            int progress = dataObj.getInt("progress");
            model.setValue("progress", progress);

            model.setValue("status", dataObj.getString("status"));
            model.setValue("endtime", dataObj.getString("endtime"));

            // Completion is reported to the bar, and the full "data" field is loaded in a second
            // read only at this point.
            if (progress >= 100) {
                evt.setProgress(100);

                // 进度完成结果，刷新结果
                dataObj = BusinessDataServiceHelper.loadSingle(pk, model.getDataEntityType().getName(),
                        "data");
                if (dataObj == null) {
                    return;
                }

                refreshByData((String) dataObj.get("data"));
            }
        } catch (Throwable e) {
            log.error(e);
            // Any failure also reports 100 to the bar, so polling does not keep retrying the same
            // error; a KDBizException shows its own message, anything else a pointer to the log.
            evt.setProgress(100);
            this.getView().showErrMessage("引入进度刷新失败",
                    (e instanceof KDBizException) ? e.getMessage() : "详情请查日志分析");
        }
    }

    /**
     * Returns the printed stack trace of the given throwable, or a fixed text if writing it fails.
     */
    public String getExceptionStackTrace(Throwable throwable) {
        try {
            StringWriter sw = new StringWriter();
            try (PrintWriter pw = new PrintWriter(sw)) {
                throwable.printStackTrace(pw);
                return sw.toString();
            } finally {
                if (sw != null) {
                    sw.close();
                }
            }
        } catch (Exception e) {
            return "ExceptionStackTraceToStringError!!!";
        }
    }
}
