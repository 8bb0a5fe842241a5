package kd.bos.mvc.bill;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.form.FormController;
import kd.bos.mvc.form.FormDataModel;

/**
 * 单据的控制器：打开单据时，有主键则从数据库加载该单据，由下推生成而未保存的单据取下推结果中的数据，否则新建数据
 */
public class BillController extends FormController {

	/** Page cache key under which the page that pushed keeps its convert result. */
	private static final String CONVERT_RESULT = "ConvertOperationResult";

	public BillController(IFormView view) {
		super(view);
	}

	/**
	 * A bill opened by its key loads as the bill page loads it: its data and after-load event while the model
	 * initialises, then its binding, so that what the plug-ins set after the binding reaches the page.
	 */
	@Override
	public void loadData() {
		FormShowParameter parameter = getView().getFormShowParameter();
		if (!(parameter instanceof BillShowParameter) || ObjectUtils.isEmpty(((BillShowParameter) parameter).getPkId())) {
			super.loadData();
			return;
		}
		((IBillView) getView()).load(((BillShowParameter) parameter).getPkId());
		((FormDataModel) getView().getModel()).setCacheExpireAfter(true);
		createCsrfToken();
	}

	@Override
	protected void createModelData(IDataModel model) {
		if (!(getView().getFormShowParameter() instanceof BillShowParameter)) {
			super.createModelData(model);
			return;
		}
		BillShowParameter showParameter = (BillShowParameter) getView().getFormShowParameter();
		// the copy operation names the bill to copy into the new one
		Object copyPkId = showParameter.getCustomParam("copypkid");
		if (!ObjectUtils.isEmpty(copyPkId) && model instanceof BillModel) {
			((BillModel) model).copy(copyPkId, false);
			return;
		}
		DynamicObject pushed = loadPushedData(showParameter, model);
		if (pushed != null && model instanceof BillModel) {
			((BillModel) model).push(pushed);
			return;
		}
		super.createModelData(model);
	}

	/** The unsaved bill that a push made, kept in the convert result of the page that pushed. */
	private DynamicObject loadPushedData(BillShowParameter showParameter, IDataModel model) {
		if (StringUtils.isBlank(showParameter.getCachePageId()) || StringUtils.isBlank(showParameter.getParentPageId())) {
			return null;
		}
		FormShowParameter parent = SessionManager.getCurrent().getFormShowParameter(showParameter.getParentPageId());
		if (parent == null) {
			return null;
		}
		String json = new PageCache(parent.getPageId()).get(CONVERT_RESULT);
		if (StringUtils.isBlank(json)) {
			return null;
		}
		ConvertOperationResult result = SerializationUtils.fromJsonString(json, ConvertOperationResult.class);
		return result.loadTargetDataObject((AbstractFormDataModel) model, model.getDataEntityType(),
				showParameter.getCachePageId());
	}
}
