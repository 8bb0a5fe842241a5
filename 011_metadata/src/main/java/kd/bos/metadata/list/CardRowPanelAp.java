package kd.bos.metadata.list;

import kd.bos.metadata.form.container.FlexPanelAp;

/**
 * A row panel of a card list: the fields shown for each row of the list.
 */
public class CardRowPanelAp extends FlexPanelAp {
}
