// Stand-in for the platform's PeriodField: a field holding an accounting period.
package kd.bos.metadata.entity.businessfield;

public class PeriodField extends BasedataField {
}
