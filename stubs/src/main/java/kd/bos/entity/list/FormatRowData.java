// Stand-in for the platform's FormatRowData: the formatted cells of one exported list row.
package kd.bos.entity.list;

import java.util.ArrayList;

public class FormatRowData extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;
}
