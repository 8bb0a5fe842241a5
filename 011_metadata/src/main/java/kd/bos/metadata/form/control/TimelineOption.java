package kd.bos.metadata.form.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;

/**
 * Design-time node of a timeline: its label and its content.
 */
public class TimelineOption {

	private TimelineLabelOption label;
	private TimelineContentOption content;

	@ComplexPropertyAttribute
	public TimelineLabelOption getLabel() {
		return label;
	}

	public void setLabel(TimelineLabelOption label) {
		this.label = label;
	}

	@ComplexPropertyAttribute
	public TimelineContentOption getContent() {
		return content;
	}

	public void setContent(TimelineContentOption content) {
		this.content = content;
	}

	/**
	 * The node for the client: the label and the content, each as a map.
	 */
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>(4);
		map.put("label", label == null ? null : label.toMap());
		map.put("content", content == null ? null : content.toMap());
		return map;
	}
}
