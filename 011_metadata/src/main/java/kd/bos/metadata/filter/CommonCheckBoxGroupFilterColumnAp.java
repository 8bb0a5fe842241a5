package kd.bos.metadata.filter;

/**
 * A group of the common filter that holds a check box column: the field dropped onto the filter
 * grid shows its values as check boxes inside the group.
 */
public class CommonCheckBoxGroupFilterColumnAp extends CommonFilterColumnAp {
}
