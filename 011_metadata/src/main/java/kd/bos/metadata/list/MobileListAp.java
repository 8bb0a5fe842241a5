package kd.bos.metadata.list;

/**
 * The list control of a mobile list form.
 */
public class MobileListAp extends BillListAp {
}
