// Stand-in for the platform's CopyEntryRow: copies the selected rows of the operation's entry, as the batch copy does.
package kd.bos.form.operate.formop;

import kd.bos.form.operate.BatchCopyEntry;

public class CopyEntryRow extends BatchCopyEntry {
}
