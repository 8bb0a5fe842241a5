package kd.bos.form.control;

import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ca.CertInfo;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;

/**
 * A bar of buttons and menu items.
 */
public class Toolbar extends Container {

	private CertInfo certInfo;

	/** The certificate the client read from the user's key with the last item click; null without one. */
	public CertInfo getCertInfo() {
		return certInfo;
	}

	/**
	 * An item was clicked: the arguments hold "itemKey", "operationKey" and, when the client read
	 * the user's certificate, "certInfo" (publicKey, serialNumber, certName, issuer...). The listeners
	 * may cancel in beforeItemClick; otherwise each is told, and the item's operation, when it has
	 * one, runs on the page.
	 */
	public void itemClick(Map<String, Object> args) {
		Object cert = args.get("certInfo");
		certInfo = cert instanceof Map ? SerializationUtils.fromJsonString(SerializationUtils.toJsonString(cert), CertInfo.class) : null;
		BeforeItemClickEvent before = new BeforeItemClickEvent(this, (String) args.get("itemKey"),
				(String) args.get("operationKey"));
		for (ItemClickListener listener : itemClickListeners) {
			listener.beforeItemClick(before);
		}
		if (before.isCancel()) {
			return;
		}
		ItemClickEvent evt = new ItemClickEvent(this, args);
		for (ItemClickListener listener : itemClickListeners) {
			listener.itemClick(evt);
		}
		if (StringUtils.isNotBlank(before.getOperationKey())) {
			getView().invokeOperation(before.getOperationKey());
		}
	}
}
