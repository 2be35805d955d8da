/*
 * Keeps the reader's on-disk library and the shelf database in step, and produces book thumbnails
 * and extracted content. The sync entry points call populateDatabase to insert shelf records for
 * book files not yet recorded, then syncPDFCoverImages to render first-page PNGs for PDF, XPS and
 * CBZ files. For non-PDF books, populateDatabase also reaches saveCoverImage, getCover and
 * getCoverWithShadow. Other helpers read single entries from book zip archives (decrypting .vibe
 * entries) and manage caches, avatars, drawing paths and asset copies. The state they share is the
 * folder tree under the VibeConstants paths, where a thumbnail is named after its book file plus
 * ".png", and shelf rows keyed by the profile's numeric user ID.
 */
package org.velvalio.vibereader.logic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.velvalio.drm.Crypto;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.db.VibeShelfBookDB;
import org.velvalio.vibereader.model.VibeBook;
import org.velvalio.vibereader.model.VibeShelfBook;
import org.velvalio.vibereader.opensource.mupdf.MuPDFCore;
import org.velvalio.vibereader.opensource.mupdf.OutlineActivityData;
import org.velvalio.vibereader.util.VibeFileUtility;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VibeCanvas;
import org.velvalio.vsmart.R;

public class VibeFileManager {

    /**
     * Creates every folder the reader writes into. This must run before saveCoverImage and
     * savePDFCoverImage, because they open output streams in the thumbnails folder without
     * creating it; only saveImage calls mkdirs itself.
     */
    public static void createDirectories() {
        // create the vibereader folder, if not exists
        VibeFileUtility.createDirectory(VibeConstants.VIBE_READER_DIRECTORY);

        // create the thumbnail folder under vibereader, if not exists
        VibeFileUtility.createDirectory(VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY);

        // create the drawings folder under vibereader, if not exists
        VibeFileUtility.createDirectory(VibeConstants.VIBE_READER_DRAWINGS_DIRECTORY);

        // create the cache folder under vibereader, if not exists
        VibeFileUtility.createDirectory(VibeConstants.VIBE_READER_CACHE_DIRECTORY);

        // create cache for downloaded files (not book)
        VibeFileUtility.createDirectory(VibeConstants.VIBE_READER_DOWNLOAD_CACHE_DIRECTORY);

        // create cache for audio
        VibeFileUtility.createDirectory(VibeConstants.VIBE_READER_AUDIO_DIRECTORY);

        // create cache for news
        VibeFileUtility.createDirectory(VibeConstants.VIBE_READER_NEWS_CACHE_DIRECTORY);

        // create cache for news images
        VibeFileUtility.createDirectory(VibeConstants.VIBE_READER_NEWS_CACHE_IMAGE_DIRECTORY);

        // create the folder for vsmart profile pictures
        VibeFileUtility.createDirectory(VibeConstants.VSMART_PROFILE_PIC_DIRECTORY);

        // create the folder for vsmart sticker covers
        VibeFileUtility.createDirectory(VibeConstants.VSMART_STICKER_COVERS_DIRECTORY);

        // create the folder for vsmart stickers
        VibeFileUtility.createDirectory(VibeConstants.VSMART_STICKERS_DIRECTORY);

        // create the folder for vsmart emojis
        VibeFileUtility.createDirectory(VibeConstants.VSMART_EMOJIS_DIRECTORY);

        // create the folder for vsmart emotions
        VibeFileUtility.createDirectory(VibeConstants.VSMART_EMOTIONS_DIRECTORY);

        // create the folder for vsmart people pictures
        VibeFileUtility.createDirectory(VibeConstants.VSMART_PEOPLE_PIC_DIRECTORY);
    }

    public static void createUserBookDirectory(Context context, String uuid) {
        // A user's books live in a hidden folder named "." plus the uuid under the reader
        // directory.
        boolean created = VibeFileUtility.createDirectory(VibeConstants.VIBE_READER_DIRECTORY+"/."+uuid+"/");
        // When createDirectory returns false, the folder's books are scanned into the database.
        // tagUserBook is false here, so no progress text is set and no dialog is hidden.
        if (!created) {
            syncUserFilesToDatabase(context,VibeConstants.VIBE_READER_DIRECTORY+"/."+uuid+"/", false);
        }
    }

    public static void deleteOldPdfsInDirectory(String uuid) {
        // Uses the same hidden-folder path and false-return test as createUserBookDirectory, but
        // deletes the PDFs that match deletePdfBooksFromDir's naming rule instead of syncing.
        boolean created = VibeFileUtility.createDirectory(VibeConstants.VIBE_READER_DIRECTORY+"/."+uuid+"/");
        if (!created) {
            File dir = new File(VibeConstants.VIBE_READER_DIRECTORY+"/."+uuid+"/");
            deletePdfBooksFromDir(dir);
        }
    }

