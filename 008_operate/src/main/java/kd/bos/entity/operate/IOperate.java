package kd.bos.entity.operate;

/**
 * An operation a form offers, as its metadata makes it.
 */
public interface IOperate {
}
