/*
 * Stand-in for ftp4j's FTPFile: one entry of a directory listing (name and type). The replacement
 * FTPClient hands on to Apache commons-net and makes these from commons-net's parsed entries.
 */
package it.sauronsoftware.ftp4j;

public class FTPFile {

	public static final int TYPE_FILE = 0;
	public static final int TYPE_DIRECTORY = 1;
	public static final int TYPE_LINK = 2;

	private final String name;
	private final int type;

	FTPFile(org.apache.commons.net.ftp.FTPFile entry) {
		this.name = entry.getName();
		if (entry.isDirectory()) {
			this.type = TYPE_DIRECTORY;
		} else if (entry.isSymbolicLink()) {
			this.type = TYPE_LINK;
		} else {
			this.type = TYPE_FILE;
		}
	}

	public String getName() {
		return name;
	}

	/** One of TYPE_FILE, TYPE_DIRECTORY, TYPE_LINK. */
	public int getType() {
		return type;
	}

	public String toString() {
		return "FTPFile [name=" + name + ", type=" + type + "]";
	}
}
