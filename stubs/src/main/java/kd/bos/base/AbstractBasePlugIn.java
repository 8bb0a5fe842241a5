// Stand-in for the platform's AbstractBasePlugIn: the base of the plug-ins of a base data page.
package kd.bos.base;

import kd.bos.bill.AbstractBillPlugIn;

public abstract class AbstractBasePlugIn extends AbstractBillPlugIn {
}
