package kd.bos.service.botp.track.getvaluemode;

import kd.bos.entity.formula.BOSExpressionContext;
import kd.bos.entity.formula.OutValue;

/**
 * The expression context of write-back formulas: a variable is read from the current row model,
 * and the caller's replace function may put another value in its place.
 */
public class WBExpressionContext extends BOSExpressionContext {

	private ReplaceVerValue replaceFunc = new ReplaceVerValue() {
	};

	public WBExpressionContext() {
		super(null);
	}

	public ReplaceVerValue getReplaceFunc() {
		return replaceFunc;
	}

	public void setReplaceFunc(ReplaceVerValue replaceFunc) {
		this.replaceFunc = replaceFunc;
	}

	@Override
	public Boolean tryGetValue(String var, OutValue<Object> value) {
		if (!super.tryGetValue(var, value)) {
			return false;
		}
		value.set(replaceFunc.replace(getRowDataModel(), var, value.get()));
		return true;
	}
}
