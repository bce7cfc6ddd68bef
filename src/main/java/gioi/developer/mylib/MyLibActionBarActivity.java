/*
 * Base activity that places ad and app-list views into layout containers, shows MobileCore
 * offerwalls and stickee ads, and reports start and stop to EasyTracker. Most UI work goes through
 * handlerDoWork, which posts an IHandler to mIHandlerHandler so that doWork runs on the thread
 * that built the activity, normally the main thread. onCreate, showStickee, showLoading,
 * hideLoading and doBackGround all use this path. The isAdmob and isMobilecore flags gate most ad
 * calls at the moment each call is made. onDestroy releases the progress dialog and every AdView
 * collected by addAdmob.
 */
package gioi.developer.mylib;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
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

public class MyLibActionBarActivity extends ActionBarActivity {
	
	/**
	 * Both flags default to true and are read when each method runs. onCreate reads isMobilecore,
	 * so to skip MobileCore init the flag must be false before this class's onCreate runs.
	 */
	boolean isAdmob = true;
	boolean isMobilecore = true;
	
	AsyncTaskLoader asyncTaskLoader;
	
	ProgressDialog mProgressDialog;
	
	/**
	 * The worker thread only posts the init back through handlerDoWork, so MobileCore.init itself
	 * runs later on the handler's thread, not on the worker.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (isMobilecore) {
			new Thread(new Runnable() {
				public void run() {
					handlerDoWork(new IHandler() {
						public void doWork() {
							MobileCore.init(MyLibActionBarActivity.this, Config.keyMobilecore, MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.ALL_UNITS);
						};
					});
				}
			}).start();
		}
		
	}
	
	
	
	/**
	 * Any exception is swallowed, such as a ClassCastException when id is not an ImageView. A bad
	 * id leaves the screen without the banner instead of crashing.
	 */
	public void addAdBanner(int id) {
		try {
			ImageView imageView_adBanner = (ImageView) findViewById(id);
			new AdBanner(this, imageView_adBanner);
		} catch (Exception e) {
		}
	}
	
	/**
	 * The three list helpers share this pattern: cast the view found by id to LinearLayout and
	 * hand it to the matching list class with the showIcon and showName flags. Any failure,
	 * including a wrongly typed view, is silently ignored.
	 */
	public void addListGoodMyApp(int id, boolean showIcon, boolean showName) {
		try {
			LinearLayout mLinearLayout = (LinearLayout) findViewById(id);
			new AdListGoodMyApp(this, mLinearLayout, showIcon, showName);
		} catch (Exception e) {
			
		}
	}
	
	public void addListMyApp(int id, boolean showIcon, boolean showName) {
		try {
			LinearLayout mLinearLayout = (LinearLayout) findViewById(id);
			new AdListMyApp(this, mLinearLayout, showIcon, showName);
		} catch (Exception e) {
			
		}
	}
	
