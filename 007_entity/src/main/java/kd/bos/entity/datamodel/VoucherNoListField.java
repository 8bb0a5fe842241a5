/*
 * Adds no behaviour; only its type sets it apart.
 */
package kd.bos.entity.datamodel;

/**
 * 凭证号列表列：显示单据生成的凭证号，不是单据上的字段，不选为主键
 */
public class VoucherNoListField extends ListField {

	public VoucherNoListField(String key) {
		super(key);
	}
}
