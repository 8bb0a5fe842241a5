package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.query.SchemeWriter;

/**
 * The share of a filter scheme (bos_share_filterscheme, schemeid from the filter panel): it is saved with the users
 * it is shared with, at least one; once saved, the scheme is marked shared and the page closes, so that the panel
 * shows it again as shared.
 */
public class ShareFilterSchemePlugin extends AbstractFormPlugin {

	private static final String SCHEME_ID = "schemeid";
	private static final String SAVE = "save";

	@Override
	public void afterCreateNewData(EventObject e) {
		getModel().setValue(SCHEME_ID, getView().getFormShowParameter().getCustomParam(SCHEME_ID));
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
		if (!SAVE.equals(((AbstractOperate) e.getSource()).getOperateKey())) {
			return;
		}
		for (DynamicObject row : getModel().getEntryEntity("entryentity")) {
			if (row.get("user") != null) {
				return;
			}
		}
		e.setCancel(true);
		getView().showTipNotification(ResManager.loadKDString("请选择共享的用户。", "ShareFilterSchemePlugin_0", "bos-form-core"));
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		if (SAVE.equals(e.getOperateKey()) && e.getOperationResult() != null && e.getOperationResult().isSuccess()) {
			SchemeWriter.shareScheme((String) getModel().getValue(SCHEME_ID));
			getView().close();
		}
	}
}
