// Stand-in for the platform's CardEntryRowAp: the template of one card of a card entry, bound to the entry it shows.
package kd.bos.metadata.form.cardentry;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;

public class CardEntryRowAp extends ContainerAp<Container> {

	private String entryId;

	@SimplePropertyAttribute
	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}
}
