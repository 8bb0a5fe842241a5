/*
 * Imports Excel files, each named by an attachment URL, into one bill form through its save
 * operation and reports progress and per-row results. execute calls init to read the parameters,
 * pick the save operation, load the import plugins and build the row reader. It then lets the
 * plugins resolve the files and falls back to resolve, which turns each sheet into rows, groups
 * them into bills, and saves them in batches. Each file's ImportLogger collects row errors,
 * failure counts and the row ranges saved; afterwards failed files get an error-data file, and a
 * summary goes to the import log and the task feedback.
 */
package kd.bos.mvc.export;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.context.RequestContext;
import kd.bos.data.ImportLogHelper;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.IImportServicePlugin;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.impt.ExcelReader;
import kd.bos.impt.SheetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;

/**
 * Task state is filled by init and then used by every later call, so init must run before resolve,
 * importData or any batch handler.
 */
@Deprecated
public class ImportDataTask extends AbstractTask {

    private final static Log log = LogFactory.getLog(ImportDataTask.class);

    /**
     * Key of the form's save operation, taken from the entity's operation list in init; it is
     * blank when the form has no save operation.
     */
    private String opSave;

    /**
     * Option object sent with every save call and passed to every plugin hook; init sets the
     * import type, extend data and importmode=true.
     */
    private JSONObject option = new JSONObject();

    private String appId;
    private String billFormId;
    private LocaleString billFormName;

    /**
     * One logger per source file URL. Row results, failure counts, progress indexes and the saved
     * row ranges all live here. It is a HashMap, so the order in which files are processed is not
     * the order they were given.
     */
    private Map<String, ImportLogger> urlLoggers = new HashMap<>();

    /**
     * Built in init for the main entity type; resolve re-initialises it with each file's sheet
     * before reading bills.
     */
    private ImportEntityDataReader reader;
    private AbstractOperateWebApi saveWebApi = null;

    private List<IImportPlugin> importPlugins = new ArrayList<>();

    private AbstractOperateWebApi getSaveWebApi() {
        // Checked on every call, not only the first, so a form without a save operation fails at
        // the first save attempt with a business message.
        if (StringUtils.isBlank(opSave)) {
            throw new KDBizException(ResManager.loadKDString("表单未配置保存操作，请联系管理员！", "ImportDataTask_0", "bos-form-mvc", new Object[0]));
        }
        // Created once and then reused. Every save call re-initialises this same instance with its
        // own data pack.
        if (saveWebApi == null) {
            saveWebApi = FormMetadataCache.getFormOperationApi(FormMetadataCache.getFormConfig(billFormId).getEntityTypeId(), opSave);
        }
        return saveWebApi;
    }

    /**
     * Reads the task parameters and prepares every dependency the import steps use. Urls must be
     * present, because each URL gets its own logger.
     */
    public void init(Map<String, Object> importParams) {
        this.appId = (String) importParams.get("ServiceAppId");
        this.billFormId = (String) importParams.get("BillFormId");
        this.option.put("importtype", importParams.get("Type"));
        this.option.put("ExtendData", importParams.get("ExtendData"));
        option.put("importmode", true);

        for (String url : (List<String>) importParams.get("Urls")) {
            urlLoggers.put(url, new ImportLogger(url));
        }

        // 初始化保存Op
        Operations ops = EntityMetadataCache.getDataEntityOperations(FormMetadataCache.getFormConfig(billFormId).getEntityTypeId());
        this.opSave = ops.getSave();

        // Plugins is removed before each plugin's init receives the map, so plugins see every
        // parameter except the class list.
        List<String> plugins = (List<String>) importParams.remove("Plugins");
        MainEntityType mainType = null;
        if (plugins != null) {
            for (String className : plugins) {
                try {
                    IImportPlugin plugin = (IImportPlugin) Class.forName(className).newInstance();
                    plugin.init(importParams);
                    // The first plugin that returns a non-null main type decides it; later plugins
                    // are still initialised but cannot change it.
                    if (mainType == null) {
                        mainType = plugin.getImportMainEntityType(billFormId);
                    }
                    importPlugins.add(plugin);
                } catch (KDException e) {
                    log.error(e);
                    String errMsg = String.format(ResManager.loadKDString("引入插件%s无法实例化，APPID：%s，%s", "ImportDataTask_1", "bos-form-mvc", new Object[0]), className, appId, e.getMessage());
                    // Failure is written to the progress cache with progress -1 before throwing,
                    // so a client polling the cache sees the plugin class and app id.
                    feedbackProgress(-1, null, errMsg);
                    throw new KDBizException(e, new ErrorCode("", errMsg));
                } catch (Exception e) {
                    log.error(e);
                    String errMsg = String.format(ResManager.loadKDString("引入插件%s无法实例化, APPID：%s", "ImportDataTask_2", "bos-form-mvc", new Object[0]), className, appId);
                    feedbackProgress(-1, null, errMsg);
                    throw new KDBizException(e, new ErrorCode("", errMsg));
                }
            }
        }
        // With no plugins, or none supplying a type, the form id itself is used to load the entity
        // type.
        if (mainType == null) {
            mainType = EntityMetadataCache.getDataEntityType(billFormId);
        }
        this.billFormName = mainType.getDisplayName();
        this.reader = ImportEntityDataReader.create(mainType);
    }

