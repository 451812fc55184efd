package garvedex.ideadevelopment.bingo.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import garvedex.ideadevelopment.bingo.model.Banner;

/**
 * Owns the banners table. Each write method opens its own database handle and closes it before
 * returning.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	static final String TAG = "MySQLiteHelper";
	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 2;

	// Database Name
	private static final String DATABASE_NAME = "BolomjDB";

	// Banners table name
	private static final String TABLE_BANNERS = "banners";

	// Banners Table Columns names
	private static final String KEY_Id = "id";
	/**
	 * These names must match the column names written out in onCreate.
	 */
	private static final String KEY_BannerId = "bannerid";
	private static final String KEY_Title = "title";
	private static final String KEY_Description = "description";
	private static final String KEY_NavigateUrl = "navigateurl";
	private static final String KEY_HtmlText = "htmltext";
	private static final String KEY_ImageUrl = "imageurl";
	private static final String KEY_AllowedMinAge = "allowedminage";
	private static final String KEY_AllowedMinTime = "allowedmintime";

	// used in queries
	private static final String[] COLUMNS = { KEY_Id, KEY_BannerId, KEY_Title,
			KEY_Description, KEY_NavigateUrl, KEY_HtmlText, KEY_ImageUrl,
			KEY_AllowedMinAge, KEY_AllowedMinTime };

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 1. build the query
		String CREATE_BANNER_TABLE = "CREATE TABLE " + TABLE_BANNERS + " ( "
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "bannerid INTEGER, "
				+ "title TEXT, " + "description TEXT, " + "navigateurl TEXT, " + "htmltext TEXT, " + "imageurl TEXT, " +"allowedminage INTEGER, "+ "allowedmintime INTEGER )";
		// Runs only when the database file does not exist yet.
		db.execSQL(CREATE_BANNER_TABLE);
	}

	/**
	 * Any version change drops the table, so raising DATABASE_VERSION erases all stored banners.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BANNERS);

		// Create tables again
		onCreate(db);
	}

	// Add new Banner
	public void addBanner(Banner banner) {
		// banner must be non-null, since toString and the getters are called on it.
		Log.d(TAG, "addBanner " + banner.toString());
		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		// 2. create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
		// Id is not written, so SQLite assigns a new key. The passed banner keeps its old Id.
		values.put(KEY_BannerId, banner.getBannerId());
		values.put(KEY_Title, banner.getTitle());
		values.put(KEY_Description, banner.getDescription());
		values.put(KEY_NavigateUrl, banner.getNavigateUrl());
		values.put(KEY_HtmlText, banner.getHtmlText());
		values.put(KEY_ImageUrl, banner.getImageUrl());
		values.put(KEY_AllowedMinAge, banner.getAllowedMinAge());
		values.put(KEY_AllowedMinTime, banner.getAllowedMinTime());

		// 3. insert
		db.insert(TABLE_BANNERS, // table
				null, // nullColumnHack
				values); // key/value -> keys = column names/ values = column
							// values

		// 4. close
		db.close();
	}

	 //Update a Banner
	 public int updateBanner(Banner banner) {
	 
	 // 1. get reference to writable DB
	 SQLiteDatabase db = this.getWritableDatabase();
	 // 2. create ContentValues to add key "column"/value
	 ContentValues values = new ContentValues();
	 // Every column is overwritten, so any null field in banner is stored as NULL.
	 values.put(KEY_BannerId, banner.getBannerId());
	 values.put(KEY_Title, banner.getTitle());
	 values.put(KEY_Description, banner.getDescription());
	 values.put(KEY_NavigateUrl, banner.getNavigateUrl());
	 values.put(KEY_HtmlText, banner.getHtmlText());
	 values.put(KEY_ImageUrl, banner.getImageUrl());
	 values.put(KEY_AllowedMinAge, banner.getAllowedMinAge());
	 values.put(KEY_AllowedMinTime, banner.getAllowedMinTime());

	 // 3. updating row
	 int i = db.update(TABLE_BANNERS, //table
	 values, // column/value
	 KEY_Id+" = ?", // selections
	 new String[] { String.valueOf(banner.getId()) }); //selection args
	 
	 // 4. close
	 db.close();
	 
	 // Number of rows changed. It is 0 when no row has banner's Id.
	 return i;
	 
	 }

	 // Deleting single Banner
	 public void deleteBanner(Banner banner) {
	 
	 // 1. get reference to writable DB
	 SQLiteDatabase db = this.getWritableDatabase();
	 
	 // 2. delete
	 db.delete(TABLE_BANNERS,
	 KEY_Id+" = ?",
	 new String[] { String.valueOf(banner.getId()) });
	 
	 // 3. close
	 db.close();
	 
	 // Logged after close, using only the in-memory banner.
	 Log.d(TAG, "deleteBanner " + banner.toString());
	 }
	//Get a Banner 
	public Banner getBanner(int id) {

		// 1. get reference to readable DB
		SQLiteDatabase db = this.getReadableDatabase();

		// 2. build query
		Cursor cursor = db.query(TABLE_BANNERS, // a. table
				COLUMNS, // b. column names
				" id = ?", // c. selections
				new String[] { String.valueOf(id) }, // d. selections args
				null, // e. group by
				null, // f. having
				null, // g. order by
				null); // h. limit

		// 3. if we got results, get the first one
		if (cursor != null)
			cursor.moveToFirst();

		// 4. return banner
		Banner banner = new Banner();

		// The row with this id must exist, or reading the cursor throws. Indexes 0 to 8 follow the
		// order of COLUMNS.
		banner.setId(Integer.parseInt(cursor.getString(0)));
		banner.setBannerId(Integer.parseInt(cursor.getString(1)));
		banner.setTitle(cursor.getString(2));
		banner.setDescription(cursor.getString(3));
		banner.setNavigateUrl(cursor.getString(4));
		banner.setHtmlText(cursor.getString(5));
		banner.setImageUrl(cursor.getString(6));
		banner.setAllowedMinAge(cursor.getString(7));
		banner.setAllowedMinTime(cursor.getString(8));
		cursor.close();

		Log.d(TAG, "getBanner("+id+") "+banner.toString());

		return banner;
	}
	
	//Get a random Banner 
		public Banner getRandomBanner(int age,int time) {

			// 1. get reference to readable DB
			SQLiteDatabase db = this.getReadableDatabase();
			// The age-only query always runs first. When time is above 6, a second query that also
			// filters by time replaces it. Example: age 18 and time 4 filter by age only; age 18
			// and time 8 also require allowedmintime <= 8.
			Cursor cursor;

			// 2. build query
			 cursor = db.query(TABLE_BANNERS, // a. table
					COLUMNS, // b. column names
					 "allowedminage <= ?", // c. selections
					 new String[] { String.valueOf(age) } , // d. selections args			
					null, // e. group by
					null, // f. having
					"RANDOM()", 
					"1"); // limit
			// when time exceeds 6, also filter by the allowed minimum time
			if(time>6){
				cursor.close();
				cursor = db.query(TABLE_BANNERS, // a. table
						COLUMNS, // b. column names
						 "allowedminage <= ? AND allowedmintime <= ?", // c. selections
						 new String[] { String.valueOf(age),String.valueOf(time)} , // d. selections args			
						null, // e. group by
						null, // f. having
						"RANDOM()", 
						"1"); 
			}
		

			// 3. if we got results, get the first one
			if (cursor != null)
				cursor.moveToFirst();

			// 4. return banner
			Banner banner = new Banner();

			// At least one row must pass the filter. With none, the cursor has no current row and
			// reading it throws.
			banner.setId(Integer.parseInt(cursor.getString(0)));
			banner.setBannerId(Integer.parseInt(cursor.getString(1)));
			banner.setTitle(cursor.getString(2));
			banner.setDescription(cursor.getString(3));
			banner.setNavigateUrl(cursor.getString(4));
			banner.setHtmlText(cursor.getString(5));
			banner.setImageUrl(cursor.getString(6));
			banner.setAllowedMinAge(cursor.getString(7));
			banner.setAllowedMinTime(cursor.getString(8));
			cursor.close();

			Log.d(TAG, "getRandomBanner "+banner.toString());

			return banner;
		}

	//Get all Banners  
	public List<Banner> getAllBanners() {
		List<Banner> banners = new LinkedList<Banner>();

		// 1. build the query
		String query = "SELECT  * FROM " + TABLE_BANNERS;

		// 2. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		// SELECT * returns columns in CREATE TABLE order, which is the same order as COLUMNS, so
		// the indexes below depend on both staying aligned.
		Cursor cursor = db.rawQuery(query, null);

		// 3. go over each row, build banner and add it to list
		Banner banner = null;
		// An empty table makes moveToFirst false, so an empty list is returned.
		if (cursor.moveToFirst()) {
			do {
				banner = new Banner();
				banner.setId(Integer.parseInt(cursor.getString(0)));
				banner.setBannerId(Integer.parseInt(cursor.getString(1)));
				banner.setTitle(cursor.getString(2));
				banner.setDescription(cursor.getString(3));
				banner.setNavigateUrl(cursor.getString(4));
				banner.setHtmlText(cursor.getString(5));
				banner.setImageUrl(cursor.getString(6));
				banner.setAllowedMinAge(cursor.getString(7));
				banner.setAllowedMinTime(cursor.getString(8));

				// Add banner to banners
				banners.add(banner);
			} while (cursor.moveToNext());
		}
		cursor.close();

		Log.d(TAG, "getAllBanners() "+banners.toString());

		return banners;
	}
	//Get Banners with allowed minimum age up to 27
	public List<Banner> getRandomBanners() {
		// No RANDOM() ordering is applied here. This returns every row whose allowedminage is at
		// most 27, in the order SQLite yields them.
		List<Banner> banners = new LinkedList<Banner>();

		// 1. build the query
		String query = "SELECT  * FROM " + TABLE_BANNERS+ " WHERE allowedminage <=27 ";

		// 2. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		// 3. go over each row, build banner and add it to list
		Banner banner = null;
		if (cursor.moveToFirst()) {
			do {
				banner = new Banner();
				banner.setId(Integer.parseInt(cursor.getString(0)));
				banner.setBannerId(Integer.parseInt(cursor.getString(1)));
				banner.setTitle(cursor.getString(2));
				banner.setDescription(cursor.getString(3));
				banner.setNavigateUrl(cursor.getString(4));
				banner.setHtmlText(cursor.getString(5));
				banner.setImageUrl(cursor.getString(6));
				banner.setAllowedMinAge(cursor.getString(7));
				banner.setAllowedMinTime(cursor.getString(8));

				// Add banner to banners
				banners.add(banner);
			} while (cursor.moveToNext());
		}
		cursor.close();

		Log.d(TAG, "getRandomBanners() "+banners.toString());

		return banners;
	}
	
	// Deleting all Banners
		public void clearDB() {
		 
		 // 1. get reference to writable DB
		 SQLiteDatabase db = this.getWritableDatabase();
		 
		 // 2. delete
		 db.delete(TABLE_BANNERS, null, null);
		 
		 // 3. close
		 db.close();
		 
		 // A delete with no where clause removes all rows. AUTOINCREMENT still keeps its counter,
		 // so new ids continue past the old highest one.
		 Log.d(TAG, "clearDB");
		 }
}
