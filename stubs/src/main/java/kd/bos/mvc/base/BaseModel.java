// Stand-in for the platform's BaseModel: the data model of a base data page, a bill model of its own kind.
package kd.bos.mvc.base;

import java.util.Map;

import kd.bos.mvc.bill.BillModel;

public class BaseModel extends BillModel {

	public BaseModel(String entityNumber, String pageId, Map<Class<?>, Object> services, String appId,
			String permissionItem) {
		super(entityNumber, pageId, services, appId, permissionItem);
	}
}
