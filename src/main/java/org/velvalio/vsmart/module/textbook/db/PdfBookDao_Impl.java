/*
 * Implements PdfBookDao for the pdf_books table on a Room database, using one insert-or-replace
 * adapter, three reusable delete and update statements, and two queries keyed by username and
 * path. Each write acquires its statement, binds arguments by 1-based position with null strings
 * bound as SQL NULL, runs inside a transaction, and releases the statement in a finally block.
 * getPdfBook returns LiveData that re-runs its query whenever the table is invalidated.
 * getPdfCount runs its query directly on the calling thread.
 */
package org.velvalio.vsmart.module.textbook.db;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.Set;

import org.velvalio.vsmart.module.textbook.model.PdfBook;

@SuppressWarnings("unchecked")
public class PdfBookDao_Impl implements PdfBookDao {
  /**
   * Every statement and query runs against this database, and each write opens its transaction on
   * it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPdfBook;

  /**
   * Each shared statement keeps one compiled query for reuse, so every acquire() below is paired
   * with a release() in a finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteBook;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCurrentPage;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePassword;

  public PdfBookDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPdfBook = new EntityInsertionAdapter<PdfBook>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL so the table assigns the key; OR REPLACE overwrites a
        // row that clashes on a unique key instead of failing, e.g. saving a book with id 5 again
        // replaces row 5.
        return "INSERT OR REPLACE INTO `pdf_books`(`id`,`username`,`title`,`file_name`,`path`,`password`,`current_page`,`total_pages`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PdfBook value) {
        // Bind positions follow the column order in the INSERT, and int fields are bound as longs.
        stmt.bindLong(1, value.getId());
        // Each nullable string is bound with bindNull rather than bindString when it is null.
        if (value.getUsername() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUsername());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFileName());
        }
        if (value.getPath() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPath());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPassword());
        }
        stmt.bindLong(7, value.getCurrentPage());
        stmt.bindLong(8, value.getTotalPages());
      }
    };
    this.__preparedStmtOfDeleteBook = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // In SQL "username = NULL" is never true, so a null username or path matches no rows here,
        // in getPdfBook and in getPdfCount.
        final String _query = "DELETE from pdf_books WHERE username = ? AND path = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCurrentPage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE pdf_books SET current_page = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePassword = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE pdf_books SET password = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void addPdfBook(PdfBook pdfBook) {
    // setTransactionSuccessful is reached only if the insert does not throw, and endTransaction in
    // finally then commits, or rolls back after a failure.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPdfBook.insert(pdfBook);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBook(String username, String path) {
    // Acquired before the transaction and released after endTransaction, so the statement is
    // returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBook.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (username == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, username);
      }
      _argIndex = 2;
      if (path == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, path);
      }
      // The number of deleted rows is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBook.release(_stmt);
    }
  }

  @Override
  public void updateCurrentPage(int currentPage, int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCurrentPage.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // currentPage fills the SET placeholder and id fills the WHERE placeholder, matching the
      // order of the ? marks.
      _stmt.bindLong(_argIndex, currentPage);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCurrentPage.release(_stmt);
    }
  }

  @Override
  public void updatePassword(String password, int id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePassword.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (password == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, password);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdatePassword.release(_stmt);
    }
  }

  @Override
  public LiveData<PdfBook> getPdfBook(String username, String path) {
    final String _sql = "SELECT * from pdf_books WHERE username = ? AND path = ?";
    // Takes a pooled query object sized for 2 arguments; it is bound once here and reused by every
    // recompute, so it is released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    _argIndex = 2;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    return new ComputableLiveData<PdfBook>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected PdfBook compute() {
        // The observer is created lazily on the first compute and registered weakly, so it does
        // not keep the LiveData alive; any change to pdf_books calls invalidate(), which runs
        // compute again.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("pdf_books") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up by name, and getColumnIndexOrThrow throws if a column
          // is missing.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfFileName = _cursor.getColumnIndexOrThrow("file_name");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password");
          final int _cursorIndexOfCurrentPage = _cursor.getColumnIndexOrThrow("current_page");
          final int _cursorIndexOfTotalPages = _cursor.getColumnIndexOrThrow("total_pages");
          final PdfBook _result;
          // Only the first matching row is read; when no row matches, the LiveData emits null.
          if(_cursor.moveToFirst()) {
            _result = new PdfBook();
            _result.setId(_cursor.getInt(_cursorIndexOfId));
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            _result.setUsername(_tmpUsername);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _result.setTitle(_tmpTitle);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _result.setFileName(_tmpFileName);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            _result.setPath(_tmpPath);
            final String _tmpPassword;
            _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            _result.setPassword(_tmpPassword);
            _result.setCurrentPage(_cursor.getInt(_cursorIndexOfCurrentPage));
            _result.setTotalPages(_cursor.getInt(_cursorIndexOfTotalPages));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query object is held for as long as this LiveData object exists and is returned to
        // the pool only when it is finalized.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public int getPdfCount(String username, String path) {
    final String _sql = "SELECT COUNT(*) from pdf_books WHERE username = ? AND path = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    _argIndex = 2;
    if (path == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, path);
    }
    // Unlike getPdfBook, this query runs immediately and blocks the caller until the count is
    // read.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // COUNT(*) yields one row, e.g. 2 when two rows match; the 0 fallback covers a cursor with
      // no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released right after the cursor closes, because this query object is not reused.
      _statement.release();
    }
  }
}
