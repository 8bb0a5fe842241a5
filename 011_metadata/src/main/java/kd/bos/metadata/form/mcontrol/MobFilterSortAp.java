/*
 * Builds a mobile filter-and-sort container whose runtime children are flattened. After the base
 * class builds the children, that list is replaced by the items held inside each filter panel and
 * sort panel child. Children of any other type are dropped from the runtime items. createControl
 * only stamps the type "mobilefilter" on top of the base map.
 */
package kd.bos.metadata.form.mcontrol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.filter.mcontrol.MobFilterSort;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;

public class MobFilterSortAp extends ContainerAp<MobFilterSort> {

    private static final long serialVersionUID = -1641383423720522174L;
    public static final String GENLISTID = "mobfiltersort";

    @Override
    public MobFilterSort createRuntimeControl() {
        return new MobFilterSort();
    }

    @Override
    protected void buildRuntimeChildControls(Container ctl) {
        super.buildRuntimeChildControls(ctl);
        List<Control> mCommonFilterColumns = getMobFilterSortColumns();
        // Clearing discards whatever the base call just added, so only the flattened panel
        // contents remain, in child order.
        ctl.getItems().clear();
        ctl.getItems().addAll(mCommonFilterColumns);
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = super.createControl();
        ctl.put("type", "mobilefilter");
        return ctl;
    }

    private List<Control> getMobFilterSortColumns() {
        List<Control> filterControlAps = new ArrayList<>();
        for (ControlAp<?> ctl : getItems()) {
            if (!(ctl instanceof MobFilterPanelAp) && !(ctl instanceof MobSortPanelAp)) {
                continue;
            }
            // Each panel is built into its own runtime Container only to collect its items; the
            // panel container itself is not kept.
            Container container = ((Container)ctl.buildRuntimeControl());
            filterControlAps.addAll(container.getItems());
        }
        return filterControlAps;
    }

    @Override
    protected void setRuntimeSimpleProperties(Container ctl) {
        super.setRuntimeSimpleProperties(ctl);

        MobFilterSort mobFilterSort = (MobFilterSort) ctl;
        mobFilterSort.setTitle(getName());
        mobFilterSort.setVisible(this.getVisibleValue());
    }

}
