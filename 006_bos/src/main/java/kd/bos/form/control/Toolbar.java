package kd.bos.form.control;

import kd.bos.form.container.Container;

/**
 * A bar of buttons and menu items.
 */
public class Toolbar extends Container {
}
