/*
 * Builds a MergeListColumn and copies caption, alignment, width, colour, visibility and a
 * sort/filter field onto it. The sort/filter field is kept only when its key names a ListColumnAp
 * whose bound entity field exists and is not multi-valued base data. Otherwise an error is
 * recorded and an empty string is set.
 */
package kd.bos.metadata.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.container.Container;
import kd.bos.list.MergeListColumn;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;

public class MergeListColumnAp extends ContainerAp<MergeListColumn> {

	private static final long serialVersionUID = -4428004592089106237L;

	/**
	 * Child controls of the merged column; this class does not read them itself.
	 */
	private List<ControlAp<?>> controls = new ArrayList<>();

	private String sortFilterField;

	@SimplePropertyAttribute
	public String getSortFilterField() {
		return sortFilterField;
	}

	public void setSortFilterField(String sortFilterField) {
		this.sortFilterField = sortFilterField;
	}

	public List<ControlAp<?>> getControls() {
		return controls;
	}

	public void setControls(List<ControlAp<?>> controls) {
		this.controls = controls;
	}

	@Override
	protected MergeListColumn createRuntimeControl() {
		return new MergeListColumn();
	}

	@Override
	protected void setRuntimeSimpleProperties(Container ctl) {
		super.setRuntimeSimpleProperties(ctl);
		MergeListColumn mergeListColumn = (MergeListColumn) ctl;
		mergeListColumn.setCaption(getName());
		mergeListColumn.setTextAlign(getTextAlign());
		mergeListColumn.setWidth(getWidth());
		mergeListColumn.setForeColor(getForeColor());
		mergeListColumn.setVisible(getVisibleValue());
		ControlAp<?> item = formMetadata.getItem(getSortFilterField());
		// A key that names no ListColumnAp falls through to the empty string.
		if (item instanceof ListColumnAp) {
			ListColumnAp listColumnAp = (ListColumnAp) item;
			mergeListColumn.setSortFilterField(listColumnAp.getListFieldId());
			EntityItem<?> entityItem = formMetadata.getEntityMetadata()
					.getFieldByKey(listColumnAp.getListFieldId().split("\\.")[0]);
			if (entityItem == null) {
				formMetadata.getEntityMetadata().addError(new ErrorInfo("合并列表字段所绑定的排序过滤字段不存在，请重新设置。"));
				mergeListColumn.setSortFilterField("");
			} else if (entityItem instanceof MulBasedataField) {
				formMetadata.getEntityMetadata().addError(new ErrorInfo("合并列表字段所绑定的排序过滤字段无效，请重新设置。"));
				mergeListColumn.setSortFilterField("");
			}
		} else {
			mergeListColumn.setSortFilterField("");
		}
	}

}
