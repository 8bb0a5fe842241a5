/*
 * A segmented control that passes a selected segment value to registered listeners. Server code
 * can also set the active segment on the client through invokeControlMethod.
 */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.events.SegmentedControlSelectEvent;
import kd.bos.form.control.events.SegmentedControlSelectListener;
import kd.bos.script.annotations.KSMethod;

public class SegmentedControl extends Control {
    /**
     * Created on the first registration. While it is null, no listener has been added and
     * selectSegment notifies no one.
     */
    private List<SegmentedControlSelectListener> segmentedControlSelectListeners;

    @KSMethod
    public void addSegmentedControlSelectListener(SegmentedControlSelectListener segmentedControlSelectListener) {
        if (this.segmentedControlSelectListeners == null) {
            segmentedControlSelectListeners = new ArrayList<>(10);
        }
        this.segmentedControlSelectListeners.add(segmentedControlSelectListener);
    }

    @KSMethod
    public void selectSegment(String value) {
        // A single event is shared by all listeners, which are called in the order they were
        // added.
        SegmentedControlSelectEvent event = new SegmentedControlSelectEvent(this, value);
        if (segmentedControlSelectListeners != null) {
            for (SegmentedControlSelectListener l : segmentedControlSelectListeners) {
                l.segmentedControlSelected(event);
            }
        }
    }

    @KSMethod
    public void setActiveSegment(String value) {
        IClientViewProxy clientViewProxy = view.getService(IClientViewProxy.class);
        clientViewProxy.invokeControlMethod(this.getKey(), "setActiveSegment", value);
    }
}
