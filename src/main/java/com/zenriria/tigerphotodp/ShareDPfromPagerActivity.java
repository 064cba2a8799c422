/*
 * Shows the saved images from MainMenuActivity.photoPaths in a swipeable pager that starts at the
 * "pos" extra, with buttons that pass the current image to other apps through a FileProvider
 * content URI, or delete it after confirmation. Every share button starts its intent with request
 * code 11 and a read grant on the URI. Deleting sets RESULT_OK and then goes through startAfterAd,
 * so an interstitial may show before the activity finishes. Banners and interstitials load in
 * onCreate only when ConnectionHelper reports a connection and Global.settings is set. Deferred
 * navigation waits in pendingIntent, pendingRequestCode and finishAfterAd until proceedAfterAd
 * runs, either from an ad callback or from a fallback when no ad can show.
 */
package com.zenriria.tigerphotodp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import common.AdUnitConfig;
import common.ConnectionHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen pager over MainMenuActivity.photoPaths with wallpaper, delete and share actions. Ad
 * networks rotate through a shared index in Global.getInstance(): 1 = AdMob, 2 = Facebook, 3 =
 * StartApp.
 */
public class ShareDPfromPagerActivity extends Activity {
	Bundle extras;
	Context appContext;
	ViewPager pager;
	/**
	 * Each share button sets this from pager.getCurrentItem() and then checks it against
	 * photoPaths.size() before any list access.
	 */
	Integer currentIndex;
	/**
	 * shareText is built once in onCreate and sent as EXTRA_TEXT by the app-specific and generic
	 * share buttons; currentFilePath is set only by the delete confirmation.
	 */
	String currentFilePath, shareText;
	int screenWidth, screenHeight;
	/**
	 * startPosition comes from the "pos" extra. currentPage is updated on every onPageScrolled
	 * callback, and the delete action uses it to pick the file.
	 */
	private int startPosition=0,currentPage=0;
	/**
	 * Checked before each ad load and in startAfterAd; with no connection, no ad objects are
	 * created and navigation proceeds at once.
	 */
	ConnectionHelper adHelper = null;
	/**
	 * Appended to the ad resource strings to form the key for Global.dataStore.getAdUnit, so each
	 * screen can have its own unit ids; also set as the StartApp banner tag.
	 */
	String adTag = "ShareDPfromPagerActivity";
	/**
	 * Each id is copied from an AdUnitConfig and trimmed just before the matching load method
	 * runs, because those methods read the field rather than a parameter.
	 */
	String adMobBannerId, facebookBannerId, adMobInterstitialId, facebookInterstitialId;
	private StartAppAd startAppAd = null;
	private Banner startAppBanner = null;
	private AdView adMobBanner = null;
	private InterstitialAd adMobInterstitial = null;
	private com.facebook.ads.AdView facebookBanner = null;
	private com.facebook.ads.InterstitialAd facebookInterstitial = null;
	/**
	 * Deferred navigation read by proceedAfterAd. A positive pendingRequestCode together with an
	 * intent means startActivityForResult; finishAfterAd means close the screen afterwards.
	 */
	Intent pendingIntent = null;
	int pendingRequestCode = 0;
	Boolean finishAfterAd = false;
	/**
	 * Starts true. loadInterstitial sets it false only when the chosen AdMob or Facebook slot has
	 * no unit id, and startAfterAd then skips the wait dialog and proceeds straight away.
	 */
	Boolean adReady = true;		
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup sits in one try. If the launch intent has no extras, extras.getInt throws, and
        // the catch leaves the pager and buttons unset; a missing "pos" key only yields 0.
        try {
        	setContentView(R.layout.activity_share_dp_pager);
		
        	appContext = this;
        	
        	//start ads section
    		adHelper = new ConnectionHelper(this);
    		// This container is passed to every banner loader, and each loader clears it before
    		// adding its own view.
    		LinearLayout llAds = (LinearLayout) findViewById(R.id.llAds);
        	//end ads section
    		
    		//build share text -S-
    		if(Global.settings!=null){
	    		String appLink = Global.settings.getStoreUrl();
	    		if(appLink!=null){
	    			shareText = "Made with #"+getResources().getString(R.string.app_name)+" android app. \n Download now "+appLink;
	    		}else{
	    			shareText = "Made with #"+getResources().getString(R.string.app_name)+" android app. \n Download now https://play.google.com/store/apps/details?id="+getPackageName();
	    		}
    		}else{
    			shareText = "Made with #"+getResources().getString(R.string.app_name)+" android app. \n Download now https://play.google.com/store/apps/details?id="+getPackageName();
    		}
    		//build share text -E-
        	
        	extras = getIntent().getExtras();                    
            startPosition = extras.getInt("pos");
            
            //init view pager
            pager = (ViewPager) findViewById(R.id.pager);
            
            // The single-image view is hidden so that only the pager shows.
            findViewById(R.id.imgImage).setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);