    @Override
    public void execute(RequestContext ctx, Map<String, Object> importParams) {
        String errMsg = "";
        try{
            init(importParams);
            Object logId = ImportLogHelper.create(taskId, billFormName.toString());
            log.info("----import-task-init----finish");
            // True only when some plugin reported that it processed the files itself; then the
            // default resolve is skipped entirely.
            boolean complete = this.fireResolveEvent();

            Map<String, Object> retdata = new HashMap<>();
            retdata.put("complete", true);
            if (!complete) {
                log.info("----import-task--default-resolve-start----");
                this.resolve(urlLoggers, null);
            }
            // Error-data files are produced only for files that had at least one failed row.
            for (Map.Entry<String, ImportLogger> url : urlLoggers.entrySet()) {
                ImportLogger importLogger = url.getValue();
                if (importLogger.getFailed() > 0) {
                    log.info("----import-task--finish-and-start-outputFailedData----");
                    this.outputFailedData(importLogger.getDelRows(), url);
                }
            }
            retdata.put("info", urlLoggers);
            // Totals are summed across all files: for example, loggers with total 10/failed 2 and
            // total 5/failed 0 give 15 and 2.
            ImportLogHelper.logAll(logId, JSON.toJSONString(retdata), urlLoggers.values().stream().mapToInt(ImportLogger::getTotal).sum(),
                    urlLoggers.values().stream().mapToInt(ImportLogger::getFailed).sum());
            this.feedbackCustomdata(retdata);
            log.info("----import-task--complete----");
        }catch(Throwable e){
            errMsg = e instanceof KDBizException ? e.getMessage() : "引入失败，请查日志分析";
            throw e;
        }finally{
            log.info("----import-task--complete-feedbackProgress----");
            this.feedbackProgress(100, null, errMsg);
        }

    }

