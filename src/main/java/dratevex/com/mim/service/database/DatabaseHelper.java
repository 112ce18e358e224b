/*
 * Defines the SQLite schema of the app's local "mim.db" store. It holds the shared column-name
 * constants, the create-table statements built from them, and one lazily created helper shared
 * across the process. Callers obtain the helper through getInstance. On first open,
 * SQLiteOpenHelper calls onCreate, which builds all nine tables at the version 8 layout. An
 * existing file with a lower stored version goes to onUpgrade instead. Every statement runs
 * through the New Relic SQLiteInstrumentation wrapper rather than calling execSQL directly.
 */
package dratevex.com.mim.service.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

public class DatabaseHelper extends SQLiteOpenHelper {
	// database name
	static String DATABASE_NAME = "mim.db";

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file to choose onCreate or
	 * onUpgrade. onUpgrade only acts when newVersion is exactly 8, so raising this number also
	 * needs a matching branch there.
	 */
	static int DATABASE_VERSION = 8;

	/**
	 * Set once by getInstance under the class lock and never cleared, so it lives for the rest of
	 * the process.
	 */
	static private DatabaseHelper instance;

	// primary key column shared by all tables
	public static final String COLUMN_ID = "id";

	// site table
	public static final String TABLE_SITE = "site";
	/**
	 * The site table also uses SITE_ID, which is declared further down with the visibility
	 * columns; constants are shared by value, not owned by one table.
	 */
	public static final String ACCOUNT_GUID = "account_guid";
	public static final String ORGANIZATION_GUID = "organization_guid";
	public static final String EXPIRES = "expires";
	public static final String EMAIL = "email";
	public static final String TOKEN = "token";
	public static final String CURRENT = "current";

	// location table
	public static final String TABLE_LOCATION = "location";
	/**
	 * NAME is reused as a column in the location, attribute, unit_attribute, metric, visibility
	 * and filter tables.
	 */
	public static final String NAME = "name";
	public static final String STREET = "street";
	public static final String CITY = "city";
	public static final String REGION = "region";
	public static final String COUNTRY = "country";
	public static final String POSTAL_CODE = "postal_code";
	public static final String PHONE = "phone";

	// attribute table
	public static final String TABLE_ATTRIBUTE = "attribute";
	/**
	 * ATTRIBUTE_ID appears in both attribute and unit_attribute, where it is declared NOT NULL in
	 * each.
	 */
	public static final String ATTRIBUTE_ID = "attribute_id";
	public static final String TYPE = "type";
	public static final String INDUSTRY_ID = "industry_id";
	public static final String VALUE = "value";

	// unit attribute table
	public static final String TABLE_UNIT_ATTRIBUTE = "unit_attribute";
	/**
	 * UNIT_ID is a column in the unit, image, metric, visibility and unit_attribute tables,
	 * separate from each table's own autoincrement COLUMN_ID.
	 */
	public static final String UNIT_ID = "unit_id";

	// metric table
	public static final String TABLE_METRIC = "metric";
	public static final String METRIC_ID = "metric_id";
	public static final String PROFILE_ID = "profile_id";
	public static final String SEQUENCE = "sequence";
	public static final String SELECTED = "selected";
	public static final String ABBREVIATION = "abbreviation";

	//visibility table
	public static final String TABLE_VISIBILITY = "visibility";
	public static final String VISIBILITY_ID = "visibility_id";
	/**
	 * SITE_ID is shared by the site, visibility and unit tables.
	 */
	public static final String SITE_ID = "site_id";
	public static final String ACTIVE = "active";
	/**
	 * UNIT_LOCAL_ID is a column in both visibility and image.
	 */
	public static final String UNIT_LOCAL_ID = "unit_local_id";

