/*
 * Wraps the app's SQLite file content.db as one shared instance and offers the reads, writes and
 * deletes on its tb_content, tb_category, tb_operation and SelfMark tables. Most public methods
 * are synchronized on that instance. Each one opens a fresh handle through getWritableDatabase or
 * getReadableDatabase, runs its statement and closes the handle on the success path, so callers
 * never open or close anything themselves. Most content lookups add a V8Id condition built from
 * ConfigInfo.getV8UserId() and go through the seven-argument getContentRecord, which turns cursor
 * rows into ContentInfo objects. Several list builders then fold records whose ProductPath shares
 * a "%"-separated segment into one directory entry, using getDirectoryName, isPathExistInDirList
 * and addPathToDirList.
 */
package com.dorlador.entry.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.info.ContentInfo;
import com.dorlador.entry.info.OperationInfo;
import com.dorlador.entry.log.LOG;

import java.io.File;
import java.util.ArrayList;

/*
 * DBHelper.java
 *
 * PURPOSE:    数据库访问定义
 *
 * INTERFACES: 所有关于数据库的操作的接口，包括insert update delete select 及搜索相关操作
 */
public class DBHelper {
    /**
     * File name handed to the helper when the instance is built; the recovery paths also use it to
     * find and delete the file on disk.
     */
    public static final String DB_NAME = "content.db";

    /**
     * Schema version passed to DatebaseHelper together with DB_NAME when the single instance is
     * constructed.
     */
    public static final int VERSION = 5;

    public static final String LOGTAG = "DBHelper";

    /**
     * Declared volatile so that the unsynchronized null test in getInstance sees a fully built
     * object once another thread has assigned it.
     */
    private static volatile DBHelper instance = null;

    /**
     * Write handle. It is reassigned by every getWritableDatabase call and closed by
     * closeDatabase, or by db.close(), at the end of each successful write.
     */
    private SQLiteDatabase db;

    /**
     * Helper object that hands out the read and write handles and reports where the database file
     * lives.
     */
    private DatebaseHelper m_db;
    
    /**
     * Read handle. Each query method reopens it through getReadableDatabase and closes it after
     * the cursor has been read.
     */
    private SQLiteDatabase m_ReadDB;

    // private constructor used for singleton, use getInstance instead
    private DBHelper(Context context) {
        // The helper is built once per instance, so DB_NAME and VERSION are fixed for the life of
        // the process.
        m_db = new DatebaseHelper(context, DB_NAME, null, VERSION);
        // Opening a write handle here means the file is created or opened as soon as the first
        // getInstance call builds the instance, before any query runs.
        db = m_db.getWritableDatabase(); 
    }

    /*
     * function :getInstance
     * 
     * description: using context create an instance of DBHelper
     * 
     * 
     * return :DBHelper the instance of DBHelper
     */
    public synchronized static DBHelper getInstance(Context context) {
        if (instance == null) {// this is to ensure this part of codes can only
                            // be executed once
            synchronized (DBHelper.class) {// this is to ensure that only one
                                           // thread can access once
                if (instance == null) {// may exist the situation of other
                                       // thread went through the instance !=
                                       // null
                    instance = new DBHelper(context);
                }
            }
        }
        // The context only matters on the very first call. Later calls ignore their argument and
        // return the object built then.
        return instance;
    }

	/*
	 * function :open
	 * 
	 * description: open the database, recreating it if the file is invalid
	 */
	public synchronized void getWritableDatabase() {
		// Every write method calls this first, so db always points at a newly obtained handle even
		// after an earlier close.
		try {
			db = m_db.getWritableDatabase();
		} catch (SQLiteException e) {
			// If the open throws SQLiteException, the file at the helper's path for DB_NAME is
			// deleted and the open is tried once more. All stored rows are lost in that case, and
			// a second failure propagates to the caller.
			File f = m_db.getDatabasePath(DB_NAME);
			boolean deleFile = f.delete();
			System.out.println("[database:] the delete file is " + deleFile
					+ f.getPath());
			// The retry is not wrapped in a try, so an exception from it leaves this method. Write
			// methods catch it through their SQLException handlers, because SQLiteException is a
			// subclass of android.database.SQLException.
			db = m_db.getWritableDatabase();
			System.out.println("the pre database is invalide");
		}
	}

	/*
	 * function :open
	 * 
	 * description: open the database for reading, recreating it if the file is invalid
	 */
	public synchronized void getReadableDatabase() {
		// Read-side twin of getWritableDatabase. It fills m_ReadDB instead of db, and every query
		// method calls it before touching m_ReadDB.
		try {
			m_ReadDB = m_db.getReadableDatabase();
		} catch (SQLiteException e) {
			// Same recovery as the write path: delete the file and retry once, losing all stored
			// rows. The log line here omits the path.
			File f = m_db.getDatabasePath(DB_NAME);
			boolean deleFile = f.delete();
			System.out.println("[database:] the delete file is " + deleFile);
			m_ReadDB = m_db.getReadableDatabase();
			System.out.println("the pre database is invalide");
		}
	}

    /*
     * function :close
     * 
     * description: close the database
     */
    public synchronized void closeDatabase() {
        // Closes only the write handle. Read methods close m_ReadDB themselves after their cursor
        // is done.
        if (db != null) db.close();
    }

    /**
     * Purpose:插入目录记录 <br>
     * Input:	
     * Output:	
     * Return: 操作结果 <br>
     */
    public synchronized long insertCategoryRecord(int nCategoryId, String sCategoryName) {
        // Result contract: 0 when no handle could be obtained or an SQLException was caught;
        // otherwise the value of SQLiteDatabase.insert, which is the new row id, or -1 when the
        // insert itself fails.
        long rv = 0;
        try {
            getWritableDatabase();
            if (db == null) {
                return 0;
            }

            ContentValues values = new ContentValues();
            values.put("CategoryID", nCategoryId);
            values.put("CategoryName", sCategoryName);
            // CategoryID is given as the null-column hack, so the insert still has a named column
            // even if the values were somehow empty.
            rv = db.insert("tb_category", "CategoryID", values);
            closeDatabase();
        } catch (SQLException ex) {
            Log.e(LOGTAG, "insertCategoryRecord failed");
        }
        return rv;
    }

    /**
     * Purpose:插入内容记录 <br>
     * Input:	
     * Output:	
     * Return: 操作结果 <br>
     */
    public synchronized long insertContentRecord(ContentInfo contentInfo) {
        // Same result contract as insertCategoryRecord: 0 for no handle or a caught SQLException,
        // the new row id on success, -1 if insert reports failure.
        long rv = 0;

        try {
            getWritableDatabase();
            if (db == null) {
                return 0;
            }

            ContentValues values = new ContentValues();
            values.put("ProductId", contentInfo.getProductId());
            values.put("ProductName", contentInfo.getProductName());
            values.put("ThumbUrl", contentInfo.getThumbUrl());
            values.put("CategoryId", contentInfo.getCategoryId());
            values.put("OnShelvesDate", contentInfo.getOnShelvesDate());
            values.put("CoUrl", contentInfo.getCoUrl());
            values.put("ContSumm", contentInfo.getContSumm());
            values.put("BreakPoint", contentInfo.getBreakPoint());
            values.put("Progress", contentInfo.getProgress());
            values.put("Speed", contentInfo.getSpeed());
            values.put("Status", contentInfo.getStatus());
            values.put("ContentSize", contentInfo.getContentSize());
            values.put("SubjectId", contentInfo.getSubjectId());
            values.put("DownloadTime", contentInfo.getDownloadTime());
            values.put("PeriodNO", contentInfo.getPeriodNo());
            values.put("V8Name", contentInfo.getV8Name());
            // V8Id comes from ConfigInfo rather than from contentInfo. This stamps the row with
            // the current user, so the V8Id conditions in the query methods find it again.
            values.put("V8Id", ConfigInfo.getV8UserId());
            values.put("ProductGuid", contentInfo.getProductGuid());
            values.put("LastAccessTime", contentInfo.getLastAccessTime());
            values.put("ContentSource", contentInfo.getContentSource());
            values.put("ContentName", contentInfo.getContentName());
            values.put("DownloadItemID", contentInfo.getDownloadItemId());
            values.put("ProductPath", contentInfo.getProductPath());
            // No null-column hack is needed because the values always carry the columns listed
            // above.
            rv = db.insert("tb_content", null, values);
            closeDatabase();
        } catch (SQLException ex) {
            Log.e(LOGTAG, "insertContentRecord failed");
        }
        return rv;
    }