    /**
     * Saves one bill through the save API. It returns the saved primary keys on success; otherwise
     * it appends a message to logs and returns an empty list, so callers test emptiness rather
     * than null.
     */
    public List<Object> importData(JSONObject data, JSONObject option, List<ImportLogger.ImportLog> logs) {
        JSONObject dataPack = new JSONObject();
        dataPack.put("data", data);
        dataPack.put("option", option);
        AbstractOperateWebApi webApi = getSaveWebApi();
        webApi.initialize(billFormId, dataPack);
        try {
            ApiResult result = webApi.execute();
            if (result == null) {
                logs.add(new ImportLogger.ImportLog(ResManager.loadKDString("保存操作异常", "ImportDataTask_3", "bos-form-mvc", new Object[0])));
            } else {
                if (result.getSuccess()) {
                    OperationResult opResult = (OperationResult) result.getData();
                    return opResult.getSuccessPkIds();
                }
                String msg = result.getMessage();
                // When the result carries no message, the error and validation texts of the
                // operation result are joined with no separator.
                if (StringUtils.isBlank(msg)) {
                    OperationResult errData = (OperationResult) result.getData();
                    if (!errData.isSuccess()) {
                        List<IOperateInfo> errList = errData.getAllErrorOrValidateInfo();
                        StringBuilder stb = new StringBuilder();
                        for (IOperateInfo errinfo : errList) {
                            stb.append(errinfo.getMessage());
                        }
                        msg = stb.toString();
                    }
                }
                logs.add(new ImportLogger.ImportLog(msg));
            }
        } catch (KDException bize) {
            log.error(bize);
            String msg = "";
            // The suffix depends on the import type: "new" and "override" get their own texts, and
            // any other value gets the combined new-or-override text.
            switch(option.getString("importtype")){
                case "new":
                    msg = ResManager.loadKDString(" 无法新增引入。", "ImportDataTask_4", "bos-form-mvc", new Object[0]);
                    break;
                case "override":
                    msg = ResManager.loadKDString(" 无法覆盖引入。", "ImportDataTask_5", "bos-form-mvc", new Object[0]);
                    break;
                default:
                    msg = ResManager.loadKDString(" 无法新增覆盖引入。", "ImportDataTask_6", "bos-form-mvc", new Object[0]);
            }

            logs.add(new ImportLogger.ImportLog(bize.getMessage() + msg));
        } catch (Throwable e) {
            log.error(e);
            logs.add(new ImportLogger.ImportLog(e instanceof KDBizException ? e.getMessage() : "引入保存数据失败，请查日志分析"));
        }
        return new ArrayList<>();
    }

    /**
     * Reads the source file again and lets ImportFailedSheetHandler build the error-data file from
     * the logger's state. If that fails, the message is logged against row 0, which stands for the
     * whole file.
     */
    private void outputFailedData(List<int[]> delRows, Map.Entry<String, ImportLogger> urlLogger) {
        FileService service = FileServiceFactory.getAttachmentFileService();
        try (InputStream is = service.getInputStream(urlLogger.getKey())) {
            new ExcelReader()
                    .read(is, new ImportFailedSheetHandler(this.appId, this.billFormId, this.billFormName.toString(), urlLogger.getValue(), service));
        } catch (Throwable e) {
            log.error(e);
            urlLogger.getValue().log(0, e instanceof KDBizException ? e.getMessage() : "引入生成错误数据文件失败，请查日志分析");
        }
    }

