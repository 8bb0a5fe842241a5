package kd.bos.list.plugin;

import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.events.BillClosedCallBackEvent;

/**
 * Hands the events every list page has, PC or mobile, to the list plug-ins.
 */
public class AbstractListViewPluginProxy extends FormViewPluginProxy {

	/**
	 * A bill opened from the list was closed.
	 */
	public void fireBillClosedCallBack(BillClosedCallBackEvent e) {
		invokeMethod(plugin -> {
			if (plugin instanceof IPCListPlugin) {
				((IPCListPlugin) plugin).billClosedCallBack(e);
			}
		}, "billClosedCallBack", BillClosedCallBackEvent.class);
	}

	/**
	 * A hyperlink of the list was clicked; a plug-in may cancel what the list would do.
	 */
	public void fireBillListHyperLinkClick(HyperLinkClickArgs e) {
		invokeMethod(plugin -> {
			if (plugin instanceof IPCListPlugin) {
				((IPCListPlugin) plugin).billListHyperLinkClick(e);
			}
		}, "billListHyperLinkClick", HyperLinkClickArgs.class);
	}

	/**
	 * A list export is about to read its rows; plug-ins may change its fields, order and filters.
	 */
	public void fireBeforeQueryOfExport(BeforeQueryOfExportEvent e) {
		invokeMethod(plugin -> {
			if (plugin instanceof IPCListPlugin) {
				((IPCListPlugin) plugin).beforeQueryOfExport(e);
			}
		}, "beforeQueryOfExport", BeforeQueryOfExportEvent.class);
	}

	/**
	 * A list export read a batch of rows; plug-ins may change or replace them.
	 */
	public void fireAfterQueryOfExport(AfterQueryOfExportEvent e) {
		invokeMethod(plugin -> {
			if (plugin instanceof IPCListPlugin) {
				((IPCListPlugin) plugin).afterQueryOfExport(e);
			}
		}, "afterQueryOfExport", AfterQueryOfExportEvent.class);
	}

	/**
	 * The list is about to take its columns; plug-ins may add, drop or change them.
	 */
	public void fireBeforeCreateListColumns(BeforeCreateListColumnsArgs e) {
		invokeMethod(plugin -> {
			if (plugin instanceof IPCListPlugin) {
				((IPCListPlugin) plugin).beforeCreateListColumns(e);
			}
		}, "beforeCreateListColumns", BeforeCreateListColumnsArgs.class);
	}

	/**
	 * The list is about to read its rows; a plug-in may hand in the provider they come from.
	 */
	public void fireBeforeCreateListDataProvider(BeforeCreateListDataProviderArgs e) {
		invokeMethod(plugin -> {
			if (plugin instanceof IPCListPlugin) {
				((IPCListPlugin) plugin).beforeCreateListDataProvider(e);
			}
		}, "beforeCreateListDataProvider", BeforeCreateListDataProviderArgs.class);
	}

	/**
	 * The list is about to be queried; plug-ins may add conditions and change the order.
	 */
	public void fireSetFilter(SetFilterEvent e) {
		invokeMethod(plugin -> {
			if (plugin instanceof IPCListPlugin) {
				((IPCListPlugin) plugin).setFilter(e);
			}
		}, "setFilter", SetFilterEvent.class);
	}

	/**
	 * A page of rows was read and is about to be formatted.
	 */
	public void fireBeforePackageData(BeforePackageDataEvent e) {
		invokeMethod(plugin -> {
			if (plugin instanceof IPCListPlugin) {
				((IPCListPlugin) plugin).beforePackageData(e);
			}
		}, "beforePackageData", BeforePackageDataEvent.class);
	}

	/**
	 * A cell of a row was formatted; plug-ins may change the value shown.
	 */
	public void firePackageData(PackageDataEvent e) {
		invokeMethod(plugin -> {
			if (plugin instanceof IPCListPlugin) {
				((IPCListPlugin) plugin).packageData(e);
			}
		}, "packageData", PackageDataEvent.class);
	}
}
