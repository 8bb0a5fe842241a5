package kd.bos.form.control;

import kd.bos.form.container.Container;

/**
 * A list of images shown side by side, each with its caption.
 */
public class ImageList extends Container {
}
