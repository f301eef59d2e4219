/*
 * Defines the SQLite file database.db at schema version 4, which has one table, tb_transaction,
 * for card transaction rows. onCreate builds the full current schema in one statement. onUpgrade
 * instead adds columns to an existing table step by step, starting from version 2 or 3.
 */
package com.braridex.hrtpayment.SQLiteDBOpenHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库操作类
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	public static final String TAG = DBOpenHelper.class.getName();

	public static final String DATABASE_NAME = "database.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, so a
	 * matching step must be added there.
	 */
	public static final int version = 4;

	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Fresh installs get every column at once, including the ones the upgrade steps add, so a
		// new install and an upgraded one end with the same columns.
		db.execSQL("create table tb_transaction (_id integer primary key autoincrement, _pan varchar(19),_type int,_mid varchar(15),_tid varchar(20), _batch_num int," +
				"_stan_num int,_time varchar(20),_rrn varchar(12),_ppprovalcode varchar(6)," +
				"_amt int,_inv_num int, _voided int, _card_type varchar(30), _exp_date varchar(5),  _memberid varchar(50),  _transcode varchar(50),_cardholdername  varchar(20)," +
				"_newMid  varchar(20),_newTid varchar(20),_newMerchantName varchar(20))");
		Log.v("TAG", "create Database  success!");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// From version 2 both steps run in order, so the version 3 column is added before the
		// version 4 ones. Any other old version gets no change.
		if(oldVersion == 2){
			from2to3(db);
			from3to4(db);
		}else if(oldVersion == 3){
			from3to4(db);
		}
	}

	private void from2to3(SQLiteDatabase db){
		System.out.println("from 2  to 3");
		db.execSQL("alter table tb_transaction add  _cardholdername  varchar(20);");
	}


	/**
	 * Rows that exist before this step hold null in the three new columns, and getInfoByStanNum
	 * falls back to _mid, _tid and a stored parameter when it reads them.
	 */
	private void from3to4(SQLiteDatabase db){
		System.out.println("from 3  to 4");
		db.execSQL("alter table tb_transaction add  _newMid  varchar(20);");
		db.execSQL("alter table tb_transaction add  _newTid varchar(20);");
		db.execSQL("alter table tb_transaction add  _newMerchantName varchar(20);");
	}
}
