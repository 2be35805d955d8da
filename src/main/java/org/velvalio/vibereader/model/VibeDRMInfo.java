/*
 * Mutable record tying a user (uid and username) to a book (UUID and title) with a version string,
 * plus its own id. The five-argument constructor leaves id at 0; the six-argument one sets it.
 * Accessors are plain get and set pairs.
 */
package org.velvalio.vibereader.model;

public class VibeDRMInfo {

	/**
	 * The record's own id, distinct from uid, which belongs to the user.
	 */
	private long id;
	private long uid;
	private String username;
	private String bookUUID;
	private String bookTitle;
	private String version;


	/**
	 * id stays 0 here until setId assigns it.
	 */
	public VibeDRMInfo(long uid, String username, String bookUUID,
			String bookTitle, String version) {
		super();
		this.uid = uid;
		this.username = username;
		this.bookUUID = bookUUID;
		this.bookTitle = bookTitle;
		this.version = version;
	}

	public VibeDRMInfo(long id, long uid, String username, String bookUUID,
			String bookTitle, String version) {
		super();
		this.id = id;
		this.uid = uid;
		this.username = username;
		this.bookUUID = bookUUID;
		this.bookTitle = bookTitle;
		this.version = version;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getBookUUID() {
		return bookUUID;
	}

	public void setBookUUID(String bookUUID) {
		this.bookUUID = bookUUID;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
}