	//unit table
	public static final String TABLE_UNIT = "unit";
	public static final String YEAR = "year";
	public static final String MAKE_ID = "make_id";
	public static final String PRICE = "price";
	public static final String EQUIPMENT_TYPE_ID = "equipment_type_id";
	public static final String STYLE_ID = "style_id";
	public static final String LINKED_PRODUCT_ID = "linked_product_id";
	public static final String HITS_SEVEN = "hits_seven";
	public static final String HITS_THIRTY = "hits_thirty";
	public static final String HITS_NINETY = "hits_ninety";
	/**
	 * The stored column name is "hits_three_six_five", which differs from the constant's spelling,
	 * so queries written with a literal must use that exact string rather than one derived from
	 * the constant name.
	 */
	public static final String HITS_THREE_SIXTY_FIVE = "hits_three_six_five";
	public static final String DMS_PRICE = "dms_price";
	public static final String LOCATION_ID = "location_id";
	public static final String TITLE_STATUS = "title_status";
	public static final String CONDITION = "condition";
	public static final String PRICE_LABEL = "price_label";
	public static final String USAGE_STATUS = "usage_status";
	public static final String SALE_PRICE = "sale_price";
	public static final String CALL_FOR_PRICE = "call_for_price";
	public static final String PUBLISHED_ON_WEB = "published_on_web";
	public static final String USE_STOCK_IMAGES = "use_stock_images";
	public static final String ON_SALE = "on_sale";
	public static final String DISPLAY_IN_SHOWCASE_COUNT = "display_in_showcase_count";
	public static final String SALE_ACTIVE = "sale_active";
	public static final String NEW = "new";
	public static final String UPDATED = "updated";
	/**
	 * The column is named "_delete" with a leading underscore; raw SQL that names it literally
	 * must include the underscore.
	 */
	public static final String DELETE = "_delete";
	public static final String MODEL = "model";
	public static final String STOCK_NUMBER = "stock_number";
	public static final String VIN = "vin";
	public static final String GLOBAL_IDENTIFIER = "global_identifier";
	public static final String INVENTORY_STATUS_VALUE = "inventory_status_value";
	public static final String MAKE = "make";
	public static final String DESCRIPTION = "description";
	public static final String EQUIPMENT_TYPE = "equipment_type";
	public static final String LINKED_PRODUCT_NAME = "linked_product_name";
	public static final String PRIMARY_COLOR = "primary_color";
	public static final String TRIM_COLOR = "trim_color";
	public static final String LAST_UPDATE = "last_update";
	public static final String SALE_TYPE = "sale_type";
	public static final String SALE_START_DATE = "sale_start_date";
	public static final String SALE_END_DATE = "sale_end_date";
	public static final String UNFINALIZED_UNIT_ID = "unfinalized_unit_id";
	public static final String PRODUCT_RESULT = "product_result";
	public static final String URL = "url";
	public static final String BEST_PRICE = "best_price";

	//image table
	public static final String TABLE_IMAGE = "image";
	public static final String IMAGE_ID = "image_id";
	public static final String STOCK_IMAGE_ID = "stock_image_id";
	public static final String IS_PRIMARY = "is_primary";
	/**
	 * The value "location" equals TABLE_LOCATION's value, but here it names a text column in the
	 * image and filter tables, not the location table.
	 */
	public static final String LOCATION = "location";
	public static final String THUMB_LOCATION = "thumb_location";
	public static final String LOCAL_PATH = "local_path";

	// filter table
	public static final String TABLE_FILTER = "filter";
	public static final String COUNT = "count";
	public static final String QUERY = "query";
	public static final String STORE_LOCATION_ID = "store_location_id";

	// tables
	// site table
	private static final String DATABASE_CREATE_SITE_TABLE = "create table " + TABLE_SITE + "(" + COLUMN_ID + " integer primary key autoincrement, " + SITE_ID + " integer, "
			+ ACCOUNT_GUID + " text, " + ORGANIZATION_GUID + " text, " + EXPIRES + " text, " + EMAIL + " text, " + TOKEN + " text, " + CURRENT + " boolean" + "); ";

	/**
	 * As in every table here, the autoincrement COLUMN_ID is the row key, and the separate
	 * location_id column is an independent integer with no uniqueness constraint.
	 */
	private static final String DATABASE_CREATE_LOCATION_TABLE = "create table " + TABLE_LOCATION + "(" + COLUMN_ID + " integer primary key autoincrement, " 
			+ LOCATION_ID + " integer, " + NAME + " text, " + STREET + " text, " + CITY + " text, " + REGION + " text, " + COUNTRY + " text, " + POSTAL_CODE + " text, " + PHONE + " text" + "); ";

