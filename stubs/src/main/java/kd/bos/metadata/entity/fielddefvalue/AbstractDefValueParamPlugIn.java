// Stand-in for the platform's AbstractDefValueParamPlugIn: the plug-in of a default-value function's parameter panel, which checks the panel's values and hands the parameter built from them.
package kd.bos.metadata.entity.fielddefvalue;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractDefValueParamPlugIn extends AbstractFormPlugin {

	/** Whether the panel holds a usable parameter; if not, the reason is appended to the message. */
	public abstract boolean check(StringBuilder message);

	/** The function's parameter as the panel describes it. */
	public abstract Object returnParameter();
}
