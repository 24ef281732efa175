package com.Priverel.GiftMarkeyNew.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.Priverel.GiftMarkeyNew.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * The region database (tables province, city, district: _id, code, name, pcode; the name is kept
 * as GBK bytes). It is built on first open from res/raw/region.txt, one "code name" a line in the
 * national code scheme: xx0000 a province, xxxx00 a city, else a district, each under the code of
 * its first two or four digits.
 */
public class DBManager {
	public static final String DB_NAME = "region.db";
	private Context context;
	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
	}

	public void openDatabase() {
		database = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table province (_id integer primary key, code text, name blob)");
				db.execSQL("create table city (_id integer primary key, code text, name blob, pcode text)");
				db.execSQL("create table district (_id integer primary key, code text, name blob, pcode text)");
				fill(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	private void fill(SQLiteDatabase db) {
		SQLiteStatement province = db.compileStatement("insert into province (code, name) values (?, ?)");
		SQLiteStatement city = db.compileStatement("insert into city (code, name, pcode) values (?, ?, ?)");
		SQLiteStatement district = db.compileStatement("insert into district (code, name, pcode) values (?, ?, ?)");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.region), Charset.forName("UTF-8")));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] item = line.split(" ");
				String code = item[0];
				SQLiteStatement insert;
				if (code.endsWith("0000")) {
					insert = province;
				} else if (code.endsWith("00")) {
					insert = city;
					insert.bindString(3, code.substring(0, 2) + "0000");
				} else {
					insert = district;
					insert.bindString(3, code.substring(0, 4) + "00");
				}
				insert.bindString(1, code);
				insert.bindBlob(2, item[1].getBytes(Charset.forName("GBK")));
				insert.executeInsert();
			}
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void closeDatabase() {
		database.close();
	}
}
