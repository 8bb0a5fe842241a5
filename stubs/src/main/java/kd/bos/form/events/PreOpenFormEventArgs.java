// Stand-in for the platform's PreOpenFormEventArgs: lets plug-ins refuse to open a form, with a message; the source is the show parameter.
package kd.bos.form.events;

import java.util.EventObject;

public class PreOpenFormEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private boolean cancel;
	private String cancelMessage;

	public PreOpenFormEventArgs(Object source) {
		super(source);
	}

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public String getCancelMessage() {
		return cancelMessage;
	}

	public void setCancelMessage(String cancelMessage) {
		this.cancelMessage = cancelMessage;
	}
}
