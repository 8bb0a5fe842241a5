/*
 * Decides whether a report form's design metadata may be extended. setDesignMeta acts only on a
 * FormMetadata paired with a DesignFormMeta and walks the report root control recursively. The
 * first ReportListAp found with a non-empty data source marks the design meta as not extended. No
 * path here sets the flag back to true.
 */
package kd.bos.metadata.dao;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.DesignMeta;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.report.ReportFormAp;
import kd.bos.metadata.report.ReportListAp;

public class ReportmetaDaoPlugin extends FormmetaDaoPlugin {

	/**
	 * 检查控件是否需要扩展
	 * 
	 * @param designFormMeta
	 * @param controlAp
	 * @return 为false时表单不再扩展
	 */
	private boolean checkIsExtended(DesignMeta designFormMeta, ControlAp<?> controlAp) {
		// Only report lists are checked; every other control lets the scan continue.
		if (controlAp instanceof ReportListAp) {
			if (StringUtils.isNotEmpty(((ReportListAp) controlAp).getDataSource())) {
				// 如果用到外部数据源，该表单元数据就不会被扩展
				((DesignFormMeta) designFormMeta).setExtended(false);
				return false;
			}
		}
		return true;
	}

	/**
	 * 根据容器里面包含的控件确定表单是否要被扩展
	 * 
	 * @param cap
	 * @param designFormMeta
	 */
	private void isNeedExtended(ContainerAp<?> cap, DesignMeta designFormMeta) {
		// Returning stops only this container's loop; an enclosing call keeps scanning its
		// remaining items, though the flag is already false by then.
		for (ControlAp<?> ctlAp : cap.getItems()) {
			if (!checkIsExtended(designFormMeta, ctlAp)) {
				return;
			}
			// Nested containers are searched depth-first, so a report list inside any level of
			// panels is still found.
			if (ctlAp instanceof ContainerAp<?>) {
				isNeedExtended((ContainerAp<?>) ctlAp, designFormMeta);
			}
		}
	}

	/**
	 * 设置表单是否需要扩展
	 *
	 */
	@Override
	public void setDesignMeta(AbstractMetadata abstractMetadata, DesignMeta designMeta) {
		if (!(abstractMetadata instanceof FormMetadata && designMeta instanceof DesignFormMeta)) {
			return;
		}
		// 表单根节点
		ReportFormAp rootAp = (ReportFormAp) ((FormMetadata) abstractMetadata).getRootAp();
		// 递归检查根节点下的控件
		isNeedExtended(rootAp, designMeta);
	}

}
