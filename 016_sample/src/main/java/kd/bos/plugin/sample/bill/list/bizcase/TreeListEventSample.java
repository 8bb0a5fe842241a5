/*
 * A tree-list plugin that traces its lifecycle and tree events. Each overridden hook first hands
 * the event to the AbstractTreeListPlugin implementation, then writes the hook's name to standard
 * output through printEventInfo. The console therefore shows the order in which the hooks fire:
 * setView and setTreeListView, then tree initialisation, toolbar, search, node building,
 * expansion, refresh, click and filter events. The class keeps no state of its own. Its two
 * private getters show how the form view, list view, tree list view and their models are reached
 * from inside a plugin.
 */
package kd.bos.plugin.sample.bill.list.bizcase;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeBuildTreeNodeEvent;
import kd.bos.form.events.BeforeTreeNodeClickEvent;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;

public class TreeListEventSample extends AbstractTreeListPlugin {

	private void getViewInstance() {
		IFormView iFormView = this.getView();
		// The cast throws ClassCastException when the form view does not implement IListView.
		IListView iListView = (IListView) this.getView();
		ITreeListView iTreeListView = this.getTreeListView();
	}

	/**
	 * Reaches the form data model through the view, the list model through the IListView cast, and
	 * the tree model from the plugin base class.
	 */
	private void getModelInstance() {
		this.getView().getModel();
		((IListView) this.getView()).getListModel();
		this.getTreeModel();
	}

	/**
	 * 设置插件所在的列表界面。
	 *
	 * @param formView
	 *            列表界面对象
	 */
	@Override
	@SuppressWarnings("squid:S1148")
	public void setView(IFormView formView) {
		super.setView(formView);
		printEventInfo("setView", "");
	}

	/**
	 * 树列表视图创建事件。
	 *
	 * @param evt
	 *            树列表视图创建事件参数
	 */
	public void createTreeListView(CreateTreeListViewEvent evt) {
		// Unlike the other hooks, this one has no @Override and calls no super method; it only
		// logs.
		printEventInfo("createTreeListView", "");
	}

	/**
	 * 创建所在的树列表视图对象。
	 *
	 * @param treeListView
	 *            树列表视图对象
	 */
	@Override
	@SuppressWarnings("squid:S1148")
	public void setTreeListView(ITreeListView treeListView) {
		super.setTreeListView(treeListView);
		printEventInfo("setTreeListView", "");
	}

	/**
	 * 界面初始化事件，初始化树控件。
	 * <p>
	 * 继承该方法执行初始化树控件的操作。
	 * </p>
	 *
	 * @param args
	 *            初始化事件参数
	 */
	@Override
	public void initializeTree(EventObject args) {
		// Calling super first keeps the base tree initialisation ahead of the log line, and every
		// hook here follows that same order.
		super.initializeTree(args);
		printEventInfo("initializeTree", "");
	}

	/**
	 * 初始化树工具栏。
	 *
	 * @param e
	 *            事件参数
	 */
	@Override
	public void initTreeToolbar(EventObject e) {
		super.initTreeToolbar(e);
		printEventInfo("initTreeToolbar", "");
	}

	/**
	 * 树工具栏点击事件。
	 *
	 * @param evt
	 *            点击事件参数
	 */
	@Override
	public void treeToolbarClick(EventObject evt) {
		super.treeToolbarClick(evt);
		printEventInfo("treeToolbarClick", "");
	}

	/**
	 * 查询按钮事件监听器，主要处理点击快捷查询按钮/回车后的一些处理
	 *
	 * @param evt
	 *            查询点击事件，参数参看SearchEnterEvent对象
	 */
	@Override
	public void search(SearchEnterEvent evt) {
		super.search(evt);
		printEventInfo("search", "");
	}

	/**
	 * 生成树节点之前触发此事件
	 *
	 * @param e
	 *            树节点构建参数类
	 */
	@Override
	public void beforeBuildTreeNode(BeforeBuildTreeNodeEvent e) {
		super.beforeBuildTreeNode(e);
		printEventInfo("beforeBuildTreeNode", "");
	}

	/**
	 * 展开节点事件。
	 *
	 * @param evt
	 *            树节点事件，参数参看TreeNodeEvent对象
	 */
	@Override
	public void expendTreeNode(TreeNodeEvent evt) {
		super.expendTreeNode(evt);
		printEventInfo("expendTreeNode", "");
	}

	/**
	 * 树刷新节点事件。
	 *
	 * @param evt
	 *            树刷新节点事件，参数参看RefreshNodeEvent对象
	 */
	@Override
	public void refreshNode(RefreshNodeEvent evt) {
		super.refreshNode(evt);
		printEventInfo("refreshNode", "");
	}

	/**
	 * 树节点点击事件前置事件，通过该事件可以控制节点是否选中或者不可点;
	 * 
	 * @param evt
	 *            树节点事件参数参看BeforeTreeNodeClickEvent对象
	 */
	@Override
	public void beforeTreeNodeClick(BeforeTreeNodeClickEvent evt) {
		super.beforeTreeNodeClick(evt);
		printEventInfo("beforeTreeNodeClick", "");
	}

	/**
	 * 树列表选中节点的单击事件。
	 *
	 * @param evt
	 *            树节点事件，参数参看TreeNodeEvent对象
	 */
	@Override
	public void treeNodeClick(TreeNodeEvent evt) {
		super.treeNodeClick(evt);
		printEventInfo("treeNodeClick", "");
	}

	/**
	 * 过滤树。
	 *
	 * @param evt
	 *            过滤树参数列表事件，参数参看BuildTreeListFilterEvent对象
	 */
	@Override
	public void buildTreeListFilter(BuildTreeListFilterEvent evt) {
		super.buildTreeListFilter(evt);
		printEventInfo("buildTreeListFilter", "");
	}

	/**
	 * Formats the output as the name, a space, a colon, a space and the argument; every caller
	 * passes an empty argString, so search prints "search : " with a trailing space.
	 */
	private void printEventInfo(String eventName, String argString) {
		String msg = String.format("%s : %s", eventName, argString);
		System.out.println(msg);
	}
}
