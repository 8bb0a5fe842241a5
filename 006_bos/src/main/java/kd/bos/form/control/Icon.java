package kd.bos.form.control;

import kd.bos.script.annotations.KSObject;

/**
 * An icon: a click or an upload tells the control's listeners.
 */
@KSObject
public class Icon extends Control {
}
