package kd.bos.metadata.form;

/**
 * A control's border, a CSS border value (such as "1px solid #ddd") a side.
 */
public class Border extends Sides {
}
