/*
 * A plain container marked by the list id "mobsortpanel"; MobFilterSortAp flattens the items of
 * such panels into its own runtime children.
 */
package kd.bos.metadata.form.mcontrol;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;

public class MobSortPanelAp extends ContainerAp<Container> {

    private static final long serialVersionUID = 246868847860005541L;

    public static final String GENLISTID = "mobsortpanel";

}
