package kd.bos.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.ConvertBill;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertPath;
import kd.bos.entity.botp.runtime.TableDefine;

/**
 * 业务流程数据读取：实体各表（主表、分录表）的表定义
 */
public class ConvertDataService {

	/** 实体的主表（entityKey 为实体编码时）或分录表的表定义 */
	public TableDefine loadTableDefine(String entityNumber, String entityKey) {
		return EntityMetadataCache.loadTableDefine(entityNumber, entityKey);
	}

	public TableDefine loadTableDefine(Long tableId) {
		return EntityMetadataCache.loadTableDefine(tableId);
	}

	/** The ids of the convert rules of an app. */
	public List<String> loadConvertRuleIdsByAppId(String appId) {
		return DB.query(DBRoute.meta, "SELECT FID FROM T_BOTP_ConvertRule WHERE FBIZAPPID = ?", new Object[] { appId },
				rs -> {
					List<String> ids = new ArrayList<>();
					while (rs.next()) {
						ids.add(rs.getString(1));
					}
					return ids;
				});
	}

	/** Each pair of source and target bill that some convert rule joins, once. */
	public List<ConvertPath> loadAllConvertPaths() {
		return DB.query(DBRoute.meta, "SELECT DISTINCT FSOURCEENTITYNUMBER, FTARGETENTITYNUMBER FROM T_BOTP_ConvertRule",
				rs -> {
					List<ConvertPath> paths = new ArrayList<>();
					while (rs.next()) {
						paths.add(new ConvertPath(rs.getString(1), rs.getString(2)));
					}
					return paths;
				});
	}

	/**
	 * The bills the bill can reach by conversion rules: the targets it pushes to, or, for a draw, the
	 * sources it draws from.
	 */
	public List<ConvertBill> loadConvertBills(String entityNumber, ConvertOpType opType) {
		boolean draw = opType == ConvertOpType.Draw || opType == ConvertOpType.BeforeDraw;
		String sql = draw
				? "SELECT DISTINCT FSOURCEENTITYNUMBER FROM T_BOTP_ConvertRule WHERE FTARGETENTITYNUMBER = ?"
				: "SELECT DISTINCT FTARGETENTITYNUMBER FROM T_BOTP_ConvertRule WHERE FSOURCEENTITYNUMBER = ?";
		return DB.query(DBRoute.meta, sql, new Object[] { entityNumber }, rs -> {
			List<ConvertBill> bills = new ArrayList<>();
			while (rs.next()) {
				ConvertBill bill = new ConvertBill();
				bill.setEntityNumber(rs.getString(1));
				bill.setEntityName(rs.getString(1));
				bills.add(bill);
			}
			return bills;
		});
	}
}
