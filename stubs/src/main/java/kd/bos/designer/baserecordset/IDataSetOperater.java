// Stand-in for the platform's IDataSetOperater: exports the data rows of a form and checks them in to its library.
package kd.bos.designer.baserecordset;

import java.util.Map;

public interface IDataSetOperater {

	/** Writes the form's data to a file in the folder; the result holds "retcode" ("0" when done) and "message". */
	Map<String, Object> expBaseData(String path);

	/** Checks the form's data in; the result holds "retcode", "message" and "subsystem". */
	Map<String, Object> commitBaseDataToSvn();
}
