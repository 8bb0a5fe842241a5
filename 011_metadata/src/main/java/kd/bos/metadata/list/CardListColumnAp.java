package kd.bos.metadata.list;

import kd.bos.list.CardListColumn;
import kd.bos.list.ListColumn;

/**
 * A column of a card list: a field of the row shown inside the card.
 */
public class CardListColumnAp extends ListColumnAp {

	@Override
	protected ListColumn createRuntimeControl() {
		return new CardListColumn();
	}
}
