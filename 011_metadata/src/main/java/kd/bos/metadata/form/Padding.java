package kd.bos.metadata.form;

/**
 * Space between a control's border and its content, a CSS length a side.
 */
public class Padding extends Sides {
}
