/*
 * Keeps entries in a private SQLite table keyed by date, following FavoDB's pattern, but
 * insertData overwrites an existing date's row instead of skipping it, and it logs instead of
 * showing a toast. createDatabase and then createTable must run before any other call. Reads
 * return arrays built in two passes (count, then fill), sorted newest first for the full and range
 * queries. selectImage and selectTitle look up one column by date, and searchData matches a
 * substring of the title.
 */
package torleria.dailychinese.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MemoryDB {

	/**
	 * Log tag, the simple class name.
	 */
	public String TAG = getClass().getSimpleName();

	SQLiteDatabase database;
	String dbName = "MemoryDB";
	String createTable = "create table MemoryList (`UpdateDate` tinytext, `Title` tinytext, `TTS` longtext,`Image` longtext, primary key(`UpdateDate`));";
	boolean overlap = false;
	Context context;

	public MemoryDB(Context context) {
		this.context = context;
	}

	public void createDatabase() {

		database = context.openOrCreateDatabase(

		dbName, Context.MODE_PRIVATE, null);
	}

	public void createTable() {

		try {

			database.execSQL(createTable);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void insertData(Data data) {

		String sql = "select * from MemoryList;";
		overlap = false;

		Cursor result = database.rawQuery(sql, null);
		result.moveToFirst();

		while (!result.isAfterLast()) {

			if (data.getDate().equals(result.getString(0))) {
				overlap = true;
				break;
			}
			result.moveToNext();
		}
		result.close();

		// A new date is inserted; an existing date has its title, TTS and image replaced. Calling
		// twice with the same date leaves one row holding the second call's values.
		if (!overlap) {
			database.beginTransaction();
			try {

				sql = "insert into MemoryList (UpdateDate, Title,  TTS, Image) values (?,?,?,?);";
				database.execSQL(sql, new Object[] { data.getDate(),
						data.getTitle(), data.getTTS(), data.getImage() });
				database.setTransactionSuccessful();
				Log.d(TAG, "DB save success");
			} catch (Exception e) {

				e.printStackTrace();
			} finally {

				database.endTransaction();
			}
		} else {

			database.beginTransaction();
			try {

				sql = "update MemoryList set `Title`=?, `TTS`=?, `Image`=? where `UpdateDate`=?;";
				database.execSQL(sql, new Object[] { data.getTitle(),
						data.getTTS(), data.getImage(), data.getDate() });
				database.setTransactionSuccessful();
				Log.d(TAG, "DB update success");
			} catch (Exception e) {

				e.printStackTrace();
			} finally {

				database.endTransaction();
			}
		}
	}

	public Data[] selectData() {

		// The sort compares text, so it is chronological only for fixed-width, year-first strings
		// such as 1900-01-01.
		String sql = "select * from MemoryList order by `UpdateDate` desc;";
		int arrayCount = 0;

		Cursor result = database.rawQuery(sql, null);
		result.moveToFirst();
		while (!result.isAfterLast()) {

			arrayCount++;
			result.moveToNext();
		}

		Data[] data = new Data[arrayCount];
		arrayCount = 0;
		result.close();
		result = database.rawQuery(sql, null);
		result.moveToFirst();

		while (!result.isAfterLast()) {

			data[arrayCount] = new Data(result.getString(0),
					result.getString(1), result.getString(2),
					result.getString(3));
			result.moveToNext();
			arrayCount++;
		}

		result.close();

		return data;
	}

	public Data[] selectData(String today, String endDate) {

		// Both bounds are inclusive, with today as the upper and endDate as the lower:
		// "1900-01-10" and "1900-01-03" give the rows from the 3rd to the 10th, newest first.
		String sql = "select * from MemoryList where `UpdateDate` <= ?  and `UpdateDate` >= ? order by `UpdateDate` desc;";
		// String.valueOf turns a null argument into the text "null", which is then bound as the
		// value.
		String[] args = { String.valueOf(today), String.valueOf(endDate) };
		int arrayCount = 0;

		Cursor result = database.rawQuery(sql, args);
		result.moveToFirst();

		while (!result.isAfterLast()) {

			arrayCount++;
			result.moveToNext();
		}

		Data[] data = new Data[arrayCount];
		arrayCount = 0;
		result.close();
		result = database.rawQuery(sql, args);
		result.moveToFirst();

		while (!result.isAfterLast()) {

			data[arrayCount] = new Data(result.getString(0),
					result.getString(1), result.getString(2),
					result.getString(3));
			result.moveToNext();
			arrayCount++;
		}
		result.close();
		return data;
	}

	public String selectImage(String date) {

		String image = null;
		String sql = "select * from MemoryList where `UpdateDate` = ?";

		Cursor result = database.rawQuery(sql,
				new String[] { String.valueOf(date) });
		result.moveToFirst();

		// The primary key allows at most one match; with none, image stays null and null is
		// returned.
		while (!result.isAfterLast()) {

			image = result.getString(3);
			result.moveToNext();
		}
		result.close();

		return image;
	}

	public String selectTitle(String date) {

		String title = null;
		String sql = "select * from MemoryList where `UpdateDate` = ?";

		Cursor result = database.rawQuery(sql,
				new String[] { String.valueOf(date) });
		result.moveToFirst();

		while (!result.isAfterLast()) {

			title = result.getString(1);
			result.moveToNext();
		}
		result.close();

		return title;
	}

	public Data[] searchData(String text) {

		// The text is wrapped in % on both sides, so any title that contains it matches, and an
		// empty string matches every non-null title. A % or _ inside the text acts as a wildcard,
		// and SQLite's LIKE ignores ASCII case.
		String sql = "select * from MemoryList where `Title` like ?;";
		int arrayCount = 0;

		Cursor result = database.rawQuery(sql,
				new String[] { "%" + text + "%" });
		result.moveToFirst();

		while (!result.isAfterLast()) {

			arrayCount++;
			result.moveToNext();
		}

		Data[] search = new Data[arrayCount];
		arrayCount = 0;
		// The second pass rewinds the same cursor instead of running the query again.
		result.moveToFirst();

		while (!result.isAfterLast()) {

			search[arrayCount] = new Data(result.getString(0),
					result.getString(1), result.getString(2),
					result.getString(3));
			arrayCount++;
			result.moveToNext();
		}
		result.close();

		return search;
	}

	public boolean existData(String date) {

		boolean exist = false;
		String sql = "select * from MemoryList where `UpdateDate` = ?;";

		Cursor result = database.rawQuery(sql,
				new String[] { String.valueOf(date) });
		result.moveToFirst();

		while (!result.isAfterLast()) {

			// The query already filters by date; this check compares the key in Java as well.
			if (result.getString(0).equals(date)) {

				exist = true;
			}
			result.moveToNext();
		}
		result.close();

		return exist;
	}

	public SQLiteDatabase getDatabase() {

		return database;
	}

	public void Destroy() {

		database.close();
	}
}
