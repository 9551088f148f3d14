/*
 * Stand-in for ftp4j's FTPClient: connect, login, list, createDirectory, changeDirectory, logout
 * and disconnect, the calls FTPUtil and FTPUploadAccessibilityActivity make. It hands on to
 * Apache commons-net (org.apache.commons.net.ftp.FTPClient) and uses passive data connections.
 * A negative server reply becomes an FTPException carrying the reply code and its text (e.g. 530
 * when the login is refused), a reply commons-net cannot parse an FTPIllegalReplyException,
 * socket failures an IOException, and a call in the wrong state (not connected, not logged in,
 * already connected) an IllegalStateException.
 */
package it.sauronsoftware.ftp4j;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {

	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int READ_TIMEOUT_MS = 30000;

	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
	private boolean connected = false;
	private boolean authenticated = false;

	public FTPClient() {
		ftp.setControlEncoding("UTF-8");
		ftp.setConnectTimeout(CONNECT_TIMEOUT_MS);
		ftp.setDefaultTimeout(READ_TIMEOUT_MS);
		ftp.setDataTimeout(Duration.ofMillis(READ_TIMEOUT_MS));
	}

	/** Connects to port 21 of the host. */
	public String[] connect(String host) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		return connect(host, 21);
	}

	/** Connects and returns the lines of the server's welcome message. */
	public synchronized String[] connect(String host, int port) throws IllegalStateException,
			IOException, FTPIllegalReplyException, FTPException {
		if (connected) {
			throw new IllegalStateException("Client already connected to " + ftp.getRemoteAddress());
		}
		try {
			ftp.connect(host, port);
		} catch (IOException e) {
			closeQuietly();
			throw map(e);
		}
		int code = ftp.getReplyCode();
		if (!FTPReply.isPositiveCompletion(code)) {
			String text = replyText();
			closeQuietly();
			throw new FTPException(code, text);
		}
		connected = true;
		authenticated = false;
		ftp.enterLocalPassiveMode();
		return replyLines();
	}

	public synchronized void login(String username, String password) throws IllegalStateException,
			IOException, FTPIllegalReplyException, FTPException {
		requireConnected();
		authenticated = false;
		boolean ok;
		try {
			ok = ftp.login(username, password);
		} catch (IOException e) {
			throw map(e);
		}
		if (!ok) {
			throw new FTPException(ftp.getReplyCode(), replyText());
		}
		authenticated = true;
	}

	/** Lists the given path (a directory's entries, or the one entry of a file). */
	public synchronized FTPFile[] list(String fileSpec) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		requireAuthenticated();
		org.apache.commons.net.ftp.FTPFile[] entries;
		try {
			entries = ftp.listFiles(fileSpec);
		} catch (IOException e) {
			// A failed data transfer reaches the caller here as a plain IOException, whereas
			// ftp4j's list throws FTPDataTransferException for it; this stub never throws that or
			// FTPAbortedException.
			throw map(e);
		}
		// commons-net gives an empty listing when the server refuses LIST; its reply tells.
		checkReply();
		List<FTPFile> files = new ArrayList<FTPFile>();
		// Entries that commons-net could not parse come back as null and are silently dropped,
		// whereas ftp4j's list throws FTPListParseException when no parser can read the listing;
		// this stub never throws it.
		for (org.apache.commons.net.ftp.FTPFile entry : entries) {
			if (entry != null && entry.getName() != null) {
				files.add(new FTPFile(entry));
			}
		}
		return files.toArray(new FTPFile[files.size()]);
	}

	public synchronized void createDirectory(String directoryName) throws IllegalStateException,
			IOException, FTPIllegalReplyException, FTPException {
		requireAuthenticated();
		try {
			ftp.mkd(directoryName);
		} catch (IOException e) {
			throw map(e);
		}
		checkReply();
	}

	public synchronized void changeDirectory(String path) throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		requireAuthenticated();
		try {
			ftp.cwd(path);
		} catch (IOException e) {
			throw map(e);
		}
		checkReply();
	}

	/**
	 * Ends the user's session (REIN) and keeps the connection. Without a logged-in user there is
	 * nothing to end and nothing is sent.
	 */
	public synchronized void logout() throws IllegalStateException, IOException,
			FTPIllegalReplyException, FTPException {
		requireConnected();
		if (!authenticated) {
			return;
		}
		authenticated = false;
		try {
			ftp.rein();
		} catch (IOException e) {
			throw map(e);
		}
		checkReply();
	}

	/** Closes the connection, after a QUIT when sendQuitCommand is true. */
	public synchronized void disconnect(boolean sendQuitCommand) throws IllegalStateException,
			IOException, FTPIllegalReplyException, FTPException {
		requireConnected();
		int code = FTPReply.COMMAND_OK;
		String text = null;
		try {
			if (sendQuitCommand) {
				code = ftp.quit();
				text = replyText();
			}
		} catch (IOException e) {
			closeQuietly();
			throw map(e);
		}
		closeQuietly();
		if (!FTPReply.isPositiveCompletion(code)) {
			throw new FTPException(code, text);
		}
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	private void requireConnected() {
		if (!connected) {
			throw new IllegalStateException("Client not connected");
		}
	}

	private void requireAuthenticated() {
		requireConnected();
		if (!authenticated) {
			throw new IllegalStateException("Client not authenticated");
		}
	}

	/** Throws FTPException when the last reply is not a positive completion. */
	private void checkReply() throws FTPException {
		int code = ftp.getReplyCode();
		if (!FTPReply.isPositiveCompletion(code)) {
			throw new FTPException(code, replyText());
		}
	}

	/**
	 * Maps a commons-net failure to what an ftp4j caller expects: an unparseable reply to
	 * FTPIllegalReplyException; a 421 (server closing) to FTPException; any other is returned
	 * for the caller to throw.
	 */
	private IOException map(IOException e) throws FTPIllegalReplyException, FTPException {
		if (e instanceof MalformedServerReplyException) {
			FTPIllegalReplyException illegal = new FTPIllegalReplyException(e.getMessage());
			illegal.initCause(e);
			throw illegal;
		}
		if (e instanceof FTPConnectionClosedException) {
			int code = ftp.getReplyCode();
			String text = replyText();
			closeQuietly();
			if (code == FTPReply.SERVICE_NOT_AVAILABLE) {
				throw new FTPException(code, text);
			}
		}
		return e;
	}

	private void closeQuietly() {
		connected = false;
		authenticated = false;
		try {
			ftp.disconnect();
		} catch (IOException ignored) {
		}
	}

	/** The lines of the last reply without their reply codes. */
	private String[] replyLines() {
		String[] lines = ftp.getReplyStrings();
		if (lines == null) {
			return new String[0];
		}
		String[] text = new String[lines.length];
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (line.length() >= 4 && Character.isDigit(line.charAt(0))
					&& (line.charAt(3) == ' ' || line.charAt(3) == '-')) {
				line = line.substring(4);
			}
			text[i] = line;
		}
		return text;
	}

	private String replyText() {
		StringBuilder sb = new StringBuilder();
		for (String line : replyLines()) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(line);
		}
		return sb.toString();
	}
}
