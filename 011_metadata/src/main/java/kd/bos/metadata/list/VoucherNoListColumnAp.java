/*
 * Its only behaviour is building a VoucherNoListColumn as the runtime control.
 */
package kd.bos.metadata.list;

import kd.bos.list.VoucherNoListColumn;
import kd.bos.metadata.form.ControlAp;

public class VoucherNoListColumnAp extends ControlAp<VoucherNoListColumn> {
	private static final long serialVersionUID = 6333375261520799610L;

	@Override
	protected VoucherNoListColumn createRuntimeControl() {

		return new VoucherNoListColumn();
	}
}
