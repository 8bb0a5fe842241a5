// Stand-in for the platform's UnitTestService: no unit tests are kept here, so a page of the metadata store may be checked in to SVN and an unknown page may not.
package kd.bos.devportal.api;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class UnitTestServiceImpl {

	/** {code: "0", msg: ""} when the page may be checked in, else code "1" and why not. */
	public String checkInStatus(String formId) {
		boolean known = DB.query(DBRoute.meta, "SELECT 1 FROM T_META_FORMDESIGN WHERE FID = ?", new Object[] { formId },
				rs -> rs.next());
		JSONObject status = new JSONObject();
		status.put("code", known ? "0" : "1");
		status.put("msg", known ? "" : String.format(ResManager.loadKDString("页面%s不存在。", "UnitTestServiceImpl_0",
				"bos-devportal"), formId));
		return status.toJSONString();
	}
}
