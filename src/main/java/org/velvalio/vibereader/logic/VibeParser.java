/*
 * Reads EPUB archives for the reader: it finds the package (OPF) file through
 * META-INF/container.xml, then pulls metadata, table of contents, chapters and spine from it and
 * builds a paginated or non-paginated book. parseBookData is the main path: it parses the OPF as a
 * DOM, takes the EPUB 3 nav route or the EPUB 2 NCX route, sets up a Crypto from rights.xml and
 * encryption.xml, reports DRM return codes through the reader activity, and stores entries from
 * JS/exercises.json in the exercise database. parseMetadata is a lighter shelf-level pass built on
 * a pull parser. loadBufferedData turns page markup into JavaScript appendContent calls for a
 * WebView. parseBookData stores a static Context, which the nav decryption step reads back.
 */
package org.velvalio.vibereader.logic;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.velvalio.drm.Crypto;
import org.velvalio.vibereader.activity.VibeReaderActivity;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeGlobalData;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.TextbookExerciseDB;
import org.velvalio.vibereader.db.VibeDRMInfoDB;
import org.velvalio.vibereader.model.ExerciseModel;
import org.velvalio.vibereader.model.VibeBook;
import org.velvalio.vibereader.model.VibeChapter;
import org.velvalio.vibereader.model.VibeDRMInfo;
import org.velvalio.vibereader.model.VibeNonPaginatedBook;
import org.velvalio.vibereader.model.VibePaginatedBook;
import org.velvalio.vibereader.model.VibeShelfBook;
import org.velvalio.vibereader.model.VibeSpine;
import org.velvalio.vibereader.util.VibeFileUtility;
import org.velvalio.vsmart.R;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VibeParser {

	private static final String TAG = "VibeParser";
	/**
	 * Shared by every static method here; parseBookData sets it through setContext before the EPUB
	 * 3 nav step reads it back with getContext.
	 */
	static Context context;

	/**
	 * Shelf-level summary filled by parseMetadata(File); fields left unset stay null, with zero
	 * exercises and no lock.
	 */
	public static class Metadata{

		protected String mCoverPath;
		protected String mTitle;
		protected String mAuthor;
		protected String mPublisher;
		protected int mExerciseCount;
		protected String mContentDir;
		/**
		 * Set only by a lock element in the OPF metadata; stays false when that element is
		 * missing.
		 */
		protected Boolean hasLockProperty = false;
		protected String mBookUUID;

		@Override
		public String toString(){
			// The UUID and the lock flag are not part of this text.
			return "METADATA : CONTENT DIR = " + mContentDir + " COVER PATH " + mCoverPath + " TITLE " + mTitle + " AUTHOR " + mAuthor + " PUBLISHER " + mPublisher + " EXERCISE COUNT : " + mExerciseCount;
		}
	}

	/**
	 * Returns null on any exception; when container.xml names no OPF it returns a Metadata holding
	 * only the defaults. The exercise count comes from a second, separate open of the same file in
	 * parseExercises.
	 */
	public static Metadata parseMetadata(File file){

		Metadata metadata = new Metadata();

		ZipFile zipFile = null;
		try{
			zipFile = new ZipFile(file);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// Namespace awareness makes getName return local names, so a prefixed element such as
			// dc:title is seen as "title" here and in parseMetadata(XmlPullParser, Metadata).
			factory.setNamespaceAware(true);
			factory.setValidating(false);

			XmlPullParser xpp = factory.newPullParser();

			// getOpfEntry reads container.xml with this same parser; setInput below then points it
			// at the OPF, discarding the earlier state.
			ZipEntry entry = getOpfEntry(zipFile, xpp);
			if(entry != null){
				InputStream opfIs = zipFile.getInputStream(entry);
				xpp.setInput(opfIs, "utf-8");

				// Entry paths inside the OPF are relative to this directory, e.g.
				// "OEBPS/content.opf" gives the content directory used for later lookups.
				metadata.mContentDir = VibeFileUtility.getParentDir(entry.getName());

				int eventType = xpp.getEventType();
				while(eventType != XmlPullParser.END_DOCUMENT){

					if(eventType == XmlPullParser.START_TAG){
						String tagName = xpp.getName();

						Log.d(TAG, "parseMetadata] tagName : " + tagName);

						// Only the first metadata element is handled; parseMetadata then reads on
						// through the manifest, so the outer loop stops here.
						if(tagName.compareTo("metadata") == 0){

							Log.d(TAG, "parseMetadata(file)] contains : metadata");
							parseMetadata(xpp, metadata);
							break;
						}
					}

					eventType = xpp.next();
				}
				metadata.mExerciseCount = parseExercises(file);
				Log.d(TAG, ">>>>> metadata.mExerciseCount: " + metadata.mExerciseCount);
				opfIs.close();
			}else{
				Log.d(TAG, ">>>>> no metadata");
			}

			zipFile.close();

		}catch(ZipException e){
			e.printStackTrace();
			Log.d(TAG, "parseMetadata] ZipException ERROR : " + e.getMessage());
			return null;
		}catch(Exception e){
			e.printStackTrace();
			Log.d(TAG, "parseMetadata] Exception ERROR : " + e.getMessage());
			return null;
		}finally{
			// Runs on every path, including after the explicit close above; closeZip tolerates
			// null and swallows IOException.
			closeZip(zipFile);
		}
		return metadata;
	}

	/**
	 * Builds the full book for reading, or returns null when anything throws. DRM problems do not
	 * stop it: the error dialog is shown and a book is still returned, carrying whatever Crypto
	 * was last created (possibly null).
	 */
	public static VibeBook parseBookData(Context context, VibeShelfBook shelfBook){
		VibeBook book;

		// The public reader directory is tried first; when the file is missing there, a hidden
		// per-user folder named "." plus the profile user name is used instead.
		String path = VibeConstants.VIBE_READER_DIRECTORY + "/" + shelfBook.getFileName();
		File f = new File(path);
		Log.d(TAG, ">>>>> 1exist: " + f.exists());
		if(!f.exists()){
			VibeVSmartProfile mProfile = new VibeVSmartProfile(context);
			String sPath = VibeConstants.VIBE_READER_DIRECTORY +"/."+ mProfile.getUName() + "/"+shelfBook.getFileName();
			f = new File(sPath);
		}
		Log.d(TAG, ">>>>> path: " + f.getAbsolutePath());
		Log.d(TAG, ">>>>> 2exist: " + f.exists());


		// Must run before getChapter_epub3, whose nav step builds a VibeVSmartProfile from the
		// static context.
		setContext(context);

		String contentDir = null;
		ZipEntry opfEntry =  null;

		ArrayList<VibeChapter> chapters = null;
		ArrayList<VibeChapter> tocs = null;

		String coverPath = null;
		String title = null;
		String bookUUID = null;

		InputStream opfInputStream = null;

		Boolean hasLockProperty = false;

		Crypto crypto = null;
		int rights = 0;

		ZipFile zipFile = null;
		try{
			zipFile = new ZipFile(f);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// A plain (non namespace-aware) parser, reused first for container.xml and later for
			// the NCX in getTOC.
			XmlPullParser xpp = factory.newPullParser();

			opfEntry = getOpfEntry(zipFile, xpp);
			contentDir = VibeFileUtility.getParentDir(opfEntry.getName());

			//create document builder factory to get the opf file
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();

			// Create inputstream for the OPF file and set to document builder
			opfInputStream = zipFile.getInputStream(opfEntry);
			// The OPF is opened three more times below (EPUB 3 chapters, EPUB 2 chapters,
			// exercises) because each consumer reads its own stream to the end.
			Document doc = db.parse(opfInputStream);

			//Parse tree to get data
			title = getBookTitle(doc, shelfBook);
			hasLockProperty = hasExerLockProperty(doc, shelfBook);
			bookUUID = getBookUUID(doc, shelfBook);
			coverPath = getCoverPath(doc);

			// Only a package version of exactly "3.0" takes the nav-document route; EPUB 3
			// chapters double as the TOC.
			if(isEpub_3(doc)) {

				tocs = getChapter_epub3(zipFile.getInputStream(opfEntry), zipFile, contentDir);
				Log.d(TAG, "------------------------------------------- EPUB 3.0" + " - tocs: " + tocs.size());

				chapters = tocs;
			}else {
				// EPUB 2 keeps two lists: the NCX entries as the TOC, and one chapter per spine
				// item named from the NCX.
				tocs = getTOC(doc, xpp, zipFile, contentDir);
				chapters = getChapters(doc, coverPath, tocs, zipFile.getInputStream(opfEntry), contentDir, zipFile);

				if(tocs != null && tocs.size() > 0){
					Log.d(TAG, "------------------------------------------- EPUB 2.0" + " - tocs: " + tocs.size());
					Log.d(TAG, "------------------------------------------- chapters: " + chapters.size());
					Log.d(TAG, "------------------------------------------- toc[0]: " + tocs.get(0).getHref());
					Log.d(TAG, "------------------------------------------- chapters[0]: " + chapters.get(0).getHref());
				}
			}

			VibeVSmartProfile mProfile = new VibeVSmartProfile(context);
			String epubUser = mProfile.getDRMUserID();
			String device = mProfile.getDeviceID();

			VibeDRMInfoDB.openDatabase();
			Log.d(TAG, "parseBookData bookuuid: " + bookUUID);
						
			// A stored DRM record for this UUID decides which identity and which form of
			// rights.xml are handed to Crypto.
			VibeDRMInfo info = VibeDRMInfoDB.getInfoByBookUUID(bookUUID);
			Log.d(TAG, "parseBookData info == null: " + ((info != null)? "false" : "true"));
			VibeDRMInfoDB.closeDatabase();

			InputStream rightsXml;
			if(info != null){
				// getDRMVersion returns -1 when rights.xml is absent, which goes to the email
				// branch; modifyInputStream then returns null and no rights are set.
				int version = getDRMVersion(zipFile);
				Log.d(TAG, "Epub DRM Version: " + version);
				// Version 1 rights are keyed to the stored numeric uid and passed unchanged; other
				// versions use the profile email and the rewritten stream from modifyInputStream.
				if(version == 1) {
					epubUser = String.valueOf(info.getUid());
					rightsXml = getRightsXml(zipFile);
				}
				else {
					epubUser = mProfile.getEmail();
					rightsXml = modifyInputStream(zipFile);
				}
			}else{
				// Without a stored record the profile's DRM user id is preferred, with the email
				// as second choice.
				if(mProfile.getDRMUserID()!=null){
					epubUser = mProfile.getDRMUserID();
				}else{
					epubUser = mProfile.getEmail();
				}
				rightsXml = modifyInputStream(zipFile);
			}

			Log.d(TAG, "--- drm user id = " + epubUser);
			Log.d(TAG, "--- deviceId = " + device);
			if (epubUser != null && device != null) {

				crypto = new Crypto(epubUser, device);

				InputStream encryptionXml = getEncryptionXml(zipFile);

				if (rightsXml != null && encryptionXml != null) {
					// A return of 0 means the rights were accepted; codes 5, 6, 4 and 7 are
					// handled below, and any other non-zero code shows no dialog.
					rights = crypto.setRights(rightsXml, encryptionXml);

					Log.d(TAG, "--- rights = " + rights);

					//check if there is a return code
					if (rights != 0) {
						// 5: retry with the e-mail account, then with the fallback account
						if (rights == 5) {
							try{
								if (mProfile.getEmail() != null) {

									epubUser = mProfile.getEmail();
									Log.d(TAG, "--- drm user id = " + epubUser);
									Log.d(TAG, "--- deviceId = " + device);

									// This Crypto is built from the email before the version
									// branch below reassigns epubUser.
									crypto = new Crypto(epubUser, device);

									int version = getDRMVersion(zipFile);
									Log.d(TAG, "Epub DRM Version: " + version);
									if(version == 1) {
										epubUser = String.valueOf(info.getUid());
										rightsXml = getRightsXml(zipFile);
									}
									else {
										epubUser = mProfile.getEmail();
										rightsXml = modifyInputStream(zipFile);
									}

									rights = crypto.setRights(rightsXml, getEncryptionXml(zipFile));
									Log.d(TAG, "+++ rights = " + rights);
								}
								if (rights != 0){

									epubUser = "fallback.reader@mail.example";
									device = "DEVICE_ID_PLACEHOLDER";
									crypto = new Crypto(epubUser, device);

									InputStream rightsTryAgainXml = getRightsXml(zipFile);
									InputStream encryptionTryAgainXml = getEncryptionXml(zipFile);

									if (rightsTryAgainXml != null && encryptionTryAgainXml != null) {
										rights = crypto.setRights(rightsTryAgainXml, encryptionTryAgainXml);
										Log.d(TAG, "+++ rights = " + rights);

										//handle return code
										if (rights != 0) {
											// After both retries, 6 gets the expired-book message
											// and every other non-zero code gets the general
											// decrypting message.
											if(rights == 6){
												VibeReaderActivity.readerErrorMsg = "Unable to load \""+ title +"\".\n" + VibeGlobalData.mVibeReaderActivity.getString(R.string.error_decrypting_expired_book_message);
												VibeGlobalData.mVibeReaderActivity.showErrorDialog();

											}else{
												VibeReaderActivity.readerErrorMsg = "Unable to load \""+ title +"\".\n" + VibeGlobalData.mVibeReaderActivity.getString(R.string.error_decrypting_book_message);
												VibeGlobalData.mVibeReaderActivity.showErrorDialog();
											}
										}
									}
								}

							}catch(Exception e){
								e.printStackTrace();
								// Any exception during the retries is reported with the message
								// that VibeConstants maps from the last rights code.
								VibeReaderActivity.readerErrorMsg = "Unable to load \""+ title +"\".\n" + VibeConstants.getDRMErrorMsg(context, rights);
								VibeGlobalData.mVibeReaderActivity.showErrorDialog();

							}

						}else if(rights == 6){
							VibeReaderActivity.readerErrorMsg = "Unable to load \""+ title +"\".\n" + VibeGlobalData.mVibeReaderActivity.getString(R.string.error_decrypting_expired_book_message);
							VibeGlobalData.mVibeReaderActivity.showErrorDialog();
						}else if(rights == 4 || rights == 7){
							VibeReaderActivity.readerErrorMsg = "Unable to load \""+ title +"\".\n" + VibeGlobalData.mVibeReaderActivity.getString(R.string.error_decrypting_invalid_parameters_message);
							VibeGlobalData.mVibeReaderActivity.showErrorDialog();
						}

					}


				}
			}
			// A paginated book also gets a spine; the chapters have to be set first because
			// getSpine looks up chapter names through the book.
			if(isPaginated(doc)){
				VibePaginatedBook paginatedBook = new VibePaginatedBook(context);

				book = paginatedBook;
				paginatedBook.setChapters(chapters);
				paginatedBook.setSpine(getSpine(coverPath, doc, book));
			}
			else{
				book = new VibeNonPaginatedBook(context);

				book.setChapters(chapters);
			}

			book.setIsMagazine(isMagazine(doc));
			book.setIsCJK(isCJK(doc));
			book.setIsPBS(isPBS(doc));
			book.setIsChildBook(isChildBook(doc));
			book.setIsSpread(isSpread(doc));
			book.setBookOrientation(getOrientation(doc));

			book.setTitle(title);
			book.setBookUUID(bookUUID);
			book.setTOC(tocs);
			// Sets the chapters again for both kinds of book, so the non-paginated branch's own
			// call and this one hold the same list.
			book.setChapters(chapters);
			book.setShelfBook(shelfBook);
			book.setContentDirectory(contentDir);
			book.setExerLockProperty(hasLockProperty);


			Log.d(TAG, "------->> BOOK TITLE : "+ title);
			// Exercise import runs on every successful parse; parseExercisesJson itself skips
			// books already recorded for the current user.
			parseExercisesJson(zipFile.getInputStream(opfEntry), zipFile, contentDir, opfEntry, title, bookUUID, context );

			book.setCrypto(crypto);

			// The three extra OPF streams are not closed here; they end when closeZip closes the
			// archive in the finally block.
			opfInputStream.close();

			return book;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeZip(zipFile);
		}

		return null;

	}

	/**
	 * Uses the first package element; "3.0" in any case matches, while a value such as "3.1" or
	 * "2.0" returns false and takes the EPUB 2 path.
	 */
	private static boolean isEpub_3(Document doc) {

		// Get all package tags
		NodeList packagelist = doc.getElementsByTagName("package");
		Element packageElement = (Element) packagelist.item(0);


		String epubVersion = packageElement.getAttribute("version");

			if (epubVersion.equalsIgnoreCase("3.0"))
				return true;


		return false;
	}

	/**
	 * Returns an open stream on META-INF/rights.xml, or null when the archive has no such entry.
	 */
	public static InputStream getRightsXml(ZipFile zipFile) throws IOException {
		ZipEntry rightsEntry = zipFile.getEntry("META-INF/rights.xml");
		if(rightsEntry != null) {
			InputStream is = zipFile.getInputStream(rightsEntry);
			return is;
		}else
			return null;
	}

	/**
	 * Returns an open stream on META-INF/encryption.xml, or null when the archive has no such
	 * entry.
	 */
	public static InputStream getEncryptionXml(ZipFile zipFile) throws IOException{
		ZipEntry encryptionEntry = zipFile.getEntry("META-INF/encryption.xml");
		if(encryptionEntry != null){
			InputStream is = zipFile.getInputStream(encryptionEntry);
			return is;
		}else
			return null;
	}

	/**
	 * Reads the version attribute of the rights.xml root element. A root without that attribute
	 * counts as 1, a missing rights.xml gives -1, and a value that is not an integer makes
	 * parseInt throw NumberFormatException to the caller.
	 */
	public static int getDRMVersion(ZipFile zipFile) throws IOException, ParserConfigurationException, SAXException {
		int version = 1;

		ZipEntry rightsEntry = zipFile.getEntry("META-INF/rights.xml");
		if (rightsEntry != null) {

			InputStream is = zipFile.getInputStream(rightsEntry);

			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

			dbFactory.setValidating(false);
			dbFactory.setIgnoringComments(false);
			dbFactory.setIgnoringElementContentWhitespace(true);
			dbFactory.setNamespaceAware(true);

			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);
			Element rightsElement = doc.getDocumentElement();
			NodeList list = rightsElement.getChildNodes();

			if (!rightsElement.getAttribute("version").isEmpty())
				version = Integer.parseInt(rightsElement.getAttribute("version"));

			Log.d(TAG, "Version: " + version);
			is.close();

			return version;
		}
		// no rights file
		return -1;
	}

	/**
	 * Returns rights.xml ready for Crypto.setRights, or null when it is absent. A version 2 root
	 * is rewritten to version 1 and served from memory; every other version gets a fresh stream on
	 * the unchanged entry, because parsing used up the first one.
	 */
	public static InputStream modifyInputStream(ZipFile zipFile) throws IOException, ParserConfigurationException, SAXException, TransformerConfigurationException, TransformerException {
		int version = 1;

		ZipEntry rightsEntry = zipFile.getEntry("META-INF/rights.xml");
		InputStream is = rightsEntry != null ? zipFile.getInputStream(rightsEntry) : null ;

		if(is != null) {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();

			dbFactory.setValidating(false);
			dbFactory.setIgnoringComments(false);
			dbFactory.setIgnoringElementContentWhitespace(true);
			dbFactory.setNamespaceAware(true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);
			is.close();
			Element rightsElement = doc.getDocumentElement();
			NodeList list = rightsElement.getChildNodes();

			if (!rightsElement.getAttribute("version").isEmpty())
				version = Integer.parseInt(rightsElement.getAttribute("version"));

			Log.d(TAG, "Version: " + version);

			// version 2 rights are rewritten as version 1
			if(version == 2){
				// For example, a root carrying version "2" is reserialized through a default
				// Transformer, so the bytes handed on say version "1" while the rest of the
				// document keeps its content.
				rightsElement.setAttribute("version", "1");

				ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
				DOMSource domSource = new DOMSource(doc);
				StreamResult streamResult = new StreamResult(byteOutput);

				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer serializer = transformerFactory.newTransformer();
				serializer.transform(domSource, streamResult);

				is = new ByteArrayInputStream(byteOutput.toByteArray());

				Log.d(TAG, "Edited Version: " + rightsElement.getAttribute("version"));
			}else{

				is = zipFile.getInputStream(rightsEntry);
			}

		}

		return is;
	}

	/**
	 * Takes the text of the last child element of the first metadata element whose name contains
	 * "title", so both "dc:title" and "title" match. An empty or missing title falls back to the
	 * file name with every listed extension removed and underscores turned into spaces, e.g.
	 * "my_book" plus a listed extension becomes "my book".
	 */
	private static String getBookTitle(Document doc, VibeShelfBook shelfBook) {
		String title = null;

		NodeList metadataNodeList = doc.getElementsByTagName("metadata");
		Element metadataElement = (Element) metadataNodeList.item(0);

		NodeList metadataChildNodes = metadataElement.getChildNodes();
		int j = metadataChildNodes.getLength();

		for (int i = 0; i < j; i++) {//Loop through all metadata child nodes
			Node metadataNode = metadataChildNodes.item(i);

			//Check for element nodes for metadata Title
			if(metadataNode.getNodeType() == Node.ELEMENT_NODE){
				Element metadataChildEle = (Element) metadataNode;

				if(metadataChildEle.getNodeName().contains("title")) {
					title = metadataChildEle.getTextContent();
				}
			}
		}

		//If title is missing, derive it from the file name
		if(title == null || title.equals("")){
			String filename = shelfBook.getFileName();
			for(String ext : VibeConstants.SUPPORTED_FILE_EXTENSIONS) {

				filename = filename.replace(ext, "");

			}
			filename = filename.replace("_"," ");
			title = filename;
		}

		return title;
	}

	/**
	 * The last metadata child whose name contains "lock" decides; only "true" or "1", ignoring
	 * case, count as locked, and anything else or no such element gives false.
	 */
	private static Boolean hasExerLockProperty(Document doc, VibeShelfBook shelfBook) {
		String lock = null;

		NodeList metadataNodeList = doc.getElementsByTagName("metadata");
		Element metadataElement = (Element) metadataNodeList.item(0);

		NodeList metadataChildNodes = metadataElement.getChildNodes();
		int j = metadataChildNodes.getLength();

		for (int i = 0; i < j; i++) {//Loop through all metadata child nodes
			Node metadataNode = metadataChildNodes.item(i);

			//Check for element nodes
			if(metadataNode.getNodeType() == Node.ELEMENT_NODE){
				Element metadataChildEle = (Element) metadataNode;

				if(metadataChildEle.getNodeName().contains("lock")) {
					lock = metadataChildEle.getTextContent();
				}
			}
		}

		if(lock != null){
			if(lock.equalsIgnoreCase("true") || lock.equalsIgnoreCase("1"))
				return true;
		}

		return false;
	}

	/**
	 * An identifier whose opf:scheme attribute contains "uuid" is chosen as soon as it is seen;
	 * otherwise the last identifier wins. An empty result falls back to the file name without its
	 * extensions (underscores are kept here), and any exception falls back to the book title.
	 */
	private static String getBookUUID(Document doc, VibeShelfBook shelfBook) {
		String uuid = null;
		try {
			NodeList metadataNodeList = doc.getElementsByTagName("metadata");
			Element metadataElement = (Element) metadataNodeList.item(0);

			NodeList metadataChildNodes = metadataElement.getChildNodes();
			int j = metadataChildNodes.getLength();

			for (int i = 0; i < j; i++) {//Loop through all metadata child nodes
				Node metadataNode = metadataChildNodes.item(i);

				//Check for element nodes
				if (metadataNode.getNodeType() == Node.ELEMENT_NODE) {
					Element metadataChildEle = (Element) metadataNode;

					if (metadataChildEle.getNodeName().contains("identifier")) {
						uuid = metadataChildEle.getTextContent();
						if(uuid != null) {
							// getAttribute matches by qualified name, since the default
							// DocumentBuilderFactory used by parseBookData is not namespace aware.
							if (metadataChildEle.getAttribute("opf:scheme").contains("uuid")){
								break;
							}
						}
					}
				}
			}

			//If the identifier is empty, use the file name
			if (uuid == null || uuid.equals("")) {
				String filename = shelfBook.getFileName();
				for (String ext : VibeConstants.SUPPORTED_FILE_EXTENSIONS) {

					filename = filename.replace(ext, "");

				}

				uuid = filename;
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.d(TAG, "ERROR ON GETBOOKUUID----> "+ e.toString());

			uuid = getBookTitle(doc, shelfBook);
		}
		return uuid;
	}

	/**
	 * Unlike the title, the first metadata child whose name contains "trigger" decides at once:
	 * true only when its text is "PBS" in any case.
	 */
	private static boolean isPBS(Document doc) {
		String pbs = null;

		NodeList metadataNodeList = doc.getElementsByTagName("metadata");
		Element metadataElement = (Element) metadataNodeList.item(0);

		NodeList metadataChildNodes = metadataElement.getChildNodes();
		int j = metadataChildNodes.getLength();

		for (int i = 0; i < j; i++) {//Loop through all metadata child nodes
			Node metadataNode = metadataChildNodes.item(i);

			//Check for element nodes
			if(metadataNode.getNodeType() == Node.ELEMENT_NODE){
				Element metadataChildEle = (Element) metadataNode;

				if(metadataChildEle.getNodeName().contains("trigger")) {
					pbs = metadataChildEle.getTextContent();
					if(pbs != null) {
						if (pbs.equalsIgnoreCase("PBS")) {
							return true;
						}else
							return false;
					}else
						return false;
				}
			}
		}

		return false;
	}

	/**
	 * The first metadata child whose name contains "spread" decides; only the text "true",
	 * ignoring case, gives true.
	 */
	private static boolean isSpread(Document doc) {
		String spread = null;

		NodeList metadataNodeList = doc.getElementsByTagName("metadata");
		Element metadataElement = (Element) metadataNodeList.item(0);

		NodeList metadataChildNodes = metadataElement.getChildNodes();
		int j = metadataChildNodes.getLength();

		for (int i = 0; i < j; i++) {//Loop through all metadata child nodes
			Node metadataNode = metadataChildNodes.item(i);

			//Check for element nodes
			if(metadataNode.getNodeType() == Node.ELEMENT_NODE){
				Element metadataChildEle = (Element) metadataNode;

				if(metadataChildEle.getNodeName().contains("spread")) {
					spread = metadataChildEle.getTextContent();
					if(spread != null) {
						if (spread.equalsIgnoreCase("true")) {
							return true;
						}else
							return false;
					}else
						return false;
				}
			}
		}

		return false;
	}


	/**
	 * The first metadata child whose name contains "fixedlayout" decides: "portrait" or
	 * "landscape" (any case) map to those orientations, and any other text or no element gives
	 * NONE.
	 */
	private static VibeBook.Orientation getOrientation(Document doc) {
		String orientation = null;

		NodeList metadataNodeList = doc.getElementsByTagName("metadata");
		Element metadataElement = (Element) metadataNodeList.item(0);

		NodeList metadataChildNodes = metadataElement.getChildNodes();
		int j = metadataChildNodes.getLength();

		for (int i = 0; i < j; i++) {//Loop through all metadata child nodes
			Node metadataNode = metadataChildNodes.item(i);

			//Check for element nodes
			if(metadataNode.getNodeType() == Node.ELEMENT_NODE){
				Element metadataChildEle = (Element) metadataNode;

				if(metadataChildEle.getNodeName().contains("fixedlayout")) {
					orientation = metadataChildEle.getTextContent();
					if(orientation != null) {
						if (orientation.equalsIgnoreCase("portrait")) {
							return VibeBook.Orientation.PORTRAIT;
						}else if (orientation.equalsIgnoreCase("landscape")) {
							return VibeBook.Orientation.LANDSCAPE;
						}else
							return VibeBook.Orientation.NONE;
					}else
						return VibeBook.Orientation.NONE;
				}
			}
		}

		return VibeBook.Orientation.NONE;
	}

	/**
	 * The first metadata child whose name contains "pagination" decides; "true" in any case
	 * selects the paginated book type in parseBookData.
	 */
	private static boolean isPaginated(Document doc) {
		String pagination = null;

		NodeList metadataNodeList = doc.getElementsByTagName("metadata");
		Element metadataElement = (Element) metadataNodeList.item(0);

		NodeList metadataChildNodes = metadataElement.getChildNodes();
		int j = metadataChildNodes.getLength();

		for (int i = 0; i < j; i++) {//Loop through all metadata child nodes
			Node metadataNode = metadataChildNodes.item(i);

			//Check for element nodes
			if(metadataNode.getNodeType() == Node.ELEMENT_NODE){
				Element metadataChildEle = (Element) metadataNode;

				if(metadataChildEle.getNodeName().contains("pagination")) {
					pagination = metadataChildEle.getTextContent();
					if(pagination != null){
						if(pagination.equalsIgnoreCase("true")){
							return true;
						}else
							return false;
					}else
						return false;
				}
			}
		}

		return false;
	}

	/**
	 * The first metadata child whose name contains "magazine" decides; only "true", ignoring case,
	 * gives true.
	 */
	private static boolean isMagazine(Document doc) {
		String pagination = null;

		NodeList metadataNodeList = doc.getElementsByTagName("metadata");
		Element metadataElement = (Element) metadataNodeList.item(0);

		NodeList metadataChildNodes = metadataElement.getChildNodes();
		int j = metadataChildNodes.getLength();

		for (int i = 0; i < j; i++) {//Loop through all metadata child nodes
			Node metadataNode = metadataChildNodes.item(i);

			//Check for element nodes
			if(metadataNode.getNodeType() == Node.ELEMENT_NODE){
				Element metadataChildEle = (Element) metadataNode;

				if(metadataChildEle.getNodeName().contains("magazine")) {
					pagination = metadataChildEle.getTextContent();
					if(pagination != null){
						if(pagination.equalsIgnoreCase("true")){
							return true;
						}else
							return false;
					}else
						return false;
				}
			}
		}

		return false;
	}

	/**
	 * The first metadata child whose name contains "cjk" decides; only "true", ignoring case,
	 * gives true.
	 */
	private static boolean isCJK(Document doc) {
		String pagination = null;

		NodeList metadataNodeList = doc.getElementsByTagName("metadata");
		Element metadataElement = (Element) metadataNodeList.item(0);

		NodeList metadataChildNodes = metadataElement.getChildNodes();
		int j = metadataChildNodes.getLength();

		for (int i = 0; i < j; i++) {//Loop through all metadata child nodes
			Node metadataNode = metadataChildNodes.item(i);

			//Check for element nodes
			if(metadataNode.getNodeType() == Node.ELEMENT_NODE){
				Element metadataChildEle = (Element) metadataNode;

				if(metadataChildEle.getNodeName().contains("cjk")) {
					pagination = metadataChildEle.getTextContent();
					if(pagination != null){
						if(pagination.equalsIgnoreCase("true")){
							return true;
						}else
							return false;
					}else
						return false;
				}
			}
		}

		return false;
	}

	/**
	 * The first metadata child whose name contains "childbook" decides; only "true", ignoring
	 * case, gives true.
	 */
	private static boolean isChildBook(Document doc) {
		String pagination = null;

		NodeList metadataNodeList = doc.getElementsByTagName("metadata");
		Element metadataElement = (Element) metadataNodeList.item(0);

		NodeList metadataChildNodes = metadataElement.getChildNodes();
		int j = metadataChildNodes.getLength();

		for (int i = 0; i < j; i++) {//Loop through all metadata child nodes
			Node metadataNode = metadataChildNodes.item(i);

			//Check for element nodes
			if(metadataNode.getNodeType() == Node.ELEMENT_NODE){
				Element metadataChildEle = (Element) metadataNode;

				if(metadataChildEle.getNodeName().contains("childbook")) {
					pagination = metadataChildEle.getTextContent();
					if(pagination != null){
						if(pagination.equalsIgnoreCase("true")){
							return true;
						}else
							return false;
					}else
						return false;
				}
			}
		}

		return false;
	}

	/**
	 * Reads the whole stream as UTF-8 and ends every line with "\n", so line structure is kept for
	 * the Jsoup parsers; returns null when reading fails. The stream is left open for the caller.
	 */
	private static String convertOPFSTREAMTOTEXT(InputStream opfInputStream) {
		StringBuilder builder = new StringBuilder();
		String text = null;
		BufferedReader breader = null;
		try {
			breader = new BufferedReader(new InputStreamReader(opfInputStream,"UTF-8"));

			String line;
			while((line = breader.readLine()) !=null){
				builder.append(line+"\n");
			}
			text = builder.toString();
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return text;
	}

	/**
	 * Builds a flat chapter list from the EPUB 3 nav document. Only leaf list items become
	 * chapters, and their names are indented with tabs by the loop level that reached them.
	 * Returns null on any exception.
	 */
	private static ArrayList<VibeChapter> getChapter_epub3(InputStream opfInputStream, ZipFile zipFile, String contentDir) {
		try{
			// Convert OPF InputStream to Document
			String toc = convertOPFSTREAMTOTEXT(opfInputStream);
			// Jsoup's lenient parser accepts the OPF XML, so CSS selectors can be used on the
			// manifest.
			org.jsoup.nodes.Document opfFile = Jsoup.parse(toc);

			// Get all manifest items
			Elements manifestItems = opfFile.select("manifest > item");

			// Get the NAV document (in XHTML format)
			String navDocumentTest = getNavTOC_epub3(manifestItems, contentDir, zipFile);

			// Convert the NAV document to Element
			org.jsoup.nodes.Document navFile = Jsoup.parse(navDocumentTest);

			// Get all TOCs
			Elements navs1 = navFile.select("ol > li");

			Log.d("epub3", ">>>>> navs1 total: " + navs1.size());

			// Initialize value
			String temp_href;
			String temp_name;
			ArrayList<VibeChapter> chapters = new ArrayList<>();

			// Loop on Parent category
			for(org.jsoup.nodes.Element nav1 : navs1){

				// Check to know if this is a parent node
				if(nav1.select("ol > li").size() > 0) {

					Elements navs2 = nav1.select("ol > li");

					for (org.jsoup.nodes.Element nav2 : navs2) {

						if (nav2.select("ol > li").size() > 0) {

							Elements navs3 = nav2.select("ol > li");

							for (org.jsoup.nodes.Element nav3 : navs3) {
								if (nav3.select("ol > li").size() > 0) {

									Elements navs4 = nav3.select("ol > li");

									for (org.jsoup.nodes.Element nav4 : navs4) {
										temp_href = nav4.select("a").attr("href");
										// Three tabs mark the fourth level, two the third, one the
										// second and none the first; e.g. a leaf found in the
										// third loop is named "\t\tSection".
										temp_name = "\t" + "\t" + "\t" + nav4.select("a").text().trim();

										printData(4, temp_href, temp_name);

										chapters.add(new VibeChapter(temp_name, temp_href));
									}


								} else {
									// Get details now for 3rd level
									temp_href = nav3.select("a").attr("href");
									temp_name = "\t" + "\t" + nav3.select("a").text().trim();

									printData(3, temp_href, temp_name);

									chapters.add(new VibeChapter(temp_name, temp_href));
								}
							}
						} else {
							// Get details now for 2nd level
							temp_href = nav2.select("a").attr("href");
							temp_name = "\t" + nav2.select("a").text().trim();

							printData(2, temp_href, temp_name);

							chapters.add(new VibeChapter(temp_name, temp_href));
						}
					}

				}else {
					// Get details now for 1st level
					temp_href = nav1.select("a").attr("href");
					temp_name = nav1.select("a").text().trim();

					printData(1, temp_href, temp_name);

					chapters.add(new VibeChapter(temp_name, temp_href));
				}

			}

			Log.d("epub3", ">>>>> chapters total: " + chapters.size());

			return chapters;

		}catch(Exception e) {
			Log.d("epub3", "********** ERROR @ getChapter_epub3() **********");
			e.printStackTrace();
			return null;
		}
	}
	private static void printData(int level, String href, String name){
		Log.d("epub3", "----- href" + level + ": " + href);
		Log.d("epub3", "----- name" + level + ": " + name);
		Log.d("epub3", " ");
	}

	/**
	 * Finds the manifest item whose properties attribute is exactly "nav" (case ignored) and
	 * returns its text, decrypted when a Crypto can be set up. A nav path without ".xhtml" returns
	 * null, and so does a decrypt call that yields no stream.
	 */
	private static String getNavTOC_epub3(Elements manifestItems, String contentDIR, ZipFile zipFile) throws Exception{
		String navPath = null;
		String temp = null;
		InputStream navIs = null;

		// Loop all manifest items to find NAV item
		for(org.jsoup.nodes.Element item : manifestItems) {

			if(item.attr("properties").equalsIgnoreCase("nav")) {
				// Manifest hrefs are relative to the OPF folder, so the content directory is
				// prefixed to form the archive entry name.
				navPath = contentDIR + item.attr("href");
				break;
			}
		}

		Log.d("epub3", "NAV PATH: " + navPath);

		// Open the zipped NAV document
		ZipEntry navEntry = zipFile.getEntry(navPath);
		navIs = zipFile.getInputStream(navEntry);

		// Only an XHTML NAV document is read; it is decrypted when the book is protected
		if(navPath.contains(".xhtml")) {

			VibeVSmartProfile vibeVSmartProfile = new VibeVSmartProfile(getContext());
			String userId = vibeVSmartProfile.getUserID();
			String userDRMId = vibeVSmartProfile.getDRMUserID();
			String deviceID = vibeVSmartProfile.getDeviceID();
			// From DRM version 2 onward the email is the Crypto identity, matching parseBookData.
			if(getDRMVersion(zipFile)>=2)
				userDRMId = vibeVSmartProfile.getEmail();

			Crypto crypto = getCrypto(getContext(), zipFile, userDRMId, deviceID);
			// A null Crypto (no rights files, or rights not accepted) makes the nav document be
			// read as plain text.
			if(crypto != null){

				String name = navEntry.getName();
				InputStream is = crypto.decryptStream(navIs,navEntry.getName());

				if(is != null){
					temp = convertOPFSTREAMTOTEXT(is);
					Log.d("test","------>> temp : "+temp );
				}
			}
			else{
				temp = convertOPFSTREAMTOTEXT(navIs);
			}

		}

		navIs.close();

		return temp;
	}

	/**
	 * EPUB 2 counterpart used by the exercise import: returns the full NCX text for the manifest
	 * item whose id is "ncx", ignoring case.
	 */
	private static String getTOC(Elements manifestItems, String contentDIR, ZipFile zipFile) throws Exception{
		String tocPath = null;
		InputStream tocIs = null;

		// Loop all manifest items to find the NCX item
		for(org.jsoup.nodes.Element item : manifestItems) {

			if(item.attr("id").equalsIgnoreCase("ncx")) {
				tocPath = contentDIR + item.attr("href");
				break;
			}
		}

		Log.d(TAG, "NAV PATH: " + tocPath);

		// Open the zipped NCX document
		ZipEntry navEntry = zipFile.getEntry(tocPath);
		tocIs = zipFile.getInputStream(navEntry);
		String contents = convertOPFSTREAMTOTEXT(tocIs);

		tocIs.close();

		return contents;
	}

	/**
	 * Merges TOC entries into one chapter per file: a COVER entry first, then the first TOC entry,
	 * then every entry whose file part (before '#') differs from the previous one. For hrefs
	 * "a.html", "a.html#s2", "b.html" this gives COVER, a.html, b.html.
	 */
	private static ArrayList<VibeChapter> getChapters1(String coverPath, ArrayList<VibeChapter> tocs){

		ArrayList<VibeChapter> chapters = new ArrayList<VibeChapter>();

		chapters.add(new VibeChapter("COVER",coverPath));

		String href = tocs.get(0).getHref();
		String name = tocs.get(0).getName();

		chapters.add(new VibeChapter(name, href));

		// Add a chapter each time the file (without fragment) changes
		for(VibeChapter c : tocs){

			String[] data = c.getHref().split("#");
			String chapterHref = data[0];

			if(!href.equalsIgnoreCase(chapterHref)){
				name = c.getName();

				chapters.add(new VibeChapter(name, chapterHref));

				href = chapterHref;
			}
		}

		return chapters;
	}

	/**
	 * Produces one chapter per spine itemref in spine order, with its href taken from the
	 * manifest. The name starts as the idref, is replaced by the label of a top-level NCX navPoint
	 * with the same id, and then by the first TOC entry whose href contains this href or is
	 * contained in it; e.g. TOC "ch1.xhtml#top" names spine href "ch1.xhtml".
	 */
	private static ArrayList<VibeChapter> getChapters(Document doc, String coverPath, ArrayList<VibeChapter> tocs, InputStream in, String contentDir, ZipFile zipFile) throws Exception {
		Element spineElement = (Element) doc.getElementsByTagName("spine").item(0);
		Log.d("vibelang","spine count : "+doc.getElementsByTagName("spine").getLength());
		// The spine's toc attribute holds the manifest id of the NCX file.
		String ncxID = spineElement.getAttribute("toc");
		Element ncxElement = doc.getElementById(ncxID);
		ZipEntry ncxEntry = zipFile.getEntry(contentDir + ncxElement.getAttribute("href"));
		InputStream ncxFile = zipFile.getInputStream(ncxEntry);
		String ncx = convertOPFSTREAMTOTEXT(ncxFile);
		org.jsoup.nodes.Document ncxDoc = Jsoup.parse(ncx);

		// Only direct navPoint children of navMap are used for the id match.
		Elements navPoints = ncxDoc.select("navMap > navPoint");

		ArrayList<VibeChapter> chapters = new ArrayList<VibeChapter>();

		String temp = convertOPFSTREAMTOTEXT(in);
		org.jsoup.nodes.Document xml = Jsoup.parse(temp);
		Elements spine = xml.select("spine > itemref");
		Elements manifestItems = xml.select("manifest > item");

		for(org.jsoup.nodes.Element itemref : spine) {

			String id = itemref.attr("idref");
			String href = "";

			for(org.jsoup.nodes.Element item : manifestItems){
				// No break, so with duplicate ids the last manifest item wins; an idref with no
				// match keeps an empty href.
				if(id.equalsIgnoreCase(item.attr("id"))){
					href = item.attr("href");
				}
			}

			String name = id;

			for(org.jsoup.nodes.Element navPoint : navPoints) {

				if(id.equalsIgnoreCase(navPoint.attr("id"))){

					name = navPoint.select("navLabel > text").first().text().trim();
				}
			}

			if(tocs != null) {
				for (int i = 0; i < tocs.size(); i++) {

					if (tocs.get(i).getHref().contains(href) || href.contains(tocs.get(i).getHref())) {

						name = tocs.get(i).getName();
						break;

					}

				}
			}

			chapters.add(new VibeChapter(name, href));

		}

		ncxFile.close();
		in.close();
		return chapters;
	}
	
	/**
	 * Starts with the cover and then lists every manifest item whose id begins with "text", in
	 * manifest order, splitting each href at '#'. For example "p1.xhtml#f" gives file "p1.xhtml"
	 * and fragment "f". Chapter names come from the book, so its chapters must already be set.
	 */
	public static ArrayList<VibeSpine> getSpine(String coverPath, Document doc, VibeBook book){
		ArrayList<VibeSpine> spine = new ArrayList<VibeSpine>();
		spine.add(new VibeSpine(coverPath,null, book.getChapterNameByHref(coverPath)));
		
		NodeList manifestNodeList = doc.getElementsByTagName("manifest");
		Element manifestElement = (Element) manifestNodeList.item(0);
		
		NodeList manifestChildNodes = manifestElement.getChildNodes();
		int j = manifestChildNodes.getLength();
		
		for (int i=0; i<j; i++){
			Node manifestNode = manifestChildNodes.item(i);
			
			//Check for element node
			if(manifestNode.getNodeType() == Node.ELEMENT_NODE){
				Element manifestEle = (Element) manifestNode;
				
				//Get only the pages in the manifest
				if(manifestEle.getAttribute("id").startsWith("text")){
					String href = manifestEle.getAttribute("href");
					
					String[] data = href.split("#");
					
					String frag = null;
					String file = data[0];
					
					if(data.length > 1)
						frag = data[1];
					
					spine.add(new VibeSpine(file, frag, book.getChapterNameByHref(file)));
				}
			}
		}
		
		return spine;
	}

	/**
	 * Pull-parser walk of the NCX file named by the spine's toc attribute. Each content tag inside
	 * a navPoint adds an entry using the most recent navLabel text and the src attribute, padded
	 * with three spaces per nesting level: top-level entries get three, their children six.
	 * Returns at the end of navMap, or null after any exception.
	 */
	private static ArrayList<VibeChapter> getTOC(Document doc, XmlPullParser opf, ZipFile zipFile, String contentDir) throws IOException, XmlPullParserException {
		try{

			ArrayList<VibeChapter> tocs = new ArrayList<VibeChapter>();

			String currentTag = "";

			boolean navMapTag = false;
			boolean navPointTag = false;
			boolean navLabelTag = false;

			Element spineElement = (Element) doc.getElementsByTagName("spine").item(0);
			Log.d(TAG, "--- spineElement: " + spineElement);

			String ncxID = spineElement.getAttribute("toc");
			Log.d(TAG, "--- ncxID: " + ncxID);

			Element ncxElement = doc.getElementById(ncxID);
			Log.d(TAG, "--- ncxElement: " + ncxElement);

			String ncxPath = contentDir + ncxElement.getAttribute("href");
			Log.d(TAG, "--- ncxPath: " + ncxPath);

			ZipEntry ncxEntry = zipFile.getEntry(ncxPath);

			InputStream ncxInputStream = zipFile.getInputStream(ncxEntry);
			opf.setInput(ncxInputStream, "utf-8");

			int event = opf.getEventType();
			int depth = 0;

			String label = null;

			while(event != XmlPullParser.END_DOCUMENT){

				if(event == XmlPullParser.START_TAG){ //Start tag
					currentTag = opf.getName();

					// nextText moves the parser to the end tag of text, so the label is stored
					// before the content element that follows it.
					if(navLabelTag && currentTag.compareTo("text") == 0){ //Is navLabelTag?
						try {
							label = opf.nextText();
						}catch(Exception e){
							Log.e("TOCPARSE", "ERROR IN PARSING TEXT");
							e.printStackTrace();
							event = opf.next();
							continue;
						}

					}else if(navPointTag && currentTag.compareTo("navLabel") == 0){
						navLabelTag = true;

					}else if(navPointTag && currentTag.compareTo("content") == 0){

						String padding = "";
						for(int i = 0; i < depth; i++){
							padding += "   ";
						}

						String url = opf.getAttributeValue(null, "src");

						// label is not reset between navPoints, so a navPoint whose label text
						// failed to parse reuses the previous label.
						tocs.add(new VibeChapter(padding + label, url));
					}else if(navMapTag && currentTag.compareTo("navPoint") == 0) {
						depth++;
						navPointTag = true;
					}else if(currentTag.compareTo("navMap") == 0){
						navMapTag = true;
					}
				}else if(event == XmlPullParser.END_TAG){ //End tag

					currentTag = opf.getName();

					if(navPointTag && currentTag.compareTo("navLabel") == 0){
						navLabelTag = false;
					}else if(navMapTag && currentTag.compareTo("navPoint") == 0) {
						// Leaving any navPoint clears the flag, which stops content tags from
						// counting until the next navPoint starts.
						depth--;
						navPointTag = false;
					}else if(currentTag.compareTo("navMap") == 0){
						return tocs;
					}
				}
				event = opf.next();

			}
			return tocs;
		}catch(Exception e){
			opf.next();
			return null;
		}

	}

	/**
	 * With a guide, a reference of type "cover" wins over any type containing "title", whatever
	 * their order; with no guide, the first manifest XHTML item whose id contains "title" or
	 * "cover" is used. Returns null when nothing matches.
	 */
	private static String getCoverPath(Document doc) {
		String coverPath = null;

		NodeList guideNodeList = doc.getElementsByTagName("guide");
		Element guideElement = (Element) guideNodeList.item(0);

		if(guideElement != null){

			String coveritem = null;
			String titleitem = null;

			NodeList guideChildNodes = guideElement.getChildNodes();
			int j = guideChildNodes.getLength();

			for (int i = 0; i < j; i++){ //Loop through all node children
				Node guideNode = guideChildNodes.item(i);

				if(guideNode.getNodeType() == Node.ELEMENT_NODE){
					Element guideChildEle = (Element) guideNode;

					String guideType = guideChildEle.getAttribute("type");

					if(guideType.equalsIgnoreCase("cover"))
						coveritem = guideChildEle.getAttribute("href");

					if(guideType.toLowerCase(Locale.ENGLISH).contains("title"))
						titleitem = guideChildEle.getAttribute("href");
				}

				coverPath = coveritem != null ? coveritem : titleitem;
			}
		}else{
			NodeList manifestNodeList = doc.getElementsByTagName("manifest");
			Element manifestElement = (Element) manifestNodeList.item(0);

			NodeList manifestChildNodes = manifestElement.getChildNodes();
			int j = manifestChildNodes.getLength();

			for(int i = 0; i < j; i++){
				Node manifestNode = manifestChildNodes.item(i);
				if(manifestNode.getNodeType() == Node.ELEMENT_NODE){
					Element manifestEle = (Element) manifestNode;

					String id = manifestEle.getAttribute("id").toLowerCase(Locale.ENGLISH);
					String media = manifestEle.getAttribute("media-type").toLowerCase(Locale.ENGLISH);

					if((id.contains("title") || id.contains("cover")) && media.contains("application/xhtml+xml")){
						coverPath = manifestEle.getAttribute("href");
						// Setting the bound past i ends the loop after this match, so the first
						// matching manifest item is kept.
						j = i+1;
					}
				}
			}
		}
		return coverPath;
	}

	/**
	 * Returns the entry named by the full-path of the first rootfile element in
	 * META-INF/container.xml, or null when no rootfile appears. The parser passed in is left
	 * pointing at container.xml.
	 */
	public static ZipEntry getOpfEntry(ZipFile zipFile, XmlPullParser xpp) throws IOException, SAXException, XmlPullParserException {

		//Retrieve meta information zipEntry
		ZipEntry metaInfoContainerEntry = zipFile.getEntry("META-INF/container.xml");

		//Get inputstream for the META-INF file from metaInfoContainer zipEntry
		InputStream is = zipFile.getInputStream(metaInfoContainerEntry);

		// Set the input stream for the pull parser
		xpp.setInput(is, "utf-8");

		// Parse file to retrieve data
		int event = xpp.getEventType();

		while(event != XmlPullParser.END_DOCUMENT){
			if(event == XmlPullParser.START_TAG){
				String currentTag = xpp.getName();
				if(currentTag.compareTo("rootfile") == 0){
					String opfPath = xpp.getAttributeValue(null, "full-path");
					return zipFile.getEntry(opfPath);
				}
			}
			event = xpp.next();
		}
		return null;
	}


	/**
	 * Continues from the metadata start tag. publisher, creator, title and identifier texts are
	 * copied (later ones overwrite earlier), and lock is true for "true" or "1". The first
	 * manifest tag hands off to getCoverPath, which reads to the end of the document.
	 */
	private static void parseMetadata(XmlPullParser xpp, Metadata md) throws XmlPullParserException, IOException{

		Log.d(TAG, "parseMetadata(parser, metadata)]");

		int eventType = xpp.next();
		while(eventType != XmlPullParser.END_DOCUMENT){

			if(eventType == XmlPullParser.START_TAG){

				String tagName = xpp.getName();
				if(tagName.compareTo("publisher") == 0){
					md.mPublisher = xpp.nextText();
				}else if(tagName.compareTo("creator") == 0){
					md.mAuthor =  xpp.nextText();
				}else if(tagName.compareTo("title") == 0){
					md.mTitle = xpp.nextText();
				}else if(tagName.compareTo("identifier") == 0){
					md.mBookUUID = xpp.nextText();
				}else if(tagName.compareTo("lock") == 0){
					String lockText = xpp.nextText();
					boolean isLock = lockText.equalsIgnoreCase("true") || lockText.equalsIgnoreCase("1") ? true : false;
					md.hasLockProperty = isLock;
				}else if(tagName.compareTo("manifest") == 0){
					md.mCoverPath = getCoverPath(xpp);

					if(md.mCoverPath != null){
						// A leading '/' is removed so the cover path stays relative to the content
						// directory.
						if(md.mCoverPath.startsWith("/")){
							md.mCoverPath = md.mCoverPath.substring(1);
						}
					}
					break;
				}
			}
			eventType = xpp.next();
		}
	}

	/**
	 * Returns the first path segment of the OPF location, e.g. "OEBPS/content.opf" gives "OEBPS",
	 * while an OPF at the root such as "content.opf" is returned whole; null on any exception.
	 */
	public static String getOEBPSpath(File file){
		try{

			ZipFile zip = new ZipFile(file);
			ZipEntry metainfo = zip.getEntry("META-INF/container.xml");
			InputStream metaInfoInputStream = zip.getInputStream(metainfo);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);

			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(metaInfoInputStream, "utf-8");

			int eventType = xpp.getEventType();
			String oebps = null;

			while(eventType != XmlPullParser.END_DOCUMENT){

				if(eventType == XmlPullParser.START_TAG){

					String tagName = xpp.getName();

					if(tagName.compareTo("rootfile") == 0){
						String root = xpp.getAttributeValue(null, "full-path");

						if(root.contains("/")){
							oebps = root.substring(0, root.indexOf('/'));
						}else{
							oebps = root;
						}
						break;
					}
				}

				eventType = xpp.next();
			}

			zip.close();
			return oebps;
		}catch(Exception e){
			Log.d(TAG, "********** ERROR @ getOEBPSpath() : " + file.getName() + " **********");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Counts the entries of the "exercises" array in <OEBPS folder>/JS/exercises.json; a missing
	 * file, a missing array or any exception gives 0.
	 */
	private static int parseExercises(File file){
		try{
			String oebps = getOEBPSpath(file);
			String path = oebps + "/JS/" + "exercises.json";

			ZipFile zip = new ZipFile(file);

			ZipEntry entry = zip.getEntry(path);

			if(entry == null){
				zip.close();
				return 0;
			}

			InputStream zipInputStream = zip.getInputStream(entry);
			String jsonString = getStringFromInputStream(zipInputStream);

			JSONObject json = new JSONObject(jsonString);
			JSONArray exercises = json.getJSONArray("exercises");

			Log.d(TAG, "********** count = " + exercises.length() + " (" + file.getName() + ")");

			zip.close();
			return exercises.length();

		}catch(NullPointerException e){
			Log.d(TAG, "Cannot Parse Execise and Metadata");
			Log.d(TAG, "********** count = " + "0");
			return 0;
		}catch(Exception e){
			Log.d(TAG, "********** count = " + "0");
			e.printStackTrace();
			return 0;
		}
	}
	/**
	 * Joins lines with no separator, using the platform default charset, and closes the reader and
	 * so the stream; text read before an IOException is still returned.
	 */
	private static String getStringFromInputStream(InputStream zipInputStream) {

		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		String line = null;

		try {

			br = new BufferedReader(new InputStreamReader(zipInputStream));
			while ((line = br.readLine()) != null) {

				sb.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Scans every remaining item to the end of the document; the last one whose href contains
	 * "cover" and whose media-type contains "image" (both case-insensitive) wins.
	 */
	private static String getCoverPath(XmlPullParser xpp) throws XmlPullParserException, IOException {
		String coverPath = null;

		int eventType = xpp.next();
		while(eventType != XmlPullParser.END_DOCUMENT){

			if(eventType == XmlPullParser.START_TAG){

				String tagname = xpp.getName();

				if(tagname.compareTo("item") == 0){
					String href = xpp.getAttributeValue(null, "href");
					String mediaType = xpp.getAttributeValue(null, "media-type");

					//Check whether item is the coverImage file
					if((href.toLowerCase(Locale.ENGLISH)).contains("cover") && (mediaType.toLowerCase(Locale.ENGLISH)).contains("image")){
						coverPath = href;
					}
				}
			}

			eventType = xpp.next();
		}

		return coverPath;
	}

	/**
	 * Streams the markup of a page into the web view, one top-level tag at a time.
	 */
	public static boolean loadBufferedData(VibeBook book, BufferedReader br, WebView webview, String contentDir) throws XmlPullParserException, IOException, InterruptedException{
		// A default factory is not namespace aware, so prefixed tag names pass through with their
		// prefix.
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

		XmlPullParser xpp = factory.newPullParser();

		xpp.setInput(br);
		int eventType = xpp.getEventType();
		boolean hasScript = false;
		StringBuilder b = new StringBuilder();

		// Each outer start tag is handed to parseTag, which consumes everything up to its matching
		// end tag, so every appendContent call carries one complete top-level element.
		while(eventType != XmlPullParser.END_DOCUMENT){
			if(eventType == XmlPullParser.START_TAG){
				// The builder is reused, so it is cleared before each element is written.
				b.delete(0, b.length());

				// The interruption is checked before and after building each element so a
				// cancelled load stops without sending more content to the WebView.
				if(Thread.currentThread().isInterrupted()){
					throw new InterruptedException();
				}

				parseTag(book, xpp, b, contentDir);

				if(Thread.currentThread().isInterrupted()){
					throw new InterruptedException();
				}

				// The markup is placed in a single-quoted JavaScript string, which is why parseTag
				// escapes attribute values and text with escapeJsString.
				webview.loadUrl("javascript:appendContent('"+b.toString()+"')");

			}
			eventType = xpp.next();
		}

		// hasScript is not changed anywhere, so the result is false on every path that returns.
		return hasScript;
	}

	/**
	 * Writes the current element and all its content into b by recursion. An element with no
	 * attributes still gets a space, so <p> becomes "<p >", and an empty element such as <br/>
	 * comes out as "<br ></br>".
	 */
	private static void parseTag(VibeBook book, XmlPullParser xpp, StringBuilder b, String contentDir) throws XmlPullParserException, IOException{

		String tagName = xpp.getName();

		//Read attributes values
		b.append("<" + tagName + " ");
		int size = xpp.getAttributeCount();

		if(size > 0){

			for(int i=0; i<size; i++){
				String name = xpp.getAttributeName(i);
				String value = xpp.getAttributeValue(i);

				// Quotes become &quot; before JavaScript escaping, and the attribute value is
				// wrapped in \" so it reads as a plain double quote inside the string; e.g. a"b is
				// written as name=\"a&quot;b\".
				b.append(name + "=\\\"" + escapeJsString(value.replace("\"", "&quot;")) + "\\\" ");

				//Save images, audio and videos to local storage
				if(name.contains("src") || name.contains("href")){
					if(!value.startsWith("http://") && !value.startsWith("https://") && !value.startsWith("mailto:") && value.compareTo("#") != 0){
						VibeFileManager.saveWebResources(book, value, contentDir);
					}
				}
			}
		}

		b.append(">");

		int eventType = xpp.next();
		while(eventType != XmlPullParser.END_DOCUMENT){

			if(eventType == XmlPullParser.START_TAG){
				parseTag(book, xpp, b, contentDir);

			}else if(eventType == XmlPullParser.TEXT){
				String text = xpp.getText();
				text = escapeJsString(text);

				b.append(text);
			}else if(eventType == XmlPullParser.END_TAG){
				b.append("</" + tagName +">");
				break;
			}

			eventType = xpp.next();
		}
	}

	/**
	 * Backslashes are doubled first so the escapes added afterwards are not doubled again; e.g.
	 * it's becomes it\'s. Line breaks and the Unicode line and paragraph separators are escaped
	 * because they would end a JavaScript string literal.
	 */
	private static String escapeJsString(String s) {
		return s.replace("\\", "\\\\")
				.replace("'", "\\'")
				.replace("\n", "\\n")
				.replace("\r", "\\r")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}

	/**
	 * Imports the book's exercises into TextbookExerciseDB once per book title and user. It reads
	 * JS/exercises.json next to the OPF folder, names each exercise after the matching NCX chapter
	 * and bulk-inserts the list. Any exception, including a missing title, href or total_items
	 * field, closes the database and returns with nothing inserted.
	 */
	private static void parseExercisesJson(InputStream inputStream, ZipFile zipFile, String contentDir, ZipEntry entry, String bookTitle, String bookUUID, Context context ) {
		Log.d(TAG, ": parseExercisesJson]");
		try{
			TextbookExerciseDB.openDatabase();
			VibeVSmartProfile profile = new VibeVSmartProfile(context);
			String user = profile.getUserID();

			boolean isExist = TextbookExerciseDB.isExist(bookTitle, user);
			Log.d(TAG,"parseExerciseJson] -----> isExist = "+ isExist);

			if(!isExist){
				Log.d(TAG, ": book does not exist in the database]");

				ArrayList<ExerciseModel> exercisesList = new ArrayList<ExerciseModel>();
				ArrayList<JSONObject> jsonExerciseList = new ArrayList<JSONObject>();


				String exerciseStr = entry.getName();
				// The OPF entry name must contain '/'; for "OEBPS/content.opf" this gives "OEBPS".
				// A root-level OPF makes substring throw, which the catch handles.
				String opsDir = exerciseStr.substring(0, exerciseStr.indexOf('/'));

				String exerciseFile = opsDir + "/JS/" + "exercises.json";
				ZipEntry exerciseEntry = zipFile.getEntry(exerciseFile);

				if(exerciseEntry == null){
					TextbookExerciseDB.closeDatabase();
					return;
				}

				InputStream zipInputStream1 = zipFile.getInputStream(exerciseEntry);
				String jsonString = getStringFromInputStream(zipInputStream1);

				Log.d(TAG, "parseMetadata(file)] jsonString : " +jsonString.toString());
				String toc = convertOPFSTREAMTOTEXT(inputStream);
				// Chapter names come from the NCX located through the manifest item with id "ncx".
				String temp = getTOC(Jsoup.parse(toc).select("manifest > item"), contentDir, zipFile);
				Log.d("TOC", temp);
				org.jsoup.nodes.Document ncxDoc = Jsoup.parse(temp);
				Elements navPoints = ncxDoc.select("navMap > navPoint");

					JSONObject json = new JSONObject(jsonString);
					JSONArray exercises = json.getJSONArray("exercises");
					if(exercises != null){
						for(int i = 0 ; i < exercises.length(); i++){
							JSONObject ex = exercises.getJSONObject(i);
							jsonExerciseList.add(ex);
						}
					}


				for(int i = 0 ; i < jsonExerciseList.size(); i++){
					JSONObject jsonExercise = jsonExerciseList.get(i);

					String password;
					String title = jsonExercise.getString("title");
					Log.d(TAG,"parseExerciseJson] -----> title = " + title);

					String uri = jsonExercise.getString("href");
					Log.d(TAG,"parseExerciseJson] -----> href = " + uri);

					int items = jsonExercise.getInt("total_items");
					Log.d(TAG,"parseExerciseJson] -----> total_items = " + String.valueOf(items));

					if(jsonExercise.has("password")) {
						password = jsonExercise.getString("password");
					}else
						password = "";

					Log.d("test","--------->>name : "+ exerciseStr);

					// An href such as "ch2.xhtml#ex3" gives chapter file "ch2.xhtml" and fragment
					// "ex3"; without '#' the fragment passed on is "".
					String[] chapter1 = jsonExercise.getString("href").split("#");

					String chapter = chapter1[0];

					String chapterName = getChapterName(navPoints, chapter);

					Log.d(TAG,"parseExerciseJson] -----> chapter name = " + chapterName);


					// The last argument is true when no password was given, i.e. the password
					// string is empty.
					ExerciseModel exercise = new ExerciseModel(chapter1.length > 1 ? chapter1[1] : "", uri, title, chapterName, String.valueOf(items) , bookTitle, bookUUID,  password, (password==null || password.isEmpty())? true : false );
					exercisesList.add(exercise);
				}
				// All rows go in one bulk call after the whole JSON has been read, so a bad entry
				// stops the import before anything is written.
				boolean success = TextbookExerciseDB.bulkInsert(context, exercisesList, user);
				Log.d(TAG,"parseExerciseJson] SUCCESS = " + success);

			}else{
				Log.d(TAG,"parseExerciseJson] BOOK IS EXIST");
			}


			TextbookExerciseDB.closeDatabase();

		}catch(Exception e){
			e.printStackTrace();
			Log.d(TAG, ": parseExercisesJson] ERROR "+ e.getMessage());
			TextbookExerciseDB.closeDatabase();
		}
	}


	/**
	 * Returns the label of the last navPoint whose content src equals the chapter path (case
	 * ignored), or "N/A" when none does. An src carrying a fragment, such as "ch2.xhtml#a", does
	 * not match "ch2.xhtml".
	 */
	private static String getChapterName(Elements navPoints, String chapter){

		String chapterName = "N/A";

		String htmlHref = chapter;

		try {
			Log.d("TOC", "-= htmlHref: " + htmlHref);
			// Search up to three levels of navPoints for a matching source
			for (org.jsoup.nodes.Element navPoint : navPoints) {

				// attr takes the src of the first content element in this navPoint's subtree,
				// which is its own when it has one.
				String tempsrc = navPoint.select("content").attr("src");
				Log.d("TOC", "-----> SRC: " + tempsrc);
				if(tempsrc.equalsIgnoreCase(htmlHref)){
					// text() joins every text element in the subtree, so a navPoint with nested
					// entries yields its own label followed by theirs.
					chapterName = navPoint.select("text").text();
					Log.d("TOC", chapterName);
				}

				if (navPoint.select("navPoint").size() > 0) {
					// select searches the whole subtree, so nested navPoints at any depth are
					// visited here, some of them more than once.
					for(org.jsoup.nodes.Element navPoint1 : navPoint.select("navPoint")){
						String temp_src_1 = navPoint1.select("content").attr("src");
						Log.d("TOC", "-----> SRC: " + temp_src_1);
						if(temp_src_1.equalsIgnoreCase(htmlHref)){
							chapterName = navPoint1.select("text").text();
							Log.d("TOC", chapterName);
						}

						if(navPoint1.select("navPoint").size() > 0){
							for(org.jsoup.nodes.Element navPoint2 : navPoint1.select("navPoint")){
								String temp_src_2 = navPoint2.select("content").attr("src");
								Log.d("TOC", "-----> SRC: " + temp_src_2);
								if(temp_src_2.equalsIgnoreCase(htmlHref)){
									chapterName = navPoint2.select("text").text();
									Log.d("TOC", chapterName);
							}
					  	 }

						}
    				}

				}
			}


		}catch (Exception e){
			e.printStackTrace();
		}

		return chapterName;
	}

	/**
	 * Returns a Crypto whose rights were accepted (code 0), or null otherwise. On code 5 one more
	 * attempt is made with a new instance on the same rights and encryption streams.
	 */
	private static Crypto getCrypto(Context context, ZipFile zipFile, String userDRMId, String deviceID){
		int rights = 0;
		Crypto crypto = new Crypto(userDRMId, deviceID);
		try {
			InputStream rightsXml = modifyInputStream(zipFile);
			InputStream encryptionXml = getEncryptionXml(zipFile);

			if (rightsXml != null && encryptionXml != null) {
				rights = crypto.setRights(rightsXml, encryptionXml);

				Log.d(TAG, "--- rights = " + rights);

				//check if there is a return code
				if (rights == 0) {
					return crypto;
				} else if (rights == 5) {

					// retry once with a new instance on the same streams
					crypto = new Crypto(userDRMId, deviceID);

					rights = crypto.setRights(rightsXml, encryptionXml);
					Log.d(TAG, "+++ rights = " + rights);

					if (rights == 0) {
						return crypto;
					}
				}
			}
			return null;

		}catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		VibeParser.context = context;
	}

	/**
	 * Lets callers close in a finally block without their own null check or try/catch.
	 */
	private static void closeZip(ZipFile zipFile) {
		if (zipFile == null) return;
		try {
			zipFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves every external entity to empty input, so a parser using it reads no referenced DTD
	 * or file. As an inner class it needs a VibeParser instance to be created.
	 */
	class NullResolver implements EntityResolver {

		@Override
		public InputSource resolveEntity(String publicId, String systemId)
				throws SAXException, IOException {
			return new InputSource(new StringReader(""));
		}

	}


}