    public static void syncUserFilesToDatabase(Context context, String dir, boolean tagUserBook) {
        Log.d("TEST","------------ SYNC USER BOOK FOLDER ------------");
        Log.d("TEST","--- dir: "+dir);

        // The database scan runs first and thumbnails second. taggingType is fixed at 0 here, so
        // every record inserted from a user folder gets 0 for the isSubDirInAssetsBook field.
        File directory = new File(dir);
        populateDatabase(context, directory, tagUserBook,0);
        // The dialog is hidden only when tagging, which is the only case in which populateDatabase
        // wrote progress messages into it.
        if (tagUserBook) {
            VibeGUIUtility.hideProgressDialog(context);
        }

        syncPDFCoverImages(context, dir);
    }

    public static void deletePdfsFilesInDir(Context context, String dir) {
        Log.d("TEST","----------- DELETE PDF BOOKS ------------");
        Log.d("TEST","--- dir: "+dir);

        File directory = new File(dir);
        deletePdfBooksFromDir(directory);
    }

    /**
     * Does the same work as syncUserFilesToDatabase, except that taggingType is passed through to
     * populateDatabase and stored on each record it inserts.
     */
    public static void syncFilesToDatabase(Context context, String dir, boolean tagServerBook,int taggingType) {
        Log.d("TEST","------------ SYNC DEFAULT BOOK FOLDER ------------");
        Log.d("TEST","--- dir: "+dir);

        File directory = new File(dir);
        populateDatabase(context, directory, tagServerBook,taggingType);
        if (tagServerBook) {
            VibeGUIUtility.hideProgressDialog(context);
        }

        syncPDFCoverImages(context, dir);
    }

    /**
     * Drops local shelf records whose file is in neither folder. A server book sets exists as soon
     * as either folder lists any book file, and the final test never deletes a server book anyway.
     * A local book survives only if its exact file name matches a listed file. listFiles returns
     * null for a missing or unreadable folder, and such a folder is then treated as empty.
     */
    public static void updateDatabase(Context context, String dir1, String dir2){

        VibeVSmartProfile profile = new VibeVSmartProfile(context);
        // The profile's user ID is stored as a string and parsed here; a non-numeric ID throws
        // NumberFormatException before any record is checked.
        ArrayList<VibeShelfBook> shelfBooks = VibeShelfBookDB.getAllShelfBooks(Integer.parseInt(profile.getUserID()));

        File directory1 = new File(dir1);
        File[] files1 = directory1.listFiles(new BookFilter());

        File directory2 = new File(dir2);
        File[] files2 = directory2.listFiles(new BookFilter());

        for(VibeShelfBook shelfBook:shelfBooks) {
            boolean exists = false;
            if (files1 != null) {
                for (File file : files1) {
                    if (shelfBook.isServerBook() || shelfBook.getFileName().equals(file.getName())) {
                        exists = true;
                        break;
                    }
                }
            }
            if (files2 != null) {
                for (File file : files2) {
                    if (shelfBook.isServerBook() || shelfBook.getFileName().equals(file.getName())) {
                        exists = true;
                        break;
                    }
                }
            }
            if (!exists && !shelfBook.isServerBook()) {
                VibeShelfBookDB.deleteShelfBook(shelfBook, Integer.parseInt(profile.getUserID()));
            }
        }
    }

