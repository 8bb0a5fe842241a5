/*
 * Describes a timeline control's design-time settings and turns them into two outputs.
 * createControl writes them into the map the client renders, under keys such as "sk" and
 * "timelineOptions". setRuntimeSimpleProperties copies the option list onto the runtime Timeline
 * that createRuntimeControl builds. Each TimelineOption is converted separately for each output:
 * into a map via toMap for the client, and into the runtime form-control option classes for the
 * server.
 */
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.control.Timeline;
import kd.bos.metadata.form.ControlAp;

public class TimelineAp extends ControlAp<Timeline> {

	private static final long serialVersionUID = -4231436393057911422L;
	private static final int DEFAULT_ARRAY_SIZE = 10;
	private String axisPosition = "left";
	/**
	 * Starts empty with room for ten entries, and the setter replaces the whole list. A null list
	 * makes both createControl and setRuntimeSimpleProperties throw a NullPointerException when
	 * they call stream().
	 */
	private List<TimelineOption> timelineOptions = new ArrayList<>(DEFAULT_ARRAY_SIZE);
	private int titleLine;
	private int descriptionLine;
	/**
	 * Goes to the client under the short key "sk", not under its own name.
	 */
	private int shrink = 0;

	@SimplePropertyAttribute
	@DefaultValueAttribute("0")
	public int getTitleLine() {
		return titleLine;
	}

	public void setTitleLine(int titleLine) {
		this.titleLine = titleLine;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("left")
	public String getAxisPosition() {
		return axisPosition;
	}

	public void setAxisPosition(String axisPosition) {
		this.axisPosition = axisPosition;
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = TimelineOption.class)
	public List<TimelineOption> getTimelineOptions() {
		return timelineOptions;
	}

	public void setTimelineOptions(List<TimelineOption> timelineOptions) {
		this.timelineOptions = timelineOptions;
	}

	@SimplePropertyAttribute
	@DefaultValueAttribute("0")
	public int getDescriptionLine() {
		return descriptionLine;
	}

	public void setDescriptionLine(int descriptionLine) {
		this.descriptionLine = descriptionLine;
	}

	@Override
	@SimplePropertyAttribute
	public int getShrink() {
		return shrink;
	}

	@Override
	public void setShrink(int shrink) {
		this.shrink = shrink;
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "timeline");
		ctl.put("sk", this.shrink);
		ctl.put("axisPosition", this.axisPosition);
		ctl.put("timelineOptions",
				this.timelineOptions.stream().map(TimelineOption::toMap).collect(Collectors.toList()));
		ctl.put("titleLine", this.titleLine);
		ctl.put("descriptionLine", this.descriptionLine);
		return ctl;
	}

	@Override
	protected Timeline createRuntimeControl() {
		return new Timeline();
	}

	@Override
	protected void setRuntimeSimpleProperties(Timeline ctl) {
		// Rebuilds each metadata option as a runtime TimelineOption from the title and description
		// of its label and its content. An option whose label or content is null throws a
		// NullPointerException here.
		ctl.setTimelineOptions(this.timelineOptions.stream().map(s -> {
			TimelineContentOption content = s.getContent();
			TimelineLabelOption label = s.getLabel();
			return new kd.bos.form.control.TimelineOption(
					new kd.bos.form.control.TimelineLabelOption(label.getTitle(), label.getDescription()),
					new kd.bos.form.control.TimelineContentOption(content.getTitle(), content.getDescription()));
		}).collect(Collectors.toList()));
		super.setRuntimeSimpleProperties(ctl);
	}
}
