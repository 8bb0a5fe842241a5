package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The base of the plug-ins of a mobile list page; each list event does nothing unless overridden.
 */
public abstract class AbstractMobListPlugin extends AbstractFormPlugin implements IMobListPlugin {
}