    /**
     * Parses each file, splits it into bills and saves them in batches. With a dataHandler each
     * bill is passed to it one at a time; with null the bills go to batchHandleAll and the bulk
     * save. Progress is cached after every bill.
     */
    public void resolve(Map<String, ImportLogger> urls, BiFunction<JSONObject, JSONObject, List<ImportLogger.ImportLog>> dataHandler) {
        FileService service = FileServiceFactory.getAttachmentFileService();
        int batchProgress = 0;
        int tempProgress = 0;
        for (Map.Entry<String, ImportLogger> url : urls.entrySet()) {
            String path = url.getKey();
            JSONArray jsonSheet = new JSONArray();
            ImportLogger logger = url.getValue();
            try (InputStream in = service.getInputStream(path)) {
                new ExcelReader().read(in, new SheetHandler() {
                    // Empty rows are dropped, so indexes into jsonSheet count only non-empty rows.
                    public void handleRow(ParsedRow row) {
                        if (row.isEmpty()) {
                            return;
                        }
                        JSONArray rowData = new JSONArray();

                        for (Map.Entry<Integer, String> entry : row.getData().entrySet()) {
                            Integer index = entry.getKey();
                            // Pads the row so set(index) is in range: first cell at index 3 on an
                            // empty row gives i = 4, four nulls are added, then slot 3 is set; a
                            // later cell at index 5 with size 4 adds two more.
                            int i = index - rowData.size() + 1;
                            while (i > 0) {
                                rowData.add(null);
                                i--;
                            }
                            rowData.set(index, entry.getValue());
                        }

                        jsonSheet.add(rowData);
                    }
                });

                this.reader.init(jsonSheet, true);
                // lastRowIndex is the count of non-empty rows, so progress can be reported as
                // rowindex out of lastrowindex.
                logger.setLastRowIndex(jsonSheet.size());
            } catch (KDException e) {
                // A read failure is logged against row 0 and the file is skipped. batchProgress is
                // not advanced for it, so the overall percentage is not pushed up by skipped
                // files.
                url.getValue().log(0, e.getMessage());
                log.error(e);

                continue;
            } catch (Exception e) {
                url.getValue().log(0, ResManager.loadKDString("数据模板格式错误，引入失败！", "ImportDataTask_7", "bos-form-mvc", new Object[0]));
                log.error(e);

                continue;
            }

            // One-argument call to the inherited task feedback, not the cache-writing overload
            // below.
            feedbackProgress(2);

            List<int[]> delRows = new ArrayList<>();
            Map<String, JSONObject> cachedata = new LinkedHashMap<>();
            // Batch size grows with file size but stays between 500 and 3000 bills: 30001 rows
            // gives lastRow 30000, 30000/30 = 1000; 1000 rows gives 500; 120000 rows gives 4000,
            // capped to 3000.
            int lastRow = jsonSheet.size() - 1;
            int batchSize = Math.max(500, lastRow / 30);
            batchSize = Math.min(3000, batchSize);
            // Data starts at index 3; indexes 0 to 2 are never read as bills here. j jumps to the
            // start of the next bill, so one bill can span several rows.
            for (int j = 3; j <= lastRow; ) {
                int endNext = this.reader.getNextBeginRow(jsonSheet, j, lastRow);
                try {
                    JSONObject subRow = new JSONObject();
                    // A positive offset means a bill was read and is queued under the key
                    // "begin#end". A negative offset means a required field was empty and the row
                    // fails. Zero neither queues the bill nor counts it.
                    int offset = this.reader.read(jsonSheet, j, endNext, subRow);
                    if (offset > 0) {
                        cachedata.put(j + "#" + endNext, subRow);
                        url.getValue().tick();
                    } else if (offset < 0) {
                        // Row numbers in the log are the sheet index plus one.
                        url.getValue().log(j + 1, ResManager.loadKDString("数据行或者分录行存在必录项未录入！", "ImportDataTask_8", "bos-form-mvc", new Object[0])).fail().tick();
                    }
                } catch (KDException bize) {
                    url.getValue().log(j + 1, bize.getMessage()).fail().tick();
                    log.error(bize);
                } catch (Throwable e) {
                    url.getValue().log(j + 1, "解析失败，请查日志分析").fail().tick();
                    log.error(e);
                }
                j = endNext;

                // The batch is flushed when full or after the last bill, so a short final batch is
                // still saved before the loop ends.
                if (cachedata.size() == batchSize || j >= lastRow) {
                    if (dataHandler != null) {
                        this.batchHandleForEach(dataHandler, cachedata, url, delRows);
                    } else {
                        this.batchHandleAll(cachedata, url, delRows);
                    }
                    log.error("-----------------------当前导出行：j=" + j);
                    cachedata.clear();
                }

                logger.setRowIndex(j);
                // File-level percentage: with lastRow 102 and j 52 it is 50*100/100 = 50. Divided
                // by the file count, two files give 25, then clamped to 2..99 so 100 is sent only
                // by execute.
                tempProgress = (j - 2) * 100 / (lastRow - 2);
                int progress = Math.max(2, (batchProgress + tempProgress) / urls.size());
                progress = Math.min(99, progress);
                // The same delRows list is handed to the logger on every step, so the cached
                // succeed count grows as batches finish.
                logger.setDelRows(delRows);
                this.feedbackProgress(progress, logger, null);
            }
            // Adds the file's final percentage so the next file's progress builds on it.
            batchProgress += tempProgress;
        }
    }

