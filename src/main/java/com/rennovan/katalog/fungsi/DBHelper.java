/*
 * Keeps the app's local SQLite store as a SQLiteOpenHelper subclass with seven tables: levels,
 * books, notifications, notification timing, device profile, prices and comments. The helper
 * creates and seeds these tables on first open, and drops and rebuilds them whenever db_version
 * rises. Callers use the public column-name constants together with the add_, del_, Update and get
 * methods. Most methods fetch a database from the helper, run one statement and close it again.
 * Reads mostly return a single value as a String, with "" when no row matched. The katalog and
 * harga tables are tied only by matching kode_buku, thn_katalog and jenjang_id values, and
 * DelHarga and the numbering queries rely on that.
 */
package com.rennovan.katalog.fungsi;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.rennovan.katalog.Katalog_Kolom_Tampung;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * File name in the app's databases directory; a different name makes the helper open a new,
	 * empty file and run onCreate there.
	 */
	private static final String db_name 		= "e_katalog.db";
	/**
	 * The helper compares this number with the one stored in the file, and any higher value runs
	 * onUpgrade. Here that wipes every table, so raising it deletes downloaded books, prices,
	 * notifications, comments and the device row on every installed copy.
	 */
	private static final int db_version 		= 27; //increment every time database changes 
	
	//kolom tabel jenjang
	public static final String TABLE_JENJANG	= "tb_jenjang";
	/**
	 * Every table names its autoincrement key column idx, so TJ_ID, TK_ID, TN_ID and the other
	 * *_ID key constants hold the same string.
	 */
	public static final String TJ_ID			= "idx";
	public static final String TJ_JENJANG_ID	= "jenjang_id";
	public static final String TJ_DESKRIPSI		= "deskripsi";
	
	//kolom tabel katalog
  	
  	public static final String TABLE_KATALOG 	= "tb_katalog";
  	public static final String TK_ID 			= "idx"; 
  	public static final String TK_KODE_BUKU 	= "kode_buku"; 
  	public static final String TK_ISBN 			= "isbn"; 
  	public static final String TK_JUDUL 		= "judul";
  	public static final String TK_PENGARANG 	= "pengarang";
  	public static final String TK_SINOPSIS 		= "sinopsis";
  	public static final String TK_SINOPSIS_HTML = "sinopsis_html";
  	public static final String TK_LEBAR 		= "lebar";
  	public static final String TK_TINGGI 		= "tinggi";
  	public static final String TK_WARNA 		= "warna";
  	public static final String TK_BERAT 		= "berat";
  	public static final String TK_TEBAL 		= "tebal";
  	public static final String TK_JML_HALAMAN 	= "jml_halaman";
	public static final String TK_THN_KATALOG 	= "thn_katalog";
	public static final String TK_THN_TERBIT 	= "thn_terbit";
	public static final String TK_HARGA 		= "harga";
	public static final String TK_KERTAS_ID 	= "kertas_id";
	public static final String TK_JENJANG 		= "jenjang";
	/**
	 * Holds the level code, such as 'SD', that counts, numbering and deletes filter on. For the
	 * EMIR and EFK groups (and ESN in searches), the code is matched against brand instead.
	 */
	public static final String TK_JENJANG_ID 	= "jenjang_id";
	public static final String TK_BSTUDI_ID 	= "bstudi_id";
	public static final String TK_COVER 		= "cover";
	public static final String TK_NO_URUT 		= "no_urut";
	public static final String TK_TGL_TERBIT 	= "tgl_terbit";
	public static final String TK_BRAND 		= "brand";
	
	//kolom tabel notification
  	
  	public static final String TABLE_NOTIF 		= "tb_notif";
  	public static final String TN_ID 			= "idx"; 
  	public static final String TN_NO_URUT 		= "no_urut"; 
  	public static final String TN_PESAN 		= "pesan"; 
  	public static final String TN_TGL 			= "tgl";
  	public static final String TN_TITLE	 	= "title";
  	public static final String TN_PESAN_HTML 	= "pesan_html";
  	public static final String TN_STATUS 		= "status";
  	
  	//untuk setting notification
  	public static final String TABLE_NOTIF_SETTING 		= "tb_notif_setting";
  	public static final String TNS_ID 			= "idx"; 
  	public static final String TNS_MENIT 		= "menit"; 
  	public static final String TNS_DETIK 		= "detik"; 
  	
  	//untuk semua user device profile
  	
  	public static final String TABLE_DEVICE 	= "tb_device";
  	public static final String TD_ID 			= "idx"; 
  	public static final String TD_IMEI		 	= "imei"; 
  	public static final String TD_LAT 			= "lat";
  	public static final String TD_LON 			= "lon";
  	public static final String TD_MODEL 		= "model";
  	public static final String TD_SDK 			= "sdk_version";
  	public static final String TD_OS_VERSION 	= "os_version";
  	public static final String TD_OS_NAME 		= "os_name";
  	public static final String TD_GMAIL 		= "gmail";
  	public static final String TD_STATUS 		= "status";
  	// 0 : belum update
  	// 1 : sudah di update
  	
  	//daftar harga
  	public static final String TABLE_HARGA		= "tb_harga";
	public static final String TH_ID			= "idx";
	public static final String TH_NO_URUT		= "no_urut";
	public static final String TH_KODE_BUKU		= "kode_buku";
	public static final String TH_THN_KATALOG	= "thn_katalog";
	public static final String TH_HARGA		= "harga";
	public static final String TH_JENJANG_ID	= "jenjang_id";
	public static final String TH_BRAND			= "brand";
	
	//komentar
	public static final String TABLE_COMMENT	= "tb_comment";
	public static final String TC_ID			= "idx";
	public static final String TC_SUBJEK		= "subjek";
	public static final String TC_PESAN 		= "pesan";
	public static final String TC_REPLY 		= "reply";
	public static final String TC_KET 			= "ket";
	public static final String TC_EMAIL			= "email";
	public static final String TC_TGL			= "tgl";
	public static final String TC_STATUS		= "status";
	// 0 : belum di baca
	// 1 : sudah di baca
	
  	private SQLiteDatabase myDataBase; 
  //create table jenjang buku 
    private static final String db_create_jenjang =
    	"create table " + TABLE_JENJANG + "(" + TJ_ID
    		+ " integer primary key autoincrement, "+ TJ_JENJANG_ID +" varchar(25) not null, "+
    		TJ_DESKRIPSI +" TEXT ); ";
    
    //create table buku katalog 
    private static final String db_create_katalog =
    	"create table " + TABLE_KATALOG + "(" + TK_ID
    		+ " integer primary key autoincrement, "+ 
    		TK_KODE_BUKU +" varchar(25), "+
    		TK_ISBN +" varchar(30), "+ 
    		TK_JUDUL +" varchar(100), "+
    		TK_PENGARANG +" varchar(100), "+
    		TK_SINOPSIS +" TEXT, "+
    		TK_SINOPSIS_HTML +" TEXT, "+
    		TK_LEBAR +" integer, " + 
    		TK_TINGGI +" integer, "+ 
    		TK_WARNA +" varchar(75), " + 
    		TK_BERAT +" varchar(10), " + 
    		TK_TEBAL +" varchar(10), " + 
    		TK_JML_HALAMAN +" integer, "+
    		TK_THN_KATALOG +" varchar(4), "+
    		TK_THN_TERBIT +" varchar(4), " + 
    		TK_HARGA +" integer, " + 
    		TK_KERTAS_ID +" varchar(75), "+
    		TK_JENJANG  +" varchar(15), " + 
    		TK_JENJANG_ID  +" varchar(100), " + 
    		TK_BSTUDI_ID  +" varchar(100), " + 
    		TK_COVER  +" varchar(150), " + 
    		TK_NO_URUT  +" integer, " + 
    		TK_TGL_TERBIT  +" date, " +
    		TK_BRAND + " varchar(50) ); ";
    		
    //create table notification 
    private static final String db_create_notif =
    	"create table " + TABLE_NOTIF + "(" + TN_ID
    		+ " integer primary key autoincrement, "+ 
    		TN_NO_URUT +" integer, "+ 
    		TN_PESAN +" TEXT, " + 
    		TN_TGL +" varchar(15), " +
    		TN_TITLE +" TEXT, " +
    		TN_PESAN_HTML +" TEXT, " +
    		TN_STATUS +" varchar(15) ); ";
    
    /**
     * Settings table for the notification interval in minutes and seconds. onCreate inserts one
     * row and UpdateNotifSetting rewrites all rows, so the readers see that seeded row as long as
     * nothing else inserts here.
     */
    private static final String db_create_notif_setting =
    	"create table " + TABLE_NOTIF_SETTING + "(" + TNS_ID + " integer primary key autoincrement, "
    	+ TNS_MENIT +" integer, "+ 
    	TNS_DETIK +" integer ); ";
    
    /**
     * Device profile table. Declared lengths such as varchar(15) are not enforced by SQLite, so
     * longer values are stored as given.
     */
    private static final String db_create_device =
    	"create table " + TABLE_DEVICE + "(" + TD_ID
    		+ " integer primary key autoincrement, "
    		+ TD_IMEI +" varchar(15)\t, "
    		+ TD_LAT +" varchar(15), "
    		+ TD_LON +" varchar(15), "
    		+ TD_MODEL +" varchar(50), "
    		+ TD_SDK +" varchar(5), "
    		+ TD_OS_VERSION +" varchar(10), "
    		+ TD_OS_NAME +" varchar(20), "
    		+ TD_GMAIL +" varchar(50), "
    		+ TD_STATUS +" varchar(5) ); ";
    
    /**
     * Price rows are matched to books by kode_buku, thn_katalog and jenjang_id values only; no
     * foreign key ties them to tb_katalog, so deleting books leaves their prices.
     */
    private static final String db_create_harga =
    	"create table " 
    	+ TABLE_HARGA + "(" + TH_ID + " integer primary key autoincrement, "
    	+ TH_NO_URUT +" integer, "
    	+ TH_KODE_BUKU +" varchar(25), "
    	+ TH_THN_KATALOG +" varchar(4), "
    	+ TH_HARGA +" integer, "
    	+ TH_JENJANG_ID +" varchar(15), "
    	+ TH_BRAND +" varchar(15) ); ";
    
    /**
     * Comment rows; add_comment starts status at '0' and UpdateStatusComment changes it.
     */
    private static final String db_create_comment =
    	"create table " 
    	+ TABLE_COMMENT + "(" + TC_ID + " integer primary key autoincrement, "
    	+ TC_SUBJEK +" varchar(100), "
    	+ TC_PESAN +" TEXT , "
    	+ TC_REPLY +" TEXT, "
    	+ TC_KET +" TEXT, "
    	+ TC_EMAIL +" varchar(100), "
    	+ TC_TGL +" datetime, "
    	+ TC_STATUS +" varchar(10) ); ";
        
	
	/**
	 * A null CursorFactory selects the default cursors. Nothing is opened here; the file is
	 * created or upgraded on the first getReadableDatabase or getWritableDatabase call.
	 */
	public DBHelper(Context applicationcontext) {
		super(applicationcontext, db_name, null, db_version);
	}

