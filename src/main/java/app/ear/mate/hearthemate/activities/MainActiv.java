/*
 * Turns the phone into a live microphone-to-headset amplifier with a five-band equalizer, a volume
 * slider and a waveform visualizer, with some features locked behind in-app purchases and ads.
 * onCreate counts launches, binds the views, applies the purchase flags saved in three preference
 * files, and sets up the ads and click listeners. Tapping the mic builds an AudioTrack and
 * Equalizer, then starts runRunnable on a background thread, which copies recorded bytes to the
 * track until the thread is interrupted. Purchase buttons set the shared SKU_ID and query that one
 * SKU; the result either restores the feature or starts the purchase flow, and both paths write
 * "true" or "false" into the matching preferences that gate the UI on later launches.
 */
package app.ear.mate.hearthemate.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.ear.mate.hearthemate.billing.BillingManager;
import app.ear.mate.hearthemate.billing.BillingProvider;
import app.ear.mate.hearthemate.billing.IabHelper;
import app.ear.mate.hearthemate.billing.IabResult;
import app.ear.mate.hearthemate.billing.Inventory;
import app.ear.mate.hearthemate.billing.SkuRowData;
import app.ear.mate.hearthemate.custom.VisualizerViewMic;
import app.ear.mate.hearthemate.service.MicWidgetService;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.vending.billing.IInAppBillingService;
import com.ear.mate.hearthemate.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements BillingProvider so that onManagerReady can be handed this activity, which then
 * supplies its BillingManager and answers isMapPurchased for the SKU currently in SKU_ID.
 */
public class MainActiv extends AppCompatActivity implements  BillingProvider{
	private static final String TAG = "MainActiv";

	// Start-Declarations of Constants for Inapp Billing
	static final String AD_KEY = "isAdPurchase";
	static final String RECORD_PRO_KEY = "isRecordPurchase";
	static final String MIC_PRO_KEY = "isMicPurchase";
	/**
	 * Each purchase has its own preference file holding one string key set to "true" or "false". A
	 * value that was never stored makes getString return null, and every reader treats the
	 * resulting exception as not purchased.
	 */
	static final String PREFERENCE_AD = "AD_PURCHASE";
	static final String PREFERENCE_RECORD = "RECORD_PURCHASE";
	static final String PREFERENCE_MIC = "MIC_PURCHASE";
	/**
	 * In-memory purchase flags, set only in UpdateListener.onPurchasesUpdated and read by
	 * isPremiumPurchased for the current SKU_ID.
	 */
	private boolean mIsPremium_AD, mIsPremium_MIC, mIsPremium_RECORD;
	/**
	 * The SKU being bought or restored. inAppPurchase overwrites it, and getSkuList,
	 * UpdateListener and the query callback all branch on it, so only one purchase is tracked at a
	 * time.
	 */
	private static String SKU_ID = "";
	private static final String RECORD_PRO_SKU_ID = "start_recording";
	private static final String MIC_PRO_SKU_ID = "get_microphone";
	private static final String REMOVE_AD_SKU_ID = "nomore_ads";
	BillingProvider mBillingProvider;
	private BillingManager mBillingManager;
	// End-Declarations of Inapp Billing

	int counter, counterNew, cbCounter;
	CheckBox cb;

	// ad view
	AdView mAdView;
	InterstitialAd mInterstitialAd;

	/**
	 * Used for the recorder's minimum buffer in initScreenViews and for the 8000 Hz track built in
	 * findAudioTrack and runRunnable.
	 */
	private static final int SAMPLERATE = 8000;

	AudioManager audioManager = null;
	private AudioRecord recorder = null;
	private AudioTrack track = null;
	/**
	 * runThread receives this value by copy, so the pass-through loop stops only when myThread is
	 * interrupted, not when this field changes.
	 */
	private boolean isRunning = false;
	private Thread myThread;
	/**
	 * Sized in initScreenViews. runRunnable allocates a fresh array of the same length on every
	 * pass.
	 */
	byte[] buffer;
	private int minBufferSize;

	// Headset Broadcast Manager
	private MusicIntentReceiver myReceiver;

	boolean is_mic_on = false;
	boolean is_record_on = false;

	// Start-Equalizer
	ImageView imgHide, imgRate;
	TextView tvPresets,tv1, tv2, tv3, tv4, tv5;
	RelativeLayout rlEqualiser;
	SeekBar seekBar1, seekBar2, seekBar3, seekBar4, seekBar5;
	Equalizer mEqualizer;
	/**
	 * Preset names filled by initEqualizer and sent to EqualiserPresets as a Serializable extra.
	 */
	List<String> stringList = new ArrayList<>();
	/**
	 * The defaults are replaced by Equalizer.getBandLevelRange in initEqualizer. The seek bar
	 * mapping in initEqualizer and equalizerApply divides by their difference.
	 */
	int min_level = 0;
	int max_level = 100;
	// End-Equalizer

	ImageView imgEqualizer, imgMyRecordings, imgRecord, imgMic, imgRemoveAds;
	ImageView imgPrem, imgShare;

	TextView tvPro,tvMicPro;
	FrameLayout flMicPro;
	private VisualizerViewMic myVisulizer;
	SeekBar seekbarVolume;

	boolean is_Equalizer_open = false;

	/**
	 * Tried in this order by findAudioRecord; the first rate, format and channel combination that
	 * initializes is used.
	 */
	private static int[] mSampleRates = new int[] { 8000, 11025, 22050, 44100 };
	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_STEREO;
	private static final int TRACK_CHANNELS = AudioFormat.CHANNEL_OUT_STEREO;
	private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Request code for the overlay-permission settings screen. onActivityResult calls showWidget
	 * again when it returns RESULT_OK.
	 */
	private static final int SYSTEM_ALERT_WINDOW_PERMISSION = 2084;

