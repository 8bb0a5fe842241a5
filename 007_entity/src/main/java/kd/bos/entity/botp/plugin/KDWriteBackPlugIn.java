package kd.bos.entity.botp.plugin;

import kd.bos.script.annotations.KSObject;

/**
 * 反写脚本插件的基类
 */
@KSObject
public class KDWriteBackPlugIn extends AbstractWriteBackPlugIn {
}
