// Stand-in for the platform's CardEntryFieldAp: a field shown inside a card of a card entry.
package kd.bos.metadata.form.cardentry;

import kd.bos.metadata.form.control.FieldAp;

public class CardEntryFieldAp extends FieldAp {
}
