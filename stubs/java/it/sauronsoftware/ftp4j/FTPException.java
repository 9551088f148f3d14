/*
 * Stand-in for ftp4j's FTPException: a negative reply of the FTP server, with its reply code
 * (e.g. 530 login refused, 550 no such file) and its text. The replacement FTPClient hands on to
 * Apache commons-net and raises this when the server answers with a 4xx/5xx reply.
 */
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public FTPException(int code) {
		this(code, null);
	}

	public FTPException(int code, String message) {
		super(message);
		this.code = code;
	}

	/** The reply code the server answered with. */
	public int getCode() {
		return code;
	}

	public String toString() {
		return getClass().getName() + " [code=" + code + ", message=" + getMessage() + "]";
	}
}
