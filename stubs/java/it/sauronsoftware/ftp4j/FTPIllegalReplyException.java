/*
 * Stand-in for ftp4j's FTPIllegalReplyException: the FTP server sent a reply that cannot be
 * understood. The replacement FTPClient hands on to Apache commons-net and raises this where
 * commons-net reports a malformed server reply.
 */
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {

	private static final long serialVersionUID = 1L;

	public FTPIllegalReplyException() {
		super();
	}

	public FTPIllegalReplyException(String message) {
		super(message);
	}
}
