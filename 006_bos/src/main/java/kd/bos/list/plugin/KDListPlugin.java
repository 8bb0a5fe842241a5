/*
 * Wraps an IPCListPlugin so that it can be handed to the script layer under the name ListPlugin.
 * Every list event method here forwards its event argument unchanged to the wrapped plugin and
 * returns nothing of its own. The plugin reference goes to the KDFormPlugin superclass
 * constructor, and the methods reach it through the inherited plugin field. The wrapper therefore
 * adds no state and no call order of its own, and whatever the wrapped plugin does with an event
 * is what the caller observes.
 */
package kd.bos.list.plugin;

import kd.bos.form.control.events.BaseDataColumnDependFieldSetEvent;
import kd.bos.form.events.AddCustomViewEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SumDataLoadOnFirstSetEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.KDFormPlugin;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.list.events.CreateTreeListViewEvent;
import kd.bos.script.annotations.KSInsertMethod;
import kd.bos.script.annotations.KSObject;

/**
 * KSObject publishes the class to scripts as ListPlugin, and implementing IPCListPlugin lets the
 * wrapper stand wherever a PC list plugin is expected.
 */
@KSObject(name = "ListPlugin")
public class KDListPlugin extends KDFormPlugin<IPCListPlugin> implements IPCListPlugin {

	/**
	 * The given plugin is stored by the superclass and becomes the target of every forwarded call
	 * below.
	 */
	public KDListPlugin(IPCListPlugin plugin) {
		super(plugin);
	}

	/**
	 * Each handler like this one passes the same event object straight through, so any changes the
	 * delegate makes to the event are seen by whoever raised it.
	 */
	@KSInsertMethod
	public void beforeCreateListColumns(BeforeCreateListColumnsArgs e) {
		plugin.beforeCreateListColumns(e);
	}

	@KSInsertMethod
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs e) {
		plugin.beforeCreateListDataProvider(e);
	}

	@KSInsertMethod
	public void beforeShowBill(BeforeShowBillFormEvent e) {
		plugin.beforeShowBill(e);
	}

	@KSInsertMethod
	public void billClosedCallBack(BillClosedCallBackEvent e) {
		plugin.billClosedCallBack(e);
	}

	@KSInsertMethod
	public void billListHyperLinkClick(HyperLinkClickArgs e) {
		plugin.billListHyperLinkClick(e);
	}

	@KSInsertMethod
	public void createTreeListView(CreateTreeListViewEvent e) {
		plugin.createTreeListView(e);
	}

	@KSInsertMethod
	public void filterContainerInit(FilterContainerInitArgs e) {
		plugin.filterContainerInit(e);
	}

	@KSInsertMethod
	public void filterContainerSearchClick(FilterContainerSearchClickArgs e) {
		plugin.filterContainerSearchClick(e);
	}

	@KSInsertMethod
	public void setFilter(SetFilterEvent e) {
		plugin.setFilter(e);
	}

	@KSInsertMethod
	public void filterContainerAfterSearchClick(FilterContainerSearchClickArgs e) {
		plugin.filterContainerAfterSearchClick(e);
	}

	@KSInsertMethod
	public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent e) {
		plugin.filterContainerBeforeF7Select(e);
	}

	@KSInsertMethod
	public void filterColumnSetFilter(SetFilterEvent e) {
		plugin.filterColumnSetFilter(e);
	}

	@KSInsertMethod
	public void baseDataColumnDependFieldSet(BaseDataColumnDependFieldSetEvent e) {
		plugin.baseDataColumnDependFieldSet(e);
	}

	@KSInsertMethod
	public void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent e) {
		plugin.listColumnCompareTypesSet(e);
	}
	
	/**
	 * These two are plain interface overrides and forward their event in the same way as the
	 * annotated handlers above.
	 */
	@Override
	public void sumDataLoadOnFirstSet(SumDataLoadOnFirstSetEvent e) {
		plugin.sumDataLoadOnFirstSet(e);
	}

	@Override
	public void addCustomViews(AddCustomViewEvent event) {
		plugin.addCustomViews(event);
	}
}
