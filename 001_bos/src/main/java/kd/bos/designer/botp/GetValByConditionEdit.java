package kd.bos.designer.botp;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * The editor of a field's values taken by condition (botp_getvalbycondition).
 */
public class GetValByConditionEdit extends AbstractFormPlugin {
	public static final String FormId_ValByCondition = "botp_getvalbycondition";
}
