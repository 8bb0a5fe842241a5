package kd.bos.entity.botp.plugin;

import kd.bos.script.annotations.KSObject;

/**
 * 转换脚本插件的基类
 */
@KSObject
public class KDConvertPlugIn extends AbstractConvertPlugIn {
}