    /**
     * Loads the user's shelf records once, then tests each accepted file by name against the
     * non-server records. Only unmatched files are inserted. PDFs become records named after the
     * file; other formats are parsed with VibeParser and skipped when no metadata comes back, so a
     * later sync tries them again.
     */
    public static void populateDatabase(Context context, File dir, boolean tagUserBooks,int isSubDirInAssetsBook) {
        File[] files = dir.listFiles(new BookFilter());
        // listFiles returns null when dir is not a readable directory; nothing is inserted in that
        // case.
        if (files == null) {
            return;
        }
        VibeVSmartProfile profile = new VibeVSmartProfile(context);
        ArrayList<VibeShelfBook> shelfBooks = VibeShelfBookDB.getAllShelfBooks(Integer.parseInt(profile.getUserID()));
        int fileNo = 0;
        int fileLength = files.length;
        for (File file : files) {
            if (tagUserBooks) {
                fileNo++;
                // The counter is 1-based. For the third of twelve files the message reads (3/12)
                // Loading "name"...
                VibeGUIUtility.setProgressDialogMsg(context,"("+fileNo+"/"+fileLength+") Loading \""+file.getName()+"\"...");
            }

            // check if the file exists in the database
            boolean exists = false;
            for (VibeShelfBook book : shelfBooks) {
                // Server records are skipped, so a server book with the same file name does not
                // stop a local copy from being inserted.
                if (book.isServerBook() || !book.getFileName().equals(file.getName())) {
                    continue;
                } else {
                    exists = true;
                    break;
                }
            }

            Log.d("TEST","++++++++++ exists: "+exists);

            if (!exists) {
                Log.d("TEST","++++++++++ PDF: "+file.getName().endsWith(".pdf"));
                if (file.getName().endsWith(".pdf")) {
                    String category = "";
                    if (file.getName() != null) {
                        // Category comes from a bracket prefix in the name. "[Math]Algebra.pdf"
                        // splits into "[Math" and "Algebra.pdf", giving "Math". "Algebra.pdf" has
                        // no ']', yields a single part, and falls back to "Others".
                        String[] temp = file.getName().split("\\]");
                        if (temp.length > 1) {
                            category = temp[0].replace("[", "");
                        } else {
                            category = "Others";
                        }
                    }

                    // A PDF record uses the file name as both file name and title, has empty
                    // author and publisher, stores the size as a decimal byte count, is dated now
                    // and has "-1" as its book UUID.
                    VibeShelfBookDB.insertShelfBook(
                            context,
                            new VibeShelfBook(
                                    -1L,
                                    file.getName(),
                                    file.getName(),
                                    "",
                                    "",
                                    file.length()+"",
                                    new Date(),
                                    null,
                                    0,
                                    0,
                                    0,
                                    0,
                                    0,
                                    1,
                                    "-1",
                                    null,
                                    null,
                                    null,
                                    isSubDirInAssetsBook,
                                    category,
                                    0
                            ),
                            Integer.parseInt(profile.getUserID())
                    );
                } else {
                    // A null result means the file is left out entirely; no record and no cover
                    // are written.
                    VibeParser.Metadata metadata = VibeParser.parseMetadata(file);
                    Log.d("TEST", "++++++++++ file: " + file.getAbsolutePath());
                    Log.d("TEST", "++++++++++ metadata: " + metadata);

                    if (metadata != null) {
                        // The cover is written before the insert. Its boolean result is ignored,
                        // so a book without a thumbnail is still recorded.
                        saveCoverImage(context, file, metadata);

                        String title = metadata.mTitle;
                        // When the metadata has no title, every supported extension is removed
                        // from the file name and underscores become spaces. A file "my_book" plus
                        // a supported extension gets the title "my book".
                        if (title == null || title.equals("")) {
                            String temp = file.getName();
                            for (String extension : VibeConstants.SUPPORTED_FILE_EXTENSIONS) {
                                temp = temp.replace(extension, "");
                            }
                            title = temp.replace("_", " ");
                        }
                        String author = metadata.mAuthor;
                        if (author == null || author.equals("")) {
                            author = "Unknown";
                        }
                        String publisher = metadata.mPublisher;
                        if (publisher == null || publisher.equals("")) {
                            publisher = "Unknown";
                        }
                        int totalExercise = metadata.mExerciseCount;
                        String uuid = metadata.mBookUUID;


                        // Get the category of the book
                        String category = "";
                        // Uses the same bracket rule as the PDF branch, but applied to the title,
                        // so a metadata title "[Science]Cells" files the book under "Science".
                        if (title != null) {
                            String[] temp = title.split("\\]");
                            if (temp.length > 1) {
                                category = temp[0].replace("[", "");
                            } else {
                                category = "Others";
                            }
                        }

                        VibeShelfBook newBook = new VibeShelfBook(
                                -1L,
                                file.getName(),
                                title,
                                author,
                                publisher,
                                file.length() + "",
                                new Date(),
                                null,
                                0,
                                0,
                                totalExercise,
                                0,
                                0,
                                0,
                                uuid,
                                null,
                                null,
                                null,
                                isSubDirInAssetsBook,
                                category,
                                0
                        );

                        // Records inserted here are not added to shelfBooks, so the existence
                        // check for later files in this loop only sees rows that were present when
                        // the method started.
                        VibeShelfBookDB.insertShelfBook(context, newBook, Integer.parseInt(profile.getUserID()));
                    }
                }
            }
        }
    }

    /**
     * Removes only PDFs whose name begins with a digit and is longer than 30 characters; every
     * other book file is kept. For example, a 36-character name starting with "1" and ending
     * ".pdf" is deleted, while "Algebra.pdf" is not.
     */
    public static void deletePdfBooksFromDir(File dir) {
        File[] files = dir.listFiles(new BookFilter());
        if (files == null) {
            return;
        }
        int deletedPdfs = 0;
        for (File file : files) {
            if (file.getName().endsWith(".pdf")) {
                if(Character.isDigit(file.getName().toCharArray()[0])) {
                    if (file.getName().length() > 30) {
                        VibeFileUtility.deleteFile(file);
                        deletedPdfs++;
                    }
                }
            }
        }
        Log.d("TEST","Deleted pdfs: "+deletedPdfs);
    }

