/*
 * Backs a PDF reader screen and passes almost every call on to a PdfReaderRepository, so page
 * position, night mode, bookmarks and the table of contents are held there rather than here. Book,
 * page and night-mode LiveData fetched from the repository are cached in fields, and only
 * pdfBookData is read back later, by deleteBookmark(). Every repository call is a safe call, so
 * with a null repository most methods do nothing or return null, while getPdfCount and addBookmark
 * throw through their non-null assertions.
 */
package org.velvalio.vsmart.module.textbook

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.github.barteksc.pdfviewer.PDFView
import com.shockwave.pdfium.PdfDocument
import java.io.File
import java.util.Date
import org.velvalio.vsmart.module.textbook.model.PdfBook
import org.velvalio.vsmart.module.textbook.model.PdfBookmark

class PdfReaderViewModel(application: Application): AndroidViewModel(application) {
     private var pdfBookData: LiveData<PdfBook>? = null
     private var currentPage: LiveData<Int>? = null
     private var isNightMode: LiveData<Boolean>? = null
     /**
      * Built from the application at construction; setRepository can replace it, and passing null
      * turns most methods into no-ops.
      */
     private var repository: PdfReaderRepository? = PdfReaderRepository(application)

     fun setRepository(repo: PdfReaderRepository?) {
          this.repository = repo
     }

     /**
      * Call this before deleteBookmark(), which reads the book id from the LiveData cached here;
      * the no-argument overload returns this cache without asking the repository.
      */
     fun getPdfBookData(userName: String, path: String) : LiveData<PdfBook>? {
          this.pdfBookData = repository?.getPdfBook(userName, path)
          return pdfBookData
     }

     /**
      * Throws NullPointerException when the repository is null or getCount yields null.
      */
     fun getPdfCount(userName: String, path: String) : Int = repository?.getCount(userName, path)!!

     fun getPdfBookData(): LiveData<PdfBook>? = this.pdfBookData

     fun storeInitialData(pdfBook: PdfBook) {
          repository?.insertBook(pdfBook)
     }

     /**
      * Title priority is the PDF metadata title when non-empty, then bookName, then fileName when
      * bookName is empty.
      */
     fun storeInitialData(pdfView: PDFView, bookName: String, fileName: String, username: String, path: String, password: String) {
          val book = PdfBook()

          val meta = pdfView.documentMeta
          if (meta != null) {
               if (!meta.title.isNullOrEmpty()) {
                    book.title = meta.title
               } else {
                    book.title = if (bookName.isEmpty()) fileName else bookName
               }
          } else {
               book.title = if (bookName.isEmpty()) fileName else bookName
          }

          // Drops the last ".pdf" and everything after it, so "notes.pdf" becomes "notes"; a name
          // without ".pdf" is kept whole.
          book.fileName = fileName.substringBeforeLast(".pdf")
          book.username = username
          book.totalPages = pdfView.pageCount
          book.path = path
          book.password = password

          repository?.insertBook(book)
     }

     fun getCurrentPageData() : LiveData<Int>? {
          this.currentPage = repository?.getCurrentPageData()
          return currentPage
     }

     fun getisNightModeData() : LiveData<Boolean>? {
          this.isNightMode = repository?.getIsNightMode()
          return isNightMode
     }

     fun setNightMode(nightMode: Boolean) = repository?.setNightMode(nightMode)

     /**
      * A null repository gives false here instead of null, even though the return type is
      * nullable.
      */
     fun isNightMode() : Boolean? = repository?.isNightMode() ?: false

     fun getPdfFile() : File? = repository?.getPdfFile()

     fun goToNextPage() {
          repository?.incrementPage()
     }

     fun goToPreviousPage() {
          repository?.decrementPage()
     }

     fun setTotalPages(totalPages: Int) {
          repository?.setTotalPages(totalPages)
     }

     fun setPassword(password: String) {
          repository?.setPassword(password)
     }

     fun setCurrentPage(page: Int) = repository?.setCurrentPage(page)

     /**
      * A null repository gives page 1 rather than null.
      */
     fun getCurrentPage() : Int? = repository?.getCurrentPage() ?: 1

     fun getTotalPages() : Int? = repository?.getTotalPages()

     fun storeCurrentPageData(currentPage: Int) {
          repository?.updateCurrentPage(currentPage)
     }

     fun getBookmarksList() : LiveData<List<PdfBookmark>>? = repository?.getPdfBookmarks()

     fun getBookmarksList(pdfId: Int) : LiveData<List<PdfBookmark>>? = repository?.getPdfBookmarks(pdfId)

     fun checkBookmark(pageNumber: Int) {
          repository?.checkBookmark(pageNumber)
     }

     fun getBookmarkCheckerValue(): Boolean? = repository?.checkIfBookmarkExist() ?: false

     fun getBookmarkChecker(): MutableLiveData<Boolean>? = repository?.checkBookmarkData()

     fun updateBookmark(pdfBookmark: PdfBookmark) = repository?.updateBookmark(pdfBookmark)

     fun deleteBookmark(pdfBookmark: PdfBookmark) = repository?.deleteBookmark(pdfBookmark)

     fun addBookmark(title: String?, pageNumber: Int) {
          // A null or empty title becomes a 1-based label, so pageNumber 0 gives "Page 1", while
          // pageIndex keeps the 0-based value.
          val newTitle: String = if (title.isNullOrEmpty()) {
               "Page ${pageNumber + 1}"
          } else {
               title!!
          }
          val book = repository?.getPdfBook()
          val bookmark = PdfBookmark()
          bookmark.title = newTitle
          bookmark.pageIndex = pageNumber
          // Throws when the repository is null or it has no current book.
          bookmark.pdfId = book?.id!!
          bookmark.dateCreated = Date()
          bookmark.dateModified = Date()

          repository?.insertBookmark(bookmark)
     }

     /**
      * Deletes the bookmark on the repository's current page of the book cached by
      * getPdfBookData(userName, path); does nothing if that LiveData was never fetched or holds no
      * value yet.
      */
     fun deleteBookmark() {
          val pdfId = pdfBookData?.value?.id
          val currentPage = repository?.getCurrentPage()
          if (pdfId != null && currentPage != null) {
               repository?.deleteBookmark(currentPage, pdfId)
          }
     }

     fun getPdfBook() : PdfBook? = repository?.getPdfBook()

     fun getToc() : LiveData<List<PdfDocument.Bookmark>>? = repository?.getToc()

     fun setToc(toc : List<PdfDocument.Bookmark>)
              = repository?.setToc(toc)

     fun isCustomBookmarkClicked() : MutableLiveData<Boolean>?
              = repository?.isCustomBookmarkClicked()

     /**
      * True when the repository is null, it returns no LiveData, or that LiveData holds no value
      * yet.
      */
     fun isCustomBookmarkClickedEmpty()
              = repository?.isCustomBookmarkClicked()?.value == null

     fun setCustomBookmarkClicked(isClicked: Boolean)
              = repository?.setIsBookmarkClicked(isClicked)

     /**
      * Reads the LiveData's current value directly, so it is false while the table of contents is
      * absent, unset or an empty list.
      */
     fun showToc() : Boolean {
          val toc = repository?.getToc()?.value
          return toc != null && toc.isNotEmpty()
     }

     fun clearRepo() {
          repository?.clear()
     }
}
