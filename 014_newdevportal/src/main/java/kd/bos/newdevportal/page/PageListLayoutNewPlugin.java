/*
 * Runs a page-list grid inside a parent developer-portal view. It fills the "entryentity" grid
 * with page metadata, turns toolbar buttons on or off from the app's ownership, dev type and the
 * clicked row's metadata, and sends toolbar clicks to handlers. The handlers either open modal
 * child forms with close callbacks or call client methods on the parent view's "bizcustomlistap"
 * control. The page cache is the shared state: keys such as bizappid, bizunitid, bizappparentid
 * and the grouping keys are read by most methods, and several are written here. closedCallBack
 * matches each child form's action id, then refreshes the grid through refreshPageList and locates
 * the affected page in the parent through markTargetPage.
 */
package kd.bos.newdevportal.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

public class PageListLayoutNewPlugin extends AbstractFormPlugin implements RowClickEventListener, HyperLinkClickListener {
    /**
     * Type tag sent as the "type" custom parameter to the export form in exportPage; nothing else
     * here reads it.
     */
    private String PAGETYPE = "PAGE_TYPE";

    /**
     * Wires three event sources: toolbar item clicks go to itemClick, and grid row clicks and
     * hyperlink clicks go to entryRowClick and hyperLinkClick. This works because the plugin
     * implements both grid listener interfaces.
     */
    @Override
    public void registerListener(EventObject e) {
        // 注册工具栏监听事件
        this.addItemClickListeners("toolbar");
        // 注册分录行点击事件
        AbstractGrid grid = this.getControl("entryentity");
        // Row clicks drive the per-row button enabling in entryRowClick, so the toolbar state
        // follows the last clicked row rather than the checkbox selection.
        grid.addRowClickListener(this);
        // Hyperlink cells open the clicked row's page in the designer, without needing a
        // selection.
        grid.addHyperClickListener(this);
    }

    /**
     * 插件卸载时，清除页面缓存中的数据
     */
    public void pageRelease(EventObject e) {
        // Removes the listed keys so these values do not stay in the page cache after the page is
        // released. Keys not in the array, such as bizprintpageid, bizlayoutpageid and
        // extbizAppId, are not touched here.
        IPageCache page = this.getPageCache();
        String[] pageCacheKeys = new String[]{"bizcloudid", "bizappid", "bizappparentid", "bizapptype", "bizunitid", "sortrule", "devicetype", "pagetype",
                "SortBizPageGroup", "deviceGroup", "pageItemPageGroup"};
        for (String key : pageCacheKeys) {
            page.remove(key);
        }
    }

