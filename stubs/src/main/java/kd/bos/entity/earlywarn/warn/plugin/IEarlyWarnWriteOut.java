// Stand-in for the platform's IEarlyWarnWriteOut: the plug-in that writes the rows of an early warning out.
package kd.bos.entity.earlywarn.warn.plugin;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.EarlyWarnContext;

public interface IEarlyWarnWriteOut {

	void writeOut(DynamicObjectCollection dataList, EarlyWarnContext context);
}