	/**
	 * Filled by mServiceConn with the SKUs the legacy billing service reports as owned.
	 */
	ArrayList<String> skuArraylist=new ArrayList();
	boolean isFirst=false;
	/**
	 * interstitialCount counts equalizer taps for users who are not ad-free. callInterstialAdEQ
	 * shows an ad when the count reaches interstitialInterval.
	 */
	public int interstitialInterval=4,interstitialCount=1;
	/**
	 * Returns true as soon as any active network is reported. It does not check isConnected or
	 * test whether the internet is reachable.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// myThread is null until the mic has been started once, so the catch absorbs that case.
		// release then frees the equalizer, visualizer, thread and audio. The unregister pairs
		// with the registration in onResume.
		try {
			myThread.interrupt();
		} catch (Exception e) {

		}
		release();
		unregisterReceiver(myReceiver);
	}

	SharedPreferences sp;
	SharedPreferences.Editor editor;
	/**
	 * Preference file for the launch counters and the checkbox flag used by the rate prompt.
	 */
	String MyPREFERENCES = "MyPrefs";
	String counterPref = "CounterPref";
	String counterNewPref = "CounterNewPref";

	String countercheckboxPref = "CounterCBPref";

	/**
	 * onCreate joins these three in order and compares the result with the package name.
	 */
	String is1="com.ea";
	String is2="r.mat";
	String is3="e.hearthemate";

	SharedPreferences pref_record;
	SharedPreferences pref_ad;
	SharedPreferences pref_mic;

	SharedPreferences.Editor editor_record;
	SharedPreferences.Editor editor_ad;
	SharedPreferences.Editor editor_mic;

