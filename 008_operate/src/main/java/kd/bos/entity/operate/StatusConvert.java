package kd.bos.entity.operate;

/**
 * Status conversion (also enable and disable): the operation service moves the saved bills to the
 * status that the operation's metadata names.
 */
public class StatusConvert extends DefaultEntityOperate {
}