	public void addListOtherApp(int id, boolean showIcon, boolean showName) {
		try {
			LinearLayout mLinearLayout = (LinearLayout) findViewById(id);
			new AdListOtherApp(this, mLinearLayout, showIcon, showName);
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Each call appends to adViews, so calling addAdmob twice for the same container stacks two
	 * banners in it.
	 */
	AdView adView;
	ArrayList<AdView> adViews = new ArrayList<AdView>();
	/**
	 * adView holds the most recently created banner; onDestroy destroys every one in adViews.
	 */
	public void addAdmob (final int id_layout_admob, String key) {
		if (isAdmob) {
			// A null container, when the id is absent from the content view, makes the call a
			// no-op with no AdView created.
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
				adView.setAdListener(new com.google.android.gms.ads.AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						Log.e("", "onAdClosed");
					}
					
					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						// On a failed load the container's height is forced to 0 and a layout pass
						// is requested, so the empty banner slot takes no space. Nothing here sets
						// the height back if a later load succeeds.
						admob.getLayoutParams().height = 0;
						admob.requestLayout();
						Log.e("", "onAdFailedToLoad");
					}
					
					@Override
					public void onAdLeftApplication() {
						super.onAdLeftApplication();
						Log.e("", "onAdLeftApplication");
					}

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						Log.e("", "onAdLoaded");
					}

					@Override
					public void onAdOpened() {
						super.onAdOpened();
						Log.e("", "onAdOpened");
					}
				});
				admob.addView(adView);
			}
		}
	}
	
	/**
	 * Same as the addAdmob above, but it looks the container up inside v rather than the content
	 * view. No ad listener is set here, so a failed load keeps the container's height.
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
	 * Closing the offerwall with a confirmation finishes this activity; the NotFinish variants
	 * below leave the activity open.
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
	 * The offerwall appears only when UtilLib.getRandomIndex(0, max) returns 0; with isMobilecore
	 * false nothing is shown.
	 */
	public void showOfferwallNotFinish (int max) {
		if (isMobilecore) {
			if (UtilLib.getRandomIndex(0, max) == 0) {
				MobileCore.showOfferWall(this, null);
			}
		}
	}
	
	/**
	 * super runs first, then cleanup happens inside a try. A failure dismissing the dialog or
	 * destroying one banner skips the rest but never escapes onDestroy.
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
	
	/**
	 * activityStart here and activityStop in onStop form the pair EasyTracker uses to track this
	 * activity's visible period.
	 */
	@Override
	public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance().activityStart(this);
	}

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
	 * The task is created and started on the handler's thread. asyncTaskLoader keeps only the
	 * latest task, so an earlier one is no longer reachable through the field. onComplelted is
	 * called from onComplete.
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
						// This reads the task created above, not the field, so a later
						// doBackGround call does not change the cancel state it reports.
						mIDoBackGround.onDoBackGround(mAsyncTaskLoader.isCancelled());
					}
					
					public void onComplete() {
						super.onComplete();
						mIDoBackGround.onComplelted();
					};
					
					// Both cancel overrides only defer to AsyncCallBack, so the caller's
					// IDoBackGround gets no call from them.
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
	 * Created with the no-argument constructor during field initialization, so it is bound to the
	 * Looper of the thread constructing the activity. Each message carries an IHandler in obj, and
	 * handleMessage just runs its doWork.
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
	 * Callable from any thread. The IHandler is queued with what 0 and runs in posting order on
	 * the handler's thread, never synchronously within this call.
	 */
	public void handlerDoWork (final IHandler mIHandler) {
		Message message = mIHandlerHandler.obtainMessage(0, mIHandler);
		mIHandlerHandler.sendMessage(message);
	}
	
	/**
	 * Shows the stickee only if it is already ready when the queued work runs. The listener
	 * registered afterwards does nothing, so unlike showStickeeHandler this never retries.
	 */
	public void showStickee() {
		if (isMobilecore) {
			handlerDoWork(new IHandler() {
				@Override
				public void doWork() {
					if (MobileCore.isStickeeReady()) {
						MobileCore.showStickee(MyLibActionBarActivity.this);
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
	 * Any previous dialog is dismissed before a new one replaces the field, so only one tracked
	 * dialog is on screen. It is not cancelable, so back cannot close it and hideLoading or
	 * onDestroy must.
	 */
	public void showLoading() {
		handlerDoWork(new IHandler() {
			@Override
			public void doWork() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				mProgressDialog = new ProgressDialog(MyLibActionBarActivity.this);
				mProgressDialog.setMessage("Loading...");
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}
		});
	}
	
	/**
	 * Queued like showLoading, so a hideLoading issued right after showLoading runs after it and
	 * closes that dialog. The field still holds the dismissed dialog.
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
	 * new Handler() binds to the caller's Looper, so the caller must be on a Looper thread such as
	 * the main thread. Unlike showStickee, this ignores isMobilecore. After timeDelay ms, if the
	 * activity is not finishing and a stickee is ready, the stickee is shown and a listener is set
	 * that reschedules the same delayed check whenever it reports STICKEEZ. If no stickee is
	 * ready, the cycle stops.
	 */
	public void showStickeeHandler(final int timeDelay) {
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					if (MobileCore.isStickeeReady()) {
						MobileCore.showStickee(MyLibActionBarActivity.this);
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
