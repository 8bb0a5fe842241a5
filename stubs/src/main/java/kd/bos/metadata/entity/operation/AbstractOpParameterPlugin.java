// Stand-in for the platform's AbstractOpParameterPlugin: the plug-in of an operation's settings page that checks its values and hands the parameter built from them.
package kd.bos.metadata.entity.operation;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractOpParameterPlugin<T extends OperationParameter> extends AbstractFormPlugin {

	/** Whether the page holds a usable parameter; if not, the reason is appended to the message. */
	public abstract boolean check(StringBuilder message);

	/** The parameter the page's values describe. */
	public abstract T get();
}
