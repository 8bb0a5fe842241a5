package kd.bos.form.plugin.aduitlog;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * The plug-in of the history list (bos_history_log_view), the plain list that the audit log's 历史日志 opens: its
 * operation column shows 新增, 修改 or 删除 by the suffix of the log's key, through the audit log list's packageData,
 * whose other handlers work on that list's tree.
 */
public class HistoryLogListPlugin extends AbstractListPlugin {

    private final AduitLogListPlugin aduitLogList = new AduitLogListPlugin();

    @Override
    public void packageData(PackageDataEvent e) {
        aduitLogList.packageData(e);
    }
}
