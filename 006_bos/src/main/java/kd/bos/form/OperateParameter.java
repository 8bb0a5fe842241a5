package kd.bos.form;

/**
 * Where an operation invoked from a form comes from: the name of the source (a control) and the
 * event that started it.
 */
public class OperateParameter {

	private String sourceName;

	private Object sourceEvent;

	public OperateParameter() {
	}

	public OperateParameter(String sourceName, Object sourceEvent) {
		this.sourceName = sourceName;
		this.sourceEvent = sourceEvent;
	}

	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public Object getSourceEvent() {
		return sourceEvent;
	}

	public void setSourceEvent(Object sourceEvent) {
		this.sourceEvent = sourceEvent;
	}
}
