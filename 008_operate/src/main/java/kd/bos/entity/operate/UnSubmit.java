package kd.bos.entity.operate;

/**
 * Unsubmit: takes the saved bills back from the submitted status in the operation service.
 */
public class UnSubmit extends DefaultEntityOperate {
}
