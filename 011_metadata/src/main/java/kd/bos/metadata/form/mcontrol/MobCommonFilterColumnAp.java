package kd.bos.metadata.form.mcontrol;

import kd.bos.metadata.filter.CommonFilterColumnAp;

/**
 * A column of a mobile list's filter panel.
 */
public class MobCommonFilterColumnAp extends CommonFilterColumnAp {
}
