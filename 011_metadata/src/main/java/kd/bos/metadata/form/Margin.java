package kd.bos.metadata.form;

/**
 * Space outside a control's border, a CSS length a side.
 */
public class Margin extends Sides {
}
