package kd.bos.metadata.form;

/**
 * Design-time root of a parameter form; the parameter type (public, application, bill...) comes
 * from the form's model type.
 */
public class ParameterFormAp extends FormAp {

	private String parameterType;

	public String getParameterType() {
		return parameterType;
	}

	public void setParameterType(String parameterType) {
		this.parameterType = parameterType;
	}

	@Override
	protected String getModelType() {
		return "parameter";
	}
}
