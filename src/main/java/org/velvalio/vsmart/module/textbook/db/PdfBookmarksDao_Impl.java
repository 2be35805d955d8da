/*
 * Reads and writes pdf_bookmarks rows for one database. Each row maps to a PdfBookmark, and its
 * two dates are converted to and from long timestamps through a single DateConverter. Writes go
 * through adapters and a shared statement built once in the constructor and then reused. Each
 * write method wraps its statement in its own transaction, so a failure rolls it back.
 * getBookmarks returns LiveData that re-runs its query whenever the invalidation tracker reports a
 * change to pdf_bookmarks. getBookmark runs a single lookup by book and page on the calling
 * thread.
 */
package org.velvalio.vsmart.module.textbook.db;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.velvalio.vsmart.module.textbook.model.DateConverter;
import org.velvalio.vsmart.module.textbook.model.PdfBookmark;

public class PdfBookmarksDao_Impl implements PdfBookmarksDao {
  /**
   * The database that every statement and query runs against. Transactions and the invalidation
   * tracker also come from it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPdfBookmark;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPdfBookmark;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPdfBookmark;

  private final SharedSQLiteStatement __preparedStmtOfDeleteBookmark;

  /**
   * One converter is shared by the insert and update binders and by both readers, so dates are
   * written and read back with the same mapping.
   */
  private final DateConverter __dateConverter = new DateConverter();

  public PdfBookmarksDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPdfBookmark = new EntityInsertionAdapter<PdfBookmark>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a bookmark whose id was never set gets a
        // fresh AUTOINCREMENT id. A nonzero id replaces the row with that id. For example, id 0
        // inserts a new row, while id 7 overwrites row 7.
        return "INSERT OR REPLACE INTO `pdf_bookmarks`(`id`,`pdf_id`,`title`,`page_index`,`date_created`,`date_modified`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PdfBookmark value) {
        // Values bind in the INSERT's column order. A null title binds NULL. Each date goes
        // through the converter and binds NULL when the converter returns null.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getPdfId());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        stmt.bindLong(4, value.getPageIndex());
        final Long _tmp;
        _tmp = __dateConverter.dateToTimestamp(value.getDateCreated());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = __dateConverter.dateToTimestamp(value.getDateModified());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
      }
    };
    this.__deletionAdapterOfPdfBookmark = new EntityDeletionOrUpdateAdapter<PdfBookmark>(__db) {
      @Override
      public String createQuery() {
        // Deletes by primary key only. The bookmark's other fields are ignored, and an id with no
        // matching row deletes nothing.
        return "DELETE FROM `pdf_bookmarks` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PdfBookmark value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfPdfBookmark = new EntityDeletionOrUpdateAdapter<PdfBookmark>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column of the row whose id matches. Under OR ABORT a constraint violation
        // throws, so setTransactionSuccessful in updateBookmark is skipped and endTransaction
        // rolls back.
        return "UPDATE OR ABORT `pdf_bookmarks` SET `id` = ?,`pdf_id` = ?,`title` = ?,`page_index` = ?,`date_created` = ?,`date_modified` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PdfBookmark value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getPdfId());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        stmt.bindLong(4, value.getPageIndex());
        final Long _tmp;
        _tmp = __dateConverter.dateToTimestamp(value.getDateCreated());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = __dateConverter.dateToTimestamp(value.getDateModified());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_1);
        }
        // Parameter 7 is the WHERE id and comes from the same getter as parameter 1, so an update
        // never changes a row's id.
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteBookmark = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every bookmark on one page of one book, not just a single row.
        final String _query = "DELETE FROM pdf_bookmarks WHERE pdf_id = ? AND page_index = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertBookmark(PdfBookmark bookmark) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPdfBookmark.insert(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBookmark(PdfBookmark bookmark) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPdfBookmark.handle(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateBookmark(PdfBookmark bookmark) {
    __db.beginTransaction();
    try {
      __updateAdapterOfPdfBookmark.handle(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBookmark(int pdfId, int pageIndex) {
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so the next call can reuse it. The binds below overwrite the previous call's values.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBookmark.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, pdfId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, pageIndex);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBookmark.release(_stmt);
    }
  }

  @Override
  public LiveData<List<PdfBookmark>> getBookmarks(int pdfId) {
    final String _sql = "SELECT * FROM pdf_bookmarks WHERE pdf_id = ?";
    // This query object stays bound for the life of the returned LiveData. It is released only in
    // finalize, when that ComputableLiveData is collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pdfId);
    return new ComputableLiveData<List<PdfBookmark>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<PdfBookmark> compute() {
        // The observer is registered on the first compute and kept in a field, because the tracker
        // holds it only weakly. Its invalidate() schedules another compute, which runs the query
        // again.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("pdf_bookmarks") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are found by name, so the order of SELECT * does not matter. A missing column
          // throws.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfPdfId = _cursor.getColumnIndexOrThrow("pdf_id");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfPageIndex = _cursor.getColumnIndexOrThrow("page_index");
          final int _cursorIndexOfDateCreated = _cursor.getColumnIndexOrThrow("date_created");
          final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("date_modified");
          // For an empty result the loop never runs, and an empty list, not null, is returned.
          final List<PdfBookmark> _result = new ArrayList<PdfBookmark>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PdfBookmark _item;
            _item = new PdfBookmark();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final int _tmpPdfId;
            _tmpPdfId = _cursor.getInt(_cursorIndexOfPdfId);
            _item.setPdfId(_tmpPdfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final int _tmpPageIndex;
            _tmpPageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
            _item.setPageIndex(_tmpPageIndex);
            final Long _tmp;
            // A NULL timestamp stays a null Long before reaching the converter, instead of being
            // read as a number.
            if (_cursor.isNull(_cursorIndexOfDateCreated)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDateCreated);
            }
            _item.setDateCreated(__dateConverter.fromTimestamp(_tmp));
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfDateModified)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfDateModified);
            }
            _item.setDateModified(__dateConverter.fromTimestamp(_tmp_1));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each compute. The bound statement is kept for the next
          // recompute.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public PdfBookmark getBookmark(int pdfId, int pageIndex) {
    // No unique index covers pdf_id and page_index, so several rows may match. LIMIT 1 returns
    // just one of them.
    final String _sql = "SELECT * FROM pdf_bookmarks WHERE pdf_id = ? AND page_index = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pdfId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, pageIndex);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPdfId = _cursor.getColumnIndexOrThrow("pdf_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfPageIndex = _cursor.getColumnIndexOrThrow("page_index");
      final int _cursorIndexOfDateCreated = _cursor.getColumnIndexOrThrow("date_created");
      final int _cursorIndexOfDateModified = _cursor.getColumnIndexOrThrow("date_modified");
      final PdfBookmark _result;
      // When no row matches, the method returns null instead of an empty bookmark.
      if(_cursor.moveToFirst()) {
        _result = new PdfBookmark();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpPdfId;
        _tmpPdfId = _cursor.getInt(_cursorIndexOfPdfId);
        _result.setPdfId(_tmpPdfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final int _tmpPageIndex;
        _tmpPageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
        _result.setPageIndex(_tmpPageIndex);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDateCreated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDateCreated);
        }
        _result.setDateCreated(__dateConverter.fromTimestamp(_tmp));
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDateModified)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDateModified);
        }
        _result.setDateModified(__dateConverter.fromTimestamp(_tmp_1));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike getBookmarks, this query is released right after its single use.
      _statement.release();
    }
  }
}
