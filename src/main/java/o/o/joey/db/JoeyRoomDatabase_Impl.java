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
import dao.PostHistoryDao;
import dao.PostHistoryDaoImpl;
import dao.ReadingListDao;
import dao.ReadingListDaoImpl;

import app.cache2.SubredditInfoDao;
import app.cache2.SubredditInfoDaoImpl;

import s0.f_2;
import s0.o_2;
import s0.u_2;
import s0.w_2;

import u0.d_2;

import w0.j_2;
import w0.k_2;

/**
 * Concrete database. Each DAO is created lazily, at most once per database instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class JoeyRoomDatabase_Impl extends JoeyRoomDatabase {
  // volatile lets the unlocked fast path in each getter see a fully constructed DAO.
  private volatile PostHistoryDao _postHistoryDao;

  private volatile ReadingListDao _readingListDao;

  private volatile BiskootDao _biskootDao;

  private volatile KeyValueDao _kvDao;

  @Override
  public BiskootDao biskootDao() {
    // The first read skips the lock. The second check inside the lock stops two threads from each
    // creating a DAO.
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

  @Override
  public PostHistoryDao postHistoryDao() {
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
  protected o_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These six table names must stay in step with the CREATE statements and the schema checks
    // below.
    return new o_2(this, _shadowTablesMap, _viewTables, "POST_HISTORY","SUBREDDIT_INFO","USER_TAG","BISKOOT","KV","RLI");
  }

  @Override
  protected k_2 h(f_2 configuration) {
    final w_2 _openDelegate = new w_2(configuration, new w_2.b_2(1) {
      @Override
      public void a(j_2 _db) {
        // IF NOT EXISTS lets these statements run against a file that already has some tables
        // without failing.
        _db.r("CREATE TABLE IF NOT EXISTS `POST_HISTORY` (`SUBMISSION_FULLNAME` TEXT NOT NULL, `COMMENT_COUNT` INTEGER, `VISIT_DATE` INTEGER, `COMMENT_COUNT_COMMENT_PAGE` INTEGER, `VISIT_DATE_COMMENT_PAGE` INTEGER, PRIMARY KEY(`SUBMISSION_FULLNAME`))");
        _db.r("CREATE TABLE IF NOT EXISTS `SUBREDDIT_INFO` (`NAME` TEXT NOT NULL, `SUBREDDIT_ID` TEXT, `IS_NSFW` INTEGER, `SORTING` TEXT, `TIME_PERIOD` TEXT, `KEY_COLOR` TEXT, `ICON_URL` TEXT, PRIMARY KEY(`NAME`))");
        // Two rows may not share a SUBREDDIT_ID. SQLite still allows several NULL ids in a unique
        // index.
        _db.r("CREATE UNIQUE INDEX IF NOT EXISTS `index_SUBREDDIT_INFO_SUBREDDIT_ID` ON `SUBREDDIT_INFO` (`SUBREDDIT_ID`)");
        _db.r("CREATE TABLE IF NOT EXISTS `USER_TAG` (`USERNAME` TEXT NOT NULL, `TAG` TEXT, PRIMARY KEY(`USERNAME`))");
        _db.r("CREATE TABLE IF NOT EXISTS `BISKOOT` (`KEYWA` TEXT NOT NULL, `VALUEWA` TEXT, PRIMARY KEY(`KEYWA`))");
        _db.r("CREATE TABLE IF NOT EXISTS `KV` (`KEYWA` TEXT NOT NULL, `VALUEWA` TEXT, `EXPIRY` INTEGER, PRIMARY KEY(`KEYWA`))");
        _db.r("CREATE TABLE IF NOT EXISTS `RLI` (`NAME` TEXT NOT NULL, `DA` INTEGER, `KHARAB` INTEGER, PRIMARY KEY(`NAME`))");
        _db.r("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash string passed after this delegate.
        _db.r("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a2fb445c0da47aa46df73b1bdfe7f9f9')");
      }

      @Override
      public void b(j_2 _db) {
        // All six tables are dropped before the registered callbacks are told.
        _db.r("DROP TABLE IF EXISTS `POST_HISTORY`");
        _db.r("DROP TABLE IF EXISTS `SUBREDDIT_INFO`");
        _db.r("DROP TABLE IF EXISTS `USER_TAG`");
        _db.r("DROP TABLE IF EXISTS `BISKOOT`");
        _db.r("DROP TABLE IF EXISTS `KV`");
        _db.r("DROP TABLE IF EXISTS `RLI`");
        // The callback list may be null, in which case the loop is skipped.
        if (JoeyRoomDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = JoeyRoomDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((u_2.b_2) JoeyRoomDatabase_Impl.this.h.get(_i)).b(_db);
          }
        }
      }

      @Override
      public void c(j_2 _db) {
        if (JoeyRoomDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = JoeyRoomDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((u_2.b_2) JoeyRoomDatabase_Impl.this.h.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(j_2 _db) {
        // The field is set before u() and the callbacks run, so they can rely on it.
        JoeyRoomDatabase_Impl.this.a = _db;
        JoeyRoomDatabase_Impl.this.u(_db);
        if (JoeyRoomDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = JoeyRoomDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((u_2.b_2) JoeyRoomDatabase_Impl.this.h.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void e(j_2 _db) {
      }

      @Override
      public void f(j_2 _db) {
        u0.b_2.a(_db);
      }

      // Compares the expected shape of each table with the one on disk. It stops at the first
      // mismatch and reports both descriptions. Each entry must agree with its CREATE statement.
      // Changing a column type in only one place makes this check fail.
      @Override
      public w_2.c_2 g(j_2 _db) {
        // The capacity matches the column count. It is only a sizing hint, not a limit.
        final HashMap<String, d_2.a_2> _columnsPOSTHISTORY = new HashMap<String, d_2.a_2>(5);
        _columnsPOSTHISTORY.put("SUBMISSION_FULLNAME", new d_2.a_2("SUBMISSION_FULLNAME", "TEXT", true, 1, null, 1));
        _columnsPOSTHISTORY.put("COMMENT_COUNT", new d_2.a_2("COMMENT_COUNT", "INTEGER", false, 0, null, 1));
        _columnsPOSTHISTORY.put("VISIT_DATE", new d_2.a_2("VISIT_DATE", "INTEGER", false, 0, null, 1));
        _columnsPOSTHISTORY.put("COMMENT_COUNT_COMMENT_PAGE", new d_2.a_2("COMMENT_COUNT_COMMENT_PAGE", "INTEGER", false, 0, null, 1));
        _columnsPOSTHISTORY.put("VISIT_DATE_COMMENT_PAGE", new d_2.a_2("VISIT_DATE_COMMENT_PAGE", "INTEGER", false, 0, null, 1));
        final HashSet<d_2.c_2> _foreignKeysPOSTHISTORY = new HashSet<d_2.c_2>(0);
        final HashSet<d_2.e_2> _indicesPOSTHISTORY = new HashSet<d_2.e_2>(0);
        final d_2 _infoPOSTHISTORY = new d_2("POST_HISTORY", _columnsPOSTHISTORY, _foreignKeysPOSTHISTORY, _indicesPOSTHISTORY);
        final d_2 _existingPOSTHISTORY = d_2.a(_db, "POST_HISTORY");
        if (! _infoPOSTHISTORY.equals(_existingPOSTHISTORY)) {
          return new w_2.c_2(false, "POST_HISTORY(o.o.joey.db.PostHistory).\n"
                  + " Expected:\n" + _infoPOSTHISTORY + "\n"
                  + " Found:\n" + _existingPOSTHISTORY);
        }
        final HashMap<String, d_2.a_2> _columnsSUBREDDITINFO = new HashMap<String, d_2.a_2>(7);
        _columnsSUBREDDITINFO.put("NAME", new d_2.a_2("NAME", "TEXT", true, 1, null, 1));
        _columnsSUBREDDITINFO.put("SUBREDDIT_ID", new d_2.a_2("SUBREDDIT_ID", "TEXT", false, 0, null, 1));
        _columnsSUBREDDITINFO.put("IS_NSFW", new d_2.a_2("IS_NSFW", "INTEGER", false, 0, null, 1));
        _columnsSUBREDDITINFO.put("SORTING", new d_2.a_2("SORTING", "TEXT", false, 0, null, 1));
        _columnsSUBREDDITINFO.put("TIME_PERIOD", new d_2.a_2("TIME_PERIOD", "TEXT", false, 0, null, 1));
        _columnsSUBREDDITINFO.put("KEY_COLOR", new d_2.a_2("KEY_COLOR", "TEXT", false, 0, null, 1));
        _columnsSUBREDDITINFO.put("ICON_URL", new d_2.a_2("ICON_URL", "TEXT", false, 0, null, 1));
        final HashSet<d_2.c_2> _foreignKeysSUBREDDITINFO = new HashSet<d_2.c_2>(0);
        final HashSet<d_2.e_2> _indicesSUBREDDITINFO = new HashSet<d_2.e_2>(1);
        // Must match the CREATE UNIQUE INDEX statement in name, uniqueness, column and ASC order.
        _indicesSUBREDDITINFO.add(new d_2.e_2("index_SUBREDDIT_INFO_SUBREDDIT_ID", true, Arrays.asList("SUBREDDIT_ID"), Arrays.asList("ASC")));
        final d_2 _infoSUBREDDITINFO = new d_2("SUBREDDIT_INFO", _columnsSUBREDDITINFO, _foreignKeysSUBREDDITINFO, _indicesSUBREDDITINFO);
        final d_2 _existingSUBREDDITINFO = d_2.a(_db, "SUBREDDIT_INFO");
        if (! _infoSUBREDDITINFO.equals(_existingSUBREDDITINFO)) {
          return new w_2.c_2(false, "SUBREDDIT_INFO(o.o.joey.db.SubredditInfo).\n"
                  + " Expected:\n" + _infoSUBREDDITINFO + "\n"
                  + " Found:\n" + _existingSUBREDDITINFO);
        }
        final HashMap<String, d_2.a_2> _columnsUSERTAG = new HashMap<String, d_2.a_2>(2);
        _columnsUSERTAG.put("USERNAME", new d_2.a_2("USERNAME", "TEXT", true, 1, null, 1));
        _columnsUSERTAG.put("TAG", new d_2.a_2("TAG", "TEXT", false, 0, null, 1));
        final HashSet<d_2.c_2> _foreignKeysUSERTAG = new HashSet<d_2.c_2>(0);
        final HashSet<d_2.e_2> _indicesUSERTAG = new HashSet<d_2.e_2>(0);
        final d_2 _infoUSERTAG = new d_2("USER_TAG", _columnsUSERTAG, _foreignKeysUSERTAG, _indicesUSERTAG);
        final d_2 _existingUSERTAG = d_2.a(_db, "USER_TAG");
        if (! _infoUSERTAG.equals(_existingUSERTAG)) {
          return new w_2.c_2(false, "USER_TAG(o.o.joey.db.UserTag).\n"
                  + " Expected:\n" + _infoUSERTAG + "\n"
                  + " Found:\n" + _existingUSERTAG);
        }
        final HashMap<String, d_2.a_2> _columnsBISKOOT = new HashMap<String, d_2.a_2>(2);
        _columnsBISKOOT.put("KEYWA", new d_2.a_2("KEYWA", "TEXT", true, 1, null, 1));
        _columnsBISKOOT.put("VALUEWA", new d_2.a_2("VALUEWA", "TEXT", false, 0, null, 1));
        final HashSet<d_2.c_2> _foreignKeysBISKOOT = new HashSet<d_2.c_2>(0);
        final HashSet<d_2.e_2> _indicesBISKOOT = new HashSet<d_2.e_2>(0);
        final d_2 _infoBISKOOT = new d_2("BISKOOT", _columnsBISKOOT, _foreignKeysBISKOOT, _indicesBISKOOT);
        final d_2 _existingBISKOOT = d_2.a(_db, "BISKOOT");
        if (! _infoBISKOOT.equals(_existingBISKOOT)) {
          return new w_2.c_2(false, "BISKOOT(o.o.joey.db.Biskoot).\n"
                  + " Expected:\n" + _infoBISKOOT + "\n"
                  + " Found:\n" + _existingBISKOOT);
        }
        final HashMap<String, d_2.a_2> _columnsKV = new HashMap<String, d_2.a_2>(3);
        _columnsKV.put("KEYWA", new d_2.a_2("KEYWA", "TEXT", true, 1, null, 1));
        _columnsKV.put("VALUEWA", new d_2.a_2("VALUEWA", "TEXT", false, 0, null, 1));
        _columnsKV.put("EXPIRY", new d_2.a_2("EXPIRY", "INTEGER", false, 0, null, 1));
        final HashSet<d_2.c_2> _foreignKeysKV = new HashSet<d_2.c_2>(0);
        final HashSet<d_2.e_2> _indicesKV = new HashSet<d_2.e_2>(0);
        final d_2 _infoKV = new d_2("KV", _columnsKV, _foreignKeysKV, _indicesKV);
        final d_2 _existingKV = d_2.a(_db, "KV");
        if (! _infoKV.equals(_existingKV)) {
          return new w_2.c_2(false, "KV(o.o.joey.db.KV).\n"
                  + " Expected:\n" + _infoKV + "\n"
                  + " Found:\n" + _existingKV);
        }
        final HashMap<String, d_2.a_2> _columnsRLI = new HashMap<String, d_2.a_2>(3);
        _columnsRLI.put("NAME", new d_2.a_2("NAME", "TEXT", true, 1, null, 1));
        _columnsRLI.put("DA", new d_2.a_2("DA", "INTEGER", false, 0, null, 1));
        _columnsRLI.put("KHARAB", new d_2.a_2("KHARAB", "INTEGER", false, 0, null, 1));
        final HashSet<d_2.c_2> _foreignKeysRLI = new HashSet<d_2.c_2>(0);
        final HashSet<d_2.e_2> _indicesRLI = new HashSet<d_2.e_2>(0);
        final d_2 _infoRLI = new d_2("RLI", _columnsRLI, _foreignKeysRLI, _indicesRLI);
        final d_2 _existingRLI = d_2.a(_db, "RLI");
        if (! _infoRLI.equals(_existingRLI)) {
          return new w_2.c_2(false, "RLI(o.o.joey.db.ReadingList.RLItem).\n"
                  + " Expected:\n" + _infoRLI + "\n"
                  + " Found:\n" + _existingRLI);
        }
        // Reached only when all six tables match.
        return new w_2.c_2(true, null);
      }
    }, "a2fb445c0da47aa46df73b1bdfe7f9f9", "2d05f1aaf6329b9a5e8fd2eaf8c8aec0");
    final k_2.b_2 _sqliteConfig = k_2.b_2.a(configuration.a)
        .d(configuration.b)
        .c(_openDelegate)
        .b();
    final k_2 _helper = configuration.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<t0.b_2> j(
      Map<Class<? extends t0.a_2>, t0.a_2> autoMigrationSpecs) {
    // No automatic migrations: the list is always empty, whatever specs are passed in.
    return Arrays.asList(new t0.b_2[0]);
  }

  @Override
  public Set<Class<? extends t0.a_2>> o() {
    final HashSet<Class<? extends t0.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends t0.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> p() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PostHistoryDao.class, PostHistoryDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ReadingListDao.class, ReadingListDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(BiskootDao.class, BiskootDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(KeyValueDao.class, KeyValueDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SubredditInfoDao.class, SubredditInfoDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
