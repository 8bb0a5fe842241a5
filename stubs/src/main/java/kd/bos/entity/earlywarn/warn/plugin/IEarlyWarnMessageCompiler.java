// Stand-in for the platform's IEarlyWarnMessageCompiler: the plug-in that fills an early warning's message templates.
package kd.bos.entity.earlywarn.warn.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;

public interface IEarlyWarnMessageCompiler {

	/** The message about one row, its macros (fields) filled from the row. */
	String getSingleMessage(String expression, List<String> fields, DynamicObject data, EarlyWarnContext context);

	/** The one message about all rows, its macros filled from the run. */
	String getMergeMessage(String expression, List<String> fields, EarlyWarnContext context);
}
