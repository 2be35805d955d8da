/*
 * Holds one encyclopedia entry tied to a book's chapter and page, as String fields plus an int id.
 * The two constructors differ only in whether id is given. encylopedicId is set by neither
 * constructor and stays null until setEncylopedicId is called.
 */
package org.velvalio.vibereader.model;

public class EncyclopediaModel {

	private int id;
	private String bookname, href, text, bookUUID, page, chapter,bookChapterId,encylopedicId;
	
	/**
	 * Parameters come in the order chapter, page, href, text, which differs from the field
	 * declaration order, so callers must follow this signature and not the field list.
	 */
	public EncyclopediaModel(int id, String bookname, String bookUUID, String chapter, String page, String href, String text,String bookChapterId){
		this.id = id;
		this.bookname = bookname;
		this.href = href;
		this.text = text;
		this.bookUUID = bookUUID;
		this.page = page;
		this.chapter = chapter;
		this.bookChapterId = bookChapterId;
		}
	
	/**
	 * Without an id argument, id stays 0 until setId is called.
	 */
	public EncyclopediaModel(String bookname, String bookUUID, String chapter, String page, String href, String text,String bookChapterId){
		this.bookname = bookname;
		this.bookUUID = bookUUID;
		this.href = href;
		this.text = text;
		this.page = page;
		this.chapter = chapter;
		this.bookChapterId = bookChapterId;
		}

	
	public String getEncylopedicId() {
		return encylopedicId;
	}
	public void setEncylopedicId(String encylopedicId) {
		this.encylopedicId = encylopedicId;
	}
	
	/**
	 * Reads and writes the page field; there is no getPage or setPage.
	 */
	public String getPageNo(){
		return page;
	}
	
	public void setPageNo(String page){
		this.page = page;
	}

	public int getId() {
		return id;
	}

	public String getBookname() {
		return bookname;
	}

	public String getHref() {
		return href;
	}

	public String getText() {
		return text;
	}

	public String getBookUUID() {
		return bookUUID;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setBookUUID(String bookUUID) {
		this.bookUUID = bookUUID;
	}
	
	public String getChapter() {
		return chapter;
	}

	public void setChapter(String chapter) {
		this.chapter = chapter;
	}
	
	public String getBookChapterId() {
		return bookChapterId;
	}

	public void setBookChapterId(String bookChapterId) {
		this.bookChapterId = bookChapterId;
	}
}