    /**
     * Applies the plugin-supplied handler to each queued bill. A null or empty log list counts the
     * bill's range as saved; otherwise the logs are attached to the bill's first row and the
     * file's failure count is raised.
     */
    private void batchHandleForEach(BiFunction<JSONObject, JSONObject, List<ImportLogger.ImportLog>> dataHandler, Map<String, JSONObject> cachedata, Map.Entry<String, ImportLogger> url, List<int[]> delRows) {
        int currSeq = 0;
        for (Map.Entry<String, JSONObject> row : cachedata.entrySet()) {
            try {
                String[] index = row.getKey().split("#");
                // currSeq is set before the handler runs, so handler exceptions are logged against
                // the bill's own first row.
                currSeq = Integer.parseInt(index[0]);
                List<ImportLogger.ImportLog> errorInfo = dataHandler.apply(row.getValue(), this.option);
                if (errorInfo != null && !errorInfo.isEmpty()) {
                    url.getValue().logAll(currSeq + 1, errorInfo).fail();
                } else {
                    delRows.add(new int[]{currSeq, Integer.parseInt(index[1])});
                }
            } catch (KDException bize) {
                url.getValue().log(currSeq + 1, bize.getMessage()).fail();
                log.error(bize);
            } catch (Throwable e) {
                url.getValue().log(currSeq + 1, "引入数据保存失败，请查日志分析").fail();
                log.error(e);
            }
        }
    }

    /**
     * Runs the plugin before/import hooks on each queued bill, sends the rest to the save
     * operation in one call, and maps each result back to its row range. Bills a plugin already
     * imported are recorded as saved without being sent.
     */
    private void batchHandleAll(Map<String, JSONObject> cachedata, Map.Entry<String, ImportLogger> url, List<int[]> delRows) {
        // Maps a bill's position in the bills list to its begin/end sheet indexes, because save
        // results refer to bills by position.
        Map<Integer, Tuple<Integer, Integer>> dIndexMap = new HashMap<>();
        List<Map<String, Object>> bills = new ArrayList<>();
        int firstRow = 0;
        // cachedata is a LinkedHashMap, so bills are visited and numbered in sheet order.
        for (Map.Entry<String, JSONObject> bill : cachedata.entrySet()) {
            String[] index = bill.getKey().split("#");
            int beginSeq = Integer.parseInt(index[0]);
            int endSeq = Integer.parseInt(index[1]);
            if (firstRow == 0) {
                firstRow = beginSeq;
            }
            List<ImportLogger.ImportLog> logs = new ArrayList<>();
            boolean completeImport = false;
            boolean pluginBreak = false;

            pluginBreak = this.fireBeforeImportEvent(bill.getValue(), logs);
            if (!pluginBreak) {
                completeImport = this.fireImportEvent(bill.getValue(), logs);
            }

            if (!pluginBreak && !completeImport) {
                bills.add(bill.getValue());
                dIndexMap.put(bills.size() - 1, new Tuple<>(beginSeq, endSeq));
            } else {
                // A vetoed bill always has logs, because fireBeforeImportEvent adds a default
                // message, so it is always counted as failed.
                if (!logs.isEmpty()) {
                    url.getValue().logAll(beginSeq + 1, logs).fail();
                } else if (completeImport) {
                    delRows.add(new int[]{beginSeq, endSeq});
                }
            }
        }
        if (!bills.isEmpty()) {
            JSONObject dataPack = new JSONObject();
            dataPack.put("datas", bills);
            dataPack.put("option", this.option);

            ApiResult apiResult = null;
            try {
                AbstractOperateWebApi webApi = getSaveWebApi();
                webApi.initialize(billFormId, dataPack);
                apiResult = webApi.execute();
                if (apiResult == null) {
                    throw new KDBizException(ResManager.loadKDString("保存操作异常", "ImportDataTask_3", "bos-form-mvc", new Object[0]));
                }
            } catch (KDException kdexp) {
                // The whole save call failed, so every entry sent to the bulk save is logged.
                // Entries that plugins already handled or rejected are not logged again. Only
                // bills.size() is added to the failed count.
                for (Tuple<Integer, Integer> range : dIndexMap.values()) {
                    url.getValue().log(range.item1 + 1, kdexp.getMessage());
                }
                url.getValue().setFailed(url.getValue().getFailed() + bills.size());
                log.error(kdexp);

            } catch (Throwable exp) {
                for (Tuple<Integer, Integer> range : dIndexMap.values()) {
                    url.getValue().log(range.item1 + 1, "引入数据保存失败，请查日志分析");
                }
                url.getValue().setFailed(url.getValue().getFailed() + bills.size());
                log.error(exp);
            }

            // A failed bulk call has already logged every sent bill, so there are no per-bill
            // results to process.
            if (apiResult == null) {
                return;
            }

            List<Map<String, Object>> billResults = (List<Map<String, Object>>) apiResult.getData();
            for (int i = 0; i < billResults.size(); i++) {
                Map<String, Object> billResult = billResults.get(i);
                // A saved bill still counts as failed if any plugin's after-import hook writes
                // logs for its id.
                if ((Boolean) billResult.get("success")) {
                    List<Object> successIds = new ArrayList<>();
                    successIds.add(billResult.get("id"));
                    List<ImportLogger.ImportLog> logs = new ArrayList<>();
                    this.fireAfterImportEvent(successIds, logs);
                    if (logs.isEmpty()) {
                        // Successful results are matched to rows by their list position i, which
                        // assumes results come back in the order the bills were sent.
                        delRows.add(new int[]{dIndexMap.get(i).item1, dIndexMap.get(i).item2});
                    } else {
                        url.getValue().logAll(dIndexMap.get(i).item1 + 1, logs).fail();
                    }
                } else {
                    String msg = (String) billResult.get("message");
                    // With no message, the text comes from the data: either a map holding
                    // AllErrorOrValidateInfo entries or a list of OperateErrorInfo, with each
                    // message followed by CRLF. Any other data type gets a generic unknown-cause
                    // text.
                    if (StringUtils.isBlank(msg)) {
                        Object objData = billResult.get("data");
                        if (objData instanceof Map) {
                            Map<String, Object> errData = (Map<String, Object>) objData;
                            if (errData != null) {
                                if (!(Boolean) errData.get("success")) {
                                    List<Map<String, Object>> errList = (List<Map<String, Object>>) errData.get("AllErrorOrValidateInfo");
                                    if (errList != null && !errList.isEmpty()) {
                                        StringBuilder stb = new StringBuilder();
                                        for (Map<String, Object> errinfo : errList) {
                                            stb.append(errinfo.get("message")).append("\r\n");
                                        }
                                        msg = stb.toString();
                                    }
                                }
                            }
                        } else if (objData instanceof List) {
                            List<OperateErrorInfo> errData = (List<OperateErrorInfo>) objData;
                            if (!errData.isEmpty()) {
                                StringBuilder stb = new StringBuilder();
                                for (OperateErrorInfo errinfo : errData) {
                                    stb.append(errinfo.getMessage()).append("\r\n");
                                }
                                msg = stb.toString();
                            }
                        } else {
                            msg = ResManager.loadKDString("未知原因导致保存失败！", "ImportDataTask_9", "bos-form-mvc", new Object[0]);
                        }
                    }
                    // Failed results carry dindex, the bill's position in the sent list, which
                    // picks its row range.
                    Integer dindex = (Integer) billResult.get("dindex");
                    url.getValue().log(dIndexMap.get(dindex).item1 + 1, msg).fail();
                }
            }
        }
    }