    public static void updateServerBookOnDB(String uuid, VibeShelfBook sb) {
        // The book is expected under the user's hidden folder, ".uuid/fileName", the same place
        // createUserBookDirectory uses.
        String filePath = VibeConstants.VIBE_READER_DIRECTORY+"/."+uuid+"/"+sb.getFileName();
        File file = new File(filePath);
        String title = sb.getTitle();
        String author = sb.getAuthor();
        String publisher = sb.getPublisher();
        int exercise = sb.getTotalExercises();
        VibeParser.Metadata metadata = null;
        // PDFs are not parsed, so they keep the record's existing title, author, publisher and
        // exercise count.
        if (!sb.isPDF()) {
            metadata = VibeParser.parseMetadata(file);
        }
        if (metadata != null) {
            // Metadata replaces a stored value only when it is non-null, or for exercises when it
            // is above zero. An empty metadata string still replaces the stored text.
            if (metadata.mTitle != null) {
                title = metadata.mTitle;
            }
            if (metadata.mAuthor != null) {
                author = metadata.mAuthor;
            }
            if (metadata.mPublisher != null) {
                publisher = metadata.mPublisher;
            }
            if (metadata.mExerciseCount > 0) {
                exercise = metadata.mExerciseCount;
            }
        }
        sb.setTitle(title);
        sb.setAuthor(author);
        sb.setPublisher(publisher);
        sb.setTotalExercises(exercise);
        sb.setDateAdded(new Date());
        // The record is turned into a local entry with download state 4 and today's date before it
        // is written back.
        sb.setIsServerBook(0);
        sb.setDownload(4);

        VibeShelfBookDB.updateShelfBook(sb);
    }

    public static int getTotalExercisesCount(File file) {
        VibeParser.Metadata metadata = VibeParser.parseMetadata(file);
        return metadata.mExerciseCount;
    }

    /**
     * Renders page 0 at its size in PDF points, one pixel per point, and saves it as a PNG. Any
     * exception is logged and leaves no thumbnail, so syncPDFCoverImages tries again on the next
     * sync. pdfDocument is set to null after a successful close so that the finally block does not
     * close it twice. The descriptor is always closed in finally.
     */
    public static void syncPdfCover(Context context, Uri pdfUri, String outputPath, String outputFileName) {
        PdfiumCore pdfiumCore = new PdfiumCore(context);
        PdfDocument pdfDocument = null;
        ParcelFileDescriptor fd = null;
        try {
            fd = context.getContentResolver().openFileDescriptor(pdfUri, "r");
            pdfDocument = pdfiumCore.newDocument(fd);

            Bitmap bitmap;

            pdfiumCore.openPage(pdfDocument, 0);
            int width = pdfiumCore.getPageWidthPoint(pdfDocument, 0);
            int height = pdfiumCore.getPageHeightPoint(pdfDocument, 0);

            // ARGB_8888 uses 4 bytes per pixel. An A4 page of 595 × 842 points therefore needs 595
            // × 842 × 4 = 2,003,960 bytes of memory for the bitmap.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            pdfiumCore.renderPageBitmap(pdfDocument, bitmap, 0, 0, 0, width, height);
            saveImage(bitmap, outputPath, outputFileName);
            pdfiumCore.closeDocument(pdfDocument);
            pdfDocument = null;


        } catch(Exception e) {
            e.printStackTrace();
            Log.d("TEST","Cannot sync the pdf image");
        } finally {
            if (pdfDocument != null) {
                pdfiumCore.closeDocument(pdfDocument);
            }
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the target folder if needed and writes the bitmap as a PNG. PNG is lossless, so the
     * quality value of 100 does not change the pixels. Failures are only logged, and a file that
     * was partly written stays on disk.
     */
    private static void saveImage(Bitmap finalBitmap, String filepath, String filename) {

        FileOutputStream fos = null;
        try {
            File pictureFileDir = new File(filepath);
            if (!pictureFileDir.exists()) {
                pictureFileDir.mkdirs();
            }
            File mypic = new File(pictureFileDir, filename);
            fos = new FileOutputStream(mypic);

            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEST","Cannot save the image");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("TEST","Cannot save the image");
                }
            }
        }
    }

    public static void syncPDFCoverImages(Context context, String dir) {

        File[] pdfs = getPDFFiles(dir);
        if (pdfs != null) {
            Resources resources = context.getResources();
            int coverWidth = resources.getDimensionPixelSize(R.dimen.actual_cover_width);
            int coverHeight = resources.getDimensionPixelSize(R.dimen.actual_cover_height);

            for (File file : pdfs) {

                String imageName = file.getName() + ".png";
                if (!(new File(VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY + "/" + file.getName() + ".png")).exists()) {
                    syncPdfCover(context, Uri.fromFile(file), VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY, imageName);
                }

            }
        }

    }

