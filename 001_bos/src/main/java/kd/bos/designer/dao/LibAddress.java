package kd.bos.designer.dao;

/**
 * Where the metadata of a subsystem is exported to: a folder of this machine, a working copy of
 * the subsystem's library.
 */
public class LibAddress {
	private final String subSystem;
	private final String libAddress;

	public LibAddress(String subSystem, String libAddress) {
		this.subSystem = subSystem;
		this.libAddress = libAddress;
	}

	public String getSubSystem() {
		return subSystem;
	}

	/** The folder; empty when none was chosen. */
	public String getLibAddress() {
		return libAddress;
	}
}
