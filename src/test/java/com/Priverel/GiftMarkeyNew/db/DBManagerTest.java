package com.Priverel.GiftMarkeyNew.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	/** The queries and the GBK name column as AddressSubActivity reads them. */
	@Test
	public void citiesAndDistrictsHangUnderTheirParentCodes() throws Exception {
		DBManager dbm = new DBManager(RuntimeEnvironment.getApplication());
		dbm.openDatabase();
		SQLiteDatabase db = dbm.getDatabase();
		assertEquals("广州市 440100, 深圳市 440300", rows(db.rawQuery("select * from city where pcode=?", new String[] { "440000" })));
		assertEquals("东城区 110101, 西城区 110102, 朝阳区 110105, 海淀区 110108",
				rows(db.rawQuery("select * from district where pcode=?", new String[] { "110100" })));
		dbm.closeDatabase();
	}

	private static String rows(Cursor cursor) throws Exception {
		StringBuilder sb = new StringBuilder();
		while (cursor.moveToNext()) {
			sb.append(sb.length() > 0 ? ", " : "").append(new String(cursor.getBlob(2), "gbk"))
					.append(' ').append(cursor.getString(cursor.getColumnIndex("code")));
		}
		cursor.close();
		return sb.toString();
	}
}