    /**
     * Matching is case-insensitive: ".PDF" and ".Pdf" are accepted. Using Locale.ENGLISH keeps
     * lower-casing independent of the device language. The method returns null when path is not a
     * readable directory, and syncPDFCoverImages checks for that.
     */
    private static File[] getPDFFiles(String path) {
        File vibeReaderFolder = new File(path);

        File[] dirFiles = vibeReaderFolder.listFiles(new FilenameFilter() {
            // only pdf, xps and cbz files are allowed
            public boolean accept(File dir, String name) {
                if (name.toLowerCase(Locale.ENGLISH).endsWith(".pdf")) {
                    return true;
                }
                if (name.toLowerCase(Locale.ENGLISH).endsWith(".xps")) {
                    return true;
                }
                if (name.toLowerCase(Locale.ENGLISH).endsWith(".cbz")) {
                    return true;
                }
                return false;
            }
        });
        return dirFiles;
    }

    /**
     * A thumbnail is kept when its name starts with the name of any PDF, XPS or CBZ file in path.
     * "Algebra.pdf.png" is kept while "Algebra.pdf" exists. Doomed files are collected first and
     * deleted in a second pass, after both arrays have been fully walked.
     */
    private static void removeOldPDFCovers(String path) {
        // deletes the thumbnails that do not belong to any pdf in the given folder
        File[] files = (new File(VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY)).listFiles();
        File[] pdfs = getPDFFiles(path);
        LinkedList<File> toBeRemoved = new LinkedList<>();
        for (File file : files) {
            boolean toRemove = true;
            for (File pdf : pdfs) {
                if (file.getName().startsWith(pdf.getName())) {
                    toRemove = false;
                }
            }
            if (toRemove) {
                toBeRemoved.add(file);
            }
        }
        for (File file : toBeRemoved) {
            VibeFileUtility.deleteFile(file);
        }

    }

    /**
     * Opens a document with MuPDF and clears the shared outline data, so the outline of a
     * previously opened file is not shown for this one. Any exception is printed and null is
     * returned.
     */
    private static MuPDFCore openFile(String filename)
    {
        try
        {
            MuPDFCore core = new MuPDFCore(filename);
            // New file: drop the old outline data
            OutlineActivityData.set(null);
            return core;
        }
        catch (Exception e)
        {
            System.out.println(e);
            return null;
        }
    }

