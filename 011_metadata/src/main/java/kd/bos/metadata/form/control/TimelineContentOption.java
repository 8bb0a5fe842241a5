package kd.bos.metadata.form.control;

/**
 * Design-time content (title and description) of a timeline node; the same as the runtime option.
 */
public class TimelineContentOption extends kd.bos.form.control.TimelineContentOption {
}
