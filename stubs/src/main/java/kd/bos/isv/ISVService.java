// Stand-in for the platform's ISVService: the registered developer, kept in the table T_BAS_ISV
// (FISVID, FNAME, FTYPE, FREGID); developer licences are issued and signed by the maker, so none is read or signed here.
package kd.bos.isv;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ISVInfo;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;

public class ISVService {

	private ISVService() {
	}

	/** The registered developer; one with an empty identifier when none is registered. */
	public static ISVInfo getISVInfo() {
		ISVInfo info = DB.query(DBRoute.meta, "select FISVID, FNAME, FTYPE, FREGID from T_BAS_ISV", rs -> {
			if (!rs.next()) {
				return null;
			}
			ISVInfo isv = new ISVInfo();
			isv.setId(rs.getString(1));
			isv.setName(rs.getString(2));
			isv.setType(rs.getString(3));
			isv.setIsvId(rs.getString(4));
			return isv;
		});
		if (info == null) {
			info = new ISVInfo();
			info.setId("");
		}
		return info;
	}

	/** Registers the developer; false when one is registered already. */
	public static synchronized boolean save(ISVInfo isv) {
		Integer count = DB.query(DBRoute.meta, "select count(1) from T_BAS_ISV", rs -> rs.next() ? rs.getInt(1) : 0);
		if (count != null && count > 0) {
			return false;
		}
		DB.execute(DBRoute.meta, "insert into T_BAS_ISV (FISVID, FNAME, FTYPE, FREGID) values (?, ?, ?, ?)",
				new Object[] { isv.getId(), isv.getName(), isv.getType(), isv.getIsvId() });
		return true;
	}

	/** A developer licence can be verified only with the maker's key, which is not here: every licence is refused. */
	public static Map<String, String> decode(String isvLicense) {
		throw new KDBizException(BosErrorCode.bOS,
				ResManager.loadKDString("无法验证开发商资质。", "ISVService_0", "bos-isv"));
	}

	/** The developer's signature of a form; there is no developer licence to sign with, so none. */
	public static String getIsvSign(String formNumber) {
		return null;
	}
}
