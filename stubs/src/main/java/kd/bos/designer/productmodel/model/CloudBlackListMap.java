// Stand-in for the platform's CloudBlackListMap: blacklisted clouds by id, as read back from JSON.
package kd.bos.designer.productmodel.model;

import java.util.HashMap;

public class CloudBlackListMap extends HashMap<String, CloudBlackListInfo> {

	private static final long serialVersionUID = 1L;
}
