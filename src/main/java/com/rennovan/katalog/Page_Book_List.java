/*
 * Shows a paged, searchable list of books from the local SQLite catalog for the "jenjang" argument
 * and the year picked in a spinner, and pulls new books and prices from a server into that
 * database. onCreateView fills the year spinner from tb_harga. Each year selection, search
 * keystroke, "load more" click or finished sync resets or advances the shared paging fields start
 * and startNo, then calls showBook2, which appends one page to rowItems and rebuilds the adapter.
 * When local rows exist, getCountListKatalog asks the server whether new books exist. The update
 * chain then runs getListKatalog → getListKatalogData (repeated while the server's "ulang" is
 * above 0) → setValuetoDefault and getListHarga → getListHargaData (repeated the same way) →
 * setValueHargatoDefault and a reload. Every request shares one params object, so any key set by
 * an earlier step is still sent by later requests.
 */
package com.rennovan.katalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.MenuItemCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rennovan.katalog.fungsi.DBHelper;
import com.rennovan.katalog.fungsi.Koneksi;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose fields hold the paging cursor, the search text and the sync numbers that the list
 * and the network steps share.
 */
public class Page_Book_List extends Fragment {

	private static final String PERSISTENT_VARIABLE_BUNDLE_KEY = "persistentVariable";
	DBHelper dbhelper;
	Toast toas;
	TextView txtjumData, txtKetJum, txtKet, txtSearch;
	ListView lvBookList;
	Button btUpdate, btnLoadMore;
	LinearLayout linBookList, linSearch, linUpdate;
	View separator;
	Spinner spYear;
	CA_ListAdapter adapter;
	/**
	 * start is the SQL offset and end is the row count in "LIMIT start,end", so end is a page size
	 * rather than an end index; Load more moves start from 0 to 20, then 40.
	 */
	int jm, start = 0, end = 20;
	/**
	 * Display number for the next row that showBook2 adds. It keeps counting across pages, so
	 * comparing it with the total tells when every row is loaded.
	 */
	int startNo = 1;
	/**
	 * jenjangID keeps the original argument for counts and server params, while jenjang may be
	 * remapped below. cari holds the current search text. An empty cekTahun means no catalog
	 * exists for the current calendar year.
	 */
	String tahun = "", jenjangID = "", cari = "", cekTahun = "";
	ViewGroup footer;
	LayoutInflater layoutinflater;
	LinearLayout layMore;
	Fragment fragment = null;
	String persistentVariableEdit = "statis";
	/**
	 * Grows with each page showBook2 or searchBook adds; callers call adapter.clear() before a
	 * reload that should start from row 1.
	 */
	List<CA_RowItem> rowItems;
	private Bundle savedState = null;
	/**
	 * Kept in a field so onDestroyView can remove the same listener instance.
	 */
	FragmentManager.OnBackStackChangedListener backStackListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView;

		rootView = inflater.inflate(R.layout.book_list, container, false);
		dbhelper = new DBHelper(getActivity());
		params = new RequestParams();
		pu = new Page_Update();
		// One progress dialog is shared by the image downloads and every network step; each step
		// shows or dismisses this same instance.
		prgDialog = new ProgressDialog(getActivity());
		prgDialog.setMessage("Please wait . . .");
		prgDialog.setIndeterminate(false);
		prgDialog.setCancelable(true);
		// Enabling the options menu makes the framework call onCreateOptionsMenu(Menu,
		// MenuInflater), which installs the SearchView that drives searching.
		setHasOptionsMenu(true);
		getActivity().invalidateOptionsMenu();
		lvBookList = (ListView) rootView.findViewById(R.id.lv_book_list);
		btUpdate = (Button) rootView.findViewById(R.id.btUpdate);
		linBookList = (LinearLayout) rootView.findViewById(R.id.linBookList);
		txtjumData = (TextView) rootView.findViewById(R.id.txtJumData);
		txtKetJum = (TextView) rootView.findViewById(R.id.txtKetJum);
		txtKet = (TextView) rootView.findViewById(R.id.txtKet);
		linSearch = (LinearLayout) rootView.findViewById(R.id.linSearch);
		linUpdate = (LinearLayout) rootView.findViewById(R.id.linUpdate);
		separator = rootView.findViewById(R.id.separator);
		txtSearch = (TextView) rootView.findViewById(R.id.txtSearch);
		spYear = (Spinner) rootView.findViewById(R.id.spYear);

		Bundle args = getArguments();
		setRetainInstance(true);
		// The "jenjang" argument is read without a null check, so the fragment must be created
		// with arguments. The value selects rows and labels the header.
		jenjang = this.getArguments().getString("jenjang");
		jenjangID = jenjang;
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Returns "" when the local data has no catalog for the current year; the check near the
		// end of this method uses that result.
		cekTahun = dbhelper.cekTahunKatalog(""+year);
		
		if (args != null) {
			tahun = this.getArguments().getString("tahun");
		}
		rowItems = new ArrayList<CA_RowItem>();
		txtKetJum.setText("KATALOG BUKU " + jenjang);

