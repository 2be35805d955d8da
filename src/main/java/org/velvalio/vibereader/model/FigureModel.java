/*
 * Holds one figure from a book: its chapter and page, an image id, an image path, an inline Base64
 * image string and accompanying text, plus an id. The two constructors differ only in whether id
 * is given; without it, id stays 0. isLandscape is kept as a String, not a boolean.
 */
package org.velvalio.vibereader.model;

public class FigureModel {
	
	private int id;
	private String bookname, imageId, ImagePath,ImageBase64, textContent, bookUUID, chapNo, pageNo, isLandscape;
	 
	/**
	 * Parameters run bookname, bookUUID, chapNo, pageNo, isLandscape, then the image fields and
	 * text, unlike the field declaration order, so all-String arguments must follow this signature
	 * exactly.
	 */
	public FigureModel(String bookname, String bookUUID, String chapNo, String pageNo,String isLandscape, String imageId, String imagePath,String ImageBase64, String textContent){
		this.bookname = bookname;
		this.imageId = imageId;
		this.ImagePath = imagePath;
		this.ImageBase64 = ImageBase64;
		this.textContent = textContent;
		this.bookUUID = bookUUID;
		this.isLandscape = isLandscape;
		this.chapNo = chapNo;
		this.pageNo = pageNo;
	}
	public FigureModel(int id, String bookname, String bookUUID, String chapNo, String pageNo, String isLandscape ,String imageId, String imagePath,String ImageBase64, String textContent){
		this.id = id;
		this.bookname = bookname;
		this.imageId = imageId;
		this.ImagePath = imagePath;
		this.ImageBase64 = ImageBase64;
		this.textContent = textContent;
		this.bookUUID = bookUUID;
		this.isLandscape = isLandscape;
		this.chapNo = chapNo;
		this.pageNo = pageNo;
	}

	public int getId() {
		return id;
	}

	public String getBookname() {
		return bookname;
	}

	public String getImageId() {
		return imageId;
	}

	public String getImagePath() {
		return ImagePath;
	}

	public String getTextContent() {
		return textContent;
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

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	/**
	 * ImagePath is capitalised and the parameter is not, so the bare assignment still reaches the
	 * field; giving both the same name would turn it into a self-assignment unless this is added,
	 * and the same holds in setImageBase64.
	 */
	public void setImagePath(String imagePath) {
		ImagePath = imagePath;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public void setBookUUID(String bookUUID) {
		this.bookUUID = bookUUID;
	}
	
	public String getChapNo() {
		return chapNo;
	}

	public String getPageNo() {
		return pageNo;
	}

	public void setChapNo(String chapNo) {
		this.chapNo = chapNo;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}
	public String getIsLandscape() {
		return isLandscape;
	}
	public void setIsLandscape(String isLandscape) {
		this.isLandscape = isLandscape;
	}
	public String getImageBase64() {
		return ImageBase64;
	}
	public void setImageBase64(String imageBase64) {
		ImageBase64 = imageBase64;
	}

	
	
	
}
