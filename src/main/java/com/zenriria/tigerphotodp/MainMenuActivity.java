/*
 * Main screen of a photo app. The user can take a camera photo or pick one from the gallery, and
 * the chosen image is resolved to a file path and passed to DPActivity under "pic". A grid lists
 * the files in the app folder on external storage; PhotoScanTask refills it on every resume
 * through PhotoAdapter, and tapping an item opens ShareDPfromPagerActivity. A banner area rotates
 * among three ad networks through the shared counter Global.getInstance().bannerNetwork: loadAds
 * tries the current network and advances the counter, and each banner's failure callback calls
 * loadAds again, so the next network is tried. Pressing back opens QuitAppActivity, and the screen
 * finishes when that returns code "11".
 */
package com.zenriria.tigerphotodp;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import common.AdUnitConfig;
import common.ConnectionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public class MainMenuActivity extends Activity {

	/**
	 * Created in onCreate; its isConnected() result decides whether any banner is requested.
	 */
	ConnectionHelper adHelper = null;
	/**
	 * Appended to ad resource names to look up this screen's ad unit configs, and also set as the
	 * StartApp banner tag.
	 */
	String adTag = "MainMenuActivity";

	private StartAppAd startAppAd = null;
	private Context ctx;

	private Banner startAppBanner = null;
	private AdView admobAdView = null;
	private com.facebook.ads.AdView facebookAdView = null;
	LinearLayout adContainer;
	String admobBannerId;
	String fbBannerId;

	/**
	 * External storage root, then the folder_path string, then the package name, assigned in
	 * onCreate.
	 */
	public static String photoDirPath;
	/**
	 * Folder that PhotoScanTask lists: the external storage root, "/" and the app_name string.
	 */
	public File appFolder;
	PhotoAdapter photoAdapter;
	PhotoScanTask scanTask;
	/**
	 * Static list that the grid click handler indexes by the tapped position.
	 */
	public static ArrayList<String> photoPaths = new ArrayList<String>();
	/**
	 * cameraUri is set when the camera button is pressed and read when request code 1 returns.
	 */
	private Uri cameraUri, galleryUri;
	TextView noPhotoText;


	/**
	 * Opens the pager screen with the tapped path and position under request code 6. An index
	 * outside photoPaths throws, and the catch swallows it, so the tap does nothing.
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View child, final int position, long id) {
			try {
				Intent i = new Intent(MainMenuActivity.this, ShareDPfromPagerActivity.class);
				i.putExtra("IMG_PATH", photoPaths.get(position));
				i.putExtra("pos", position);
				startActivityForResult(i, 6);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Request code 5 is matched in onActivityResult, where a returned "code" of "11" finishes
		// this activity.
		startActivityForResult(new Intent(this, QuitAppActivity.class), 5);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * A new task is built on each call because an AsyncTask instance can execute only once.
	 */
	private void loadPhotos() {
		scanTask = new PhotoScanTask(photoAdapter);
		scanTask.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		try {
			adHelper = new ConnectionHelper(this);
			setContentView(R.layout.activity_main_menu);

			ctx = this;
			photoDirPath = Environment.getExternalStorageDirectory().toString() + getResources().getString(R.string.folder_path) + getPackageName();
			appFolder = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));

			adContainer = (LinearLayout) findViewById(R.id.llAds);

			// Ads load only when online and when Global.settings exists, since loadAds reads
			// settings flags without a null check.
			if (adHelper.isConnected()) {
				if (Global.settings != null) {
					loadAds(adContainer);
				}
			}

			setupViews();

		} catch (Exception e) {
			e.printStackTrace();
			setupViews();
		}
	}

	@SuppressWarnings("deprecation")
	private void setupViews() {

		noPhotoText = (TextView) findViewById(R.id.txtNoPhoto);

		// Inserting an empty MediaStore row yields a content URI the camera can write the
		// full-size image into. If the insert returns null, the camera only returns a thumbnail in
		// the "data" extra, which onActivityResult saves itself.
		findViewById(R.id.btn_camera).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					ContentValues values = new ContentValues();
					cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (cameraUri != null) {
						intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
					}
					startActivityForResult(intent, 1);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(MainMenuActivity.this, getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Gallery pick uses request code 2.
		findViewById(R.id.btn_gallery).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pickPhoto, 2);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});

		ExpandableHeightGridView grid = (ExpandableHeightGridView) findViewById(R.id.gridview);
		grid.setExpanded(true);
		// The adapter is built here in onCreate, which runs before onResume, so loadPhotos always
		// receives a non-null adapter.
		photoAdapter = new PhotoAdapter(this);
		grid.setAdapter(photoAdapter);
		grid.setOnItemClickListener(itemClickListener);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Camera result: the image is resolved to a file path by querying its URI for the DATA
			// column. If the query returns no cursor, a second query asks for DATA alone, and
			// failing that the URI string itself is used.
			if (requestCode == 1 && resultCode == RESULT_OK) {
				String photoPath = null;

				// With no output URI, the thumbnail is scaled and saved to DCIM. saveBitmap
				// returns a plain file path, which is parsed into cameraUri for the query below.
				if (cameraUri == null) {

					// No output uri was given, so save the returned thumbnail
					Bitmap image = (Bitmap) data.getExtras().get("data");
					cameraUri = Uri.parse(this.saveBitmap(getApplicationContext(), image));
				}

				String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATA };

				Cursor cursorV = getApplicationContext().getContentResolver().query(cameraUri, projection, null, null, null);
				if (cursorV != null) {

					cursorV.moveToFirst();
					photoPath = cursorV.getString(cursorV.getColumnIndexOrThrow(Media.DATA));
					cursorV.close();

				} else {
					String[] projectionV = { MediaStore.Images.Media.DATA };
					Cursor cursor = getApplicationContext().getContentResolver().query(cameraUri, projectionV, null, null, null);

					if (cursor != null) {

						cursor.moveToFirst();

						photoPath = cursor.getString(0);
						cursor.close();

					} else {

						photoPath = cameraUri.toString();
					}
				}

				// The camera path is sent with "index_photo" 0; the gallery branch sends "index" 1
				// instead.
				Intent intent = new Intent(getApplicationContext(), DPActivity.class);
				intent.putExtra("pic", photoPath);
				intent.putExtra("index_photo", 0);

				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A separate try keeps a camera-branch exception from skipping the gallery and quit
		// handling.
		try {
			if (requestCode == 2 && resultCode == RESULT_OK) {
				galleryUri = data.getData();
				String[] projection = { MediaStore.Images.Media.DATA };

				// gallery IMAGE PATH

				Cursor cursor = getApplicationContext().getContentResolver().query(galleryUri, projection, null, null, null);

				// A provider with no cursor or no row gives no path to open.
				if (cursor == null || !cursor.moveToFirst()) {
					if (cursor != null)
						cursor.close();
					Toast.makeText(this, getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
					return;
				}

				int columnIndex = cursor.getColumnIndex(projection[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				Intent intent = new Intent(getApplicationContext(), DPActivity.class);
				intent.putExtra("pic", picturePath);
				intent.putExtra("index", 1);

				startActivity(intent);
			}
			// If data or its "code" extra is null, the exception lands in the empty catch and the
			// activity stays open.
			if (requestCode == 5 && data.getStringExtra("code").equals("11")) {
				finish();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Multiplies both dimensions by the display's scaledDensity. For example, a 160x120 thumbnail
	 * at scaledDensity 2.0 becomes 320x240 with filtering. Returns null if anything throws.
	 */
	private Bitmap scaleBitmap(Bitmap src) {
		Bitmap scaledBitmap = null;
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int srcWidth = src.getWidth();
			int srcHeight = src.getHeight();
			float hRatio = metrics.scaledDensity;
			float wRatio = metrics.scaledDensity;

			Matrix matrix = new Matrix();

			matrix.postScale(hRatio, wRatio);
			scaledBitmap = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return scaledBitmap;
	}

	/**
	 * Scales the bitmap and writes it as a JPEG at quality 100 to the public DCIM folder, named
	 * Photo_ plus the day, month, year, hour, minute and second. Two saves in the same second
	 * share a name, and the later one overwrites the file. Returns the absolute path, or null on
	 * failure; a null then makes Uri.parse in onActivityResult throw, and that exception is caught
	 * there.
	 */
	@SuppressWarnings("deprecation")
	public String saveBitmap(Context context, Bitmap bitmap) {
		String filePath = null;
		try {
			bitmap = scaleBitmap(bitmap);
			File mediaFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			if (!mediaFolder.exists()) {
				mediaFolder.mkdirs();
			}

			String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
			String photoFilename = "Photo_" + timeStamp + ".jpg";
			File photoFile = new File(mediaFolder.getAbsolutePath() + "/" + photoFilename);
			FileOutputStream stream;
			stream = new FileOutputStream(photoFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.close();

			// Registers the file with MediaStore. scanFile runs asynchronously and the callback
			// does nothing, so the caller does not wait for the scan to finish.
			MediaScannerConnection.scanFile(getApplicationContext(), new String[] { photoFile.toString() }, null, new OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String path, Uri uri) {
				}
			});

			filePath = photoFile.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return filePath;
	}

	@Override
	public void onPause() {
		if (admobAdView != null) {
			admobAdView.pause();
		}
		if (startAppAd != null) {
			startAppAd.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (admobAdView != null) {
			admobAdView.resume();
		}
		if (startAppAd != null) {
			startAppAd.onResume();
		}

		// Rescans the folder on every resume, so images saved by other screens appear on return.
		loadPhotos();

		super.onResume();
	}

	@Override
	public void onDestroy() {

		if (admobAdView != null) {
			admobAdView.destroy();
		}
		if (facebookAdView != null) {
			facebookAdView.destroy();
			facebookAdView = null;
		}
		super.onDestroy();
	}

	/**
	 * Clears the container and destroys any earlier AdMob view before creating a smart banner for
	 * admobBannerId. The non-personalized extras are added only when Global.nonPersonalizedAds is
	 * set. On failure it calls loadAds, which by then has already advanced the counter to another
	 * network.
	 */
	public void loadAdmobBanner(final LinearLayout layout) {
		layout.removeAllViews();
		if (admobAdView != null) {
			admobAdView.destroy();
		}
		admobAdView = new AdView(MainMenuActivity.this);
		admobAdView.setAdSize(AdSize.SMART_BANNER);
		admobAdView.setAdUnitId(admobBannerId);
		layout.addView(admobAdView);

		AdRequest adRequest = null;

		if (Global.nonPersonalizedAds) {
			adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdmobExtras()).addTestDevice(this.getResources().getString(R.string.a_TestDeviceID)).build();
		} else {
			adRequest = new AdRequest.Builder().addTestDevice(this.getResources().getString(R.string.a_TestDeviceID)).build();
		}
		admobAdView.loadAd(adRequest);
		admobAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				loadAds(layout);
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdOpened() {
			}
		});
	}

	public void loadFacebookBanner(final LinearLayout layout) {
		// Clears the container and destroys any earlier Facebook view. Tablets get the 90-height
		// banner and other devices the 50-height one. An error calls loadAds to try the next
		// network.
		layout.removeAllViews();
		if (facebookAdView != null) {
			facebookAdView.destroy();
		}
		if (Global.isTablet) {
			facebookAdView = new com.facebook.ads.AdView(this, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
		} else {
			facebookAdView = new com.facebook.ads.AdView(this, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
		}
		layout.addView(facebookAdView);
		facebookAdView.loadAd();
		facebookAdView.setAdListener(new com.facebook.ads.AdListener() {
			@Override
			public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError ae) {
				loadAds(layout);
			}

			@Override
			public void onAdLoaded(com.facebook.ads.Ad ad) {
			}

			@Override
			public void onLoggingImpression(com.facebook.ads.Ad ad) {
			}

			@Override
			public void onAdClicked(com.facebook.ads.Ad ad) {
			}
		});

	}

	/**
	 * Adds a full-width StartApp banner only when online. Its failure callback calls loadAds just
	 * as the other banners do.
	 */
	public void loadStartAppBanner(final LinearLayout layout) {
		try {
			if (adHelper.isConnected()) {
				layout.removeAllViews();
				startAppBanner = new Banner(this, new BannerListener() {
					@Override
					public void onReceiveAd(View arg0) {
					}

					@Override
					public void onFailedToReceiveAd(View arg0) {
						loadAds(layout);
					}

					@Override
					public void onClick(View arg0) {
					}
				});
				startAppBanner.setAdTag(adTag);
				LinearLayout.LayoutParams LayoutParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.addView(startAppBanner, LayoutParameters);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Banner networks take turns: 1 = AdMob, 2 = Facebook, 3 = StartApp
	public void loadAds(final LinearLayout layout) {
		// After trying the current network, the counter moves to the next network that is both
		// enabled and active, in the order 1→2→3→1. If neither of the other two qualifies, it
		// stays put. For example, with the counter at 1, Facebook disabled and StartApp active,
		// AdMob is tried and the counter becomes 3, so an AdMob failure leads into StartApp. If
		// the current network itself is disabled, no branch matches, so nothing loads and the
		// counter does not move.
		AdUnitConfig config = null;
		try {

			if (adHelper.isConnected()) {

				if (Global.getInstance().bannerNetwork == 1 && Global.settings.isAdmobEnabled() && Global.settings.isAdmobActive()) {

					// The unit id comes from the admob_banner string plus adTag. A blank id skips
					// the load, but the counter still advances below.
					config = Global.dataStore.getAdUnit(getResources().getString(R.string.admob_banner) + adTag);
					if (config != null) {
						if (!config.getUnitId().equalsIgnoreCase("")) {
							admobBannerId = config.getUnitId();
							admobBannerId = admobBannerId.trim();
							loadAdmobBanner(layout);
						}
					}

					if (Global.getInstance().bannerNetwork == 1) {
						// Only one of these two steps can fire: once the first sets the counter to
						// 2, the second check no longer sees 1.
						Global.getInstance().bannerNetwork = Global.settings.isFacebookEnabled() && Global.settings.isFacebookActive() ? 2 : Global.getInstance().bannerNetwork;
					}
					if (Global.getInstance().bannerNetwork == 1) {
						Global.getInstance().bannerNetwork = Global.settings.isStartAppEnabled() && Global.settings.isStartAppActive() ? 3 : Global.getInstance().bannerNetwork;
					}

				} else if (Global.getInstance().bannerNetwork == 2 && Global.settings.isFacebookEnabled() && Global.settings.isFacebookActive()) {

					// The Facebook unit id is looked up the same way, from the fb_banner string
					// plus adTag.
					config = Global.dataStore.getAdUnit(getResources().getString(R.string.fb_banner) + adTag);
					if (config != null) {
						if (!config.getUnitId().equalsIgnoreCase("")) {
							fbBannerId = config.getUnitId();
							fbBannerId = fbBannerId.trim();
							loadFacebookBanner(layout);
						}
					}

					if (Global.getInstance().bannerNetwork == 2) {
						Global.getInstance().bannerNetwork = Global.settings.isStartAppEnabled() && Global.settings.isStartAppActive() ? 3 : Global.getInstance().bannerNetwork;
					}
					if (Global.getInstance().bannerNetwork == 2) {
						Global.getInstance().bannerNetwork = Global.settings.isAdmobEnabled() && Global.settings.isAdmobActive() ? 1 : Global.getInstance().bannerNetwork;
					}

				} else if (Global.getInstance().bannerNetwork == 3 && Global.settings.isStartAppEnabled() && Global.settings.isStartAppActive()) {
					loadStartAppBanner(layout);

					if (Global.getInstance().bannerNetwork == 3) {
						Global.getInstance().bannerNetwork = Global.settings.isAdmobEnabled() && Global.settings.isAdmobActive() ? 1 : Global.getInstance().bannerNetwork;
					}
					if (Global.getInstance().bannerNetwork == 3) {
						Global.getInstance().bannerNetwork = Global.settings.isFacebookEnabled() && Global.settings.isFacebookActive() ? 2 : Global.getInstance().bannerNetwork;
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onPreExecute runs on the UI thread: it clears the adapter, lists the folder, and shows the
	 * no-photo text when the listing is null or empty. doInBackground sorts the files in reverse
	 * path order and publishes each path. onProgressUpdate adds each path to the adapter on the UI
	 * thread, and onPostExecute refreshes the grid.
	 */
	public class PhotoScanTask extends AsyncTask<Void, String, Void> {

		private PhotoAdapter adapter;
		File[] files;
		File folder;

		public PhotoScanTask(PhotoAdapter photoAdapter) {
			adapter = photoAdapter;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (files != null) {
				// File compares pathnames, so the order is reverse lexicographic. For example,
				// Photo_b.jpg is listed before Photo_a.jpg.
				Arrays.sort(files, Collections.reverseOrder());
				for (int i = 0, length = files.length - 1; i <= length; i++) {
					do {
						publishProgress(files[i].getAbsolutePath());
					} while (isCancelled());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			adapter.notifyDataSetChanged();
			super.onPostExecute(v);
		}

		@Override
		protected void onPreExecute() {
			folder = appFolder;
			adapter.clearPhotos();
			// listFiles returns null when the folder does not exist or is not a directory;
			// doInBackground then publishes nothing.
			files = folder.listFiles();
			if (files == null) {
				noPhotoText.setVisibility(View.VISIBLE);
			} else if (files.length == 0) {
				noPhotoText.setVisibility(View.VISIBLE);
			} else {
				noPhotoText.setVisibility(View.GONE);
			}
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			adapter.addPhoto(values[0]);
			super.onProgressUpdate(values);
		}
	}

}
