package kd.bos.form;

import kd.bos.form.control.Control;

/**
 * Base of the controls that carry hints (field editors, the attachment panel).
 */
public class TipsSupport extends Control {
}
