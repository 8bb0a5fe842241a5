package kd.bos.entity.operate;

/**
 * Valid: the operation service makes the saved bills valid again.
 */
public class Valid extends DefaultEntityOperate {
}