    /**
     * @see AbstractFormPlugin#afterCreateNewData(EventObject)
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // bizappid must already be in the page cache when this runs. If it is blank, app type and
        // parent id stay empty strings, the owner check and the code-management branch are
        // skipped, and only the default disabling below applies.
        String bizAppId = this.getPageCache().get("bizappid");
        String bizAppType = "";
        String bizAppParentId = "";
        if (StringUtils.isNotBlank(bizAppId)) {
            // The app metadata supplies the dev type and parent id. They are cached as bizapptype
            // and bizappparentid, which entryRowClick and the per-operation inherited-app checks
            // later read back.
            AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);
            bizAppType = appMetadata.getDevType();
            bizAppParentId = appMetadata.getParentId();
            this.getPageCache().put("bizapptype", bizAppType);
            this.getPageCache().put("bizappparentid", bizAppParentId);
        }
        // The unit-test button starts disabled, and no method in this plugin enables it again.
        this.getView().setEnable(false, new String[]{"unittestcontrol"});
        // 资源不属于当前开发者时，禁用编辑类功能按钮
        if (StringUtils.isNotBlank(bizAppId) && !AppUtils.checkResourceBelongsToCurDeveloper(bizAppId)) {
            // This list is repeated in entryRowClick for the same case, so both must stay in step
            // when buttons are added.
            this.getView().setEnable(false, new String[]{"addnew", "delete", "edit", "update", "codemanage", "svnoperate", "svndiff", "svnlog", "svnrevert", "svndelete", "svnlock",
                    "svnunlock", "svnclean", "gitoperate", "export", "import", "generate", "extend", "inherit", "layout", "print", "move", "copy"});
        } else {
            // 代码托管到SVN上，显示svn工具按钮，代码托管上Git上，显示git工具按钮
            if (StringUtils.isNotBlank(bizAppId)) {
                // The code-management type decides which versioning menu is visible: "code" hides
                // both, "svn" shows only svnoperate, and "git" shows only gitoperate. Any other
                // value leaves visibility as it was.
                String codeManageType = DevportalUtil.getCodeManageTypeByBizAppId(bizAppId);
                if ("code".equals(codeManageType)) {
                    this.getView().setVisible(false, new String[]{"svnoperate"});
                    this.getView().setVisible(false, new String[]{"gitoperate"});
                } else if ("svn".equals(codeManageType)) {
                    this.getView().setVisible(true, new String[]{"svnoperate"});
                    this.getView().setVisible(false, new String[]{"gitoperate"});
                } else if ("git".equals(codeManageType)) {
                    this.getView().setVisible(false, new String[]{"svnoperate"});
                    this.getView().setVisible(true, new String[]{"gitoperate"});
                }
            }
            // These four buttons start disabled for every owned or app-less view. entryRowClick
            // re-enables them per row once a row is clicked.
            this.getView().setEnable(false, new String[]{"copy", "layout", "print", "extend"});
            // Only dev type "2" has extend enabled at load. With no app id, bizAppType is the
            // empty string, so extend stays disabled.
            if ("2".equals(bizAppType)) {
                this.getView().setEnable(true, new String[]{"extend"});
            }
        }
        // 根据外部传入的数据加载表格
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // The caller can pass the initial rows as a JSON array string under "tabledata". Without
        // it, the grid is left as the model created it.
        if (parameter.getCustomParam("tabledata") != null) {
            JSONArray pageInfos = JSONArray.parseArray((String) parameter.getCustomParam("tabledata"));
            // Clearing first makes the new rows take indexes 0 to n-1, which match the array
            // positions used in the setValue calls below.
            this.getModel().deleteEntryData("entryentity");
            if (pageInfos.size() > 0) {
                // All rows are created in one batch and then filled by index. An empty array
                // leaves the grid empty after the delete above.
                this.getModel().batchCreateNewEntryRow("entryentity", pageInfos.size());
                for (int i = 0; i < pageInfos.size(); i++) {
                    JSONObject pageInfo = pageInfos.getJSONObject(i);
                    // The id is compared with equals below, so every row object is expected to
                    // carry a non-null "id".
                    String formId = pageInfo.getString("id"),
                            entityId = pageInfo.getString("entityid"),
                            modelType = pageInfo.getString("modeltype");
                    this.getModel().setValue("pageid", formId, i);
                    this.getModel().setValue("pagenumber", pageInfo.get("number"), i);
                    this.getModel().setValue("pagename", pageInfo.get("name"), i);
                    //在基础资料和单据列表中显示单据、基础资料主表方案，其他显示方案为pc端布局
                    if (formId.equals(entityId) || (!"BillFormModel".equals(modelType) && !"BaseFormModel".equals(modelType))) {
                        this.getModel().setValue("pagetype", modelType, i);
                    } else {
                        // "PCLayout" is a display value rather than a metadata model type.
                        // inheritPage maps it back by reloading modeltype, and printTemplate and
                        // layout refuse such rows because they check for the raw model names.
                        this.getModel().setValue("pagetype", "PCLayout", i);
                    }
                    this.getModel().setValue("modifier", pageInfo.get("modifiername"), i);
                    this.getModel().setValue("modifydate", pageInfo.get("modifydate"), i);
                    this.getModel().setValue("sourcepage", pageInfo.get("parentnumber"), i);
                    // The collection flag is stored per row because deletePageConfirm joins it to
                    // the page id in the delete request.
                    this.getModel().setValue("iscollected", pageInfo.get("isCollection"), i);
                    // The entity id is read back by extendPage, movePage, printTemplate and
                    // layout, which pass it to their child forms.
                    this.getModel().setValue("pageentityid", entityId, i);
                }
            }
        }
    }

    /**
     * @see AbstractFormPlugin#closedCallBack(ClosedCallBackEvent)
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // Every branch needs non-null return data, so a child form closed without returning
        // anything causes no refresh or notification. The action id picks the branch and must
        // match the id given to the CloseCallBack that opened the form.
        if (e.getReturnData() != null) {
            // 创建页面
            if ("newPageWindowClose".equals(e.getActionId())) {
                // The new-page wizard returns a map with success, formid and message. success is
                // unboxed as a boolean, so the wizard is expected to always put a Boolean there.
                Map<String, Object> map = (Map<String, Object>) e.getReturnData();
                if (map != null && (boolean) map.get("success")) {
                    String bizUnitId = this.getPageCache().get("bizunitid");
                    String bizAppId = this.getPageCache().get("bizappid");
                    String SortBizPageGroup = this.getPageCache().get("SortBizPageGroup");
                    String deviceGroup = this.getPageCache().get("deviceGroup");
                    String pageItemPageGroup = this.getPageCache().get("pageItemPageGroup");
                    String formId = (String) map.get("formid");
                    // 重新加载页面列表
                    this.refreshPageList(bizUnitId, bizAppId, deviceGroup, pageItemPageGroup, SortBizPageGroup);
                    try {
                        // The designer is opened from the parent view. If that throws, the page
                        // already exists, so only an error notice explaining that is shown and the
                        // refreshed list stays in place.
                        DevportalUtil.gotoPageDesinger(this.getView().getParentView(), formId, "bos_devportal_bizpagelist");
                        // The success notice from the wizard is shown on the parent view for 2000
                        // milliseconds.
                        this.getView().getParentView().showSuccessNotification(map.get("message").toString(), 2000);
                    } catch (Exception ex) {
                        this.getView().getParentView().showErrorNotification(ResManager.loadKDString("表单已创建成功，在BOS设计器中打开表单失败。",
                                "PageListLayoutPlugin_0",
                                "bos-devportal-plugin", new Object[0]));
                    }
                } else if (map != null && !(boolean) map.get("success")) {
                    this.getView().getParentView().showErrorNotification(map.get("message").toString());
                }
                // Runs after both the success and failure notices, so the parent view's queued
                // notifications and designer opening are sent in either case.
                this.getView().sendFormAction(this.getView().getParentView());
            } else if ("viewcallback".equals(e.getActionId())) {
                // The hierarchy form returns a JSONObject with the cloud, app, unit and page ids.
                // This branch only locates the page and does not reload the grid.
                JSONObject positionMsg = (JSONObject) e.getReturnData();
                String bizCloudId = positionMsg.getString("bizcloudid");
                String bizAppId = positionMsg.getString("bizappid");
                String bizUnitId = positionMsg.getString("bizunitid");
                String bizPageId = positionMsg.getString("bizpageid");
                markTargetPage(bizCloudId, bizAppId, bizUnitId, bizPageId);
            } else if ("movepagecallback".equals(e.getActionId())) {
                // After a move, the destination unit is written to the cache before refreshing.
                // Later operations and callbacks that read bizunitid then work on the unit the
                // page now lives in.
                JSONObject arg = (JSONObject) e.getReturnData();
                String bizAppId = arg.getString("bizappid");
                String bizUnitId = arg.getString("bizunitid");
                this.getPageCache().put("bizunitid", bizUnitId);
                String bizPageId = arg.getString("bizpageid");
                // The cloud id is not read from the return data. It comes from the app metadata
                // for the returned app id.
                String bizCloudId = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false).getBizCloudID();
                markTargetPage(bizCloudId, bizAppId, bizUnitId, bizPageId);
                String SortBizPageGroup = this.getPageCache().get("SortBizPageGroup");
                String deviceGroup = this.getPageCache().get("deviceGroup");
                String pageItemPageGroup = this.getPageCache().get("pageItemPageGroup");
                // 重新加载页面列表
                this.refreshPageList(bizUnitId, bizAppId, deviceGroup, pageItemPageGroup, SortBizPageGroup);
            } else if ("inheritPageWindowClose".equals(e.getActionId())) {
                // Unlike the new-page branch, there is no null check on the map itself. Only the
                // outer non-null check on the return data guards it.
                Map<String, Object> map = (Map<String, Object>) e.getReturnData();
                if ((boolean) map.get("success")) {
                    String bizCloudId = map.get("bizcloudid").toString();
                    String bizAppId = map.get("bizappid").toString();
                    String bizUnitId = map.get("bizunitid").toString();
                    // Caching the returned unit makes the refresh and later operations follow the
                    // unit of the new child page.
                    this.getPageCache().put("bizunitid", bizUnitId);
                    String bizPageId = map.get("bizpageid").toString();
                    markTargetPage(bizCloudId, bizAppId, bizUnitId, bizPageId);
                    String SortBizPageGroup = this.getPageCache().get("SortBizPageGroup");
                    String deviceGroup = this.getPageCache().get("deviceGroup");
                    String pageItemPageGroup = this.getPageCache().get("pageItemPageGroup");
                    this.refreshPageList(bizUnitId, bizAppId, deviceGroup, pageItemPageGroup, SortBizPageGroup);
                } else if (!(boolean) map.get("success")) {
                    // On failure, only the parent view's error notice is shown and sent. The grid
                    // is not reloaded.
                    this.getView().getParentView().showErrorNotification(map.get("message").toString());
                    this.getView().sendFormAction(this.getView().getParentView());
                }
            }
            // 处理扩展业务资源
            else if ("extend_EAPageWindowClose".equals(e.getActionId())) {
                Map<String, Object> map = (Map<String, Object>) e.getReturnData();
                if (map != null && (boolean) map.get("success")) {
                    // The extension form nests the location ids in a JSONObject under "data"
                    // rather than at the top level of the map.
                    JSONObject data = (JSONObject) map.get("data");
                    String bizCloudId = data.getString("bizcloudid");
                    String bizAppId = data.getString("bizappid");
                    String bizUnitId = data.getString("bizunitid");
                    this.getPageCache().put("bizunitid", bizUnitId);
                    String bizPageId = data.getString("bizpageid");
                    // 定位至新页面的位置
                    markTargetPage(bizCloudId, bizAppId, bizUnitId, bizPageId);
                    // 重新加载页面列表
                    String SortBizPageGroup = this.getPageCache().get("SortBizPageGroup");
                    String deviceGroup = this.getPageCache().get("deviceGroup");
                    String pageItemPageGroup = this.getPageCache().get("pageItemPageGroup");
                    this.refreshPageList(bizUnitId, bizAppId, deviceGroup, pageItemPageGroup, SortBizPageGroup);
                } else if (map != null && !(boolean) map.get("success")) {
                    this.getView().getParentView().showErrorNotification(map.get("message").toString());
                    this.getView().sendFormAction(this.getView().getParentView());
                }
            } else if ("importpagecallback".equals(e.getActionId())) {
                JSONObject message = (JSONObject) e.getReturnData();
                if (message != null) {
                    // ERROR takes precedence: if both keys are filled, only the error notice is
                    // shown and nothing is refreshed. When both are blank, the branch does
                    // nothing.
                    String errorMessage = message.getString("ERROR");
                    String successMessage = message.getString("SUCCESS");
                    if (StringUtils.isNotBlank(errorMessage)) {
                        // This error is shown on this view with a localized prefix, not on the
                        // parent, so no sendFormAction to the parent follows it.
                        this.getView().showErrorNotification(ResManager.loadKDString("导入出错。错误原因：", "PageListLayoutPlugin_1", "bos-devportal-plugin", new Object[0]) + errorMessage);
                    } else if (StringUtils.isNotBlank(successMessage)) {
                        // Three ids come from the import result. The cloud id is then derived from
                        // the app metadata, as in the move branch.
                        String bizAppId = message.getString("bizappid"), bizUnitId = message.getString("bizunitid"), bizPageId = message.getString("bizpageid");
                        this.getPageCache().put("bizunitid", bizUnitId);
                        String bizCloudId = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false).getBizCloudID();
                        markTargetPage(bizCloudId, bizAppId, bizUnitId, bizPageId);
                        // 重新加载页面列表
                        String SortBizPageGroup = this.getPageCache().get("SortBizPageGroup");
                        String deviceGroup = this.getPageCache().get("deviceGroup");
                        String pageItemPageGroup = this.getPageCache().get("pageItemPageGroup");
                        this.refreshPageList(bizUnitId, bizAppId, deviceGroup, pageItemPageGroup, SortBizPageGroup);
                    }
                }
            } else if ("exportsourcecallback".equals(e.getActionId())) {
                // The export form returns a plain String here, not a map. Only the exact value
                // "EXPORT_SUCCESS" produces the 1000 millisecond notice, and any other string is
                // ignored.
                String message = (String) e.getReturnData();
                if (StringUtils.isNotBlank(message) && "EXPORT_SUCCESS".equals(message)) {
                    this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("导出成功。", "PageListLayoutPlugin_2", "bos-devportal-plugin", new Object[0]), 1000);
                    this.getView().sendFormAction(this.getView().getParentView());
                }
            } else if ("pringPageWindowClose".equals(e.getActionId())) {
                // Print and layout close the same way: show success or failure on this view, then
                // locate and refresh in both cases, because the grid may have changed either way.
                Map<String, Object> map = (Map<String, Object>) e.getReturnData();
                if (map != null) {
                    if ((boolean) map.get("success")) {
                        this.getView().showSuccessNotification(map.get("message").toString());
                    } else if (!(boolean) map.get("success")) {
                        this.getView().showErrorNotification(map.get("message").toString());
                    }
                    // The page id is not in the return data. It is the bizprintpageid that
                    // printTemplate cached just before opening the print form.
                    String bizAppId = this.getPageCache().get("bizappid"), bizUnitId = this.getPageCache().get("bizunitid"), bizPageId = this.getPageCache().get("bizprintpageid");
                    String bizCloudId = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false).getBizCloudID();
                    markTargetPage(bizCloudId, bizAppId, bizUnitId, bizPageId);
                    // 重新加载页面列表
                    String SortBizPageGroup = this.getPageCache().get("SortBizPageGroup");
                    String deviceGroup = this.getPageCache().get("deviceGroup");
                    String pageItemPageGroup = this.getPageCache().get("pageItemPageGroup");
                    this.refreshPageList(bizUnitId, bizAppId, deviceGroup, pageItemPageGroup, SortBizPageGroup);
                }
            } else if ("layoutPageWindowClose".equals(e.getActionId())) {
                Map<String, Object> map = (Map<String, Object>) e.getReturnData();
                if (map != null) {
                    if ((boolean) map.get("success")) {
                        this.getView().showSuccessNotification(map.get("message").toString());
                    } else if (!(boolean) map.get("success")) {
                        this.getView().showErrorNotification(map.get("message").toString());
                    }
                    // bizlayoutpageid is written by layout before the layout form opens. This is
                    // how the callback knows which page to locate.
                    String bizAppId = this.getPageCache().get("bizappid"), bizUnitId = this.getPageCache().get("bizunitid"), bizPageId = this.getPageCache().get("bizlayoutpageid");
                    String bizCloudId = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false).getBizCloudID();
                    markTargetPage(bizCloudId, bizAppId, bizUnitId, bizPageId);
                    // 重新加载页面列表
                    String SortBizPageGroup = this.getPageCache().get("SortBizPageGroup");
                    String deviceGroup = this.getPageCache().get("deviceGroup");
                    String pageItemPageGroup = this.getPageCache().get("pageItemPageGroup");
                    this.refreshPageList(bizUnitId, bizAppId, deviceGroup, pageItemPageGroup, SortBizPageGroup);
                }
            } else if ("copypagecallback".equals(e.getActionId())) {
                Map<String, Object> map = (Map<String, Object>) e.getReturnData();
                if (map != null) {
                    // On success, the copied page is located, the list reloaded and a copy-success
                    // notice shown on this view. On failure, only the returned message is shown.
                    if ((boolean) map.get("success")) {
                        String bizCloudId = map.get("bizcloudid").toString();
                        String bizAppId = map.get("bizappid").toString();
                        String bizUnitId = map.get("bizunitid").toString();
                        String bizPageId = map.get("bizpageid").toString();
                        markTargetPage(bizCloudId, bizAppId, bizUnitId, bizPageId);
                        // 重新加载页面列表
                        String SortBizPageGroup = this.getPageCache().get("SortBizPageGroup");
                        String deviceGroup = this.getPageCache().get("deviceGroup");
                        String pageItemPageGroup = this.getPageCache().get("pageItemPageGroup");
                        this.refreshPageList(bizUnitId, bizAppId, deviceGroup, pageItemPageGroup, SortBizPageGroup);
                        this.getView().showSuccessNotification(ResManager.loadKDString("页面复制成功。", "PageListLayoutPlugin_3", "bos-devportal-plugin", new Object[0]));
                    } else if (!(boolean) map.get("success")) {
                        this.getView().showErrorNotification(map.get("message").toString());
                    }
                }
            }
        }
    }

    /**
     * @see AbstractFormPlugin#itemClick(ItemClickEvent)
     */
    @Override
    public void itemClick(ItemClickEvent e) {
        // Keys without a case fall to default and do nothing. The seven svn keys share svnOperate
        // and the four git keys share gitOperate, each receiving the clicked key as the operation
        // name.
        String key = e.getItemKey();
        switch (key) {
            case "addnew":
                addNewPage();
                break;
            case "edit":
                editPage();
                break;
            case "delete":
                deletePageConfirm();
                break;
            case "preview":
                previewPage();
                break;
            case "checkin":
                checkIn();
                break;
            case "svndiff":
            case "svnlog":
            case "svnrevert":
            case "svndelete":
            case "svnlock":
            case "svnunlock":
            case "svnclean":
                svnOperate(key);
                break;
            case "view":
                pageView();
                break;
            case "extend":// 扩展
                extendPage();
                break;
            case "inherit"://继承
                inheritPage();
                break;
            case "move":// 移动
                movePage();
                break;
            case "import": /// 引入
                importPage();
                break;
            case "export":/// 导出
                exportPage();
                break;
            case "print":// 打印
                printTemplate();
                break;
            case "copy":// 复制
                copyPage();
                break;
            case "layout": {//布局
                layout();
                break;
            }
            case "unittestcontrol":
                unittestcontrol();
                break;
            case "codemanage":
                codeManage();
                break;
            case "commit":
            case "push":
            case "pull":
            case "revert":
                // git操作
                gitOperate(key);
                break;
            default:
                break;
        }
    }

