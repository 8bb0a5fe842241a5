package kd.bos.form;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * What the analysis (Qing) tool keeps of a form to open it again on its own page: the form, its
 * app, caption and custom parameters, and the control (with its filter) the analysis runs on. It
 * travels as text.
 */
public class QingCachedFormParameter implements Serializable {

	private static final long serialVersionUID = 1L;

	private String formId;

	private String appId;

	private String caption;

	private HashMap<String, Object> customParams = new HashMap<>();

	private String controlKey;

	private String serializedFilterString;

	public QingCachedFormParameter(String formId, String appId, String caption, Map<String, Object> customParams) {
		this.formId = formId;
		this.appId = appId;
		this.caption = caption;
		if (customParams != null) {
			this.customParams.putAll(customParams);
		}
	}

	/**
	 * The parameter as text; deSerialize reads it back, as the same class.
	 */
	public String serialize() {
		return SerializationUtils.serializeToBase64(this);
	}

	public static QingCachedFormParameter deSerialize(String text) {
		return (QingCachedFormParameter) SerializationUtils.deSerializeFromBase64(text);
	}

	/**
	 * The parameters that open the form again.
	 */
	public FormShowParameter createFormShowParameter() {
		FormShowParameter parameter = new FormShowParameter();
		fill(parameter);
		return parameter;
	}

	protected void fill(FormShowParameter parameter) {
		parameter.setFormId(formId);
		parameter.setAppId(appId);
		parameter.setCaption(caption);
		parameter.setCustomParams(new HashMap<>(customParams));
	}

	public String getFormId() {
		return formId;
	}

	public String getAppId() {
		return appId;
	}

	public String getCaption() {
		return caption;
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public String getControlKey() {
		return controlKey;
	}

	public void setControlKey(String controlKey) {
		this.controlKey = controlKey;
	}

	public String getSerializedFilterString() {
		return serializedFilterString;
	}

	public void setSerializedFilterString(String serializedFilterString) {
		this.serializedFilterString = serializedFilterString;
	}
}
