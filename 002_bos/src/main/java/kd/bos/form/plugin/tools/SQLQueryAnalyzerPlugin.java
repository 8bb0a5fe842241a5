/*
 * Backs a form for running SQL by hand: the user types statements into a code editor and picks a
 * database route, and toolbar operations then run them as queries, show explain plans, list a
 * table's columns or indexes, translate KSQL into several dialects, toggle line comments, or
 * reformat the text. beforeDoOperation sets the mode fields (the four flags, dialect, executetype,
 * showTab) and then calls execute, transKSQL, isAnnotated or formateSql. execute flattens and
 * splits the editor text, logs each statement as a row of the history grid, screens it, runs a
 * timed probe query, and then opens a result tab page. Every opened page id is appended to a
 * semicolon-joined list in the page cache, which resetExcute later uses to close those pages.
 * informationBuilder collects the log text that is written to the info text area after each run.
 */
package kd.bos.form.plugin.tools;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.RWTableInfo;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.api.model.DBInstance;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabCloseEvent;
import kd.bos.form.control.events.TabCloseListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.ksql.TransUtil;
import kd.bos.ksql.formater.FormatOptions;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.util.HttpClientUtils;
import kd.bos.util.JSONUtils;
import kd.bos.xdb.QueryTimeout;

/**
 * Implements the three listener interfaces so that registerListener can attach this one instance
 * to the toolbar, the history grid and the result tab container.
 */
public class SQLQueryAnalyzerPlugin extends AbstractFormPlugin implements ClickListener, RowClickEventListener, TabCloseListener {
    /**
     * Query timeout in seconds, passed to DB.timeout in selectDBbySql and placed into the timeout
     * message, so changing it changes both.
     */
    private static final int timeout = 60;
    private static final String NO_USE_KSQL = "没有可使用的KSQL语句。";
    private static final String NO_USE_SQL = "没有可使用的SQL语句。";
    /**
     * Line break used only inside the translation output; ENTER_LINE is used for the info log and
     * the editor text.
     */
    private static final String LINE_FEED = "\r\n";
    private static final Log log = LogFactory.getLog(SQLQueryAnalyzerPlugin.class);
    /**
     * Marker put in front of a statement when dialect is true, and in front of every catalog query
     * that getTableStructure and getTableIndex build.
     */
    private static final String PREFIX_DIALECT = "/*dialect*/";
    private static final String HAVE_SYSTEM_TABLE = "查询语句中包含数据库系统自带的表，查询语句禁止执行.";
    private static final String HAVE_SQL_INJECTION = "sql语句中有注入风险，取消操作。";
    /**
     * Separates statements in the editor text and also separates the page ids stored under
     * PAGE_ID.
     */
    private static final String SPLIT_FLAG = ";";
    /**
     * Page cache key for the joined page id list, and also the argument key of each closeWindow
     * client action.
     */
    private static final String PAGE_ID = "pageId";

    private static final String ENTER_LINE = "\n";
    private static final String REGEX_TEMPLATE_DATABASE = "\\[.*%s@(\\d{1,3}\\.){3}\\d{1,3}.*\\]";
    private static final String REGEX_TEMPLATE_SERVICE = "'%s'@'(\\d{1,3}\\.){3}\\d{1,3}'";

    /**
     * Form opened in a new tab to show the rows of a query, plan, index list or column list.
     */
    private static final String RESULT_GRID = "bd_ksql_result_grid";

    private static final String RESULT_TAB_KEY = "resulttab";

    private static final String INFOMATION_TEXTAREA = "infomationtextarea";

    /**
     * Form opened in a new tab to show an error message.
     */
    private static final String RESULT_AREA = "bd_ksql_result_area";

    private static final String TEXT_DBROUTE = "dbroute";
    private static final String TEXTAREA_SQLAREA = "sqlarea";

    /**
     * Log text shown in the info text area. Only resetExcute replaces it, so the "new" variants
     * and the explain, index and definition operations keep appending to the text left by earlier
     * runs.
     */
    private StringBuilder informationBuilder = new StringBuilder();

    private static final String BOS_FORM_BUSINESS = "bos-form-business";

    /**
     * Page cache key for the tab that execute activates at the end: either the id of the last
     * opened page or the fixed "tabpageap_info" key.
     */
    private static final String SHOWPAGEID = "showPageId";

    /**
     * History entry grid; each run inserts one row per statement at index 0, with the SQL,
     * executetype, executeresult ("1" ok, "2" failed), remark and the dialect flag.
     */
    private static final String ENTRY_ENTITY_HIS = "entryentity_his";
    private static final String ENTRY_DIALECTENABLE = "dialectenable_entry";
    private static final String ENTRY_SQL = "sql_entry";

    /***
     * 对不同类型的sql 进行处理
     */
    private boolean iSSelect = false;
    /**
     * execute checks these flags in the order explain, table structure, table index before it
     * tries the plain select path, and CreateNewResultPage uses the same order to pick the tab
     * caption.
     */
    private boolean iSExplain = false;
    private boolean iSTableIndex = false;
    private boolean iSTableStructure = false;
    /**
     * Zero-based count of result pages for the current run; each opened page takes the current
     * value and then increments it, and its caption shows the value plus one.
     */
    int showTab = 0;
    /**
     * When true, selectExecuteQuery adds PREFIX_DIALECT; the value is also written to each history
     * row in execute's finally block.
     */
    boolean dialect = true;
    /**
     * Code stored in the history row's executetype column: "1" KSQL select, "2" dialect select,
     * "3" explain, "4" index, "5" translate, "6" table definition.
     */
    String executetype = "";