    /**
     * Writes progress under "import-" plus the task id in the bos app cache, which is where
     * polling clients read it. The inherited task progress is set only at 100 or more.
     */
    private void feedbackProgress(int progress, ImportLogger logger, String errMsg) {
        if (progress >= 100) {
            super.feedbackProgress(progress);
        }
        String cacheKey = "import-" + taskId;
        Map<String, Object> map = new HashMap<>();
        // Without a logger, the cached map is read and only progress, plus any error text, is
        // changed, so the earlier row counters survive. With a logger, a fresh map replaces the
        // old one.
        if (logger == null) {
            map = AppCache.get("bos").get(cacheKey, Map.class);
            if (map == null) {
                map = new HashMap<>();
            }
        }
        map.put("progress", progress);

        if (logger != null) {
            map.put("rowindex", logger.getRowIndex());
            map.put("lastrowindex", logger.getLastRowIndex());
            map.put("total", logger.getTotal());
            // Succeeded counts delRows entries, that is saved bills rather than sheet rows.
            map.put("succeed", logger.getDelRows().size());
            map.put("failed", logger.getFailed());
        }
        if (StringUtils.isNotBlank(errMsg)) {
            map.put("err", errMsg);
        }
        AppCache.get("bos").put(cacheKey, map);
    }