	/**
	 * Shows the rate prompt. The checkbox listener sets cbCounter to 1 or 0, and either button
	 * writes cbCounter to preferences only while the box is ticked. A ticked box therefore stores
	 * 1, which suppresses every later prompt.
	 */
	private void showAlertDialog()
	{
		View alertLayout  = getLayoutInflater().inflate(R.layout.dialog_layout, null);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder.setTitle("Want to rate Ear Deep?");
		dialogBuilder.setMessage("Leave a review in play store");
		dialogBuilder.setCancelable(true);

		dialogBuilder.setPositiveButton("OK",null);
		dialogBuilder.setNegativeButton("NO THANKS",null);

		dialogBuilder.setView(alertLayout);

		cb = (CheckBox)alertLayout.findViewById(R.id.cb);

		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

				if(b) {
					Log.e("Checkbox",""+b);
					 cbCounter = 1;

				}
				else {
					Log.e("Checkbox",""+b);
					 cbCounter = 0;
				}
			}
		});

		final AlertDialog alertDialog = dialogBuilder.create();

		// The dialog must be shown before getButton, because AlertDialog creates its buttons only
		// when it is shown and getButton returns null earlier.
		alertDialog.show();

		Button positiveButton =
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);

		positiveButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

		positiveButton.setTextColor(getResources().getColor(R.color.colorAccent));

		// This call replaces the background colour set two lines above, so only the drawable takes
		// effect.
		positiveButton.setBackgroundResource(R.drawable.dialog_bg);


		// Replacing the listener after show means the dialog no longer closes by itself, so each
		// handler calls dismiss explicitly.
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.e("Counter 00",""+cbCounter);

				if(cb.isChecked())
				{
					editor.putInt(countercheckboxPref, cbCounter);
					editor.commit();
				}

				alertDialog.dismiss();

				String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
				try {
					// The market: URI opens the Play Store app. If no activity handles it, the web
					// URL is opened instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (android.content.ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
				}
			}
		});

		Button negativeButton =
				alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

		negativeButton.setTextColor(getResources().getColor(R.color.grey));

		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Log.e("Counter 00",""+cbCounter);

				if(cb.isChecked())
				{
					editor.putInt(countercheckboxPref, cbCounter);
					editor.commit();
				}


				alertDialog.dismiss();
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activ);

		// Deliberately crash when running under a different package name
		if (!getPackageName().equals(is1+is2+is3))
		{
			String temp = null;
			temp.getBytes();
		}

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// MODE_NORMAL keeps the audio system out of call or communication mode while the
		// pass-through plays on STREAM_MUSIC.
		audioManager.setMode(AudioManager.MODE_NORMAL);

		myReceiver = new MusicIntentReceiver();

		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

		myVisulizer =(VisualizerViewMic) findViewById(R.id.visulizer);

		// Makes the first mic tap in micLogic build a new track and equalizer and start the
		// thread, even if a track somehow exists.
		isFirst=true;
		sp =getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		editor = sp.edit();

		// Worked case: a stored counter of 14 becomes 15 on this launch, and with cbCounter at 0
		// it is reset to 0, saved, and the dialog shows. counterNew is never reset, so it can
		// trigger the dialog only on the third launch.
		counterNew = sp.getInt(counterNewPref, 0);
		counter = sp.getInt(counterPref, 0);

		counter++;
		counterNew++;

		cbCounter = sp.getInt(countercheckboxPref, 0);

		editor.putInt(counterPref, counter);
		editor.putInt(counterNewPref, counterNew);
		editor.commit();
		
		Log.e("Counter",""+cbCounter);
		if (counter == 15 && cbCounter == 0) {
			counter=0;
			editor.putInt(counterPref, counter);
			editor.commit();
			showAlertDialog();

		} else if (counterNew == 3 && cbCounter == 0) {

			showAlertDialog();
		}

		// Order matters: both later calls use the views bound here. callAdvertiseLogic also opens
		// pref_ad, which the mic and equalizer listeners read when clicked.
		initScreenViews();
		callAdvertiseLogic();
		callClickListeners();

		// Stops any running MicWidgetService and frees any recorder or track before this screen
		// opens its own audio. Failures are only logged.
		try {
			stopService(new Intent(MainActiv.this, MicWidgetService.class));
			releaseAudioRecorderTrack();
		} catch (Exception e) {
			Log.e("stopService", e.toString());
		}


		// After every close a new ad is requested, so the next isLoaded check in
		// callInterstialAdMic or callInterstialAdEQ can succeed.
		mInterstitialAd = new InterstitialAd(getApplicationContext());

		// set the ad unit ID
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.full_screen_ad_unit_id));

		// Load ads into Interstitial Ads
		mInterstitialAd.loadAd(new AdRequest.Builder().build());

		mInterstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				// Load the next interstitial.
				mInterstitialAd.loadAd(new AdRequest.Builder().build());

			}

		});
	}

	@Override
	public void onResume() {
		// Listens for headset plug broadcasts so that MusicIntentReceiver can pause playback when
		// the headset is unplugged.
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(myReceiver, filter);

		super.onResume();
	}

	/**
	 * Besides binding the views, computes the recorder's minimum buffer for 8000 Hz stereo 16-bit
	 * input. runRunnable reads at most that many bytes per pass.
	 */
	private void initScreenViews() {

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	audioManager.setMode(AudioManager.MODE_NORMAL);
	setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		imgRemoveAds= (ImageView) findViewById(R.id.imgRemoveAds);
		imgMic = (ImageView) findViewById(R.id.imgMic);
		imgEqualizer = (ImageView) findViewById(R.id.imgEqualizer);
		imgRecord = (ImageView) findViewById(R.id.imgRecord);
		imgMyRecordings = (ImageView) findViewById(R.id.imgMyRecordings);
		seekbarVolume=(SeekBar)findViewById(R.id.seekbarVolume);

		rlEqualiser = (RelativeLayout) findViewById(R.id.rlEqualiser);
		imgHide = (ImageView) findViewById(R.id.imgHide);
		tvPresets= (TextView) findViewById(R.id.tvPresets);
		seekBar1 = (SeekBar) findViewById(R.id.sb60);
		seekBar2 = (SeekBar) findViewById(R.id.sb230);
		seekBar3 = (SeekBar) findViewById(R.id.sb910);
		seekBar4 = (SeekBar) findViewById(R.id.sb3600);
		seekBar5 = (SeekBar) findViewById(R.id.sb14000);

		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);

		tvPro = (TextView) findViewById(R.id.tvPro);
		imgShare = (ImageView) findViewById(R.id.imgShare);
		imgPrem = (ImageView) findViewById(R.id.imgPrem);
		flMicPro = (FrameLayout) findViewById(R.id.flMicPro);
		tvMicPro= (TextView) findViewById(R.id.tvMicPro);
		imgRate = (ImageView) findViewById(R.id.imgRate);

		minBufferSize = AudioRecord.getMinBufferSize(SAMPLERATE, RECORDER_CHANNELS, AUDIO_ENCODING);
		buffer = new byte[minBufferSize];
	}

	/**
	 * Requires mVisualizer to exist, which initVisualizer guarantees. It captures waveform data
	 * only, at half the maximum rate, and passes each capture to myVisulizer for drawing.
	 */
	private void setupVisualizerFxAndUI() {
		// Capture waveform data at the largest size and feed it to the visualizer view
		mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,int samplingRate) {

				myVisulizer.updateVisualizer(bytes);
			}

			public void onFftDataCapture(Visualizer visualizer, byte[] bytes,int samplingRate) {
			}
		}, Visualizer.getMaxCaptureRate() / 2, true, false);
	}

	/**
	 * Disables the equalizer and detaches its listeners before releasing it. Nulling each field
	 * lets the later null checks skip objects that are already freed. It ends by stopping the
	 * thread and the audio.
	 */
	public void release() {
		if (mEqualizer != null) {
			mEqualizer.setEnabled(false);
			mEqualizer.setEnableStatusListener(null);
			mEqualizer.setControlStatusListener(null);
			mEqualizer.release();
			mEqualizer = null;
		}
		if (mVisualizer != null) {
			mVisualizer.release();
			mVisualizer = null;
		}

		releaseAudioRecorderTrack();

	}

	/**
	 * Used for users who are not ad-free. It shows the interstitial only if one has finished
	 * loading, and the mic toggles either way.
	 */
	private void callInterstialAdMic() {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
			micLogic();
		}

	/**
	 * Works only with a wired headset or Bluetooth A2DP output and toggles is_mic_on. The first
	 * start builds a 44100 Hz track and equalizer and launches the pass-through thread; later
	 * starts only resume the paused track, and a stop only pauses it while the thread and recorder
	 * keep running.
	 */
	void micLogic() {
		if (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn()) {

			if (!is_mic_on) {
				is_mic_on = true;
				imgMic.setImageDrawable(getResources().getDrawable(R.drawable.start_mic));
				if(isFirst || track == null) {
					isFirst=false;
					try {

						// This local shadows the field and sizes the 44100 Hz output, not the
						// recorder.
						int minBufferSize = AudioTrack.getMinBufferSize(44100,TRACK_CHANNELS,AUDIO_ENCODING);

						// A negative result is an error code from getMinBufferSize. Track creation
						// is then skipped, but the thread below still starts and builds its own
						// track through findAudioTrack.
						if (minBufferSize > 0) {

							if (track != null) {
								track.release();
								track = null;
							}
							if (recorder != null) {
								recorder.release();
								recorder = null;
							}

							track = new AudioTrack(AudioManager.STREAM_MUSIC,
									44100,
									TRACK_CHANNELS, AUDIO_ENCODING, minBufferSize * 2, AudioTrack.MODE_STREAM);
							track.play();

							// Equalizer at priority 0 on this track's session. initEqualizer reads
							// its range and presets and wires the five band seek bars.
							mEqualizer = new Equalizer(0, track.getAudioSessionId());
							mEqualizer.setEnabled(true);
							initEqualizer();


						}
				} catch (Exception e) {
					// Any failure frees everything, yet the thread below is still started and will
					// try to build fresh audio objects.
					release();
				}

					isRunning = true;
					runThread(isRunning);
				}
				else
				{
					track.play();
				}
			} else {
				is_mic_on = false;
				imgMic.setImageDrawable(getResources().getDrawable(R.drawable.stop_mic));
				// Pausing leaves myThread and the recorder alive, so a later tap only needs
				// track.play.
				if (track != null) track.pause();

			}
		} else {
			// Without a headset nothing changes, and is_mic_on keeps its previous value.
			Toast.makeText(MainActiv.this, "Please plugin headset",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Toggles the equalizer panel together with its flag. HideEqualizer forces both closed, so the
	 * next toggle reopens the panel.
	 */
	void eqializerLogic()
	{
			if (!is_Equalizer_open) {
				is_Equalizer_open = true;
				rlEqualiser.setVisibility(View.VISIBLE);
			} else {
				is_Equalizer_open = false;
				rlEqualiser.setVisibility(View.GONE);
		}
	}
	void HideEqualizer()
	{
		rlEqualiser.setVisibility(View.GONE);
		is_Equalizer_open=false;
	}

	/**
	 * The record and mic-widget features count as purchased when their Pro label (tvPro or
	 * tvMicPro) is GONE. callAdvertiseLogic or a purchase callback sets that visibility. Every
	 * purchase path needs a network first.
	 */
	private void callClickListeners() {


		imgRemoveAds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (isNetworkConnected()) {
					inAppPurchase(REMOVE_AD_SKU_ID);
				}
				else
				{
				Toast.makeText(MainActiv.this, "No Internet Connection Available.",
						Toast.LENGTH_SHORT).show();}
			}
		});

		flMicPro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Frees this screen's audio before showWidget starts MicWidgetService and finishes
				// the activity.
				if (tvMicPro.getVisibility()==View.GONE)
				{
					release();
					showWidget();
				}
				else {
					if (isNetworkConnected()) {
						inAppPurchase(MIC_PRO_SKU_ID);
					}
					else
					{
						Toast.makeText(MainActiv.this, "No Internet Connection Available.",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		imgRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (tvPro.getVisibility()==View.GONE)
				{
					Intent i=new Intent(MainActiv.this,RecordingActiv.class);
					startActivity(i);
					// Finishing this screen runs onDestroy, which releases its audio before
					// RecordingActiv takes the foreground.
					finish();
				}
				else {
					if (isNetworkConnected()) {
						inAppPurchase(RECORD_PRO_SKU_ID);
					}
					else
					{
						Toast.makeText(MainActiv.this, "No Internet Connection Available.",
								Toast.LENGTH_SHORT).show();
					}
				}


			}
		});

		imgMic.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View view) {
		try {
			// AD_KEY is null until a purchase result has been stored. equalsIgnoreCase then
			// throws, and the catch treats the user as not ad-free.
			String ad = pref_ad.getString(AD_KEY, null);

			if (ad.equalsIgnoreCase("true")) {

				micLogic();
			} else {
				callInterstialAdMic();
			}
		} catch (Exception e) {

			callInterstialAdMic();
		}
	}
});

		imgMyRecordings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					// track is null if the mic never started. The catch skips the pause so the
					// recordings screen opens anyway.
					try {
						track.pause();
						is_mic_on = false;
						imgMic.setImageDrawable(getResources().getDrawable(R.drawable.stop_mic));
					} catch (Exception e) {

					}
					Intent i = new Intent(MainActiv.this, TheRecordings.class);
					startActivity(i);
			}
		});

		imgEqualizer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {

					String ad = pref_ad.getString(AD_KEY, null);

					if (ad.equalsIgnoreCase("true")) {

						eqializerLogic();
					} else {
						callInterstialAdEQ();
					}
				}
				catch (Exception e)
				{
					callInterstialAdEQ();
				}
			}
		});


		imgRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				rateApp();

			}
		});

		imgHide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
