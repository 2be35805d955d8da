package symevia.helper.fileuploader;

import java.io.File;

/**
 * One part of a multipart upload: a text value or a file, sent under the given field name.
 */
public class Uploader {

	private String name;
	private String text;
	private File file;

	public Uploader(String text, String name) {
		this.text = text;
		this.name = name;
	}

	public Uploader(File file, String name) {
		this.file = file;
		this.name = name;
	}

	String getName() {
		return name;
	}

	String getText() {
		return text;
	}

	File getFile() {
		return file;
	}

	boolean isFile() {
		return file != null;
	}
}
