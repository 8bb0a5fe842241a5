/*
 * Declares the callbacks a PC list page makes into its plug-ins, each an empty default so a
 * plug-in overrides only the events it needs. AbstractListViewPluginProxy fires the columns, data
 * provider, filter, package-data, bill-closed, hyperlink and export callbacks for each plug-in
 * that is an IPCListPlugin. It hands the same event object to each plug-in, so what one plug-in
 * changes on that object is there for the next one.
 */
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.control.events.BaseDataColumnDependFieldSetEvent;
import kd.bos.form.events.AddCustomViewEvent;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.ListColumnCompareTypesSetEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SumDataLoadOnFirstSetEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BillClosedCallBackEvent;
import kd.bos.list.events.CreateTreeListViewEvent;

/**
 * A plug-in of a PC list page: told of the list's columns, data, bills and filter panel. Each
 * event does nothing unless the plug-in overrides it.
 */
public interface IPCListPlugin extends IFormPlugin {

	/**
	 * Fired through fireBeforeCreateListColumns; the args object is shared by every plug-in, so a
	 * column one plug-in drops is already gone for the next.
	 */
	default void beforeCreateListColumns(BeforeCreateListColumnsArgs e) {
	}

	default void beforePackageData(BeforePackageDataEvent e) {
	}

	default void packageData(PackageDataEvent e) {
	}

	/**
	 * A provider set here by one plug-in can be replaced by a later plug-in, because all get the
	 * same args object.
	 */
	default void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs e) {
	}

	default void beforeShowBill(BeforeShowBillFormEvent e) {
	}

	default void billClosedCallBack(BillClosedCallBackEvent e) {
	}

	default void billListHyperLinkClick(HyperLinkClickArgs e) {
	}

	default void createTreeListView(CreateTreeListViewEvent e) {
	}

	default void filterContainerInit(FilterContainerInitArgs e) {
	}

	default void filterContainerSearchClick(FilterContainerSearchClickArgs e) {
	}

	/**
	 * AbstractTreeListPlugin overrides this to add the clicked tree node's QFilter to
	 * e.getQFilters(); a subclass of it that overrides setFilter without calling super loses that
	 * node filter.
	 */
	default void setFilter(SetFilterEvent e) {
	}

	/**
	 * Shares its args type with filterContainerSearchClick, but it is a separate callback with its
	 * own override.
	 */
	default void filterContainerAfterSearchClick(FilterContainerSearchClickArgs e) {
	}

	default void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent e) {
	}

	/**
	 * Takes the same SetFilterEvent type as setFilter, but is a separate callback, so an override
	 * of setFilter does not handle it.
	 */
	default void filterColumnSetFilter(SetFilterEvent e) {
	}

	default void baseDataColumnDependFieldSet(BaseDataColumnDependFieldSetEvent e) {
	}

	default void listColumnCompareTypesSet(ListColumnCompareTypesSetEvent e) {
	}

	default void sumDataLoadOnFirstSet(SumDataLoadOnFirstSetEvent e) {
	}

	default void addCustomViews(AddCustomViewEvent event) {
	}

	/**
	 * Paired with afterQueryOfExport: the proxy fires that one for each batch the export reads
	 * after this query setup.
	 */
	default void beforeQueryOfExport(BeforeQueryOfExportEvent e) {
	}

	default void afterQueryOfExport(AfterQueryOfExportEvent e) {
	}
}
