// Stand-in for the platform's ValidatePrefixArgs: lets a plug-in name the field whose value prefixes validation messages.
package kd.bos.entity.plugin.args;

public class ValidatePrefixArgs {

	private String propName;

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}
}