    /**
     * Wires toolbar item clicks, history row clicks and result tab closing to this plugin; the
     * grid and tab controls must exist on the form or the casts yield null and the calls fail.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners("toolbarap");// 工具条的标识
        EntryGrid entryGrid = getView().getControl(ENTRY_ENTITY_HIS);
        entryGrid.addRowClickListener(this);
        Tab tab = getView().getControl(RESULT_TAB_KEY);
        tab.addTabCloseListener(this);
    }

    /**
     * Dispatches on the operation key. The plain run buttons call resetExcute first, which closes
     * earlier result pages and clears the log, and they restart numbering at 0. The "new" buttons
     * keep the existing pages and number after them; for example, with 3 cached page ids the next
     * caption shows (4).
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        if (StringUtils.equals("button_ksql_code_child", formOperate.getOperateKey())) {
            this.resetExcute();
            iSSelect = true;
            showTab = 0;
            dialect = false;
            executetype = "1";
            execute();
        } else if (StringUtils.equals("button_ksql_new_code_child", formOperate.getOperateKey())) {
            iSSelect = true;
            dialect = false;
            executetype = "1";
            // Counting cached ids rather than open tabs means ids of tabs the user already closed
            // still count toward the numbering.
            showTab = this.getAllCachedPageIds().size();
            execute();
        } else if (StringUtils.equals("button_dialect_sql_code_child", formOperate.getOperateKey())) {
            this.resetExcute();
            iSSelect = true;
            showTab = 0;
            dialect = true;
            executetype = "2";
            execute();
        } else if (StringUtils.equals("button_dialect_sql_new_code_child", formOperate.getOperateKey())) {
            iSSelect = true;
            dialect = true;
            executetype = "2";
            showTab = this.getAllCachedPageIds().size();
            execute();
        } else if (StringUtils.equals("button_explain_sql_code_child", formOperate.getOperateKey())) {
            // Explain, index and definition set their flag but do not change dialect, so they keep
            // whatever dialect value an earlier operation left.
            iSExplain = true;
            executetype = "3";
            showTab = this.getAllCachedPageIds().size();
            execute();
        } else if (StringUtils.equals("button_table_index_code_child", formOperate.getOperateKey())) {
            iSTableIndex = true;
            executetype = "4";
            showTab = this.getAllCachedPageIds().size();
            execute();
        } else if (StringUtils.equals("button_translate_sql_code_child", formOperate.getOperateKey())) {
            // Translation never runs SQL against the database, so it does not go through execute.
            showTab = this.getAllCachedPageIds().size();
            executetype = "5";
            transKSQL();
        } else if (StringUtils.equals("button_table_definition_code_child", formOperate.getOperateKey())) {
            iSTableStructure = true;
            executetype = "6";
            showTab = this.getAllCachedPageIds().size();
            execute();
        } else if (StringUtils.equals("button_isannotated_code_child", formOperate.getOperateKey())) {
            isAnnotated();
        } else if (StringUtils.equals("button_format_sql_code_child", formOperate.getOperateKey())) {
            //sql 格式化
            formateSql();
        }
    }


    /**
     * @param
     * @return void
     * @Description 选择执行ksql Select语句
     */
    private void execute() {
        // Every statement is handled in its own try block, so one failing statement records a
        // failed history row and an error tab, and the loop goes on with the next one.
        IDataModel model = this.getModel();
        String dbRouteText = (String) model.getValue(TEXT_DBROUTE);
        // With no route chosen in the combo, the basedata route is used.
        DBRoute dbRoute = DBRoute.basedata;
        if (!StringUtils.isEmpty(dbRouteText)) {
            dbRoute = DBRoute.of(dbRouteText);
        }

        // The instance is resolved once and is used for the type-specific SQL, the system-table
        // checks and the error-message filtering of every statement.
        DBInstance dbInstance = getDbInstance(dbRoute);
        String sqlText = getSQLText();
        boolean iSHaveValidSql = false;
        if (kd.bos.util.StringUtils.isNotEmpty(sqlText)) {
            // Flattening removes comments and line breaks first, so the split below sees whole
            // statements; the split is on every semicolon, including one inside quoted text.
            sqlText = oneCompleteSql(sqlText);

            String[] sqls = sqlText.trim().split(SPLIT_FLAG);

            for (int i = 0; i < sqls.length; i++) {
                String sql = sqls[i];
                if (StringUtils.isEmpty(sql)) {
                    continue;
                }
                sql = sql.trim();
                // New rows go to index 0, so the latest statement appears at the top of the
                // history grid.
                int rowIndex = getModel().insertEntryRow(ENTRY_ENTITY_HIS, 0);
                model.setValue("executetype", this.executetype, rowIndex);

                model.setValue(ENTRY_SQL, sql, rowIndex);
                informationBuilder.append(sql).append(ENTER_LINE);
                iSHaveValidSql = true;
                long startTimes = System.currentTimeMillis();
                try {
                    // Marked as succeeded up front; the unsupported branch and the catch block
                    // overwrite it with "2".
                    model.setValue("executeresult", "1", rowIndex);

                    // The mode flags take priority over the statement text: in explain, structure
                    // or index mode the statement goes to that handler whatever keyword it starts
                    // with.
                    if (iSExplain) {
                        expainExecute(dbRoute, sql, dbInstance);
                    } else if (iSTableStructure) {
                        getTableStructure(dbRoute, sql, dbInstance);
                    } else if (iSTableIndex) {
                        getTableIndex(dbRoute, sql, dbInstance);
                    } else {
                        //判断是否为select 语句
                        if (iSSelect && (sql.toLowerCase().startsWith("select")
                                || sql.toLowerCase().startsWith("/*no_sharding*/select"))) {

                            //判断是否是select * from 的查询
                            isUseDialectExcute(sql);

                            //检查语句中的函数.
                            SQLParseUtil.checkSQLFunction(sql);
                            selectExecuteQuery(dbRoute, dbInstance, sql);
                            informationBuilder.append(ENTER_LINE).append(ResManager.loadKDString("执行成功.", "SQLQueryAnalyzerPlugin_5", BOS_FORM_BUSINESS, new Object[0])).append(ENTER_LINE);

                        } else {
                            model.setValue("executeresult", "2", rowIndex);
                            model.setValue("remark", ResManager.loadKDString("该语句不支持.", "SQLQueryAnalyzerPlugin_0", BOS_FORM_BUSINESS, new Object[0]), rowIndex);
                            // Opens an error tab like a failure does, but adds no timing
                            // difference; the finally block still appends the elapsed time.
                            showError(showTab++, ResManager.loadKDString("该语句不支持.", "SQLQueryAnalyzerPlugin_0", BOS_FORM_BUSINESS, new Object[0]));
                            informationBuilder.append(ResManager.loadKDString("该语句不支持.", "SQLQueryAnalyzerPlugin_0", BOS_FORM_BUSINESS, new Object[0])).append(ENTER_LINE).append(ENTER_LINE);
                            getPageCache().put(SHOWPAGEID, "tabpageap_info");
                        }
                    }
                } catch (Exception e) {
                    log.debug(sql);
                    model.setValue("executeresult", "2", rowIndex);
                    model.setValue("remark", e.getMessage(), rowIndex);
                    showError(showTab++, e.getMessage());
                    informationBuilder.append(ENTER_LINE).append(ResManager.loadKDString("执行失败.", "SQLQueryAnalyzerPlugin_6", BOS_FORM_BUSINESS, new Object[0])).append(ENTER_LINE);
                } finally {
                    // Records dialect after the statement ran, so the row shows the value after
                    // any switch made by isUseDialectExcute. Elapsed time is milliseconds divided
                    // by 1000.0; for example, 1250 ms is logged as "1.25s".
                    model.setValue(ENTRY_DIALECTENABLE, dialect, rowIndex);
                    double result = (System.currentTimeMillis() - startTimes) / 1000.0;
                    informationBuilder.append(result).append("s").append(ENTER_LINE).append(ENTER_LINE);
                }
            }
        }
        // Reached when the text is empty or every piece after splitting is empty, for example an
        // editor holding only comments.
        if (!iSHaveValidSql) {
            IFormView formView = getView();
            informationBuilder.append(ResManager.loadKDString(NO_USE_SQL, "SQLQueryAnalyzerPlugin_10", BOS_FORM_BUSINESS, new Object[0]));
            getPageCache().put(SHOWPAGEID, "tabpageap_info");
            formView.showErrorNotification(ResManager.loadKDString(NO_USE_SQL, "SQLQueryAnalyzerPlugin_10", BOS_FORM_BUSINESS, new Object[0]));
        }

        // The whole accumulated log is written at once, then the tab named by SHOWPAGEID is
        // activated: the last opened page, or the info tab when the last step set it.
        getModel().setValue(INFOMATION_TEXTAREA, informationBuilder.toString());
        Tab tab = getView().getControl(RESULT_TAB_KEY);
        tab.activeTab(getPageCache().get(SHOWPAGEID));
    }


