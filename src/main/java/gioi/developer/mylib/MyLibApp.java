/*
 * Plain-Activity base that inserts ad banners and app lists into layout containers, shows
 * MobileCore offerwalls and stickees, runs background work and a loading dialog, and reports
 * visibility to EasyTracker. Cross-thread requests go through handlerDoWork, which queues an
 * IHandler on mIHandlerHandler so its doWork runs on the thread that constructed the activity.
 * Every AdView made by addAdmob is kept in adViews, and onDestroy dismisses the dialog and
 * destroys them. Most ad methods check the isAdmob and isMobilecore flags when they run, so
 * changing a flag only affects later calls.
 */
package gioi.developer.mylib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.OnReadyListener;

import gioi.developer.util.UtilLib;

import java.util.ArrayList;

public class MyLibApp extends Activity {
	
	/**
	 * onCreate reads isMobilecore, so a subclass that wants no MobileCore init must clear it
	 * before super.onCreate.
	 */
	boolean isAdmob = true;
	boolean isMobilecore = true;
	
	AsyncTaskLoader asyncTaskLoader;
	
	ProgressDialog mProgressDialog;
	
	/**
	 * MobileCore.init does not run on the new thread; the thread only queues it, so it executes
	 * later on mIHandlerHandler's thread.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (isMobilecore) {
			new Thread(new Runnable() {
				public void run() {
					handlerDoWork(new IHandler() {
						public void doWork() {
							MobileCore.init(MyLibApp.this, Config.keyMobilecore, MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.ALL_UNITS);
						};
					});
				}
			}).start();
		}
	}
		
	/**
	 * A wrong view type or a failing AdBanner constructor is caught and dropped, leaving no banner
	 * and no log.
	 */
	public void addAdBanner(int id) {
		try {
			ImageView imageView_adBanner = (ImageView) findViewById(id);
			new AdBanner(this, imageView_adBanner);
		} catch (Exception e) {
		}
	}
	
