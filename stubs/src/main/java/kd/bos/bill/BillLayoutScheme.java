// Stand-in for the platform's BillLayoutScheme: the layout a bill page shows for its org and bill type, and the parameters to reopen the page in it.
package kd.bos.bill;

import java.util.HashMap;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.bill.BillLayoutParameter;
import kd.bos.entity.bill.BillLayoutSchemeAssignEntity;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;

public class BillLayoutScheme {

	/** The form the page was first opened with, before any layout switch. */
	public static final String ORIGINAL_FORM_ID = "KD_LAYOUT_ORIGINALFORMID";

	private final BillShowParameter showParameter;
	private final BillLayoutParameter layoutValue;
	private BillLayoutSchemeAssignEntity layoutScheme;
	private boolean loaded;

	/** The model is the bill's; the scheme is chosen by the layout value alone. */
	public BillLayoutScheme(IBillModel model, BillShowParameter showParameter, BillLayoutParameter layoutValue) {
		this.showParameter = showParameter;
		this.layoutValue = layoutValue;
	}

	public BillLayoutParameter getLayoutValue() {
		return layoutValue;
	}

	/** The scheme assigned for the org and bill type of the layout value; null when none. */
	public BillLayoutSchemeAssignEntity getLayoutScheme() {
		if (!loaded) {
			layoutScheme = BillLayoutSchemeService.getLayoutScheme(getOriginalFormId(), layoutValue);
			loaded = true;
		}
		return layoutScheme;
	}

	/** The number of the layout form of the assigned scheme (its metadata id, read through the metadata DAO found by name); null when none. */
	public String getLayoutNumber() {
		BillLayoutSchemeAssignEntity scheme = getLayoutScheme();
		if (scheme == null) {
			return null;
		}
		try {
			return (String) Class.forName("kd.bos.metadata.dao.MetadataDao").getMethod("getNumberById", String.class)
					.invoke(null, String.valueOf(scheme.getId()));
		} catch (ReflectiveOperationException e) {
			throw new KDException(e, BosErrorCode.cannotLoadBeanClass, new Object[] { e.getMessage() });
		}
	}

	/**
	 * The parameters that reopen the bill in the assigned layout, with the same record, status and
	 * open style; null when no scheme is assigned or the page already shows it.
	 */
	public BillShowParameter convertLayoutShowParameter(BillShowParameter current, boolean hideBillType) {
		BillLayoutSchemeAssignEntity scheme = getLayoutScheme();
		String layoutNumber = getLayoutNumber();
		if (scheme == null || StringUtils.isBlank(layoutNumber) || scheme.getId().equals(current.getLayoutSchemeId())) {
			return null;
		}
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId(layoutNumber);
		parameter.setAppId(current.getAppId());
		parameter.setPkId(current.getPkId());
		parameter.setBillStatus(current.getBillStatus());
		parameter.setStatus(current.getStatus());
		parameter.setBillTypeId(layoutValue.getBillTypeId() == 0 ? current.getBillTypeId() : String.valueOf(layoutValue.getBillTypeId()));
		parameter.setOpenStyle(current.getOpenStyle());
		parameter.setCustomParams(new HashMap<>(current.getCustomParams()));
		parameter.setCustomParam(ORIGINAL_FORM_ID, getOriginalFormId());
		parameter.setCustomParam("KD_LAYOUT_HIDEBILLTYPE", hideBillType);
		parameter.setLayoutSchemeId(scheme.getId());
		parameter.setLayoutMainOrgId(layoutValue.getOrgId());
		return parameter;
	}

	/** Marks the open page as showing the assigned scheme. */
	public void updateBillLayout(IFormView view) {
		BillLayoutSchemeAssignEntity scheme = getLayoutScheme();
		updateBillLayout(view, scheme == null ? null : scheme.getId());
	}

	/** Marks the open page as showing the scheme, for the org of the layout value. */
	public void updateBillLayout(IFormView view, Long schemeId) {
		BillShowParameter parameter = (BillShowParameter) view.getFormShowParameter();
		parameter.setLayoutSchemeId(schemeId);
		parameter.setLayoutMainOrgId(layoutValue.getOrgId());
		if (parameter.getCustomParam(ORIGINAL_FORM_ID) == null) {
			parameter.setCustomParam(ORIGINAL_FORM_ID, getOriginalFormId());
		}
	}

	private String getOriginalFormId() {
		Object original = showParameter.getCustomParam(ORIGINAL_FORM_ID);
		return original == null ? showParameter.getFormId() : original.toString();
	}
}
