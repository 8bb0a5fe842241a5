package kd.bos.list;

/**
 * The column of a list that holds the operation links of each row; it shows no field of the
 * entity.
 */
public class ListOperationColumn extends ListColumn {

	@Override
	public String getListFieldKey() {
		return getKey();
	}

	@Override
	protected String getBizType() {
		return "operation";
	}
}
