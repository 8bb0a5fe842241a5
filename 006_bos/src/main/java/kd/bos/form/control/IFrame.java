package kd.bos.form.control;

/**
 * A control that shows another page, by its address, inside the form.
 */
public class IFrame extends Control {
}
