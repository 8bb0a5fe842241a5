package kd.bos.mvc.bill;

import kd.bos.bill.IMobileBillView;

/**
 * The view of a bill page on a mobile client: a bill view that operations can tell apart from the
 * one on a PC.
 */
public class MobileBillView extends BillView implements IMobileBillView {
}
