package kd.bos.entity.operate;

/**
 * Invalid: the operation service marks the saved bills invalid.
 */
public class Invalid extends DefaultEntityOperate {
}
