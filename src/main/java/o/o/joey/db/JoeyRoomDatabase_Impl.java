/*
 * Concrete Room database: it builds the SQLite open helper that creates, checks and drops six
 * tables, and hands out one lazily created DAO implementation per accessor. createOpenHelper wires
 * a delegate into Room's RoomOpenHelper. On open, Room's helper compares the stored identity hash
 * with the one given here and runs onValidateSchema; the delegate forwards create, open and
 * destructive-migration events to the registered callbacks. The six table names appear in
 * createAllTables, dropAllTables, clearAllTables, the invalidation tracker and the schema checks,
 * and each of these lists must match the others.
 */
package o.o.joey.db;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.cache2.BiskootDao;
import app.cache2.BiskootDaoImpl;
import app.cache2.KeyValueDao;
import app.cache2.KeyValueDaoImpl;
import app.cache2.SubmissionDao;
import app.cache2.PostHistoryDaoImpl;
import dao.ReadingListDao;
import dao.ReadingListDaoImpl;

import app.cache2.SubredditInfoDao;
import app.cache2.SubredditInfoDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
public final class JoeyRoomDatabase_Impl extends JoeyRoomDatabase {
  // Each DAO field is volatile and is set once under the database's monitor, so every caller gets
  // the same DAO object.
  private volatile SubmissionDao _postHistoryDao;

  private volatile ReadingListDao _readingListDao;

  private volatile BiskootDao _biskootDao;

  private volatile KeyValueDao _kvDao;

  private volatile SubredditInfoDao _subredditInfoDao;

  // Fast return once built; otherwise the accessor locks on this, checks again and creates. The
  // four accessors below follow the same pattern.
  @Override
  public BiskootDao biskootDao() {
    if (_biskootDao != null) {
      return _biskootDao;
    } else {
      synchronized(this) {
        if(_biskootDao == null) {
          _biskootDao = new BiskootDaoImpl(this);
        }
        return _biskootDao;
      }
    }
  }

  @Override
  public KeyValueDao kvDao() {
    if (_kvDao != null) {
      return _kvDao;
    } else {
      synchronized(this) {
        if(_kvDao == null) {
          _kvDao = new KeyValueDaoImpl(this);
        }
        return _kvDao;
      }
    }
  }

  // Typed as SubmissionDao but backed by PostHistoryDaoImpl.
  @Override
  public SubmissionDao postHistoryDao() {
    if (_postHistoryDao != null) {
      return _postHistoryDao;
    } else {
      synchronized(this) {
        if(_postHistoryDao == null) {
          _postHistoryDao = new PostHistoryDaoImpl(this);
        }
        return _postHistoryDao;
      }
    }
  }

  @Override
  public ReadingListDao readingListDao() {
    if (_readingListDao != null) {
      return _readingListDao;
    } else {
      synchronized(this) {
        if(_readingListDao == null) {
          _readingListDao = new ReadingListDaoImpl(this);
        }
        return _readingListDao;
      }
    }
  }

  @Override
  public SubredditInfoDao subredditInfoDao() {
    if (_subredditInfoDao != null) {
      return _subredditInfoDao;
    } else {
      synchronized(this) {
        if(_subredditInfoDao == null) {
          _subredditInfoDao = new SubredditInfoDaoImpl(this);
        }
        return _subredditInfoDao;
      }
    }
  }

