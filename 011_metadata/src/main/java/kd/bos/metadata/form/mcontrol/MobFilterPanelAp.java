package kd.bos.metadata.form.mcontrol;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;

/**
 * Panel of the filter columns of a mobile list; MobFilterSortAp takes its columns as its own.
 */
public class MobFilterPanelAp extends ContainerAp<Container> {

	public static final String GENLISTID = "mobfilterpanel";
}
