// Stand-in for the platform's CardEntryFlexPanelAp: a flex panel inside a card of a card entry.
package kd.bos.metadata.form.cardentry;

import kd.bos.metadata.form.container.FlexPanelAp;

public class CardEntryFlexPanelAp extends FlexPanelAp {
}
