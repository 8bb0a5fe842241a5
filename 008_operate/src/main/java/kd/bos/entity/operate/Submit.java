package kd.bos.entity.operate;

/**
 * Submit: like a save, the bill goes to the operation service as it stands (a new bill gets its key
 * there); the service moves it to the submitted status.
 */
public class Submit extends Save {
}
