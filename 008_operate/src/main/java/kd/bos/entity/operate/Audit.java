package kd.bos.entity.operate;

/**
 * Audit: the operation service audits the saved bills.
 */
public class Audit extends DefaultEntityOperate {
}
