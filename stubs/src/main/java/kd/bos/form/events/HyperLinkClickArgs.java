// Stand-in for the platform's HyperLinkClickArgs: hands a list hyperlink click to list plug-ins, which may cancel the list's own handling.
package kd.bos.form.events;

import java.util.EventObject;

public class HyperLinkClickArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final transient HyperLinkClickEvent hyperLinkClickEvent;
	private boolean cancel;

	public HyperLinkClickArgs(HyperLinkClickEvent hyperLinkClickEvent, boolean cancel) {
		super(hyperLinkClickEvent.getSource());
		this.hyperLinkClickEvent = hyperLinkClickEvent;
		this.cancel = cancel;
	}

	public HyperLinkClickEvent getHyperLinkClickEvent() {
		return hyperLinkClickEvent;
	}

	public String getFieldName() {
		return hyperLinkClickEvent.getFieldName();
	}

	public int getRowIndex() {
		return hyperLinkClickEvent.getRowIndex();
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