    private static void savePDFCoverImage(Bitmap cover, File file) {
        try {
            File dir = new File(VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY);
            File f = new File(dir, file.getName() + ".png");

            FileOutputStream out = new FileOutputStream(f);
            cover.compress(Bitmap.CompressFormat.PNG, 85, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when getCover yields null or an exception other than
     * FileNotFoundException and IOException occurs. Those two are caught first and fall through to
     * return true.
     */
    private static boolean saveCoverImage(Context context, File file, VibeParser.Metadata metadata) {
        Bitmap cover = null;
        try {
            cover = getCover(context, file, metadata);
            if (cover == null) {
                return false;
            }
            File dir = new File(VibeConstants.VIBE_READER_THUMBNAILS_DIRECTORY);
            File f = new File(dir, file.getName() + ".png");

            FileOutputStream out = new FileOutputStream(f);
            cover.compress(Bitmap.CompressFormat.PNG, 85, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static Bitmap getCover(Context context, File file, VibeParser.Metadata metadata) {
        Bitmap cover = null;

        ZipFile zip = null;
        try {
            // The entry path joins the content folder and the cover's relative path from the
            // metadata, for example "OEBPS/" + "images/cover.jpg".
            String coverPath = metadata.mContentDir + metadata.mCoverPath;

            zip = new ZipFile(file);
            ZipEntry coverEntry = zip.getEntry(coverPath);

            Resources resources = context.getResources();
            int coverWidth = resources.getDimensionPixelSize(R.dimen.actual_cover_width);
            int coverHeight = resources.getDimensionPixelSize(R.dimen.actual_cover_height);
            // The image is decoded with the cover dimensions as its target size, then forced to
            // exactly those dimensions regardless of aspect ratio, without filtering. After that
            // the shadow border is added around it.
            cover = VibeGUIUtility.decodeStream(zip, coverEntry, null, coverWidth, coverHeight);
            cover = Bitmap.createScaledBitmap(cover, coverWidth, coverHeight, false);
            cover = getCoverWithShadow(cover);

            zip.close();
        } catch (Exception e) {
            Log.i("TEST", "********* ERROR on getCover() *********");
            e.printStackTrace();
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cover;
    }

    /**
     * Builds a glow: extractAlpha with an OUTER blur of radius 5 returns an alpha mask that is
     * larger than the source. That mask is copied into a mutable ARGB_8888 bitmap, and the
     * original is drawn on top at a fixed (5, 5). The offset that extractAlpha writes into
     * offsetXY is not read. The paint's white colour does not tint a colour bitmap; only its full
     * alpha applies.
     */
    @SuppressLint("NewApi")
    public static Bitmap getCoverWithShadow(Bitmap bitmap) {
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(5, BlurMaskFilter.Blur.OUTER);
        Paint shadowPaint = new Paint();
        shadowPaint.setMaskFilter(blurMaskFilter);

        int[] offsetXY = { 0, 0 };
        Bitmap dest = bitmap.extractAlpha(shadowPaint, offsetXY);
        Bitmap dest2 = dest.copy(Bitmap.Config.ARGB_8888, true);
        // isPremultiplied and setPremultiplied exist only from API 19. That is why this check is
        // guarded and the method carries SuppressLint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!dest2.isPremultiplied()) {
                dest2.setPremultiplied(true);
            }
        }

        Canvas c = new Canvas(dest2);
        Paint origPaint = new Paint();
        origPaint.setColor(Color.WHITE);
        c.drawBitmap(bitmap, 5, 5, origPaint);

        return dest2;
    }

    /**
     * Returns a stream over one archive entry, or null when the entry is missing or an IOException
     * occurs. Only "%20" is turned into a space; other escapes are left as they are. The method is
     * synchronized on the class, so concurrent calls run one at a time.
     */
    public static synchronized InputStream getZipInputStream(VibeBook book, String itemPath, String password) {
        InputStream is = null;
        String path = itemPath.replace("%20"," ");
        try {
            String filePath = book.getFileURL(password);

            ZipFile zip = new ZipFile(filePath);
            ZipEntry zipEntry = zip.getEntry(book.getContentDirectory() + path);

            // The ZipFile is left open when an entry is found, because closing a ZipFile also
            // closes the streams obtained from it.
            if (zipEntry != null) {
                is = zip.getInputStream(zipEntry);
                // Only ".vibe" books are decrypted, using the entry name. When the book has no
                // Crypto or decryptStream returns null, the raw entry stream is returned.
                if (book.getFileName().endsWith(".vibe")) {
                    Crypto crypto = book.getCrypto();
                    if (crypto != null) {
                        InputStream tempIS = crypto.decryptStream(is, zipEntry.getName());
                        if (tempIS != null) {
                            is = tempIS;
                        }
                    }
                }
            } else {
                zip.close();
                is = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            is = null;
        }
        return is;
    }

    /**
     * Extracts one archive entry to the extract path plus the entry name, and only if that file is
     * not there yet, so later requests reuse the extracted copy. A missing entry is not an error;
     * opening the archive, however, can throw to the caller.
     */
    public static void saveWebResources(VibeBook book, String path, String password) throws IOException {
        String filePath = book.getFileURL(password);

        ZipFile zip = new ZipFile(filePath);
        ZipEntry zipEntry = zip.getEntry(book.getContentDirectory() + path);
        if (zipEntry != null) {
            // An entry name containing a ".." segment is skipped. Such a name could otherwise
            // resolve to a location outside the extract path.
            if (hasParentSegment(zipEntry.getName())) {
                zip.close();
                return;
            }
            File file = new File(book.getExtractPath() + zipEntry.getName());
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                boolean completed = false;
                try {
                    inputStream = zip.getInputStream(zipEntry);

                    file.createNewFile();
                    outputStream = new FileOutputStream(file);

                    // Copies in 4096-byte chunks until read returns -1 at the end of the entry.
                    byte buffer[] = new byte[4096];
                    int length = 0;

                    while ((length = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                    completed = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed close may mean buffered bytes never reached the file, so
                            // the copy is treated as incomplete.
                            completed = false;
                        }
                    }
                    // An incomplete file is deleted. Otherwise the exists() check above would skip
                    // it forever and serve a truncated resource.
                    if (!completed) {
                        file.delete();
                    }
                }
            }
        }
        zip.close();
    }

    private static boolean hasParentSegment(String name) {
        // Splits on both '/' and '\'. "OEBPS/../x" gives the parts "OEBPS", ".." and "x", and
        // returns true. "a..b/c" returns false, because a part must equal ".." exactly.
        for (String part : name.split("[/\\\\]")) {
            if (part.equals("..")) {
                return true;
            }
        }
        return false;
    }

    public static void clearCache(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23, the cache is deleted only when storage write permission has been
            // granted; without it nothing is deleted. The cast requires context to be an Activity
            // in that case, or it throws ClassCastException.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Marshmallow+ Permission APIs
                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                File cacheFile = new File(VibeConstants.VIBE_READER_CACHE_DIRECTORY);
                if (cacheFile.exists()) {
                    // Deletes the cache folder itself, not just its contents. createDirectories is
                    // what makes it again.
                    VibeFileUtility.deleteFile(cacheFile);
                }
            }
        } else { // Pre-Marshmallow
            // Below API 23, permissions are granted at install time, so the cache is deleted
            // without a check.
            File cacheFile = new File(VibeConstants.VIBE_READER_CACHE_DIRECTORY);
            if (cacheFile.exists()) {
                VibeFileUtility.deleteFile(cacheFile);
            }
        }

    }

    /**
     * Once the folder is gone, the stored profile picture path no longer exists, so the next
     * checkProfilePicDirectory call downloads the avatar again.
     */
    public static void deleteAvatars() {
        File avatars = new File(VibeConstants.VSMART_PROFILE_PIC_DIRECTORY);
        if (avatars.exists()){
            VibeFileUtility.deleteFile(avatars);
        }
    }

    public static void clearShelfDatabase() {
        // The shelf database is opened around the clear and closed afterwards, in that order.
        VibeShelfBookDB.openDatabase();
        VibeShelfBookDB.clear();
        VibeShelfBookDB.closeDatabase();
    }

    /**
     * Writes one text file per shelf book, replacing any earlier one. Each path begins with a line
     * "START action color x y size", where action is the enum ordinal, followed by one "x y" line
     * per quad point, for example "START 0 2 10 20 1" then "15 25". Reordering the action enum
     * changes what saved files mean.
     */
    public static void saveDrawingPaths(long shelfBookId, ArrayList<VibeCanvas.PathData> pathDataList){
        File file = new File(VibeConstants.VIBE_READER_DRAWINGS_DIRECTORY+"/"+shelfBookId+".txt");
        BufferedWriter bw = null;
        try {
            FileWriter fw = new FileWriter(file);
            bw = new BufferedWriter(fw);
            for(VibeCanvas.PathData p : pathDataList){
                Point movePoint = p.getMoveToPoint();
                ArrayList<Point> quadPoints = p.getQuadToPoint();
                bw.write("START "+p.getAction().ordinal()+" "+p.getColorIndex()+" "+movePoint.x+" "+movePoint.y+" "+p.getSizeIndex()+"\n");
                for(Point qp : quadPoints){
                    bw.write(qp.x+" "+qp.y+"\n");
                }
            }
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void copyAssetEpubs(Context context, String assetName) {

        AssetManager assetManager = context.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {

            in = assetManager.open(assetName);
            // A ".jpg" suffix is stripped by dropping the last four characters, so "book.epub.jpg"
            // is saved as "book.epub". Other names are copied unchanged. Any folder part of
            // assetName must already exist under the reader directory.
            String newFileName = assetName.endsWith(".jpg")
                    ? VibeConstants.VIBE_READER_DIRECTORY+"/"+assetName.substring(0, assetName.length() - 4)
                    : VibeConstants.VIBE_READER_DIRECTORY+"/"+assetName;
            out = new FileOutputStream(newFileName);

            // Copies in 1024-byte chunks until read returns -1; the streams are closed again in
            // finally in case the copy threw.
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();

        } catch(Exception e) {
            e.printStackTrace();

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Matches the upper-cased suffix. ".DOC" and ".DOCX" cannot both match one name, so the order
     * of the tests does not matter. Suffixes not listed, such as ".JPEG" or ".HTM", give UNKNOWN.
     */
    public static VibeConstants.FILE_TYPE getFileType(String fileName) {
        String name = fileName.toUpperCase(Locale.ENGLISH);
        if(name.endsWith(".JPG")){
            return VibeConstants.FILE_TYPE.JPG;
        }
        else if(name.endsWith(".PNG")){
            return VibeConstants.FILE_TYPE.PNG;
        }
        else if(name.endsWith(".GIF")){
            return VibeConstants.FILE_TYPE.GIF;
        }
        else if(name.endsWith(".TIFF")){
            return VibeConstants.FILE_TYPE.TIFF;
        }
        else if(name.endsWith(".MP3")){
            return VibeConstants.FILE_TYPE.MP3;
        }
        else if(name.endsWith(".MP4")){
            return VibeConstants.FILE_TYPE.MP4;
        }
        else if(name.endsWith(".DOC")){
            return VibeConstants.FILE_TYPE.DOC;
        }
        else if(name.endsWith(".DOCX")){
            return VibeConstants.FILE_TYPE.DOCX;
        }
        else if(name.endsWith(".RTF")){
            return VibeConstants.FILE_TYPE.RTF;
        }
        else if(name.endsWith(".TXT")){
            return VibeConstants.FILE_TYPE.TXT;
        }
        else if(name.endsWith(".XLS")){
            return VibeConstants.FILE_TYPE.XLS;
        }
        else if(name.endsWith(".XLSX")){
            return VibeConstants.FILE_TYPE.XLSX;
        }
        else if(name.endsWith(".PPT")){
            return VibeConstants.FILE_TYPE.PPT;
        }
        else if(name.endsWith(".PPTX")){
            return VibeConstants.FILE_TYPE.PPTX;
        }
        else if(name.endsWith(".XML")){
            return VibeConstants.FILE_TYPE.XML;
        }
        else if(name.endsWith(".HTML")){
            return VibeConstants.FILE_TYPE.HTML;
        }
        else if(name.endsWith(".PDF")){
            return VibeConstants.FILE_TYPE.PDF;
        }
        return VibeConstants.FILE_TYPE.UNKNOWN;
    }

    public static void checkProfilePicDirectory(final Context context) {
        final VibeVSmartProfile profile = new VibeVSmartProfile(context);
        File file = new File(profile.getProfilePic());
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        final Date date = new Date();
        // Runs only when the stored profile picture path points to no file. Both the download name
        // and the stored path use one Date formatted as yyyyMMddHHmmss, so they always agree.
        if (!file.exists()) {
            // download the avatar from the server
            String avatarURL = profile.getAvatarURL();

            // Relative avatar paths get a leading slash and the domain base URL. "img/a.png"
            // becomes base + "/img/a.png", while "http..." URLs are used as given.
            if (!avatarURL.startsWith("/") && !avatarURL.startsWith("http")) {
                avatarURL = "/"+avatarURL;
            }

            String url = avatarURL.startsWith("http") ? avatarURL : VibeConstants.getDomainBaseURL(context)+avatarURL;
            boolean success = VibeDownloader.downloadAndWriteFile(
                    url,
                    sdf.format(date)+".png",
                    VibeConstants.VSMART_PROFILE_PIC_DIRECTORY
            );

            // The path is stored before checking the download result, because both branches write
            // their image to this same file name.
            profile.setProfilePic(VibeConstants.VSMART_PROFILE_PIC_DIRECTORY+"/"+sdf.format(date)+".png");

            Log.d("TEST","---->>> avatar download: "+success);

            if (success) {
                // save if the download is successful
                // fix duplicates
                File directory = new File(VibeConstants.VSMART_PROFILE_PIC_DIRECTORY);
                // After a successful download, removeDuplicateImageFiles is run over everything in
                // the folder.
                File[] files = directory.listFiles();
                VibeFileUtility.removeDuplicateImageFiles(files);
            } else {
                // generate and save first and last name initials if download is not successful
                String fName = profile.getFName();
                String lName = profile.getLName();
                // Takes the first letter of each name and skips a name that is empty. "John" and
                // "Smith" give "JS"; an empty first name with "Smith" gives "S".
                String initials = "" + (fName.isEmpty() ? "" : fName.substring(0, 1)) + "" + (lName.isEmpty() ? "" : lName.substring(0, 1));
                Log.d("TEST","--- initials: "+initials);
                Bitmap bitmap = VibeGUIUtility.getBitmapWithText(context, initials.toUpperCase());
                VibeGUIUtility.saveBitmapToFile(
                        bitmap,
                        VibeConstants.VSMART_PROFILE_PIC_DIRECTORY+"/"+sdf.format(date)+".png"
                );
            }

            // The textbook database is reset after either branch, but only when a new picture was
            // needed.
            VibeReaderDB.resetTextBookDB();
        }

    }

    /**
     * <p>File Filter that only accepts files that will be copied to the database.</p>
     * <p>Instances of this class are used to filter files from the file system</p>
     */
    public static class BookFilter implements FileFilter {
        /**
         * Accepts only regular files whose name ends with an entry of SUPPORTED_FILE_EXTENSIONS.
         * Unlike getPDFFiles, the match here is case-sensitive.
         */
        @Override
        public boolean accept(File pathname) {
            if (pathname.isFile()) {
                for (String extension : VibeConstants.SUPPORTED_FILE_EXTENSIONS) {
                    if (pathname.getName().endsWith(extension)) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    public static class PdfFilter implements FileFilter {

        /**
         * Applies exactly the same test as BookFilter: any regular file ending with a supported
         * extension passes, not only PDFs.
         */
        @Override
        public boolean accept(File pathname) {
            if (pathname.isFile()) {
                for (String extension : VibeConstants.SUPPORTED_FILE_EXTENSIONS) {
                    if (pathname.getName().endsWith(extension)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
