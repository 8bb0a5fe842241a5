package kd.bos.form.operate.listop;

/**
 * Moves a bill page to the bill before the one shown, among those it was opened with from a list.
 */
public class Previous extends First {

	@Override
	protected int getTargetIndex(int index, int count) {
		return index - 1;
	}
}
