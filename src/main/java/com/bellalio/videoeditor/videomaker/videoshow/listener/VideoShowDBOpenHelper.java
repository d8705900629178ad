/*
 * Opens the user database on storage from FileManager and brings its schema to version 16. The
 * version comes from a side file: none gives a full build, and an older one gives a stepwise
 * migration. Both paths close the handle they receive and then save the new version. openDatabase
 * reopens the file afterward, so callers get a fresh handle. The table builders and column adders
 * are public and also serve as migration steps. Most migration steps catch and print their own
 * errors, so one failed statement does not stop the rest.
 */
package com.bellalio.videoeditor.videomaker.videoshow.listener;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bellalio.videoeditor.videomaker.videoshow.filter.FileManager;
import com.bellalio.videoeditor.videomaker.videoshow.tool.LogUtil2;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.FileUtil;

/**
 * Not a SQLiteOpenHelper: openDatabase calls onCreate or onUpgrade itself. The schema version
 * is kept in a separate file at dataFilePath, not in the database.
 */
public class VideoShowDBOpenHelper {
	
	/**
	 * Version file only. It sits next to the database but is a different file (".dat", not ".db"),
	 * on the storage the database is opened on.
	 */
	public static String dataFilePath=FileManager.getDatabasesDir()+"BellalioUserDB.dat";
	private Context context;
	/**
	 * Handle from the latest openDatabase call, replaced on every call.
	 */
	private SQLiteDatabase database;
	/**
	 * 打开数据库

	 * @return SQLiteDatabase returns the SQLiteDatabase object
	 */
	public SQLiteDatabase openDatabase() {
		try {
			this.database = SQLiteDatabase.openOrCreateDatabase(FileManager.getDatabasesDir()
					+ "BellalioUserDB.db", null);
			// Creates or upgrades to version 16 by the version in the file. Both close the
			// handle, so it is opened again.
			dataFilePath = FileManager.getDatabasesDir() + "BellalioUserDB.dat";
			// A value of 0 or below counts as no schema and 1–15 as an older schema; 16 or more
			// skips both branches and returns the first handle as is.
			int version = FileUtil.readVersion(dataFilePath);
			if (version < 16) {
				if (version <= 0) {
					onCreate(this.database);
				} else {
					onUpgrade(this.database, version, 16);
				}
				// Needed because onCreate and onUpgrade close the handle they were given.
				this.database = SQLiteDatabase.openOrCreateDatabase(FileManager.getDatabasesDir()
						+ "BellalioUserDB.db", null);
			}
			return this.database;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including one thrown out of onCreate, yields null, so callers must
			// check.
			return null;
		}

	}

	/**
	 * 此方法与openDatabase功能一样
	 * @return SQLiteDatabase returns the SQLiteDatabase object
	 */
	public SQLiteDatabase getReadDatabase() {
		// Each call reruns openDatabase, so it opens another handle and rereads the version file.
		return this.openDatabase();
	}

	/**
	 * 此方法与openDatabase功能一样
	 * @return SQLiteDatabase returns the SQLiteDatabase object
	 */
	public SQLiteDatabase getWriteDatabase() {
		return this.openDatabase();
	}

	public VideoShowDBOpenHelper(Context context) {
		this.context = context;
	}

	/**
	 * Tests whether the table's stored CREATE text contains the column name. The check is a
	 * substring LIKE match, so "ordinal" also matches a table that only has "ordinal_name", and
	 * "_" in a name matches any single character.
	 */
	public boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {

			String sql = "select * from sqlite_master where name = ? and sql like ?";
			cursor = db.rawQuery(sql, new String[] { tableName,
					"%" + columnName + "%" });
			// True only when a sqlite_master row matched; on an exception the result stays false.
			result = null != cursor && cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil2.logError("VideoShowDBOpenHelper",
					"checkColumnExists..." + e.getMessage());

		} finally {
			// Closed in finally so the cursor is released even when the query throws.
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}

