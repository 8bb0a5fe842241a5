package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;

/**
 * 单据的凭证：列表的凭证号列与联查凭证。凭证由总账应用生成并保存，总账应用不在本代码中
 */
class VoucherNoUtil {

	private static final String VOUCHER_FORM_ID = "gl_voucher";

	private VoucherNoUtil() {
	}

	/** Opens the vouchers of the bill; the voucher list is told the source bill by its custom parameters. */
	static void traceVoucher(String pkId, IFormView view, String entityTypeId) {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId(VOUCHER_FORM_ID);
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		parameter.setCustomParam("sourcebilltype", entityTypeId);
		parameter.setCustomParam("sourcebillid", pkId);
		view.showForm(parameter);
	}

	/**
	 * Fills the voucher number column of the page. The vouchers are kept by the general ledger
	 * app, which is not part of this code, so the column stays empty.
	 */
	static void fillVoucherNo(DynamicObjectCollection pageData, List<AbstractColumnDesc> cols, String entityId) {
	}
}
