// Stand-in for the platform's EarlyWarnDcBinder: the serialization binder of early warning schemes.
package kd.bos.entity.earlywarn.warn;

import kd.bos.dataentity.serialization.DcBinder;

public class EarlyWarnDcBinder extends DcBinder {
}
