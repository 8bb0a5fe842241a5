// Stand-in for the platform's OpExistChecker: tells whether the entity holds an operation of a type, and says so on the page when it doesn't.
package kd.bos.svc.util;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IFormView;

public class OpExistChecker {

	private OpExistChecker() {
	}

	public static Boolean check(String entityId, String opType, IFormView view) {
		List<Map<String, Object>> operates = EntityMetadataCache.getDataEntityOperate(entityId);
		if (operates != null) {
			for (Map<String, Object> operate : operates) {
				if (opType != null && opType.equals(operate.get("type"))) {
					return Boolean.TRUE;
				}
			}
		}
		view.showErrorNotification(String.format(ResManager.loadKDString("当前页面没有类型为“%s”的操作。",
				"OpExistChecker_0", "bos-svc", new Object[0]), opType));
		return Boolean.FALSE;
	}
}