    /**
     * @return com.alibaba.fastjson.JSONArray
     * @Description 获取业务数据库
     */
    public static JSONArray getDbInstanceList() {
        // Posts the current account id as JSON to the service path under the mc.server.url system
        // property and returns the response's data array only when errorcode is 100. A blank
        // property, a blank response, another error code or an IOException all give an empty
        // array.
        HashMap<String, String> header = new HashMap<>(1);
        header.put("Content-type", "application/json;charset=UTF-8");

        HashMap<String, Object> params = new HashMap<>(1);
        String dataCenterId = RequestContext.get().getAccountId();
        params.put("dataCenterId", dataCenterId);

        String host = System.getProperty("mc.server.url");

        JSONArray data = new JSONArray();

        if (StringUtils.isNotBlank(host)) {
            try {
                String param = JSONUtils.toString(params);
                String sHttpResponse = HttpClientUtils.postjson(host + "/kapi/app/mc/GetDbInstanceListService", header, param);
                if (StringUtils.isNotBlank(sHttpResponse)) {
                    JSONObject resp = JSONObject.parseObject(sHttpResponse);

                    if (resp.getInteger("errorcode") == 100) {
                        data = resp.getJSONArray("data");
                    }
                }
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }

        return data;
    }

    /**
     * Fills the route combo from getDbInstanceList after duplicates are removed. The item value is
     * always the instance number; the caption is the name under zh_CN or zh_TW and the number
     * otherwise. The default "sys" is set only when the list is not empty, so with no instances
     * the combo keeps its form defaults.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        Lang lang = RequestContext.get().getLang();
        super.afterCreateNewData(e);
        ComboEdit dbCombo = this.getView().getControl(TEXT_DBROUTE);
        ArrayList<ComboItem> dbInstenceItem = new ArrayList<>(10);
        JSONArray dbInstanceList = getDbInstanceList();
        String defDBValue = "sys";
        if (!dbInstanceList.isEmpty()) {
            dbInstanceList = filterDuplicationDB(dbInstanceList);
            for (Object instance : dbInstanceList) {
                JSONObject image = (JSONObject) instance;
                String backimage = image.getString("number");
                String bizAppNum = null;
                if (!Lang.zh_CN.equals(lang) && !Lang.zh_TW.equals(lang)) {
                    bizAppNum = image.getString("number");
                } else {
                    bizAppNum = image.getString("name");
                }
                ComboItem item = new ComboItem(new LocaleString(bizAppNum), backimage);
                dbInstenceItem.add(item);
            }

            dbCombo.setComboItems(dbInstenceItem);
            this.getModel().setValue(TEXT_DBROUTE, defDBValue);
        }
    }


    /**
     * 过滤掉重复的db
     *
     * @param dbInstanceList
     * @return
     */
    private JSONArray filterDuplicationDB(JSONArray dbInstanceList) {
        // Keys by "number" in a LinkedHashMap, so a later duplicate replaces the earlier object
        // but keeps the first one's position; for example, [a(1), b, a(2)] becomes [a(2), b].
        LinkedHashMap<String, JSONObject> map = new LinkedHashMap<>();
        for (int i = 0; i < dbInstanceList.size(); i++) {
            JSONObject jsb = dbInstanceList.getJSONObject(i);
            map.put(jsb.getString("number"), jsb);
        }
        JSONArray dbInstanceListNew = new JSONArray();
        for (JSONObject s : map.values()) {
            dbInstanceListNew.add(s);
        }
        return dbInstanceListNew;
    }


    /**
     * @param
     * @return java.lang.String
     * @Description 获取Sql 文本
     */
    private String getSQLText() {
        CodeEdit sqlEditor = getControl(TEXTAREA_SQLAREA);
        return sqlEditor.getText();
    }


    /**
     * @param oriSQL
     * @return java.lang.String
     * @Description 处理输入的sql，去掉注释和转行
     */
    private String oneCompleteSql(String oriSQL) {

        // Turns multi-line input into one line with block and line comments removed and kept lines
        // joined by single spaces; for example, "select a\n-- note\nfrom t" becomes "select a from
        // t".
        oriSQL = oriSQL.trim();
        // The specialchar marker skips all comment handling and flattening: the text after the
        // first marker is returned as is. split(...)[1] keeps only the part before any second
        // marker.
        if (oriSQL.toLowerCase().startsWith("/*specialchar*/select") || oriSQL.toLowerCase().startsWith("/*specialchar*//*no_sharding*/select")) {
            oriSQL = oriSQL.split("/\\*specialchar\\*/")[1];
            return oriSQL;
        }
        StringBuilder sb = new StringBuilder();

        boolean isStart = false;
        String[] tempSqls = oriSQL.split("\\n");
        String tmpResult;
        for (int j = 0; j < tempSqls.length; j++) {
            tmpResult = tempSqls[j].trim();
            if (tmpResult != null) {
                if (tmpResult.indexOf("/*") != -1 && tmpResult.indexOf("*/") != -1) {
                    tmpResult = tmpResult.replaceAll("\\/\\*.*?\\*\\/", "");
                } else if (tmpResult.indexOf("/*") != -1 && tmpResult.indexOf("*/") == -1 && tmpResult.indexOf("--") == -1) {
                    isStart = true;
                    String head = tmpResult.substring(0, tmpResult.indexOf("/*")).trim();
                    if (head.length() > 0) {
                        sb.append(head).append(" ");
                    }
                } else if (tmpResult.indexOf("/*") != -1 && tmpResult.indexOf("--") != -1 && tmpResult.indexOf("--") < tmpResult.indexOf("/*")) {
                    tmpResult = tmpResult.replaceAll("--.*", "");
                }

                if (isStart && tmpResult.indexOf("*/") != -1) {
                    isStart = false;
                    tmpResult = tmpResult.substring(tmpResult.indexOf("*/") + 2);
                }
                tmpResult = stripLineComment(tmpResult).trim();
            }

            // Lines inside an open block comment add nothing, and empty lines are skipped, so no
            // double spaces are produced.
            if (!isStart && tmpResult != null && tmpResult.length() > 0) {
                sb.append(tmpResult).append(" ");
            }
        }
        return sb.toString().trim();
    }

    /**
     * Cuts a line at the first "--" that is outside single quotes. The quote flag flips on every
     * quote, so a doubled quote flips twice and leaves the state as it was; for example, "a =
     * 'x--y' -- c" becomes "a = 'x--y' ".
     */
    private static String stripLineComment(String line) {
        boolean inQuote = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\'') {
                inQuote = !inQuote;
            } else if (!inQuote && c == '-' && i + 1 < line.length() && line.charAt(i + 1) == '-') {
                return line.substring(0, i);
            }
        }
        return line;
    }

    /**
     * 获取指定dbRoute的DBinstance
     *
     * @param route
     * @return
     */
    private DBInstance getDbInstance(DBRoute route) {
        // Looks up the account for the current request's account and tenant ids and returns its
        // database instance for the route key; the caller uses the instance's type, user and
        // instance name.
        RequestContext requestContext = RequestContext.get();
        String accountId = requestContext.getAccountId();
        String tenantId = requestContext.getTenantId();
        Account correctAccount = AccountUtils.getCorrectAccount(accountId, tenantId);
        return correctAccount.getDBInstanceByRouteKey(route.getRouteKey());
    }

    /**
     * @param
     * @return void
     * @Description 在执行之前将缓存中的panelappid 作废
     */
    private void resetExcute() {
        // Closes each page in the cached id list whose view the session still holds and queues one
        // closeWindow client action per page, then removes the list so numbering and closing start
        // again from an empty state.
        this.informationBuilder = new StringBuilder();
        List<String> pageIds = this.getAllCachedPageIds();
        if (pageIds != null && pageIds.size() > 0) {
            // 关闭之前打开的分页数据
            for (String pageId : pageIds) {
                IFormView formView = SessionManager.getCurrent().getView(pageId);
                // 关闭tabpanel
                if (formView != null) {
                    formView.close();
                    Map<String, Object> arg = new HashMap<>(1);
                    arg.put(PAGE_ID, pageId);
                    this.getView().getService(IClientViewProxy.class).addAction("closeWindow", arg);
                }
            }
        }
        // 将上次缓存的值清除
        this.resetCachedPageIDs();
    }

    /**
     * @param dbRoute
     * @param sql
     * @return void
     * @Description 执行查询
     */
    private void selectExecuteQuery(DBRoute dbRoute, DBInstance dbInstance, String sql) {
        // The dialect marker is added before validation, so the system-table parse and the probe
        // both see the prefixed text. Any failure, including one from opening the page, comes back
        // as a KDBizException whose message went through filterSensitiveInfo.
        try {
            if (dialect) {
                sql = PREFIX_DIALECT + sql;
            }
            checkSqlValidity(dbRoute, sql, dbInstance);
            CreateNewResultPage(showTab++, dbRoute, sql);
        } catch (Exception ex) {
            throw new KDBizException(this.filterSensitiveInfo(ex, dbInstance));
        }
    }

    /**
     * @param index
     * @param dbRoute
     * @param sql
     * @return void
     * @Description 创建新的查询结果页面
     */
    private void CreateNewResultPage(int index, DBRoute dbRoute, String sql) {
        // Passes index, route key and SQL to the result grid form as custom parameters and opens
        // it as a new tab inside the result tab container. index is raised by one, so showTab 0
        // gives the caption "(1)".
        FormShowParameter lsp = new FormShowParameter();
        lsp.setFormId(RESULT_GRID);
        Map<String, Object> params = new HashMap<String, Object>();
        index++;
        params.put("index", index);
        params.put("dbRoute", dbRoute.getRouteKey());
        params.put("sql", sql);
        lsp.setCustomParams(params);

        lsp.getOpenStyle().setTargetKey(RESULT_TAB_KEY);
        lsp.getOpenStyle().setShowType(ShowType.NewTabPage);

        if (iSExplain) {
            lsp.setCaption(ResManager.loadKDString("执行计划", "SQLQueryAnalyzerPlugin_20", BOS_FORM_BUSINESS, new Object[0]) + "(" + index + ")");
        } else if (iSTableIndex) {
            lsp.setCaption(ResManager.loadKDString("表索引", "SQLQueryAnalyzerPlugin_21", BOS_FORM_BUSINESS, new Object[0]) + "(" + index + ")");
        } else if (iSTableStructure) {
            lsp.setCaption(ResManager.loadKDString("表定义", "SQLQueryAnalyzerPlugin_22", BOS_FORM_BUSINESS, new Object[0]) + "(" + index + ")");
        } else {
            lsp.setCaption(ResManager.loadKDString("查询结果", "SQLQueryAnalyzerPlugin_2", BOS_FORM_BUSINESS, new Object[0]) + "(" + index + ")");
        }
        lsp.setParentFormId(getView().getFormShowParameter().getFormId());
        // 写入缓存
        getPageCache().put(SHOWPAGEID, lsp.getPageId());
        getView().showForm(lsp);// 打开新的窗口
        this.AddPageIdIntoCache(lsp.getPageId());
    }

    /**
     * @param
     * @return void
     * @Description 在缓存中存放的PageId 清除
     */
    private void resetCachedPageIDs() {
        // Drops only the id list; the pages themselves are closed by resetExcute before this call.
        this.getPageCache().remove(PAGE_ID);
    }

    /**
     * @param
     * @return java.util.List<java.lang.String>
     * @Description 读取缓存中的pageIds
     */
    private List<String> getAllCachedPageIds() {
        // Splits the cached text on semicolons, trims the pieces and skips empty ones, which
        // removes the empty piece made by the leading separator; for example, ";p1;p2" gives [p1,
        // p2]. A missing entry gives an empty list.
        List<String> list = new ArrayList<>(10);
        StringBuilder sb = new StringBuilder();
        Object pageIdsObject = this.getPageCache().get(PAGE_ID);
        if (pageIdsObject != null) {
            sb.append((String)pageIdsObject);
            String[] pageIds = sb.toString().split(SPLIT_FLAG);
            for (int i = 0; i < pageIds.length; i++) {
                if (StringUtils.isNotEmpty(pageIds[i].trim())) {
                    list.add(pageIds[i].trim());
                }
            }
        }
        return list;
    }

    /**
     * @param pageId
     * @return void
     * @Description 写入缓存
     */
    private void AddPageIdIntoCache(String pageId) {
        // Always writes a separator before the id, so the stored text starts with ";" (";p1;p2");
        // getAllCachedPageIds relies on skipping the empty first piece.
        StringBuilder sb = new StringBuilder();
        Object pageIds = this.getPageCache().get(PAGE_ID);
        if (pageIds != null) {
            sb.append((String) pageIds);
        }
        sb.append(SPLIT_FLAG);
        sb.append(pageId);
        this.getPageCache().put(PAGE_ID, sb.toString());
    }

    /**
     * @param colNames
     * @return java.util.List<java.util.Map < java.lang.String, java.lang.Object>>
     * @Description 生成Column
     */
    public List<Map<String, Object>> createColumns(List<String> colNames) {
        // Builds grid column definitions: the fixed sequence column first, then one column per
        // name in the iterator's order.
        List<Map<String, Object>> cols = new ArrayList<Map<String, Object>>(10);
        cols.add(genSeqColumn());
        Iterator<String> colIt = colNames.iterator();
        while (colIt.hasNext()) {
            cols.add(createColumn(colIt.next()));
        }
        return cols;
    }

    /**
     * Sequence column bound to "fseq", kept fixed when paging horizontally, numeric, 100 wide,
     * with a localized header.
     */
    public static Map<String, Object> genSeqColumn() {
        Map<String, Object> map = new HashMap<String, Object>(5);
        map.put("dataIndex", "fseq");
        map.put("header", new LocaleString(ResManager.loadKDString("序号", "SQLQueryAnalyzerPlugin_4", BOS_FORM_BUSINESS, new Object[0])));
        map.put("isColPageFixed", true);
        map.put("type", "numberfield");
        map.put("width", 100);
        return map;
    }

    /**
     * Uses the name both as the header text and as the data index, so the row maps must be keyed
     * by the same column names.
     */
    public Map<String, Object> createColumn(String key) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("header", new LocaleString(key));
        map.put("visible", true);
        map.put("dataIndex", key);
        return map;
    }

    /**
     * @param dbRoute
     * @param sql
     * @return void
     * @Description 验证sql是否存在 注入或系统表操作
     */
    private void checkSqlValidity(DBRoute dbRoute, String sql, DBInstance dbInstance) throws Exception {
        // Checks run in this order: system tables, the keyword check for the instance type, then
        // the timed probe. The first failure throws and stops the rest, and the catch passes it on
        // unchanged.
        try {
            //SQL语句中系统表禁止执行
            if (selectSystemTable(sql, dbInstance)) {
                throw new KDBizException(ResManager.loadKDString(HAVE_SYSTEM_TABLE, "SQLQueryAnalyzerPlugin_8", BOS_FORM_BUSINESS, new Object[0]));
            }

            //sql注入判断
            if (checkSqlInjection(dbInstance.getDbtype(), sql)) {
                throw new KDBizException(ResManager.loadKDString(HAVE_SQL_INJECTION, "SQLQueryAnalyzerPlugin_24", BOS_FORM_BUSINESS, new Object[0]));
            }

            selectDBbySql(dbRoute, sql, dbInstance);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * @param e
     * @param dbInstance
     * @return java.lang.String
     * @Description 隐藏数据库信息
     */
    private String filterSensitiveInfo(Exception e, DBInstance dbInstance) {
        String message = e.getMessage();
        String user = dbInstance.getDbuser();
        Pattern dbCompile = Pattern.compile(String.format(REGEX_TEMPLATE_DATABASE, user));
        Matcher dbMatcher = dbCompile.matcher(message);
        if (dbMatcher.find()) {
            message = StringUtils.replace(message, dbMatcher.group(), "");
        }
        Pattern compile = Pattern.compile(String.format(REGEX_TEMPLATE_SERVICE, user));
        Matcher matcher = compile.matcher(message);
        if (matcher.find()) {
            message = StringUtils.replace(message, matcher.group(), "");
        }
        String instance = dbInstance.getDBInsatnce();
        if (message.contains(instance)) {
            message = StringUtils.replace(message, instance + ".", "");
        }
        return ResManager.loadKDString("执行查询失败，失败原因为：", "SQLQueryAnalyzerPlugin_9", BOS_FORM_BUSINESS, new Object[0]) + message;
    }

    /**
     * @param index
     * @param errorMessage
     * @return void
     * @Description 显示错误结果
     */
    private void showError(int index, String errorMessage) {
        // Opens the error-area form as a new result tab with the message as a custom parameter;
        // the caption number is index plus one, and the page becomes the one to activate and is
        // added to the cached list.
        FormShowParameter lsp = new FormShowParameter();
        int next = index + 1;
        lsp.setFormId(RESULT_AREA);
        lsp.setCustomParam("resultMessge", errorMessage);
        lsp.getOpenStyle().setTargetKey(RESULT_TAB_KEY);
        lsp.getOpenStyle().setShowType(ShowType.NewTabPage);
        lsp.setParentFormId(getView().getFormShowParameter().getFormId());
        lsp.setCaption(ResManager.loadKDString("错误结果", "SQLQueryAnalyzerPlugin_11", BOS_FORM_BUSINESS, new Object[0]) + "(" + next + ")");
        getView().showForm(lsp);
        getPageCache().put(SHOWPAGEID, lsp.getPageId());
        this.AddPageIdIntoCache(lsp.getPageId());
    }

    /**
     * @param sql
     * @param dbInstance
     * @return boolean
     * @Description 判断SQL语句中是否查询系统表
     */
    private boolean selectSystemTable(String sql, DBInstance dbInstance) {
        // Parses the table names out of the SQL, skips blank names, lower-cases each one and
        // returns true on the first that DataBaseSystemTableInfo reports as a system table for the
        // instance type.
        String type = dbInstance.getDbtype();
        RWTableInfo tableInfo = RWTableInfo.parseRWTableInfo(sql);
        Set<String> tables = tableInfo.getAllTables();
        for (String table : tables) {
            if (StringUtils.isBlank(table)) {
                continue;
            }

            if (DataBaseSystemTableInfo.isSystemTable(table.toLowerCase(), type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param
     * @return void
     * @Description 转义KSQL并显示
     */
    public void transKSQL() {
        // Translates the editor text without touching the database. The history row is inserted
        // before the empty check, so even empty input leaves a failed row. dialect is recorded as
        // left by the previous operation.
        IFormView formView = getView();
        IDataModel model = getModel();

        String ksqlStrs = getSQLText();
        int rowIndex = getModel().insertEntryRow(ENTRY_ENTITY_HIS, 0);
        model.setValue(ENTRY_DIALECTENABLE, dialect, rowIndex);
        model.setValue("executetype", this.executetype, rowIndex);
        // Only null or "" stops here; whitespace or comment-only text goes on and is caught by the
        // isValid check after flattening.
        if (null == ksqlStrs || "".equals(ksqlStrs)) {
            getModel().setValue(INFOMATION_TEXTAREA, ResManager.loadKDString(NO_USE_KSQL, "SQLQueryAnalyzerPlugin_12", BOS_FORM_BUSINESS, new Object[0]));
            Tab tab = getView().getControl(RESULT_TAB_KEY);
            tab.activeTab(getPageCache().get(SHOWPAGEID));
            model.setValue("executeresult", "2", rowIndex);
            model.setValue("remark", ResManager.loadKDString(NO_USE_KSQL, "SQLQueryAnalyzerPlugin_12", BOS_FORM_BUSINESS, new Object[0]), rowIndex);

            getPageCache().put(SHOWPAGEID, "tabpageap_info");
            formView.showErrorNotification(ResManager.loadKDString(NO_USE_KSQL, "SQLQueryAnalyzerPlugin_12", BOS_FORM_BUSINESS, new Object[0]));
            return;
        }

        model.setValue(ENTRY_SQL, ksqlStrs.trim(), rowIndex);
        //是否选择MySQL
        Boolean ischeckMySQL = true;
        //是否选择PostgreSQL
        Boolean ischeckPoSQL = true;
        //是否选择Oracle
        Boolean ischeckOracle = true;
        //是否选择sqlserver
        Boolean ischecksqlserver = true;

        boolean isValid = false;

        StringBuilder sql_show = new StringBuilder();
        //处理语句
        ksqlStrs = oneCompleteSql(ksqlStrs);
        //验证sql语句有效性
        String[] sqls = ksqlStrs.split(SPLIT_FLAG);
        for (int i = 0; i < sqls.length; i++) {
            String sql = sqls[i];
            if (StringUtils.isEmpty(sql)) {
                continue;
            }
            isValid = true;
        }
        // Timing starts after validation, so the logged time covers only the translations.
        long startTimes = System.currentTimeMillis();
        if (!isValid) {
            getPageCache().put(SHOWPAGEID, "tabpageap_info");
            getModel().setValue(INFOMATION_TEXTAREA, ResManager.loadKDString(NO_USE_KSQL, "SQLQueryAnalyzerPlugin_12", BOS_FORM_BUSINESS, new Object[0]));
            model.setValue("executeresult", "2", rowIndex);
            model.setValue("remark", ResManager.loadKDString(NO_USE_KSQL, "SQLQueryAnalyzerPlugin_12", BOS_FORM_BUSINESS, new Object[0]), rowIndex);
            formView.showErrorNotification(ResManager.loadKDString(NO_USE_KSQL, "SQLQueryAnalyzerPlugin_12", BOS_FORM_BUSINESS, new Object[0]));
            Tab tab = getView().getControl(RESULT_TAB_KEY);
            tab.activeTab(getPageCache().get(SHOWPAGEID));
            return;
        }

        ksqlStrs = ksqlStrs.trim();

        informationBuilder.append(ksqlStrs).append(ENTER_LINE);
        //当selectMySQL选中时执行转行sql
        String retsql;
        if (ischeckMySQL) {
            // MySQL, SQL Server and PostgreSQL each get the whole flattened text in a single call
            // (types 6, 3 and 5), while Oracle below gets one call per statement with type 8, each
            // result followed by ";".
            retsql = execTransKSQL(ksqlStrs, 6);
            sql_show.append("·TO MYSQL:").append(LINE_FEED).append(retsql).append(LINE_FEED).append(LINE_FEED);
        }
        sql_show.append("·TO ORACLE:").append(LINE_FEED);

        //当 ischeckOracle 选中时循环执行输出到Oracle的结果
        for (int i = 0; i < sqls.length; i++) {
            String sql = sqls[i];
            // Each piece is flattened again; since the pieces are already one line, this mainly
            // trims them.
            sql = oneCompleteSql(sql);
            if (StringUtils.isEmpty(sql)) {
                continue;
            }
            isValid = true;
            if (ischeckOracle) {
                retsql = execTransKSQL(sql, 8);
                sql_show.append(retsql).append(SPLIT_FLAG).append(LINE_FEED);
            }
        }
        //当selectSQLServer选中时执行转行sql
        if (ischecksqlserver) {
            retsql = execTransKSQL(ksqlStrs, 3);
            sql_show.append(LINE_FEED).append("·TO SQLSERVER:").append(LINE_FEED).append(retsql).append(LINE_FEED).append(LINE_FEED);
        }
        //当Postgressql选中时执行转行sql
        if (ischeckPoSQL) {
            retsql = execTransKSQL(ksqlStrs, 5);
            sql_show.append("·TO POSTGRESSQL:").append(LINE_FEED).append(retsql).append(LINE_FEED);
        }

        // The combined text opens as one translation tab whatever the outcome, before the result
        // is judged.
        showSqlTranslate(showTab++, sql_show.toString());

        // Failure is found by searching the combined text for the localized failure prefix that
        // execTransKSQL puts in front of error messages; if any target failed, the whole row is
        // marked "2" and the full combined text is stored as the remark.
        if (sql_show.indexOf(ResManager.loadKDString("翻译失败", "SQLQueryAnalyzerPlugin_13", BOS_FORM_BUSINESS, new Object[0])) == -1) {
            model.setValue("executeresult", "1", rowIndex);

            informationBuilder.append(ENTER_LINE).append(ResManager.loadKDString("翻译完成", "SQLQueryAnalyzerPlugin_14", BOS_FORM_BUSINESS, new Object[0])).append(ENTER_LINE);
        } else {
            model.setValue("executeresult", "2", rowIndex);
            model.setValue("remark", sql_show, rowIndex);

            informationBuilder.append(ENTER_LINE).append(ResManager.loadKDString("翻译失败", "SQLQueryAnalyzerPlugin_13", BOS_FORM_BUSINESS, new Object[0])).append(ENTER_LINE);
        }
        double result = (System.currentTimeMillis() - startTimes) / 1000.0;
        informationBuilder.append(result).append("s").append(ENTER_LINE);
        getModel().setValue(INFOMATION_TEXTAREA, informationBuilder.toString());
    }

    /**
     * @param ksql
     * @param SQLType
     * @return java.lang.String
     * @Description 调用ksql转换工具，对ksql语句进行转换
     */
    public String execTransKSQL(String ksql, int SQLType) {
        // Translates with default FormatOptions. Any exception becomes a returned string starting
        // with the localized failure text plus the exception message, so callers detect failure by
        // that prefix and not by a throw.
        String retSql = null;
        try {
            FormatOptions options = new FormatOptions();
            retSql = TransUtil.translate(ksql, SQLType, options);
            return retSql;
        } catch (Exception e) {
            return ResManager.loadKDString("翻译失败", "SQLQueryAnalyzerPlugin_13", BOS_FORM_BUSINESS, new Object[0]) + e.getMessage();
        }
    }

    /**
     * @param index
     * @param sqlTranslate
     * @return void
     * @Description 展示ksql转换后的结果
     */
    private void showSqlTranslate(int index, String sqlTranslate) {
        // Same page setup as showError, but with the code-edit result form and the text passed as
        // "resultMessgeCodeType".
        FormShowParameter lsp = new FormShowParameter();
        int next = index + 1;
        lsp.setFormId("bd_ksql_result_code_edit");
        lsp.setCustomParam("resultMessgeCodeType", sqlTranslate);
        lsp.getOpenStyle().setTargetKey(RESULT_TAB_KEY);
        lsp.getOpenStyle().setShowType(ShowType.NewTabPage);
        lsp.setParentFormId(getView().getFormShowParameter().getFormId());
        lsp.setCaption(ResManager.loadKDString("翻译", "SQLQueryAnalyzerPlugin_15", BOS_FORM_BUSINESS, new Object[0]) + "(" + next + ")");
        getView().showForm(lsp);
        getPageCache().put(SHOWPAGEID, lsp.getPageId());
        this.AddPageIdIntoCache(lsp.getPageId());
    }

    /**
     * @param dbRoute
     * @param sql
     * @return void
     * @Description 选择执行SQL Explain语句
     */
    private void expainExecute(DBRoute dbRoute, String sql, DBInstance dbInstance) throws Exception {
        // The system-table check runs on the raw statement before any plan command is wrapped
        // around it. KDBizException is passed on as is, since those messages are already filtered
        // or localized; other exceptions, including the unknown-type one, are wrapped after
        // filtering.
        checkSqlHaveSystemTable(sql, dbInstance);

        try {
            String dbtype = dbInstance.getDbtype();
            // Type "0" runs explain plan and then reads dbms_xplan; types "1" and "2" both prefix
            // "explain"; type "3" prefixes "EXPLAIN FOR"; any other type throws.
            if ("0".equals(dbtype)) {
                oracleExpain(dbRoute, sql, dbInstance);
            } else if ("1".equals(dbtype)) {
                mySqlExpain(dbRoute, sql, dbInstance);
            } else if ("2".equals(dbtype)) {
                mySqlExpain(dbRoute, sql, dbInstance);
            } else if ("3".equals(dbtype)) {
                dMExpain(dbRoute, sql, dbInstance);
            } else {
                throw new Exception(ResManager.loadKDString("未处理该数据库类型：", "SQLQueryAnalyzerPlugin_16", BOS_FORM_BUSINESS, new Object[0]) + dbtype);
            }
            informationBuilder.append(ENTER_LINE).append(ResManager.loadKDString("执行成功.", "SQLQueryAnalyzerPlugin_5", BOS_FORM_BUSINESS, new Object[0])).append(ENTER_LINE);
        } catch (KDBizException e) {
            throw e;
        } catch (Exception e) {
            throw new KDBizException(this.filterSensitiveInfo(e, dbInstance));
        }
    }

    /**
     * @param dbRoute
     * @param sql
     * @return void
     * @Description DM数据库执行计划
     */
    private void dMExpain(DBRoute dbRoute, String sql, DBInstance dbInstance) {
        // No dialect marker is added here; selectExecuteQuery adds one only when dialect is true.
        sql = "EXPLAIN FOR " + sql;
        selectExecuteQuery(dbRoute, dbInstance, sql);
    }

    /**
     * sql 注入判断
     *
     * @param dbType
     * @param sql
     * @return
     */
    private boolean checkSqlInjection(String dbType, String sql) {

        // Only type "2" is screened; every other type returns false.
        if ("2".equals(dbType)) {
            return mysqlSqlInjection(sql);
        }
        return false;
    }


    /**
     * mysql sql 注入判断
     *
     * @param sql
     * @return
     */
    private boolean mysqlSqlInjection(String sql) {
        // Lower-cases the statement and flags it when it contains "updatexml" anywhere, including
        // inside identifiers or literals.
        sql = sql.toLowerCase();
        if (sql.contains("updatexml")) {
            return true;
        }
        return false;
    }

    /**
     * @param dbRoute
     * @param sql
     * @return void
     * @Description Oracle数据库执行计划
     */
    private void oracleExpain(DBRoute dbRoute, String sql, DBInstance dbInstance) {
        // Two steps: DB.execute runs explain plan with the dialect marker, then the standard
        // dbms_xplan.display select reads the plan back through selectExecuteQuery, so the
        // system-table check and the probe apply to that read query too.
        sql = PREFIX_DIALECT + "explain " + "PLAN FOR " + sql;
        try {
            DB.execute(dbRoute, sql);
        } catch (Exception ex) {
            throw new KDBizException(this.filterSensitiveInfo(ex, dbInstance));
        }
        String selectSql = "SELECT * FROM table(dbms_xplan.display)";
        selectExecuteQuery(dbRoute, dbInstance, selectSql);
    }

    /**
     * @param dbRoute
     * @param sql
     * @return void
     * @Description MySQL数据库执行计划
     */
    private void mySqlExpain(DBRoute dbRoute, String sql, DBInstance dbInstance) {
        // Runs "explain <sql>" through the normal query path, with its checks and result tab.
        sql = "explain " + sql;
        selectExecuteQuery(dbRoute, dbInstance, sql);
    }

    /**
     * @param dbRoute
     * @param tableName
     * @return void
     * @Description 表结构
     */
    private void getTableStructure(DBRoute dbRoute, String tableName, DBInstance dbInstance) throws Exception {
        // The statement is taken as a table name. Names with an inner space are rejected, and a
        // synthetic "select 1 from <name>" lets the SQL parser find the table for the system-table
        // check before a catalog query is built for the instance type.
        checkSqlIsEmpty(tableName, dbInstance);

        String checkSystemTable = "select 1 from " + tableName;
        checkSqlHaveSystemTable(checkSystemTable, dbInstance);
        try {
            String dbtype = dbInstance.getDbtype();
            String sql = "";
            if ("0".equals(dbtype)) {
                String select = "select t.TABLE_NAME,t.COLUMN_NAME, t.DATA_TYPE, t.DATA_LENGTH,"
                        + "t.DATA_PRECISION,t.NULLABLE,t.CHARACTER_SET_NAME,t.COLUMN_ID,c.COMMENTS ";
                String from = "from user_tab_columns t, user_col_comments c ";
                // The name goes into a quoted literal with single quotes doubled by escapeLiteral,
                // so a name like O'T becomes 'O''T'.
                String where = "where t.table_name = c.table_name and t.column_name = c.column_name " + "and t.table_name = '" + escapeLiteral(tableName, false) + "' ";
                String orderBy = "order by t.COLUMN_ID";
                sql = PREFIX_DIALECT + select + from + where + orderBy;
            } else if ("1".equals(dbtype)) {
                String select = "SELECT a.attnum,a.attname AS field,t.typname AS type," + "a.attlen AS length,a.atttypmod AS lengthvar," + "a.attnotnull AS notnull,b.description AS comment ";
                String from = "FROM pg_class c,pg_attribute a " + "LEFT OUTER JOIN pg_description b ON a.attrelid=b.objoid AND a.attnum = b.objsubid," + "pg_type t ";
                String where = "WHERE c.relname = '" + escapeLiteral(tableName, false) + "' and a.attnum > 0 " + "and a.attrelid = c.oid and a.atttypid = t.oid ";
                String orderBy = "ORDER BY a.attnum";
                sql = PREFIX_DIALECT + select + from + where + orderBy;
            } else if ("2".equals(dbtype)) {
                String dbInsatnce = dbInstance.getDBInsatnce();
                String select = "SELECT TABLE_NAME ,COLUMN_NAME ,COLUMN_TYPE ,IS_NULLABLE ,COLUMN_KEY ,COLUMN_DEFAULT ," + "NUMERIC_PRECISION ,NUMERIC_SCALE ,CHARACTER_SET_NAME ,COLLATION_NAME ," + "COLUMN_COMMENT," + "TABLE_SCHEMA ";
                String from = "FROM information_schema.COLUMNS ";
                // Type "2" filters by the instance name as schema, and both values also get their
                // backslashes doubled.
                String where = "WHERE TABLE_SCHEMA='" + escapeLiteral(dbInsatnce, true) + "' AND " + "TABLE_NAME= '" + escapeLiteral(tableName, true) + "'";
                sql = PREFIX_DIALECT + select + from + where;
            } else if ("3".equals(dbtype)) {
                String select = "select t.TABLE_NAME,t.COLUMN_NAME, t.DATA_TYPE, t.DATA_LENGTH,"
                        + "t.DATA_PRECISION,t.NULLABLE,t.CHARACTER_SET_NAME,t.COLUMN_ID,c.COMMENTS ";
                String from = "from user_tab_columns t, user_col_comments c ";
                // Type "3" upper-cases the name before matching, since the catalog view is
                // compared by exact text.
                String where = "where t.table_name = c.table_name and t.column_name = c.column_name " + "and t.table_name = '" + escapeLiteral(tableName.toUpperCase(), false) + "' ";
                String orderBy = "order by t.COLUMN_ID";
                sql = PREFIX_DIALECT + select + from + where + orderBy;
            } else if ("6".equals(dbtype)) {
                String select = "select * ";
                String from = "from INFORMATION_SCHEMA.COLUMNS ";
                String where = "where table_name = '" + escapeLiteral(tableName, false) + "'";
                sql = PREFIX_DIALECT + select + from + where;
            } else {
                throw new Exception(ResManager.loadKDString("未处理该数据库类型：", "SQLQueryAnalyzerPlugin_16", BOS_FORM_BUSINESS, new Object[0]) + dbtype);
            }

            // The probe reports errors and timeouts before a result tab is opened.
            selectDBbySql(dbRoute, sql, dbInstance);
            CreateNewResultPage(showTab++, dbRoute, sql);

            informationBuilder.append(ENTER_LINE).append(ResManager.loadKDString("执行成功.", "SQLQueryAnalyzerPlugin_5", BOS_FORM_BUSINESS, new Object[0])).append(ENTER_LINE);
        } catch (Exception e) {
            throw new KDBizException(this.filterSensitiveInfo(e, dbInstance));
        }
    }

    /**
     * @param dbRoute
     * @param tableName
     * @return void
     * @Description 表索引
     */
    private void getTableIndex(DBRoute dbRoute, String tableName, DBInstance dbInstance) throws Exception {
        // Same flow as getTableStructure, but builds an index listing per instance type; every
        // branch's SQL carries the dialect marker.
        checkSqlIsEmpty(tableName, dbInstance);
        String checkSystemTable = "select 1 from " + tableName;
        checkSqlHaveSystemTable(checkSystemTable, dbInstance);
        try {
            String dbtype = dbInstance.getDbtype();
            String sql = "";
            if ("0".equals(dbtype)) {
                String select = "select a.TABLE_NAME,a.UNIQUENESS,a.index_name,b.COLUMN_NAME,"
                        + "b.COLUMN_POSITION,b.COLUMN_LENGTH,b.DESCEND,a.index_type,a.TABLE_TYPE,"
                        + "a.table_owner,a.last_analyzed ";
                String from = "from user_indexes a ,user_ind_columns b ";
                String where = "where a.table_name=b.table_name and a.index_name = b.index_name and "
                        + "a.table_name = '" + escapeLiteral(tableName, false) + "'" + " order by a.uniqueness desc";
                sql = PREFIX_DIALECT + select + from + where;
            } else if ("1".equals(dbtype)) {
                String select = "select * ";
                String from = "from pg_indexes ";
                String where = "where tablename= '" + escapeLiteral(tableName, false) + "'";
                sql = PREFIX_DIALECT + select + from + where;
            } else if ("2".equals(dbtype)) {
                // Type "2" quotes the name as an identifier instead of a literal, doubling each
                // backtick; for example, a`b becomes `a``b`.
                sql = PREFIX_DIALECT + "show index from `" + tableName.replace("`", "``") + "`";
            } else if ("3".equals(dbtype)) {
                String select = "select a.TABLE_NAME,a.UNIQUENESS,a.index_name,b.COLUMN_NAME,"
                        + "b.COLUMN_POSITION,b.COLUMN_LENGTH,b.DESCEND,a.index_type,a.TABLE_TYPE,"
                        + "a.table_owner,a.last_analyzed ";
                String from = "from user_indexes a ,user_ind_columns b ";
                String where = "where a.table_name=b.table_name and a.index_name = b.index_name and "
                        + "a.table_name = '" + escapeLiteral(tableName.toUpperCase(), false) + "'" + " order by a.uniqueness desc";
                sql = PREFIX_DIALECT + select + from + where;
            } else if ("6".equals(dbtype)) {
                // Type "6" calls a stored procedure with the name as a quoted literal argument.
                sql = PREFIX_DIALECT + "exec sp_helpindex '" + escapeLiteral(tableName, false) + "'";
            } else {
                throw new Exception(ResManager.loadKDString("未处理该数据库类型：", "SQLQueryAnalyzerPlugin_16", BOS_FORM_BUSINESS, new Object[0]) + dbtype);
            }

            selectDBbySql(dbRoute, sql, dbInstance);
            CreateNewResultPage(showTab++, dbRoute, sql);

            informationBuilder.append(ENTER_LINE).append(ResManager.loadKDString("执行成功.", "SQLQueryAnalyzerPlugin_5", BOS_FORM_BUSINESS, new Object[0])).append(ENTER_LINE);
        } catch (Exception e) {
            throw new KDBizException(this.filterSensitiveInfo(e, dbInstance));
        }
    }

    /**
     * @param value
     * @param backslashEscapes
     * @return java.lang.String
     * @Description 转义sql字符串常量中的特殊字符
     */
    private static String escapeLiteral(String value, boolean backslashEscapes) {
        // Doubles single quotes; when backslashEscapes is true it first doubles backslashes. For
        // example, O'B\x becomes O''B\\x with true and O''B\x with false. A null value returns
        // null.
        if (value == null) {
            return null;
        }
        String escaped = backslashEscapes ? value.replace("\\", "\\\\") : value;
        return escaped.replace("'", "''");
    }

    /**
     * @param tableName
     * @param dbInstance
     * @return void
     * @Description 检查表名是否包含空格
     */
    private void checkSqlIsEmpty(String tableName, DBInstance dbInstance) throws Exception {
        // Rejects a name that still holds a space after trimming, for example "t_a t_b"; only the
        // space character is checked. It writes the log and points SHOWPAGEID at the info tab
        // before throwing, and execute's catch then adds the failure line and an error tab.
        if (tableName.trim().indexOf(" ") != -1) {
            informationBuilder.append(ResManager.loadKDString("表名不正确.", "SQLQueryAnalyzerPlugin_17", BOS_FORM_BUSINESS, new Object[0])).append(ENTER_LINE);
            String info = informationBuilder.toString();
            getModel().setValue(INFOMATION_TEXTAREA, info);
            getPageCache().put(SHOWPAGEID, "tabpageap_info");
            throw new Exception(tableName + ResManager.loadKDString("表名不正确.", "SQLQueryAnalyzerPlugin_17", BOS_FORM_BUSINESS, new Object[0]));
        }
    }

    /**
     * @param selectSql
     * @param dbInstance
     * @return void
     * @Description 判断sql语句中是否含有系统表
     */
    private void checkSqlHaveSystemTable(String selectSql, DBInstance dbInstance) throws Exception {
        // Adds the system-table message to the log before throwing, so it appears in the info text
        // even though the caller also logs a failure.
        if (selectSystemTable(selectSql, dbInstance)) {
            informationBuilder.append(ResManager.loadKDString(HAVE_SYSTEM_TABLE, "SQLQueryAnalyzerPlugin_8", BOS_FORM_BUSINESS, new Object[0])).append(ENTER_LINE);
            throw new KDBizException(ResManager.loadKDString(HAVE_SYSTEM_TABLE, "SQLQueryAnalyzerPlugin_8", BOS_FORM_BUSINESS, new Object[0]));
        }
    }

    /**
     * @param
     * @return void
     * @Description 执行sql
     */
    private void selectDBbySql(DBRoute dbRoute, String sql, DBInstance dbInstance) throws Exception {
        // Runs the statement under the timeout and reads only whether a first row exists, as a
        // probe before a result page is opened. Messages holding one of three known cancel texts
        // are replaced by the localized timeout text with the seconds filled in, for example 60;
        // any other message is rethrown as is.
        try {
            try (QueryTimeout q = DB.timeout(timeout)) {
                DB.query(dbRoute, sql, rs -> rs.next());
            }
        } catch (Exception e) {
            log.info(e.getMessage());
            String errorMsg = e.getMessage();
            // 各数据库的查询超时异常信息
            if (errorMsg.contains("ORA-01013") ||
                    errorMsg.contains("canceling statement due") ||
                    errorMsg.contains("Statement cancelled due to timeout or client request")) {
                throw new KDBizException(String.format(ResManager.loadKDString("查询超时%s秒，取消当前操作。", "SQLQueryAnalyzerPlugin_23", BOS_FORM_BUSINESS, new Object[0]), timeout));
            } else {
                throw new KDBizException(errorMsg);
            }
        }
    }

    /**
     * @param
     * @return void
     * @Description 注释
     */
    public void isAnnotated() {
        // Toggles line comments for the whole editor. The first line alone decides the direction:
        // if it does not start with "--" after trimming, every line is commented; otherwise every
        // commented line is uncommented. Trailing empty lines are lost because String.split drops
        // them.
        String ksqlStrs = getSQLText();
        if (null == ksqlStrs || "".equals(ksqlStrs)) {
            return;
        }
        String[] sqls = ksqlStrs.split(ENTER_LINE);
        //判断是否已注释
        boolean isAnnotated = false;

        if (isAnnotated(sqls[0])) {
            isAnnotated = true;
        }
        //处理注释或反注释
        StringBuilder newSql = new StringBuilder();
        if (!isAnnotated) {
            for (int i = 0; i < sqls.length; i++) {
                // A leading two-space indent is replaced by "-- " so the text keeps its column;
                // for example, "  a" becomes "-- a", while "b" becomes "-- b".
                if (sqls[i].length() >= 2 && sqls[i].substring(0, 2).equals("  ")) {
                    sqls[i] = "-- " + sqls[i].substring(2);
                } else {
                    sqls[i] = "-- " + sqls[i];
                }
            }
        } else {
            for (int i = 0; i < sqls.length; i++) {
                if (isAnnotated(sqls[i])) {
                    sqls[i] = deleteAnnotation(sqls[i]);
                }
            }
        }
        // Rejoins with "\n" and no newline after the last line.
        for (int i = 0; i < sqls.length; i++) {
            if (i == sqls.length - 1) {
                newSql.append(sqls[i]);
            } else {
                newSql.append(sqls[i]).append(ENTER_LINE);
            }
        }
        CodeEdit sqlEditor = getControl(TEXTAREA_SQLAREA);
        sqlEditor.setText(newSql.toString());
    }

    /**
     * For lines longer than two characters, the first "-- " (or else the first "--") becomes two
     * spaces, which undoes the two-space rule above; for example, "-- a" gives "  a". Shorter
     * lines have their "--" removed, so "--" gives "".
     */
    String deleteAnnotation(String str) {
        if (str == null) {
            return str;
        }
        if (isNeed2Replace(str)) {
            if (str.indexOf("-- ") > -1) {
                return str.replaceFirst("-- ", "  ");
            }
            return str.replaceFirst("--", "  ");
        } else {
            return str.replaceFirst("--", "");
        }
    }

    /**
     * True for lines longer than two characters; deleteAnnotation then keeps the width with spaces
     * instead of deleting.
     */
    boolean isNeed2Replace(String str) {
        return str.length() > 2;
    }

    /**
     * Leading whitespace is ignored, so an indented "--" line also counts as commented.
     */
    boolean isAnnotated(String str) {
        if (str == null)
            return false;
        return str.trim().startsWith("--");
    }


    /**
     * @param
     * @return void
     * @Description 格式化sql语句
     */
    public void formateSql() {
        // Flattens the text, splits it on semicolons and formats each non-blank statement, ending
        // each with ";\n". Comments and original line breaks are therefore gone from the result,
        // and any single failure shows an error and leaves the editor text unchanged.
        IFormView formView = getView();
        String sqlStrs = getSQLText();
        if (null == sqlStrs || sqlStrs.length() == 0) {
            informationBuilder.append(ResManager.loadKDString("没有可使用的SQL语句。", "SQLQueryAnalyzerPlugin_10", BOS_FORM_BUSINESS, new Object[0]));
            formView.showErrorNotification(ResManager.loadKDString("没有可使用的SQL语句。", "SQLQueryAnalyzerPlugin_10", BOS_FORM_BUSINESS, new Object[0]));
            return;
        }
        sqlStrs = oneCompleteSql(sqlStrs);
        if (sqlStrs.length() == 0) {
            informationBuilder.append(ResManager.loadKDString("没有可使用的SQL语句。", "SQLQueryAnalyzerPlugin_10", BOS_FORM_BUSINESS, new Object[0]));
            formView.showErrorNotification(ResManager.loadKDString("没有可使用的SQL语句。", "SQLQueryAnalyzerPlugin_10", BOS_FORM_BUSINESS, new Object[0]));
            return;
        }

        StringBuilder newSql = new StringBuilder();
        String[] sqls = sqlStrs.split(SPLIT_FLAG);
        for (int i = 0; i < sqls.length; i++) {
            if (StringUtils.isBlank(sqls[i])) {
                continue;
            }
            try {
                String sqlLine = sqls[i].trim();
                newSql.append(this.getSqlFormatter(sqlLine)).append(SPLIT_FLAG + ENTER_LINE);
            } catch (Exception e) {
                formView.showErrorNotification(ResManager.loadKDString("格式化失败", "SQLQueryAnalyzerPlugin_19", BOS_FORM_BUSINESS, new Object[0]));
                return;
            }
        }
        CodeEdit sqlEditor = getControl(TEXTAREA_SQLAREA);
        sqlEditor.setText(newSql.toString());
    }


    /**
     * 获取格式化后的sql语句
     */
    protected String getSqlFormatter(String sql) {
        // Chooses the formatter from the leading keyword, ignoring letter case: create and alter
        // use the DDL formatter; select, insert, delete and update use the basic one; any other
        // statement is returned unchanged.
        if (sql.toLowerCase().startsWith("create") || sql.toLowerCase().startsWith("alter")) {
            // ddl（create、alter）语句格式化
            DDLFormatterImpl f = new DDLFormatterImpl();
            return f.format(sql);
        } else if (sql.toLowerCase().startsWith("select") || sql.toLowerCase().startsWith("insert") || sql.toLowerCase().startsWith("delete") || sql.toLowerCase().startsWith("update")) {
            // dml 语句格式化
            BasicFormatterImpl f = new BasicFormatterImpl();
            return f.format(sql);
        }
        return sql;
    }


    /**
     * Switches a KSQL run to dialect mode when the statement has a "*" anywhere, so "select * from
     * t" and also "select a*2 from t" are then run with the dialect marker.
     */
    void isUseDialectExcute(String sql) {
        if (!dialect && sql.indexOf("*") > -1) {
            dialect = true;
        }
    }


    /**
     * Only passes the click on to the base class; toolbar operations are handled in
     * beforeDoOperation.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
    }

    /**
     * For each closed tab key, closes the server view without running its plugins, then sends one
     * closeWindow action with a list of {pageId} maps. The cached page id list is left as it is.
     */
    @Override
    public void tabClose(TabCloseEvent event) {
        List<Map<String, String>> tabListClose;
        List<String> tabKeys = event.getTabKeys();
        tabListClose = new ArrayList<>(10);
        for (String tabKey : tabKeys) {
            IFormView formView = SessionManager.getCurrent().getViewNoPlugin(tabKey);
            formView.close();
            HashMap<String, String> arg = new HashMap<>();
            arg.put(PAGE_ID, tabKey);
            tabListClose.add(arg);
        }
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        clientViewProxy.addAction("closeWindow", tabListClose);
    }
}
