package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The base of the plug-ins of a PC list page; each list event does nothing unless overridden.
 */
public abstract class AbstractListPlugin extends AbstractFormPlugin implements IPCListPlugin {
}
