// Stand-in for the platform's CardEntryAp: design-time card entry, an entry grid shown as cards on mobile forms.
package kd.bos.metadata.form.cardentry;

import java.util.Map;

import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.control.EntryAp;

public class CardEntryAp extends EntryAp {

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		ctl.put("type", "cardentry");
		return ctl;
	}

	@Override
	protected Container createRuntimeControl() {
		return new CardEntry();
	}
}
