// Stand-in for the platform's NewEntryParameter: the entry a new-entry operation adds a row to.
package kd.bos.metadata.entity.operation;

public class NewEntryParameter extends EntryOpParameter {
}