	// attribute table
	public static final String DATABASE_CREATE_ATTRIBUTE_TABLE = "create table " + TABLE_ATTRIBUTE + "(" + COLUMN_ID + " integer primary key autoincrement, " 
			+ ATTRIBUTE_ID + " integer NOT NULL, " + NAME + " text NOT NULL, " + TYPE + " text NOT NULL, " + INDUSTRY_ID + " integer NOT NULL, " + VALUE + " text" + ");";

	// unit attribute table
	public static final String DATABASE_CREATE_UNIT_ATTRIBUTE_TABLE = "create table " + TABLE_UNIT_ATTRIBUTE + "(" + COLUMN_ID + " integer primary key autoincrement, " 
			+ ATTRIBUTE_ID + " integer NOT NULL, " + UNIT_ID + " integer NOT NULL, " + NAME + " text NOT NULL, " + TYPE + " text NOT NULL, " + VALUE + " text" + ");";

	// metric table
	public static final String DATABASE_CREATE_METRIC_TABLE = "create table " + TABLE_METRIC + "(" + COLUMN_ID + " integer primary key autoincrement, " 
			+ METRIC_ID + " integer, " + UNIT_ID + " integer, " + PROFILE_ID + " integer, " + SEQUENCE + " integer, " + VALUE + " integer, "
			+ SELECTED + " boolean, " + ABBREVIATION + " text, " + NAME + " text" + "); ";

	//visibility table
	private static final String DATABASE_CREATE_VISIBILITY_TABLE = "create table " + TABLE_VISIBILITY + "(" + COLUMN_ID + " integer primary key autoincrement, " + VISIBILITY_ID
			+ " integer, " + SITE_ID + " integer, " + UNIT_ID + " integer, " + NAME + " text, " + TYPE + " text, " + ACTIVE + " boolean, " + UNIT_LOCAL_ID + " integer" + "); ";

	//unit table
	private static final String DATABASE_CREATE_UNIT_TABLE = "create table " + TABLE_UNIT + "(" + COLUMN_ID + " integer primary key autoincrement, " + UNIT_ID
			+ " integer, " + YEAR + " integer, " + MAKE_ID + " integer, " + PRICE + " real, " + EQUIPMENT_TYPE_ID + 
			" integer, " + STYLE_ID + " integer, " + LINKED_PRODUCT_ID + " integer, " + HITS_SEVEN + " integer, " +
			HITS_THIRTY + " integer, " + HITS_NINETY + " integer, " + HITS_THREE_SIXTY_FIVE + 
			" integer, " + DMS_PRICE + " real, " + SITE_ID + " integer, " + LOCATION_ID + " integer, " + TITLE_STATUS +
			" integer, " + CONDITION + " integer, " + PRICE_LABEL + " integer, " + USAGE_STATUS +
			" integer, " + SALE_PRICE + " real, " + CALL_FOR_PRICE + " boolean, " + PUBLISHED_ON_WEB + " boolean, "
			+ USE_STOCK_IMAGES + " boolean, " + ON_SALE + " boolean, " + DISPLAY_IN_SHOWCASE_COUNT + " boolean, " + SALE_ACTIVE 
			+ " boolean, " + NEW + " boolean, " + UPDATED + " boolean, " + DELETE + " boolean, " + MODEL 
			+ " text, " + STOCK_NUMBER + " text, " + VIN + " text, " + GLOBAL_IDENTIFIER + " text, " + INVENTORY_STATUS_VALUE +
			" text, " + MAKE + " text, " + DESCRIPTION + " text, " + EQUIPMENT_TYPE + 
			" text, " + LINKED_PRODUCT_NAME + " text, " + PRIMARY_COLOR + " text, " + TRIM_COLOR + " text, " + LAST_UPDATE + 
			" text, " + SALE_TYPE + " text, " + SALE_START_DATE + " text, " + SALE_END_DATE + " text, " + UNFINALIZED_UNIT_ID + 
			" text, " + PRODUCT_RESULT + " boolean, " + URL + " text, " + BEST_PRICE + " real, " + INDUSTRY_ID + " integer" + ");";