	/**
	 * A non-LinearLayout view at id throws ClassCastException, which is caught and ignored like
	 * any error from AdListGoodMyApp.
	 */
	public void addListGoodMyApp(int id, boolean showIcon, boolean showName) {
		try {
			LinearLayout mLinearLayout = (LinearLayout) findViewById(id);
			new AdListGoodMyApp(this, mLinearLayout, showIcon, showName);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Same lookup and silent failure as addListGoodMyApp, building an AdListMyApp.
	 */
	public void addListMyApp(int id, boolean showIcon, boolean showName) {
		try {
			LinearLayout mLinearLayout = (LinearLayout) findViewById(id);
			new AdListMyApp(this, mLinearLayout, showIcon, showName);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Same again, building an AdListOtherApp.
	 */
	public void addListOtherApp(int id, boolean showIcon, boolean showName) {
		try {
			LinearLayout mLinearLayout = (LinearLayout) findViewById(id);
			new AdListOtherApp(this, mLinearLayout, showIcon, showName);
		} catch (Exception e) {
			
		}
	}
	
	AdView adView;
	ArrayList<AdView> adViews = new ArrayList<AdView>();
	/**
	 * adView holds the latest banner; onDestroy destroys every one in adViews. Unlike
	 * MyLibActionBarActivity, no listener is set, so a failed load keeps the container's height.
	 */
	public void addAdmob (final int id_layout_admob, String key) {
		if (isAdmob) {
			// A null result from findViewById makes the call do nothing. Each created AdView is
			// added to adViews before loading, so onDestroy can destroy it even if the load never
			// finishes.
			final LinearLayout admob = (LinearLayout) findViewById(id_layout_admob);
			if (admob != null) {
				adView = new AdView(this);
				adViews.add(adView);
				// Set the ad size and ad unit ID for the new AdView.
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(key);

				// Create an ad request.
				AdRequest adRequest = new AdRequest.Builder().build();

				// Start loading the ad in the background.
				adView.loadAd(adRequest);

				admob.addView(adView);
			}
		}
	}
	
	/**
	 * Searches for the container under v rather than the content view; otherwise it matches the
	 * previous overload, including replacing adView.
	 */
	public void addAdmob (final int id_layout_admob, View v, String keyAdmob) {
		if (isAdmob) {
			final LinearLayout admob = (LinearLayout) v.findViewById(id_layout_admob);
			if (admob != null) {
				adView = new AdView(this);
				adViews.add(adView);
				// Set the ad size and ad unit ID for the new AdView.
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(keyAdmob);

				// Create an ad request.
				AdRequest adRequest = new AdRequest.Builder().build();

				// Start loading the ad in the background.
				adView.loadAd(adRequest);

				admob.addView(adView);
			}
		}
	}
	
	/**
	 * Finishes this activity when MobileCore confirms through the callback. The NotFinish variants
	 * pass a null callback and leave the activity open.
	 */
	public void showOfferwall () {
		if (isMobilecore) {
			MobileCore.showOfferWall(this, new CallbackResponse() {
				@Override
				public void onConfirmation(TYPE res) {
					finish();
				}
			});
		}
	}
	
	public void showOfferwallNotFinish () {
		if (isMobilecore) {
			MobileCore.showOfferWall(this, null);
		}
	}
	
	/**
	 * The offerwall shows only when UtilLib.getRandomIndex(0, max) returns exactly 0.
	 */
	public void showOfferwallNotFinish (int max) {
		if (isMobilecore) {
			if (UtilLib.getRandomIndex(0, max) == 0) {
				MobileCore.showOfferWall(this, null);
			}
		}
	}
	
	/**
	 * The try keeps a dismiss or destroy failure from propagating, but the first failure stops the
	 * remaining banners from being destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			for (AdView mAdView : adViews) {
				mAdView.destroy();
			}
		} catch (Exception e) {
			
		}
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance().activityStart(this);
	}

	/**
	 * Paired with activityStart in onStart; both go through EasyTracker.getInstance().
	 */
	@Override
	public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	}
	
	public boolean isAdmob() {
		return isAdmob;
	}
	
	public void setAdmob(boolean isAdmob) {
		this.isAdmob = isAdmob;
	}
	
	public boolean isMobilecore() {
		return isMobilecore;
	}
	
	public void setMobilecore(boolean isMobilecore) {
		this.isMobilecore = isMobilecore;
	}
	
	/**
	 * Queues the task's creation and start onto the handler's thread, and the asyncTaskLoader
	 * field is overwritten on each call. onComplelted is reached through onComplete, and the two
	 * cancel overrides add nothing of their own.
	 */
	public void doBackGround (final IDoBackGround mIDoBackGround) {
		IHandler mIHandler = new IHandler() {
			@Override
			public void doWork() {
				final AsyncTaskLoader mAsyncTaskLoader = new AsyncTaskLoader();
				asyncTaskLoader = mAsyncTaskLoader;
				asyncTaskLoader.execute(new AsyncCallBack(null) {
					@Override
					public void workToDo() {
						super.workToDo();
						// This reads its own task, so a later doBackGround call does not change
						// the cancelled state it reports.
						mIDoBackGround.onDoBackGround(mAsyncTaskLoader.isCancelled());
					}
					
					public void onComplete() {
						super.onComplete();
						mIDoBackGround.onComplelted();
					};
					
					@Override
					public void onCancelled() {
						super.onCancelled();
					}
					
					@Override
					public void onCancelled(boolean result) {
						super.onCancelled(result);
					}
					
				});
			}
		};
		handlerDoWork(mIHandler);
	}
	
	/**
	 * Bound at construction to the constructing thread's Looper. handleMessage casts msg.obj to
	 * IHandler, so only IHandler objects may be sent through it.
	 */
	@SuppressLint("HandlerLeak")
	final Handler mIHandlerHandler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			IHandler mIHandler = (IHandler) msg.obj;
			mIHandler.doWork();
		}
	};
	
	/**
	 * Returns at once; the work runs later in queue order, even when called from the handler's own
	 * thread.
	 */
	public void handlerDoWork (final IHandler mIHandler) {
		Message message = mIHandlerHandler.obtainMessage(0, mIHandler);
		mIHandlerHandler.sendMessage(message);
	}
	
	/**
	 * Checks readiness once inside the queued work. Its ready listener has an empty body, so a
	 * stickee that is not ready now is never shown by this call.
	 */
	public void showStickee() {
		if (isMobilecore) {
			handlerDoWork(new IHandler() {
				@Override
				public void doWork() {
					if (MobileCore.isStickeeReady()) {
						MobileCore.showStickee(MyLibApp.this);
						MobileCore.setStickeezReadyListener(new OnReadyListener() {
							@Override
							public void onReady(MobileCore.AD_UNITS adUnit) {
								if (adUnit.equals(MobileCore.AD_UNITS.STICKEEZ)) {
									
								}
							}
						});
					}
				}
			});
		}
	}
	
	/**
	 * Replaces any earlier dialog after dismissing it. The dialog is not cancelable, so it stays
	 * until hideLoading or onDestroy.
	 */
	public void showLoading() {
		handlerDoWork(new IHandler() {
			@Override
			public void doWork() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				mProgressDialog = new ProgressDialog(MyLibApp.this);
				mProgressDialog.setMessage("Loading...");
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		});
	}
	
	/**
	 * Dismisses without clearing mProgressDialog, so a later showLoading or onDestroy dismisses
	 * that same dialog again.
	 */
	public void hideLoading() {
		handlerDoWork(new IHandler() {
			@Override
			public void doWork() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Ignores isMobilecore, and its Handler is bound to the calling thread's Looper. After
	 * timeDelay ms, if the activity is not finishing and a stickee is ready, it shows the stickee
	 * and registers a listener. On a STICKEEZ report, that listener schedules this same check
	 * again with the same delay. A stickee that is not ready ends the cycle.
	 */
	public void showStickeeHandler(final int timeDelay) {
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					if (MobileCore.isStickeeReady()) {
						MobileCore.showStickee(MyLibApp.this);
						MobileCore.setStickeezReadyListener(new OnReadyListener() {
							@Override
							public void onReady(MobileCore.AD_UNITS adUnit) {
								if (adUnit.equals(MobileCore.AD_UNITS.STICKEEZ)) {
									showStickeeHandler(timeDelay);
								}
							}
						});
					}
				}
			}
		}, timeDelay);
	}
	
}
