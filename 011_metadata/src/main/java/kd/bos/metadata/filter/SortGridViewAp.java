/*
 * Builds the sort panel that scheme filtering uses: a client map typed as a grid with fixed rk and
 * seq entries, and a plain runtime SortGridView.
 */
package kd.bos.metadata.filter;

import java.util.Map;

import kd.bos.filter.SortGridView;
import kd.bos.metadata.form.ContainerAp;

/**
 * 排序面板，方案过滤使用，给过滤列排序
 *
 */
public class SortGridViewAp extends ContainerAp<SortGridView>
{
	public static final String GENLISTID = "sortgridview";
	
	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "grid");
		ctl.put("rk", "rk");
		ctl.put("seq", "fseq");
		return ctl;
	}
	
	@Override
	protected void createChildControls(Map<String, Object> ctl){
	}
	
	@Override
	protected SortGridView createRuntimeControl(){
		return new SortGridView();
	}
}