	// 构造数据库
	public void onCreate(SQLiteDatabase db) {
		// Builds every table with all columns that later versions added, so a new install goes
		// straight to version 16 without migration.
		if(db!=null)
		{
			createFiledownlogTable(db);
			createDrafboxPrjTable(db);
			String music_history_table_sql=SettingsUtil.getCreateTableSql("music_history");
			db.execSQL(music_history_table_sql);
			String music_category_table_sql=SettingsUtil.getCreateTableSql("music_category");
			db.execSQL(music_category_table_sql);
			String sound_category_table_sql=SettingsUtil.getCreateTableSql("sound_category");
			db.execSQL(sound_category_table_sql);
			String sounds_history_table_sql=SettingsUtil.getCreateTableSql("sounds_history");
			db.execSQL(sounds_history_table_sql);
			String material_music_history_table_sql=SettingsUtil.getCreateTableSql("material_music_history");
			db.execSQL(material_music_history_table_sql);
			String fx_category_table_sql=SettingsUtil.getCreateTableSql("fx_category");
			db.execSQL(fx_category_table_sql);
			String fx_history_table_sql=SettingsUtil.getCreateTableSql("fx_history");
			db.execSQL(fx_history_table_sql);
			String material_theme_history_table_sql=SettingsUtil.getCreateTableSql("material_theme_history");
			db.execSQL(material_theme_history_table_sql);
			String material_text_style_history_table_sql=SettingsUtil.getCreateTableSql("material_text_style_history");
			db.execSQL(material_text_style_history_table_sql);
			createUserlikeTable(db);
			createMyvideoPrjTable(db);
			// The caller's handle is closed here before the version is written. If any statement
			// above throws, no version is saved and the next open runs onCreate again.
			db.close();
			FileUtil.saveVersion(VideoShowDBOpenHelper.dataFilePath,16);
		}
	}