HideEqualizer();
			}
		});
		imgShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				shareApp();

			}
		});
		imgPrem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {


				try {
					Intent i = new Intent(MainActiv.this, Option.class);
					startActivity(i);

				} catch (ActivityNotFoundException e) {

				}
			}
		});

		// The slider mirrors STREAM_MUSIC, the same stream the pass-through track plays on. Flag 0
		// changes the volume without showing the system volume UI.
		seekbarVolume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		seekbarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		seekbarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
						0);
			}
		});
	}

	/**
	 * Before Android M no overlay permission is checked. From M on, canDrawOverlays must be true,
	 * otherwise the settings screen is opened and onActivityResult retries on RESULT_OK.
	 */
	void showWidget()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			startService(new Intent(MainActiv.this, MicWidgetService.class));
			finish();


		}else {
			if (Settings.canDrawOverlays(this)) {
				// SYSTEM_ALERT_WINDOW permission is already granted
				startService(new Intent(MainActiv.this, MicWidgetService.class));
				finish();
			}else {
				askPermission();

				Toast.makeText(this,"You need System Alert Window Permission to do this",Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void askPermission() {
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:" + getPackageName()));
		startActivityForResult(intent, SYSTEM_ALERT_WINDOW_PERMISSION);
	}
	/**
	 * Interrupts the thread first so its loop stops at the next check. pause, flush and stop are
	 * guarded because stop throws on a track that never initialized, but release always runs. Both
	 * fields end up null so later calls skip them.
	 */
	void releaseAudioRecorderTrack()
	{
		if (myThread != null) {
			myThread.interrupt();
		}
		if (track != null) {

			try {
			track.pause();
			track.flush();
				track.stop();
			}
			catch (Exception e)
			{

			}
			track.release();
			track = null;
		}
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (Exception e) {

			}
			recorder.release();
			recorder = null;

		}
	}

	/**
	 * Runs on myThread. It finds a working recorder, replaces the track (and, inside
	 * findAudioTrack, the equalizer) with an 8000 Hz one, then loops reading from the mic and
	 * writing to the track. The parameter shadows the isRunning field.
	 */
	public void runRunnable(final boolean isRunning){

		Log.e("isRunning", "" + isRunning);

		recorder = findAudioRecord();
		if (recorder == null) {
			Log.e(TAG, "findAudioRecord error");

		} else {
			track = findAudioTrack(track);
			if (track == null) {
				Log.e(TAG, "findAudioTrack error");

			}else{
				track.setPlaybackRate(SAMPLERATE);
				if (AudioRecord.STATE_INITIALIZED == recorder.getState()  &&
						AudioTrack.STATE_INITIALIZED == track.getState()) {

					recorder.startRecording();
					track.play();
					// Pass microphone input straight through to the output track
					while (isRunning && !Thread.currentThread().isInterrupted()) {

						// After a read failure the recorder is released and nulled, so every later
						// read throws again and this freshly zeroed array is written, which is
						// silence, until the thread is interrupted.
						buffer = new byte[buffer.length];
						try {
							recorder.read(buffer,0,minBufferSize);
						} catch (Exception e) {
							try {
								recorder.stop();
							} catch (Exception e2) { }
							try {
								recorder.release();
							} catch (Exception e2) { }
							recorder = null;
						}

						try {
							// In MODE_STREAM this write blocks until the bytes are queued, which
							// paces the loop. On failure the track is torn down, but the loop
							// continues until interrupted.
							track.write(buffer, 0, buffer.length);
						} catch (Exception e) {
							try {

								track.pause();
								track.flush();
								track.stop();

								track.release();
							} catch (Exception e2) { }
							audioManager.setMode(AudioManager.MODE_NORMAL);
						}

					};
				} else {
					Log.d(TAG, "Init for Recorder and Track failed");
				}
			}
		}

	}


	/**
	 * Opens a chooser to share a plain-text message through any app that accepts ACTION_SEND.
	 */
	private void shareApp()
	{
		String shareBody = "Download Ear Deep ";
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Download Ear Deep"));
	}

	private void rateApp()
	{
		String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (android.content.ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}


	/**
	 * Worked case with interval 4 and the count starting at 1: the first three calls raise the
	 * count to 2, 3 and 4. The fourth call sees 4, shows the ad if loaded, and resets the count to
	 * 1. The panel toggles on every call.
	 */
	private void callInterstialAdEQ() {

		// Show the interstitial only once in interstitialInterval calls
		if(interstitialCount==interstitialInterval) {

			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
			interstitialCount=1;
		}
		else
		{
			interstitialCount++;
		}
		eqializerLogic();
	}

	/**
	 * Receives BillingManager callbacks. Setup completion runs onManagerReady and then the SKU
	 * query. A purchase update unlocks only the feature whose SKU equals the current SKU_ID, by
	 * setting its flag, persisting "true" and hiding its Pro label or ads.
	 */
	private class UpdateListener implements BillingManager.BillingUpdatesListener {

		@Override
		public void onBillingClientSetupFinished() {
			onManagerReady(MainActiv.this);
		}

		public void onPurchasesUpdated(List<Purchase> purchases) {
			for (Purchase p : purchases) {
				// Purchases whose SKU differs from SKU_ID are skipped. For example, an owned
				// nomore_ads entry does nothing while SKU_ID is start_recording.
				if (p.getSku().equalsIgnoreCase(SKU_ID)) {
					if (SKU_ID.equalsIgnoreCase(RECORD_PRO_SKU_ID)) {
						mIsPremium_RECORD = true;
						editor_record.putString(RECORD_PRO_KEY, "true");
						editor_record.commit();
						tvPro.setVisibility(View.GONE);
						imgMyRecordings.setVisibility(View.VISIBLE);
					} else if (SKU_ID.equalsIgnoreCase(REMOVE_AD_SKU_ID)) {
						mIsPremium_AD = true;
						editor_ad.putString(AD_KEY, "true");
						editor_ad.commit();
						imgRemoveAds.setVisibility(View.GONE);
						mAdView.setVisibility(View.GONE);
					} else if (SKU_ID.equalsIgnoreCase(MIC_PRO_SKU_ID)) {
						mIsPremium_MIC = true;
						editor_mic.putString(MIC_PRO_KEY, "true");
						editor_mic.commit();
						tvMicPro.setVisibility(View.GONE);

					}

					Log.e("sku", p.getSku());
				}
			}
		}

		/**
		 * Only logs the token and result; no state changes here.
		 */
		@Override
		public void onConsumeFinished(String token, @BillingClient.BillingResponse int result) {
			Log.e(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);

			Log.d(TAG, "End consumption flow.");
		}
	}

	/**
	 * Opens the three purchase preference files and keeps their editors for later callbacks, then
	 * applies each saved flag to the UI. A missing or non-"true" value shows the locked state.
	 * Banner ads load only when a network is present.
	 */
	private void callAdvertiseLogic()
	{

		pref_record = getApplicationContext().getSharedPreferences(PREFERENCE_RECORD, MODE_PRIVATE);
		editor_record = pref_record.edit();

		pref_ad = getApplicationContext().getSharedPreferences(PREFERENCE_AD, MODE_PRIVATE);
		editor_ad = pref_ad.edit();

		pref_mic = getApplicationContext().getSharedPreferences(PREFERENCE_MIC, MODE_PRIVATE);
		editor_mic = pref_mic.edit();

		try {

			String record= pref_record.getString(RECORD_PRO_KEY, null);

			if(record.equalsIgnoreCase("true"))
			{
				tvPro.setVisibility(View.GONE);
    			imgMyRecordings.setVisibility(View.VISIBLE);
			}
			else {
				tvPro.setVisibility(View.VISIBLE);
    			imgMyRecordings.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			tvPro.setVisibility(View.VISIBLE);
			imgMyRecordings.setVisibility(View.GONE);
		}


		// UpdateListener and addSkuRows hide this view later, so it must be bound here before any
		// purchase callback arrives.
		mAdView = (AdView) findViewById(R.id.adView);

		try {
			String ad = pref_ad.getString(AD_KEY, null);

			if (ad.equalsIgnoreCase("true")) {
				imgRemoveAds.setVisibility(View.GONE);
				mAdView.setVisibility(View.GONE);
			} else {
				imgRemoveAds.setVisibility(View.VISIBLE);
				mAdView.setVisibility(View.VISIBLE);
				if (isNetworkConnected()) {

					AdRequest adRequest = new AdRequest.Builder().build();
					mAdView.loadAd(adRequest);
				} else {
					mAdView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			imgRemoveAds.setVisibility(View.VISIBLE);
			if (isNetworkConnected()) {

				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			} else {
				mAdView.setVisibility(View.GONE);
			}
		}

		try {
			String mic = pref_mic.getString(MIC_PRO_KEY, null);

			if (mic.equalsIgnoreCase("true")) {
				tvMicPro.setVisibility(View.GONE);
			} else {
				tvMicPro.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e)
		{
			tvMicPro.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * SKU_ID is set first because getSkuList and every callback read it. Each call creates a new
	 * BillingManager, binds the legacy billing service whose owned SKUs go into skuArraylist, and
	 * creates an IabHelper.
	 */
	void inAppPurchase(String sku_id) {

		SKU_ID = sku_id;

		mBillingManager = new BillingManager(this, new UpdateListener());


		Intent serviceIntent =
				new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		mHelper = new IabHelper(this,"YOUR_BASE64_ENCODED_PUBLIC_KEY");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result)
			{
				if (!result.isSuccess()) {}
			}});

		mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
												 Inventory inventory) {
				if (result.isFailure()) {
				}
			}
		};

		// If getBillingClientResponseCode is already above -1, the SKU query runs now. Otherwise
		// it waits for UpdateListener.onBillingClientSetupFinished.
		if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() > -1) {

			onManagerReady(this);
		}

	}

	/**
	 * In the shown calls the provider is always this activity, so addSkuRows reaches
	 * mBillingManager and isPremiumPurchased through it.
	 */
	public void onManagerReady( BillingProvider billingProvider) {
		mBillingProvider = billingProvider;
		querySkuDetails();
	}

	@Override
	public BillingManager getBillingManager() {
		return mBillingManager;
	}

	@Override
	public boolean isMapPurchased() {
		return isPremiumPurchased();
	}

	/**
	 * Chooses the flag by SKU_ID. Any other value, including an unset one, falls through to the
	 * mic flag.
	 */
	public boolean isPremiumPurchased() {
		if(SKU_ID.equalsIgnoreCase(RECORD_PRO_SKU_ID))
			return mIsPremium_RECORD;
		else if(SKU_ID.equalsIgnoreCase(REMOVE_AD_SKU_ID))
			return  mIsPremium_AD;
		else
			return mIsPremium_MIC;
	}

	/**
	 * Queries details for the single in-app SKU in SKU_ID, with no completion Runnable.
	 */
	private void querySkuDetails() {
		List<SkuRowData> dataList = new ArrayList<>();
		List<String> inAppSkus = getSkuList(BillingClient.SkuType.INAPP);
		addSkuRows(dataList, inAppSkus, BillingClient.SkuType.INAPP, null);

	}

	/**
	 * Returns a one-element list holding SKU_ID, whatever itemType is.
	 */
	public final List<String> getSkuList(String itemType) {
		List<String> Skus = new ArrayList<>();

		Skus.add(SKU_ID);

		return Skus;
	}

	/**
	 * Queries asynchronously through the provider's manager. A non-OK code is only logged, and an
	 * empty list does nothing. When details arrive, an already-true in-memory flag restores the
	 * feature and persists "true"; otherwise the purchase flow starts. executeWhenFinished runs in
	 * every case.
	 */
	private void addSkuRows(final List<SkuRowData> inList, List<String> skusList, final String billingType,
							final Runnable executeWhenFinished) {
		mBillingProvider.getBillingManager().querySkuDetailsAsync(billingType, skusList,
				new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
						if (responseCode != BillingClient.BillingResponse.OK) {
							Log.w(TAG, "Unsuccessful query for type: " + billingType
									+ ". Error code: " + responseCode);

						} else if (skuDetailsList != null&& skuDetailsList.size() > 0) {
							for (SkuDetails details : skuDetailsList) {
							}

							if(mBillingProvider.isMapPurchased())
							{
								Toast.makeText(MainActiv.this, "Welcome back to Pro Version.",
										Toast.LENGTH_SHORT).show();

								if (SKU_ID.equalsIgnoreCase(RECORD_PRO_SKU_ID)) {
									editor_record.putString(RECORD_PRO_KEY, "true");
									editor_record.commit();
									tvPro.setVisibility(View.GONE);
									imgMyRecordings.setVisibility(View.VISIBLE);
								}
								else if(SKU_ID.equalsIgnoreCase(REMOVE_AD_SKU_ID)) {
									editor_ad.putString(AD_KEY, "true");
									editor_ad.commit();
									imgRemoveAds.setVisibility(View.GONE);
									mAdView.setVisibility(View.GONE);
								}else if(SKU_ID.equalsIgnoreCase(MIC_PRO_SKU_ID)) {
									editor_mic.putString(MIC_PRO_KEY, "true");
									editor_mic.commit();
									tvMicPro.setVisibility(View.GONE);

								}
							}
							else {
								// "false" is stored right after the flow launches. If the purchase
								// completes, onPurchasesUpdated overwrites it with "true".
								mBillingProvider.getBillingManager().initiatePurchaseFlow(SKU_ID, billingType);
								if (SKU_ID.equalsIgnoreCase(RECORD_PRO_SKU_ID)) {
									editor_record.putString(RECORD_PRO_KEY, "false");
									editor_record.commit();
								} else if (SKU_ID.equalsIgnoreCase(REMOVE_AD_SKU_ID)) {
									editor_ad.putString(AD_KEY, "false");
									editor_ad.commit();
								} else {
									editor_mic.putString(MIC_PRO_KEY, "false");
									editor_mic.commit();
								}

								Log.e("isMapPurchased", "" + mBillingProvider.isMapPurchased());
							}

						}

						if (executeWhenFinished != null) {
							executeWhenFinished.run();
						}

					}
				});



	}
	/**
	 * When bound, asks the legacy billing API version 3 for owned in-app items. RESPONSE_CODE 0
	 * means success, and each owned SKU is added to skuArraylist. The continuation token is read
	 * but no further page is requested.
	 */
	private ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clears the binder so a stale service object is not used after disconnection.
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name,
									   IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);

			try {
				Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response == 0) {
					ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");

					for (int i = 0; i < ownedSkus.size(); ++i) {
						String purchaseData = purchaseDataList.get(i);
						String signature = signatureList.get(i);
						String sku = ownedSkus.get(i);

						skuArraylist.add(sku);
					}
				}

			} catch (RemoteException e) {
				Log.e("service connected", e.toString());
			}
		}
	};
	IInAppBillingService mService;

	IabHelper mHelper;
	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener;

	/**
	 * Does nothing without an equalizer. It fixes all five bars at 0..100, stores the band level
	 * range, appends the preset names, applies preset 0, and wires the preset picker and one seek
	 * bar per band index 0 to 4.
	 */
	public void initEqualizer()
	{
		if (mEqualizer != null) {
			seekBar1.setMax(100);
			seekBar2.setMax(100);
			seekBar3.setMax(100);
			seekBar4.setMax(100);
			seekBar5.setMax(100);


			short[] r = mEqualizer.getBandLevelRange();
			min_level = r[0];
			max_level = r[1];

			for (short i = 0; i < mEqualizer.getNumberOfPresets(); i++) {
				stringList.add(mEqualizer.getPresetName(i));
			}
			equalizerApply(0);
			tvPresets.setText(stringList.get(0));

			tvPresets.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							Intent i=new Intent(MainActiv.this,EqualiserPresets.class);
							i.putExtra("stringList",(Serializable)stringList);
							// Request code 123 is matched in onActivityResult, which reads the
							// chosen "preset" and "position".
							startActivityForResult(i,123);

						}
					});

			seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				// Worked case with range -1500..1500 and progress 75: -1500 + 3000 * 75 / 100 =
				// 750. The multiplication happens before the integer division, so no precision is
				// lost early.
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

					// Map the 0..100 progress onto the equalizer's band level range
					int new_level = min_level + ((max_level - min_level) * progress / 100);

					try
					{
						// seekBar1 drives band 0 and seekBar2 to seekBar5 drive bands 1 to 4. A
						// device with fewer bands makes setBandLevel throw, and the catch only
						// logs it. The listener reads the mEqualizer field at call time, so it
						// follows whichever equalizer findAudioTrack last installed.
						mEqualizer.setBandLevel((short) 0, (short) new_level);
					}
					catch (Exception e)
					{
						Log.e("equalizer",e.toString());
					}


					for (short j = 0; j < mEqualizer.getNumberOfBands(); j++)
					{
					}

				}
			});
			seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


					int new_level = min_level + ((max_level - min_level) * progress / 100);

					try
					{
						mEqualizer.setBandLevel((short) 1, (short) new_level);
					}
					catch (Exception e)
					{
						Log.e("equalizer",e.toString());
					}


				}
			});
			seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

					int new_level = min_level + ((max_level - min_level) * progress / 100);

					try
					{
						mEqualizer.setBandLevel((short) 2, (short) new_level);
					}
					catch (Exception e)
					{
						Log.e("equalizer",e.toString());
					}


				}
			});
			seekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

					int new_level = min_level + ((max_level - min_level) * progress / 100);

					try
					{
						mEqualizer.setBandLevel((short) 3, (short) new_level);
					}
					catch (Exception e)
					{
						Log.e("equalizer",e.toString());
					}


				}
			});

			seekBar5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

					int new_level = min_level + ((max_level - min_level) * progress / 100);

					try
					{
						mEqualizer.setBandLevel((short) 4, (short) new_level);
					}
					catch (Exception e)
					{
						Log.e("equalizer",e.toString());
					}


				}
			});

		}
	}

	/**
	 * Each call starts a new thread running runRunnable, which keeps blocking audio reads and
	 * writes off the UI thread. myThread then refers to the newest thread.
	 */
	private void runThread(final boolean flag){

		myThread = new Thread(new Runnable() {
			@Override
			public void run() {
				runRunnable(flag);

			}
		});

		myThread.start();

	}

	/**
	 * The capture size must be set while the Visualizer is disabled, so setup runs before
	 * setEnabled(true).
	 */
	void initVisualizer(int audioSession)
	{
		mVisualizer = new Visualizer(audioSession);
		setupVisualizerFxAndUI();
		mVisualizer.setEnabled(true);
	}

	private Visualizer mVisualizer;

	/**
	 * The parameter shadows the field. It frees the old equalizer and the given track, builds an
	 * 8000 Hz stereo stream track with the minimum buffer, and attaches a new equalizer and
	 * visualizer to its session. It returns null if the track fails to initialize, and returns the
	 * given track unchanged if the buffer query reports ERROR_BAD_VALUE.
	 */
	public AudioTrack findAudioTrack(AudioTrack track) {
		int myBufferSize = AudioTrack.getMinBufferSize(SAMPLERATE,
				TRACK_CHANNELS, AUDIO_ENCODING);

		if (myBufferSize != AudioTrack.ERROR_BAD_VALUE) {
			if (mEqualizer != null) mEqualizer.release();
			if (track != null) track.release();
			track = new AudioTrack(AudioManager.STREAM_MUSIC,
					SAMPLERATE, TRACK_CHANNELS, AUDIO_ENCODING,
					myBufferSize, AudioTrack.MODE_STREAM);


			mEqualizer = new Equalizer(0, track.getAudioSessionId());
			mEqualizer.setEnabled(true);

			initVisualizer(track.getAudioSessionId());

			if (track.getState() == AudioTrack.STATE_UNINITIALIZED) {
				Log.e(TAG, "AudioTrack Uninit");
				return null;
			};
		}

		return track;
	}

	/**
	 * Tries up to 16 combinations: 4 rates, then 16-bit before 8-bit, then stereo before mono. For
	 * example, if stereo 16-bit at 8000 Hz fails to initialize, mono 16-bit at 8000 Hz is tried
	 * next. It returns the first recorder in STATE_INITIALIZED, or null if none works.
	 */
	public AudioRecord findAudioRecord() {
		for (int rate : mSampleRates) {
			for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT }) {
				for (short channelConfig : new short[] { AudioFormat.CHANNEL_IN_STEREO, AudioFormat.CHANNEL_IN_MONO }) {
					try {
						Log.e(TAG, "Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: "
								+ channelConfig);
						int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);

						if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
							// check if we can instantiate and have a success
							Log.e(TAG, "Found rate " + rate + "Hz, bits: " + audioFormat + ", channel: " + channelConfig);
							AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfig, audioFormat, bufferSize);

							if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
								return recorder;
						}
					} catch (Exception e) {
						Log.e(TAG, rate + "Exception, keep trying.",e);
					}
				}
			}
		}
		return null;
	}


	/**
	 * band[0] and band[1] are the low and high edges in milliHertz, as returned by
	 * Equalizer.getBandFreqRange.
	 */
	public String formatBandLabel(final int[] band) {
		return milliHzToString(band[0]) + "-" + milliHzToString(band[1]);
	}

	/**
	 * Integer division truncates: 60000 gives "60Hz" and 1500000 gives "1kHz". Anything under 1000
	 * returns an empty string, so a band starting at 0 gets a label such as "-60Hz".
	 */
	public String milliHzToString(final int milliHz) {
		if (milliHz < 1000) {
			return "";
		} else if (milliHz < 1000000) {
			return (milliHz / 1000) + "Hz";
		} else {
			return (milliHz / 1000000) + "kHz";
		}
	}

	/**
	 * Applies a preset, logging any failure, and still refreshes the labels and bars. tv1 to tv5
	 * need at least five bands. Each bar is placed at level * 100 / range + 50; with range
	 * -1500..1500 and level 300, that is 30000 / 3000 + 50 = 60.
	 */
	void equalizerApply(int position)
	{
		try
		{
			mEqualizer.usePreset((short) position);
		}
		catch (Exception e){Log.e("equalizer_preset",e.toString());}

		List<String> strings = new ArrayList<>();
		for (short j = 0; j < mEqualizer.getNumberOfBands(); j++) {
			final int[] freq_range = mEqualizer.getBandFreqRange(j);
			strings.add(formatBandLabel(freq_range));
		}

		tv1.setText(strings.get(0));
		tv2.setText(strings.get(1));
		tv3.setText(strings.get(2));
		tv4.setText(strings.get(3));
		tv5.setText(strings.get(4));


		int pos1 = (mEqualizer.getBandLevel((short) 0) * 100) / (max_level - min_level) + 50;
		seekBar1.setProgress(pos1);

		int pos2 = (mEqualizer.getBandLevel((short) 1) * 100) / (max_level - min_level) + 50;
		seekBar2.setProgress(pos2);

		int pos3 = (mEqualizer.getBandLevel((short) 2) * 100) / (max_level - min_level) + 50;
		seekBar3.setProgress(pos3);

		int pos4 = (mEqualizer.getBandLevel((short) 3) * 100) / (max_level - min_level) + 50;
		seekBar4.setProgress(pos4);

		int pos5 = (mEqualizer.getBandLevel((short) 4) * 100) / (max_level - min_level) + 50;
		seekBar5.setProgress(pos5);
	}

	/**
	 * Only RESULT_OK is handled. Code 123 comes from the preset picker, and the overlay code
	 * retries showWidget after the settings screen returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == 123) {
				tvPresets.setText(data.getStringExtra("preset"));
				try {
					equalizerApply(data.getIntExtra("position",0));
				} catch (Exception e) {
				Log.e("equalizerApply",e.toString());
				}
			}
			if(requestCode==SYSTEM_ALERT_WINDOW_PERMISSION)
			{
				showWidget();
			}
		}
	}

	/**
	 * State 0 (unplugged) pauses the track and shows the stopped icon, and the catch covers a null
	 * track. State 1 only logs. A missing extra yields -1 and falls to the default branch.
	 */
	private class MusicIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				int state = intent.getIntExtra("state", -1);
				switch (state) {
					case 0:
						Log.e(TAG, "Headset is unplugged");
						try {
							track.pause();
							is_mic_on = false;
							imgMic.setImageDrawable(getResources().getDrawable(R.drawable.stop_mic));

						} catch (Exception e) {

						}
						break;
					case 1:
						Log.e(TAG, "Headset is plugged");
						break;
					default:
						Log.e(TAG, "I have no idea what the headset state is");
				}
			}
		}
	}

}
