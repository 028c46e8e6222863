/*
 * Defines the SQLite schema of the local database and creates or rebuilds it through Android's
 * SQLiteOpenHelper. Table and column names are public constants, so other code can query the same
 * names, and the CREATE statements built from them are private. On first open, onCreate creates
 * six tables, seeds one Options row and two Object rows, then adds unique indexes on id for
 * Calendar and Promo. onUpgrade drops all six tables and runs onCreate again, so any version
 * change discards stored data.
 */
package pl.wm.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLiteOpenHelper creates or upgrades the file only when a database is first requested, and at
 * that point it calls onCreate or onUpgrade.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
  /**
   * _id is the autoincrementing primary key of every table, while most tables also carry a
   * separate id column. That id column is what the unique indexes and the seeded rows use.
   */
  public static final String COLUMN_ID = "_id";
  public static final String ID = "id";
  public static final String C_ARTICLE_ID = "article_id";
  public static final String C_ARTICLE_PRIORITY = "priority";
  public static final String C_CALENDAR_CATEGORY_ID = "category_id";
  public static final String C_PROMO_ID = "promo_id";
  public static final String C_CODE = "code";
  public static final String C_TIME = "time";
  public static final String C_STATUS = "status";

// tablica kalendarz
  public static final String C_TABLE_CALENDAR = "Calendar";
  public static final String NAME = "name";
  public static final String PROMO_DESCRIPTION = "description";
  public static final String C_PLACE = "place";
  public static final String START = "start";
  public static final String END = "end";
  public static final String C_HOUR = "hour";
  public static final String LONGITUDE = "longitude";
  public static final String LATITUDE = "latitude";
  public static final String MEDIA_URL = "media_url";
  
  // szczegolowy opis wydarzenia
  public static final String A_TABLE_ARTICLE = "Article";
  public static final String A_SHORT_DESCRIPTION = "short_description";
  public static final String DESCRIPTION = "description";
  
  public static final String C_TABLE_COUPON = "Coupon";
  
 // pozostale
  public static final String O_TABLE_OPTIONS = "Options";
  public static final String O_VALUE = "value";
  
  
  public static final String OB_TABLE_OBJECT = "Object";
  
 // promocje
  public static final String TABLE_NAME_PROMO = "Promo";
  public static final String PROMO_FROM = "p_from";
  public static final String PROMO_TO = "p_to";
  public static final String PROMO_TITLE = "title";
  public static final String PROMO_SHORT_TITLE = "short_title";
  public static final String PROMO_LEAD = "lead";
  public static final String PROMO_IMAGE = "image";
  public static final String PROMO_SMALL_LOGO = "small_logo";
  public static final String PROMO_DAYS = "days";
  public static final String PROMO_ILOSC = "ilosc";
  public static final String PROMO_ILE_RAZY_WYKORZYSTANIE = "ile_razy_wykorzystanie";
  public static final String PROMO_CO_JAKI_CZAS = "co_jaki_czas";
  public static final String PROMO_CZAS_WYKORZYSTANIA = "czas_wykorzystania";
  public static final String PROMO_CLUB_ID = "club_id";
  public static final String PROMO_ACTIVE = "active";
  public static final String PROMO_ALERT = "alert_message"; 
  
  //zawartosc tabel
  private static final String CALENDAR_CREATE = "CREATE TABLE " +
      C_TABLE_CALENDAR +
      "("+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
      ID+" INTEGER DEFAULT NULL," +
      NAME+" TEXT DEFAULT NULL," +
      C_PLACE+" TEXT DEFAULT NULL," +
      START+" DATE DEFAULT NULL," +
      END+" DATE DEFAULT NULL," +
      C_HOUR+" DATE DEFAULT NULL," +
      LONGITUDE+" DOUBLE DEFAULT NULL,"+
      LATITUDE+" DOUBLE DEFAULT NULL,"+
      MEDIA_URL+" TEXT DEFAULT NULL,"+
      C_CALENDAR_CATEGORY_ID + " INTEGER DEFAULT NULL,"+
      C_ARTICLE_ID+" INTEGER DEFAULT NULL,"+
      C_ARTICLE_PRIORITY+" INTEGER DEFAULT 0 );";
  
  private static final String ARTICLE_CREATE = "CREATE TABLE " +
      A_TABLE_ARTICLE +
      "("+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
      ID+" INTEGER," +
      A_SHORT_DESCRIPTION+" TEXT," +
      DESCRIPTION +" TEXT );";
  
  private static final String OPTIONS_CREATE = "CREATE TABLE " +
      O_TABLE_OPTIONS +
      "("+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
      ID+" INTEGER DEFAULT NULL," +
      NAME +" TEXT DEFAULT NULL," +
      O_VALUE +" INTEGER DEFAULT NULL );";
  
  private static final String OBJECT_CREATE = "CREATE TABLE " +
      OB_TABLE_OBJECT +
      "("+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
      ID+" INTEGER DEFAULT NULL," +
      NAME +" TEXT DEFAULT NULL," +
      LONGITUDE+" DOUBLE DEFAULT NULL," +
      LATITUDE +" DOUBLE DEFAULT NULL," +
      MEDIA_URL+" TEXT DEFAULT NULL );";
  
  /**
   * SQLite gives DATE columns NUMERIC affinity and DOUBLE columns REAL affinity, so p_from, p_to
   * and the Calendar dates keep whatever form the caller inserts; columns without a DEFAULT still
   * start as NULL.
   */
  private static final String CREATE_PROMO = "CREATE TABLE " +
      TABLE_NAME_PROMO +
      "("+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
      ID+" INTEGER DEFAULT NULL," +
      PROMO_TITLE +" TEXT DEFAULT NULL," +
      PROMO_SHORT_TITLE+" TEXT DEFAULT NULL," +
      PROMO_DESCRIPTION +" TEXT DEFAULT NULL," +
      PROMO_LEAD +" TEXT DEFAULT NULL," +
      PROMO_FROM +" DATE DEFAULT NULL," +
      PROMO_TO +" DATE DEFAULT NULL," +
      PROMO_IMAGE +" TEXT DEFAULT NULL," +
      PROMO_SMALL_LOGO +" TEXT DEFAULT NULL," +
      PROMO_DAYS +" TEXT DEFAULT NULL," +
      PROMO_ILOSC +" INTEGER," +
      PROMO_ILE_RAZY_WYKORZYSTANIE +" INTEGER," +
      PROMO_CO_JAKI_CZAS +" INTEGER," +
      PROMO_CZAS_WYKORZYSTANIA +" INTEGER," +
      PROMO_CLUB_ID +" INTEGER, " +
      PROMO_ACTIVE+ " INTEGER, " +
      PROMO_ALERT+ " VARCHER(250) );";
  
  
  /**
   * Coupon rows refer to a promotion only through promo_id, with no foreign key declared, and
   * status starts at 0.
   */
  private static final String COUPON_CREATE = "CREATE TABLE " +
      C_TABLE_COUPON +
      "("+COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
      C_PROMO_ID +" INTEGER DEFAULT NULL," +
      C_CODE +" TEXT DEFAULT NULL," +
      C_TIME +" TEXT DEFAULT NULL," +
      C_STATUS +" INTEGER DEFAULT 0 );";
  
  /**
   * A second Calendar or Promo row with the same non-null id makes a plain insert fail with a
   * constraint error, while several NULL ids are allowed.
   */
  private static final String INDEX_CALENDAR = "CREATE UNIQUE INDEX calendar_idx ON "
      + C_TABLE_CALENDAR + "("+ID+");";
  
  private static final String INDEX_PROMO = "CREATE UNIQUE INDEX promo_idx ON "
      + TABLE_NAME_PROMO + "("+ID+");";
  

  private static final String DATABASE_NAME = "orientacja.db";
  /**
   * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on existing installs, which
   * wipes every table.
   */
  private static final int DATABASE_VERSION = 1;

  public DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  // Method is called during creation of the database
  @Override
  public void onCreate(SQLiteDatabase database) {
    // The tables must exist before the seed inserts below run against Options and Object.
    database.execSQL(CALENDAR_CREATE);
    database.execSQL(ARTICLE_CREATE);
    database.execSQL(OPTIONS_CREATE);
    database.execSQL(OBJECT_CREATE);
    database.execSQL(CREATE_PROMO);
    database.execSQL(COUPON_CREATE);
    // Seeds Options with a last_update entry whose value is 0, and Object with two rows, ids 1 and
    // 2, at identical coordinates.
    String query="INSERT INTO ";
    String tab[]={
    	query+O_TABLE_OPTIONS + " ("+ID+","+NAME+","+O_VALUE+") VALUES(0,'last_update',0);",
    	query+OB_TABLE_OBJECT+ " ("+ID+","+NAME+","+LONGITUDE+","+LATITUDE+","+MEDIA_URL+
    		") VALUES (1,\"Andergrant\",20.501701,53.779529,\"http://userserve-ak.last.fm/serve/252/57428191.jpg\")",
        query+OB_TABLE_OBJECT+ " ("+ID+","+NAME+","+LONGITUDE+","+LATITUDE+","+MEDIA_URL+
        		") VALUES (2,\"Olimp Olsztyn\",20.501701,53.779529," +
        			"\"http://www.auracentrum.pl/layouts/custom/default/html/aura/img/aura-logo.png\")"
    };
    
    for(String tree : tab)
    {
    	database.execSQL(tree);
    }
        
    database.execSQL(INDEX_CALENDAR);
    database.execSQL(INDEX_PROMO);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // IF EXISTS lets the drops succeed even when a table is absent, and the indexes go with their
    // tables. onCreate then rebuilds everything, so oldVersion and newVersion only appear in the
    // log.
    Log.w(DatabaseHelper.class.getName(),
        "Upgrading database from version " + oldVersion + " to "
            + newVersion + ", which will destroy all old data");
    db.execSQL("DROP TABLE IF EXISTS " + C_TABLE_CALENDAR);
    db.execSQL("DROP TABLE IF EXISTS " + A_TABLE_ARTICLE);
    db.execSQL("DROP TABLE IF EXISTS " + O_TABLE_OPTIONS);
    db.execSQL("DROP TABLE IF EXISTS " + OB_TABLE_OBJECT);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PROMO);
    db.execSQL("DROP TABLE IF EXISTS " + C_TABLE_COUPON);  
    onCreate(db);
  }

}
