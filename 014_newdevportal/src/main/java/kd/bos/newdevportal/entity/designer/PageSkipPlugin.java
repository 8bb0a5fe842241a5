/*
 * Deprecated design-tab plugin that registers as a tab-select listener but does nothing when a tab
 * is selected.
 */
package kd.bos.newdevportal.entity.designer;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

@Deprecated
public class PageSkipPlugin extends AbstractEntityDesignTabPlugin implements TabSelectListener {

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
    }
}