  // There are no shadow tables or views; the six names are the tables whose changes the tracker
  // watches.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "POST_HISTORY","SUBREDDIT_INFO","USER_TAG","BISKOOT","KV","RLI");
  }

  @Override
  public void clearAllTables() {
    // Room's main-thread guard runs before the writable database is opened.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes share one transaction, so if one statement throws, none of the deletes is
      // committed.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `POST_HISTORY`");
      _db.execSQL("DELETE FROM `SUBREDDIT_INFO`");
      _db.execSQL("DELETE FROM `USER_TAG`");
      _db.execSQL("DELETE FROM `BISKOOT`");
      _db.execSQL("DELETE FROM `KV`");
      _db.execSQL("DELETE FROM `RLI`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction always ends here. A full WAL checkpoint follows, then VACUUM only when no
      // outer transaction is open, since SQLite cannot vacuum inside a transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate is created with schema version 1.
    final RoomOpenHelper _openDelegate = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every table has a single TEXT primary key declared NOT NULL; all other columns allow
        // NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `POST_HISTORY` (`SUBMISSION_FULLNAME` TEXT NOT NULL, `COMMENT_COUNT` INTEGER, `VISIT_DATE` INTEGER, `COMMENT_COUNT_COMMENT_PAGE` INTEGER, `VISIT_DATE_COMMENT_PAGE` INTEGER, PRIMARY KEY(`SUBMISSION_FULLNAME`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SUBREDDIT_INFO` (`NAME` TEXT NOT NULL, `SUBREDDIT_ID` TEXT, `IS_NSFW` INTEGER, `SORTING` TEXT, `TIME_PERIOD` TEXT, `KEY_COLOR` TEXT, `ICON_URL` TEXT, PRIMARY KEY(`NAME`))");
        // No two SUBREDDIT_INFO rows may share a SUBREDDIT_ID, though SQLite's unique index still
        // allows several NULLs.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_SUBREDDIT_INFO_SUBREDDIT_ID` ON `SUBREDDIT_INFO` (`SUBREDDIT_ID`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `USER_TAG` (`USERNAME` TEXT NOT NULL, `TAG` TEXT, PRIMARY KEY(`USERNAME`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BISKOOT` (`KEYWA` TEXT NOT NULL, `VALUEWA` TEXT, PRIMARY KEY(`KEYWA`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `KV` (`KEYWA` TEXT NOT NULL, `VALUEWA` TEXT, `EXPIRY` INTEGER, PRIMARY KEY(`KEYWA`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RLI` (`NAME` TEXT NOT NULL, `DA` INTEGER, `KHARAB` INTEGER, PRIMARY KEY(`NAME`))");
        // room_master_table stores the identity hash in the row with id 42; Room reads it back on
        // later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a2fb445c0da47aa46df73b1bdfe7f9f9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `POST_HISTORY`");
        _db.execSQL("DROP TABLE IF EXISTS `SUBREDDIT_INFO`");
        _db.execSQL("DROP TABLE IF EXISTS `USER_TAG`");
        _db.execSQL("DROP TABLE IF EXISTS `BISKOOT`");
        _db.execSQL("DROP TABLE IF EXISTS `KV`");
        _db.execSQL("DROP TABLE IF EXISTS `RLI`");
        // After the drops, each registered callback is told of the destructive migration; the loop
        // goes by index over mCallbacks.
        if (JoeyRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = JoeyRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) JoeyRoomDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Forwards creation to the registered callbacks, among them sRoomDatabaseCallback from
        // JoeyRoomDatabase's builder.
        if (JoeyRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = JoeyRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) JoeyRoomDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Set before internalInitInvalidationTracker() and the callbacks run, so they can rely on it.
        JoeyRoomDatabase_Impl.this.mDatabase = _db;
        // The tracker is set up on this connection before any callback's onOpen runs.
        JoeyRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (JoeyRoomDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = JoeyRoomDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) JoeyRoomDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's FTS trigger cleanup runs before any migration step.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table block builds the expected TableInfo and compares it with what TableInfo.read
        // finds in the file. Each column is given by name, type, notNull flag, primary-key
        // position, default and origin. The first mismatch returns false with both shapes in the
        // message. For example, a POST_HISTORY lacking VISIT_DATE fails here, and the later tables
        // are not checked.
        final HashMap<String, TableInfo.Column> _columnsPOSTHISTORY = new HashMap<String, TableInfo.Column>(5);
        // notNull true with key position 1 matches the TEXT NOT NULL PRIMARY KEY column; position
        // 0 marks non-key columns.
        _columnsPOSTHISTORY.put("SUBMISSION_FULLNAME", new TableInfo.Column("SUBMISSION_FULLNAME", "TEXT", true, 1, null, 1));
        _columnsPOSTHISTORY.put("COMMENT_COUNT", new TableInfo.Column("COMMENT_COUNT", "INTEGER", false, 0, null, 1));
        _columnsPOSTHISTORY.put("VISIT_DATE", new TableInfo.Column("VISIT_DATE", "INTEGER", false, 0, null, 1));
        _columnsPOSTHISTORY.put("COMMENT_COUNT_COMMENT_PAGE", new TableInfo.Column("COMMENT_COUNT_COMMENT_PAGE", "INTEGER", false, 0, null, 1));
        _columnsPOSTHISTORY.put("VISIT_DATE_COMMENT_PAGE", new TableInfo.Column("VISIT_DATE_COMMENT_PAGE", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPOSTHISTORY = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPOSTHISTORY = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPOSTHISTORY = new TableInfo("POST_HISTORY", _columnsPOSTHISTORY, _foreignKeysPOSTHISTORY, _indicesPOSTHISTORY);
        final TableInfo _existingPOSTHISTORY = TableInfo.read(_db, "POST_HISTORY");
        if (! _infoPOSTHISTORY.equals(_existingPOSTHISTORY)) {
          return new RoomOpenHelper.ValidationResult(false, "POST_HISTORY(o.o.joey.db.PostHistory).\n"
                  + " Expected:\n" + _infoPOSTHISTORY + "\n"
                  + " Found:\n" + _existingPOSTHISTORY);
        }
        final HashMap<String, TableInfo.Column> _columnsSUBREDDITINFO = new HashMap<String, TableInfo.Column>(7);
        _columnsSUBREDDITINFO.put("NAME", new TableInfo.Column("NAME", "TEXT", true, 1, null, 1));
        _columnsSUBREDDITINFO.put("SUBREDDIT_ID", new TableInfo.Column("SUBREDDIT_ID", "TEXT", false, 0, null, 1));
        _columnsSUBREDDITINFO.put("IS_NSFW", new TableInfo.Column("IS_NSFW", "INTEGER", false, 0, null, 1));
        _columnsSUBREDDITINFO.put("SORTING", new TableInfo.Column("SORTING", "TEXT", false, 0, null, 1));
        _columnsSUBREDDITINFO.put("TIME_PERIOD", new TableInfo.Column("TIME_PERIOD", "TEXT", false, 0, null, 1));
        _columnsSUBREDDITINFO.put("KEY_COLOR", new TableInfo.Column("KEY_COLOR", "TEXT", false, 0, null, 1));
        _columnsSUBREDDITINFO.put("ICON_URL", new TableInfo.Column("ICON_URL", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSUBREDDITINFO = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSUBREDDITINFO = new HashSet<TableInfo.Index>(1);
        // The expected index must match the created one in name, uniqueness, column and ASC order.
        _indicesSUBREDDITINFO.add(new TableInfo.Index("index_SUBREDDIT_INFO_SUBREDDIT_ID", true, Arrays.asList("SUBREDDIT_ID"), Arrays.asList("ASC")));
        final TableInfo _infoSUBREDDITINFO = new TableInfo("SUBREDDIT_INFO", _columnsSUBREDDITINFO, _foreignKeysSUBREDDITINFO, _indicesSUBREDDITINFO);
        final TableInfo _existingSUBREDDITINFO = TableInfo.read(_db, "SUBREDDIT_INFO");
        if (! _infoSUBREDDITINFO.equals(_existingSUBREDDITINFO)) {
          return new RoomOpenHelper.ValidationResult(false, "SUBREDDIT_INFO(o.o.joey.db.SubredditInfo).\n"
                  + " Expected:\n" + _infoSUBREDDITINFO + "\n"
                  + " Found:\n" + _existingSUBREDDITINFO);
        }
        final HashMap<String, TableInfo.Column> _columnsUSERTAG = new HashMap<String, TableInfo.Column>(2);
        _columnsUSERTAG.put("USERNAME", new TableInfo.Column("USERNAME", "TEXT", true, 1, null, 1));
        _columnsUSERTAG.put("TAG", new TableInfo.Column("TAG", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUSERTAG = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUSERTAG = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUSERTAG = new TableInfo("USER_TAG", _columnsUSERTAG, _foreignKeysUSERTAG, _indicesUSERTAG);
        final TableInfo _existingUSERTAG = TableInfo.read(_db, "USER_TAG");
        if (! _infoUSERTAG.equals(_existingUSERTAG)) {
          return new RoomOpenHelper.ValidationResult(false, "USER_TAG(o.o.joey.db.UserTag).\n"
                  + " Expected:\n" + _infoUSERTAG + "\n"
                  + " Found:\n" + _existingUSERTAG);
        }
        final HashMap<String, TableInfo.Column> _columnsBISKOOT = new HashMap<String, TableInfo.Column>(2);
        _columnsBISKOOT.put("KEYWA", new TableInfo.Column("KEYWA", "TEXT", true, 1, null, 1));
        _columnsBISKOOT.put("VALUEWA", new TableInfo.Column("VALUEWA", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBISKOOT = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBISKOOT = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBISKOOT = new TableInfo("BISKOOT", _columnsBISKOOT, _foreignKeysBISKOOT, _indicesBISKOOT);
        final TableInfo _existingBISKOOT = TableInfo.read(_db, "BISKOOT");
        if (! _infoBISKOOT.equals(_existingBISKOOT)) {
          return new RoomOpenHelper.ValidationResult(false, "BISKOOT(o.o.joey.db.Biskoot).\n"
                  + " Expected:\n" + _infoBISKOOT + "\n"
                  + " Found:\n" + _existingBISKOOT);
        }
        final HashMap<String, TableInfo.Column> _columnsKV = new HashMap<String, TableInfo.Column>(3);
        _columnsKV.put("KEYWA", new TableInfo.Column("KEYWA", "TEXT", true, 1, null, 1));
        _columnsKV.put("VALUEWA", new TableInfo.Column("VALUEWA", "TEXT", false, 0, null, 1));
        _columnsKV.put("EXPIRY", new TableInfo.Column("EXPIRY", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKV = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKV = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoKV = new TableInfo("KV", _columnsKV, _foreignKeysKV, _indicesKV);
        final TableInfo _existingKV = TableInfo.read(_db, "KV");
        if (! _infoKV.equals(_existingKV)) {
          return new RoomOpenHelper.ValidationResult(false, "KV(o.o.joey.db.KV).\n"
                  + " Expected:\n" + _infoKV + "\n"
                  + " Found:\n" + _existingKV);
        }
        final HashMap<String, TableInfo.Column> _columnsRLI = new HashMap<String, TableInfo.Column>(3);
        _columnsRLI.put("NAME", new TableInfo.Column("NAME", "TEXT", true, 1, null, 1));
        _columnsRLI.put("DA", new TableInfo.Column("DA", "INTEGER", false, 0, null, 1));
        _columnsRLI.put("KHARAB", new TableInfo.Column("KHARAB", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRLI = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRLI = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRLI = new TableInfo("RLI", _columnsRLI, _foreignKeysRLI, _indicesRLI);
        final TableInfo _existingRLI = TableInfo.read(_db, "RLI");
        if (! _infoRLI.equals(_existingRLI)) {
          return new RoomOpenHelper.ValidationResult(false, "RLI(o.o.joey.db.ReadingList.RLItem).\n"
                  + " Expected:\n" + _infoRLI + "\n"
                  + " Found:\n" + _existingRLI);
        }
        // Reached only when all six tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a2fb445c0da47aa46df73b1bdfe7f9f9", "2d05f1aaf6329b9a5e8fd2eaf8c8aec0");
    // The helper takes its name from the configuration ("joey_room_db" when built through
    // getInstance) and uses the delegate as its callback. The factory from that same configuration
    // creates it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openDelegate)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<androidx.room.migration.Migration> getAutoMigrations(
      Map<Class<? extends androidx.room.migration.AutoMigrationSpec>, androidx.room.migration.AutoMigrationSpec> autoMigrationSpecs) {
    // There are no auto-migrations, so this list and the required spec set below are both empty.
    return Arrays.asList(new androidx.room.migration.Migration[0]);
  }

  @Override
  public Set<Class<? extends androidx.room.migration.AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends androidx.room.migration.AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converters its implementation reports, which Room uses to see
    // that the needed converters are present.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SubmissionDao.class, PostHistoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ReadingListDao.class, ReadingListDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(BiskootDao.class, BiskootDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(KeyValueDao.class, KeyValueDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SubredditInfoDao.class, SubredditInfoDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
