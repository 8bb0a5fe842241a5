// Stand-in for the platform's ParentBasedataField: the parent field of a tree of base data, which refers to a row of its own entity.
package kd.bos.metadata.entity.businessfield;

public class ParentBasedataField extends BasedataField {
}
