// Stand-in for the platform's ImageReview: opens by its address the picture of the first picture field that holds one, on its entry's focused row or on the header.
package kd.bos.form.operate.formop;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.PictureProp;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.url.UrlService;

public class ImageReview extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		IDataModel model = getView().getModel();
		for (IDataEntityProperty property : model.getDataEntityType().getAllFields().values()) {
			if (!(property instanceof PictureProp)) {
				continue;
			}
			String entryKey = property.getParent() instanceof EntryType ? property.getParent().getName() : null;
			EntryGrid grid = entryKey == null ? null : getView().getControl(entryKey);
			int row = grid == null ? -1 : grid.getEntryState().getFocusRow();
			Object url = entryKey == null ? model.getValue(property.getName())
					: row < 0 ? null : model.getValue(property.getName(), row);
			if (url != null && StringUtils.isNotBlank(url.toString())) {
				getView().openUrl(UrlService.getImageFullUrl(url.toString()));
				return result;
			}
		}
		result.setSuccess(false);
		getView().showTipNotification(ResManager.loadKDString("没有可查看的图片。", "ImageReview_0", "bos-form-core",
				new Object[0]));
		return result;
	}
}
