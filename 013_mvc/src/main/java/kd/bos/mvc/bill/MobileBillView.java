package kd.bos.mvc.bill;

import kd.bos.bill.IMobileBillView;
import kd.bos.mvc.form.MobileViewActions;

/**
 * The view of a bill page on a mobile client: a bill view that operations can tell apart from the
 * one on a PC, and a mobile view, as a mobile form's.
 */
public class MobileBillView extends BillView implements IMobileBillView, MobileViewActions {
}
