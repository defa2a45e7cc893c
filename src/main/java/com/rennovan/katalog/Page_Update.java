package com.rennovan.katalog;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.rennovan.katalog.fungsi.DBHelper;
import com.rennovan.katalog.fungsi.Koneksi;
import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that fills the local catalogue and price tables from the server in paged requests. When
 * the stored device status is "0", it first reports device info.
 */
public class Page_Update extends Fragment {
	Spinner spJenjang, spYear;
	private ProgressDialog prgDialog;
	/**
	 * Shared by every catalogue and price request, so keys put by one call (start, loop, jenjang,
	 * tahun, no_urut, no_urut_harga, imei) are sent again by later calls until they are
	 * overwritten.
	 */
	RequestParams params;
	DBHelper dbhelper;
	String jenjangID, tahun, no_urut, imei, jumDevice, nomor_harga;
	List<String> list = new ArrayList<String>();
	ImageView iv;
	Button btUpdate, btDelete, btDeleteNotif, btDownload;
	Toast toas;
	FragmentManager.OnBackStackChangedListener backStackListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.page_update, container, false);
		setHasOptionsMenu(false);
		prgDialog = new ProgressDialog(getActivity());
		prgDialog.setMessage("Please wait . . .");
		prgDialog.setIndeterminate(false);
		prgDialog.setCancelable(true);

		params = new RequestParams();
		dbhelper = new DBHelper(getActivity());

		spJenjang = (Spinner) rootView.findViewById(R.id.spJenjang);

		iv = (ImageView) rootView.findViewById(R.id.imgCover);

		btUpdate = (Button) rootView.findViewById(R.id.btUpdate);
		btDeleteNotif = (Button) rootView.findViewById(R.id.btDeleteNotif);
		getActivity().setTitle("Katalog");

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			jenjangID = getArguments().getString("jenjang");

		}

		showSpinnerJenjang();

		getFragmentManager().addOnBackStackChangedListener(backStackListener = new FragmentManager.OnBackStackChangedListener() {

			@Override
			public void onBackStackChanged() {
				try {
					// Runs on every back stack change. Flags 0 keeps the "fragupdate" entry and
					// pops only what lies above it. Errors, such as those from a detached
					// fragment, are ignored.
					getFragmentManager().popBackStackImmediate("fragupdate", 0);
				} catch (Exception err) {
				}
			}
		});

		btDelete = (Button) rootView.findViewById(R.id.btDelete);
		btDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dbhelper.del_katalog();
				Toast.makeText(getActivity(), "Data katalog di hapus", Toast.LENGTH_SHORT).show();
			}
		});
		
		btDeleteNotif.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dbhelper.del_notif();
				Toast.makeText(getActivity(), "Data notifikasi di hapus", Toast.LENGTH_SHORT).show();
			}
		});
		btDownload = (Button) rootView.findViewById(R.id.btDownload);
		btDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		spYear = (Spinner) rootView.findViewById(R.id.spYear);

		getListTahun();

		btUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					jumDevice = dbhelper.getCountDevice();
					int val_jumDevice = Integer.parseInt(jumDevice);
					// With no device row nothing is sent. A device status of "0" first reports
					// device info, and its success handler then starts the catalogue sync. Any
					// other status syncs straight away.
					if (val_jumDevice > 0) {
						devStatus = dbhelper.getDevStatus();

						if (devStatus.equals("0")) {
							devImei = dbhelper.getDevImei();
							devLat = dbhelper.getDevLat();
							devLon = dbhelper.getDevLon();
							devModel = dbhelper.getDevModel();
							devSDK = dbhelper.getDevSDK();
							devOsVersion = dbhelper.getDevOSVersion();
							devOsName = dbhelper.getDevOSName();
							devGmail = dbhelper.getDevGmail();
							sendDeviceInfo();
						} else
							getListKatalog();

					}
				} catch (Exception e) {
					// Any exception in the block, including a non-numeric device count, ends up
					// with this message.
					Toast.makeText(getActivity(), "Maaf, tidak ada tahun yang dipilih", Toast.LENGTH_SHORT).show();
				}
			}
		});

		return rootView;
	}

	/**
	 * Removes the back stack listener that onCreateView added, so each view of this page keeps
	 * exactly one.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getFragmentManager().removeOnBackStackChangedListener(backStackListener);
	}

	public void showSpinnerJenjang() {
		List<HashMap<String, String>> aListVia = new ArrayList<HashMap<String, String>>();
		int no = 1;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbhelper.getReadableDatabase();
			cursor = db.rawQuery(
					"SELECT * from " + DBHelper.TABLE_JENJANG + " order by "
							+ DBHelper.TJ_ID + " asc limit 8", null);
			if (cursor.moveToFirst()) {
				do {
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("id", "" + cursor.getString(1));
					hm.put("name", "" + cursor.getString(2));
					if (cursor.getString(1).equals(jenjangID)) {

					}
					aListVia.add(hm);

					// list holds the ids in the same order as aListVia, so indexOf gives the
					// adapter position of jenjangID.
					list.add(cursor.getString(1));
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

		String[] from = { "id", "name" };
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), aListVia, R.layout.list_jenjang,
				from, new int[] { R.id.spId, R.id.spName });
		spJenjang.setAdapter(adapter);
		spJenjang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				HashMap<String, String> hm = (HashMap<String, String>) parent.getAdapter().getItem(
						pos);
				jenjangID = hm.get("id");

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		int pos = list.indexOf(jenjangID);
		spJenjang.setSelection(pos);

	}

	public void getListKatalog() {
		AsyncHttpClient client = new AsyncHttpClient();

		// no_urut is the last stored number for this jenjang, or "0" when none is stored, and is
		// sent so the next page follows it.
		int cekJum = Integer.parseInt(dbhelper.getCountData(jenjangID));
		if (cekJum > 0) {
			no_urut = dbhelper.getLastNumber(jenjangID);
		} else
			no_urut = "0";

		tahun = spYear.getSelectedItem().toString();
		nomor_harga = dbhelper.getLastNumberHarga(tahun, jenjangID);
		imei = dbhelper.getDevImei();
		params.put("jenjang", jenjangID);
		params.put("tahun", tahun);
		params.put("no_urut", no_urut);
		params.put("no_urut_harga", nomor_harga);
		params.put("imei", imei);
		prgDialog.show();

		client.post(Koneksi.server + "getListKatalog", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						getListKatalogData(response);
					}

					// When error occured
					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
						if (statusCode == 404) {
							Toast.makeText(getActivity(), "Maaf, File tidak ditemukan !",
									Toast.LENGTH_LONG).show();
							prgDialog.dismiss();
						} else if (statusCode == 500) {
							Toast.makeText(getActivity(),
									"Sorry, Server is trouble " + error.toString(),
									Toast.LENGTH_LONG).show();
							prgDialog.dismiss();
						} else {
							Toast.makeText(getActivity(),
									"Please, check your internet connection !", Toast.LENGTH_LONG)
									.show();
							prgDialog.dismiss();
						}
					}
				});
	}

	public void getListKatalogData(String response) {
		String kode_buku = "";
		String no_urut = "";
		String isbn = "";
		String judul = "";
		String pengarang = "";
		String sinopsis = "";
		String sinopsis_html = "";
		String lebar = "";
		String tinggi = "";
		String warna = "";
		String berat = "";
		String tebal = "";
		String jml_halaman = "";
		String thn_katalog = "";
		String thn_terbit = "";
		String harga = "";
		String kertas = "";
		String jenjang = "";
		String jenjang_id = "";
		String studi = "";
		String cover = "";
		String tgl_terbit = "";
		String jumRow = "";
		String loop = "";
		String start = "";
		String brand = "";
		try {
			JSONArray arr = new JSONArray(response);
			System.out.println(arr.length());
			int exist = 0;
			if (arr.length() != 0) {

				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = (JSONObject) arr.get(i);
					// Entries without kode_buku are skipped and do not set exist. If no entry has
					// one, nothing is stored and "Can't Update" is shown.
					if (!obj.isNull("kode_buku")) {
						exist = 1;
						jumRow = obj.get("jumrow").toString();
						loop = obj.get("ulang").toString();
						kode_buku = obj.get("kode_buku").toString();
						isbn = obj.get("isbn").toString();
						judul = obj.get("judul").toString();
						pengarang = obj.get("pengarang").toString();
						sinopsis = obj.get("sinopsis").toString();
						sinopsis_html = obj.get("sinopsis_html").toString();
						lebar = obj.get("lebar").toString();
						tinggi = obj.get("tinggi").toString();
						warna = obj.get("warna").toString();
						berat = obj.get("berat").toString();
						tebal = obj.get("tebal").toString();
						jml_halaman = obj.get("jml_halaman").toString();
						thn_katalog = obj.get("thn_katalog").toString();
						thn_terbit = obj.get("thn_terbit").toString();
						harga = obj.get("harga").toString();
						kertas = obj.get("kertas").toString();
						jenjang = obj.get("jenjang").toString();
						jenjang_id = obj.get("jenjang_id").toString();
						studi = obj.get("studi").toString();
						no_urut = obj.get("no_urut").toString();
						tgl_terbit = obj.get("tgl_terbit").toString();
						cover = obj.get("cover").toString();
						brand = obj.get("brand").toString();

						if (!kode_buku.equals("")) {
							SQLiteDatabase db = dbhelper.getReadableDatabase();
							Cursor cursor = db
									.rawQuery(
											"SELECT kode_buku,idx,jenjang_id,thn_katalog from tb_katalog"
													+ " where jenjang_id=? and  thn_katalog=? and  kode_buku=?",
											new String[] { jenjang_id, thn_katalog, kode_buku });
							String cek = "";

							if (cursor.moveToFirst()) {
								do {
									cek = cursor.getString(cursor
											.getColumnIndex("kode_buku"));

								} while (cursor.moveToNext());
							}
							cursor.close();
							db.close();
							// A book is inserted only when no local row matches its jenjang_id,
							// thn_katalog and kode_buku. Rows repeated across pages are skipped,
							// and only newly inserted books get their thumbnail fetched.
							if (cek.equals("")) {

								dbhelper.add_katalog(kode_buku, isbn, judul, pengarang, sinopsis,
										sinopsis_html, lebar, tinggi, warna, berat, tebal,
										jml_halaman, thn_katalog, thn_terbit, harga, kertas,
										jenjang, jenjang_id, studi, cover, no_urut, tgl_terbit,
										brand);
								

								// Thumbnails are saved to external storage under
								// RennovanKatalog/Thumb, named "tumb_" plus the cover value.
								new SaveImageToLocal(Koneksi.image_thumb + "tumb_" + cover, "tumb_"
										+ cover).execute();
						

							}

						}
					}
				} // end loop

				prgDialog.dismiss();
				if (exist == 1) {
					int lp = Integer.parseInt(loop);
					// The loop value comes from the last row that has a kode_buku and decides
					// paging. start is never assigned in this method, so it always goes out as an
					// empty string.
					params.put("start", start);
					params.put("loop", loop);

					// A reply with ulang 2, for example, requests the next page and reports "2
					// part lagi". The chain ends on the first reply whose ulang is 0 or less, then
					// moves on to prices.
					if (lp > 0) {
						getListKatalog();
						toas = Toast.makeText(getActivity(), "Update katalog " + lp
								+ " part lagi ", Toast.LENGTH_SHORT);
						toas.show();
						prgDialog.setMessage("Update katalog " + lp + " part lagi ");

					} else {
						// Must run before getListHarga, which reuses params, so the first price
						// request already carries empty start and loop. The reset post is not
						// awaited before the price request starts.
						setValuetoDefault();
						toas = Toast.makeText(getActivity(), "Update Harga", Toast.LENGTH_SHORT);
						toas.show();
						getListHarga();
					}

				} else {

					Toast.makeText(getActivity(), "Can't Update", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
			prgDialog.dismiss();
			Toast.makeText(getActivity(), "Can't Update", Toast.LENGTH_SHORT).show();
		}

	}

	public void setValuetoDefault() {
		AsyncHttpClient client = new AsyncHttpClient();
		imei = dbhelper.getDevImei();

		// Sends start and loop as empty strings along with the rest of the shared params. The
		// reply body is ignored.
		params.put("start", "");
		params.put("loop", "");
		params.put("imei", imei);
		client.post(Koneksi.server + "getListKatalog", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						prgDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
						if (statusCode == 404) {

							prgDialog.dismiss();
						} else if (statusCode == 500) {
							Toast.makeText(getActivity(), "Sorry, Server is trouble",
									Toast.LENGTH_LONG).show();
							prgDialog.dismiss();
						} else {
							Toast.makeText(getActivity(),
									"Please, check your internet connection !", Toast.LENGTH_LONG)
									.show();
							prgDialog.dismiss();
						}
					}
				});
	}

	public void viewimage() {
		String path = "";
		ContextWrapper cw = new ContextWrapper(getActivity());
		Bitmap thumbnail = null;
		// private app directory "files" with the image subfolder
		File directory = cw.getDir("files", Context.MODE_PRIVATE);
		File mypath = new File(directory, "foldergambar/" + path);

		try {
			thumbnail = BitmapFactory.decodeStream(new FileInputStream(mypath));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	public void getListHarga() {
		AsyncHttpClient client = new AsyncHttpClient();

		int cekJum = Integer.parseInt(dbhelper.getCountHarga());
		if (cekJum > 0) {
			// nomor_harga is the last stored price number, or "0" when the price table is empty.
			nomor_harga = dbhelper.getLastNumberHarga(tahun, jenjangID);
		} else
			nomor_harga = "0";

		imei = dbhelper.getDevImei();
		params.put("imei", imei);

		tahun = spYear.getSelectedItem().toString();
		params.put("jenjang", jenjangID);
		params.put("tahun", tahun);
		params.put("no_urut", no_urut);
		params.put("no_urut_harga", nomor_harga);
		prgDialog.show();

		client.post(Koneksi.server + "getListHarga", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						getListHargaData(response);
					}

					// When error occured
					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
						if (statusCode == 404) {
							prgDialog.dismiss();
						} else if (statusCode == 500) {
							Toast.makeText(getActivity(), "Sorry, Server is trouble",
									Toast.LENGTH_LONG).show();
							prgDialog.dismiss();
						} else {
							Toast.makeText(getActivity(),
									"Please, check your internet connection !", Toast.LENGTH_LONG)
									.show();
							prgDialog.dismiss();
						}
					}
				});
	}

	public void getListHargaData(String response) {
		String jenjang_id = "";
		String no_urut = "";
		String harga = "";
		String kode_buku = "";
		String tahun_katalog = "";
		String jumRow = "";
		String loop = "";
		String start = "";
		String brand = "";

		try {
			JSONArray arr = new JSONArray(response);
			System.out.println(arr.length());
			if (arr.length() != 0) {
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = (JSONObject) arr.get(i);
					jumRow = obj.get("jumrow").toString();
					loop = obj.get("ulang").toString();
					kode_buku = obj.get("kode_buku").toString();
					tahun_katalog = obj.get("thn_katalog").toString();
					harga = obj.get("harga").toString();
					no_urut = obj.get("no_urut").toString();
					jenjang_id = obj.get("jenjang_id").toString();
					brand = obj.get("brand").toString();
					if (!kode_buku.equals("")) {
						SQLiteDatabase db = dbhelper.getReadableDatabase();
						Cursor cursor = db.rawQuery("SELECT no_urut from tb_harga where no_urut=? ",
								new String[] { no_urut });
						String cek = "";

						if (cursor.moveToFirst()) {
							do {
								cek = cursor.getString(cursor
										.getColumnIndex("no_urut"));

							} while (cursor.moveToNext());
						}
						cursor.close();
						db.close();
						// Prices are de-duplicated on no_urut alone, whatever their year or
						// jenjang.
						if (cek.equals("")) {
							dbhelper.add_harga(no_urut, kode_buku, tahun_katalog, harga, jenjang_id, brand);

						}

					}

				} // end loop

				prgDialog.dismiss();
				

				int lp = Integer.parseInt(loop);
				params.put("start", start);
				params.put("loop", loop);

				// Same paging rule as the catalogue: a positive ulang fetches again. Otherwise the
				// paging params are cleared and the book list for the chosen jenjang and year
				// replaces this page.
				if (lp > 0) {
					getListHarga();
					prgDialog.setMessage("Update Harga tahun " + tahun + "\n " + lp
							+ " part lagi ");
				} else {
					setValueHargatoDefault();
					Toast.makeText(getActivity(),
							"Update katalog buku " + jenjangID + " tahun " + tahun + " selesai", Toast.LENGTH_SHORT)
							.show();
					Bundle bundle = new Bundle();
					bundle.putString("jenjang", jenjangID);
					bundle.putString("tahun", spYear.getSelectedItem().toString());
					Fragment fragment = new Page_Book_List();
					fragment.setArguments(bundle);
					FragmentManager fm = getFragmentManager();
					// Flags 0 pops everything above the "fragmenukatalog" entry but keeps that
					// entry. The pop comes first, so the new list replaces what it brings back.
					fm.popBackStackImmediate("fragmenukatalog", 0);
					FragmentTransaction ft = fm.beginTransaction();
					ft.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left,
							R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
					ft.replace(R.id.frame_container, fragment).commit();
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
			prgDialog.dismiss();
			Toast.makeText(getActivity(), "Can't Update", Toast.LENGTH_SHORT).show();
		}

	}

	public void setValueHargatoDefault() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Same reset for the price endpoint, fired after the final price page and not awaited.
		params.put("start", "");
		params.put("loop", "");

		imei = dbhelper.getDevImei();
		params.put("imei", imei);
		prgDialog.dismiss();
		client.post(Koneksi.server + "getListHarga", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						prgDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
						if (statusCode == 404) {

							prgDialog.dismiss();
						} else if (statusCode == 500) {
							Toast.makeText(getActivity(), "Sorry, Server is trouble",
									Toast.LENGTH_LONG).show();
							prgDialog.dismiss();
						} else {
							Toast.makeText(getActivity(),
									"Please, check your internet connection !", Toast.LENGTH_LONG)
									.show();
							prgDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Loads a bitmap from the first URL into the given view. The result is null when opening or
	 * decoding fails.
	 */
	class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			prgDialog.show();
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				InputStream in = new java.net.URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			prgDialog.dismiss();
			bmImage.setImageBitmap(result);
		}
	}

	public String getEmail() {
		AccountManager accountManager = AccountManager.get(getActivity());
		Account[] accounts = accountManager.getAccountsByType("com.google");
		List<String> possibleEmails = new LinkedList<String>();
		for (Account account : accounts) {
			possibleEmails.add(account.name);
		}

		// first Google account, only if it has a part before "@"
		if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
			String email = possibleEmails.get(0);
			String[] parts = email.split("@");
			if (parts.length > 0 && parts[0] != null) {
				return email;
			}
		}
		// Returned when the device has no Google account.
		return null;
	}

	String devStatus = "";

	String devImei, devLat, devLon, devModel, devSDK, devOsVersion, devOsName, devGmail;

	public String getSDKCodeName() {
		Field[] fields = Build.VERSION_CODES.class.getFields();
		String codeName = "";
		for (Field field : fields) {
			String fieldName = field.getName();

			int fieldValue = -1;

			try {
				// The VERSION_CODES fields are static, so the instance passed is ignored. Fields
				// that are not ints throw and leave -1.
				fieldValue = field.getInt(new Object());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			// The last matching field name wins. The result is "" when no constant equals SDK_INT.
			if (fieldValue == Build.VERSION.SDK_INT) {
				codeName = fieldName;
			}
		}
		return codeName;
	}

	public void sendDeviceInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		String model = Build.MODEL;
		Double lat = 0.0, lon = 0.0;
		try {
			// getCurrentLocation returns null when both providers are off. The resulting exception
			// is swallowed, and 0.0, 0.0 is sent.
			lat = getCurrentLocation(getActivity()).latitude;
			lon = getCurrentLocation(getActivity()).longitude;
		} catch (Exception ex) {
		}
		String manufacturer = Build.MANUFACTURER;
		// A local RequestParams keeps the device fields out of the shared params used by the
		// catalogue sync.
		RequestParams params = new RequestParams();
		params.put("imei", devImei);
		params.put("latitude", lat + "");
		params.put("longitude", lon + "");
		params.put("model", model);
		params.put("manufacturer", manufacturer);
		params.put("sdk_version", devSDK + "");
		params.put("os_version", devOsVersion);
		params.put("os_name", getSDKCodeName());
		params.put("gmail", getEmail());
		client.post(Koneksi.server + "getDeviceInfo", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						// Dismissed here because getListKatalog shows the dialog again for the
						// sync.
						prgDialog.dismiss();
						dbhelper.UpdateDevice();
						getListKatalog();
					}

					// When error occured
					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
						if (statusCode == 404) {
							Toast.makeText(getActivity(), "Maaf, Data tidak ditemukan !",
									Toast.LENGTH_LONG).show();

							prgDialog.dismiss();
						} else if (statusCode == 500) {
							Toast.makeText(getActivity(), "Sorry, Server is trouble",
									Toast.LENGTH_LONG).show();
							prgDialog.dismiss();
						} else {
							Toast.makeText(getActivity(),
									"Please, check your internet connection !", Toast.LENGTH_LONG)
									.show();
							prgDialog.dismiss();
						}
					}
				});
	}

	public LatLng getCurrentLocation(Context context) {
		LatLng currentLatLng;
		try {
			LocationManager locMgr = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			Criteria criteria = new Criteria();
			String provider = locMgr.getBestProvider(criteria, false);
			Location location = locMgr.getLastKnownLocation(provider);
			Boolean isProviderEnabled;
			isProviderEnabled = locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			Boolean isGPSEnabled;
			isGPSEnabled = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// Only this case returns null. Every other failure below returns (0,0).
			if (!isGPSEnabled && !isProviderEnabled) {
				// neither network nor GPS provider is enabled
				currentLatLng = null;
			} else {

				// When the network provider is enabled, its last fix replaces the best-provider
				// result even if that fix is null. GPS is tried only when no fix is left.
				if (isProviderEnabled) {

					if (locMgr != null) {
						location = locMgr
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
				}
				if (isGPSEnabled) {

					if (location == null) {
						if (locMgr != null) {
							location = locMgr
									.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						}
					}
				}
				// With no last-known fix, location is null here. That lands in the catch below,
				// which returns (0,0).
				currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			}
		} catch (NullPointerException ne) {
			Log.e("Current Location", "Current Lat Lng is Null");
			currentLatLng = new LatLng(0.0, 0.0);
		} catch (Exception ex) {
			ex.printStackTrace();
			currentLatLng = new LatLng(0.0, 0.0);
		}
		return currentLatLng;
	}

	public void getListTahun() {
		AsyncHttpClient client = new AsyncHttpClient();

		prgDialog.show();
		client.post(Koneksi.server + "getTahun", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						getListtahunData(response);
					}

					// When error occured
					@Override
					public void onFailure(int statusCode, Throwable error, String content) {
						if (statusCode == 404) {

							prgDialog.dismiss();
						} else if (statusCode == 500) {
							Toast.makeText(getActivity(), "Sorry, Server is trouble",
									Toast.LENGTH_LONG).show();
							prgDialog.dismiss();
						} else {
							try {
								// Guarded because getActivity() returns null once the fragment is
								// detached, and the toast would then throw.
								Toast.makeText(getActivity(),
										"Please, check your internet connection !",
										Toast.LENGTH_LONG).show();
							} catch (Exception ex) {
							}
							prgDialog.dismiss();
						}
					}
				});
	}

	public void getListtahunData(String response) {
		String tahun = "";

		try {
			JSONArray arr = new JSONArray(response);
			System.out.println(arr.length());
			if (arr.length() != 0) {
				ArrayList<String> years = new ArrayList<String>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = (JSONObject) arr.get(i);
					tahun = obj.get("tahun").toString();
					years.add(tahun);

				} // end loop

				try {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
							R.layout.spinner_layout, years);
					spYear.setAdapter(adapter);
				} catch (Exception ex) {

				}
				// Selects the last year in server order; with three entries, for example, that is
				// index 2.
				spYear.setSelection(years.size() - 1);
				prgDialog.dismiss();
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	private class SaveImageToLocal extends AsyncTask<String, Void, Bitmap> {
		String url, filename;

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
			// The saved file is the only output, so the task returns null.
			downloadImagesToSdCard(url, filename);

			return null;

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
		}

		private void downloadImagesToSdCard(String downloadUrl, String imageName) {
			try {
				URL url = new URL(downloadUrl);

				String sdCard = Environment.getExternalStorageDirectory().toString();
				File myDir = new File(sdCard, "RennovanKatalog/Thumb/");
				if (!myDir.exists()) {
					myDir.mkdirs();
					Log.v("", "inside mkdir");
				}
				File file = new File(myDir.getAbsolutePath(), imageName);
				// Rejects names that resolve outside the thumbnail folder, such as one containing
				// "../".
				if (!file.getCanonicalPath().startsWith(myDir.getCanonicalPath() + File.separator)) {
					Log.e("Error", "Invalid image name: " + imageName);
					return;
				}

				// Any earlier copy is replaced by the fresh download.
				if (file.exists()) {
					file.delete();
				}

				URLConnection ucon = url.openConnection();
				InputStream inputStream = null;
				HttpURLConnection httpConn = (HttpURLConnection) ucon;
				httpConn.setRequestMethod("GET");
				httpConn.connect();

				// No file is written when the server does not answer 200.
				if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					inputStream = httpConn.getInputStream();
				} else {
					httpConn.disconnect();
					return;
				}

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

	}
}
