package kd.bos.form.operate.listop;

import kd.bos.dataentity.resource.ResManager;

/**
 * Moves a bill page to the last of the bills it was opened with from a list.
 */
public class Last extends First {

	@Override
	protected int getTargetIndex(int index, int count) {
		return count - 1;
	}

	@Override
	protected String getNoMoreMessage() {
		return ResManager.loadKDString("已经是最后一张单据。", "Last_0", "bos-form-core", new Object[0]);
	}
}