    /**
     * Reads every row of tb_content with no V8Id filter and fills a smaller set of fields than the
     * seven-argument getContentRecord does. It returns null only if the cursor is null, and an
     * empty list when no read handle is available.
     */
    public synchronized ArrayList<ContentInfo> getContentRecord() {
        ArrayList<ContentInfo> array = new ArrayList<ContentInfo>();
        getReadableDatabase();
        if (m_ReadDB != null) {
            try {
                Cursor c = m_ReadDB.query("tb_content", null, null, null, null, null, null);
                if (c == null) {
                    return null;
                }

                // getColumnIndexOrThrow throws IllegalArgumentException for a column the table
                // lacks. The catch below turns that into an empty result.
                int nCategoryIdIndex = c.getColumnIndexOrThrow("CategoryId");
                int nContentNameIndex = c.getColumnIndexOrThrow("ContentName");
                int nOnShelvesDateIndex = c.getColumnIndexOrThrow("OnShelvesDate");
                int nStatusIndex = c.getColumnIndexOrThrow("Status");
                int nProductPathIndex = c.getColumnIndexOrThrow("ProductPath");
                int nDownloadItemIDIndex = c.getColumnIndexOrThrow("DownloadItemID");
                int nCoUrlIndex = c.getColumnIndexOrThrow("CoUrl");
                int nThumbUrlIndex = c.getColumnIndexOrThrow("ThumbUrl");
                int nSpeedIndex = c.getColumnIndexOrThrow("Speed");
                int nBreakpointIndex = c.getColumnIndexOrThrow("BreakPoint");
                int nProgressIndex = c.getColumnIndexOrThrow("Progress");
                int nDownloadTimeIndex = c.getColumnIndexOrThrow("DownloadTime");
                // The index is looked up and thrown away, so its only effect is to fail the whole
                // read when the PeriodNO column is missing.
                c.getColumnIndexOrThrow("PeriodNO");
                int nProductNameIndex = c.getColumnIndexOrThrow("ProductName");
                int nCategoryNameIndex = c.getColumnIndexOrThrow("CategoryName");
                int nDownLoadStatusIndex = c.getColumnIndexOrThrow("DownloadStatus");
                int nProductIdIndex = c.getColumnIndexOrThrow("ProductId");
                int nSubjectIdIndex = c.getColumnIndexOrThrow("SubjectId");
                // On an empty cursor moveToFirst leaves the cursor after the last row, so the loop
                // body never runs and an empty list is returned.
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    ContentInfo contentInfo = new ContentInfo();

                    contentInfo.setCategoryId(c.getInt(nCategoryIdIndex));
                    contentInfo.setContentName(c.getString(nContentNameIndex));
                    contentInfo.setOnShelvesDate(c.getString(nOnShelvesDateIndex));
                    contentInfo.setStatus(c.getInt(nStatusIndex));
                    contentInfo.setProductPath(c.getString(nProductPathIndex));
                    contentInfo.setDownloadItemId(c.getString(nDownloadItemIDIndex));
                    contentInfo.setCoUrl(c.getString(nCoUrlIndex));
                    contentInfo.setThumbUrl(c.getString(nThumbUrlIndex));
                    contentInfo.setSpeed(c.getInt(nSpeedIndex));
                    contentInfo.setBreakPoint(c.getLong(nBreakpointIndex));
                    contentInfo.setProgress(c.getInt(nProgressIndex));
                    contentInfo.setDownloadTime(c.getLong(nDownloadTimeIndex));
                    contentInfo.setProductName(c.getString(nProductNameIndex));
                    contentInfo.setCategoryName(c.getString(nCategoryNameIndex));
                    contentInfo.setDownloadStatus(c.getInt(nDownLoadStatusIndex));
                    contentInfo.setProductId(c.getInt(nProductIdIndex));
                    contentInfo.setSubjectId(c.getString(nSubjectIdIndex));
                    array.add(contentInfo);

                    c.moveToNext();
                }
                // Cursor and read handle are closed only on this success path.
                c.close();
                m_ReadDB.close();
            } catch (Exception ex) {
                // Rows mapped before an exception stay in the list, so a failure can yield a
                // partial result rather than an empty one.
                Log.e(LOGTAG, "getContentRecord failed");
                ex.printStackTrace();
            }
            Log.i(LOGTAG, "the return size is " + array.size());
        }
        return array;
    }

    /**
     * Purpose:根据ProductGuid，返回内容记录 <br>
     * Input:	
     * Output:	
     * Return: 操作结果 <br>
     */
    public synchronized ArrayList<ContentInfo> getContentRecordByGuid(String ProductGuid) {
        ArrayList<ContentInfo> contentInfos = null;
        // The guid is bound as an argument; String.valueOf turns a null guid into the text "null",
        // which then matches only a row whose ProductGuid is literally that text.
        contentInfos = getContentRecord(null, "ProductGuid = ? and V8Id = '"
                        + ConfigInfo.getV8UserId() + "'", new String[] {String.valueOf(ProductGuid)},
                null, null, null);
        return contentInfos;
    }


    /**
     * Purpose:<br>
     * Input:	根据状态，返回内容记录
     * Output:	
     * Return:	操作结果 <br>
     */
    public synchronized ArrayList<ContentInfo> getContentRecordByStatus(int status) {
        ArrayList<ContentInfo> contentInfos = null;
        // Status is spliced in as a number. Newest downloads come first because of the
        // DownloadTime DESC order.
        contentInfos = getContentRecord(null, "Status = " + status
                        + " and V8Id = '" + ConfigInfo.getV8UserId() + "'", null,
                null, null, "DownloadTime DESC");
        return contentInfos;
    }
    public synchronized ArrayList<ContentInfo> getContentRecordByStatusAndSubject(int status, String sSubjectId) {
        ArrayList<ContentInfo> contentInfos = null;
        // A null or empty subject id drops the SubjectId condition and falls back to
        // getContentRecordByStatus, which uses the same ordering.
        if(sSubjectId != null && !sSubjectId.equals("")){
        	  contentInfos = getContentRecord(null, "Status = " + status + " AND SubjectId = ?"
        			  + " and V8Id = '" + ConfigInfo.getV8UserId() + "'"
                      , new String[] {sSubjectId}, null, null, "DownloadTime DESC");
        }  else {
        	contentInfos = getContentRecordByStatus(status);
        }
        return contentInfos;
    }

    /**
     * Purpose:<br>
     * Input:	根据目录ID获得内容记录
     * Output:	
     * Return:	操作结果 <br>
     */
    public synchronized ArrayList<ContentInfo> getContentRecordByCat(int CategoryId) {
        ArrayList<ContentInfo> contentInfos = null;
        // Matches only the given category for the current user, newest download first.
        contentInfos = getContentRecord(null, "CategoryId = " + CategoryId
                        + " and V8Id = '" + ConfigInfo.getV8UserId() + "'", null,
                null, null, "DownloadTime DESC");
        return contentInfos;
    }

    /**
     * Purpose:<br>
     * Input:	根据期刊id获得内容记录
     * Output:	
     * Return:	操作结果 <br>
     */
    public synchronized ArrayList<ContentInfo> getContentRecordBySubjectId(String sSubjectId) {
        ArrayList<ContentInfo> contentInfos = null;
        // Unlike the other single-key lookups, this one orders by PublishDate rather than
        // DownloadTime.
        contentInfos = getContentRecord(null, "SubjectId = ? and V8Id = '"
                        + ConfigInfo.getV8UserId() + "'", new String[] {String.valueOf(sSubjectId)},
                null, null, "PublishDate DESC");
        return contentInfos;
    }

    /**
     * Purpose:<br>
     * Input:	根据目录ID，目录路径 返回目录及内容列表
     * Output:	
     * Return:	操作结果 <br>
     */
    public synchronized ArrayList<ContentInfo> getContentRecordByCat(int CategoryId, String sProductPath) {
        // Builds a folder-style listing of one category: it queries the records, then folds those
        // sharing a path segment below sProductPath into one directory entry each.
        ArrayList<ContentInfo> contentInfos = null;
        ArrayList<ContentInfo> retContentInfos = null;
        ArrayList<DirectoryInfo> dirInfos = new ArrayList<DirectoryInfo>();

        // With no path every record of the category is loaded, newest download first. With a path,
        // the LIKE pattern sProductPath + "%" selects records under it, ordered by PublishDate.
        // For example, "a" gives "a%", which matches "a", "a%b" and also "ab".
        if (sProductPath == null) {
            contentInfos = getContentRecord(null, "CategoryId = " + CategoryId + " and "
                            + "V8Id = '" + ConfigInfo.getV8UserId() + "'", null, 
                            null, null, "DownloadTime DESC");
        } else {
            contentInfos = getContentRecord(null, "CategoryId = " + CategoryId + " and "
                            + "V8Id = '" + ConfigInfo.getV8UserId() 
                            + "' AND ProductPath like ? ", new String[] {sProductPath + "%"}, 
                            null, null, "PublishDate DESC");
        }

        // Example with sProductPath "a" and paths "a", "a%x%1", "a%x%2", "ab". "a" has no
        // directory name and equals the prefix, so it stays as a file. "a%x%1" becomes a directory
        // entry named "x". "a%x%2" is dropped as a repeat of "x". "ab" yields no name but starts
        // with the prefix, so it is removed.
        for (int i = 0; i < contentInfos.size(); i++) {
            ContentInfo contInfo = contentInfos.get(i);
            // Records without a path are kept unchanged and take no part in the folding.
            if (contInfo.getProductPath() == null) continue; // productPath 为空

            // The check compares this record's directory name with names already collected, so
            // only the first record of each directory survives.
            boolean rv = isPathExistInDirList(dirInfos, sProductPath, contInfo.getProductPath());
            // 如果记录未处理，则建立目录并添加入目录数组
            if (rv == false) {
                // this path doesn't contain directory
                if (getDirectoryName(sProductPath, contInfo.getProductPath()) == null) {
                    // A record whose path merely starts with the prefix text without the
                    // separator, such as "ab" under "a", is removed. A record exactly equal to the
                    // prefix, or any record when the prefix is null, is kept as a plain file.
                    if (sProductPath != null && contInfo.getProductPath().startsWith(sProductPath)
                            && !contInfo.getProductPath().equals(sProductPath)) {
                        // remove file from contentInfos
                        contentInfos.remove(i);
                        // Stepping the index back after remove makes the next iteration read the
                        // element that slid into this slot, so no record is skipped.
                        i--;
                    }
                    continue;
                }

                // Registering the name before marking the record ensures that later records with
                // the same segment hit the removal branch.
                addPathToDirList(dirInfos, sProductPath, contInfo.getProductPath());

                contInfo.setIsDirectory(true);
                // The record now stands for the directory, so its display name is replaced by the
                // segment name and its own product name is lost.
                contInfo.setProductName(getDirectoryName(sProductPath, contInfo.getProductPath()));

            } else {
                // Later records in an already listed directory are dropped from the returned list.
                contentInfos.remove(i);
                i--;

            }
        }

        // The returned list is the same object the query produced, modified in place by the loop
        // above.
        retContentInfos = contentInfos;

        return retContentInfos;
    }

    /**
     * Purpose:<br>
     * Input:	根据目录ID，目录路径 返回目录及内容列表
     * Output:	
     * Return:	操作结果 <br>
     */
    public synchronized ArrayList<ContentInfo> getContentRecordByCats(int[] CategoryIds, String sProductPath) {
        ArrayList<ContentInfo> contentInfos = null;
        ArrayList<ContentInfo> retContentInfos = null;
        ArrayList<DirectoryInfo> dirInfos = new ArrayList<DirectoryInfo>();

        // Builds "Status = DOWN_DONE and V8Id = 'user' and ( " and then appends one CategoryId
        // test per id. For ids {1, 2} the result ends "( CategoryId = 1 or CategoryId = 2 ) ".
        String getContentRecordByCatsSql = "Status = " + ContentInfo.DOWN_DONE + " and "
                + "V8Id = '" + ConfigInfo.getV8UserId() + "' and ( ";

        int i = 1;
        // The counter i tells the loop when it is at the last id, so that " ) " is appended
        // instead of " or ". An empty array never enters the loop, leaves the parenthesis open,
        // and the query then fails inside getContentRecord, which returns an empty list.
        for (int CategoryId : CategoryIds) {
            getContentRecordByCatsSql += ("CategoryId = " + CategoryId);
            if (i == CategoryIds.length) {
                getContentRecordByCatsSql += " ) ";
                break;
            }
            i++;
            getContentRecordByCatsSql += " or ";
        }

        Log.i(LOGTAG, "the getContentRecoardByCats sql is " + getContentRecordByCatsSql);
        // Both branches order by DownloadTime DESC. The path branch adds the LIKE test with
        // sProductPath + "%".
        if (sProductPath == null) {
            contentInfos = getContentRecord(null, getContentRecordByCatsSql, null,
                    null, null, "DownloadTime DESC");
        } else {
            contentInfos = getContentRecord(null, getContentRecordByCatsSql
                            + " AND ProductPath like ? ", new String[] {sProductPath + "%"}, null, 
                            null, "DownloadTime DESC");
        }

        // Same directory folding as getContentRecordByCat: the first record per segment becomes a
        // directory entry, later ones and non-separator prefix matches are removed, and the index
        // steps back after each removal.
        for (int i1 = 0; i1 < contentInfos.size(); i1++) {
            ContentInfo contInfo = contentInfos.get(i1);
            if (contInfo.getProductPath() == null) continue; // productPath 
                                                             // is null

            boolean rv = isPathExistInDirList(dirInfos, sProductPath, contInfo.getProductPath());
            if (rv == false) {
                if (getDirectoryName(sProductPath, contInfo.getProductPath()) == null) {
                    if (sProductPath != null && contInfo.getProductPath().startsWith(sProductPath)
                            && !contInfo.getProductPath().equals(sProductPath)) {
                        // remove file from contentInfos
                        contentInfos.remove(i1);
                        i1--;
                    }
                    continue;
                }

                addPathToDirList(dirInfos, sProductPath, contInfo.getProductPath());

                contInfo.setIsDirectory(true);
                contInfo.setProductName(getDirectoryName(sProductPath, contInfo.getProductPath()));

            } else {
                contentInfos.remove(i1);
                i1--;
            }
        }

        retContentInfos = contentInfos;

        return retContentInfos;
    }

    public synchronized ArrayList<ContentInfo> getContentRecordByMarkId(int markId, String sProductPath) {
        ArrayList<ContentInfo> contentInfos = null;
        ArrayList<ContentInfo> retContentInfos = null;
        ArrayList<DirectoryInfo> dirInfos = new ArrayList<DirectoryInfo>();

        // Limits the listing to finished downloads carrying the given MarkId for the current user,
        // before the optional path filter is added.
        String getContentRecordByMarkIdSql = "MarkId = " + markId + " and "
                + "Status = " + ContentInfo.DOWN_DONE + " and V8Id" 
                + " = '" + ConfigInfo.getV8UserId() + "'";

        if (sProductPath == null) {
            contentInfos = getContentRecord(null, getContentRecordByMarkIdSql,
                            null, null, null, "DownloadTime DESC");
        } else {
            contentInfos = getContentRecord(null, getContentRecordByMarkIdSql 
                            + " AND ProductPath like ? ", new String[] {sProductPath + "%"}, null, 
                            null, "DownloadTime DESC");
        }

        // Same directory folding as getContentRecordByCat, applied to the marked records.
        for (int i = 0; i < contentInfos.size(); i++) {
            ContentInfo contInfo = contentInfos.get(i);
            if (contInfo.getProductPath() == null) continue; // productPath 为空

            boolean rv = isPathExistInDirList(dirInfos, sProductPath, contInfo.getProductPath());
            if (rv == false) {
                if (getDirectoryName(sProductPath, contInfo.getProductPath()) == null) {
                    if (sProductPath != null && contInfo.getProductPath().startsWith(sProductPath)
                            && !contInfo.getProductPath().equals(sProductPath)) {
                        // remove file from contentInfos
                        contentInfos.remove(i);
                        i--;
                    }
                    continue;
                }

                addPathToDirList(dirInfos, sProductPath, contInfo.getProductPath());

                contInfo.setIsDirectory(true);
                contInfo.setProductName(getDirectoryName(sProductPath, contInfo.getProductPath()));

            } else {
                contentInfos.remove(i);
                i--;

            }
        }

        retContentInfos = contentInfos;

        return retContentInfos;
    }

    public synchronized ArrayList<ContentInfo> 
    		getContentRecord(String[] columns, String selection, String[] selectionArgs, 
    				String groupBy, String having, String orderBy) {
        // Shorthand for the seven-argument form with no LIMIT clause.
        return getContentRecord(columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public synchronized ArrayList<ContentInfo> getContentRecord(String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        // An empty list, never null, is returned when no read handle is available or the query
        // fails.
        ArrayList<ContentInfo> array = new ArrayList<ContentInfo>();
        Cursor c = null;
        try {
            getReadableDatabase();
            if (m_ReadDB == null) {
                return array;
            }
            // If columns is non-null and omits any of the names read below, getColumnIndexOrThrow
            // throws. The catch then yields an empty list, so callers in this class always pass
            // null to fetch all columns.
            c = m_ReadDB
                    .query("tb_content", columns, selection, selectionArgs, groupBy, having,
                            orderBy, limit);

            int nProductGuidIndex = c.getColumnIndexOrThrow("ProductGuid");
            int nCategoryIdIndex = c.getColumnIndexOrThrow("CategoryId");
            int nContentNameIndex = c.getColumnIndexOrThrow("ContentName");
            int nAuthorIndex = c.getColumnIndexOrThrow("Author");
            int nPressNameIndex = c.getColumnIndexOrThrow("PressName");
            int nOriginFileTypeIndex = c.getColumnIndexOrThrow("OriginFileType");
            int nContentSizeIndex = c.getColumnIndexOrThrow("ContentSize");
            int nOnShelvesDateIndex = c.getColumnIndexOrThrow("OnShelvesDate");
            int nStatusIndex = c.getColumnIndexOrThrow("Status");
            int nContentSourceIndex = c.getColumnIndexOrThrow("ContentSource"); 
            int nProductPathIndex = c.getColumnIndexOrThrow("ProductPath");
            int nPublishDateIndex = c.getColumnIndexOrThrow("PublishDate");
            int nPressIdIndex = c.getColumnIndexOrThrow("PressId");
            int nVersionIndex = c.getColumnIndexOrThrow("Version");
            int nLanguageCodeIndex = c.getColumnIndexOrThrow("LanguageCode");
            int nLanguageNameIndex = c.getColumnIndexOrThrow("LanguageName");
            int nDeliveryCreateDateIndex = c.getColumnIndexOrThrow("DeliveryCreateDate");
            int nLastAccessTimeIndex = c.getColumnIndexOrThrow("LastAccessTime");
            int nDownloadItemIDIndex = c.getColumnIndexOrThrow("DownloadItemID");
            int nCoUrlIndex = c.getColumnIndexOrThrow("CoUrl");
            int nRoUrlIndex = c.getColumnIndexOrThrow("RoUrl");
            int nThumbUrlIndex = c.getColumnIndexOrThrow("ThumbUrl");
            int nCoMD5Index = c.getColumnIndexOrThrow("CoMD5");
            int nRoMD5Index = c.getColumnIndexOrThrow("RoMD5");
            int nSpeedIndex = c.getColumnIndexOrThrow("Speed");
            int nBreakpointIndex = c.getColumnIndexOrThrow("BreakPoint");
            int nProgressIndex = c.getColumnIndexOrThrow("Progress");
            int nDownloadTimeIndex = c.getColumnIndexOrThrow("DownloadTime");
            int nMemberAccountIndex = c.getColumnIndexOrThrow("MemberAccount");
            int nProductNameIndex = c.getColumnIndexOrThrow("ProductName");
            int nCategoryNameIndex = c.getColumnIndexOrThrow("CategoryName");
            int nDownloadStatusIndex = c.getColumnIndexOrThrow("DownloadStatus");
            int nPriorityIndex = c.getColumnIndexOrThrow("Priority");
            int nProductIdIndex = c.getColumnIndexOrThrow("ProductId");
            int nSubjectIdIndex = c.getColumnIndexOrThrow("SubjectId");
            int nIsExitIndex = c.getColumnIndexOrThrow("IsExit");
            int nContSummIndex = c.getColumnIndexOrThrow("ContSumm");
            int nTotalTimeIndex = c.getColumnIndexOrThrow("TotalTime");
            int nSingerIndex = c.getColumnIndexOrThrow("Singer");
            int nMarkIdIndex = c.getColumnIndexOrThrow("MarkId");
            // The V8Id index is not kept; the lookup only forces a failure when that column is
            // absent.
            c.getColumnIndexOrThrow("V8Id");
            int nAudioAuthors = c.getColumnIndexOrThrow("AudioAuthors");
            int nComposer = c.getColumnIndexOrThrow("Composer");
            // The column is read under the name ViderScript and stored through setVideoScript, so
            // the table must carry that exact spelling.
            int nVideoScript = c.getColumnIndexOrThrow("ViderScript");
            int nDirctor = c.getColumnIndexOrThrow("Director");
            int nActors = c.getColumnIndexOrThrow("Actors");
            int nLanguage = c.getColumnIndexOrThrow("Language");
            int nCountryDistrict = c.getColumnIndexOrThrow("CountryDistrict");
            int nV8Name = c.getColumnIndexOrThrow("V8Name");
            // An empty result leaves the cursor after the last row, the loop is skipped and the
            // empty list is returned.
            c.moveToFirst();

            while (!c.isAfterLast()) {
                ContentInfo contentInfo = new ContentInfo();

                contentInfo.setProductGuid(c.getString(nProductGuidIndex));
                contentInfo.setCategoryId(c.getInt(nCategoryIdIndex));
                contentInfo.setContentName(c.getString(nContentNameIndex));
                contentInfo.setAuthor(c.getString(nAuthorIndex));
                contentInfo.setPressName(c.getString(nPressNameIndex));
                contentInfo.setOriginFileType(c.getString(nOriginFileTypeIndex));
                contentInfo.setContentSize(c.getLong(nContentSizeIndex));
                contentInfo.setOnShelvesDate(c.getString(nOnShelvesDateIndex));
                contentInfo.setStatus(c.getInt(nStatusIndex));
                contentInfo.setContentSource(c.getString(nContentSourceIndex));
                contentInfo.setProductPath(c.getString(nProductPathIndex));
                contentInfo.setPublishDate(c.getString(nPublishDateIndex));
                contentInfo.setPressId(c.getString(nPressIdIndex));
                contentInfo.setVersion(c.getString(nVersionIndex));
                contentInfo.setLanguageCode(c.getString(nLanguageCodeIndex));
                contentInfo.setLanguageName(c.getString(nLanguageNameIndex));
                contentInfo.setDeliveryCreateDate(c.getString(nDeliveryCreateDateIndex));
                contentInfo.setLastAccessTime(c.getLong(nLastAccessTimeIndex));
                contentInfo.setDownloadItemId(c.getString(nDownloadItemIDIndex));
                contentInfo.setCoUrl(c.getString(nCoUrlIndex));
                contentInfo.setRoUrl(c.getString(nRoUrlIndex));
                contentInfo.setThumbUrl(c.getString(nThumbUrlIndex));
                contentInfo.setCoMD5(c.getString(nCoMD5Index));
                contentInfo.setRoMD5(c.getString(nRoMD5Index));
                contentInfo.setSpeed(c.getInt(nSpeedIndex));
                contentInfo.setBreakPoint(c.getLong(nBreakpointIndex));
                contentInfo.setProgress(c.getInt(nProgressIndex));
                contentInfo.setDownloadTime(c.getLong(nDownloadTimeIndex));
                contentInfo.setMemberAccount(c.getString(nMemberAccountIndex));
                contentInfo.setProductName(c.getString(nProductNameIndex));
                contentInfo.setCategoryName(c.getString(nCategoryNameIndex));
                contentInfo.setDownloadStatus(c.getInt(nDownloadStatusIndex));
                contentInfo.setPriority(c.getInt(nPriorityIndex));
                contentInfo.setProductId(c.getInt(nProductIdIndex));
                contentInfo.setSubjectId(c.getString(nSubjectIdIndex));
                contentInfo.setIsExit(c.getInt(nIsExitIndex));

                contentInfo.setContSumm(c.getString(nContSummIndex));
                contentInfo.setTotalTime(c.getString(nTotalTimeIndex));
                contentInfo.setSinger(c.getString(nSingerIndex));
                contentInfo.setMarkId(c.getInt(nMarkIdIndex));
                contentInfo.setAudioAuthors(c.getString(nAudioAuthors));
                contentInfo.setComposer(c.getString(nComposer));
                contentInfo.setVideoScript(c.getString(nVideoScript));                
                contentInfo.setDirector(c.getString(nDirctor));                
                contentInfo.setActors(c.getString(nActors));                
                contentInfo.setLanguage(c.getString(nLanguage));                
                contentInfo.setCountryDistrict(c.getString(nCountryDistrict));
                contentInfo.setV8Name(c.getString(nV8Name));

                array.add(contentInfo);
                c.moveToNext();
            }
            // Cursor and read handle are closed only when every row mapped without error.
            c.close();
            m_ReadDB.close();
        } catch (Exception ex) {
            // As in the no-argument reader, rows added before an exception remain in the returned
            // list.
            Log.e(LOGTAG, "getContentRecord failed");
            ex.printStackTrace();
        }
        Log.i(LOGTAG, "the return size is " + array.size());
        return array;
    }

    private static String quoteColumn(String sCol) {
        // Wraps the name in double quotes and doubles any inner quote, so it is read as one
        // identifier. Progress becomes "Progress", and a"b becomes "a""b".
        return "\"" + sCol.replace("\"", "\"\"") + "\"";
    }

    public synchronized boolean updateContentRecord(String sProductGuid, String sCol, String value) {
        boolean rv = false;
        // A null guid or column returns false without touching the database.
        if (sProductGuid == null || sCol == null) {
            return rv;
        }
        // The column is quoted, the new value and the guid are bound as arguments, and only the
        // user id is spliced in.
        String sql = "update tb_content set " + quoteColumn(sCol) + " = ? "
                + " where ProductGuid = ? and "
                + "V8Id = '" + ConfigInfo.getV8UserId() + "'";
        try {
            getWritableDatabase();
            if (db != null) {
                db.execSQL(sql, new Object[] {value, sProductGuid});
                db.close();

                // True means execSQL ran without throwing. It does not mean a row matched, because
                // execSQL reports no row count.
                rv = true;
            }
        } catch (Exception ex) {
            Log.e(LOGTAG, "unpdateContentRecord failed");
        }

        return rv;

    }

    public synchronized boolean updateContentRecord(String sProductGuid, String sCol, int value) {
        boolean rv = false;
        if (sProductGuid == null || sCol == null) {
            return rv;
        }
        // The int value is written into the SQL as a literal. For sCol "Progress" and value 50 the
        // statement begins: update tb_content set "Progress" = 50 where.
        String sql = "update tb_content set " + quoteColumn(sCol) + " = " + value + " where "
                + "ProductGuid = ? and V8Id" 
                + " = '" + ConfigInfo.getV8UserId() + "'";
        try {
            getWritableDatabase();
            if (db != null) {
                db.execSQL(sql, new Object[] {sProductGuid});
                db.close();

                // As in the String variant, true only says the statement ran, not that any row
                // changed.
                rv = true;
            }
        } catch (Exception ex) {
            Log.e(LOGTAG, "unpdateContentRecord failed");
        }

        return rv;

    }
    public synchronized boolean updateContentRecord(String sProductGuid, String sCol, long value) {
        boolean rv = false;
        if (sProductGuid == null || sCol == null) {
            return rv;
        }
        // Same as the int variant but for long values such as sizes or timestamps. This overload
        // catches only SQLException, so other runtime exceptions reach the caller.
        String sql = "update tb_content set " + quoteColumn(sCol) + " = " + value 
                + " where ProductGuid = ?" 
                + " and V8Id = '" + ConfigInfo.getV8UserId() + "'";
        try {
            getWritableDatabase();
            if (db != null) {
                db.execSQL(sql, new Object[] {sProductGuid});
                db.close();

                rv = true;
            }
        } catch (SQLException ex) {
            Log.e(LOGTAG, "unpdateContentRecord failed");
        }

        return rv;
    }

    /**
     * Purpose:删除全部内容记录<br>
     * Input:	
     * Output:	
     * Return:	操作结果 <br>
     */
    public synchronized int deleteContentRecord() {
        // A null clause deletes every row of tb_content, for all users.
        return deleteContentRecord(null, null);
    }

    public synchronized int deleteContentRecord(String ProductGuid) {
        // Deletes the current user's rows with this guid. A null guid is bound as the text "null".
        String whereStr = "ProductGuid = ?" 
                + " AND V8Id" 
                + " = '" + ConfigInfo.getV8UserId() + "'";
        return deleteContentRecord(whereStr, new String[] {String.valueOf(ProductGuid)});
    }

    public synchronized int deleteContentRecord(int categoryID, String productPath) {

        // productPath is bound as the LIKE pattern exactly as given, so the caller must add any
        // "%" wildcard. Only rows whose Status is 3 are removed.
        String whereStr = "CategoryId = " + categoryID + " AND V8Id" 
                + " = '" + ConfigInfo.getV8UserId() 
                + "' and ProductPath" 
                + " like ? " + " AND Status = 3";
        return deleteContentRecord(whereStr, new String[] {String.valueOf(productPath)});
    }

    /**
     * Purpose:<br>
     * Input:	
     * Output:	
     * Return:	操作结果 <br>
     */
    public synchronized int deleteContentRecord(String whereClause, String whereArgs[]) {
       // Returns what SQLiteDatabase.delete reports, or 0 when no handle was obtained or an
       // SQLException was caught.
       int  rv = 0;
        try {
            getWritableDatabase();
            if (db == null) {
            	LOG.LOG(LOG.TRACE, LOGTAG, "删除文件错误");
                return rv;
            }
            LOG.LOG(LOG.TRACE, LOGTAG, "whereClause =" + whereClause +" whereArgs = " + whereArgs);
            rv = db.delete("tb_content", whereClause, whereArgs); 
            closeDatabase();
        } catch (SQLException ex) {
            ex.printStackTrace();
            Log.e(LOGTAG, "deleteContentRecord failed");
            return 0;
        }
        LOG.LOG(LOG.TRACE, LOGTAG, "删除文件成功");
        return rv;
    }

    /**
     * Holds one directory segment name collected while folding a listing. The folding code reads
     * only getPath.
     */
    private class DirectoryInfo {
        private String m_sPath;

        private boolean m_bExistInContentList = false;

        public void setPath(String sPath) {
            m_sPath = sPath;
        }

        public void setExistInContentList(boolean bExistInContentList) {
            m_bExistInContentList = bExistInContentList;
        }

        public String getPath() {
            return m_sPath;
        }

        public boolean getExistInContentList() {
            return m_bExistInContentList;
        }
    }

    /**
     * 
     * Purpose:<br>
     * Input:	如果该目录在目录数组中存在，则返回true，否则返回false
     * Output:	
     * Return:	操作结果 <br>
     */
    private boolean isPathExistInDirList(ArrayList<DirectoryInfo> dir, String sPrefix,
            String sPath) {
        // Returns true only when the record's directory name already appears in the list. With dir
        // holding "x", prefix "a" and path "a%x%2" give true, while "a%y" gives false.
        boolean rv = false;

        if (dir == null || sPath == null)
            return rv;
        // A path with no directory name below the prefix is never treated as a duplicate, so the
        // caller decides whether to keep or remove it.
        if (getDirectoryName(sPrefix, sPath) == null) return rv;

        // Linear scan over the collected names. Folding n records therefore costs up to n times
        // the number of directories.
        for (int i = 0; i < dir.size(); i++) {
            DirectoryInfo dirInfo = dir.get(i);
            if (dirInfo.getPath().equals(getDirectoryName(sPrefix, sPath))) return true;
        }

        return rv;
    }

    /**
     * 
     * Purpose:<br>
     * Input:	在目录数组中新建目录
     * Output:	
     * Return:	操作结果 <br>
     */
    private void addPathToDirList(ArrayList<DirectoryInfo> dir, String sPrefix, String sPath) {

        // Callers invoke this only after getDirectoryName returned non-null, so a stored path is
        // never null.
        if ((dir == null) || (sPath == null)) return;

        DirectoryInfo dirInfo = new DirectoryInfo();
        dirInfo.setPath(getDirectoryName(sPrefix, sPath));
        dirInfo.setExistInContentList(false);

        dir.add(dirInfo);
    }

    /**
     * 
     * Purpose:<br>
     * Input:	获得目录名
     * Output:	
     * Return:	操作结果 <br>
     */
    public static String getDirectoryName(String sPrefix, String sPath) {
        // Returns the path segment after the prefix, with "%" as the separator. Prefix "a" and
        // path "a%x%1" give "x"; prefix "a" and path "a%x" also give "x"; prefix "a" with path "a"
        // or "ab" gives null.
        String sName = null;

        if (sPrefix == null) {
            // With no prefix the first segment is returned. "m%1" gives "m" and a path with no "%"
            // is returned whole. This branch requires a non-null path, and every caller checks for
            // that first.
            int iEnd = sPath.indexOf("%");
            if (iEnd == -1) {
                iEnd = sPath.length();
            }
            sName = sPath.substring(0, iEnd);
        } else if (sPath != null && sPath.startsWith(sPrefix)
                && (!sPath.equals(sPrefix))
                && sPath.startsWith(sPrefix + "%")) {
            // The name starts one character past the prefix so the "%" separator is skipped. For
            // prefix "a" that is index 2.
            int iStart = sPrefix.length() + 1;
            int iEnd;

            if (sPath.substring(sPrefix.length() + 1).indexOf("%") == -1) {
                iEnd = sPath.length();
            } else {
                // The end is the next "%" found in the rest, shifted back to whole-path indexes.
                // For "a%x%1" the rest is "x%1", its "%" is at 1, so iEnd = 1 + 1 + 1 = 3 and
                // substring(2, 3) is "x".
                iEnd = sPath.substring(sPrefix.length() + 1).indexOf("%") + sPrefix.length()
                        + 1;
            }
            sName = sPath.substring(iStart, iEnd);
        }

        return sName;
    }

    public synchronized long insertOperationRecord(OperationInfo info) {
        // Unpacks the OperationInfo fields and delegates to the field-wise insert below.
        return insertOperationRecord(info.getOperationName(), info.getOperationTime(),
                info.getOperationObject(), info.getOperationDuration(),
                    info.getOperationResult(), info.getHasSubmit());
    }

    /**
     * Purpose:<br>
     * Input:	操作记录
     * Output:	
     * Return:	操作结果 <br>
     */
    public synchronized long insertOperationRecord(String operationName, String operationTime,
            String operationObject, long operationDuration, int operationResult, int hasSubmit) {

        // Returns the new row id, -1 if insert reports failure, or 0 when no handle was obtained
        // or an SQLException was caught.
        long rv = 0;
        try {
            getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("OperationName", operationName);
                values.put("OperationTime", operationTime);
                values.put("OperationObject", operationObject);
                values.put("OperationDuration", operationDuration);
                values.put("OperationResult", operationResult);
                values.put("HasSubmit", hasSubmit);
                rv = db.insert("tb_operation", null, values);
                closeDatabase();
            }
        } catch (SQLException ex) {
            Log.e(LOGTAG, "insertOperationRecord fail");
        }
        return rv;
    }

    public synchronized ArrayList<OperationInfo> getOperationRecoardByFlag() {
        ArrayList<OperationInfo> operationInfoList = new ArrayList<OperationInfo>();
        try {
            getReadableDatabase();
            if (m_ReadDB != null) {
                // Reads the operation records whose HasSubmit flag is 0. The table is not filtered
                // by user.
                String sql = "select * from tb_operation where "
                        + "HasSubmit = 0";
                Cursor cursor = m_ReadDB.rawQuery(sql, null);
                if (cursor != null) {
                    int operationNameIndex = cursor.getColumnIndexOrThrow("OperationName");
                    int operationTimeIndex = cursor.getColumnIndexOrThrow("OperationTime");
                    int operationObjectIndex = cursor.getColumnIndexOrThrow("OperationObject");
                    int operationDurationIndex = cursor.getColumnIndexOrThrow("OperationDuration");
                    int operationResultIndex = cursor.getColumnIndexOrThrow("OperationResult");
                    int hasSubmitIndex = cursor.getColumnIndexOrThrow("HasSubmit");
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        OperationInfo operationInfo = new OperationInfo();
                        operationInfo.setOperationName(cursor.getString(operationNameIndex));
                        operationInfo.setOperationTime(cursor.getString(operationTimeIndex));
                        operationInfo.setOperationObject(cursor.getString(operationObjectIndex));
                        operationInfo.setOperationDuration(cursor.getLong(operationDurationIndex));
                        operationInfo.setOperationResult(cursor.getInt(operationResultIndex));
                        operationInfo.setHasSubmit(cursor.getInt(hasSubmitIndex));
                        operationInfoList.add(operationInfo);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    m_ReadDB.close();
                }
            }
        } catch (Exception ex) {
            // Records mapped before a failure remain in the returned list.
            Log.e(LOGTAG, "getOperationRecoardByFlag");
        }
        return operationInfoList;
    }

    public synchronized int updateOperationRecoardFlag() {
        // Resets HasSubmit from 1 to 0 on every row. Returns the number of rows changed, or -1
        // when no handle was obtained or the update threw.
        int rv = -1;
        try {
            getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                values.put("HasSubmit", 0);
                rv = db.update("tb_operation", values, "HasSubmit"
                                + " = " + "1", null);
                closeDatabase();
            }
        } catch (SQLException ex) {
            Log.e(LOGTAG, "updateOperationRecoardFlag fail");
        }
        return rv;
    }

    public synchronized void deleteOperationRecoardByFlag() {
        try {
            getWritableDatabase();
            if (db != null) {
                // Removes every operation record whose HasSubmit flag is 1.
                String sql = "delete from tb_operation where "
                        + "HasSubmit = 1";
                db.execSQL(sql);
                closeDatabase();
            }
        } catch (SQLException e) {
            Log.e(LOGTAG, "deleteOperationRecoardByFlag() fail");
        }
    }

    public synchronized ArrayList<ContentInfo> getRecentContentRecoardByLastAccessTime() {
        // -1 is the sentinel that drops the category condition.
        return getRecentCotentRecoardByCatAndLastAccessTime(-1);
    }

    public synchronized ArrayList<ContentInfo> getRecentCotentRecoardByCatAndLastAccessTime(int categoryId) {
        ArrayList<ContentInfo> list = new ArrayList<ContentInfo>();
        try {
            getReadableDatabase();
            String sql;
            // Unlike the other readers, a null handle or a null cursor returns null rather than an
            // empty list.
            if (m_ReadDB == null) {
                return null;
            } else if (categoryId == -1) {
                // Records whose LastAccessTime is still 0 sort after every stamped record, because
                // the order is LastAccessTime DESC.
                sql = "select * from tb_content where "
                        + "V8Id = '" + ConfigInfo.getV8UserId() + "'" + " order by "
                        + "LastAccessTime DESC";
            } else {
                sql = "select * from tb_content where CategoryId"
                        + "=" + categoryId + " and V8Id = '"
                        + ConfigInfo.getV8UserId() + "'" + " order by "
                        + "LastAccessTime DESC";
            }
            Cursor cursor = m_ReadDB.rawQuery(sql, null);
            if (cursor == null) {
                return null;
            }
            int nProductGuidIndex = cursor.getColumnIndexOrThrow("ProductGuid");
            int nCategoryIdIndex = cursor.getColumnIndexOrThrow("CategoryId");
            int nContentNameIndex = cursor.getColumnIndexOrThrow("ContentName");
            int nAuthorIndex = cursor.getColumnIndexOrThrow("Author");
            int nPressNameIndex = cursor.getColumnIndexOrThrow("PressName");
            int nOriginFileTypeIndex = cursor.getColumnIndexOrThrow("OriginFileType");
            int nContentSizeIndex = cursor.getColumnIndexOrThrow("ContentSize");
            int nOnShelvesDateIndex = cursor.getColumnIndexOrThrow("OnShelvesDate");
            int nStatusIndex = cursor.getColumnIndexOrThrow("Status");
            int nContentSourceIndex = cursor.getColumnIndexOrThrow("ContentSource");  
            int nProductPathIndex = cursor.getColumnIndexOrThrow("ProductPath");
            int nPublishDateIndex = cursor.getColumnIndexOrThrow("PublishDate");
            int nPressIdIndex = cursor.getColumnIndexOrThrow("PressId");
            int nVersionIndex = cursor.getColumnIndexOrThrow("Version");
            int nLanguageCodeIndex = cursor.getColumnIndexOrThrow("LanguageCode");
            int nLanguageNameIndex = cursor.getColumnIndexOrThrow("LanguageName");
            int nDeliveryCreateDateIndex = cursor
                    .getColumnIndexOrThrow("DeliveryCreateDate");
            int nLastAccessTimeIndex = cursor.getColumnIndexOrThrow("LastAccessTime");
            int nDownloadItemIDIndex = cursor.getColumnIndexOrThrow("DownloadItemID");
            int nCoUrlIndex = cursor.getColumnIndexOrThrow("CoUrl");
            int nRoUrlIndex = cursor.getColumnIndexOrThrow("RoUrl");
            int nThumbUrlIndex = cursor.getColumnIndexOrThrow("ThumbUrl");
            int nCoMD5Index = cursor.getColumnIndexOrThrow("CoMD5");
            int nRoMD5Index = cursor.getColumnIndexOrThrow("RoMD5");
            int nSpeedIndex = cursor.getColumnIndexOrThrow("Speed");
            int nBreakpointIndex = cursor.getColumnIndexOrThrow("BreakPoint");
            int nProgressIndex = cursor.getColumnIndexOrThrow("Progress");
            int nDownloadTimeIndex = cursor.getColumnIndexOrThrow("DownloadTime");
            int nMemberAccountIndex = cursor.getColumnIndexOrThrow("MemberAccount");
            int nProductNameIndex = cursor.getColumnIndexOrThrow("ProductName");
            int nCategoryNameIndex = cursor.getColumnIndexOrThrow("CategoryName");
            int nDownloadStatusIndex = cursor.getColumnIndexOrThrow("DownloadStatus");
            int nPriorityIndex = cursor.getColumnIndexOrThrow("Priority");
            int nProductIdIndex = cursor.getColumnIndexOrThrow("ProductId");
            int nSubjectIdIndex = cursor.getColumnIndexOrThrow("SubjectId"); 
            int nV8Name = cursor.getColumnIndexOrThrow("V8Name");
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ContentInfo contentInfo = new ContentInfo();

                contentInfo.setProductGuid(cursor.getString(nProductGuidIndex));
                contentInfo.setCategoryId(cursor.getInt(nCategoryIdIndex));
                contentInfo.setContentName(cursor.getString(nContentNameIndex));
                contentInfo.setAuthor(cursor.getString(nAuthorIndex));
                contentInfo.setPressName(cursor.getString(nPressNameIndex));
                contentInfo.setOriginFileType(cursor.getString(nOriginFileTypeIndex));
                contentInfo.setContentSize(cursor.getLong(nContentSizeIndex));
                contentInfo.setOnShelvesDate(cursor.getString(nOnShelvesDateIndex));
                contentInfo.setStatus(cursor.getInt(nStatusIndex));
                contentInfo.setContentSource(cursor.getString(nContentSourceIndex));
                contentInfo.setProductPath(cursor.getString(nProductPathIndex));
                contentInfo.setPublishDate(cursor.getString(nPublishDateIndex));
                contentInfo.setPressId(cursor.getString(nPressIdIndex));
                contentInfo.setVersion(cursor.getString(nVersionIndex));
                contentInfo.setLanguageCode(cursor.getString(nLanguageCodeIndex));
                contentInfo.setLanguageName(cursor.getString(nLanguageNameIndex));
                contentInfo.setDeliveryCreateDate(cursor.getString(nDeliveryCreateDateIndex));
                contentInfo.setLastAccessTime(cursor.getLong(nLastAccessTimeIndex));
                contentInfo.setDownloadItemId(cursor.getString(nDownloadItemIDIndex));
                contentInfo.setCoUrl(cursor.getString(nCoUrlIndex));
                contentInfo.setRoUrl(cursor.getString(nRoUrlIndex));
                contentInfo.setThumbUrl(cursor.getString(nThumbUrlIndex));
                contentInfo.setCoMD5(cursor.getString(nCoMD5Index));
                contentInfo.setRoMD5(cursor.getString(nRoMD5Index));
                contentInfo.setSpeed(cursor.getInt(nSpeedIndex));
                contentInfo.setBreakPoint(cursor.getLong(nBreakpointIndex));
                contentInfo.setProgress(cursor.getInt(nProgressIndex));
                contentInfo.setDownloadTime(cursor.getLong(nDownloadTimeIndex));
                contentInfo.setMemberAccount(cursor.getString(nMemberAccountIndex));
                contentInfo.setProductName(cursor.getString(nProductNameIndex));
                contentInfo.setCategoryName(cursor.getString(nCategoryNameIndex));
                contentInfo.setDownloadStatus(cursor.getInt(nDownloadStatusIndex));
                contentInfo.setPriority(cursor.getInt(nPriorityIndex));
                contentInfo.setProductId(cursor.getInt(nProductIdIndex));
                contentInfo.setSubjectId(cursor.getString(nSubjectIdIndex)); 
                contentInfo.setV8Name(cursor.getString(nV8Name));
                list.add(contentInfo);

                cursor.moveToNext();
            }
            cursor.close();
            // The read handle is closed only on success. On an exception the partial list built so
            // far is returned.
            m_ReadDB.close();
        } catch (Exception ex) {
            Log.e(LOGTAG, "getRecentContentRecoardByCatAndLastAccessTime fail");
        }
        return list;
    }

    public synchronized int upDateContentRecoaedLastAccessTime(ContentInfo content) {
        int result = -1;
        try {
            getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                // Stamps the current wall-clock time. The non-zero value moves the record out of
                // the LastAccessTime = 0 group and into the != 0 group used by
                // getContentTotalInfos and the recent-list builders.
                values.put("LastAccessTime", getTimeMillis());
                result = db.update("tb_content", values, "ProductGuid"
                        + " = ? and V8Id = '"
                        + ConfigInfo.getV8UserId() + "'",
                        new String[] {String.valueOf(content.getProductGuid())});
                // Returns the number of rows updated, usually 1 for a unique guid, or -1 when no
                // handle was obtained or an SQLException was caught.
                closeDatabase();
            }
        } catch (SQLException ex) {

            Log.e(LOGTAG, "updateOperationRecoardFlag fail");
        }
        return result;
    }

    public long getTimeMillis() {
        // Milliseconds since the epoch, used as the access timestamp.
        long returnTime = System.currentTimeMillis();
        return returnTime;
    }

    public synchronized ArrayList<ContentInfo> getContentRecordByDownLoad() {
        ArrayList<ContentInfo> contentInfos = null;
        // Selects the current user's records that are either unfinished or finished with IsExit
        // still 0.
        String sql = "V8Id = '" + ConfigInfo.getV8UserId()
                + "' and ( IsExit = 0 or Status != "
                + ContentInfo.DOWN_DONE + " ) ";
        contentInfos = getContentRecord(null, sql, null, null, null, "DownloadTime"
                + " DESC", null);
        return contentInfos;
    }

    public synchronized int updateContentRecoardIsExit() {
        int result = -1;
        try {
            getWritableDatabase();
            if (db != null) {
                ContentValues values = new ContentValues();
                // Sets IsExit to 1 on finished records, which removes them from later
                // getContentRecordByDownLoad results. Returns the number of rows changed, or -1 on
                // no handle or failure.
                values.put("IsExit", 1);

                result = db.update("tb_content", values,
                        "Status = " + ContentInfo.DOWN_DONE
                                + " and IsExit = 0 and "
                                + "V8Id = '" + ConfigInfo.getV8UserId() + "'",
                        null);
                closeDatabase();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e(LOGTAG, "updateContentRecoard() fail");
        }
        return result;
    }

    /**
     * Returns -1 when no handle is available or the delete fails, else 0.
     */
    public synchronized int deleteSelfMarkRecoard(String markName) {
        System.out.println("delete mark " + markName);
        try {
            getWritableDatabase();
            if (db == null) {
                return -1;
            }
            // The mark name is bound as an argument. The result is 0 whether or not any row
            // matched, because execSQL reports no count.
            String sql = "delete from SelfMark where MarkName = ?"
            					+ " and V8Id = '" + ConfigInfo.getV8UserId() + "'";
            db.execSQL(sql, new Object[] {markName});
            db.close();
        } catch (Exception ex) {            
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }
    
    public synchronized ArrayList<ContentInfo> getContentTotalInfos() {
    	LOG.LOG(LOG.TRACE, LOGTAG, "获取全部内容...");
    	ArrayList<ContentInfo> cInfos = new ArrayList<ContentInfo>();
    	String v8Id = ConfigInfo.getV8UserId();
        // sqlString2 selects records never opened (LastAccessTime 0) of any status. sqlString3
        // selects finished records already opened, newest access first.
        String sqlString2 = "V8Id = '" + v8Id + "' and LastAccessTime = 0 and ProductGuid is not null";
        String sqlString3 = "V8Id = '" + v8Id + "' and  LastAccessTime != 0  and Status = " + ContentInfo.DOWN_DONE
	   				+ " and ProductGuid is not null order by LastAccessTime desc";

        ArrayList<ContentInfo> tmpOpenInfos = getContentRecord(null, sqlString3, null, null, null, null, null);//已经打开过的  
        // The unopened group is ordered newest download first, so both lists are sorted in
        // descending time for the merge below.
        ArrayList<ContentInfo> tmpUnopenInfos = getContentRecord(null, sqlString2, null, null, null, "DownloadTime DESC", null);//未打开过的

        
        // If either group is empty, the other is already in order and the two are simply
        // concatenated.
        if (tmpUnopenInfos.size() == 0 || tmpOpenInfos.size() == 0) {
            cInfos.addAll(tmpOpenInfos);
            cInfos.addAll(tmpUnopenInfos);

        } else {
            int tmpUnopen =0;
            ContentInfo tmpUnopenInfo = tmpUnopenInfos.get(tmpUnopen);//未打开
            int tmpOpen = 0;
            ContentInfo tmpOpenInfo = tmpOpenInfos.get(tmpOpen);            
            // Merges two descending lists by comparing an unopened record's DownloadTime with an
            // opened record's LastAccessTime. For download times [90, 50] and access times [70,
            // 60] the result is 90, 70, 60, 50. When one side runs out, the rest of the other side
            // is appended and the loop stops.
            for (int i=0; i<(tmpUnopenInfos.size()+ tmpOpenInfos.size());i++) {// 取之前打开过的或者未打开过的中时间最近的
                if (tmpUnopen >= tmpUnopenInfos.size()) {
                    cInfos.addAll(tmpOpenInfos.subList(tmpOpen, tmpOpenInfos.size()));
                    break;
                }

                if (tmpOpen>= tmpOpenInfos.size()){
                    cInfos.addAll(tmpUnopenInfos.subList(tmpUnopen, tmpUnopenInfos.size()));
                    break;
                }
                tmpUnopenInfo = tmpUnopenInfos.get(tmpUnopen);//未打开
                tmpOpenInfo = tmpOpenInfos.get(tmpOpen); //已经打开
                // Only a strictly later download goes first, so on equal times the opened record
                // is taken.
                if (tmpUnopenInfo.getDownloadTime() > tmpOpenInfo.getLastAccessTime()) {
                    cInfos.add(tmpUnopenInfo);
                    tmpUnopen++;
                } else { 
                    cInfos.add(tmpOpenInfo);
                    tmpOpen++;
                }
            }
        }
        
        ArrayList<DirectoryInfo> dir = new ArrayList<DirectoryInfo>();
        // With a null prefix every record with a path gets its first segment as a directory name.
        // Each record either becomes a directory entry or is dropped as a repeat, so "m%1", "m%2",
        // "n" fold into entries named "m" and "n".
        String productPath = null;
        for (int i = 0; i < cInfos.size(); i++) {
            ContentInfo contInfo = cInfos.get(i);
            if (contInfo.getProductPath() == null) {
            	continue; // productPath 为空
            }
            boolean rv = isPathExistInDirList(dir, productPath, contInfo.getProductPath());

            if (rv == false) {  //目录没有重复
                if (getDirectoryName(productPath, contInfo.getProductPath()) == null) {
                    if (productPath != null && contInfo.getProductPath().startsWith(productPath)
                            && !contInfo.getProductPath().equals(productPath)) {
                        // remove file from contentInfos
                        cInfos.remove(i);
                        i--;
                    }
                    continue;
                }
                addPathToDirList(dir, productPath, contInfo.getProductPath());
                contInfo.setIsDirectory(true);
                contInfo.setProductName(getDirectoryName(productPath, contInfo.getProductPath()));

            } else {
                cInfos.remove(i);
                i--;
            }
        }
        return cInfos;
    }

    public synchronized ArrayList<ContentInfo> getContentInfosByZuiJinLiuLan(String productPath){  
    			LOG.LOG(LOG.TRACE, LOGTAG, "获取最近浏览内容...");
    			ArrayList<ContentInfo> cInfos = new ArrayList<ContentInfo>();
    			String sqlString1 = null;
    			String sqlString2 = null;
    			String sqlString3 = null;
    			// One argument array serves all three queries. Each query has exactly one "?" when
    			// a path is given and none otherwise, so the array is built only in the first
    			// case.
    			String[] sqlArgs = (productPath != null && !productPath.equals(""))
    					? new String[] {productPath + "%"} : null;
    			String v8Id = ConfigInfo.getV8UserId();
    			// An empty productPath drops the LIKE filter from the queries but is still passed
    			// to the folding below as an empty prefix. There only paths beginning with "%"
    			// yield a directory name, and paths without a "%" are kept as plain files.
    			if(productPath != null && !productPath.equals("")){
    				sqlString1 = "V8Id = '"+v8Id+"' and Status != "+ 
    						ContentInfo.DOWN_DONE + " AND ProductPath like ?  and ProductGuid"+
    						" is not null";
    				sqlString2 = "V8Id = '"+v8Id+"' and LastAccessTime"+
    						" = 0 and Status = "+  ContentInfo.DOWN_DONE+
    						" AND ProductPath like ?  and ProductGuid"+
    						" is not null";  
    				sqlString3 = "V8Id = '"+v8Id+"' and  LastAccessTime" +
    						" != 0  and Status = "+ ContentInfo.DOWN_DONE + " AND " +
    						"ProductPath like ?  and ProductGuid"+
    						" is not null order by LastAccessTime desc";
    			}else {
    				sqlString1 = "V8Id = '"+v8Id+"' and Status != "+ 
    						ContentInfo.DOWN_DONE + " and ProductGuid" +
    								" is not null";
    				sqlString2 = "V8Id = '"+v8Id+"' and LastAccessTime" +
    						" = 0 and Status = "+ ContentInfo.DOWN_DONE+ " and " +
    								"ProductGuid" +
    								" is not null";  
    				sqlString3 = "V8Id = '"+v8Id+"' and  LastAccessTime"+
    						" != 0  and Status = "+ ContentInfo.DOWN_DONE+ " and " +
    								"ProductGuid" +
    								" is not null order by LastAccessTime desc";
    						
    			}
    			// Order of the result: finished and opened records by latest access, then finished
    			// unopened records by latest download, then unfinished records in table order.
    			ArrayList<ContentInfo> tmpInfos = getContentRecord(null, sqlString3, sqlArgs, null, null, null, null);
    			cInfos.addAll(tmpInfos);
    			
    			// clear empties the query's own list after its items were copied, so cInfos is
    			// unaffected.
    			tmpInfos.clear();
    			
    			tmpInfos = getContentRecord(null, sqlString2, sqlArgs, null, null, "DownloadTime DESC", null);
    			
    			cInfos.addAll(tmpInfos);
    		
    			tmpInfos.clear();
    			tmpInfos = getContentRecord(null, sqlString1, sqlArgs, null, null, null, null);
    			cInfos.addAll(tmpInfos);
    			
    			ArrayList<DirectoryInfo> dir = new ArrayList<DirectoryInfo>();
    				
    			for (int i = 0; i < cInfos.size(); i++) {
    				ContentInfo contInfo = cInfos.get(i);
    				if (contInfo.getProductPath() == null) {
    					continue; // productPath 为空
    				}
    				
    				// Same directory folding as getContentRecordByCat, applied to the combined
    				// list, which keeps the first record of each segment in the order just built.
    				boolean rv = isPathExistInDirList(dir, productPath, contInfo.getProductPath());
    				if (rv == false) {
    					if (getDirectoryName(productPath, contInfo.getProductPath()) == null) {
    						if (productPath != null && contInfo.getProductPath().startsWith(productPath)
    							&& !contInfo.getProductPath().equals(productPath)) {
    							// remove file from contentInfos
    							cInfos.remove(i);
    							i--;
    						}
    						continue;
    					}
    					
    					addPathToDirList(dir, productPath, contInfo.getProductPath());
    					
    					contInfo.setIsDirectory(true);
    					contInfo.setProductName(getDirectoryName(productPath, contInfo.getProductPath()));
    					
    	            } else {
		                cInfos.remove(i);
		                i--;
    	            }
    			}
    			return cInfos;
    }
    
    public synchronized ArrayList<ContentInfo> getContentInfosByZuiJinXiaZai(String productPath){
    	LOG.LOG(LOG.TRACE, LOGTAG, "获取最近下载内容...");
    	ArrayList<ContentInfo> cInfos = new ArrayList<ContentInfo>();
    	String sqlString1,sqlString2,sqlString3;
    	// Same shared argument rule as getContentInfosByZuiJinLiuLan: one "?" per query only when
    	// a non-empty path is given.
    	String[] sqlArgs = (productPath != null && !productPath.equals(""))
    			? new String[] {productPath + "%"} : null;
        String v8Id = ConfigInfo.getV8UserId();
    	if(productPath != null && !productPath.equals("")){  
            sqlString1 = "V8Id = '"+v8Id+"' and Status != "+ ContentInfo.DOWN_DONE
            		+ " AND ProductPath like ?  and ProductGuid" +
            		" is not null";
            sqlString2 = "V8Id = '"+v8Id+"' and LastAccessTime"+
            		" = 0 and Status = "+ ContentInfo.DOWN_DONE+
            		" AND ProductPath like ?  and ProductGuid"+
            		" is not null";  
            sqlString3 = "V8Id = '"+v8Id+"' and  LastAccessTime"+
            		" != 0  and Status = "+ ContentInfo.DOWN_DONE+ " AND "+
            		"ProductPath like ?  and ProductGuid"+
            		" is not null order by LastAccessTime desc";
    	}  else {
            sqlString1 = "V8Id = '"+v8Id+"' and Status != "+ ContentInfo.DOWN_DONE+
            		" and " + "ProductGuid" + " is not null";
            sqlString2 = "V8Id = '"+v8Id+"' and LastAccessTime"+
            		" = 0 and Status = "+ ContentInfo.DOWN_DONE+ " and " + "ProductGuid"+
            		" is not null";  
            sqlString3 = "V8Id = '"+v8Id+"' and  LastAccessTime"+
            		" != 0  and Status = "+ ContentInfo.DOWN_DONE+ " and " + 
            		"ProductGuid"+
            		" is not null order by LastAccessTime desc";
    	}
    	// The same three groups as in getContentInfosByZuiJinLiuLan, in the reverse arrangement:
    	// unfinished records first, then finished unopened ones by latest download, then finished
    	// opened ones by latest access.
    	ArrayList<ContentInfo> tmpInfos = getContentRecord(null, sqlString1, sqlArgs, null, null, null, null);
    	cInfos.addAll(tmpInfos);
    	
    	tmpInfos.clear();
    	
    	tmpInfos = getContentRecord(null, sqlString2, sqlArgs, null, null, "DownloadTime DESC", null);
    	
    	cInfos.addAll(tmpInfos);
    	
    	tmpInfos.clear();
    	tmpInfos = getContentRecord(null, sqlString3, sqlArgs, null, null, null, null);
    	cInfos.addAll(tmpInfos);
    	
    	ArrayList<DirectoryInfo> dir = new ArrayList<DirectoryInfo>();
    	for (int i = 0; i < cInfos.size(); i++) {
    		ContentInfo contInfo = cInfos.get(i);
    		if (contInfo.getProductPath() == null) {
    			continue; // productPath 为空
    		}
    		// Same folding as the other list builders. Because unfinished records come first here,
    		// they decide which record represents each directory.
    		boolean rv = isPathExistInDirList(dir, productPath, contInfo.getProductPath());
    		if (rv == false) {
    			if (getDirectoryName(productPath, contInfo.getProductPath()) == null) {
    				if (productPath != null && contInfo.getProductPath().startsWith(productPath)
    						&& !contInfo.getProductPath().equals(productPath)) {
    					// remove file from contentInfos
    					cInfos.remove(i);
    					i--;
    				}
    				continue;
    			}
    			addPathToDirList(dir, productPath, contInfo.getProductPath());
    			contInfo.setIsDirectory(true);
    			contInfo.setProductName(getDirectoryName(productPath, contInfo.getProductPath()));
    		} else {
    			cInfos.remove(i);
    			i--;
    		}
    	}
    	return cInfos;
    }
    
    public synchronized ArrayList<ContentInfo> getContentByContentName(String searchWhat){
	   	ArrayList<ContentInfo> cInfos = null;
    	LOG.LOG(LOG.TRACE, LOGTAG, "查询数据...");
    	// A null or empty search string returns null without querying.
    	if(searchWhat != null && !searchWhat.equals("")){            
            String v8Id = ConfigInfo.getV8UserId();            
    		// The term is wrapped in "%" on both sides for a substring match. A "%" or "_" typed
    		// by the user also acts as a LIKE wildcard.
    		cInfos = getContentRecord(null, "V8Id = '"+v8Id+"' and ContentName"
    				+ " LIKE ?" + " and " + "ProductGuid"+ " is not null",
    				new String[] {"%" + searchWhat + "%"}, null, null, null, null);
    	}
    	return cInfos;        
    }
    
    public synchronized int deleteContentRecords(String productPath){
    	
    	// productPath is bound as the LIKE pattern exactly as given, so without a "%" only an
    	// exact path match is deleted. All statuses are affected, unlike the category variant.
    	String whereClause = "V8Id = '"+ConfigInfo.getV8UserId()+"' and ProductPath"+
    			" like ? ";
    
    	return deleteContentRecord(whereClause, new String[] {String.valueOf(productPath)});
    }

    public synchronized ArrayList<ContentInfo> getContentInfosForDuoBen(String productPath) {
    	LOG.LOG(LOG.TRACE, LOGTAG,"  Dev--->  获取的多本产品的本地内容...");
    	ArrayList<ContentInfo> cInfos = new ArrayList<ContentInfo>();
    	String sqlString1,sqlString2,sqlString3;
    	// Argument array built under the same rule as the other list builders: present only for a
    	// non-empty path.
    	String[] sqlArgs = (productPath != null && !productPath.equals(""))
    			? new String[] {productPath + "%"} : null;
        String v8Id = ConfigInfo.getV8UserId();
    	if(productPath != null && !productPath.equals("")){
            sqlString1 = "V8Id = '"+v8Id+"' and  Status != "
            		+ ContentInfo.DOWN_DONE + " AND ProductPath like ?  and ProductGuid" + 
            		" is not null";  
            sqlString2 = "V8Id = '"+v8Id+"' and  Status = "+ ContentInfo.DOWN_DONE+
            		" AND ProductPath like ?  and ProductGuid"+ 
            		" is not null";  
            sqlString3 = "V8Id = '"+v8Id+"' and  LastAccessTime"+ 
            		" != 0  and Status = "+ ContentInfo.DOWN_DONE+ " AND "+ 
            		"ProductPath like ?  and ProductGuid"+ 
            		" is not null order by LastAccessTime desc";
    	}  else {
            sqlString1 = "V8Id = '"+v8Id+"' and Status != "+ ContentInfo.DOWN_DONE+
            		" and " + "ProductGuid" + " is not null";
            sqlString2 = "V8Id = '"+v8Id+"' and Status = "+ ContentInfo.DOWN_DONE+ 
            		" and " + "ProductGuid" + " is not null";  
            sqlString3 = "V8Id = '"+v8Id+"' and  LastAccessTime"+
            		" != 0  and Status = "+ ContentInfo.DOWN_DONE+ " and " + 
            		"ProductGuid"+ " is not null order by LastAccessTime desc";  
    	}
    	// The listing comes from a single query for the user's finished records under the path,
    	// newest download first.
    	ArrayList<ContentInfo> tmpInfos = getContentRecord(null, sqlString2, sqlArgs, null, null, "DownloadTime DESC", null);
    	cInfos.addAll(tmpInfos);
    	
    	tmpInfos.clear();
    	ArrayList<DirectoryInfo> dir = new ArrayList<DirectoryInfo>();
    	// Same directory folding as the other builders, so each path segment is represented by its
    	// most recently downloaded finished record.
    	for (int i = 0; i < cInfos.size(); i++) {
    		ContentInfo contInfo = cInfos.get(i);
    		if (contInfo.getProductPath() == null) {
    			continue; // productPath 为空
    		}
    		boolean rv = isPathExistInDirList(dir, productPath, contInfo.getProductPath());
    		if (rv == false) {
    			if (getDirectoryName(productPath, contInfo.getProductPath()) == null) {
    				if (productPath != null && contInfo.getProductPath().startsWith(productPath)
    						&& !contInfo.getProductPath().equals(productPath)) {
    					// remove file from contentInfos
    					cInfos.remove(i);
    					i--;
    				}
    				continue;
    			}
    			addPathToDirList(dir, productPath, contInfo.getProductPath());
    			contInfo.setIsDirectory(true);
    			contInfo.setProductName(getDirectoryName(productPath, contInfo.getProductPath()));
    		} else {
    			cInfos.remove(i);
    			i--;
    		}
    	}
    	return cInfos;
    }
}
