package kd.bos.entity.operate;

/**
 * Unaudit: the operation service takes the audit off the saved bills.
 */
public class UnAudit extends DefaultEntityOperate {
}