//onCreate for creation
	@Override
	public void onCreate(SQLiteDatabase database) {
		// The helper runs this inside a transaction when the file has no schema yet, so a failing
		// statement leaves no partial set of tables.
		database.execSQL(db_create_jenjang);
		database.execSQL(db_create_katalog);
		database.execSQL(db_create_notif);
		database.execSQL(db_create_notif_setting);
		database.execSQL(db_create_device);		
		database.execSQL(db_create_harga);
		database.execSQL(db_create_comment);
		
		// The two arrays are parallel, so index i pairs a code with its description; for example,
		// i=2 gives ('SD', 'Buku SD'). The loop bound comes from the code array, so a code added
		// without a matching description throws ArrayIndexOutOfBoundsException.
		String[] daftar_jenjang_ID = new String[] {	"ANAK","TK","SD","SMP","SMA", "SMK","PERTI", "UMUM", "EMIR", "EFK", "ESN" };
  		String[] daftar_jenjang_Deskripsi= new String[] {	"Buku Anak","Buku TK","Buku SD","Buku SMP","Buku SMA", "Buku SMK","Perguruan Tinggi", "Buku Umum", "Buku Emir", "Rennovan For Kids", "Buku Esensi" };
  		for(int i=0; i<daftar_jenjang_ID.length; i++)
        {
  	       	// The values are fixed literals spliced into the SQL inside single quotes. A
  	       	// description containing a quote would end the string early and make the insert fail.
  	       	database.execSQL("insert into "+ TABLE_JENJANG 
  					+ " (jenjang_id, deskripsi) " +
  					" values('"+daftar_jenjang_ID[i]+"', '"+daftar_jenjang_Deskripsi[i]+"'" +
  							");");
        }
  		
  		// Seeds the only settings row with 0 minutes and 10 seconds; getMenit and getDetik read
  		// these back as "0" and "10".
  		database.execSQL("insert into "+ TABLE_NOTIF_SETTING 
  					+ " (menit,detik) " +
  					" values('0','10'" +
  							");");
  		
	}

	
	//onUpdate when change version, here deleting everything
	@Override
	public void onUpgrade(SQLiteDatabase database, int version_old, int current_version) {
		// Runs for any rise of db_version, for example 26 to 27, without looking at which versions
		// are involved. Every table is dropped and onCreate rebuilds and reseeds them, so the
		// level list and the 0/10 interval return to their defaults.
		Log.w(DBHelper.class.getName(), "Upgrading database from version " + version_old + " to " + current_version + ", which will destroy all old data");
		// IF EXISTS lets the drop succeed on a file that never had one of these tables.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_KATALOG);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_JENJANG);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIF);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIF_SETTING);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_DEVICE);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_HARGA);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_COMMENT);
		onCreate(database);
	}
	
	/**
	 * All 23 arguments bind in the column order written in the statement, so their order must
	 * match it; dt fills tgl_terbit, kertas fills kertas_id and studi fills bstudi_id. Numeric
	 * columns such as lebar, harga and no_urut receive text, which SQLite's integer affinity
	 * stores as a number when it looks like one, so '21' becomes 21.
	 */
	public void add_katalog(String kode_buku,String isbn,String judul,String pengarang,String sinopsis,String sinopsis_html,
    		String lebar,String tinggi,String warna,String berat,String tebal,String jml_halaman,
    		String thn_katalog,String thn_terbit,String harga,String kertas,String jenjang, String jenjang_id, String studi, String cover, String no_urut, String dt, String brand)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("insert into "+ TABLE_KATALOG 
				+ " (kode_buku, isbn, judul, pengarang, sinopsis, sinopsis_html, lebar, tinggi, warna, berat, tebal, jml_halaman, thn_katalog, thn_terbit, harga, kertas_id, jenjang, jenjang_id,bstudi_id, cover, no_urut, tgl_terbit, brand) " +
				" values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
				new Object[] {kode_buku, isbn, judul, pengarang, sinopsis, sinopsis_html, lebar,
						tinggi, warna, berat, tebal, jml_halaman, thn_katalog,
								thn_terbit, harga, kertas, jenjang, jenjang_id, studi, cover, no_urut, dt, brand});
		db.close(); 
    }
	
	/**
	 * Empties the book table but leaves tb_harga, so prices for removed books stay until DelHarga
	 * or del_allHarga runs.
	 */
	public void del_katalog()
    {
    	SQLiteDatabase db = this.getReadableDatabase();
		db.execSQL("DELETE FROM " + TABLE_KATALOG);
		db.close(); 
    }
	
	public void del_katalogbyJenjangTahun(String jenjangId, String tahun)
    {
		// For EMIR and EFK the code is matched on brand rather than jenjang_id. ('EMIR', year)
		// deletes rows whose brand is 'EMIR', while ('SD', year) uses jenjang_id. The column name
		// comes from two fixed strings and only the values are bound.
		String kol = "jenjang_id";
		if(jenjangId.equals("EMIR") || jenjangId.equals("EFK"))
		{
			kol = "brand";
		}
    	SQLiteDatabase db = this.getReadableDatabase();
		db.execSQL("DELETE FROM " + TABLE_KATALOG + " where "+kol+"=? and thn_katalog=?", new Object[] {jenjangId, tahun});
		db.close(); 
    }
	
	/**
	 * Returns cover from the first row with this book code, or "" when none matches. If several
	 * rows share a kode_buku, the query does not fix which one comes first.
	 */
	public String getCover(String kode_buku) {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		try{
	    cursor = db.rawQuery("SELECT " + TK_COVER
	      + " FROM " + TABLE_KATALOG+" where "+TK_KODE_BUKU+" =?", new String[] {kode_buku});
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex(TK_COVER));
	        }
	    cursor.close();
		db.close();
		}finally{cursor.close();}
		return result;
	}
	
	/**
	 * Looks up the seeded 'ESN' level and returns its idx as text, or "" when the row is missing.
	 * On a freshly created file this is "11", since ESN is the eleventh seed insert.
	 */
	public String cekEsensi() {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		try{
	    cursor = db.rawQuery("SELECT * "
	      + " FROM " + TABLE_JENJANG+" where "+TJ_JENJANG_ID+"=? ", new String[] {"ESN"});
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex(TJ_ID));
	        }
	    cursor.close();
		db.close();
		}finally{cursor.close();}
		return result;
	}
	
	/**
	 * MAX always yields one row, so the count check passes even with no books. When the level has
	 * no books, MAX is NULL and the method returns null rather than "". For example, no_urut
	 * values 3, 7 and 5 for 'SD' give "7".
	 */
	public String getLastNumber(String jenjang) {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		try{
	    cursor = db.rawQuery("SELECT MAX("+TK_NO_URUT+") AS urut"
	      + " FROM " + TABLE_KATALOG+" where "+TK_JENJANG_ID+"=? ", new String[] {jenjang});
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex("urut"));
	        }
	    cursor.close();
		db.close();
		}finally{cursor.close();}
		return result;
	}
	
	/**
	 * Works as an existence test on the price list. The WHERE already fixes the year, so DISTINCT
	 * leaves at most one row, and the result is either the same tahun string or "" when no price
	 * row has that year.
	 */
	public String cekTahunKatalog(String tahun) {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		try{
	    cursor = db.rawQuery("SELECT DISTINCT("+TH_THN_KATALOG+") AS tahun"
	      + " FROM " + TABLE_HARGA+" where "+TH_THN_KATALOG+"=? ", new String[] {tahun});
	        if (cursor.moveToFirst()) {
		        do {
	            result = cursor.getString(cursor.getColumnIndex("tahun"));
		        } while (cursor.moveToNext());
	        }
	    cursor.close();
		db.close();
		}finally{cursor.close();}
		return result;
	}
	
	/**
	 * count(*) always returns one row, so the result is a number as text, "0" when the level has
	 * no books. The level is always matched on jenjang_id here, even for brand-based groups.
	 */
	public String getCountData(String jenjang) {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		try{
	    cursor = db.rawQuery("SELECT count(*) as jum" 
	      + " FROM " + TABLE_KATALOG+" where "+TK_JENJANG_ID+"=?", new String[] {jenjang});
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex("jum"));
	        }
	    cursor.close();
		db.close();
		}finally{db.close();cursor.close();}
		return result;
	}
	
	
	/**
	 * Same as getCountData but also restricted to one catalog year, so 'SD' with a year that has
	 * no rows gives "0".
	 */
	public String getCountDataKatalog(String jenjang,String thn) {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		try{
	    cursor = db.rawQuery("SELECT count(*) as jum" 
	      + " FROM " + TABLE_KATALOG+" where "+TK_JENJANG_ID+"=? and thn_katalog=?", new String[] {jenjang, thn});
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex("jum"));
	        }
	    cursor.close();
		db.close();
		}finally{db.close();cursor.close();}
		return result;
	}
	
	public String getCountDataKatalog2(String jenjang,String thn,String search) {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		String kol = "jenjang_id";
		// EMIR, EFK and ESN are matched on brand here, one more code than
		// del_katalogbyJenjangTahun switches.
		if(jenjang.equals("EMIR") || jenjang.equals("EFK") || jenjang.equals("ESN"))
		{
			kol = "brand";
		}
		try
		{
			// Counts books of the group in which the term appears anywhere in title, code, ISBN or
			// author; SQLite's LIKE ignores ASCII case, so 'mat' also matches 'Matematika'. An
			// empty search gives '%%', which matches any non-null value, so every book of the
			// group with one of those fields set is counted. A % or _ in the search still acts as
			// a wildcard.
			String SQL = "SELECT count(a.idx) as jum" 
		      + " FROM " + TABLE_KATALOG+" a where " +
		     		" a."+kol+"=? and " +
		     		" (" +
		     			" a.judul like ? or " +
		     			" a.kode_buku like ? or " +
		     			" a.isbn like ? or " +
		     			" a.pengarang like ? " +
		     				") ";
			// kata pencarian dikirim sebagai parameter agar tanda kutip tidak merusak query
			String pola = "%"+search+"%";
		    cursor = db.rawQuery(SQL, new String[] {jenjang, pola, pola, pola, pola});
	        if (cursor.getCount() > 0) 
	        {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex("jum"));
	        }
		    cursor.close();
			db.close();
		}finally{db.close();cursor.close();}
		return result;
	}
	
	
	/**
	 * Takes no filter argument, yet returns only rows with jenjang_id 'SD', sorted by title
	 * ascending. It fills just Id, Title and Jenjang of each holder, and an empty table gives an
	 * empty list.
	 */
	public ArrayList<Katalog_Kolom_Tampung> getAllBuku() {
		ArrayList<Katalog_Kolom_Tampung> listItems = new ArrayList<Katalog_Kolom_Tampung>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * from " + TABLE_KATALOG +" where "+TK_JENJANG_ID+"='SD' order by "+TK_JUDUL+" asc", new String[] {});
		if (cursor.moveToFirst()) {
			do {
				Katalog_Kolom_Tampung note = new Katalog_Kolom_Tampung();
				note.Id=cursor.getInt(cursor.getColumnIndex(TK_ID));
				note.Title = cursor.getString(cursor.getColumnIndex(TK_JUDUL));
				note.Jenjang = cursor.getString(cursor.getColumnIndex(TK_JENJANG));
				listItems.add(note);

			} while (cursor.moveToNext());
		}
		cursor.close();
		return listItems;
	}


	/**
	 * The id is a long, so concatenating it can only put a number into the SQL. Because idx is the
	 * primary key, at most one row is removed.
	 */
	public void deleteBukuById(long id) {
		SQLiteDatabase db = this.getReadableDatabase();
		String rowId =String.valueOf(id);
		db.execSQL("DELETE FROM "+TABLE_KATALOG+" WHERE "+TK_ID+"=" + id);
		
	}
	
	/** notification **/
	
	public void del_notif()
    {
    	SQLiteDatabase db = this.getReadableDatabase();
		db.execSQL("DELETE FROM " + TABLE_NOTIF);
		db.close(); 
    }
	
	/**
	 * Keeps the row and only changes status from the '0' that add_notif writes to '1'; no method
	 * here reads status back.
	 */
	public void del_notifbyId(String id)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("Update "+TABLE_NOTIF+" set "+TN_STATUS+"='1' where "+TN_ID+"=?", new Object[] {id});
		db.close(); 
    }
	
	/**
	 * Returns no_urut of the row with the highest idx, which is the last inserted notification,
	 * not necessarily the largest no_urut; "" when the table is empty.
	 */
	public String getLastNumberNotif() {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		try{
	    cursor = db.rawQuery("SELECT "+TN_NO_URUT+" "
	      + "FROM " + TABLE_NOTIF+" order by "+TN_ID+" desc limit 1", new String[] {});
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex(TN_NO_URUT));
	        }
	    cursor.close();
		db.close();
		}finally{cursor.close();}
		return result;
	}
	
	/**
	 * tgl is stored as given in a datetime column, so its text format decides how values compare
	 * and sort; status starts at '0'.
	 */
	public void add_comment(String subjek,String pesan,String tgl,String email)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("insert into "+ TABLE_COMMENT 
				+ " (subjek, pesan, tgl, email, status) " +
				" values(?,?, ?, ?,'0');", new Object[] {subjek, pesan, tgl, email});
		db.close(); 
    }
	
	/**
	 * Removes one comment by its idx; an id matching no row deletes nothing without error.
	 */
	public void del_comment(String id)
    {
    	SQLiteDatabase db = this.getReadableDatabase();
		db.execSQL("DELETE FROM " + TABLE_COMMENT + " where "+TC_ID+"=? ", new Object[] {id});
		db.close(); 
    }
	
	/**
	 * Marks one comment with status '1'. Unlike most methods here, it does not close the database
	 * afterwards.
	 */
	public void UpdateStatusComment(String id)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("Update "+TABLE_COMMENT+" set "+TC_STATUS+"='1' where "+TC_ID+"= ?", new Object[] {id});
    }
	
	/**
	 * No WHERE clause, so every device row receives the new gmail value, though getDevGmail reads
	 * only the first row.
	 */
	public void UpdateEmail(String email)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("Update "+TABLE_DEVICE+" set "+TD_GMAIL+"=? ", new Object[] {email});
    }
	
	/**
	 * getLastNumberNotif returns no_urut of the last inserted row. Inserting notifications out of
	 * no_urut order therefore makes it report a number lower than the largest stored.
	 */
	public void add_notif(String no_urut,String pesan, String tgl, String title, String pesan_html)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("insert into "+ TABLE_NOTIF 
				+ " (no_urut, pesan, tgl, title, pesan_html, status) " +
				" values(?, ?, ?, ?, ?, '0');", new Object[] {no_urut, pesan, tgl, title, pesan_html});
		db.close(); 
    }
	
	/**
	 * Updates every row of the settings table, which holds only the row seeded by onCreate.
	 */
	public void UpdateNotifSetting(String menit,String detik)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("Update "+TABLE_NOTIF_SETTING+" set "+TNS_MENIT+"=?, "+TNS_DETIK+"=?", new Object[] {menit, detik});
    }
	
	/**
	 * Reads minutes from the first row returned, "0" on a fresh database, or "" if the table is
	 * empty.
	 */
	public String getMenit() {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		try{
	    cursor = db.rawQuery("SELECT "+TNS_MENIT+" FROM " + TABLE_NOTIF_SETTING, new String[] {});
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex(TNS_MENIT));
	        }
	    cursor.close();
		db.close();
		}finally{cursor.close();}
		return result;
	}
	
	/**
	 * Reads seconds the same way as getMenit, "10" on a fresh database.
	 */
	public String getDetik() {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		try{
	    cursor = db.rawQuery("SELECT "+TNS_DETIK+" FROM " + TABLE_NOTIF_SETTING, new String[] {});
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex(TNS_DETIK));
	        }
	    cursor.close();
		db.close();
		}finally{cursor.close();}
		return result;
	}
	
	/**
	 * Closes the field handle when it is set, then lets the helper close its own connection. The
	 * next get...Database call reopens the file.
	 */
	@Override
	public synchronized void close() {
        if (myDataBase != null)
        	myDataBase.close();
        super.close();
	}
	
	/**
	 * Each call appends a row with status '0'. The getDev getters read only the row with the
	 * lowest idx, so values from a later call are never returned by them.
	 */
	public void add_device(String imei, String lat, String lon, String model, String sdk, String os_version, String os_name,String gmail)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("insert into "+ TABLE_DEVICE 
				+ " (imei, lat, lon, model, sdk_version, os_version, os_name, gmail, status) " +
				" values(?, ?, ?, ?, ?, ?, ?, ?, '0');", new Object[] {imei, lat, lon, model, sdk, os_version, os_name, gmail});
		db.close(); 
    }
	
	/**
	 * Sets status '1' on every device row at once.
	 */
	public void UpdateDevice()
    {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("Update "+TABLE_DEVICE+" set "+TD_STATUS+"='1'");
    }
	
	/**
	 * This and the following getDev methods share one pattern: read one column of the device row
	 * with the lowest idx, or return "" when the table is empty.
	 */
	public String getDevImei() {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		try{
	    cursor = db.rawQuery("SELECT "+TD_IMEI+" FROM " + TABLE_DEVICE +" order by "+TD_ID+" asc limit 1 ", new String[] {});
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex(TD_IMEI));
	        }
	    cursor.close();
		db.close();
		}finally {db.close();cursor.close();}
		return result;
	}
	
	public String getDevLat() {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		// Keeping the column name in kol makes the SELECT list and getColumnIndex use the same
		// string.
		String kol = TD_LAT;
		try{
	    cursor = db.rawQuery("SELECT "+kol+" FROM " + TABLE_DEVICE+" order by "+TD_ID+" asc limit 1 ", new String[] {});
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex(kol));
	        }
	    cursor.close();
		db.close();
		}finally {db.close();cursor.close();}
		return result;
	}
	
	public String getDevLon() {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		String kol = TD_LON;
		try{
	    cursor = db.rawQuery("SELECT "+kol+" FROM " + TABLE_DEVICE + "  order by "+TD_ID+" asc limit 1", new String[] {});
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex(kol));
	        }
	    cursor.close();
		db.close();
		}finally {db.close();cursor.close();}
		return result;
	}
	
	public String getDevModel() {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		String kol = TD_MODEL;
		try{
	    cursor = db.rawQuery("SELECT "+kol+" FROM " + TABLE_DEVICE+" order by "+TD_ID+" asc  limit 1 ", new String[] {});
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex(kol));
	        }
	    cursor.close();
		db.close();
		}finally {db.close();cursor.close();}
		return result;
	}
	
	public String getDevSDK() {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		String kol = TD_SDK;
		try{
	    cursor = db.rawQuery("SELECT "+kol+" FROM " + TABLE_DEVICE+" order by "+TD_ID+" asc  limit 1", new String[] {});
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex(kol));
	        }
	    cursor.close();
		db.close();
		}finally {db.close();cursor.close();}
		return result;
	}
	
	public String getDevOSName() {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		String kol = TD_OS_NAME;
		try{
	    cursor = db.rawQuery("SELECT "+kol+" FROM " + TABLE_DEVICE +" order by "+TD_ID+" asc  limit 1", new String[] {});
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex(kol));
	        }
	    cursor.close();
		db.close();
		}finally {db.close();cursor.close();}
		return result;
	}
	
	public String getDevOSVersion() {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		String kol = TD_OS_VERSION;
		try{
	    cursor = db.rawQuery("SELECT "+kol+" FROM " + TABLE_DEVICE+" order by "+TD_ID+" asc  limit 1", new String[] {});
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex(kol));
	        }
	    cursor.close();
		db.close();
		}finally {db.close();cursor.close();}
		return result;
	}
	
	public String getDevGmail() {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		String kol = TD_GMAIL;
		try{
	    cursor = db.rawQuery("SELECT "+kol+" FROM " + TABLE_DEVICE+" order by "+TD_ID+" asc limit 1 ", new String[] {});
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex(kol));
	        }
	    cursor.close();
		db.close();
		}finally {db.close();cursor.close();}
		return result;
	}
	
	public String getDevStatus() {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		String kol = TD_STATUS;
		try{
	    cursor = db.rawQuery("SELECT "+kol+" FROM " + TABLE_DEVICE + "  order by "+TD_ID+" asc limit 1", new String[] {});
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex(kol));
	        }
	    cursor.close();
		db.close();
		}finally {db.close();cursor.close();}
		return result;
	}
	
	/**
	 * Returns the number of device rows as text, "0" before add_device has ever run.
	 */
	public String getCountDevice() {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		try{
	    cursor = db.rawQuery("SELECT count(*) as jum" 
	      + " FROM " + TABLE_DEVICE, new String[] {});
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex("jum"));
	        }
	    cursor.close();
		db.close();
		}finally{db.close();cursor.close();}
		return result;
	}
	
	/**
	 * jenjang fills jenjang_id, and harga and no_urut go into integer columns, stored as numbers
	 * when the text is numeric.
	 */
	public void add_harga(String no_urut,String kode_buku,String thn_katalog,String harga, String jenjang, String brand)
    {
    	SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("insert into "+ TABLE_HARGA 
				+ " (no_urut, kode_buku, thn_katalog, harga, jenjang_id, brand) " +
				" values(?, ?, ?, ?, ?, ?);", new Object[] {no_urut, kode_buku, thn_katalog, harga, jenjang, brand});
		db.close(); 
    }
	
	/**
	 * Removes the prices of one book code in one catalog year; DelHarga calls it once per matching
	 * book.
	 */
	public void del_hargabyKodeTahun(String kode_buku,String tahun)
    {
    	SQLiteDatabase db = this.getReadableDatabase();
		db.execSQL("DELETE FROM " + TABLE_HARGA + " where "+TH_KODE_BUKU+"=? and "+TH_THN_KATALOG+"=?", new Object[] {kode_buku, tahun});
		db.close(); 
    }
	
	/**
	 * Takes the year first and then the level code, the reverse argument order of DelHarga and of
	 * the matching columns in getLastNumberHarga's callers.
	 */
	public void del_hargabyKodeTahunNew(String tahun,String jenjang)
    {
    	SQLiteDatabase db = this.getReadableDatabase();
		db.execSQL("DELETE FROM " 
				+ TABLE_HARGA 
				+ " where "
				+ TH_THN_KATALOG+"=? and "
				+ TH_JENJANG_ID+"=?", new Object[] {tahun, jenjang});
		db.close(); 
    }
	
	/**
	 * Deletes prices book by book: it reads the code of each catalog row for the level and year,
	 * then removes that code's price rows for the year. Price rows whose code has no matching book
	 * row stay.
	 */
	public void DelHarga(String jenjang,String thn)
    {
		Cursor cursor=null;
		try{				    		
			SQLiteDatabase db = this.getReadableDatabase();	    		
			cursor = db.rawQuery("SELECT * from "+TABLE_KATALOG
			+" WHERE "+TK_JENJANG_ID+"=? and "
			+TK_THN_KATALOG+"=?", new String[] {jenjang, thn});	    		
			int no = 1;	    		
			if (cursor.moveToFirst()) {	
				do {
					// Index 1 is kode_buku because SELECT * returns columns in table order and idx
					// is column 0. Reordering db_create_katalog would change which value is read
					// here.
					String kode_buku = cursor.getString(1);
					del_hargabyKodeTahun(kode_buku,thn);
					no++;
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		}catch(SQLException e){
			Log.e("DB Error", e.toString()); 
		    e.printStackTrace();
		    return;
		    }
		finally{ 		
			cursor.close();
		}
    }
	
	
	/**
	 * Highest no_urut among prices of one year and level. Because MAX over no rows is NULL, it
	 * returns null rather than "" when none exist.
	 */
	public String getLastNumberHarga(String thn,String jenjang)  {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		try{
	    cursor = db.rawQuery("SELECT MAX("+TH_NO_URUT+") AS urut"
	      + " FROM " + TABLE_HARGA+" where "
	      +TH_THN_KATALOG+"=? and "
	      +TH_JENJANG_ID+"=?", new String[] {thn, jenjang});
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex("urut"));
	        }
	    cursor.close();
		db.close();
		}finally{cursor.close();}
		return result;
	}
	
	/**
	 * Empties the price table regardless of year or level; tb_katalog is left untouched.
	 */
	public void del_allHarga() {
		SQLiteDatabase db = this.getWritableDatabase();
	    db.execSQL("Delete from "+TABLE_HARGA);
	    db.close(); 
	}
	
	/**
	 * Returns the total number of price rows as text, "0" when the table is empty.
	 */
	public String getCountHarga() {
		SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = null;
		String result = "";
		try{
	    cursor = db.rawQuery("SELECT count(*) as jum" 
	      + " FROM " + TABLE_HARGA, new String[] {});
	        if (cursor.getCount() > 0) {
	            cursor.moveToFirst();
	            result = cursor.getString(cursor.getColumnIndex("jum"));
	        }
	    cursor.close();
		db.close();
		}finally{db.close();cursor.close();}
		return result;
	}
}