    // git操作
    private void gitOperate(String operateKey) {
        // Like most row handlers here, it reads the grid's checked rows, not the last clicked row
        // used by entryRowClick.
        AbstractGrid grid = this.getControl("entryentity");
        int selectIndex[] = grid.getEntryState().getSelectedRows();
        // The two bounds together mean exactly one selected row. For example, with two rows
        // checked, length is 2 and the "select one row" tip is shown instead.
        if ((selectIndex.length != 0) && (selectIndex.length <= 1)) {
            String formId = this.getModel().getValue("pageid", selectIndex[0]).toString();

            // 判断当前是否继承的应用，避免加载源应用资源
            String bizAppId = this.getPageCache().get("bizappid");
            String bizAppParentId = this.getPageCache().get("bizappparentid");
            // A non-blank parent id means the app is inherited. Pages whose own bizappid differs
            // from the current app belong to the source app, and the operation stops with a tip
            // before anything is sent.
            if (StringUtils.isNotBlank(bizAppParentId)) {
                String bizSourceAppId = BusinessDataServiceHelper.loadSingleFromCache(formId, "bos_formmeta", "bizappid").getString("bizappid");
                if (!bizAppId.equals(bizSourceAppId)) {
                    this.getView().getParentView().showTipNotification(ResManager.loadKDString("当前应用不能操作源资源。", "PageListLayoutPlugin_5",
                            "bos-devportal-plugin", new Object[0]));
                    this.getView().sendFormAction(this.getView().getParentView());
                    return;
                }
            }

            // The parent view's page id travels with the request so the client control can address
            // the right page.
            String pageId = this.getView().getParentView().getPageId();
            JSONObject pageObject = new JSONObject();
            pageObject.put("id", formId);
            pageObject.put("operatekey", operateKey);
            pageObject.put("pageid", pageId);
            IClientViewProxy proxy = this.getView().getParentView().getService(IClientViewProxy.class);
            // The git action is not done on the server here. It is handed to client method
            // "gitoperate" of control "bizcustomlistap" in the parent view, with one JSON argument
            // {id, operatekey, pageid}.
            proxy.invokeControlMethod("bizcustomlistap", "gitoperate", new Object[]{pageObject});
            this.getView().sendFormAction(this.getView().getParentView());
        } else {
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("请选择一行。", "PageListLayoutPlugin_4", "bos-devportal-plugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    private void codeManage() {
        // Code management cannot be changed from this list. The button only shows a message
        // pointing to the app card.
        this.getView().showMessage(ResManager.loadKDString("请到应用卡片上配置或更改代码管理方式", "PageListLayoutPlugin_20", "bos-devportal-plugin", new Object[0]));
    }

    /**
     * 分录行选择事件
     */
    public void entryRowClick(RowClickEvent evt) {
        // Recomputes toolbar enabling for the clicked row from three inputs: whether the current
        // developer owns the app, the cached app dev type, and the row's metadata. A row with a
        // blank pageid changes nothing.
        int rowIndex = evt.getRow();
        String bizAppType = this.getPageCache().get("bizapptype");
        String bizAppId = this.getPageCache().get("bizappid");

        String pageId = (String) this.getModel().getValue("pageid", rowIndex);
        if (StringUtils.isNotBlank(pageId)) {
            // Loads only the fields the rules below need. basedatafield is read through its "_id"
            // property to get the referenced entity id.
            DynamicObject pageObject = BusinessDataServiceHelper.loadSingleFromCache(pageId, "bos_formmeta", "type,modeltype,parentid,basedatafield,isextended,bizappid");
            String modelType = pageObject.getString("modeltype");
            String pageType = pageObject.getString("type");
            String entityId = pageObject.getString("basedatafield_id");
            boolean isextended = pageObject.getBoolean("isextended");
            String bizSourceAppId = pageObject.getString("bizappid");

            // Same ownership rule as at load: for another developer's app, every editing button
            // stays off whatever row is clicked.
            if (StringUtils.isNotBlank(bizAppId) && !AppUtils.checkResourceBelongsToCurDeveloper(bizAppId)) {
                this.getView().setEnable(false, new String[]{"addnew", "delete", "edit", "update", "codemanage", "svnoperate", "svndiff", "svnlog", "svnrevert", "svndelete", "svnlock",
                        "svnunlock", "svnclean", "gitoperate", "export", "import", "generate", "extend", "inherit", "layout", "print", "move", "copy"});
            } else if ("2".equals(bizAppType)) {
                // 不是当前应用的资源，只能生成、扩展、继承
                if (!bizAppId.equals(bizSourceAppId)) {
                    this.getView().setEnable(false, new String[]{"delete", "edit", "view", "svnoperate", "svndiff", "svnlog", "svnrevert", "svndelete", "svnlock", "svnunlock",
                            "svnclean", "gitoperate", "export", "inherit", "layout", "print", "move", "copy"});
                    // Later setEnable calls override earlier ones. "inherit" is first disabled and
                    // then enabled here, so it ends up enabled for source resources.
                    this.getView().setEnable(true, new String[]{"generate", "extend", "inherit"}); // 可以继承方案资源

                    // 打印模板不支持继承
                    if ("PrintModel".equals(modelType)) {
                        this.getView().setEnable(false, new String[]{"generate", "extend", "inherit"});
                        this.getView().setEnable(true, new String[]{"copy"});
                    } else if ("ReportFormModel".equals(modelType) && !isextended) {
                        this.getView().setEnable(false, new String[]{"generate", "extend"});
                    }
                } else {
                    // 处理svn按钮是否可用
                    String codeManageType = DevportalUtil.getCodeManageTypeByBizAppId(bizAppId);
                    if ("code".equals(codeManageType)) {
                        this.getView().setEnable(false, new String[]{"svnoperate", "svndiff", "svnlog", "svnrevert", "svndelete", "svnlock", "svnunlock", "svnclean"});
                    } else if ("svn".equals(codeManageType)) {
                        this.getView().setEnable(false, new String[]{"codemanage"});
                        this.getView().setEnable(true, new String[]{"svnoperate", "svndiff", "svnlog", "svnrevert", "svndelete", "svnlock", "svnunlock", "svnclean"});
                    }

                    // Baseline for the current app's own pages. layout, print and copy start off
                    // and are turned back on only by the model-type rules below.
                    this.getView().setEnable(true, new String[]{"delete", "edit", "view", "generate", "inherit", "extend", "export", "move"});
                    this.getView().setEnable(false, new String[]{"layout", "print", "copy"});

                    // 处理继承按钮是否可用
                    if ("2".equals(pageType)) {
                        this.getView().setEnable(false, new String[]{"inherit", "move"});
                        // 扩展的打印模板页面不能再生成、扩展，可以复制
                        if ("PrintModel".equals(modelType)) {
                            this.getView().setEnable(false, new String[]{"generate", "extend"});
                            this.getView().setEnable(true, new String[]{"copy"});
                        } else if ("ReportFormModel".equals(modelType) && !isextended) {
                            this.getView().setEnable(false, new String[]{"extend"});
                        }
                    } else if ("BaseFormModel".equals(modelType) || "BillFormModel".equals(modelType)) { // current development resources
                        this.getView().setEnable(true, new String[]{"layout", "print"});
                    } else if ("PrintModel".equals(modelType)) {
                        this.getView().setEnable(false, new String[]{"generate", "extend", "inherit"});
                        this.getView().setEnable(true, new String[]{"copy"});
                    } else if ("ReportFormModel".equals(modelType)) {
                        // Report forms can always print. Extend stays enabled only when the
                        // metadata says the report is already extended.
                        this.getView().setEnable(true, new String[]{"print"});
                        if (!isextended) {
                            this.getView().setEnable(false, new String[]{"extend"});
                        }
                    }
                }
            } else {
                // Baseline for app dev types other than "2": extend is always off in this branch,
                // and layout, print and copy depend on the model-type rules below.
                this.getView().setEnable(true, new String[]{"delete", "edit", "view", "generate", "export", "inherit", "move"});
                this.getView().setEnable(false, new String[]{"extend", "layout", "print", "copy"});
                if ("BaseFormModel".equals(modelType) || "BillFormModel".equals(modelType)) { // 单据和基础资料可以打印和布局
                    // Only an entity's own page gets layout and print. For example, a bill form
                    // row whose pageid equals its basedatafield id qualifies, while a layout page
                    // with another id for the same entity does not.
                    if (pageId.equals(entityId)) {
                        this.getView().setEnable(true, new String[]{"layout", "print"});
                    }
                } else if ("PrintModel".equals(modelType)) {  // 打印模板不可以继承和生成
                    this.getView().setEnable(false, new String[]{"generate", "inherit"});
                    this.getView().setEnable(true, new String[]{"copy"});
                } else if ("ReportFormModel".equals(modelType)) {
                    this.getView().setEnable(true, new String[]{"print"});
                    if (!isextended) {
                        this.getView().setEnable(false, new String[]{"extend"});
                    }
                }

                // Applied after the model-type rules so it wins over them. For example, a type "2"
                // report form ends with generate and inherit off even though the baseline enabled
                // them.
                if ("2".equals(pageType)) {
                    this.getView().setEnable(false, new String[]{"generate", "inherit"});
                }
            }
        }
    }

    // 进入单元测试
    private void unittestcontrol() {
        // Opens the unit-test list filtered to the selected page, with the same exactly-one-row
        // rule as the other handlers.
        AbstractGrid grid = this.getControl("entryentity");
        int selectIndex[] = grid.getEntryState().getSelectedRows();
        if ((selectIndex.length != 0) && (selectIndex.length <= 1)) {
            ListShowParameter sp = new ListShowParameter();
            ListFilterParameter fParameter = new ListFilterParameter();
            String formId = this.getModel().getValue("pageid", selectIndex[0]).toString();
            // The page number is loaded from bos_formmeta by id, not taken from the grid. That
            // number filters the list on txt_object.number and is also passed as mainentityinfoid.
            String pageNumber = BusinessDataServiceHelper.loadSingleFromCache(formId, "bos_formmeta", "number").getString("number");
            QFilter filter = new QFilter("txt_object.number", "=", pageNumber);
            fParameter.setFilter(filter);
            sp.setListFilterParameter(fParameter);
            sp.setBillFormId("ide_unit_test_detail");
            sp.getOpenStyle().setShowType(ShowType.Modal);
            sp.setCustomParam("mainentityinfoid", pageNumber);
            this.getView().showForm(sp);
        } else {
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("请选择一行。", "PageListLayoutPlugin_4", "bos-devportal-plugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    // svn操作
    private void svnOperate(String key) {
        // Mirrors gitOperate step for step, including the inherited-app check, but calls the
        // client method "svnoperate". The clicked key tells the client which svn action to run.
        AbstractGrid grid = this.getControl("entryentity");
        int selectIndex[] = grid.getEntryState().getSelectedRows();
        if ((selectIndex.length != 0) && (selectIndex.length <= 1)) {
            String formId = this.getModel().getValue("pageid", selectIndex[0]).toString();

            // 判断当前是否继承的应用，避免加载源应用资源
            String bizAppId = this.getPageCache().get("bizappid");
            String bizAppParentId = this.getPageCache().get("bizappparentid");
            if (StringUtils.isNotBlank(bizAppParentId)) {
                String bizSourceAppId = BusinessDataServiceHelper.loadSingleFromCache(formId, "bos_formmeta", "bizappid").getString("bizappid");
                if (!bizAppId.equals(bizSourceAppId)) {
                    this.getView().getParentView().showTipNotification(ResManager.loadKDString("当前应用不能操作源资源。", "PageListLayoutPlugin_5",
                            "bos-devportal-plugin", new Object[0]));
                    this.getView().sendFormAction(this.getView().getParentView());
                    return;
                }
            }

            String pageId = this.getView().getParentView().getPageId();
            JSONObject pageObject = new JSONObject();
            pageObject.put("id", formId);
            pageObject.put("operatekey", key);
            pageObject.put("pageid", pageId);
            IClientViewProxy proxy = this.getView().getParentView().getService(IClientViewProxy.class);
            // The JSON argument carries the form id, the svn operation key and the parent page id,
            // in the same shape the git path uses.
            proxy.invokeControlMethod("bizcustomlistap", "svnoperate", new Object[]{pageObject});
            this.getView().sendFormAction(this.getView().getParentView());
        } else {
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("请选择一行。", "PageListLayoutPlugin_4", "bos-devportal-plugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * 新建页面
     */
    private void addNewPage() {
        // 判断是否有添加页面权限
        boolean isHasPermisson = AppUtils.checkPagePermission("bos_devportal_bizpagelist", "47156aff000000ac");
        if (!isHasPermisson) {
            this.getView().showMessage(ResManager.loadKDString("没有权限，请添加权限后再试。", "PageListLayoutPlugin_7", "bos-devportal-plugin", new Object[0]));
            return;
        }

        String bizUnitId = this.getPageCache().get("bizunitid");
        String bizAppId = this.getPageCache().get("bizappid");
        String bizCloudId = this.getPageCache().get("bizcloudid");
        // A functional unit must be selected first. New pages are created under the cached
        // bizunitid, so a blank value stops here with a tip on the parent view.
        if (StringUtils.isBlank(bizUnitId)) {
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("请先选中一个功能分组，在功能分组下新增页面。", "PageListLayoutPlugin_8",
                    "bos-devportal-plugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
            return;
        }
        // 打开新建页面向导
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_devp_entrance");
        parameter.setCustomParam("bizcloudid", bizCloudId);
        parameter.setCustomParam("bizappid", bizAppId);
        parameter.setCustomParam("bizunitid", bizUnitId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCaption(ResManager.loadKDString("创建页面向导", "PageListLayoutPlugin_9", "bos-devportal-plugin", new Object[0]));
        // The "newPageWindowClose" action id links this wizard to the matching branch in
        // closedCallBack, which refreshes the list and opens the new page in the designer.
        CloseCallBack callBack = new CloseCallBack(this, "newPageWindowClose");
        parameter.setCloseCallBack(callBack);
        // The wizard opens in add-new status. The cloud, app and unit ids passed above tell it
        // where to create the page.
        parameter.setStatus(OperationStatus.ADDNEW);
        this.getView().showForm(parameter);
    }

    /**
     * 编辑页面
     */
    private void editPage() {
        AbstractGrid grid = getControl("entryentity");
        int selectIndex[] = grid.getEntryState().getSelectedRows();
        // Editing needs exactly one selected row and is refused for a source-app page in an
        // inherited app, the same check the other mutating handlers use.
        if ((selectIndex.length != 0) && (selectIndex.length <= 1)) {
            // 判断当前是否继承的应用，避免加载源应用资源
            String bizAppId = this.getPageCache().get("bizappid");
            String bizAppParentId = this.getPageCache().get("bizappparentid");
            String pageId = this.getModel().getValue("pageid", selectIndex[0]).toString();
            if (StringUtils.isNotBlank(bizAppParentId)) {
                String bizSourceAppId = BusinessDataServiceHelper.loadSingleFromCache(pageId, "bos_formmeta", "bizappid").getString("bizappid");
                if (!bizAppId.equals(bizSourceAppId)) {
                    this.getView().getParentView().showTipNotification(ResManager.loadKDString("当前应用不能操作源资源。", "PageListLayoutPlugin_5",
                            "bos-devportal-plugin", new Object[0]));
                    this.getView().sendFormAction(this.getView().getParentView());
                    return;
                }
            }

            // Opens the designer from this view. The new-page callback opens it from the parent
            // view instead.
            DevportalUtil.gotoPageDesinger(this.getView(), pageId, "bos_devportal_bizpagelist");
        } else {
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("请选择一行。", "PageListLayoutPlugin_4", "bos-devportal-plugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * 删除页面
     */
    private void deletePageConfirm() {
        AbstractGrid grid = getControl("entryentity");
        int selectIndex[] = grid.getEntryState().getSelectedRows();
        // Deletion accepts any number of rows greater than zero, unlike the one-row handlers.
        if (selectIndex.length == 0) {
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("请至少选择一行。", "PageListLayoutPlugin_10",
                    "bos-devportal-plugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
        } else {
            // 判断当前是否继承的应用，不能删除不是当前应用的资源
            String bizAppId = this.getPageCache().get("bizappid");
            String bizAppParentId = this.getPageCache().get("bizappparentid");
            JSONArray pageArray = new JSONArray();
            JSONObject pageObject = new JSONObject();
            // Each selected row is checked before anything is sent. In an inherited app, one
            // source-app page aborts the whole delete, and none of the selected pages are sent.
            for (int i = 0; i < selectIndex.length; i++) {
                String formId = this.getModel().getValue("pageid", selectIndex[i]).toString();
                if (StringUtils.isNotBlank(bizAppParentId)) {
                    String bizSourceAppId = BusinessDataServiceHelper.loadSingleFromCache(formId, "bos_formmeta", "bizappid").getString("bizappid");
                    if (!bizAppId.equals(bizSourceAppId)) {
                        this.getView().getParentView().showTipNotification(ResManager.loadKDString("当前应用不能操作源资源。", "PageListLayoutPlugin_5",
                                "bos-devportal-plugin", new Object[0]));
                        this.getView().sendFormAction(this.getView().getParentView());
                        return;
                    }
                }
                String isCollection = this.getModel().getValue("iscollected", selectIndex[i]).toString();
                // Each entry is the page id and the collection flag joined by "-". For example, a
                // row with pageid P1 whose iscollected value prints as true gives "P1-true".
                pageArray.add(formId + "-" + isCollection);
            }
            String bizUnitId = this.getPageCache().get("bizunitid");
            String parentPageId = this.getView().getParentView().getPageId();
            String pageId = this.getView().getPageId();
            pageObject.put("pagesinfo", pageArray);
            pageObject.put("parentpageid", parentPageId);
            pageObject.put("pageid", pageId);
            pageObject.put("bizappid", bizAppId);
            pageObject.put("bizunitid", bizUnitId);
            IClientViewProxy proxy = this.getView().getParentView().getService(IClientViewProxy.class);
            // The delete itself is handed to client method "deletepage" of the parent's
            // "bizcustomlistap" control. The request carries both this view's and the parent's
            // page ids, plus the app and unit.
            proxy.invokeControlMethod("bizcustomlistap", "deletepage", new Object[]{pageObject});
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * 预览页面
     */
    private void previewPage() {
        AbstractGrid grid = this.getControl("entryentity");
        int selectIndex[] = grid.getEntryState().getSelectedRows();
        if ((selectIndex.length != 0) && (selectIndex.length <= 1)) {
            String pageId = this.getModel().getValue("pageid", selectIndex[0]).toString();
            // Only the dev type and master id are loaded first. They decide where the preview's
            // name, number and model type come from.
            DynamicObject pageObject = BusinessDataServiceHelper.loadSingleFromCache(pageId, "bos_formmeta", "type,masterid");
            String pageType = pageObject.getString("type");
            String name = "", number = "", modelType = "";
            Map<String, Object> map = new HashMap<String, Object>();
            // For type "2" pages, the preview describes the master page. Name, number and model
            // type are first taken from the master's bos_formmeta row.
            if ("2".equals(pageType)) {
                String masterId = pageObject.getString("masterid");
                DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(masterId, "bos_formmeta", "id,name,number,modeltype,basedatafield");
                name = obj.getString("name");
                number = obj.getString("number");
                modelType = obj.getString("modeltype");
                // 根据元数据获取number和名称
                String formNumber = MetadataDao.getNumberById(masterId);
                FormConfig formConfig = FormMetadataCache.getFormConfig(formNumber);
                FormRoot formRoot = FormMetadataCache.getRootControl(formNumber);
                if (formConfig != null && formRoot != null) {
                    name = formConfig.getCaption().getLocaleValue();
                    number = formRoot.getKey();
                }
            } else {
                // 其他页面直接取表格中的数据
                number = this.getModel().getValue("pagenumber", selectIndex[0]).toString();
                modelType = this.getModel().getValue("pagetype", selectIndex[0]).toString();
                name = this.getModel().getValue("pagename", selectIndex[0]).toString();
            }
            map.put("formname", name);
            map.put("formnumber", number);
            // devtype carries the page's type field, so the preview form receives "2" for pages
            // previewed through their master.
            map.put("devtype", pageType);
            map.put("formid", pageId);
            map.put("modeltype", modelType);
            // 打开预览窗口
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bos_devp_pagepreview");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCustomParams(map);
            parameter.setCaption(ResManager.loadKDString("预览与调试", "PageListLayoutPlugin_11", "bos-devportal-plugin", new Object[0]));
            this.getView().showForm(parameter);
        } else {
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("请选择一行。", "PageListLayoutPlugin_4", "bos-devportal-plugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * 签入页面
     */
    private void checkIn() {
        // 判断当前选中行数据
        AbstractGrid grid = (AbstractGrid) this.getControl("entryentity");
        int selectIndex[] = grid.getEntryState().getSelectedRows();
        if ((selectIndex.length != 0) && (selectIndex.length <= 1)) {
            // Check-in needs exactly one row. The page id, the parent page id and the app id are
            // sent to client method "checkinpage" on the parent's list control.
            String formId = this.getModel().getValue("pageid", selectIndex[0]).toString();
            String pageId = this.getView().getParentView().getPageId();
            String bizAppId = this.getPageCache().get("bizappid");
            JSONObject pageObject = new JSONObject();
            pageObject.put("bizid", formId);
            pageObject.put("pageid", pageId);
            pageObject.put("bizappid", bizAppId);
            IClientViewProxy proxy = this.getView().getParentView().getService(IClientViewProxy.class);
            proxy.invokeControlMethod("bizcustomlistap", "checkinpage", new Object[]{pageObject});
            this.getView().sendFormAction(this.getView().getParentView());
        } else {
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("请选择一行。", "PageListLayoutPlugin_4", "bos-devportal-plugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * 在业务元数据模型树中定位
     */
    private void pageView() {
        AbstractGrid grid = this.getControl("entryentity");
        int selectIndex[] = grid.getEntryState().getSelectedRows();
        if ((selectIndex.length != 0) && (selectIndex.length <= 1)) {
            // 判断当前是否继承的应用，避免加载源应用资源
            String bizAppId = this.getPageCache().get("bizappid");
            // Locating needs exactly one row and is refused for a source-app page in an inherited
            // app.
            String formId = this.getModel().getValue("pageid", selectIndex[0]).toString();
            String bizAppParentId = this.getPageCache().get("bizappparentid");
            if (StringUtils.isNotBlank(bizAppParentId)) {
                String bizSourceAppId = BusinessDataServiceHelper.loadSingleFromCache(formId, "bos_formmeta", "bizappid").getString("bizappid");
                if (!bizAppId.equals(bizSourceAppId)) {
                    this.getView().getParentView().showTipNotification(ResManager.loadKDString("当前应用不能操作源资源。", "PageListLayoutPlugin_5",
                            "bos-devportal-plugin", new Object[0]));
                    this.getView().sendFormAction(this.getView().getParentView());
                    return;
                }
            }

            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bos_devportal_hierarchy");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCustomParam("formid", this.getModel().getValue("pageid", selectIndex[0]).toString());
            // The hierarchy form reports the chosen location through "viewcallback", which
            // closedCallBack turns into a markTargetPage call.
            CloseCallBack callBack = new CloseCallBack(this, "viewcallback");
            parameter.setCloseCallBack(callBack);
            this.getView().showForm(parameter);
        } else {
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("请选择一行。", "PageListLayoutPlugin_4", "bos-devportal-plugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * 继承功能
     */
    private void inheritPage() {
        AbstractGrid grid = this.getControl("entryentity");
        int selectIndex[] = grid.getEntryState().getSelectedRows();
        if ((selectIndex.length != 0) && (selectIndex.length <= 1)) {
            // 获取当前元数据对象的信息
            String bizAppId = this.getPageCache().get("bizappid");
            // The selected page becomes the parent of the new page. Its id, name and number are
            // passed on as parentId, parentName and parentNumber.
            String parentId = this.getModel().getValue("pageid", selectIndex[0]).toString();
            String bizUnitId = this.getPageCache().get("bizunitid");
            String modeltype = this.getModel().getValue("pagetype", selectIndex[0]).toString();
            // "PCLayout" is only a display value written when rows come from tabledata. The real
            // model type is reloaded from bos_formmeta so the inherit form receives a metadata
            // model type.
            if ("PCLayout".equals(modeltype)) {
                modeltype = BusinessDataServiceHelper.loadSingleFromCache(parentId, "bos_formmeta", "modeltype").getString("modeltype");
            }

            String parentName = this.getModel().getValue("pagename", selectIndex[0]).toString();
            String parentNumber = this.getModel().getValue("pagenumber", selectIndex[0]).toString();
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bos_devp_pageinherit");
            parameter.setCustomParam("bizAppId", bizAppId);
            parameter.setCustomParam("bizunitid", bizUnitId);
            parameter.setCustomParam("modeltype", modeltype);
            parameter.setCustomParam("parentId", parentId);
            parameter.setCustomParam("parentName", parentName);
            parameter.setCustomParam("parentNumber", parentNumber);
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCaption(ResManager.loadKDString("继承页面", "PageListLayoutPlugin_12", "bos-devportal-plugin", new Object[0]));
            CloseCallBack callBack = new CloseCallBack(this, "inheritPageWindowClose");
            parameter.setCloseCallBack(callBack);
            this.getView().showForm(parameter);
        } else {
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("请选择一行。", "PageListLayoutPlugin_4", "bos-devportal-plugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * 扩展功能
     */
    private void extendPage() {
        AbstractGrid grid = this.getControl("entryentity");
        int selectIndex[] = grid.getEntryState().getSelectedRows();
        if ((selectIndex.length != 0) && (selectIndex.length <= 1)) {
            String extbizAppId = this.getPageCache().get("bizappid");
            String oriFormId = this.getModel().getValue("pageid", selectIndex[0]).toString();
            String bizUnitId = this.getPageCache().get("bizunitid");
            String bizPageName = this.getModel().getValue("pagename", selectIndex[0]).toString();
            String bizPageNumber = this.getModel().getValue("pagenumber", selectIndex[0]).toString();
            String modelType = this.getModel().getValue("pagetype", selectIndex[0]).toString();
            String entityId = this.getModel().getValue("pageentityid", selectIndex[0]).toString();

            // 扩展次数大于0时不能再扩展
            String count = DevportalUtil.getParallelExtCountByIsv(oriFormId, "bos_formmeta", "parentid");
            if ("0".equals(count)) {
                // The unit and app ids are cached before the extension form opens. The
                // "extend_EAPageWindowClose" branch then reads the location ids from the form's
                // return data.
                this.getPageCache().put("bizunitid", bizUnitId);
                this.getPageCache().put("extbizAppId", extbizAppId);
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("bos_devp_extappextpage");
                parameter.setCustomParam("extBizAppId", extbizAppId);
                parameter.setCustomParam("oriBizunitId", bizUnitId);
                parameter.setCustomParam("oriFormId", oriFormId);
                parameter.setCustomParam("oriBizPageName", bizPageName);
                parameter.setCustomParam("oriBizPageNumber", bizPageNumber);
                // modelType here is the grid's pagetype value, which may be "PCLayout" for rows
                // loaded from tabledata, unlike inheritPage, which maps that value back.
                parameter.setCustomParam("modelType", modelType);
                parameter.setCustomParam("entityid", entityId);
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setCaption(ResManager.loadKDString("扩展页面", "PageListLayoutPlugin_13", "bos-devportal-plugin", new Object[0]));
                CloseCallBack callBack = new CloseCallBack(this, "extend_EAPageWindowClose");
                parameter.setCloseCallBack(callBack);
                this.getView().showForm(parameter);
            } else {
                this.getView().getParentView().showTipNotification(ResManager.loadKDString("该页面只允许扩展1次。", "PageListLayoutPlugin_14",
                        "bos-devportal-plugin", new Object[0]));
                this.getView().sendFormAction(this.getView().getParentView());
            }
        } else {
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("请选择一行。", "PageListLayoutPlugin_4", "bos-devportal-plugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * 移动页面
     */
    private void movePage() {
        AbstractGrid grid = this.getControl("entryentity");
        int selectIndex[] = grid.getEntryState().getSelectedRows();
        if ((selectIndex.length != 0) && (selectIndex.length <= 1)) {
            // 判断当前是否继承的应用，避免加载源应用资源
            String bizAppId = this.getPageCache().get("bizappid");
            String bizAppParentId = this.getPageCache().get("bizappparentid");
            String pageId = this.getModel().getValue("pageid", selectIndex[0]).toString();
            if (StringUtils.isNotBlank(bizAppParentId)) {
                String bizSourceAppId = BusinessDataServiceHelper.loadSingleFromCache(pageId, "bos_formmeta", "bizappid").getString("bizappid");
                if (!bizAppId.equals(bizSourceAppId)) {
                    this.getView().getParentView().showTipNotification(ResManager.loadKDString("当前应用不能操作源资源。", "PageListLayoutPlugin_5",
                            "bos-devportal-plugin", new Object[0]));
                    this.getView().sendFormAction(this.getView().getParentView());
                    return;
                }
            }

            // The move form receives the app, current unit, page id and entity id. Its result
            // comes back through "movepagecallback", which caches the destination unit and
            // refreshes.
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bos_devportal_movepage");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCustomParam("bizappid", this.getPageCache().get("bizappid"));
            parameter.setCustomParam("bizunitid", this.getPageCache().get("bizunitid"));
            parameter.setCustomParam("bizformid", this.getModel().getValue("pageid", selectIndex[0]).toString());
            parameter.setCustomParam("bizentityid", this.getModel().getValue("pageentityid", selectIndex[0]).toString());
            CloseCallBack callBack = new CloseCallBack(this, "movepagecallback");
            parameter.setCloseCallBack(callBack);
            this.getView().showForm(parameter);
        } else {
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("请选择一行。", "PageListLayoutPlugin_4", "bos-devportal-plugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * 导入页面
     */
    private void importPage() {
        // Import needs no selection. It reads the app and unit from the cache without checking
        // them and always passes unit type "1".
        String bizAppId = this.getPageCache().get("bizappid");
        String selectedUnitId = this.getPageCache().get("bizunitid");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_devp_importpage");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("bizunitid", selectedUnitId);
        parameter.setCustomParam("bizunitType", "1");
        parameter.setCustomParam("bizappid", bizAppId);
        CloseCallBack callBack = new CloseCallBack(this, "importpagecallback");
        parameter.setCloseCallBack(callBack);
        this.getView().showForm(parameter);
    }

    /**
     * 导出页面
     */
    private void exportPage() {
        // 判断当前是否继承的应用，不能导出不是当前应用的资源
        AbstractGrid grid = this.getControl("entryentity");
        int selectIndex[] = grid.getEntryState().getSelectedRows();
        // Export needs exactly one row and is refused for a source-app page in an inherited app.
        // The export form reports back through "exportsourcecallback".
        if ((selectIndex.length != 0) && (selectIndex.length <= 1)) {
            String bizAppId = this.getPageCache().get("bizappid");
            String bizAppParentId = this.getPageCache().get("bizappparentid");
            String selectedUnitId = this.getPageCache().get("bizunitid");
            String bizFormid = this.getModel().getValue("pageid", selectIndex[0]).toString();
            if (StringUtils.isNotBlank(bizAppParentId)) {
                String bizSourceAppId = BusinessDataServiceHelper.loadSingleFromCache(bizFormid, "bos_formmeta", "bizappid").getString("bizappid");
                if (!bizAppId.equals(bizSourceAppId)) {
                    this.getView().getParentView().showTipNotification(ResManager.loadKDString("当前应用不能操作源资源。", "PageListLayoutPlugin_5",
                            "bos-devportal-plugin", new Object[0]));
                    this.getView().sendFormAction(this.getView().getParentView());
                    return;
                }
            }

            String bizFormNumber = this.getModel().getValue("pagenumber", selectIndex[0]).toString();
            FormShowParameter parameter = new FormShowParameter();
            parameter.setCaption(ResManager.loadKDString("导出页面", "PageListLayoutPlugin_15", "bos-devportal-plugin", new Object[0]));
            parameter.setFormId("bos_devp_exportsource");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCustomParam("bizappid", bizAppId);
            parameter.setCustomParam("bizunitid", selectedUnitId);
            parameter.setCustomParam("bizformnumber", bizFormNumber);
            parameter.setCustomParam("bizid", bizFormid);
            parameter.setCustomParam("type", PAGETYPE);
            CloseCallBack callBack = new CloseCallBack(this, "exportsourcecallback");
            parameter.setCloseCallBack(callBack);
            this.getView().showForm(parameter);
        } else {
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("请选择一行。", "PageListLayoutPlugin_4", "bos-devportal-plugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * 打印
     */
    private void printTemplate() {
        // 判断当前是否继承的应用，不能打印不是当前应用的资源
        AbstractGrid grid = (AbstractGrid) this.getControl("entryentity");
        int selectIndex[] = grid.getEntryState().getSelectedRows();
        if ((selectIndex.length != 0) && (selectIndex.length <= 1)) {
            String bizAppId = this.getPageCache().get("bizappid");
            String bizAppParentId = this.getPageCache().get("bizappparentid");
            String pageId = this.getModel().getValue("pageid", selectIndex[0]).toString();
            if (StringUtils.isNotBlank(bizAppParentId)) {
                String bizSourceAppId = BusinessDataServiceHelper.loadSingleFromCache(pageId, "bos_formmeta", "bizappid").getString("bizappid");
                if (!bizAppId.equals(bizSourceAppId)) {
                    this.getView().getParentView().showTipNotification(ResManager.loadKDString("当前应用不能操作源资源。", "PageListLayoutPlugin_5",
                            "bos-devportal-plugin", new Object[0]));
                    this.getView().sendFormAction(this.getView().getParentView());
                    return;
                }
            }

            String bizPageType = this.getModel().getValue("pagetype", selectIndex[0]).toString();
            // Print is allowed only for rows whose grid pagetype is a bill, base or report form
            // model. For example, a bill form page loaded from tabledata with a different id from
            // its entity shows "PCLayout" and gets the not-supported tip.
            if ("BaseFormModel".equals(bizPageType) || "BillFormModel".equals(bizPageType) || "ReportFormModel".equals(bizPageType)) {
                // 打开打印窗口
                String pageName = this.getModel().getValue("pagename", selectIndex[0]).toString();
                String pageNumber = this.getModel().getValue("pagenumber", selectIndex[0]).toString();
                String entityId = this.getModel().getValue("pageentityid", selectIndex[0]).toString();
                String bizUnitId = this.getPageCache().get("bizunitid");
                // The page id is cached under bizprintpageid because the print form's close
                // callback has no page id. closedCallBack reads this key to locate the page.
                this.getPageCache().put("bizprintpageid", pageId);
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("bos_devp_pageprint");
                parameter.setCustomParam("bizAppId", bizAppId);
                parameter.setCustomParam("bizUnitId", bizUnitId);
                parameter.setCustomParam("entityId", entityId);
                parameter.setCustomParam("pageName", pageName);
                parameter.setCustomParam("pageNumber", pageNumber);
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setCaption(ResManager.loadKDString("打印页面", "PageListLayoutPlugin_16", "bos-devportal-plugin", new Object[0]));
                CloseCallBack callBack = new CloseCallBack(this, "pringPageWindowClose");
                parameter.setCloseCallBack(callBack);
                this.getView().showForm(parameter);
            } else {
                // This tip goes to this view for 3000 milliseconds, so no sendFormAction to the
                // parent is needed.
                this.getView().showTipNotification(ResManager.loadKDString("此类型页面不支持打印功能。", "PageListLayoutPlugin_17",
                        "bos-devportal-plugin", new Object[0]), 3000);
            }
        } else {
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("请选择一行。", "PageListLayoutPlugin_4", "bos-devportal-plugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * 复制页面
     */
    private void copyPage() {
        // Copy needs exactly one row and, unlike edit or move, does not check the source app. The
        // copy form returns the new page's location through "copypagecallback".
        AbstractGrid grid = this.getControl("entryentity");
        int selectIndex[] = grid.getEntryState().getSelectedRows();
        if ((selectIndex.length != 0) && (selectIndex.length <= 1)) {
            String bizAppId = this.getPageCache().get("bizappid");
            String bizUnitId = this.getPageCache().get("bizunitid");
            String bizFormid = this.getModel().getValue("pageid", selectIndex[0]).toString();
            String pageName = this.getModel().getValue("pagename", selectIndex[0]).toString();
            String pageNumber = this.getModel().getValue("pagenumber", selectIndex[0]).toString();
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("bos_devportal_copypage");
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            parameter.setCustomParam("pagename", pageName);
            parameter.setCustomParam("pagenumber", pageNumber);
            parameter.setCustomParam("bizappid", bizAppId);
            parameter.setCustomParam("bizunitid", bizUnitId);
            parameter.setCustomParam("bizformid", bizFormid);
            CloseCallBack callBack = new CloseCallBack(this, "copypagecallback");
            parameter.setCloseCallBack(callBack);
            this.getView().showForm(parameter);
        } else {
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("请选择一行。", "PageListLayoutPlugin_4", "bos-devportal-plugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    /**
     * 布局
     */
    private void layout() {
        // 判断当前是否继承的应用，不能操作不是当前应用的资源
        AbstractGrid grid = this.getControl("entryentity");
        int selectIndex[] = grid.getEntryState().getSelectedRows();
        if ((selectIndex.length != 0) && (selectIndex.length <= 1)) {
            String bizAppId = this.getPageCache().get("bizappid");
            String bizAppParentId = this.getPageCache().get("bizappparentid");
            String pageId = this.getModel().getValue("pageid", selectIndex[0]).toString();
            if (StringUtils.isNotBlank(bizAppParentId)) {
                String bizSourceAppId = BusinessDataServiceHelper.loadSingleFromCache(pageId, "bos_formmeta", "bizappid").getString("bizappid");
                if (!bizAppId.equals(bizSourceAppId)) {
                    this.getView().getParentView().showTipNotification(ResManager.loadKDString("当前应用不能操作源资源。", "PageListLayoutPlugin_5",
                            "bos-devportal-plugin", new Object[0]));
                    this.getView().sendFormAction(this.getView().getParentView());
                    return;
                }
            }

            String modelType = this.getModel().getValue("pagetype", selectIndex[0]).toString();
            // Layout is offered only for rows whose grid pagetype is a bill or base form model.
            // Rows shown as "PCLayout" or of any other type get the tip instead.
            if ("BaseFormModel".equals(modelType) || "BillFormModel".equals(modelType)) {
                // 打开布局窗口
                String bizUnitId = this.getPageCache().get("bizunitid");
                String entityId = this.getModel().getValue("pageentityid", selectIndex[0]).toString();
                String pageName = this.getModel().getValue("pagename", selectIndex[0]).toString();
                String pageNumber = this.getModel().getValue("pagenumber", selectIndex[0]).toString();
                // bizlayoutpageid is cached before the form opens so the "layoutPageWindowClose"
                // branch can locate the page it was opened for.
                this.getPageCache().put("bizlayoutpageid", pageId);
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("bos_devp_pagelayout");
                parameter.setCustomParam("bizAppId", bizAppId);
                parameter.setCustomParam("bizUnitId", bizUnitId);
                parameter.setCustomParam("modelType", modelType);
                parameter.setCustomParam("entityId", entityId);
                parameter.setCustomParam("pagename", pageName);
                parameter.setCustomParam("pagenumber", pageNumber);
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setCaption(ResManager.loadKDString("页面布局", "PageListLayoutPlugin_18", "bos-devportal-plugin", new Object[0]));
                CloseCallBack callBack = new CloseCallBack(this, "layoutPageWindowClose");
                parameter.setCloseCallBack(callBack);
                this.getView().showForm(parameter);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("只有单据和基础资料才可以使用布局功能。", "PageListLayoutPlugin_19",
                        "bos-devportal-plugin", new Object[0]), 3000);
            }
        } else {
            this.getView().getParentView().showTipNotification(ResManager.loadKDString("请选择一行。", "PageListLayoutPlugin_4", "bos-devportal-plugin", new Object[0]));
            this.getView().sendFormAction(this.getView().getParentView());
        }
    }

    public void hyperLinkClick(HyperLinkClickEvent e) {
        // Uses the row of the clicked link rather than the checked rows, and opens the designer
        // with no ownership or inherited-app check.
        int rowIndex = e.getRowIndex();
        String pageId = this.getModel().getValue("pageid", rowIndex).toString();
        DevportalUtil.gotoPageDesinger(this.getView(), pageId, "bos_devportal_bizpagelist");
    }

    /**
     * Reloads the grid from the unit's pages in the current app. Blank filters fall back to
     * defaults: for example, with no cached deviceGroup, the device type becomes "all", and with
     * no sort group the sort becomes "number".
     */
    private void refreshPageList(String bizUnitId, String bizAppId, String deviceType, String bizPageModelType, String sortBizPageGroupType) {
        if (StringUtils.isBlank(deviceType)) {
            deviceType = "all";
        }

        if (StringUtils.isBlank(bizPageModelType)) {
            bizPageModelType = "AllFormModel";
        }

        if (StringUtils.isBlank(sortBizPageGroupType)) {
            sortBizPageGroupType = "number";
        }

        // Rows are cleared and rebuilt exactly as in afterCreateNewData. Here the raw modeltype
        // goes into pagetype, with no mapping to "PCLayout".
        JSONArray pageInfos = DevportalUtil.getSelectedUnitPages(bizAppId, bizUnitId, deviceType, bizPageModelType, sortBizPageGroupType);
        this.getModel().deleteEntryData("entryentity");
        if (pageInfos.size() > 0) {
            this.getModel().batchCreateNewEntryRow("entryentity", pageInfos.size());
            for (int i = 0; i < pageInfos.size(); i++) {
                JSONObject pageInfo = pageInfos.getJSONObject(i);
                this.getModel().setValue("pageid", pageInfo.get("id"), i);
                this.getModel().setValue("pagenumber", pageInfo.get("number"), i);
                this.getModel().setValue("pagename", pageInfo.get("name"), i);
                this.getModel().setValue("pagetype", pageInfo.get("modeltype"), i);
                this.getModel().setValue("modifier", pageInfo.get("modifiername"), i);
                this.getModel().setValue("modifydate", pageInfo.get("modifydate"), i);
                this.getModel().setValue("sourcepage", pageInfo.get("parentnumber"), i);
                this.getModel().setValue("iscollected", pageInfo.get("isCollection"), i);
                this.getModel().setValue("pageentityid", pageInfo.get("entityid"), i);
            }
        }
    }

    /**
     * Asks the parent view to move to the given page, with isneedguide set to true and the
     * resource kind "page". Then it sends the parent view's queued actions, so callers do not need
     * their own sendFormAction after it.
     */
    private void markTargetPage(String bizCloudId, String bizAppId, String bizUnitId, String bizPageId) {
        JSONObject arg = new JSONObject();
        arg.put("bizcloudid", bizCloudId);
        arg.put("bizappid", bizAppId);
        arg.put("bizunitid", bizUnitId);
        arg.put("bizpageid", bizPageId);
        arg.put("isneedguide", Boolean.valueOf(true));
        DevportalUtil.locateResourcePos(arg, this.getView().getParentView(), "page");
        this.getView().sendFormAction(this.getView().getParentView());
    }
}
