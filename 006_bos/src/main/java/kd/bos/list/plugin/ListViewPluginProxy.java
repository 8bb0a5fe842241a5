/*
 * Fans list-view events out to the registered plugins in the inherited plugIns collection, calling
 * each plugin whose type fits the event. PC list events reach only IPCListPlugin instances and
 * tree events reach only ITreeListPlugin instances, while row double-click and setCustomerParam go
 * through the inherited invokeMethod with their own instanceof check. Before each tree handler
 * runs, the proxy pushes its stored ITreeListView into the plugin, so setTreeListView should be
 * called on the proxy before tree events fire; otherwise plugins get the field's default null.
 * Plugins are visited in plugIns order and share one event object, so a later plugin sees what
 * earlier ones changed.
 */
package kd.bos.list.plugin;

import java.util.EventObject;
import java.util.function.Consumer;

import kd.bos.form.control.events.BaseDataColumnDependFieldSetEvent;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AddCustomViewEvent;
import kd.bos.form.events.BeforeBuildTreeNodeEvent;
import kd.bos.form.events.BeforeTreeNodeClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SumDataLoadOnFirstSetEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;

public class ListViewPluginProxy extends AbstractListViewPluginProxy {

	/**
	 * Holds the view given to setTreeListView; it is copied into each tree plugin right before
	 * every tree callback and into AbstractTreeListPlugin instances in fireSetCustomerParam.
	 */
	ITreeListView treeListView;

	/**
	 * Visits every plugin in plugIns and runs the consumer only when isNotOverride returns true
	 * for that plugin's class, method name and parameter types, and the plugin is an
	 * IPCListPlugin, so the IPCListPlugin cast inside each consumer cannot throw. The name and
	 * parameter types passed in must match the handler the consumer calls, or the isNotOverride
	 * test checks a different method.
	 */
	private void invokePCListMethod(Consumer<IFormPlugin> consumer, String methodName, Class<?>... parameterTypes) {
		for (IFormPlugin pl : plugIns) {
			if (this.isNotOverride(pl.getClass(), methodName, parameterTypes)) {
				if (pl instanceof IPCListPlugin) {
					consumer.accept(pl);
				}
			}
		}
	}

	/**
	 * Same loop as invokePCListMethod but filtered to ITreeListPlugin, which keeps the
	 * ITreeListPlugin casts in the tree fire methods from throwing ClassCastException.
	 */
	private void invokeTreeListMethod(Consumer<IFormPlugin> consumer, String methodName, Class<?>... parameterTypes) {
		for (IFormPlugin pl : plugIns) {
			if (this.isNotOverride(pl.getClass(), methodName, parameterTypes)) {
				if (pl instanceof ITreeListPlugin) {
					consumer.accept(pl);
				}
			}
		}
	}

	public void setTreeListView(ITreeListView treeListView) {
		this.treeListView = treeListView;
	}

	public void fireCreateTreeListView(CreateTreeListViewEvent e) {
		invokePCListMethod(plugin -> {
			((IPCListPlugin) plugin).createTreeListView(e);
		}, "createTreeListView", CreateTreeListViewEvent.class);
	}

	/**
	 * One new EventObject with the proxy as its source is built per call and handed to every tree
	 * plugin, so all of them share that object.
	 */
	public void fireInitializeTree() {
		EventObject e = new EventObject(this);
		// setTreeListView runs first so initializeTree can already use the view; the same
		// set-then-call pair repeats in each tree fire method below.
		invokeTreeListMethod(plugin -> {
			((ITreeListPlugin) plugin).setTreeListView(treeListView);
			((ITreeListPlugin) plugin).initializeTree(e);
		}, "initializeTree", EventObject.class);
	}

	public void fireInitTreeToolbar() {
		EventObject e = new EventObject(this);
		invokeTreeListMethod(plugin -> {
			((ITreeListPlugin) plugin).setTreeListView(treeListView);
			((ITreeListPlugin) plugin).initTreeToolbar(e);
		}, "initTreeToolbar", EventObject.class);
	}

	public void fireExpendTreeNode(TreeNodeEvent e) {
		invokeTreeListMethod(plugin -> {
			((ITreeListPlugin) plugin).setTreeListView(treeListView);
			((ITreeListPlugin) plugin).expendTreeNode(e);
		}, "expendTreeNode", TreeNodeEvent.class);
	}

	public void fireRefreshNode(RefreshNodeEvent e) {
		invokeTreeListMethod(plugin -> {
			((ITreeListPlugin) plugin).setTreeListView(treeListView);
			((ITreeListPlugin) plugin).refreshNode(e);
		}, "refreshNode", RefreshNodeEvent.class);
	}

	public void fireTreeNodeClick(TreeNodeEvent e) {
		invokeTreeListMethod(plugin -> {
			((ITreeListPlugin) plugin).setTreeListView(treeListView);
			((ITreeListPlugin) plugin).treeNodeClick(e);
		}, "treeNodeClick", TreeNodeEvent.class);
	}

	public void fireBuildTreeListFilter(BuildTreeListFilterEvent e) {
		invokeTreeListMethod(plugin -> {
			((ITreeListPlugin) plugin).setTreeListView(treeListView);
			((ITreeListPlugin) plugin).buildTreeListFilter(e);
		}, "buildTreeListFilter", BuildTreeListFilterEvent.class);
	}

