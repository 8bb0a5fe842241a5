/*
 * Opens the export log list for the current page, showing only logs the current user created under
 * this page's caption. The operation needs no selected rows and stops early when the operation
 * check for this entity fails. When the view sits inside a separate main view, it looks for an
 * open log tab with the same caption in that view's tab container, activating and refreshing it,
 * or else adds a new tab. Otherwise the list opens as a modal dialog. Every path returns null, so
 * results reach the user only through the views.
 */
package kd.bos.form.operate.listop;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.svc.util.OpExistChecker;

/**
 * 查看日志公共操作
 *
 */
public class ExportDetails extends DefaultDynamicFormOperate {

    /**
     * Returning false lets the operation run with no rows selected.
     */
    public boolean needSelectData() {
        return false;
    }

    @Override
    public OperationResult invokeOperation() {

        // 判断操作是否存在
        Boolean opExist = OpExistChecker.check(this.getEntityId(), this.getType(), this.getView());
        if (!opExist) {
            return null;
        }

        //当前页面名称
        String mainEntityDisplayName = this.getView().getFormShowParameter().getCaption();

        // The list form shows bos_exportlog records, titled with the current caption plus a
        // localized suffix.
        ListShowParameter showParameter = new ListShowParameter();
        //标题：当前页面名称+引出结果
        showParameter.setCaption(String.format(ResManager.loadKDString("%s引出结果", "ExportDetails_1", "bos-form-business", new Object[0]),
                mainEntityDisplayName));
        showParameter.setFormId("bos_list");
        //单据标识
        showParameter.setBillFormId("bos_exportlog");
        //引出日志列表的过滤条件
        showParameter.setListFilterParameter(this.buildListFilterParameter(mainEntityDisplayName));
        //页面的名称
        showParameter.setCustomParam("MainEntityDisplayName", mainEntityDisplayName);

        //单据标识
        if (this.getView() instanceof ListView) {
            // Only list views supply a bill form id, so other views leave this custom param unset.
            showParameter.setCustomParam("souceEntityNum", ((ListView) this.getView()).getBillFormId());
        }

        injectParentShowParameter(showParameter);

        //判断父容器是否有多页容器
        IFormView view = this.getView();
        IFormView mainView = view.getMainView();

        // A null main view, or a main view with this view's page id, means there is no outer tab
        // container, so the list opens modally.
        IFormView appView;
        //存在多页容器，就加载到多页容器中
        if (null == mainView || mainView.getPageId().equals(view.getPageId())) {
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(showParameter);
        } else {
            SessionManager sessionManager = SessionManager.getCurrent();
            // The application view is cached in the session under the app id joined directly to
            // the main page id.
            appView = sessionManager.getViewNoPlugin(view.getFormShowParameter().getAppId() + mainView.getPageId());
            Control control = appView.getControl("_submaintab_");
            // 如果已经存在该页面，则切换过去
            if (control instanceof Tab) {
                Tab tab = (Tab) control;
                List<Control> items = tab.getItems();
                for (Control c : items) {
                    TabPage tabPage = (TabPage) c;
                    String tabPageKey = tabPage.getKey();
                    // The page keyed appmiantab is skipped before any view lookup.
                    if ("appmiantab".equals(tabPageKey)) {
                        continue;
                    }
                    IFormView tabView = appView.getViewNoPlugin(tabPageKey);
                    if (tabView instanceof IListView) {
                        IListView lv = (IListView) tabView;
                        ListShowParameter listparameter = (ListShowParameter) lv.getFormShowParameter();
                        // A tab matches when it lists bos_exportlog and its MainEntityDisplayName
                        // param, set as above, equals this caption ignoring case.
                        if ("bos_exportlog".equals(listparameter.getBillFormId()) && mainEntityDisplayName.equalsIgnoreCase((String) listparameter.getCustomParam("MainEntityDisplayName"))) {
                            tab.activeTab(tabPageKey);
                            lv.invokeOperation("refresh");
                            // Actions queued on the application view are sent through the current
                            // view so the tab switch and refresh reach the client.
                            this.getView().sendFormAction(appView);
                            return null;
                        }
                    }
                }
            }
            // 如果不存在该页面，则新建
            showParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
            // The new tab targets the same _submaintab_ container searched above and is opened by
            // the application view, not the current one.
            showParameter.getOpenStyle().setTargetKey("_submaintab_");
            appView.showForm(showParameter);
            this.getView().sendFormAction(appView);
        }
        return null;
    }

    private void injectParentShowParameter(ListShowParameter showParameter) {
        showParameter.setCustomParam("ParentEntityId", this.getEntityId());
    }

    private ListFilterParameter buildListFilterParameter(String mainEntityDisplayName) {
        String userIdStr = RequestContext.get().getUserId();
        Long userId = Long.parseLong(userIdStr);
        // The filter matches on the page caption, not an entity number, and on the current user as
        // creator. A non-numeric user id makes Long.parseLong throw NumberFormatException. The
        // filter is passed in serialized form.
        QFilter bizFilter = new QFilter("bizobject", "=", mainEntityDisplayName).and("creator", "=", userId);
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        listFilterParameter.setQFilter(bizFilter.toSerializedString());
        return listFilterParameter;
    }
}