    /**
     * Offers the whole file set to each plugin in turn and stops at the first that reports it
     * finished. Old-interface plugins signal this by returning null from resolve; other plugins
     * return true.
     */
    private boolean fireResolveEvent() {
        boolean complete = false;
        for (IImportPlugin plugin : importPlugins) {
            if (plugin instanceof IImportServicePlugin) {// 老接口插件内部实现解析sheet逻辑
                IImportServicePlugin oldPlugin = (IImportServicePlugin) plugin;
                // Old-interface per-bill handler: importData runs only when beforeImportData
                // returns a blank message, and the last message is returned for the plugin to
                // handle.
                complete = oldPlugin.resolve(new ArrayList<>(urlLoggers.keySet()), (data, option) -> {
                    String errorMsg = oldPlugin.beforeImportData(data, option);
                    if (StringUtils.isBlank(errorMsg)) {
                        errorMsg = oldPlugin.importData(data, option);
                    }
                    return errorMsg;
                }) == null;
            } else {
                // Per-bill handler for the current interface: before, import and, when keys are
                // returned, after hooks run in order, and all messages collect in one list.
                complete = plugin.resolve(urlLoggers, (data, option) -> {
                    List<ImportLogger.ImportLog> logs = new ArrayList<>();
                    if (plugin.beforeImportData(data, option, logs)) {
                        List<Object> pkIds = plugin.importData(data, option, logs);
                        if (!pkIds.isEmpty()) {
                            plugin.afterImportData(pkIds, logs);
                        }
                    }
                    return logs;
                });
            }
            if (complete) {
                break;
            }
        }
        return complete;
    }

    /**
     * Asks each plugin to approve a bill; the first veto stops the loop. An old-interface plugin
     * vetoes by returning non-blank text, which is not copied into logs, so its veto shows only
     * the generic message naming the plugin class.
     */
    private boolean fireBeforeImportEvent(JSONObject data, List<ImportLogger.ImportLog> logs) {
        boolean pluginBreak = false;
        for (IImportPlugin plugin : importPlugins) {
            if (plugin instanceof IImportServicePlugin) {
                IImportServicePlugin oldPlugin = (IImportServicePlugin) plugin;
                pluginBreak = StringUtils.isNotBlank(oldPlugin.beforeImportData(data, this.option));
            } else {
                pluginBreak = !plugin.beforeImportData(data, this.option, logs);
            }
            if (pluginBreak) {
                if (logs.isEmpty()) {
                    logs.add(new ImportLogger.ImportLog(ResManager.loadKDString("引入插件", "ImportDataTask_10", "bos-form-mvc", new Object[0]) + plugin.getClass().getName() + ResManager.loadKDString("校验不通过。", "ImportDataTask_11", "bos-form-mvc", new Object[0])));
                }
                break;
            }
        }
        return pluginBreak;
    }

    /**
     * Every plugin is called, even after one has completed the import. An old-interface plugin
     * counts as complete on any non-null return, including an empty string; only non-blank text is
     * logged.
     */
    private boolean fireImportEvent(JSONObject data, List<ImportLogger.ImportLog> logs) {
        boolean completeImport = false;
        for (IImportPlugin plugin : importPlugins) {
            if (plugin instanceof IImportServicePlugin) {
                IImportServicePlugin oldPlugin = (IImportServicePlugin) plugin;
                // Once any plugin completes the import, the default save is skipped.
                String importMsg = oldPlugin.importData(data, this.option);
                completeImport = completeImport || importMsg != null;
                if (StringUtils.isNotBlank(importMsg)) {
                    logs.add(new ImportLogger.ImportLog(importMsg));
                }
            } else {
                // The after hook runs right away for the plugin that saved the bill; the other
                // plugins' after hooks are not called for these keys.
                List<Object> pkIds = plugin.importData(data, this.option, logs);
                if (!pkIds.isEmpty()) {
                    completeImport = true;
                    plugin.afterImportData(pkIds, logs);
                }
            }
        }
        return completeImport;
    }

    /**
     * Every plugin, including old-interface ones, receives the saved ids and writes to the same
     * log list, so one plugin's message fails the whole bill.
     */
    private void fireAfterImportEvent(List<Object> successIds, List<ImportLogger.ImportLog> logs) {
        for (IImportPlugin plugin : importPlugins) {
            plugin.afterImportData(successIds, logs);
        }
    }
}
