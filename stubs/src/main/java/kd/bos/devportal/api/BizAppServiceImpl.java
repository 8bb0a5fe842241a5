// Stand-in for the platform's BizAppService implementation: answers from the app, cloud and form metadata in the embedded database.
package kd.bos.devportal.api;

import com.alibaba.fastjson.JSONObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

public class BizAppServiceImpl implements BizAppService {

	@Override
	public String getAppIdByFormNum(String formNumber) {
		return BizAppServiceHelp.getAppIdByFormNum(formNumber);
	}

	@Override
	public String getAppIdByAppNumber(String appNumber) {
		return BizAppServiceHelp.getAppIdByAppNumber(appNumber);
	}

	/** The app of the form's design row. */
	public String getAppIdByFormId(String formId) {
		return DB.query(DBRoute.meta, "SELECT FBIZAPPID FROM T_META_FORMDESIGN WHERE FID = ?", new Object[] { formId },
				rs -> rs.next() ? rs.getString(1) : null);
	}

	public String getAppNumberByAppId(String appId) {
		return MetadataDao.getAppNumberByAppId(appId);
	}

	public String getSVNPathByAppId(String appId) {
		return BizAppServiceHelp.getSVNPathByAppId(appId);
	}

	/** The cloud's row as a JSON object (id, number, isv, seq, visible); null for an unknown cloud. */
	public String getCloudInfoById(String cloudId) {
		return DB.query(DBRoute.meta, "SELECT FID, FNUMBER, FISV, FSEQ, FVISIBLE FROM T_META_BIZCLOUD WHERE FID = ?",
				new Object[] { cloudId }, rs -> {
					if (!rs.next()) {
						return null;
					}
					JSONObject cloud = new JSONObject();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						cloud.put(rs.getMetaData().getColumnLabel(i).substring(1).toLowerCase(), rs.getObject(i));
					}
					return cloud.toJSONString();
				});
	}
}
