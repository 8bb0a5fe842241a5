package kd.bos.metadata.form.mcontrol;

/**
 * A date column of a mobile list's filter panel.
 */
public class MobCommonDateFilterColumnAp extends MobCommonFilterColumnAp {
}