	// image table
	private static final String DATABASE_CREATE_IMAGE_TABLE = "create table " + TABLE_IMAGE + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + IMAGE_ID + " integer, " + STOCK_IMAGE_ID
			+ " integer, " + UNIT_ID + " integer, " + UNIT_LOCAL_ID
			+ " integer, " + SEQUENCE
			+ " integer, " + IS_PRIMARY + " boolean, " + NEW + " boolean, " + DELETE + " boolean, "
			+ UPDATED + " boolean, " + LOCATION + " text, " + THUMB_LOCATION
			+ " text, " + LOCAL_PATH + " text, " + PRODUCT_RESULT + " boolean);";

	// filter table
	private static final String DATABASE_CREATE_FILTER_TABLE = "create table " + TABLE_FILTER + "("
			+ COLUMN_ID + " integer primary key autoincrement, " + NAME + " text, " + COUNT
			+ " integer, " + QUERY + " text, " + LOCATION + " text, " + STORE_LOCATION_ID + " integer);";

	/**
	 * Public, so callers can build extra helpers outside the singleton. The null argument selects
	 * the default cursor factory.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that two threads racing on the first call cannot each construct a helper.
	 * Only the application context is kept, so the instance does not hold on to the caller's
	 * Activity or Service.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null)
			instance = new DatabaseHelper(context.getApplicationContext());
		return instance;
	}

	/**
	 * Runs only when the database file has no tables yet. It already includes the attribute tables
	 * and the unit table's industry_id column, so a fresh install at version 8 never passes
	 * through onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		// None of the create statements declares a foreign key, so the order of these calls does
		// not affect whether they succeed.
		SQLiteInstrumentation.execSQL(database, DATABASE_CREATE_SITE_TABLE);
		SQLiteInstrumentation.execSQL(database, DATABASE_CREATE_UNIT_TABLE);
		SQLiteInstrumentation.execSQL(database, DATABASE_CREATE_IMAGE_TABLE);
		SQLiteInstrumentation.execSQL(database, DATABASE_CREATE_FILTER_TABLE);
		SQLiteInstrumentation.execSQL(database, DATABASE_CREATE_LOCATION_TABLE);

		SQLiteInstrumentation.execSQL(database, DATABASE_CREATE_VISIBILITY_TABLE);

		SQLiteInstrumentation.execSQL(database, DATABASE_CREATE_METRIC_TABLE);

		SQLiteInstrumentation.execSQL(database, DATABASE_CREATE_ATTRIBUTE_TABLE);

		SQLiteInstrumentation.execSQL(database, DATABASE_CREATE_UNIT_ATTRIBUTE_TABLE);
	}

	/**
	 * Called when the stored version is below DATABASE_VERSION. For example, a file at version 7
	 * opened with version 8 creates attribute and unit_attribute, then adds industry_id to unit. A
	 * file at version 5 receives only those same three steps.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// SQLiteOpenHelper routes a lower newVersion to onDowngrade, so this check only matters if
		// onUpgrade is called directly.
		if (oldVersion < newVersion) {
			// The branch keys on the target version alone and ignores oldVersion.
			if (newVersion == 8) {

				// These create statements have no IF NOT EXISTS clause. If either table is already
				// present, execSQL throws and the upgrade does not complete.
				SQLiteInstrumentation.execSQL(database, DATABASE_CREATE_ATTRIBUTE_TABLE);

				SQLiteInstrumentation.execSQL(database, DATABASE_CREATE_UNIT_ATTRIBUTE_TABLE);

				// SQLite's ADD COLUMN appends a nullable column, so every unit row that existed
				// before the upgrade reads NULL for industry_id until it is written.
				final String UPGRADE_UNIT_4_ADD_INDUSTRY_ID = "ALTER TABLE " + TABLE_UNIT + " ADD COLUMN " + INDUSTRY_ID + " integer;";

				// SQLiteOpenHelper runs onUpgrade inside a transaction, so an exception at any of
				// these three steps rolls all of them back. In that case the stored version stays
				// at its old value, and the upgrade is attempted again on the next open.
				SQLiteInstrumentation.execSQL(database, UPGRADE_UNIT_4_ADD_INDUSTRY_ID);

			}
		}
	}
}
