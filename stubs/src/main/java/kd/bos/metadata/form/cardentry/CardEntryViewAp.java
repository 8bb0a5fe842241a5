// Stand-in for the platform's CardEntryViewAp: the view of a card entry, holding its row template.
package kd.bos.metadata.form.cardentry;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;

public class CardEntryViewAp extends ContainerAp<Container> {
}
