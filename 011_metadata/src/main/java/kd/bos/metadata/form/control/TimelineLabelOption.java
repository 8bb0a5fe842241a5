package kd.bos.metadata.form.control;

/**
 * Design-time label (title and description) of a timeline node; the same as the runtime option.
 */
public class TimelineLabelOption extends kd.bos.form.control.TimelineLabelOption {
}
