// Stand-in for the platform's WarnScheduleDcBinder: the serialization binder of early warning schedules.
package kd.bos.entity.earlywarn.warnschedule;

import kd.bos.dataentity.serialization.DcBinder;

public class WarnScheduleDcBinder extends DcBinder {
}
