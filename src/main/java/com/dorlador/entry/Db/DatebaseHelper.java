/*
 * Builds and migrates an SQLite schema. The name and type constants are joined into CREATE TABLE
 * statements for tb_content, tb_category, tb_operation and SelfMark. onCreate runs createTable on
 * a new database. onUpgrade migrates only tb_content: for the 1→2, 1→3 and 2→3 steps it renames
 * the table to tmp_tb_content, recreates it through createTable, copies the rows back with INSERT
 * ... SELECT and then drops the temp table. Every CREATE uses IF NOT EXISTS, so createTable can
 * run twice in one upgrade and leaves tables that already exist, and their rows, untouched.
 */
package com.dorlador.entry.Db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatebaseHelper extends SDSQLiteOpenHelper {
	/** 目录表 */
	public static final String TB_CATEGORY_NAME = "tb_category";
	/**
	 * Spelled CategoryID here and CategoryId in tb_content; the two differ only in case, and
	 * SQLite matches column names without regard to case.
	 */
	public static final String TB_CATEGORY_COL_CATEGORY_ID = "CategoryID";
	public static final String TB_CATEGORY_COL_CATEGORY_NAME = "CategoryName";
	/** 内容表 */
	public static final String TB_CONTENT_NAME = "tb_content";
	/**
	 * Same text as TB_CATEGORY_COL_CATEGORY_NAME, so tb_content and tb_category each have a column
	 * called CategoryName.
	 */
	public static final String TB_CONTENT_COL_CATEGORY_NAME = "CategoryName";
	public static final String TB_CONTENT_COL_PRODUCT_ID = "ProductId";
	public static final String TB_CONTENT_COL_PRODUCT_NAME = "ProductName";
	public static final String TB_CONTENT_COL_CATEGORY_ID = "CategoryId";
	public static final String TB_CONTENT_COL_PRODUCT_GUID = "ProductGuid";
	public static final String TB_CONTENT_COL_AUTHOR = "Author";
	public static final String TB_CONTENT_COL_PERIOD_NO = "PeriodNO";
	public static final String TB_CONTENT_COL_PRESS_NAME = "PressName";
	public static final String TB_CONTENT_COL_ORIGIN_FILE_TYPE = "OriginFileType";
	public static final String TB_CONTENT_COL_CONTENT_SIZE = "ContentSize";
	public static final String TB_CONTENT_COL_ONSHELVES_DATE = "OnShelvesDate";
	public static final String TB_CONTENT_COL_STATUS = "Status";
	public static final String TB_CONTENT_COL_CONTENT_SOURCE = "ContentSource";
	public static final String TB_CONTENT_COL_PRODUCT_PATH = "ProductPath";
	public static final String TB_CONTENT_COL_PUBLISH_DATE = "PublishDate";
	public static final String TB_CONTENT_COL_PRESS_ID = "PressId";
	public static final String TB_CONTENT_COL_VERSION = "Version";
	public static final String TB_CONTENT_COL_LANGUAGE_CODE = "LanguageCode";
	public static final String TB_CONTENT_COL_LANGUAGE_NAME = "LanguageName";
	public static final String TB_CONTENT_COL_DELIVERY_CREATE_DATE = "DeliveryCreateDate";
	public static final String TB_CONTENT_COL_LAST_ACCESS_TIME = "LastAccessTime";
	/**
	 * DownloadItemID is the first column in both upgrade copy lists. Those lists match columns by
	 * position, so an entry added to one list must go in the same place in the other.
	 */
	public static final String TB_CONTENT_COL_DOWNLOADITEMID = "DownloadItemID";
	public static final String TB_CONTENT_COL_CO_URL = "CoUrl";
	public static final String TB_CONTENT_COL_RO_URL = "RoUrl";
	public static final String TB_CONTENT_COL_THUMB_URL = "ThumbUrl";
	public static final String TB_CONTENT_COL_CO_MD5 = "CoMD5";
	public static final String TB_CONTENT_COL_RO_MD5 = "RoMD5";
	public static final String TB_CONTENT_COL_SPEED = "Speed";
	public static final String TB_CONTENT_COL_BREAKPOINT = "BreakPoint";
	public static final String TB_CONTENT_COL_PROGRESS = "Progress";
	public static final String TB_CONTENT_COL_DOWNLOAD_TIME = "DownloadTime";
	public static final String TB_CONTENT_COL_MEMBER_ACCOUNT = "MemberAccount";
	public static final String TB_CONTENT_COL_CONTENT_NAME = "ContentName";
	public static final String TB_CONTENT_COL_DOWNLOAD_STATUS = "DownloadStatus";
	public static final String TB_CONTENT_COL_PRIORITY = "Priority";
	public static final String TB_CONTENT_COL_SUBJECT_ID = "SubjectId";
	public static final String TB_CONTENT_COL_IS_EXIT = "IsExit";
	public static final String TB_CONTENT_COL_CONT_SUMM = "ContSumm";
	public static final String TB_CONTENT_COL_TOTAL_TIME = "TotalTime";
	public static final String TB_CONTENT_COL_SINGER = "Singer";
	public static final String TB_CONTENT_COL_MARK_ID = "MarkId";
	public static final String TB_CONTENT_COL_V8_ID = "V8Id";
	public static final String TB_CONTENT_COL_V8_NAME = "V8Name";
	public static final String TB_CONTENT_COL_BOOKMARK = "BookMark";
	public static final String TB_CONTENT_COL_VIDEOSCRIPT = "ViderScript";
	public static final String TB_CONTENT_COL_DIRECTOR = "Director";
	public static final String TB_CONTENT_COL_ACTORS = "Actors";
	public static final String TB_CONTENT_COL_LANGUAGE = "Language";
	public static final String TB_CONTENT_COL_COUNTRY_DISTRICT = "CountryDistrict";
	public static final String TB_CONTENT_COL_AUDIO_AUTHORS = "AudioAuthors";
	public static final String TB_CONTENT_COL_COMPOSER = "Composer";
	/** 下载表 */
	public static final String TB_DOWNLOAD_NAME = "tb_download";
	/** 最近查看表 */
	public static final String TB_RECENT_NAME = "tb_recent";
	/**
	 * These hold the same strings as the tb_content LastAccessTime and ProductGuid columns.
	 */
	public static final String TB_RECENT_COL_LAST_ACCESS_TIME = "LastAccessTime";
	public static final String TB_RECENT_COL_PRODUCT_GUID = "ProductGuid";
	/** 操作表 */
	public static final String TB_OPERATION_NAME = "tb_operation";
	public static final String TB_OPERATION_COL_OPERATION_DURATION = "OperationDuration";
	public static final String TB_OPERATION_COL_NUMBER = "Number";
	public static final String TB_OPERATION_COL_OPERATION_NAME = "OperationName";
	public static final String TB_OPERATION_COL_OPERATION_TIME = "OperationTime";
	public static final String TB_OPERATION_COL_OPERATION_OBJECT = "OperationObject";
	public static final String TB_OPERATION_COL_OPERATION_RESULT = "OperationResult";
	public static final String TB_OPERATION_COL_HAS_SUBMIT = "HasSubmit";
	/** 个人标注表 */
	public static final String TB_SELFMARK_NAME = "SelfMark";
	public static final String TB_SELFMARK_COL_NUMBER_ID = "NumberId";
	public static final String TB_SELFMARK_COL_V8_ID = "V8Id";
	public static final String TB_SELFMARK_COL_MARK_ID = "MarkId";
	public static final String TB_SELFMARK_COL_MARK = "Mark";
	public static final String TB_SELFMARK_COL_MARK_NAME = "MarkName";
	public static final String TB_SELFMARK_COL_CREATE_TIME = "CreateTime";
	/** 数据类型 text 文本 Integer 整型 Long 长整型 Float 单精度 Double 双精度 其他请自行扩展 */
	public static final String STRING = " text ";
	public static final String INTEGER = " Integer ";
	/**
	 * SQLite picks a column's affinity from its declared type name. Long and Short contain none of
	 * INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB, so they get NUMERIC affinity. Integer gets
	 * INTEGER, text gets TEXT, Float and Double get REAL, and Blob gets BLOB.
	 */
	public static final String LONG = " Long ";
	public static final String SHORT = " Short ";
	public static final String FLOAT = " Float ";
	public static final String DOUBLE = " Double ";
	public static final String BYTES = " Blob ";

	public DatebaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * A new database gets all four tables from createTable. onUpgrade uses the same statements, so
	 * a fresh install and an upgraded one end up with the same tb_content columns.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	/**
	 * The steps must run in this order: rename, create, copy, drop the temp table, create.
	 * createTable has to run between the rename and the copy, because the INSERT writes into the
	 * new tb_content, which does not exist until then.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Set to true by either copy branch below and read once after both of them, to choose
		// which DROP runs. For example, oldVersion 3 with newVersion 4 matches neither branch, so
		// the flag stays false.
		boolean dropflag = false; //是否删除原表
		// The temp name is "tmp_" + "tb_content" = "tmp_tb_content". The rename, the SELECT and
		// the later DROP all build the name from this prefix, so they stay in step.
		String tmpstr = "tmp_"; //表前缀
		if (oldVersion == 1 && (newVersion==2||newVersion==3)) {
			// Both 1→2 and 1→3 take this branch. A 1→3 upgrade therefore copies the version-1
			// column set and never enters the 2→3 branch, which tests oldVersion == 2.
			dropflag = true;
			// The rename frees the name tb_content, so the createTable call that follows can build
			// it with all 51 columns. The INSERT ... SELECT then copies 42 named columns, matched
			// by position, from tmp_tb_content. PeriodNO, V8Name and the seven columns
			// AudioAuthors through CountryDistrict are not in the list, so they are NULL in every
			// copied row. Every column in the SELECT must exist in the version-1 table, or the
			// statement fails.
			db.execSQL("ALTER TABLE " + TB_CONTENT_NAME + " RENAME TO " + tmpstr+TB_CONTENT_NAME);
			//创建新表
			createTable(db);
			//复制旧数据
			db.execSQL("INSERT INTO "+TB_CONTENT_NAME+"("
										+ TB_CONTENT_COL_DOWNLOADITEMID+","
										+ TB_CONTENT_COL_CONTENT_SOURCE+","
										+ TB_CONTENT_COL_CATEGORY_ID+","
										+ TB_CONTENT_COL_CATEGORY_NAME+","
										+ TB_CONTENT_COL_PRODUCT_PATH+","
										+ TB_CONTENT_COL_PRODUCT_ID+","
										+ TB_CONTENT_COL_PRODUCT_NAME+","
										+ TB_CONTENT_COL_PRODUCT_GUID+","
										+ TB_CONTENT_COL_CONTENT_NAME+","
										+ TB_CONTENT_COL_AUTHOR+","
										+ TB_CONTENT_COL_PRESS_ID+","
										+ TB_CONTENT_COL_PRESS_NAME+","
										+ TB_CONTENT_COL_VERSION+","
										+ TB_CONTENT_COL_ONSHELVES_DATE+","
										+ TB_CONTENT_COL_PUBLISH_DATE+","
										+ TB_CONTENT_COL_CO_URL+","
										+ TB_CONTENT_COL_CO_MD5+","
										+ TB_CONTENT_COL_THUMB_URL+","
										+ TB_CONTENT_COL_LANGUAGE_CODE+","
										+ TB_CONTENT_COL_LANGUAGE_NAME+","
										+ TB_CONTENT_COL_ORIGIN_FILE_TYPE+","
										+ TB_CONTENT_COL_DELIVERY_CREATE_DATE+","
										+ TB_CONTENT_COL_PRIORITY+","
										+ TB_CONTENT_COL_DOWNLOAD_STATUS+","
										+ TB_CONTENT_COL_MEMBER_ACCOUNT+","
										+ TB_CONTENT_COL_CONT_SUMM+","
										+ TB_CONTENT_COL_SINGER+","
										+ TB_CONTENT_COL_TOTAL_TIME+","
										+ TB_CONTENT_COL_CONTENT_SIZE+","
										+ TB_CONTENT_COL_STATUS+","
										+ TB_CONTENT_COL_RO_URL+","
										+ TB_CONTENT_COL_RO_MD5+","
										+ TB_CONTENT_COL_SPEED+","
										+ TB_CONTENT_COL_BREAKPOINT+","
										+ TB_CONTENT_COL_PROGRESS+","
										+ TB_CONTENT_COL_LAST_ACCESS_TIME+","
										+ TB_CONTENT_COL_SUBJECT_ID+","
										+ TB_CONTENT_COL_IS_EXIT+","
										+ TB_CONTENT_COL_MARK_ID+","
										+ TB_CONTENT_COL_V8_ID+","
										+ TB_CONTENT_COL_BOOKMARK+","
										+ TB_CONTENT_COL_DOWNLOAD_TIME + ")"
										+" SELECT "
										+ TB_CONTENT_COL_DOWNLOADITEMID+","
										+ TB_CONTENT_COL_CONTENT_SOURCE+","
										+ TB_CONTENT_COL_CATEGORY_ID+","
										+ TB_CONTENT_COL_CATEGORY_NAME+","
										+ TB_CONTENT_COL_PRODUCT_PATH+","
										+ TB_CONTENT_COL_PRODUCT_ID+","
										+ TB_CONTENT_COL_PRODUCT_NAME+","
										+ TB_CONTENT_COL_PRODUCT_GUID+","
										+ TB_CONTENT_COL_CONTENT_NAME+","
										+ TB_CONTENT_COL_AUTHOR+","
										+ TB_CONTENT_COL_PRESS_ID+","
										+ TB_CONTENT_COL_PRESS_NAME+","
										+ TB_CONTENT_COL_VERSION+","
										+ TB_CONTENT_COL_ONSHELVES_DATE+","
										+ TB_CONTENT_COL_PUBLISH_DATE+","
										+ TB_CONTENT_COL_CO_URL+","
										+ TB_CONTENT_COL_CO_MD5+","
										+ TB_CONTENT_COL_THUMB_URL+","
										+ TB_CONTENT_COL_LANGUAGE_CODE+","
										+ TB_CONTENT_COL_LANGUAGE_NAME+","
										+ TB_CONTENT_COL_ORIGIN_FILE_TYPE+","
										+ TB_CONTENT_COL_DELIVERY_CREATE_DATE+","
										+ TB_CONTENT_COL_PRIORITY+","
										+ TB_CONTENT_COL_DOWNLOAD_STATUS+","
										+ TB_CONTENT_COL_MEMBER_ACCOUNT+","
										+ TB_CONTENT_COL_CONT_SUMM+","
										+ TB_CONTENT_COL_SINGER+","
										+ TB_CONTENT_COL_TOTAL_TIME+","
										+ TB_CONTENT_COL_CONTENT_SIZE+","
										+ TB_CONTENT_COL_STATUS+","
										+ TB_CONTENT_COL_RO_URL+","
										+ TB_CONTENT_COL_RO_MD5+","
										+ TB_CONTENT_COL_SPEED+","
										+ TB_CONTENT_COL_BREAKPOINT+","
										+ TB_CONTENT_COL_PROGRESS+","
										+ TB_CONTENT_COL_LAST_ACCESS_TIME+","
										+ TB_CONTENT_COL_SUBJECT_ID+","
										+ TB_CONTENT_COL_IS_EXIT+","
										+ TB_CONTENT_COL_MARK_ID+","
										+ TB_CONTENT_COL_V8_ID+","
										+ TB_CONTENT_COL_BOOKMARK+","
										+ TB_CONTENT_COL_DOWNLOAD_TIME 
										+ " FROM "+tmpstr+TB_CONTENT_NAME);
		}
		// Runs only for exactly 2→3. It copies the same 42 columns as the branch above plus
		// AudioAuthors, Composer, ViderScript, Director, Actors, Language and CountryDistrict,
		// which makes 49.
		if(oldVersion == 2 && newVersion == 3){
			dropflag = true;
			// The order is the same as above: rename, createTable, then copy. Of the 51 columns,
			// only PeriodNO and V8Name are left NULL in copied rows (51 − 49 = 2).
			db.execSQL("ALTER TABLE " + TB_CONTENT_NAME + " RENAME TO " + tmpstr+TB_CONTENT_NAME);
			//创建新表
			createTable(db);
			//复制旧数据
			db.execSQL("INSERT INTO "+TB_CONTENT_NAME+"("
										+ TB_CONTENT_COL_DOWNLOADITEMID+","
										+ TB_CONTENT_COL_CONTENT_SOURCE+","
										+ TB_CONTENT_COL_CATEGORY_ID+","
										+ TB_CONTENT_COL_CATEGORY_NAME+","
										+ TB_CONTENT_COL_PRODUCT_PATH+","
										+ TB_CONTENT_COL_PRODUCT_ID+","
										+ TB_CONTENT_COL_PRODUCT_NAME+","
										+ TB_CONTENT_COL_PRODUCT_GUID+","
										+ TB_CONTENT_COL_CONTENT_NAME+","
										+ TB_CONTENT_COL_AUTHOR+","
										+ TB_CONTENT_COL_PRESS_ID+","
										+ TB_CONTENT_COL_PRESS_NAME+","
										+ TB_CONTENT_COL_VERSION+","
										+ TB_CONTENT_COL_ONSHELVES_DATE+","
										+ TB_CONTENT_COL_PUBLISH_DATE+","
										+ TB_CONTENT_COL_CO_URL+","
										+ TB_CONTENT_COL_CO_MD5+","
										+ TB_CONTENT_COL_THUMB_URL+","
										+ TB_CONTENT_COL_LANGUAGE_CODE+","
										+ TB_CONTENT_COL_LANGUAGE_NAME+","
										+ TB_CONTENT_COL_ORIGIN_FILE_TYPE+","
										+ TB_CONTENT_COL_DELIVERY_CREATE_DATE+","
										+ TB_CONTENT_COL_PRIORITY+","
										+ TB_CONTENT_COL_DOWNLOAD_STATUS+","
										+ TB_CONTENT_COL_MEMBER_ACCOUNT+","
										+ TB_CONTENT_COL_CONT_SUMM+","
										+ TB_CONTENT_COL_SINGER+","
										+ TB_CONTENT_COL_TOTAL_TIME+","
										+ TB_CONTENT_COL_CONTENT_SIZE+","
										+ TB_CONTENT_COL_STATUS+","
										+ TB_CONTENT_COL_RO_URL+","
										+ TB_CONTENT_COL_RO_MD5+","
										+ TB_CONTENT_COL_SPEED+","
										+ TB_CONTENT_COL_BREAKPOINT+","
										+ TB_CONTENT_COL_PROGRESS+","
										+ TB_CONTENT_COL_LAST_ACCESS_TIME+","
										+ TB_CONTENT_COL_SUBJECT_ID+","
										+ TB_CONTENT_COL_IS_EXIT+","
										+ TB_CONTENT_COL_MARK_ID+","
										+ TB_CONTENT_COL_V8_ID+","
										+ TB_CONTENT_COL_BOOKMARK+","
										+ TB_CONTENT_COL_DOWNLOAD_TIME+","
										+ TB_CONTENT_COL_AUDIO_AUTHORS+","
										+ TB_CONTENT_COL_COMPOSER+","
										+ TB_CONTENT_COL_VIDEOSCRIPT+","
										+ TB_CONTENT_COL_DIRECTOR+","
										+ TB_CONTENT_COL_ACTORS+","
										+ TB_CONTENT_COL_LANGUAGE+","
										+ TB_CONTENT_COL_COUNTRY_DISTRICT + ")"
										+" SELECT "
										+ TB_CONTENT_COL_DOWNLOADITEMID+","
										+ TB_CONTENT_COL_CONTENT_SOURCE+","
										+ TB_CONTENT_COL_CATEGORY_ID+","
										+ TB_CONTENT_COL_CATEGORY_NAME+","
										+ TB_CONTENT_COL_PRODUCT_PATH+","
										+ TB_CONTENT_COL_PRODUCT_ID+","
										+ TB_CONTENT_COL_PRODUCT_NAME+","
										+ TB_CONTENT_COL_PRODUCT_GUID+","
										+ TB_CONTENT_COL_CONTENT_NAME+","
										+ TB_CONTENT_COL_AUTHOR+","
										+ TB_CONTENT_COL_PRESS_ID+","
										+ TB_CONTENT_COL_PRESS_NAME+","
										+ TB_CONTENT_COL_VERSION+","
										+ TB_CONTENT_COL_ONSHELVES_DATE+","
										+ TB_CONTENT_COL_PUBLISH_DATE+","
										+ TB_CONTENT_COL_CO_URL+","
										+ TB_CONTENT_COL_CO_MD5+","
										+ TB_CONTENT_COL_THUMB_URL+","
										+ TB_CONTENT_COL_LANGUAGE_CODE+","
										+ TB_CONTENT_COL_LANGUAGE_NAME+","
										+ TB_CONTENT_COL_ORIGIN_FILE_TYPE+","
										+ TB_CONTENT_COL_DELIVERY_CREATE_DATE+","
										+ TB_CONTENT_COL_PRIORITY+","
										+ TB_CONTENT_COL_DOWNLOAD_STATUS+","
										+ TB_CONTENT_COL_MEMBER_ACCOUNT+","
										+ TB_CONTENT_COL_CONT_SUMM+","
										+ TB_CONTENT_COL_SINGER+","
										+ TB_CONTENT_COL_TOTAL_TIME+","
										+ TB_CONTENT_COL_CONTENT_SIZE+","
										+ TB_CONTENT_COL_STATUS+","
										+ TB_CONTENT_COL_RO_URL+","
										+ TB_CONTENT_COL_RO_MD5+","
										+ TB_CONTENT_COL_SPEED+","
										+ TB_CONTENT_COL_BREAKPOINT+","
										+ TB_CONTENT_COL_PROGRESS+","
										+ TB_CONTENT_COL_LAST_ACCESS_TIME+","
										+ TB_CONTENT_COL_SUBJECT_ID+","
										+ TB_CONTENT_COL_IS_EXIT+","
										+ TB_CONTENT_COL_MARK_ID+","
										+ TB_CONTENT_COL_V8_ID+","
										+ TB_CONTENT_COL_BOOKMARK+","
										+ TB_CONTENT_COL_DOWNLOAD_TIME+","
										+ TB_CONTENT_COL_AUDIO_AUTHORS+","
										+ TB_CONTENT_COL_COMPOSER+","
										+ TB_CONTENT_COL_VIDEOSCRIPT+","
										+ TB_CONTENT_COL_DIRECTOR+","
										+ TB_CONTENT_COL_ACTORS+","
										+ TB_CONTENT_COL_LANGUAGE+","
										+ TB_CONTENT_COL_COUNTRY_DISTRICT 
										+ " FROM "+tmpstr+TB_CONTENT_NAME);
		}
		
		// dropflag is set only by a branch that renamed tb_content, so the temp table is dropped
		// only after its rows were copied. A version pair no copy branch covers drops tb_content
		// instead, and createTable makes it anew, empty.
		if (dropflag) {
			// Removes only the renamed copy. tb_content itself, already rebuilt and filled by the
			// copy branch, is kept.
			db.execSQL("DROP TABLE IF EXISTS "+tmpstr+TB_CONTENT_NAME);
		} else {
			// On this path every row of tb_content is lost. Nothing else is dropped here.
			db.execSQL("DROP TABLE IF EXISTS " + TB_CONTENT_NAME);
		}
		// On the copy path all tables already exist, so every CREATE here changes nothing. On the
		// drop path this rebuilds tb_content empty. On both paths tb_category, tb_operation and
		// SelfMark are only created if absent, so an upgrade never changes their layout or their
		// rows.
		createTable(db);
	}
	/** 创建表 */
	private void createTable(SQLiteDatabase db) {
		// Each column is name + type + ",", giving text such as "ProductGuid text ,CategoryId
		// Integer ,...". tb_content has no key and no NOT NULL constraint, so any column may be
		// NULL and the schema does not stop two rows from sharing a ProductGuid. The upgrade
		// copies name their columns, so the column order here can change without breaking them.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TB_CONTENT_NAME
				+ " ("
				+ TB_CONTENT_COL_PRODUCT_GUID
				+ STRING
				+ ","
				+ TB_CONTENT_COL_CATEGORY_ID
				+ INTEGER
				+ ","
				+ TB_CONTENT_COL_CONTENT_NAME
				+ STRING
				+ ","
				+ TB_CONTENT_COL_AUTHOR
				+ STRING
				+ ","
				+ TB_CONTENT_COL_PERIOD_NO
				+ STRING
				+ ","
				+ TB_CONTENT_COL_PRESS_NAME
				+ STRING
				+ ","
				+ TB_CONTENT_COL_ORIGIN_FILE_TYPE
				+ STRING
				+ ","
				+ TB_CONTENT_COL_CONTENT_SIZE
				+ LONG
				+ ","
				+ TB_CONTENT_COL_ONSHELVES_DATE
				+ STRING
				+ ","
				+ TB_CONTENT_COL_STATUS
				+ INTEGER
				+ ","
				+ TB_CONTENT_COL_CONTENT_SOURCE
				+ STRING
				+ ","
				+ TB_CONTENT_COL_PRODUCT_PATH
				+ STRING
				+ ","
				+ TB_CONTENT_COL_PUBLISH_DATE
				+ STRING
				+ ","
				+ TB_CONTENT_COL_PRESS_ID
				+ STRING
				+ ","
				+ TB_CONTENT_COL_VERSION
				+ STRING
				+ ","
				+ TB_CONTENT_COL_LANGUAGE_CODE
				+ STRING
				+ ","
				+ TB_CONTENT_COL_LANGUAGE_NAME
				+ STRING
				+ ","
				+ TB_CONTENT_COL_DELIVERY_CREATE_DATE
				+ STRING
				+ ","
				+ TB_CONTENT_COL_LAST_ACCESS_TIME
				+ LONG
				+ ","
				+ TB_CONTENT_COL_DOWNLOADITEMID
				+ STRING
				+ ","
				+ TB_CONTENT_COL_CO_URL
				+ STRING
				+ ","
				+ TB_CONTENT_COL_RO_URL
				+ STRING
				+ ","
				+ TB_CONTENT_COL_THUMB_URL
				+ STRING
				+ ","
				+ TB_CONTENT_COL_CO_MD5
				+ STRING
				+ ","
				+ TB_CONTENT_COL_RO_MD5
				+ STRING
				+ ","
				+ TB_CONTENT_COL_SPEED
				+ INTEGER
				+ ","
				+ TB_CONTENT_COL_BREAKPOINT
				+ LONG
				+ ","
				+ TB_CONTENT_COL_PROGRESS
				+ INTEGER
				+ ","
				+ TB_CONTENT_COL_DOWNLOAD_TIME
				+ LONG
				+ ","
				+ TB_CONTENT_COL_MEMBER_ACCOUNT
				+ STRING
				+ ","
				+ TB_CONTENT_COL_PRODUCT_NAME
				+ STRING
				+ ","
				+ TB_CONTENT_COL_CATEGORY_NAME
				+ STRING
				+ ","
				+ TB_CONTENT_COL_DOWNLOAD_STATUS
				+ INTEGER
				+ ","
				+ TB_CONTENT_COL_PRIORITY
				+ INTEGER
				+ ","
				+ TB_CONTENT_COL_PRODUCT_ID
				+ INTEGER
				+ ","
				+ TB_CONTENT_COL_SUBJECT_ID
				+ STRING
				+ ","
				+ TB_CONTENT_COL_IS_EXIT
				+ INTEGER
				+ ","
				+ TB_CONTENT_COL_CONT_SUMM
				+ STRING
				+ ","
				+ TB_CONTENT_COL_TOTAL_TIME
				+ STRING
				+ ","
				+ TB_CONTENT_COL_SINGER
				+ STRING
				+ ","
				+ TB_CONTENT_COL_MARK_ID
				+ INTEGER
				+ ","
				+ TB_CONTENT_COL_V8_ID
				+ STRING
				+ ","
				+ TB_CONTENT_COL_BOOKMARK
				+ STRING
				+ ","
				+ TB_CONTENT_COL_AUDIO_AUTHORS
				+ STRING
				+ ","
				+ TB_CONTENT_COL_COMPOSER
				+ STRING
				+ ","
				+ TB_CONTENT_COL_VIDEOSCRIPT
				+ STRING
				+ ","
				+ TB_CONTENT_COL_DIRECTOR
				+ STRING
				+ ","
				+ TB_CONTENT_COL_ACTORS
				+ STRING
				+ ","
				+ TB_CONTENT_COL_LANGUAGE
				+ STRING
				+ ","
				+ TB_CONTENT_COL_COUNTRY_DISTRICT
				+ STRING
				+ ","
				+ TB_CONTENT_COL_V8_NAME
				+ STRING
				+ " )");
		// CategoryID is INTEGER PRIMARY KEY, which in SQLite makes it an alias of the rowid. Each
		// ID is therefore unique, and a plain INSERT of an existing ID fails with a constraint
		// error.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TB_CATEGORY_NAME
				+ " ("
				+ TB_CATEGORY_COL_CATEGORY_ID
				+ INTEGER
				+ " PRIMARY KEY" + "," + TB_CATEGORY_COL_CATEGORY_NAME + STRING
				+ " )");
		// Number is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite also never reuses an ID after a
		// delete. The other six columns are NOT NULL, so each insert must supply all six.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TB_OPERATION_NAME
				+ " ("
				+ TB_OPERATION_COL_NUMBER
				+ INTEGER
				+ " PRIMARY KEY AUTOINCREMENT"
				+ ","
				+ TB_OPERATION_COL_OPERATION_NAME
				+ STRING
				+ " NOT NULL"
				+ ","
				+ TB_OPERATION_COL_OPERATION_TIME
				+ STRING
				+ " NOT NULL"
				+ ","
				+ TB_OPERATION_COL_OPERATION_OBJECT
				+ STRING
				+ " NOT NULL"
				+ ","
				+ TB_OPERATION_COL_OPERATION_DURATION
				+ LONG
				+ " NOT NULL"
				+ ","
				+ TB_OPERATION_COL_OPERATION_RESULT
				+ INTEGER
				+ " NOT NULL"
				+ ","
				+ TB_OPERATION_COL_HAS_SUBMIT + INTEGER + " NOT NULL"
				+ " )");
		// NumberId autoincrements. MarkName, Mark, V8Id and CreateTime are NOT NULL, so each
		// insert must supply those four columns.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_SELFMARK_NAME + " ("
				+ TB_SELFMARK_COL_NUMBER_ID + INTEGER
				+ " PRIMARY KEY AUTOINCREMENT" + "," + TB_SELFMARK_COL_MARK_NAME
				+ STRING + " NOT NULL" + "," + TB_SELFMARK_COL_MARK
				+ STRING + " NOT NULL" + "," + TB_SELFMARK_COL_V8_ID
				+ STRING + " NOT NULL" + "," + TB_SELFMARK_COL_CREATE_TIME
				+ LONG + " NOT NULL" + " )");
	}
}
