/*
 * Wraps a private SQLite database that holds favourite entries in one table keyed by date.
 * createDatabase and then createTable must be called before any other method, because they all use
 * the handle that createDatabase sets. Inserts and deletes run in transactions and show a toast;
 * lookups read every row and compare the date column in Java.
 */
package torleria.dailychinese.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import torleria.dailychinese.R;

public class FavoDB {

	SQLiteDatabase database;
	String dbName = "FavoDB";
	/**
	 * UpdateDate is the primary key, so there is at most one favourite per date.
	 */
	String createTable = "create table FavoList (`UpdateDate` tinytext, `Title` tinytext, `TTS` longtext,`Image` longtext, primary key(`UpdateDate`));";
	boolean overlap = false;
	Context context;

	public FavoDB(Context context) {
		this.context = context;
	}

	public void createDatabase() {

		database = context.openOrCreateDatabase(dbName,
				Context.MODE_PRIVATE, null);
	}

	public void createTable() {

		try {

			// Running this on an existing table throws; the catch prints the error and goes on, so
			// this can be called on every start.
			database.execSQL(createTable);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void insertData(Data dbData) {

		String sql = "select * from FavoList;";
		// The field outlives each call, so it is reset before every scan.
		overlap = false;
		Cursor result = database.rawQuery(sql, null);
		result.moveToFirst();

		while (!result.isAfterLast()) {

			// Column 0 is UpdateDate; on a match the insert is skipped, so the existing row stays
			// and no toast is shown.
			if (dbData.getDate().equals(result.getString(0))) {
				overlap = true;
				break;
			}
			result.moveToNext();
		}
		result.close();

		if (!overlap) {
			database.beginTransaction();
			try {

				sql = "insert into FavoList (UpdateDate, Title,  TTS, Image) values (?,?,?,?);";
				database.execSQL(sql, new Object[] { dbData.getDate(),
						dbData.getTitle(), dbData.getTTS(), dbData.getImage() });
				// endTransaction in the finally block commits only when this was reached; an
				// exception before it rolls the insert back.
				database.setTransactionSuccessful();
				Toast.makeText(context,
						context.getString(R.string.favoSaveMessage),
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {

				e.printStackTrace();
			} finally {

				database.endTransaction();
			}
		}
	}

	public Data[] selectData() {

		String sql = "select * from FavoList;";
		// Two passes: the first counts rows to size the array, and the second re-queries to fill
		// it. An empty table gives a zero-length array.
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

	public void deleteData(String date) {

		database.beginTransaction();

		try {

			String sql = "delete from FavoList where UpdateDate = ?;";
			// A date with no row still commits and shows the delete toast.
			database.execSQL(sql, new Object[] { date });
			database.setTransactionSuccessful();
			Toast.makeText(context,
					context.getString(R.string.favoDeleteMessage),
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {

			database.endTransaction();
		}
	}

	public boolean existData(String date) {

		boolean exist = false;
		String sql = "select * from FavoList;";

		Cursor result = database.rawQuery(sql, null);
		result.moveToFirst();
		while (!result.isAfterLast()) {

			if (date.equals(result.getString(0))) {

				exist = true;
				break;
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

		// After this the handle is closed, and createDatabase must run again before any other
		// call.
		database.close();
	}
}