            //set adapter to get data to display
		    ImagePagerAdapter adapter = new ImagePagerAdapter(this, MainMenuActivity.photoPaths);
		    pager.setAdapter(adapter);
		    
		    //provide current position
		    pager.setCurrentItem(startPosition);		    			    
		   
		    DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    screenHeight = dm.heightPixels;
		    screenWidth = dm.widthPixels;
		                
		    // Returning false leaves every touch for the ViewPager's own swipe handling.
		    pager.setOnTouchListener(new View.OnTouchListener(){	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}    	
		    });

		    // Records pixel offsets during a swipe; once a drag has settled, it compares the third
		    // recorded offset with the latest one to tell which way the user moved.
		    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		    	private boolean settled = true;
		    	private boolean switchPending = false;
		    	ArrayList<Integer> scrollPositions = new ArrayList<Integer>();
		    	@Override
		    	public void onPageSelected(int position) {
		    		
		    	}

		    	@Override
		    	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		    		// Grows on every scroll callback and is replaced only after a pending switch
		    		// is handled.
		    		scrollPositions.add(positionOffsetPixels);
		    		currentPage = position;
		    		try {                       
		    			if(switchPending){
		    				// If fewer than three offsets have been recorded, get(2) throws and
		    				// the empty catch drops it, so switchPending stays true and the check
		    				// runs again on the next callback.
		    				int start = scrollPositions.get(2);
		    				int end = scrollPositions.get(scrollPositions.size() - 1);
		    				if(start < end) {
		    					//right page will appear
		    					startPosition = pager.getCurrentItem();
		    					pager.setCurrentItem(startPosition++);
		    				}
		    				else if(start > end) {
		    					//left page will appear
		    					startPosition = pager.getCurrentItem();
		    					pager.setCurrentItem(startPosition--);
		    				}
		    				// Clearing the flag and the list means the next swipe is measured from
		    				// fresh offsets.
		    				switchPending = false;
		    				scrollPositions = new ArrayList<Integer>();            
		    			}                
		    		}
		    		catch (Exception e) {}
		    	}
		    	@Override
		    	public void onPageScrollStateChanged(int state) {                               
		    		// switchPending is set only when SCROLL_STATE_SETTLING follows a call that left
		    		// settled false. The first call always lands in the else branch, because
		    		// settled starts true. For example, DRAGGING then SETTLING sets the flag, and the
		    		// next call clears settled again.
		    		if (!settled && state == ViewPager.SCROLL_STATE_SETTLING) {
		    			settled = true;
		    			switchPending = true;
		    		}else{
		    			settled = false;
		    		}        
		    	}
		    });
		    
		    //set selected image as wallpaper
			findViewById(R.id.imgSetWall).setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					try {
						// ACTION_ATTACH_DATA with the image URI lets the chooser offer apps that
						// can use the image, such as a wallpaper setter.
						currentIndex = pager.getCurrentItem();
						
						// An index at or beyond the list size, for example after the list shrank,
						// shows the error toast instead of letting get() throw.
						if(currentIndex>=MainMenuActivity.photoPaths.size()){
							Toast.makeText(ShareDPfromPagerActivity.this, getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
						}else{
							File file = new File(MainMenuActivity.photoPaths.get(currentIndex));
							// The authority is the package name plus ".provider"; getUriForFile
							// throws IllegalArgumentException for a file outside the provider's
							// paths, and the outer catch turns that into the error toast.
							Uri uri = FileProvider.getUriForFile(ShareDPfromPagerActivity.this, getApplicationContext().getPackageName() + ".provider", file);
							
							Intent share = new Intent(Intent.ACTION_ATTACH_DATA);
							share.setType("image/*");
							share.addCategory(Intent.CATEGORY_DEFAULT);
							share.setDataAndType(uri, "image/*"); 
					        share.putExtra(Intent.EXTRA_STREAM, uri);
					        share.putExtra("mimeType", "image/*");
					        // The grants let the chosen app open the content URI without needing
					        // file access of its own.
					        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					        try {
					        	startActivityForResult(Intent.createChooser(share, "Share to"), 11);
					        }catch(ActivityNotFoundException ex){
	        					Toast.makeText(ShareDPfromPagerActivity.this, "Failed to take action.",Toast.LENGTH_SHORT).show();
	        				}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(),"Sorry! An error occurred.",Toast.LENGTH_SHORT).show();
					}
				}
			});
			
		    //delete image
			findViewById(R.id.imgDel).setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// Cancel is on the positive button and the delete is on the negative button.
					// setCancelable(false) makes the user press one of them.
					AlertDialog.Builder builder = new AlertDialog.Builder(ShareDPfromPagerActivity.this);  				  			
	 			    builder.setTitle(getResources().getString(R.string.title_confirm));
	 			    builder.setMessage(getResources().getString(R.string.msg_sure_delete));
				    builder.setPositiveButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int whichButton) {
				    	  dialog.dismiss();
				      }
				    });
				    builder.setNegativeButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int whichButton) {				    	  		    					          
				          try {
				    		   // The file comes from currentPage, the position onPageScrolled
				    		   // reported last, not from pager.getCurrentItem().
				    		   currentFilePath = MainMenuActivity.photoPaths.get(currentPage);
				    		   
				    		   File file = new File(currentFilePath);
				    		   // A failed delete shows the error; nothing is reported as removed.
				    		   if (!file.delete()) {
				    			   Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
				    			   return;
				    		   }
				    		   dialog.dismiss();
				    		   
				    		   // Scans the path of the now-missing file so the media store can
				    		   // drop its entry; the completion callback does nothing.
				    		   MediaScannerConnection.scanFile(ShareDPfromPagerActivity.this, new String[] { new File(currentFilePath).toString() },
				                       null, new MediaScannerConnection.OnScanCompletedListener() {
				                           @Override
				                           public void onScanCompleted(String path, Uri uri) {
				                            	 
				                           }
				    			    });
				    		   
				    		   Toast.makeText(getApplicationContext(),getResources().getString(R.string.msg_delete), Toast.LENGTH_SHORT).show();				    		   				    		   							   
				    		   
				    		   // The result is set before any ad, so it is already in place
				    		   // whether finish() runs now or later from proceedAfterAd.
				    		   Intent output = new Intent();
							   setResult(RESULT_OK, output);
				    		   
				    		   // startAfterAd(null, 0, true) sets finishAfterAd with no intent, so
				    		   // whichever path reaches proceedAfterAd ends in finish().
				    		   if(adHelper.isConnected() && Global.settings!=null){
				    				startAfterAd(null,0,true);																																						
				    		   }else{				    		
				    			   finish();
				    		   }
				    	   } catch (Exception e) {
				    		    e.printStackTrace();			 				    		  
				    	   }	
				      }
				    });
				    builder.setCancelable(false);
					builder.show();
				}
			}); 
			
			//share image to facebook
			findViewById(R.id.imgFb).setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					currentIndex = pager.getCurrentItem();
					
					if(currentIndex>=MainMenuActivity.photoPaths.size()){
						Toast.makeText(ShareDPfromPagerActivity.this, getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
					}else{
						File file = new File(MainMenuActivity.photoPaths.get(currentIndex));
						Uri uri = FileProvider.getUriForFile(ShareDPfromPagerActivity.this, getApplicationContext().getPackageName() + ".provider", file);						
						
						// setPackage limits ACTION_SEND to the Facebook app; when it is not
						// installed, startActivityForResult throws ActivityNotFoundException and a
						// toast explains this.
						Intent share = new Intent(Intent.ACTION_SEND);
					    share.setType("image/*");
					    share.setPackage("com.facebook.katana");
					    share.putExtra(Intent.EXTRA_STREAM, uri);
					    share.putExtra(Intent.EXTRA_TEXT, shareText);
					    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					    try {
					    	startActivityForResult(share, 11);
					    }catch(ActivityNotFoundException ex){
        					Toast.makeText(ShareDPfromPagerActivity.this, "Facebook have not been installed.",Toast.LENGTH_SHORT).show();
        				}
					}
				}
			}); 
			
			//share image to Instagram
			findViewById(R.id.imgIg).setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					currentIndex = pager.getCurrentItem();
					
					if(currentIndex>=MainMenuActivity.photoPaths.size()){
						Toast.makeText(ShareDPfromPagerActivity.this, getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
					}else{
						File file = new File(MainMenuActivity.photoPaths.get(currentIndex));
						Uri uri = FileProvider.getUriForFile(ShareDPfromPagerActivity.this, getApplicationContext().getPackageName() + ".provider", file);
				         
						// Same flow as the Facebook button, with a different fixed target package;
						// a missing app leads to the toast below.
						Intent share = new Intent(Intent.ACTION_SEND);
					    share.setType("image/*");
					    share.setPackage("com.instagram.android");
					    share.putExtra(Intent.EXTRA_STREAM, uri);
					    share.putExtra(Intent.EXTRA_TEXT, shareText);
					    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					    try {
					    	startActivityForResult(share, 11);
					    }catch(ActivityNotFoundException ex){
        					Toast.makeText(ShareDPfromPagerActivity.this, "Instagram have not been installed.",Toast.LENGTH_SHORT).show();
        				}						    				    				    
					}
				}
			}); 
			
			//share image to Whatsapp
			findViewById(R.id.imgWp).setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					currentIndex = pager.getCurrentItem();
					
					if(currentIndex>=MainMenuActivity.photoPaths.size()){
						Toast.makeText(ShareDPfromPagerActivity.this, getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
					}else{
						File file = new File(MainMenuActivity.photoPaths.get(pager.getCurrentItem()));
						Uri uri = FileProvider.getUriForFile(ShareDPfromPagerActivity.this, getApplicationContext().getPackageName() + ".provider", file);
				         
						// Same flow again with another fixed target package; this button reads
						// getCurrentItem() a second time to pick the file.
						Intent share = new Intent(Intent.ACTION_SEND);
					    share.setType("image/*");
					    share.setPackage("com.whatsapp");
					    share.putExtra(Intent.EXTRA_STREAM, uri);
					    share.putExtra(Intent.EXTRA_TEXT, shareText);
					    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					    try {
					    	startActivityForResult(share, 11);
					    }catch(ActivityNotFoundException ex){
        					Toast.makeText(ShareDPfromPagerActivity.this, "Whatsapp have not been installed.",Toast.LENGTH_SHORT).show();
        				}						    				    				    
					}
				}
			}); 
			
			//Share
			findViewById(R.id.imgShare).setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {						
					try {
				        currentIndex = pager.getCurrentItem();
						
						if(currentIndex>=MainMenuActivity.photoPaths.size()){
							Toast.makeText(ShareDPfromPagerActivity.this, getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
						}else{
							File file = new File(MainMenuActivity.photoPaths.get(pager.getCurrentItem()));
							Uri uri = FileProvider.getUriForFile(ShareDPfromPagerActivity.this, getApplicationContext().getPackageName() + ".provider", file);
					         
							// The generic share uses a chooser rather than a fixed package, and
							// adds the app name as EXTRA_SUBJECT.
							Intent share = new Intent(Intent.ACTION_SEND);
						    share.setType("image/*");
						    share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
						    share.putExtra(Intent.EXTRA_STREAM, uri);
						    share.putExtra(Intent.EXTRA_TEXT, shareText);
						    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						    try {
						    	startActivityForResult(Intent.createChooser(share, "Share Via"), 11);
						    }catch(ActivityNotFoundException ex){
	        					Toast.makeText(ShareDPfromPagerActivity.this, "Failed to Share",Toast.LENGTH_SHORT).show();
	        				}						    				    				    
						}
					} catch (Exception e) {
						e.printStackTrace();
					}	
				}
			}); 
		    
			//start ads
			if(adHelper.isConnected() && Global.settings!=null){
				loadBannerAd(llAds);
				loadInterstitial();
			}
				
        } catch (Exception e) {
			e.printStackTrace();				
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
    }
    
	@Override
	public void onBackPressed() {		
		// super.onBackPressed() finishes the activity first; the fade transition set afterwards
		// applies to that exit.
		super.onBackPressed();	
		try {
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
    public void onPause() {
        // The AdMob banner and the StartApp ad follow the activity's pause and resume, and each is
        // skipped if it was never created.
        if (adMobBanner != null){
        	adMobBanner.pause();
        }
        if (startAppAd != null){
        	startAppAd.onPause();
        }
        super.onPause();  
    }

    @Override
    public void onResume() {
        if (adMobBanner != null){
        	adMobBanner.resume();
        }
        if (startAppAd != null){
        	startAppAd.onResume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
    	// The banner and both Facebook objects are released here; the Facebook fields are also
    	// nulled.
    	if (adMobBanner != null){
    		adMobBanner.destroy();
    	}
    	if (facebookBanner != null) {
            facebookBanner.destroy();
            facebookBanner = null;
        }  
    	if (facebookInterstitial != null) {
    		facebookInterstitial.destroy();
    		facebookInterstitial = null;
        } 
        super.onDestroy();
    }
    
    public void loadAdMobBanner(final LinearLayout llAds){	
		// The container is cleared and any earlier AdMob banner destroyed, so a retry never stacks
		// two banners.
		llAds.removeAllViews();
		if (adMobBanner != null){
			adMobBanner.destroy();
		}
		adMobBanner = new AdView(this);	
		adMobBanner.setAdSize(AdSize.SMART_BANNER);	
		adMobBanner.setAdUnitId(adMobBannerId);	
		llAds.addView(adMobBanner);	
		
		// With non-personalized ads on, the AdMob extras bundle is attached; both forms register
		// the test device id read from resources.
		AdRequest adRequest = (Global.nonPersonalizedAds?
				new AdRequest.Builder()
		  		.addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdmobExtras())
		  		.addTestDevice(getResources().getString(R.string.a_TestDeviceID))
		  		.build()
		  		:
		  		new AdRequest.Builder()
		  		.addTestDevice(getResources().getString(R.string.a_TestDeviceID))
		  		.build());	
		adMobBanner.loadAd(adRequest);
		
		adMobBanner.setAdListener(new AdListener() {
	        @Override
	        public void onAdLoaded() {
	           	
	        }
	        // A failed load calls loadBannerAd, which has already moved the shared index on, so
	        // another network is tried; when no other is active, the index is unchanged and AdMob
	        // is asked again.
	        public void onAdFailedToLoad(int errorCode) {
	        	loadBannerAd(llAds);
	        }
	        public void onAdOpened() {
	               
	        }
	        public void onAdClosed() {
	                
	        }
	        public void onAdLeftApplication() {
	                
	        }
	    });	
	}   
    
    public void loadAdMobInterstitial(){    	
		// A new interstitial object is made on each call. Close and load failure both lead to
		// proceedAfterAd.
		adMobInterstitial = new InterstitialAd(this);
	    adMobInterstitial.setAdUnitId(adMobInterstitialId);
	    
	    AdRequest adRequest = (Global.nonPersonalizedAds?
				new AdRequest.Builder()
		  		.addNetworkExtrasBundle(AdMobAdapter.class, Global.getAdmobExtras())
		  		.addTestDevice(getResources().getString(R.string.a_TestDeviceID))
		  		.build()
		  		:
		  		new AdRequest.Builder()
		  		.addTestDevice(getResources().getString(R.string.a_TestDeviceID))
		  		.build());	
	    adMobInterstitial.loadAd(adRequest);
	    adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            	proceedAfterAd();
            }
            @Override
            public void onAdLoaded() {
            	
            }
            
            @Override
            public void onAdFailedToLoad(int errorCode) {
	           // A failure before anything is pending is harmless: with no intent, a zero request
	           // code and finishAfterAd false, proceedAfterAd does nothing.
	           proceedAfterAd();
            }
                
            @Override
            public void onAdOpened() {
              
            }
              
            public void onAdLeftApplication() {
               
            }
        });
	}
    
    public void proceedAfterAd() {			
    	// First case: an intent with a positive request code is started for a result and then
    	// cleared; finishAfterAd is not touched here.
    	if (pendingIntent != null && pendingRequestCode>0) {
    		startActivityForResult(pendingIntent, pendingRequestCode);
    		pendingIntent = null;
    		pendingRequestCode = 0;
    		try {
    			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    		} catch (Exception ex) {
    			ex.printStackTrace();
    		}
    	} else if (finishAfterAd) {
    		if (pendingIntent != null) {
    			startActivity(pendingIntent);
    			pendingRequestCode = 0;
    			pendingIntent = null;
    			finishAfterAd = false;
    			try {
    				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    			} catch (Exception ex) {
    				ex.printStackTrace();
    			}
    			finish();
    		} else {
    			finish();
    		}
    	} else {
    		// Third case: a plain start of pendingIntent without closing the screen. With no
    		// intent, this case does nothing.
    		if (pendingIntent != null) {
    			startActivity(pendingIntent);
    			pendingRequestCode = 0;
    			pendingIntent = null;
    			finishAfterAd = false;
    			try {
    				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    			} catch (Exception ex) {
    				ex.printStackTrace();
    			}
    		}
    	}
    }	
	
    public void loadFacebookBanner(final LinearLayout llAds){
    	llAds.removeAllViews();
    	if (facebookBanner != null) {
    		facebookBanner.destroy();
    	}
    	// Global.isTablet picks the 90-pixel-high banner; otherwise the 50-pixel one is used.
    	if(Global.isTablet){
    	    facebookBanner = new com.facebook.ads.AdView(this, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
    	}else{
    		facebookBanner = new com.facebook.ads.AdView(this, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
    	}	
    	llAds.addView(facebookBanner);  
		facebookBanner.loadAd();
		facebookBanner.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            	
            }
            
            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            	
            }
            
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
            	
            }
            
            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
            	// As with AdMob, an error moves to whatever network the shared index now points
            	// at.
            	loadBannerAd(llAds);
            }
        });			
    }
    
    public void loadFacebookInterstitial() {
    	// The listener is attached before loadAd so no callback is missed. Both dismissal and
    	// error run proceedAfterAd.
    	facebookInterstitial = new com.facebook.ads.InterstitialAd(this, facebookInterstitialId);
    	facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
            	
            }
            
            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            	
            }
            
            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            	
            }
            
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
            	
            }
            
            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
            	proceedAfterAd();
            }
            
            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
            	proceedAfterAd();
            }
        });
    	facebookInterstitial.loadAd();	    
    }   
    
    //startapp ads
    public void loadStartAppInterstitial(){
		startAppAd = new StartAppAd(this);
		// Only a failure calls proceedAfterAd; a successful load does nothing until
		// showInterstitial finds isReady() true.
		startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC , new AdEventListener()
		{
			@Override
			public void onReceiveAd(Ad ad) {
				
			}
			
			@Override
			public void onFailedToReceiveAd(Ad ad) {
				proceedAfterAd();
			}
		});	 
	}
    
    public void loadStartAppBanner(final LinearLayout llAds){
    	try {			
			// Checks the connection again because this banner is also reached through loadBannerAd
			// retries. A failure rotates to the next network.
			if(adHelper.isConnected()){				
				llAds.removeAllViews();								
				startAppBanner = new Banner(this,new BannerListener() {
					@Override
					public void onReceiveAd(View view) {
												
					}
					@Override
					public void onFailedToReceiveAd(View view) {
						loadBannerAd(llAds);
					}					
					@Override
					public void onClick(View view) {						
						
					}					
				});
				startAppBanner.setAdTag(adTag);				
				// The banner fills the container's width and wraps its own height.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);	
				llAds.addView(startAppBanner, params);				
			}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}    
    
    // rotates the banner network: 1 = AdMob, 2 = Facebook, 3 = StartApp
    public void loadBannerAd(LinearLayout llAds){
    	try{
    		if(adHelper.isConnected()){
    			// Each branch loads at most one banner, then moves the shared index on, even when
    			// the unit id was missing and nothing was loaded. A null Global.settings throws
    			// here and is caught below, so no banner appears.
    			if(Global.getInstance().bannerNetwork==1 && Global.settings.isAdmobActive() && Global.settings.isAdmobEnabled()){		
    				AdUnitConfig adConfig = Global.dataStore.getAdUnit(getResources().getString(R.string.admob_banner)+adTag);
    				if(adConfig!=null && !adConfig.getUnitId().equalsIgnoreCase("")){
    					adMobBannerId = adConfig.getUnitId();
    					adMobBannerId = adMobBannerId.trim();
    					loadAdMobBanner(llAds);	
    				}
    				// Example: with the index at 1, active and enabled Facebook moves it to 2;
    				// otherwise active and enabled StartApp moves it to 3; with neither, it stays
    				// 1 and AdMob is asked again next time. The second line acts only if the first
    				// left the index at 1.
    				Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork==1 && Global.settings.isFacebookActive() && Global.settings.isFacebookEnabled()?2:Global.getInstance().bannerNetwork);
    				Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork==1 && Global.settings.isStartAppActive() && Global.settings.isStartAppEnabled()?3:Global.getInstance().bannerNetwork);   					
    			}else if(Global.getInstance().bannerNetwork==2 && Global.settings.isFacebookActive() && Global.settings.isFacebookEnabled()){  						
    				AdUnitConfig adConfig = Global.dataStore.getAdUnit(getResources().getString(R.string.fb_banner)+adTag);
    				if(adConfig!=null && !adConfig.getUnitId().equalsIgnoreCase("")){
    					facebookBannerId = adConfig.getUnitId();
    					facebookBannerId = facebookBannerId.trim();
    					loadFacebookBanner(llAds);
    				}
    				// From 2 the order of preference is StartApp (3), then AdMob (1).
    				Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork==2 && Global.settings.isStartAppActive() && Global.settings.isStartAppEnabled()?3:Global.getInstance().bannerNetwork);
    				Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork==2 && Global.settings.isAdmobActive() && Global.settings.isAdmobEnabled()?1:Global.getInstance().bannerNetwork);
    			}else if(Global.getInstance().bannerNetwork==3 && Global.settings.isStartAppActive() && Global.settings.isStartAppEnabled()){
    				// The StartApp banner needs no unit id lookup, so this branch always loads
    				// before rotating; from 3 it prefers AdMob (1), then Facebook (2).
    				loadStartAppBanner(llAds);  					
					Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork==3 && Global.settings.isAdmobActive() && Global.settings.isAdmobEnabled()?1:Global.getInstance().bannerNetwork);
	    			Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork==3 && Global.settings.isFacebookActive() && Global.settings.isFacebookEnabled()?2:Global.getInstance().bannerNetwork);  					
    			}
    		}  
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    
    public void loadInterstitial(){
		// Loads only for the network at the current interstitialNetwork index and does not rotate
		// it; showInterstitial moves the index on. If no branch matches, adReady keeps its earlier
		// value.
		if(Global.settings.isAdmobInterstitialEnabled() && Global.getInstance().interstitialNetwork==1 && Global.settings.isAdmobEnabled()){					
			AdUnitConfig adConfig = Global.dataStore.getAdUnit(getResources().getString(R.string.admob_inter)+adTag);
			if(adConfig!=null && !adConfig.getUnitId().equalsIgnoreCase("")){
				adMobInterstitialId = adConfig.getUnitId();
				adMobInterstitialId = adMobInterstitialId.trim();
				loadAdMobInterstitial();
				adReady = true;
			}else{
				adReady = false;
			}						
		}else if(Global.settings.isFacebookInterstitialEnabled() && Global.getInstance().interstitialNetwork==2 && Global.settings.isFacebookEnabled()){				
			AdUnitConfig adConfig = Global.dataStore.getAdUnit(getResources().getString(R.string.fb_inter)+adTag);
			if(adConfig!=null && !adConfig.getUnitId().equalsIgnoreCase("")){
				facebookInterstitialId = adConfig.getUnitId();
				facebookInterstitialId = facebookInterstitialId.trim();
				loadFacebookInterstitial();
				adReady = true;
			}else{
				adReady = false;
			}						
		}else if(Global.settings.isStartAppInterstitialEnabled() && Global.getInstance().interstitialNetwork==3 && Global.settings.isStartAppEnabled()){
			// StartApp needs no unit id, so adReady is set true without any lookup.
			loadStartAppInterstitial();
			adReady = true;
		} 
    }
    
    public void showInterstitial(){	    	    	    	
    	// StartApp's automatic interstitial is switched off while the chosen ad is shown, and
    	// switched back on at the end of this method.
    	if(Global.settings.isAutoInterstitialEnabled()){
			StartAppAd.disableAutoInterstitial();
		}
    	if(Global.getInstance().interstitialNetwork==1 && Global.settings.isAdmobInterstitialEnabled() && Global.settings.isAdmobEnabled()){
    		// An ad that has not loaded leads to proceedAfterAd at once, so the pending navigation
    		// still happens; the index rotates for the next time in either case.
    		if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
    			adMobInterstitial.show();
    		}else{
    			proceedAfterAd();
    		}
	    	// Example: with the index at 1 and the Facebook interstitial enabled, the next call
	    	// uses 2; otherwise StartApp gives 3; otherwise it stays 1.
	    	Global.getInstance().interstitialNetwork = (Global.getInstance().interstitialNetwork==1 && Global.settings.isFacebookInterstitialEnabled() && Global.settings.isFacebookEnabled()?2:Global.getInstance().interstitialNetwork);
	    	Global.getInstance().interstitialNetwork = (Global.getInstance().interstitialNetwork==1 && Global.settings.isStartAppInterstitialEnabled() && Global.settings.isStartAppEnabled()?3:Global.getInstance().interstitialNetwork);  						
    	}else if(Global.getInstance().interstitialNetwork==2 && Global.settings.isFacebookInterstitialEnabled() && Global.settings.isFacebookEnabled()){
    		if(facebookInterstitial != null &&  facebookInterstitial.isAdLoaded() ) {
                facebookInterstitial.show();
            }else{
            	proceedAfterAd();
            }
    		Global.getInstance().interstitialNetwork = (Global.getInstance().interstitialNetwork==2 && Global.settings.isStartAppInterstitialEnabled() && Global.settings.isStartAppEnabled()?3:Global.getInstance().interstitialNetwork);
    		Global.getInstance().interstitialNetwork = (Global.getInstance().interstitialNetwork==2 && Global.settings.isAdmobInterstitialEnabled() && Global.settings.isAdmobEnabled()?1:Global.getInstance().interstitialNetwork); 
		}else if(Global.getInstance().interstitialNetwork==3 && Global.settings.isStartAppInterstitialEnabled() && Global.settings.isStartAppEnabled()){
			if(startAppAd != null && startAppAd.isReady() ) {
	        		// adHidden is the callback that continues the pending navigation after the
	        		// StartApp ad closes.
	        		startAppAd.showAd(new AdDisplayListener() {			
	            	    @Override
	            	    public void adNotDisplayed( Ad ad ) {	            	    	
	            	    }	            	    
	            	    @Override
	            	    public void adHidden( Ad ad ) {
	            	    	proceedAfterAd();
	            	    }
	            	    @Override
	            	    public void adDisplayed( Ad ad ) {
	            	        	            	        
	            	    }
	            	    @Override
	            	    public void adClicked( Ad ad ) {
	            	        
	            	    }
	            	   });   	
	            }else{
	            	proceedAfterAd();
	            }    		
    		Global.getInstance().interstitialNetwork = (Global.getInstance().interstitialNetwork==3 && Global.settings.isAdmobInterstitialEnabled() && Global.settings.isAdmobEnabled()?1:Global.getInstance().interstitialNetwork);
    		Global.getInstance().interstitialNetwork = (Global.getInstance().interstitialNetwork==3 && Global.settings.isFacebookInterstitialEnabled() && Global.settings.isFacebookEnabled()?2:Global.getInstance().interstitialNetwork);
		}else{
			// When no network matches the current index and its enabled flags, nothing is shown
			// and navigation proceeds immediately.
			proceedAfterAd();
		}
    	if(Global.settings.isAutoInterstitialEnabled()){
			StartAppAd.enableAutoInterstitial();
		}    	
	}
    
    public void startAfterAd(Intent intent, int requestCode, boolean finish) {
		try {			
			// The pending state is stored before any check, so every later path, including a
			// fallback, acts on this call's intent and flags.
			pendingIntent = intent;
			pendingRequestCode = requestCode;
			finishAfterAd = finish;		
			if (adHelper.isConnected()) {
				// An ad is attempted only if at least one network has both its main flag and its
				// interstitial flag enabled.
				if((Global.settings.isFacebookEnabled() && Global.settings.isFacebookInterstitialEnabled()) || (Global.settings.isStartAppEnabled() && Global.settings.isStartAppInterstitialEnabled()) || (Global.settings.isAdmobEnabled() && Global.settings.isAdmobInterstitialEnabled())){
					if(adReady){
						// Example: after a delete with a connection and the AdMob interstitial
						// loaded, the dialog shows for about a second, showInterstitial displays
						// the ad, and onAdClosed calls proceedAfterAd, which finishes the screen.
						new AdWaitTask().execute();
					}else{
						proceedAfterAd();
					}
				}else{
					proceedAfterAd();
				}	
			} else {
				proceedAfterAd();
			}				
		} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
    
    private class AdWaitTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The dialog is built with the activity context at construction, before execute() is
		 * called.
		 */
		ProgressDialog progressDialog = new ProgressDialog(appContext);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (progressDialog != null){					
					progressDialog.setMessage(getResources().getString(R.string.msg_ads));
					progressDialog.setCancelable(false);
					progressDialog.show();		        	
				}						
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Sleeping on the background thread keeps the dialog up for about one second;
				// onPostExecute then runs on the UI thread, dismisses the dialog and calls
				// showInterstitial.
				Thread.sleep(1000);
			} catch (Exception e) {				
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if(progressDialog!=null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				showInterstitial();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
}
