/*
 * A primary key property with String values stored as VARCHAR. Both constructors default the value
 * to an empty string, new keys come from DB.genStringId, and the estimated length is 36.
 */
package kd.bos.entity.property;

import java.sql.Types;

import kd.bos.db.DB;
import kd.bos.script.annotations.KSObject;

/**
 * 字符串主键属性
 */
@KSObject
public class VarcharProp extends PKFieldProp {

	private static final long serialVersionUID = 2962815573212051337L;

	public VarcharProp() {
		super();
		this._defaultValue = "";
	}

	public VarcharProp(boolean isrefId) {
		super(isrefId);
		this._defaultValue = "";
	}

	@Override
	public Class<?> getPropertyType() {
		return String.class;
	}

	@Override
	public int getDbType() {
		return Types.VARCHAR;
	}

	@Override
	public Object genPKValue() {
		return DB.genStringId("");
	}

	@Override
	public long getEstimatedLen() {
		return 36;
	}
}
