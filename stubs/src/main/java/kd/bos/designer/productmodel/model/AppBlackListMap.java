// Stand-in for the platform's AppBlackListMap: blacklisted apps by id, as read back from JSON.
package kd.bos.designer.productmodel.model;

import java.util.HashMap;

public class AppBlackListMap extends HashMap<String, AppBlackListInfo> {

	private static final long serialVersionUID = 1L;
}
