package kd.bos.form.operate.listop;

/**
 * Moves a bill page to the bill after the one shown, among those it was opened with from a list.
 */
public class Next extends Last {

	@Override
	protected int getTargetIndex(int index, int count) {
		return index + 1;
	}
}
