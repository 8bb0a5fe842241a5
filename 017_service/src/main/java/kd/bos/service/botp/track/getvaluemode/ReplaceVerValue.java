package kd.bos.service.botp.track.getvaluemode;

import kd.bos.entity.formula.RowDataModel;

/**
 * Lets a caller put its own value in place of the one read for a variable of a formula; by default
 * the value read is kept.
 */
public interface ReplaceVerValue {

	default Object replace(RowDataModel rowDataModel, String var, Object value) {
		return value;
	}
}
