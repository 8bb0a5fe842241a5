package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

/**
 * 空操作：只经过表单操作的公共处理（操作前后事件），自身不做任何事，供插件在操作事件中自行处理
 */
public class Donothing extends FormOperate {
}