	// 更新数据库
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step runs when oldVersion is below its number, so the set of steps depends on the
		// start. Example: from 12, only steps 13, 14, 15 and 16 run.
		if (db != null && oldVersion < newVersion) {
			// openDatabase sends versions at or below 0 to onCreate, so this branch is reached
			// only by a direct call.
			if(oldVersion<=0)
			{
				try {
					createFiledownlogTable(db);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Each step has its own catch, so a failure (such as a table that already exists) is
			// printed and later steps still run; the version is saved anyway.
			if (oldVersion < 1) {
				try {
					createDrafboxPrjTable(db);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			if (oldVersion < 2) {
				try {
					String sql=SettingsUtil.getCreateTableSql("music_history");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (oldVersion < 3) {
			    // Column adders catch their own exceptions, so they need no try here.
			    addLogIdColumn(db);
			}
			if (oldVersion < 4) {
				try {
					String sql=SettingsUtil.getCreateTableSql("music_category");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (oldVersion < 5) {
				addMusicIdColumn(db);
			}
			
			if (oldVersion < 6) {
				try {
					createUserlikeTable(db);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (oldVersion < 7) {
				try {
					String sql=SettingsUtil.getCreateTableSql("sound_category");
					db.execSQL(sql);
					sql=SettingsUtil.getCreateTableSql("sounds_history");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
			}
			}
			if (oldVersion < 8) {
				addDrafNameColumn(db);
			}
			if (oldVersion < 9) {
				try {
					String sql = SettingsUtil.getCreateTableSql("material_music_history");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// addShowDurationColumns catches internally, so createMyvideoPrjTable runs even when
			// its ALTERs fail.
			if (oldVersion < 10) {
				try {
					addShowDurationColumns(db);
					createMyvideoPrjTable(db);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			if (oldVersion < 11) {
				try {
					String category_sql=SettingsUtil.getCreateTableSql("fx_category");
					db.execSQL(category_sql);
					String history_sql=SettingsUtil.getCreateTableSql("fx_history");
					db.execSQL(history_sql);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (oldVersion < 12) {
				// If myvideo_prj was just created in step 10, it already has these columns; the
				// ALTER then fails on the duplicate column, and addVideoColumns catches that
				// failure.
				addVideoColumns(db);
			}
			if (oldVersion < 13) {
				try {
					String sql=SettingsUtil.getCreateTableSql("material_theme_history");
					db.execSQL(sql);
					sql=SettingsUtil.getCreateTableSql("material_text_style_history");
					db.execSQL(sql);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (oldVersion < 14) {
				addOrdinalColumns(db);
			}
			if (oldVersion < 15) {
				addMaterialGiphyColumn(db);
			}
			if (oldVersion < 16) {
				addMaterialTagColumn(db);
			}
			// The handle is closed before the version is saved, matching onCreate; openDatabase
			// passes 16 as newVersion.
			db.close();
			FileUtil.saveVersion(VideoShowDBOpenHelper.dataFilePath,newVersion);
		}
	}

	public void addLogIdColumn(SQLiteDatabase db)
    {
		try{
			// ALTER ... ADD with a default gives existing rows an empty log_id instead of NULL.
			String sql = "alter table filedownlog add log_id varchar(50) default ''";
			db.execSQL(sql);
		}catch (Exception e) {
			e.printStackTrace();
		}
    }

	public void addMaterialTagColumn(SQLiteDatabase db)
	{
		try{
			String sql = "alter table filedownlog add material_tag varchar(256) default ''";
			db.execSQL(sql);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addMusicIdColumn(SQLiteDatabase db)
    {
		try{
			// The text default '0' is stored as integer 0 because the column has INTEGER affinity.
			String sql = "alter table filedownlog add music_id integer default '0'";
			db.execSQL(sql);
		}catch (Exception e) {
			e.printStackTrace();
		}
    }

	public void addMaterialGiphyColumn(SQLiteDatabase db)
	{
		try{
			String sql = "alter table filedownlog add material_giphy VARCHAR(256) default ''";
			db.execSQL(sql);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addDrafNameColumn(SQLiteDatabase db)
    {
		try{
			// Existing drafts get an empty name.
			String sql = "alter table drafbox_prj add draf_name VARCHAR(256) default ''";
			db.execSQL(sql);
		}catch (Exception e) {
			e.printStackTrace();
		}
    }

	   public void addShowDurationColumns(SQLiteDatabase db)
	    {
			try{
				// Both ALTERs share one try, so if show_duration already exists, is_show_name is
				// not added either.
				String sql = "alter table drafbox_prj add show_duration INTEGER default '0'";
				db.execSQL(sql);
				String sql2 = "alter table drafbox_prj add is_show_name INTEGER default '0'";
				db.execSQL(sql2);
			}catch (Exception e) {
				e.printStackTrace();
			}
	    }

	public void addOrdinalColumns(SQLiteDatabase db)
	{
		try{
			// As with the duration columns, a failure on ordinal skips ordinal_name.
			String sql = "alter table drafbox_prj add ordinal INTEGER default '0'";
			db.execSQL(sql);
			sql = "alter table drafbox_prj add ordinal_name VARCHAR(256) default ''";
			db.execSQL(sql);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * IF NOT EXISTS makes this a no-op for an existing table. material_id is the primary key, so a
     * second row with the same id is rejected. material_giphy is the only column with a default.
     */
    public void createFiledownlogTable(SQLiteDatabase db)
    {
		if(db!=null)
		{
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS filedownlog (");
			sb.append("material_id INTEGER PRIMARY KEY not null,");
			sb.append(" music_id INTEGER,");
			sb.append("downpath VARCHAR(256),");
			sb.append(" savepath VARCHAR(256),");
			sb.append(" log_id VARCHAR(50),");
			sb.append(" icon VARCHAR(256),");
			sb.append("savename VARCHAR(256),");
			sb.append(" material_name VARCHAR(256),");
			sb.append(" material_type INTEGER,");
			sb.append("material_vercode INTEGER,");
			sb.append("material_price DOUBLE,");
			sb.append("material_paper VARCHAR(256),");
			sb.append("material_tag VARCHAR(256),");
			sb.append("material_detail VARCHAR(2000),");
			sb.append("material_pub_time VARCHAR(100),");
			sb.append("material_is_new INTEGER,");
			sb.append("material_pic VARCHAR(256),");
			sb.append("material_sort INTEGER,");
			sb.append("item_list VARCHAR(3000),");
			sb.append("is_first_url INTEGER,");
			sb.append("filesize INTEGER,");
			sb.append(" downlength INTEGER,");
			sb.append(" material_giphy VARCHAR(256) default '',");
			sb.append(" downstate INTEGER,");
			sb.append("downstateheader INTEGER)");
			db.execSQL(sb.toString());
		}
    }

	public void createDrafboxPrjTable(SQLiteDatabase db)
    {
		if(db!=null)
		{
			// draf_id is assigned automatically and never reused; the index on show_time speeds
			// lookups and ordering by that column.
			String CREATE_DRAFBOX_PRJ_TABLE = "CREATE TABLE IF NOT EXISTS drafbox_prj (draf_id INTEGER primary key autoincrement, file_path VARCHAR(256), draf_name VARCHAR(256), editor_time BIGINT(30),show_pic_path VARCHAR(256), show_time BIGINT(30), show_duration INTEGER, is_show_name INTEGER, ordinal INTEGER,ordinal_name VARCHAR(256))";
			db.execSQL(CREATE_DRAFBOX_PRJ_TABLE);
			
			String CREATE_DRAFBOX_PRJ_TABLE_INDEX = "CREATE INDEX IF NOT EXISTS index_drafboxprj_showtime on drafbox_prj (show_time)";
			db.execSQL(CREATE_DRAFBOX_PRJ_TABLE_INDEX);
		}
    }
	public void createMyvideoPrjTable(SQLiteDatabase db)
	{
		if(db!=null)
		{
			// This already includes video_new_name and video_ordinal, the columns that
			// addVideoColumns also adds.
			String CREATE_MYVIDEO_PRJ_TABLE = "CREATE TABLE IF NOT EXISTS myvideo_prj (video_id INTEGER primary key autoincrement, file_path VARCHAR(256), file_size VARCHAR(256), video_name VARCHAR(256), show_time BIGINT(30),video_duration VARCHAR(256), is_show_name INTEGER, video_new_name VARCHAR(50), video_ordinal INTEGER) ";
			db.execSQL(CREATE_MYVIDEO_PRJ_TABLE);

			String CREATE_MYVIDEO_PRJ_TABLE_INDEX = "CREATE INDEX IF NOT EXISTS index_myvideo_prj_showtime on myvideo_prj (show_time)";
			db.execSQL(CREATE_MYVIDEO_PRJ_TABLE_INDEX);

		}
	}
	public void addVideoColumns(SQLiteDatabase db)
	{
		try{
			// SQLite ignores VARCHAR lengths, so VARCHAR(20) here and VARCHAR(50) in the CREATE
			// store the same values.
			String sql = "alter table myvideo_prj add video_new_name VARCHAR(20) default ''";
			db.execSQL(sql);
			sql = "alter table myvideo_prj add video_ordinal INTEGER default '0'";
			db.execSQL(sql);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void createUserlikeTable(SQLiteDatabase db)
	{
		if(db!=null)
		{
			// video_id is the primary key, so each video has at most one like row.
			String CREATE_USERLIKE_TABLE = "CREATE TABLE IF NOT EXISTS userlike (video_id INTEGER primary key not null, youtube_video_id VARCHAR(100),user_id INTEGER,like_time BIGINT(30))";
			db.execSQL(CREATE_USERLIKE_TABLE);

		}
	}

	/**
	 * 关闭数据库

	 * @param db
	 *            SQLiteDatabase to operate
	 * @param cursor
	 *            Cursor
	 */
	protected synchronized void closeResources(SQLiteDatabase db, Cursor cursor) {
		// endTransaction fails when no transaction is open, and that failure is swallowed so close
		// still runs. If close itself throws, the method returns before the cursor is closed.
		try {
			if (db != null) {
				try{
			    	db.endTransaction();
			    }catch(Exception ex){}
				db.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}

		try {
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
