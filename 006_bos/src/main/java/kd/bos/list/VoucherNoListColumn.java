package kd.bos.list;

/**
 * The column that numbers the vouchers of a list; it shows no field of the entity.
 */
public class VoucherNoListColumn extends ListColumn {

	@Override
	public String getListFieldKey() {
		return getKey();
	}
}