	public void fireBeforeBuildTreeNode(BeforeBuildTreeNodeEvent e) {
		invokeTreeListMethod(plugin -> {
			((ITreeListPlugin) plugin).setTreeListView(treeListView);
			((ITreeListPlugin) plugin).beforeBuildTreeNode(e);
		}, "beforeBuildTreeNode", BeforeBuildTreeNodeEvent.class);
	}

	public void fireBeforeTreeNodeClick(BeforeTreeNodeClickEvent e) {
		invokeTreeListMethod(plugin -> {
			((ITreeListPlugin) plugin).setTreeListView(treeListView);
			((ITreeListPlugin) plugin).beforeTreeNodeClick(e);
		}, "beforeTreeNodeClick", BeforeTreeNodeClickEvent.class);
	}

	/**
	 * Unlike fireInitializeTree and fireInitTreeToolbar, this passes the caller's event through as
	 * is, source included.
	 */
	public void fireTreeToolbarClick(EventObject e) {
		invokeTreeListMethod(plugin -> {
			((ITreeListPlugin) plugin).setTreeListView(treeListView);
			((ITreeListPlugin) plugin).treeToolbarClick(e);
		}, "treeToolbarClick", EventObject.class);
	}

	public void fireFilterContainerInit(FilterContainerInitArgs args) {
		invokePCListMethod(plugin -> {
			((IPCListPlugin) plugin).filterContainerInit(args);
		}, "filterContainerInit", FilterContainerInitArgs.class);
	}

	public void fireFilterContainerSearchClick(FilterContainerSearchClickArgs args) {
		invokePCListMethod(plugin -> {
			((IPCListPlugin) plugin).filterContainerSearchClick(args);
		}, "filterContainerSearchClick", FilterContainerSearchClickArgs.class);
	}

	public void fireFilterContainerAfterSearchClick(FilterContainerSearchClickArgs args) {
		invokePCListMethod(plugin -> {
			((IPCListPlugin) plugin).filterContainerAfterSearchClick(args);
		}, "filterContainerAfterSearchClick", FilterContainerSearchClickArgs.class);
	}

	public void fireFilterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
		invokePCListMethod(plugin -> {
			((IPCListPlugin) plugin).filterContainerBeforeF7Select(args);
		}, "filterContainerBeforeF7Select", BeforeFilterF7SelectEvent.class);
	}

	public void fireFilterColumnSetFilter(SetFilterEvent args) {
		invokePCListMethod(plugin -> {
			((IPCListPlugin) plugin).filterColumnSetFilter(args);
		}, "filterColumnSetFilter", SetFilterEvent.class);
	}

	public void fireCommonBaseDataColumnDependFieldSet(BaseDataColumnDependFieldSetEvent args) {
		invokePCListMethod(plugin -> {
			((IPCListPlugin) plugin).baseDataColumnDependFieldSet(args);
		}, "baseDataColumnDependFieldSet", BaseDataColumnDependFieldSetEvent.class);
	}

	/**
	 * Uses the inherited invokeMethod rather than invokePCListMethod, so plugins of any type are
	 * considered, and the instanceof check then limits the call to ListRowClickListener
	 * implementations.
	 */
	public void fireListRowDoubleClick(ListRowClickEvent evt) {
		invokeMethod(plugin -> {
			if (plugin instanceof ListRowClickListener) {
				((ListRowClickListener) plugin).listRowDoubleClick(evt);
			}
		}, "listRowDoubleClick", ListRowClickEvent.class);
	}

	/**
	 * Only AbstractTreeListPlugin subclasses receive the view and the setCustomerParam call, and
	 * the method name goes in without parameter types because setCustomerParam takes none.
	 */
	public void fireSetCustomerParam() {
		invokeMethod(plugin -> {
			if (plugin instanceof AbstractTreeListPlugin) {
				((AbstractTreeListPlugin) plugin).setTreeListView(treeListView);
				((AbstractTreeListPlugin) plugin).setCustomerParam();
			}
		}, "setCustomerParam");
	}

	public void fireListColumnCompareTypesSet(ListColumnCompareTypesSetEvent args) {
		invokePCListMethod(plugin -> {
			((IPCListPlugin) plugin).listColumnCompareTypesSet(args);
		}, "listColumnCompareTypesSet", ListColumnCompareTypesSetEvent.class);
	}
	
	public void fireSumDataLoadOnFirstSet(SumDataLoadOnFirstSetEvent args) {
		invokePCListMethod(plugin -> {
			((IPCListPlugin) plugin).sumDataLoadOnFirstSet(args);
		}, "sumDataLoadOnFirstSet", SumDataLoadOnFirstSetEvent.class);
	}
	
	/**
	 * Like the other PC list fire methods, this shares one event across all matching plugins in
	 * plugIns order.
	 */
	public void fireAddCustomViews(AddCustomViewEvent event) {
		invokePCListMethod(plugin -> {
			((IPCListPlugin) plugin).addCustomViews(event);
		}, "addCustomViews", AddCustomViewEvent.class);
	}

}
