package kd.bos.list;

/**
 * What a list column numbers, if anything: nothing, the bills, or the rows of an entry.
 */
public enum SeqColumnType {
	NotSeq,
	EntitySeq,
	EntryEntitySeq
}
