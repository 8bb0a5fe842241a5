package kd.bos.form.control;

/**
 * What was clicked on a timeline: the index of the node, its timeline text and the part clicked.
 */
public class TimelineClickArgs {

	private Integer index;

	private String timeline;

	private String type;

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	public String getTimeline() {
		return timeline;
	}

	public void setTimeline(String timeline) {
		this.timeline = timeline;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
