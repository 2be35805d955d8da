/*
 * Sets up a Room-backed SQLite database with two tables, pdf_books and pdf_bookmarks, and hands
 * out one reusable data-access object for each table. createOpenHelper builds a RoomOpenHelper
 * delegate that creates or drops the tables, passes create and open events on to registered
 * callbacks, and checks after a migration that each table still has the expected shape. The open
 * helper, the invalidation tracker over both tables and both data-access objects all share this
 * database instance. Each data-access object is built on first request and returned again on later
 * calls.
 */
package org.velvalio.vsmart.module.textbook.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class PdfBookDatabase_Impl extends PdfBookDatabase {
  /**
   * Cached DAO for pdf_books. It is volatile so the unlocked null check in pdfBookModel sees an
   * instance that another thread fully published.
   */
  private volatile PdfBookDao _pdfBookDao;

  private volatile PdfBookmarksDao _pdfBookmarksDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 3 goes to the delegate. The first hash string passed after the delegate is the same
    // value createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Nullability here must match validateMigration: id, current_page and total_pages are NOT
        // NULL, and the text columns accept null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pdf_books` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `username` TEXT, `title` TEXT, `file_name` TEXT, `path` TEXT, `password` TEXT, `current_page` INTEGER NOT NULL, `total_pages` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `pdf_bookmarks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `pdf_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `page_index` INTEGER NOT NULL, `date_created` INTEGER, `date_modified` INTEGER)");
        // room_master_table keeps one row, id 42, holding the schema hash. INSERT OR REPLACE keeps
        // it at a single row if it is written again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"038e3c7b122ba4f4f71a7cc4c5efb414\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `pdf_books`");
        _db.execSQL("DROP TABLE IF EXISTS `pdf_bookmarks`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks can be null, so it is checked before the loop. Callbacks run in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored on the instance and the invalidation tracker is set up before
        // any user callback's onOpen runs.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape of pdf_books. The boolean means NOT NULL and the last number is the
        // primary-key position, so only id has 1.
        final HashMap<String, TableInfo.Column> _columnsPdfBooks = new HashMap<String, TableInfo.Column>(8);
        _columnsPdfBooks.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPdfBooks.put("username", new TableInfo.Column("username", "TEXT", false, 0));
        _columnsPdfBooks.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsPdfBooks.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0));
        _columnsPdfBooks.put("path", new TableInfo.Column("path", "TEXT", false, 0));
        _columnsPdfBooks.put("password", new TableInfo.Column("password", "TEXT", false, 0));
        _columnsPdfBooks.put("current_page", new TableInfo.Column("current_page", "INTEGER", true, 0));
        _columnsPdfBooks.put("total_pages", new TableInfo.Column("total_pages", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPdfBooks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPdfBooks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPdfBooks = new TableInfo("pdf_books", _columnsPdfBooks, _foreignKeysPdfBooks, _indicesPdfBooks);
        // Reads the real schema from the migrated file. Any difference in a column's type,
        // nullability or key position makes equals fail, and opening the database then throws with
        // both shapes in the message.
        final TableInfo _existingPdfBooks = TableInfo.read(_db, "pdf_books");
        if (! _infoPdfBooks.equals(_existingPdfBooks)) {
          throw new IllegalStateException("Migration didn't properly handle pdf_books(org.velvalio.vsmart.module.textbook.model.PdfBook).\n"
                  + " Expected:\n" + _infoPdfBooks + "\n"
                  + " Found:\n" + _existingPdfBooks);
        }
        // Same check for pdf_bookmarks. Here title is NOT NULL, while the two date columns may
        // hold null.
        final HashMap<String, TableInfo.Column> _columnsPdfBookmarks = new HashMap<String, TableInfo.Column>(6);
        _columnsPdfBookmarks.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPdfBookmarks.put("pdf_id", new TableInfo.Column("pdf_id", "INTEGER", true, 0));
        _columnsPdfBookmarks.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsPdfBookmarks.put("page_index", new TableInfo.Column("page_index", "INTEGER", true, 0));
        _columnsPdfBookmarks.put("date_created", new TableInfo.Column("date_created", "INTEGER", false, 0));
        _columnsPdfBookmarks.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPdfBookmarks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPdfBookmarks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPdfBookmarks = new TableInfo("pdf_bookmarks", _columnsPdfBookmarks, _foreignKeysPdfBookmarks, _indicesPdfBookmarks);
        final TableInfo _existingPdfBookmarks = TableInfo.read(_db, "pdf_bookmarks");
        if (! _infoPdfBookmarks.equals(_existingPdfBookmarks)) {
          throw new IllegalStateException("Migration didn't properly handle pdf_bookmarks(org.velvalio.vsmart.module.textbook.model.PdfBookmark).\n"
                  + " Expected:\n" + _infoPdfBookmarks + "\n"
                  + " Found:\n" + _existingPdfBookmarks);
        }
      }
    }, "038e3c7b122ba4f4f71a7cc4c5efb414", "36a73a4e68421c124c23b6985be038ed");
    // The helper configuration takes the file name from the Room configuration plus the callback
    // above. The factory named in that configuration builds the actual helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker watches both tables, so observers registered for either one are told when that
    // table changes.
    return new InvalidationTracker(this, "pdf_books","pdf_bookmarks");
  }

  @Override
  public void clearAllTables() {
    // Calling this on the main thread is rejected, because the statements below run synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Both deletes share one transaction, so either both tables are emptied or, if one fails,
      // neither is.
      _db.execSQL("DELETE FROM `pdf_books`");
      _db.execSQL("DELETE FROM `pdf_bookmarks`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint runs; its cursor is closed at once.
      // VACUUM runs only when no outer transaction is still open, because SQLite cannot vacuum
      // inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PdfBookDao pdfBookModel() {
    // Double-checked locking. The first read avoids locking once the DAO exists, and the second
    // check under the lock stops two threads from each building one.
    if (_pdfBookDao != null) {
      return _pdfBookDao;
    } else {
      synchronized(this) {
        if(_pdfBookDao == null) {
          _pdfBookDao = new PdfBookDao_Impl(this);
        }
        return _pdfBookDao;
      }
    }
  }

  @Override
  public PdfBookmarksDao pdfBookmarksModel() {
    // Same pattern as pdfBookModel, locking on the same database instance.
    if (_pdfBookmarksDao != null) {
      return _pdfBookmarksDao;
    } else {
      synchronized(this) {
        if(_pdfBookmarksDao == null) {
          _pdfBookmarksDao = new PdfBookmarksDao_Impl(this);
        }
        return _pdfBookmarksDao;
      }
    }
  }
}
