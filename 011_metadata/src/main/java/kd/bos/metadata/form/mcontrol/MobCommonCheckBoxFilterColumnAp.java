/*
 * Mobile variant of the common check-box filter column settings; it adds nothing beyond its own
 * serial version ID.
 */
package kd.bos.metadata.form.mcontrol;

import kd.bos.metadata.filter.CommonCheckBoxFilterColumnAp;

/**
 * @Description       单复通用业务字段过滤条件配置类
 */
public class MobCommonCheckBoxFilterColumnAp extends CommonCheckBoxFilterColumnAp {

    private static final long serialVersionUID = -805025584322075804L;

}
