/*
 * Form plugin that keeps a list of function blacklist entries (app, menu and form identifiers) in
 * an entry grid. The list is backed by a JSON copy in the page cache and by a field. The new and
 * modify toolbar operations open the bos_function_black_edit form modally. Its close callback
 * returns a map of field values, which becomes a FunctionBlackListInfo that is added to the cached
 * list and rendered into a grid row. Delete first asks a Yes/No question and only then removes the
 * grid row and the cache entry. The search box filters the cached list and rebuilds the grid from
 * the matches without changing the cache itself.
 */
package kd.bos.designer.productmodel;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.productmodel.model.FunctionBlackListInfo;
import kd.bos.entity.ca.SignScheme;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 功能黑名单
 *
 */
public class FunctionBlackListPlugin extends AbstractFormPlugin implements RowClickEventListener, SearchEnterListener, HyperLinkClickListener {

    private static final String KEY_NEW = "new";
    private static final String KEY_MODIFY = "modify";
    private static final String KEY_DELETE = "delete";

    private static final String KEY_ENTRYENTITY = "entryentity";
    private static final String KEY_SEARCHBLACKLIST = "searchblacklist";

    /**
     * Page cache key that holds the JSON-serialized full blacklist; the grid may show only a
     * filtered subset of it.
     */
    private static final String CACHEID_BLACKLIST = "BlackList_CacheId";

    /**
     * Both creating and editing an entry open this form modally; the two cases differ only in the
     * close callback id and the custom params passed in.
     */
    private static final String FORMID_NEWFUNCTIONBLACKLIST = "bos_function_black_edit";

    private static final String KEY_APP = "app";
    private static final String KEY_APPID = "appid";
    private static final String KEY_APPNAME = "appname";
    private static final String KEY_MENUID = "menuid";
    private static final String KEY_MENUNAME = "menuname";
    private static final String KEY_MENUNUMBER = "menunumber";
    private static final String KEY_FORMID = "formid";
    private static final String KEY_FORMNAME = "formname";
    private static final String KEY_FORMNUMBER = "formnumber";

    /**
     * In-memory copy of the cached list, filled lazily by getBlackListCache and replaced by
     * putBlackListCache. Callers change the returned list in place and must then call
     * putBlackListCache so the page cache JSON holds the same entries.
     */
    private List<FunctionBlackListInfo> blackListInfos;

    @Override
    public void initialize() {
        super.initialize();

        // 添加按钮点击事件
        addItemClickListeners("tbar_main");

        // 为列表添加事件
        EntryGrid grid = this.getView().getControl(KEY_ENTRYENTITY);
        // Row double-click and hyperlink clicks both lead to doModify, so either gesture edits the
        // current row.
        grid.addRowClickListener(this);
        grid.addHyperClickListener(this);

        // 绑定事件
        Search search = this.getControl(KEY_SEARCHBLACKLIST);
        // Only the search control with key searchblacklist is registered here; search() still
        // checks the source key before filtering.
        search.addEnterListener(this);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);

        // 清理缓存
        this.getPageCache().remove(CACHEID_BLACKLIST);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // loadAllfunctionBlackList returns a new empty list, so the cache starts empty and the
        // blank search below renders an empty grid.
        List<FunctionBlackListInfo> allfunctionBlackList = this.loadAllfunctionBlackList();

