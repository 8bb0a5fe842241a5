package kd.bos.list.plugin;

import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.HyperLinkClickArgs;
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
}