		// On any back stack change, pops every entry above the one named "fragmenukatalog". Flag 0
		// keeps that entry itself. Any exception, for example when the name is absent, is ignored.
		getFragmentManager().addOnBackStackChangedListener(
				backStackListener = new FragmentManager.OnBackStackChangedListener() {
					@Override
					public void onBackStackChanged() {
						try {
							getFragmentManager().popBackStackImmediate("fragmenukatalog", 0);
						} catch (Exception e) {
						}
					}
				});
		layoutinflater = getActivity().getLayoutInflater();
		// Inflated against the list with attachToRoot false, so the footer is not yet shown;
		// showBook2 adds or removes it depending on whether more rows remain.
		footer = (ViewGroup) layoutinflater.inflate(R.layout.listview_footer, lvBookList,false);
		btnLoadMore = (Button) footer.findViewById(R.id.btMore);
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The next page is appended to rowItems, not swapped in, and startNo is not reset,
				// so numbering continues: start 0→20 shows rows numbered 21 onward.
				start+=end;
				String th = spYear.getSelectedItem().toString();
				showBook2(th, cari);
			}
		});
		
		txtSearch.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Each change clears the list and reruns a title search for the spinner year. Any
			// exception is swallowed, including the case where adapter is still null before the
			// first load.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					adapter.clear();
					String ky = txtSearch.getText().toString();
					searchBook(ky, spYear.getSelectedItem().toString());
				} catch (Exception e) {
				}
			}
		});

		btUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides this screen's menu and replaces it with Page_Update under back stack name
				// "fragupdate". The bundle carries jenjang, which may already be remapped below.
				setHasOptionsMenu(false);
				Bundle bundle = new Bundle();
				bundle.putString("jenjang", jenjang);
				fragment = new Page_Update();
				fragment.setArguments(bundle);
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.setCustomAnimations(R.anim.anim_slide_in_left,
						R.anim.anim_slide_out_left, R.anim.anim_slide_in_right,
						R.anim.anim_slide_out_right);
				ft.replace(R.id.frame_container, fragment).addToBackStack("fragupdate").commit();
			}
		});
		
		 ArrayList<String> yearsstart = new ArrayList<String>();    
		   SQLiteDatabase db = dbhelper.getReadableDatabase();
		   // Years come from the price table, newest first, so spinner position 0 is the latest
		   // year that has prices.
		   Cursor cursor = db.rawQuery("SELECT DISTINCT(thn_katalog) as tahun from tb_harga order by thn_katalog desc", new String[]{});
		   if (cursor.moveToFirst()) {
			   do {
				   String thn = cursor.getString(cursor.getColumnIndex("tahun"));
				   yearsstart.add(thn);
			   } while (cursor.moveToNext());
		   }
		   cursor.close();
		   db.close();
		   ArrayAdapter<String> adaptertahun = new ArrayAdapter<String>(this.getActivity(), R.layout.spinner_layout, yearsstart);    
		   adaptertahun.setDropDownViewResource(R.layout.spinner_layout);
		   spYear.setAdapter(adaptertahun);
		   // Each selection resets the page offset and numbering and reloads from the first page.
		   // The spinner also reports its initial or programmatic selection here, so setSelection
		   // below triggers a load.
		   spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,long id) {
					startNo = 1;
					start = 0;
					if(adapter!=null){
						adapter.clear();
					}
					
					String th = spYear.getSelectedItem().toString();
					showBook2(th, cari);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parentView) {}
			});
		   
			try {
				// Any failure, including getSelectedItem() returning null when the year list is
				// empty, falls back to "0" books.
				jumdata = dbhelper.getCountDataKatalog2(jenjang, spYear.getSelectedItem().toString(), "");
			} catch (Exception e1) {
				jumdata = "0";
			}
			try {
				if (jumdata == null) {
					jumdata = "0";
				}
				// A non-numeric count throws here and is ignored, which leaves jm at its previous
				// value, 0 on first creation.
				jm = Integer.parseInt(jumdata);
			} catch (Exception e) {}
			txtjumData.setText(jumdata);
			if(jm > 0){
				lvBookList.setVisibility(View.VISIBLE);
				linSearch.setVisibility(View.VISIBLE);
				linUpdate.setVisibility(View.GONE);
				if (tahun == null) {
					spYear.setSelection(0);
				}else {
					// tahun is parsed and turned back into a string to match spinner entries, e.g.
					// "02019" becomes "2019". The selection then fires onItemSelected, which loads
					// that year.
					spYear.setSelection(adaptertahun.getPosition(""+Integer.parseInt(tahun)));
				}
				// The server is asked about new books only when some local rows already exist; the
				// empty branch shows the update panel instead.
				getCountListKatalog();
			}else{
				linBookList.setGravity(Gravity.CENTER);
				lvBookList.setVisibility(View.GONE);
				linSearch.setVisibility(View.GONE);
				linUpdate.setVisibility(View.VISIBLE);
				txtKet.setText("Data katalog buku " + jenjang + " masih kosong, silahkan update");
				// Remaps these three codes for the update button and the messages. jenjangID keeps
				// the original code for counts and requests.
				if(jenjang.equals("EMIR")){
					jenjang="UMUM";
				}else if(jenjang.equals("EFK")){
					jenjang="ANAK";
				}else if(jenjang.equals("ESN")){
					jenjang="UMUM";
				}
				setHasOptionsMenu(false);
			}
			// No catalog for the current calendar year: the update panel is shown, that year is
			// appended to the spinner's list and is then selected.
			if(cekTahun.equals("")){
				lvBookList.setVisibility(View.GONE);
				linUpdate.setVisibility(View.VISIBLE);
				txtKet.setText("Data katalog buku " + jenjang + " tahun "+year+" masih kosong, silahkan update");
				yearsstart.add(""+year);
				 spYear.setSelection(adaptertahun.getPosition(String.valueOf(year)));
				if(jenjang.equals("EMIR")){
					jenjang="UMUM";
				}else if(jenjang.equals("EFK")){
					jenjang="ANAK";
				}else if(jenjang.equals("ESN")){
					jenjang="UMUM";
				}
			}
		return rootView;
	}

	/**
	 * Removes the back stack listener that onCreateView added, so a new view does not add a second
	 * one and the listener does not outlive the view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getFragmentManager().removeOnBackStackChangedListener(backStackListener);
	}

	public void addData() {
		Cursor cursor = null;
		try {
			SQLiteDatabase db;
			db = dbhelper.getReadableDatabase();
			// Loads every book for jenjang, ordered by title, and reads columns by position, so
			// the positions depend on tb_katalog's column order. Numbering starts at 1, and
			// adapter must already exist for notifyDataSetChanged.
			cursor = db.rawQuery("SELECT * from tb_katalog WHERE jenjang_id='"+jenjang+"' order by judul asc", null);
			int no = 1;
			if (cursor.moveToFirst()) {
				do {
					CA_RowItem item = new CA_RowItem(R.drawable.ic_pages,
							cursor.getString(3),
							cursor.getString(4)+" "+cursor.getString(21),
							cursor.getString(14),
							cursor.getString(1),
							cursor.getString(15),
							cursor.getString(20),
							cursor.getString(0),
							""+no,
							cursor.getString(2)
					);
					rowItems.add(item);
					no++;
				} while (cursor.moveToNext());
			}
			adapter.notifyDataSetChanged();
			cursor.close();
			db.close();
		} catch (SQLException e) {
			Log.e("DB Error", e.toString());
			e.printStackTrace();

		} finally {
			cursor.close();
		}
	}

	/**
	 * Appends one page of matching books to rowItems and rebuilds the adapter over the whole list.
	 * Prices and the year check use the spinner's year.
	 */
	public void showBook2(String thn, String ky) {
		Cursor cursor = null;
		try {
			
			SQLiteDatabase db;
			db = dbhelper.getReadableDatabase();
			String kol;
			// These three codes filter on the brand column and all others on jenjang_id. Only the
			// column name is built into the SQL; the value is bound.
			if(jenjang.equals("EMIR") || jenjang.equals("EFK") || jenjang.equals("ESN")){
				kol = "brand";
			}else{
				kol = "jenjang_id";
			}
			// "sejarah" becomes "%sejarah%". An empty key gives "%%", which matches every row
			// where at least one of the four searched columns is not null.
			String pattern = "%" + ky + "%";
			// Newest publication date first. With start=20 and end=20, rows 21–40 come back.
			cursor = db.rawQuery(
							"SELECT a.judul, a.pengarang, a.thn_terbit, a.kode_buku, a.harga, a.cover, a.idx, a.no_urut, a.harga, a.isbn, a.jenjang_id, a.brand "
									+ " from tb_katalog a where a."+kol+"=?  and (a.judul like ? or a.kode_buku like ? or a.isbn like ? or a.pengarang like ? ) "
									+ "order by a.tgl_terbit desc limit "+start+","+end+"",
							new String[] { jenjang, pattern, pattern, pattern, pattern });
			if (cursor.moveToFirst()) {
				do {
					String kode_buku = cursor.getString(3);
					String cekharga = "";
					// One price lookup per book for the spinner year. If several rows match, the
					// last one read wins; if none match, the price stays "".
					Cursor cursor2 = db.rawQuery(
							"SELECT harga from tb_harga where kode_buku=? and  thn_katalog=?",
							new String[] { kode_buku, spYear.getSelectedItem().toString() });
					if (cursor2.moveToFirst()) {
						do {
							cekharga = cursor2.getString(cursor2.getColumnIndex("harga"));
						} while (cursor2.moveToNext());
					}
					cursor2.close();
					// Title and author go through capitalize. The cover gets a "tumb_" prefix to
					// match the file name that SaveImageToLocal writes.
					CA_RowItem item = new CA_RowItem(R.drawable.ic_pages,
							capitalize(""+cursor.getString(0)),
							capitalize(cursor.getString(1)),
							cursor.getString(2),
							cursor.getString(3),
							cekharga,
							"tumb_"+cursor.getString(5),
							cursor.getString(6),
							""+startNo,
							cursor.getString(9)
					);
					rowItems.add(item);
					startNo++;
					
				} while (cursor.moveToNext());
				// The total is counted with the field cari, which callers set to the same text
				// they pass as ky.
				jumdata = dbhelper.getCountDataKatalog2(jenjang, spYear.getSelectedItem().toString(), cari);
				txtjumData.setText(jumdata);
				int val_jm = Integer.parseInt(jumdata);
				// startNo is the next number, so startNo > total means everything is loaded. With
				// 45 books, startNo is 41 after two pages and the footer stays; after the third
				// page it is 46 and the footer is removed. The footer is removed before it is
				// added so it never appears twice.
				if(startNo > val_jm){
					lvBookList.removeFooterView(footer);
				}else{
					lvBookList.removeFooterView(footer);
					lvBookList.addFooterView(footer);
				}
				
				// Even when rows exist, a year without a catalog entry shows the update panel and
				// a count of 0.
				if(dbhelper.cekTahunKatalog(spYear.getSelectedItem().toString()).equals("")){
					txtjumData.setText("0");
					lvBookList.setVisibility(View.GONE);
					linUpdate.setVisibility(View.VISIBLE);
				}else{
					lvBookList.setVisibility(View.VISIBLE);
					linUpdate.setVisibility(View.GONE);
				}
			}else{
				Toast.makeText(getActivity(), "Tidak ada katalog buku "+jenjang+" Tahun "+spYear.getSelectedItem().toString(), Toast.LENGTH_SHORT).show();
				if(adapter!=null) {
					adapter.clear();
				}
				txtjumData.setText("0");
				lvBookList.removeFooterView(footer);
			}
			cursor.close();
			db.close();
		} catch (SQLException e) {
			Log.e("DB Error", e.toString());
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		// The first visible position is saved before setAdapter resets the scroll and restored
		// after it, so Load more keeps the user's place.
		int currentPosition = lvBookList.getFirstVisiblePosition();

		// Setting the adapter
		adapter = new CA_ListAdapter(getActivity(), R.layout.book_list_item, rowItems);
		lvBookList.setAdapter(adapter);
		lvBookList.setSelectionFromTop(currentPosition, 0);
		lvBookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// argument position gives the index of item which is clicked
				TextView jd = (TextView) view.findViewById(R.id.txtJudul);
				// Opens the detail activity with the clicked row's string form as "kode_buku" and
				// the title text read from the clicked row view.
				Intent it = new Intent(getActivity(), Page_Book_Detail_Self.class);
				it.putExtra("kode_buku", String.valueOf(rowItems.get(position)));
				it.putExtra("judul", jd.getText().toString());
				startActivity(it);
			}
		});
	}
	
	/**
	 * Title-cases text: the first character and any character after a space, comma, period, hyphen
	 * or semicolon becomes upper case, and all others become lower case; the result is trimmed.
	 * "sejarah ISLAM,eropa-lama" becomes "Sejarah Islam,Eropa-Lama".
	 */
	public String capitalize(String givenString) {     
		String Separateur =" ,.-;";       
		StringBuffer sb =new StringBuffer();     
		boolean ToCap =true;     
		for (int i =0; i < givenString.length(); i++) { 
			if(ToCap){
				sb.append( Character.toUpperCase( givenString.charAt(i) ) );
			}else {
				sb.append( Character.toLowerCase( givenString.charAt(i) ) );
			}
			if( Separateur.indexOf( givenString.charAt(i))>= 0 ){
				ToCap=true;
			}else {
				ToCap=false;
			}
			
		}
		return sb.toString().trim(); 
	} 
	
	/**
	 * Downloads one thumbnail into RennovanKatalog/Thumb on external storage, then clears and
	 * reloads the current page. One task runs per newly inserted book, so each finished download
	 * triggers its own reload.
	 */
	private class SaveImageToLocal extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Source URL and target file name, fixed at construction; doInBackground ignores its
		 * varargs.
		 */
		String url;
		String filename;

		public SaveImageToLocal(String url, String filename) {
			this.url = url;
			this.filename = filename;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prgDialog.show();
		}

		@Override
		protected Bitmap doInBackground(String... arg0) {
			downloadImagesToSdCard(url, filename);
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			prgDialog.dismiss();
			// The list is reloaded from its first page and first number, as after the price update.
			start = 0;
			startNo = 1;
			adapter.clear();
			showBook2(spYear.getSelectedItem().toString(), cari);
		}

		/**
		 * Writes into RennovanKatalog/Thumb on external storage and creates the directory on first
		 * use. Any old file with the same name is deleted before a new one is written.
		 */
		private void downloadImagesToSdCard(String downloadUrl,
				String imageName) {
			try {
				URL url = new URL(downloadUrl);
				String sdCard = Environment.getExternalStorageDirectory()
						.toString();

				File myDir = new File(sdCard, "RennovanKatalog/Thumb/");

				if (!myDir.exists()) {
					myDir.mkdirs();
					Log.v("", "inside mkdir");
				}

				File file = new File(myDir.getAbsolutePath(), imageName);
				// A name that resolves outside Thumb, such as "../a.jpg", is skipped without any
				// request.
				if (!isInsideDir(myDir, file)) {
					return;
				}
				if (file.exists()){
					file.delete();
				}

				URLConnection ucon = url.openConnection();

				InputStream inputStream = null;
				HttpURLConnection httpConn = (HttpURLConnection) ucon;
				httpConn.setRequestMethod("GET");
				httpConn.connect();

				// Only a 200 response yields an input stream to read; no file is written otherwise.
				if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					inputStream = httpConn.getInputStream();
				} else {
					httpConn.disconnect();
					return;
				}

				// Copies the body in 1 KB chunks until read returns no more bytes. The finally
				// block closes both streams and the connection even when a write fails.
				FileOutputStream fos = new FileOutputStream(file);
				int totalSize = httpConn.getContentLength();

				int downloadedSize = 0;

				byte[] buffer = new byte[1024];
				int bufferLength = 0;

				try {
					while ((bufferLength = inputStream.read(buffer)) > 0) {
						fos.write(buffer, 0, bufferLength);
						downloadedSize += bufferLength;
					}
				} finally {
					fos.close();
					inputStream.close();
					httpConn.disconnect();
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Canonical paths resolve ".." and links. The separator is appended so that a sibling such
		 * as "Thumb2" does not pass as a prefix match for "Thumb".
		 */
		private boolean isInsideDir(File dir, File file) throws IOException {
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		}
	}

	/**
	 * Adds every book of jenjang for year thn whose title contains ky, numbered from 1 and ordered
	 * by title, then sets a new adapter. Callers clear the list first.
	 */
	public void searchBook(String ky, String thn) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db;
			db = dbhelper.getReadableDatabase();
			cursor = db.rawQuery(
					"SELECT * from tb_katalog WHERE jenjang_id=? and thn_katalog=? and judul like ? order by judul asc",
					new String[] { jenjang, thn, "%" + ky + "%" });

			int no = 1;
			if (cursor.moveToFirst()) {
				do {

					CA_RowItem item = new CA_RowItem(R.drawable.ic_pages,
							cursor.getString(3),
							cursor.getString(4)+" "+cursor.getString(21),
							cursor.getString(14),
							cursor.getString(1),
							cursor.getString(15),
							"tumb_"+cursor.getString(20),
							cursor.getString(0),
							""+no,
							cursor.getString(2)
					);
					rowItems.add(item);
					
					no++;
				} while (cursor.moveToNext());
			}

			cursor.close();
			db.close();
		} catch (SQLException e) {
			Log.e("DB Error", e.toString());
			e.printStackTrace();

		} finally {
			cursor.close();
		}
		
		adapter = new CA_ListAdapter(getActivity(), R.layout.book_list_item, rowItems);
		lvBookList.setAdapter(adapter);
		lvBookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// argument position gives the index of item which is clicked
				Bundle bundle = new Bundle();
				// Unlike showBook2's handler, a click here opens Page_Book_Detail as a fragment on
				// the back stack, passing the row's string form.
				bundle.putString("kode_buku", String.valueOf(rowItems.get(position)));
				
				fragment = new Page_Book_Detail();
				fragment.setArguments(bundle);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
				ft.replace(R.id.frame_container, fragment).addToBackStack(null).commit();
			}
		});
	}

	/**
	 * Maps columns 3 and 4 of every catalog row to the two text views of a SimpleAdapter,
	 * replacing the current adapter.
	 */
	public void showBook() {

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);  
		View view = inflater.inflate(R.layout.book_list_item, null);

		String[] ss = new String[]{"99 Chaya Di Langit Erpoa: Perjalanan Menapak Jejak Islam di Eropa","Judul Buku 2","Judul Buku 3","Judul Buku 4"};
		String[] ss1 = new String[]{"Judul Buku 1","Judul Buku 2","Judul Buku 3","Judul Buku 4"};

		List<HashMap<String, String>> aListVia = new ArrayList<HashMap<String, String>>();
		try {
			SQLiteDatabase db;
			db = dbhelper.getReadableDatabase();
			Cursor cursor = db.rawQuery(
					"SELECT * from "
							+ DBHelper.TABLE_KATALOG,  null);
			if (cursor.moveToFirst()) {
				do {

					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("id", ""+cursor.getString(3));
					hm.put("name", ""+cursor.getString(4));

					aListVia.add(hm);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (SQLException e) {
			Log.e("DB Error", e.toString());
			e.printStackTrace();

		} 

		String[] from = { "id", "name" }; 
		int[] to = { R.id.txtJudul, R.id.txtSubJudul }; 

		SimpleAdapter adapter = new SimpleAdapter(getActivity(), aListVia, R.layout.book_list_item, from, to);
		lvBookList.setAdapter(adapter);

		TextView tv = (TextView)view.findViewById(R.id.txtJudul);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		TranslateAnimation m_ta;
		// The title scrolls from one screen width to the right to one width to the left over 10 s
		// and repeats. At 1080 px wide it moves 2160 px, about 216 px/s. The view animated belongs
		// to a separately inflated item layout.
		m_ta = new TranslateAnimation(dm.widthPixels, -1 * dm.widthPixels, 0, 0);
		m_ta.setDuration(10000);
		m_ta.setInterpolator(new LinearInterpolator());
		m_ta.setRepeatCount(Animation.INFINITE);
		tv.startAnimation(m_ta);

		lvBookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?>parent, View view,
					int pos, long id) {
				HashMap item = (HashMap) parent.getAdapter().getItem(pos);
			}
		});
	}

	/**
	 * The framework's Fragment menu callback is the two-argument form below; this overload is an
	 * ordinary method.
	 */
	public boolean onCreateOptionsMenu(Menu menu){
		this.getActivity().getMenuInflater().inflate(R.menu.search, menu);
		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.search, menu);
		MenuItem item = menu.findItem(R.id.action_search);
		// The SearchView uses the action bar's themed context and becomes the collapsible action
		// view of the search item.
		SearchView sv = new SearchView(getActivity().getActionBar().getThemedContext());

		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItemCompat.setActionView(item, sv);
		sv.setIconifiedByDefault(true);
		// Finds the SearchView's inner text field by its framework id so its colours, size and
		// background can be set.
		int id = sv.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView) sv.findViewById(id);
		textView.setTextColor(Color.WHITE);
		textView.setHintTextColor(Color.WHITE);
		textView.setTextSize(14);
		textView.setBackgroundResource(R.drawable.ed_style_a);

		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit handling to the SearchView; searching happens on
				// each text change instead.
				System.out.println("search query submit");
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				System.out.println("tap");
				try {
					// Each keystroke resets paging, clears the list, stores the text in cari,
					// counts matches and loads the first page. Any exception, such as a null
					// adapter, is swallowed.
					startNo = 1;
					start = 0;
					adapter.clear();
					String ky = textView.getText().toString();
					cari = ky;
					String total = dbhelper.getCountDataKatalog2(jenjang, spYear.getSelectedItem().toString(), ky);
					jm = Integer.parseInt(total);
					showBook2(spYear.getSelectedItem().toString(), ky);
					// This runs after showBook2, so it overrides the count that showBook2 wrote,
					// adding " HASIL " when a search is active, e.g. "12 HASIL ".
					if(ky.equals("")){
						txtjumData.setText(total);
					}else{
						txtjumData.setText(total+" HASIL ");
					}
				} catch (Exception e) {
				}
				return false;
			}
		});
	}

	/* get List Katalog from Server */
	RequestParams params; // Declare HTTP Post Params
	ProgressDialog prgDialog; // Progress Dialog Object
	/**
	 * Sync state shared between the request and response steps: no_urut and nomor_harga are the
	 * last local book and price numbers sent to the server.
	 */
	String jenjang, no_urut, nomor_harga, imei, jum, jumdata;
	Page_Update pu;
	
	
	/**
	 * Sends the last local book number (or "0" when there are none), the last price number for the
	 * spinner year and the stored device id. The server's row count decides whether to offer an
	 * update.
	 */
	public void getCountListKatalog() {
		AsyncHttpClient client = new AsyncHttpClient();
		
		int cekJum = Integer.parseInt(dbhelper.getCountData(jenjangID));
		if (cekJum > 0) {
			no_urut = dbhelper.getLastNumber(jenjangID);
		} else {
			no_urut = "0";
		}
		// The price number is read for the year selected in the spinner.
		tahun = spYear.getSelectedItem().toString();
		nomor_harga = dbhelper.getLastNumberHarga(tahun, jenjangID);
		imei = dbhelper.getDevImei();

		params.put("jenjang", jenjangID);
		params.put("tahun", tahun);
		params.put("no_urut", no_urut);
		params.put("no_urut_harga", nomor_harga);
		params.put("imei", imei);

		client.post("http://" + Koneksi.IP + "/catalog/asset/json/count.php", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						getCountListKatalogData(response);
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						// Hide Progress Dialog
						if (statusCode == 404) {
							prgDialog.dismiss();
						}
						// When Http response code is '500'
						else if (statusCode == 500) {
							prgDialog.dismiss();
						}
						// When Http response code other than 404, 500
						else {
							prgDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Takes jumrow from the last array element, e.g. [{"jumrow":"3"}] gives 3. Any value above 0
	 * asks the user to update; "Yes" replaces this screen with Page_Update without adding a back
	 * stack entry. The dialog is dismissed only when the array is non-empty.
	 */
	public void getCountListKatalogData(String response) {
		try {
			JSONArray arr = new JSONArray(response);
			System.out.println(arr.length());
			int val_jum = 0;
			if (arr.length() != 0) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = (JSONObject) arr.get(i);
					String jumrow = obj.get("jumrow").toString();
					val_jum = Integer.parseInt(jumrow);
				}
				if (val_jum > 0) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							getActivity());
					alertDialogBuilder
							.setTitle("Update Buku Baru");
					alertDialogBuilder
							.setMessage("Buku baru tersedia, apakah Anda ingin mengupdate?")
							.setCancelable(false)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											setHasOptionsMenu(false);
											Bundle bundle = new Bundle();
											bundle.putString("jenjang", jenjang);
											
											fragment = new Page_Update();
											fragment.setArguments(bundle);
											FragmentTransaction ft = getFragmentManager().beginTransaction();
											
											ft.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left, R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
											ft.replace(R.id.frame_container, fragment).commit();
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
				prgDialog.dismiss();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests one batch of new books. The "imei" sent here is the telephony device id, while the
	 * imei field keeps the value stored in the database. getListKatalogData calls this again for
	 * each remaining batch.
	 */
	public void getListKatalog() {
		AsyncHttpClient client = new AsyncHttpClient();
		int cekJum = Integer.parseInt(dbhelper.getCountData(jenjangID));
		if (cekJum > 0) {
			no_urut = dbhelper.getLastNumber(jenjangID);
		} else {
			no_urut = "0";
		}
		TelephonyManager TelephonyMgr = (TelephonyManager)getActivity().getSystemService(Activity.TELEPHONY_SERVICE);
		String imei1 = TelephonyMgr.getDeviceId(); 
		tahun = spYear.getSelectedItem().toString();
		nomor_harga = dbhelper.getLastNumberHarga(tahun, jenjangID);
		imei = dbhelper.getDevImei();
		params.put("jenjang", jenjangID);
		params.put("tahun", tahun);
		params.put("no_urut", no_urut);
		params.put("no_urut_harga", nomor_harga);
		params.put("imei", imei1);
		params.put("cek", "");
		prgDialog.show();

		client.post(Koneksi.server+"getListKatalog", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						getListKatalogData(response);
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						if (statusCode == 404) {
							Toast.makeText(getActivity(),
									"Maaf, File tidak ditemukan !",
									Toast.LENGTH_LONG).show();
							prgDialog.dismiss();
						} else if (statusCode == 500) {
							Toast.makeText(getActivity(),
									"Sorry, Server is trouble",
									Toast.LENGTH_LONG).show();
							prgDialog.dismiss();
						} else {
							Toast.makeText(
									getActivity(),
									"Please, check your internet connection !",
									Toast.LENGTH_LONG).show();
							prgDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Rows without kode_buku are skipped. exist records whether any row had one. loop keeps the
	 * last row's "ulang", the number of batches still to fetch.
	 */
	public void getListKatalogData(String response) {
		try {
			JSONArray arr = new JSONArray(response);
			System.out.println(arr.length());
			if (arr.length() != 0) {

				String start = "";
				String loop = "";
				boolean exist = false;
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = (JSONObject) arr.get(i);
					if (!obj.isNull("kode_buku")) {
						exist = true;
						String jumrow = obj.get("jumrow").toString();
						loop = obj.get("ulang").toString();
						String kode_buku = obj.get("kode_buku").toString();
						String isbn = obj.get("isbn").toString();
						String judul = obj.get("judul").toString();
						String pengarang = obj.get("pengarang").toString();
						String sinopsis = obj.get("sinopsis").toString();
						String sinopsis_html = obj.get("sinopsis_html")
								.toString();
						String lebar = obj.get("lebar").toString();
						String tinggi = obj.get("tinggi").toString();
						String warna = obj.get("warna").toString();
						String berat = obj.get("berat").toString();
						String tebal = obj.get("tebal").toString();
						String jml_halaman = obj.get("jml_halaman").toString();
						String thn_katalog = obj.get("thn_katalog").toString();
						String thn_terbit = obj.get("thn_terbit").toString();
						String harga = obj.get("harga").toString();
						String kertas = obj.get("kertas").toString();
						// This local jenjang hides the field, so the fragment's jenjang is not
						// changed by the response.
						String jenjang = obj.get("jenjang").toString();
						String jenjang_id = obj.get("jenjang_id").toString();
						String studi = obj.get("studi").toString();
						String no_urut2 = obj.get("no_urut").toString();
						String tgl_terbit = obj.get("tgl_terbit").toString();
						String cover = obj.get("cover").toString();
						String brand = obj.get("brand").toString();
						
						if (!kode_buku.equals("")) {
							SQLiteDatabase db;
							db = dbhelper.getReadableDatabase();
							// A book is inserted only when no row has the same jenjang_id,
							// thn_katalog and kode_buku. Each insert starts a thumbnail download
							// whose completion reloads the list.
							Cursor cursor = db.rawQuery(
									"SELECT kode_buku,idx,jenjang_id,thn_katalog from tb_katalog where jenjang_id=? and  thn_katalog=? and  kode_buku=?",
									new String[] { jenjang_id, thn_katalog, kode_buku });
							String cek = "";
							if (cursor.moveToFirst()) {
								do {
									cek = cursor.getString(cursor.getColumnIndex("kode_buku"));
								} while (cursor.moveToNext());
							}
							cursor.close();
							db.close();
							if (cek.equals("")) {
								dbhelper.add_katalog(kode_buku, isbn, judul,
										pengarang, sinopsis, sinopsis_html,
										lebar, tinggi, warna, berat, tebal,
										jml_halaman, thn_katalog, thn_terbit,
										harga, kertas, jenjang, jenjang_id,
										studi, cover, no_urut2, tgl_terbit, brand);
								new SaveImageToLocal(
										Koneksi.image_thumb+"tumb_" + cover,
										"tumb_" + cover)
								.execute();	
							}
						}
					}
				}
				prgDialog.dismiss();
				if (exist) {
					// With "ulang" of "2", another batch is requested and the user sees "2 part
					// lagi". At 0, the book sync is closed with setValuetoDefault and the price
					// sync starts. A non-numeric value throws here and ends the chain.
					int lp = Integer.parseInt(loop);
					params.put("start", start);
					params.put("loop", loop);
					if (lp > 0) {
						getListKatalog();
						toas = Toast.makeText(getActivity(), "Update katalog "
								+ lp + " part lagi ", Toast.LENGTH_SHORT);
						toas.show();
						prgDialog.setMessage("Update katalog "
								+ lp + " part lagi ");
					} else {
						setValuetoDefault();
						toas = Toast.makeText(getActivity(), "Update Harga",
								Toast.LENGTH_SHORT);
						toas.show();
						getListHarga();
					}
				} else {
					Toast.makeText(getActivity(), "Can't Update",
							Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends empty "start" and "loop" with the stored device id to the book endpoint. The response
	 * is not parsed; success only dismisses the dialog. It runs alongside getListHarga, which is
	 * started right after it.
	 */
	public void setValuetoDefault() {
		AsyncHttpClient client = new AsyncHttpClient();
		imei = dbhelper.getDevImei();
		params.put("start", "");
		params.put("loop", "");
		params.put("imei", imei);
		client.post(Koneksi.server+"getListKatalog", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						prgDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						if (statusCode == 404) {
							prgDialog.dismiss();
						} else if (statusCode == 500) {
							Toast.makeText(getActivity(),
									"Sorry, Server is trouble",
									Toast.LENGTH_LONG).show();
							prgDialog.dismiss();
						} else {
							Toast.makeText(
									getActivity(),
									"Please, check your internet connection !",
									Toast.LENGTH_LONG).show();
							prgDialog.dismiss();
						}
					}
				});
	}

	public void getListHarga() {
		AsyncHttpClient client = new AsyncHttpClient();
		// When the price table is empty the server is sent "0". Otherwise it is sent the last
		// price number for tahun, which still holds the spinner year set by the earlier book step.
		int cekJum = Integer.parseInt(dbhelper.getCountHarga());
		if (cekJum > 0) {
			nomor_harga = dbhelper.getLastNumberHarga(tahun, jenjangID);
		} else {
			nomor_harga = "0";
		}

		TelephonyManager TelephonyMgr = (TelephonyManager)getActivity().getSystemService(Activity.TELEPHONY_SERVICE);
		String imei1 = TelephonyMgr.getDeviceId(); 
		params.put("imei", imei1);

		tahun = spYear.getSelectedItem().toString();
		params.put("jenjang", jenjangID);
		params.put("tahun", tahun);
		// no_urut is the last book number set by getListKatalog, sent along with the price
		// request.
		params.put("no_urut", no_urut);
		params.put("no_urut_harga", nomor_harga);
		params.put("cek", "");
		prgDialog.show();
		client.post(Koneksi.server+"getListHarga", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						getListHargaData(response);
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						if (statusCode == 404) {
							Toast.makeText(getActivity(),
									"Maaf, Data tidak ditemukan !",
									Toast.LENGTH_LONG).show();
							prgDialog.dismiss();
						} else if (statusCode == 500) {
							Toast.makeText(getActivity(),
									"Sorry, Server is trouble",
									Toast.LENGTH_LONG).show();
							prgDialog.dismiss();
						} else {
							Toast.makeText(
									getActivity(),
									"Please, check your internet connection !",
									Toast.LENGTH_LONG).show();
							prgDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Stores every price row that has a kode_buku, with no duplicate check here. loop keeps the
	 * last row's "ulang", and a value above 0 fetches the next batch.
	 */
	public void getListHargaData(String response) {
		try {
			JSONArray arr = new JSONArray(response);
			System.out.println(arr.length());
			if (arr.length() != 0) {
				String start1 = "";
				String loop = "";
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = (JSONObject) arr.get(i);
					String jumrow = obj.get("jumrow").toString();
					loop = obj.get("ulang").toString();

					String kode_buku = obj.get("kode_buku").toString();
					String thn_katalog = obj.get("thn_katalog").toString();
					String harga = obj.get("harga").toString();
					String no_urut = obj.get("no_urut").toString();
					String jenjang_id = obj.get("jenjang_id").toString();
					String brand = obj.get("brand").toString();
					if (!kode_buku.equals("")) {
						dbhelper.add_harga(no_urut, kode_buku, thn_katalog,
								harga, jenjang_id, brand);
					}
				}
				prgDialog.dismiss();
				// A non-numeric "ulang" throws here and ends the price sync before the reload.
				int lp = Integer.parseInt(loop);
				params.put("start", start1);
				params.put("loop", loop);
				if (lp > 0) {
					getListHarga();
					prgDialog.setMessage("Update Harga tahun " + tahun
							+ "\n " + lp + " part lagi ");
				} else {
					// After the last batch, closes the price sync, reports completion with the
					// original jenjang code and the year, then reloads.
					setValueHargatoDefault();
					Toast.makeText(
							getActivity(),
							"Update katalog buku " + jenjangID + " tahun "
									+ tahun + " selesai", Toast.LENGTH_SHORT)
							.show();
					String th = spYear.getSelectedItem().toString();
					// Paging offset, row number and list contents are reset before the final reload,
					// so the updated data is shown from the first page.
					start = 0;
					startNo = 1;
					if(adapter!=null){
						adapter.clear();
					}
					showBook2(th, cari);	
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the dialog right away, then sends empty "start" and "loop" with the stored device
	 * id to the price endpoint. The response content is ignored.
	 */
	public void setValueHargatoDefault() {
		AsyncHttpClient client = new AsyncHttpClient();
		params.put("start", "");
		params.put("loop", "");
		imei = dbhelper.getDevImei();
		params.put("imei", imei);
		prgDialog.dismiss();
		client.post(Koneksi.server+"getListHarga", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						prgDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						if (statusCode == 404) {
							prgDialog.dismiss();
						} else if (statusCode == 500) {
							Toast.makeText(getActivity(),
									"Sorry, Server is trouble",
									Toast.LENGTH_LONG).show();
							prgDialog.dismiss();
						} else {
							Toast.makeText(
									getActivity(),
									"Please, check your internet connection !",
									Toast.LENGTH_LONG).show();
							prgDialog.dismiss();
						}
					}
				});
	}
	
}