        // The cache must be written before searching, because doSearch reads the list through
        // getBlackListCache and an empty search text copies every cached entry into the grid.
        this.putBlackListCache(allfunctionBlackList);
        this.doSearch("");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);

        // Dispatch happens only after a successful operation; a null or failed result leaves the
        // grid and the cache untouched.
        if (e.getOperationResult() == null || !e.getOperationResult().isSuccess())
            return;

        String opKey = e.getOperateKey();
        // Keys are compared case-insensitively. For delete, doBeforeDelete only raises a
        // confirmation, and the removal itself happens later in confirmCallBack.
        if (opKey.equalsIgnoreCase(KEY_NEW))
            this.doNew();

        else if (opKey.equalsIgnoreCase(KEY_MODIFY))
            this.doModify();

        else if (opKey.equalsIgnoreCase(KEY_DELETE))
            this.doBeforeDelete();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        String actionId = closedCallBackEvent.getActionId();
        // The action id is the one given to CloseCallBack in doNew or doModify. It tells
        // afterShowNewForm whether to append a row or overwrite the current one.
        if (actionId.equalsIgnoreCase(KEY_NEW))
            this.afterShowNewForm(closedCallBackEvent, KEY_NEW);

        else if (actionId.equalsIgnoreCase(KEY_MODIFY))
            this.afterShowNewForm(closedCallBackEvent, KEY_MODIFY);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);

        // Deletion needs both the callback id set in doBeforeDelete and a Yes answer; any other
        // answer leaves everything as it is.
        if (StringUtils.equalsIgnoreCase(KEY_DELETE, messageBoxClosedEvent.getCallBackId())
                && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            doDelete();
        }
    }

    @Override
    public void entryRowDoubleClick(RowClickEvent evt) {
        this.doModify();
    }

    @Override
    public void search(SearchEnterEvent e) {
        Search search = (Search) e.getSource();
        // Filtering starts from the full cached list each time, so a new search replaces the
        // previous filter instead of narrowing it.
        if (StringUtils.equals(KEY_SEARCHBLACKLIST, search.getKey())) {
            String searchText = e.getText();
            this.doSearch(searchText);
        }
    }

    /**
     * 新建黑名单
     */
    private void doNew() {
        // bos_function_black_edit 新建功能黑名单页面
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORMID_NEWFUNCTIONBLACKLIST);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The action id new comes back in closedCallBack, where the returned data is appended as a
        // new row.
        CloseCallBack closeCallBack = new CloseCallBack(this, KEY_NEW);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

    /**
     * 修改黑名单
     */
    private void doModify() {
        // 检验列表行数
        int rowCount = this.getModel().getEntryRowCount(KEY_ENTRYENTITY);
        EntryGrid grid = this.getView().getControl(KEY_ENTRYENTITY);
        int[] selRows = grid.getSelectRows();
        // The grid must be non-empty and have at least one selected row. The values are then read
        // from the model's current row index, not from selRows.
        if (rowCount == 0 || selRows == null || selRows.length < 1) {
            this.getView().showTipNotification("请选择一条记录");
            return;
        }

        // 获取列表选择行
        int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
        String appId = (String) this.getModel().getValue(KEY_APPID, rowIndex);
        String appName = (String) this.getModel().getValue(KEY_APPNAME, rowIndex);
        String menuId = (String) this.getModel().getValue(KEY_MENUID, rowIndex);
        String menuName = (String) this.getModel().getValue(KEY_MENUNAME, rowIndex);
        String formId = (String) this.getModel().getValue(KEY_FORMID, rowIndex);
        String formName = (String) this.getModel().getValue(KEY_FORMNAME, rowIndex);

        // bos_function_black_edit 功能黑名单编辑页面
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(FORMID_NEWFUNCTIONBLACKLIST);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // Only the app, menu and form ids and names are passed; the menu and form number fields
        // are not sent to the edit form.
        showParameter.setCustomParam(KEY_APPID, appId);
        showParameter.setCustomParam(KEY_APPNAME, appName);
        showParameter.setCustomParam(KEY_MENUID, menuId);
        showParameter.setCustomParam(KEY_MENUNAME, menuName);
        showParameter.setCustomParam(KEY_FORMID, formId);
        showParameter.setCustomParam(KEY_FORMNAME, formName);
        // Action id modify makes afterShowNewForm replace the cached entry and rewrite the current
        // row in place.
        CloseCallBack closeCallBack = new CloseCallBack(this, KEY_MODIFY);
        showParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(showParameter);
    }

    /**
     * 删除之前判断
     */
    private void doBeforeDelete() {
        // A null result means either that nothing is selected (a tip has already been shown) or
        // that no cached entry has the row's menu id. In both cases no confirmation appears.
        FunctionBlackListInfo blackList = this.getSelectBlacList();
        if (blackList == null)
            return;

        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(KEY_DELETE, this);
        String strDeleteConfirmTip = String.format("您确认要删除[%s]吗？", blackList.getMenuName());
        getView().showConfirm(strDeleteConfirmTip, MessageBoxOptions.YesNo, ConfirmTypes.Delete, confirmCallBacks);
    }

    /**
     * 删除流程
     */
    private void doDelete() {
        // 根据选择行获取黑名单对象
        FunctionBlackListInfo blackList = this.getSelectBlacList();
        // The entry is looked up again when the user confirms, not carried over from
        // doBeforeDelete; if nothing matches, nothing is removed.
        if (blackList == null) {
            this.getView().showSuccessNotification("删除的记录不存在，删除失败！");
            return;
        }

        // 删除列表行
        int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
        // The grid row is deleted by the current row index, while the cache entry is removed by
        // the object the lookup returned from that same cached list.
        this.getModel().deleteEntryRow(KEY_ENTRYENTITY, rowIndex);

        // 删除集合
        List<FunctionBlackListInfo> allBlackList = this.getBlackListCache();
        allBlackList.remove(blackList);

        // 更新缓存
        this.putBlackListCache(allBlackList);

        this.getView().showSuccessNotification("删除成功！");
    }

    /**
     * 获取当前选择的黑名单对象
     *
     * @return 黑名单对象
     */
    private FunctionBlackListInfo getSelectBlacList() {
        // 获取列表行选中的项
        int rowCount = this.getModel().getEntryRowCount(KEY_ENTRYENTITY);
        int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
        EntryGrid grid = this.getView().getControl(KEY_ENTRYENTITY);
        int[] selRows = grid.getSelectRows();
        // A rowIndex below zero means there is no current row. Each of the four checks leads to
        // the same tip and a null result.
        if (rowCount == 0 || rowIndex < 0 || selRows == null || selRows.length < 1) {
            this.getView().showTipNotification("请选择一条记录");
            return null;
        }
        // Entries are matched by menu id, and the first cached entry with an equal id is taken; if
        // two entries share a menu id, the earlier one wins.
        String fid = (String) this.getModel().getValue(KEY_MENUID, rowIndex);
        List<FunctionBlackListInfo> allBlackLists = this.getBlackListCache();
        FunctionBlackListInfo blackList = null;
        for (FunctionBlackListInfo function : allBlackLists) {
            if (fid.equals(function.getMenuId())) {
                blackList = function;
                break;
            }
        }

        return blackList;
    }

    /**
     * 列表搜索方案
     *
     * @param searchText 关键字
     */
    private void doSearch(String searchText) {
        List<FunctionBlackListInfo> allBlackLists = this.getBlackListCache();
        List<FunctionBlackListInfo> blackLists = new ArrayList<>();
        if (StringUtils.isBlank(searchText)) {
            blackLists.addAll(allBlackLists);
        } else {
            for (FunctionBlackListInfo function : allBlackLists) {
                // The match is a case-sensitive substring test on menu name or menu id, grouped as
                // (name test) OR (id test) because && binds tighter than ||. For example, the text
                // ab matches menu name Tab but not AB.
                if (StringUtils.isNotBlank(function.getMenuName()) && function.getMenuName().indexOf(searchText) >= 0
                        || StringUtils.isNotBlank(function.getMenuId()) && function.getMenuId().indexOf(searchText) >= 0) {
                    blackLists.add(function);
                }
            }
        }

        // The matches go into a fresh list, so the grid shows only the matches while the cache
        // keeps every entry.
        this.refreshEntryGrid(blackLists);
    }

    /**
     * 刷新列表界面
     *
     * @param functionBlackLists 要刷新的黑名单
     */
    private void refreshEntryGrid(List<FunctionBlackListInfo> functionBlackLists) {
        // 刷新表体内容
        this.getModel().deleteEntryData(KEY_ENTRYENTITY);
        // With no matches the grid is only cleared; updateView still runs so the emptied grid
        // reaches the client.
        if (!functionBlackLists.isEmpty()) {
            // Row creation and value setting run between beginInit and endInit, so the whole batch
            // is applied as model initialization. Grid row index equals list index; for example,
            // the third match goes to row 2.
            this.getModel().beginInit();
            this.getModel().batchCreateNewEntryRow(KEY_ENTRYENTITY, functionBlackLists.size());
            for (int index = 0; index < functionBlackLists.size(); index++) {
                FunctionBlackListInfo function = functionBlackLists.get(index);
                // 设置表格行内数据
                this.renderRow(function, index);
            }
            this.getModel().endInit();
        }
        this.getView().updateView(KEY_ENTRYENTITY);
    }

    /***
     * 新界面保存回调更新列表
     * @param closedCallBackEvent 回调对象
     * @param actionId 回调ID
     */
    @SuppressWarnings("unchecked")
    private void afterShowNewForm(ClosedCallBackEvent closedCallBackEvent, String actionId) {
        Map<String, Object> params = (Map<String, Object>) closedCallBackEvent.getReturnData();
        // Without returned data, neither the cache nor the grid changes.
        if (params == null) {
            return;
        }

        // The returned map uses the same field keys as the grid; a missing key leaves that field
        // null in the new entry.
        String appId = (String) params.get(KEY_APPID);
        String appName = (String) params.get(KEY_APPNAME);
        String menuId = (String) params.get(KEY_MENUID);
        String menuName = (String) params.get(KEY_MENUNAME);
        String menuNumber = (String) params.get(KEY_MENUNUMBER);
        String formId = (String) params.get(KEY_FORMID);
        String formName = (String) params.get(KEY_FORMNAME);
        String formNumber = (String) params.get(KEY_FORMNUMBER);

        // 构建黑名单对象
        FunctionBlackListInfo function = new FunctionBlackListInfo(appId, appName, menuId, menuName, menuNumber, formId, formName, formNumber);

        List<FunctionBlackListInfo> allBlackLists = this.getBlackListCache();

        if (actionId.equalsIgnoreCase(KEY_MODIFY)) {
            // The selected entry is removed and the new object appended, so the edited entry moves
            // to the end of the cached list while its grid row stays at the current index. If the
            // lookup finds nothing, remove(null) changes nothing and the new entry is simply
            // added.
            allBlackLists.remove(this.getSelectBlacList());
            int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRYENTITY);
            allBlackLists.add(function);

            // 存缓存
            this.putBlackListCache(allBlackLists);
            // 设置表格行内数据
            this.renderRow(function, rowIndex);

            this.getView().showSuccessNotification(
                    ResManager.loadKDString("保存成功！", "SignSchemeListPlugin_6", "bos-designer-plugin", new Object[0]));

        } else {
            // A new entry is appended to the cache and to the end of the grid even while a search
            // filter is shown. After createNewEntryRow, its row index is the row count minus one.
            allBlackLists.add(function);
            // 存缓存
            this.putBlackListCache(allBlackLists);
            this.getModel().createNewEntryRow(KEY_ENTRYENTITY);
            int rowIndex = this.getModel().getEntryRowCount(KEY_ENTRYENTITY) - 1;
            this.renderRow(function, rowIndex);

            this.getView().showSuccessNotification(
                    ResManager.loadKDString("保存成功！", "SignSchemeListPlugin_6", "bos-designer-plugin", new Object[0]));
        }
    }

    /**
     * Writes one entry's nine values into the given grid row; app and appid both receive the app
     * id.
     */
    private void renderRow(FunctionBlackListInfo function, int rowIndex) {
        this.getModel().setValue(KEY_APP, function.getAppId(), rowIndex);
        this.getModel().setValue(KEY_APPID, function.getAppId(), rowIndex);
        this.getModel().setValue(KEY_APPNAME, function.getAppName(), rowIndex);
        this.getModel().setValue(KEY_MENUID, function.getMenuId(), rowIndex);
        this.getModel().setValue(KEY_MENUNAME, function.getMenuName(), rowIndex);
        this.getModel().setValue(KEY_MENUNUMBER, function.getMenuNumber(), rowIndex);
        this.getModel().setValue(KEY_FORMID, function.getFormId(), rowIndex);
        this.getModel().setValue(KEY_FORMNAME, function.getFormName(), rowIndex);
        this.getModel().setValue(KEY_FORMNUMBER, function.getFormNumber(), rowIndex);

    }

    /**
     * Returns true when any cached entry has exactly this menu id; an empty cache gives false.
     */
    protected boolean existScheme(String functionId) {
        List<FunctionBlackListInfo> allBlackLists = this.getBlackListCache();
        if (allBlackLists == null || allBlackLists.isEmpty()) {
            return false;
        }

        for (FunctionBlackListInfo blackList : allBlackLists) {
            if (functionId.equals(blackList.getMenuId()))
                return true;
        }

        return false;
    }

    /**
     * 更新缓存
     *
     * @param blackLists 黑名单缓存
     */
    private void putBlackListCache(List<FunctionBlackListInfo> blackLists) {
        // The whole list is serialized on each call, so after it returns the JSON and the field
        // hold the same entries.
        String blackListsJsonString = SerializationUtils.toJsonString(blackLists);
        this.getPageCache().put(CACHEID_BLACKLIST, blackListsJsonString);
        this.blackListInfos = blackLists;
    }

    /**
     * 获取缓存内容
     *
     * @return 黑名单对象集合
     */
    private List<FunctionBlackListInfo> getBlackListCache() {
        // A non-null field is returned without rereading the page cache. Otherwise a blank cache
        // value gives a new empty list, and any other value is deserialized as a list of
        // FunctionBlackListInfo.
        if (this.blackListInfos != null)
            return this.blackListInfos;

        String blackListJsonString = this.getPageCache().get(CACHEID_BLACKLIST);
        if (StringUtils.isBlank(blackListJsonString))
            this.blackListInfos = new ArrayList<>();
        else
            this.blackListInfos = SerializationUtils.fromJsonStringToList(blackListJsonString, FunctionBlackListInfo.class);
        return this.blackListInfos;
    }

    /**
     * Returns a new empty list with initial capacity 10; afterCreateNewData uses it as the
     * starting content of the cache.
     */
    private List<FunctionBlackListInfo> loadAllfunctionBlackList() {
        return new ArrayList<>(10);
    }


    private boolean save(SignScheme scheme) {
        return true;
    }

    private void delete(String schemeId) {
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        this.doModify();
    }
}
