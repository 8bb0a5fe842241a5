package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.Map;

/**
 * A property of a designer item was acted on: the item, the kind of metadata it belongs to, the
 * property and the parameters the designer sent with it.
 */
public class PropertyEvent extends EventObject {

	private static final long serialVersionUID = 3524016021582230477L;

	private final String itemId;
	private final String metaType;
	private final String propertName;
	private final Map<String, Object> param;

	public PropertyEvent(Object source, String itemId, String metaType, String propertName, Map<String, Object> param) {
		super(source);
		this.itemId = itemId;
		this.metaType = metaType;
		this.propertName = propertName;
		this.param = param;
	}

	public String getItemId() {
		return itemId;
	}

	public String getMetaType() {
		return metaType;
	}

	public String getPropertName() {
		return propertName;
	}

	public Map<String, Object> getParam() {
		return param;
	}
}
