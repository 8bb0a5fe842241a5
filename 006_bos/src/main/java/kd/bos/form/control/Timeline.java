/*
 * A timeline control that stores its option list as a metadata property, sends option lists to the
 * client as maps, and turns client click data into TimelineEvent notifications. updateTimelineArgs
 * copies index, timeline and type from the incoming map into TimelineClickArgs and notifies each
 * listener added through addTimelineListener.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.TimelineEvent;
import kd.bos.form.control.events.TimelineListener;
import kd.bos.script.annotations.KSMethod;

public class Timeline extends Control {
	private List<TimelineOption> timelineOptions = new ArrayList<TimelineOption>();
	/**
	 * Null until the first addTimelineListener call. Until then, updateTimelineArgs builds the
	 * event but notifies no one.
	 */
	private List<TimelineListener> timelineListeners;
	
	@KSMethod
	public void addTimelineListener(TimelineListener timelineListener){
		if(timelineListeners == null){
			timelineListeners = new ArrayList<TimelineListener>();
		}
		this.timelineListeners.add(timelineListener);
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = TimelineOption.class)
	public List<TimelineOption> getTimelineOptions() {
		return timelineOptions;
	}

	public void setTimelineOptions(List<TimelineOption> timelineOptions) {
		this.timelineOptions = timelineOptions;
	}
	
	@KSMethod
	public void setClientTimelineOptions(List<TimelineOption> timelineOptions) {
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		clientViewProxy.invokeControlMethod(this.getKey(), "setTimelineOptions",
				timelineOptions.stream().map(TimelineOption::toMap).collect(Collectors.toList()));
	}
	
	public void updateTimelineArgs(Map<String,Object> map) {
		TimelineEvent event = new TimelineEvent(this);
		TimelineClickArgs args = new TimelineClickArgs();
		// The casts require index to be an Integer, and timeline and type to be Strings. Any other
		// type throws ClassCastException before a listener runs.
		args.setIndex((Integer) map.get("index"));
		args.setTimeline((String) map.get("timeline"));
		args.setType((String) map.get("type"));
		
		event.setArgs(args);
		if(this.timelineListeners != null){
			for(TimelineListener t : this.timelineListeners){
				t.update(event);
			}
		}
	}
	
}
