// Stand-in for the platform's BillTypeField: a field holding the bill type of a bill.
package kd.bos.metadata.entity.businessfield;

public class BillTypeField extends BasedataField {
}
