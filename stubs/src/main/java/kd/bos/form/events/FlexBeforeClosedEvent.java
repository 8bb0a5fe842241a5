// Stand-in for the platform's FlexBeforeClosedEvent: lets plug-ins keep the flex field panel open; names the flex field and its base data.
package kd.bos.form.events;

import java.util.EventObject;

public class FlexBeforeClosedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private String basedataKey;
	private String flexKey;
	private boolean cancel;

	public FlexBeforeClosedEvent(Object source) {
		super(source);
	}

	public String getBasedataKey() {
		return basedataKey;
	}

	public void setBasedataKey(String basedataKey) {
		this.basedataKey = basedataKey;
	}

	public String getFlexKey() {
		return flexKey;
	}

	public void setFlexKey(String flexKey) {
		this.flexKey = flexKey;
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
