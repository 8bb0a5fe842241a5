/*
 * ORM-mapped row of t_bas_schemeshareuser whose own key is FPKID, so FID is an ordinary column:
 * several rows, one per user, can carry the same FID value, and all three ids are primitive longs
 * that default to 0.
 */
package kd.bos.entity.filter;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * 过滤方案分享给的用户：一位用户一行，FID 为其分享记录
 */
@DataEntityTypeAttribute(tableName = "t_bas_schemeshareuser")
public class SchemeShareUser {

	private long pkId;
	private long id;
	private long userId;

	@SimplePropertyAttribute(alias = "FPKID", isPrimaryKey = true)
	public long getPkId() {
		return pkId;
	}

	public void setPkId(long pkId) {
		this.pkId = pkId;
	}

	@SimplePropertyAttribute(alias = "FID")
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@SimplePropertyAttribute(alias = "FUSERID")
	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
}
