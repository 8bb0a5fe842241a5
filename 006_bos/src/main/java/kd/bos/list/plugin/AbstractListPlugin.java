package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.ListRowClickListener;

/**
 * The base of the plug-ins of a PC list page; each list event, and each click on a row of the
 * list, does nothing unless overridden.
 */
public abstract class AbstractListPlugin extends AbstractFormPlugin implements IPCListPlugin, ListRowClickListener {
}
