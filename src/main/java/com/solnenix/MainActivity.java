/*
 * Starts the app: it checks the user's sign-in state, then fetches each channel kind's XML list on
 * a background thread. The results go into the shared static kinds and chalsMap, or are restored
 * from the saved copy, and the kind names go to the horizontal strip. Other classes reach the
 * activity through the static myHandler via sendMyMsg, and handleMessage turns each code into a
 * dialog, a list refresh, an install or the end of the activity. Each key press restarts a
 * four-hour idle countdown, and digit keys build a channel number that is looked up after a
 * two-second pause.
 */
package com.solnenix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnenix.stubs.CardService;
import com.solnenix.stubs.SignInService;
import com.solnenix.utils.AreaLimitDialog;
import com.solnenix.utils.Chal;
import com.solnenix.utils.ChalAdapter;
import com.solnenix.utils.ChalKind;
import com.solnenix.utils.ChalPsDialog;
import com.solnenix.utils.ForzenTipsDialog;
import com.solnenix.utils.LoginDialog;
import com.solnenix.utils.ReceivedCookiesInterceptor;
import com.solnenix.utils.ShareAdapter;
import com.solnenix.utils.Utils;
import com.solnenix.utils.XMLSaxTools;
import com.solnenix.views.CardDialog;
import com.solnenix.views.CardTipsDialog;
import com.solnenix.views.CenterMenu;
import com.solnenix.views.DecDialog;
import com.solnenix.views.DownloadDialog;
import com.solnenix.views.EcoModeDialog;
import com.solnenix.views.ExitAppDialog;
import com.solnenix.views.InitTipsDialog;
import com.solnenix.views.JumpVodDialog;
import com.solnenix.views.MyHorizontalScrollView;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * The start: loads the channel kinds and their lists from the server, shows them, and opens the
 * dialogs that the remote and the other classes ask for through sendMyMsg.
 */
@SuppressWarnings("unchecked")
public class MainActivity extends Activity implements Handler.Callback {
	private static final String TAG = "MainActivity";
	// Idle hours before eco mode, and the grace the eco dialog gives before the app ends.
	private static final long ECO_IDLE_MS = 4 * 60 * 60 * 1000L;
	/**
	 * Worked: 4 × 60 × 60 × 1000 = 14 400 000 ms of idle before the eco dialog, then 60 000 ms
	 * before message 19 arrives.
	 */
	private static final long ECO_GRACE_MS = 60 * 1000L;
	// Pause after the last digit before a typed channel number is looked up.
	private static final long CHAL_NUM_DELAY_MS = 2000L;

	/**
	 * ctx and myHandler are set on each onCreate; sendMyMsg dereferences myHandler, so it must not
	 * be called before the first onCreate.
	 */
	public static Context ctx;
	public static Handler myHandler;
	/**
	 * kinds keeps the order of the chal_kind array; chalsMap maps each name plus "-list" to its
	 * List<Chal>, and fetchChals puts no entry for the VOD kind.
	 */
	public static List<String> kinds = new ArrayList<String>();
	public static Map<String, Object> chalsMap = new HashMap<String, Object>();
	/**
	 * sparseId maps a channel id to its place in the first kind's list; goToChalNum reads it, and
	 * the offline fallback in fetchChals fills it from the saved first list.
	 */
	public static SparseIntArray sparseId = new SparseIntArray();
	public static String usrId = "";
	public static int curDecIndex = 0;
	/**
	 * showChals looks up prevFocusText + "-list", so while it is empty no list matches and the
	 * shown list is empty.
	 */
	public static String prevFocusText = "";

	private ShareAdapter shareAdapter;
	private MyHorizontalScrollView horizontalView;
	private View listGroup;
	private ListView listView;
	private TextView chalNumView;
	private ChalAdapter adapter;
	private List<Chal> shownList = new ArrayList<Chal>();
	/**
	 * Once the channel password is accepted, showHidden stays true for the life of this activity,
	 * so hidden channels appear in every list after that.
	 */
	private boolean showHidden = false;
	private InitTipsDialog initDialog;
	/**
	 * Holds up to four typed digits until goToChalNum reads and empties it.
	 */
	private final StringBuilder chalNum = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		myHandler = new Handler(this);
		setContentView(R.layout.activity_main);
		horizontalView = (MyHorizontalScrollView) findViewById(R.id.horizontalview);
		listGroup = findViewById(R.id.chal_list_group);
		listView = (ListView) findViewById(R.id.chal_listview);
		chalNumView = (TextView) findViewById(R.id.input_chal_num);
		adapter = new ChalAdapter(this, shownList);
		listView.setAdapter(adapter);

		shareAdapter = ShareAdapter.getInstance(getApplicationContext());
		// A negative saved index, such as -1, becomes 0, so curDecIndex is never below 0.
		curDecIndex = Math.max(shareAdapter.getInt("dec_index"), 0);
		usrId = readUsrId();
		prevFocusText = "";
		// These lists are static and outlive a recreate (message 35), so they are emptied here
		// before a new load fills them.
		kinds.clear();
		chalsMap.clear();
		sparseId.clear();
		// The countdown starts before sign-in, so eco mode can open even while a sign-in dialog
		// waits.
		restartEcoCountdown();

		// Any state other than the three listed loads the lists at once; a password state loads
		// them only after a good login, and the frozen and area-limited states show their dialog
		// without loading.
		switch (SignInService.check(usrId)) {
		case SignInService.FROZEN:
			new ForzenTipsDialog(this, R.style.DialogMenu).show();
			break;
		case SignInService.AREA_LIMITED:
			shareAdapter.save(new String[] {"limit_title", "limit_tips"}, SignInService.areaLimit(usrId));
			AreaLimitDialog areaDialog = new AreaLimitDialog(this, R.style.DialogMenu);
			areaDialog.setOnResultListener(new AreaLimitDialog.OnResultListener() {
				@Override
				public void onResult() {
					finish();
				}
			});
			areaDialog.show();
			break;
		case SignInService.NEEDS_PASSWORD:
			showLogin();
			break;
		default:
			loadChals();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping every pending callback and message keeps the eco countdown, a pending channel
		// lookup or a delayed finish from reaching this destroyed activity.
		myHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * The first field of the local user file, when the file is valid; "" otherwise.
	 */
	private static String readUsrId() {
		try {
			// Any exception while reading or checking the file is logged and gives "", the same as
			// a missing or invalid id.
			String[] usr = Utils.checkLocalUsrId(Utils.readFile(Utils.usrIdPath() + File.separator + "usrid"));
			if (usr != null && Utils.checkUsrId(usr[0]))
				return usr[0];
		} catch (Exception e) {
			Log.e(TAG, "usr id err " + e);
		}
		return "";
	}

	private void showLogin() {
		final LoginDialog loginDialog = new LoginDialog(this, R.style.DialogMenu);
		loginDialog.setOnResultListener(new LoginDialog.OnResultListener() {
			@Override
			public void onResult(String password, boolean isCancel) {
				// Cancel ends the app; a wrong password keeps the dialog open with an error toast
				// so the user can try again.
				if (isCancel) {
					finish();
				} else if (SignInService.signIn(usrId, password)) {
					loginDialog.dismiss();
					Toast.makeText(MainActivity.this, R.string.logined_tips, Toast.LENGTH_SHORT).show();
					loadChals();
				} else {
					Toast.makeText(MainActivity.this, R.string.login_err, Toast.LENGTH_SHORT).show();
				}
			}
		});
		loginDialog.show();
	}

	/**
	 * The server's address: a saved "server" value, or the server_url resource.
	 */
	private String server() {
		String server = shareAdapter.getString("server");
		return server.equals("") ? getString(R.string.server_url) : server;
	}

	private void loadChals() {
		// The dialog stays up until the fetch thread posts back; isDestroyed guards against
		// touching views of an activity closed in the meantime.
		initDialog = new InitTipsDialog(this, R.style.DialogMenu, "");
		initDialog.show();
		new Thread() {
			@Override
			public void run() {
				// fetchChals does blocking network calls, so it runs off the UI thread, and the
				// view work waits for runOnUiThread.
				fetchChals();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isDestroyed())
							return;
						initDialog.dismiss();
						// An empty kinds list here means both the network load and the saved copy
						// failed.
						if (kinds.isEmpty())
							Toast.makeText(MainActivity.this, R.string.no_network, Toast.LENGTH_LONG).show();
						else
							horizontalView.setLayoutView(kinds);
					}
				});
			}
		}.start();
	}

	/**
	 * Kind i's list is the XML document at server + i + ".xml", first kind first, since the others
	 * need its list. The VOD kind has no list. When the server can't be reached, the kinds and lists
	 * saved by the last good load come back, and channel numbers map to places in the first list.
	 */
	private void fetchChals() {
		String[] names = getResources().getStringArray(R.array.chal_kind);
		String server = server();
		OkHttpClient client = new OkHttpClient();
		// Cookies are read back from the interceptor's static cookies field before each request,
		// so a cookie set by kind 0's response goes out with kind 1's request.
		client.interceptors().add(new ReceivedCookiesInterceptor());
		List<ChalKind> chalKinds = new ArrayList<ChalKind>();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			// Kinds load in array order; one failing request or parse throws out of the loop and
			// drops every kind, even those already loaded, in favour of the saved copy.
			for (int i = 0; i < names.length; i++) {
				String url = "";
				// The VOD kind is matched by its name string, gets an empty url and no chalsMap
				// entry, but still goes into kinds and the saved kinds.
				if (!names[i].equals(getString(R.string.vod))) {
					url = server + i + ".xml";
					Request.Builder request = new Request.Builder().url(url);
					if (ReceivedCookiesInterceptor.cookies != null)
						for (String cookie : ReceivedCookiesInterceptor.cookies)
							request.addHeader("Cookie", cookie);
					Response response = client.newCall(request.build()).execute();
					XMLSaxTools handler = new XMLSaxTools(names[i], i);
					// The SAX handler builds the kind's Chal list as the body streams in, given
					// the kind name and its index.
					factory.newSAXParser().parse(response.body().byteStream(), handler);
					chalsMap.put(names[i] + "-list", handler.getChalList());
				}
				kinds.add(names[i]);
				chalKinds.add(new ChalKind(names[i], url));
			}
			// Saving happens only after every kind has loaded, so the saved copy is a complete set
			// from one good run.
			shareAdapter.saveChalsMap("chal_kinds", chalKinds);
			shareAdapter.saveChalsMap("chals_map", chalsMap);
		} catch (Exception e) {
			Log.e(TAG, "load err " + e);
			// Partial results from the failed run are cleared before the saved copy is restored.
			kinds.clear();
			chalsMap.clear();
			sparseId.clear();
			List<ChalKind> savedKinds = shareAdapter.getChalKind("chal_kinds");
			Map<String, Object> savedMap = shareAdapter.getChalsMap("chals_map");
			// With nothing saved yet, kinds stays empty, and loadChals reports that as no network.
			if (savedKinds != null && savedMap != null) {
				for (ChalKind kind : savedKinds)
					kinds.add(kind.name);
				chalsMap.putAll(savedMap);
				// Worked: if the first saved list holds channels with ids 1, 3, 6, 7, 8 in that
				// order, sparseId maps id 7 to place 3.
				List<Chal> first = kinds.isEmpty() ? null : (List<Chal>) chalsMap.get(kinds.get(0) + "-list");
				if (first != null)
					for (int i = 0; i < first.size(); i++)
						sparseId.put(first.get(i).id, i);
			}
		}
	}

	/**
	 * Shows the channels of the kind named prevFocusText, leaving out hidden ones until the
	 * channel password has been given.
	 */
	private void showChals() {
		List<Chal> list = (List<Chal>) chalsMap.get(prevFocusText + "-list");
		shownList = new ArrayList<Chal>();
		// A missing list, as for VOD or an empty prevFocusText, gives an empty shown list rather
		// than an error.
		if (list != null)
			for (Chal chal : list)
				if (showHidden || !chal.isHide)
					shownList.add(chal);
		adapter.setList(shownList);
		adapter.notifyDataSetChanged();
		// Showing the group here undoes the hide that message 14 applies.
		listGroup.setVisibility(View.VISIBLE);
	}

	private void selectChal(Chal chal) {
		// Channel numbers index the first kind's list, so the shown kind is switched to the first
		// kind before the list is rebuilt.
		prevFocusText = kinds.get(0);
		showChals();
		// indexOf gives the channel's row in the filtered list, which differs from its place in
		// the full list when hidden channels are left out.
		listView.setSelection(shownList.indexOf(chal));
	}

	private final Runnable goToChalNum = new Runnable() {
		@Override
		public void run() {
			// A number with no entry gives -1. Example: typed 7 with sparseId {7→3} gives place 3.
			// The digits are cleared before any check, so a bad number still starts the next entry
			// fresh.
			int place = sparseId.get(Integer.parseInt(chalNum.toString()), -1);
			chalNum.setLength(0);
			chalNumView.setVisibility(View.GONE);
			if (place < 0) {
				Toast.makeText(MainActivity.this, R.string.chal_num_no_valid, Toast.LENGTH_SHORT).show();
				return;
			}
			final Chal chal = ((List<Chal>) chalsMap.get(kinds.get(0) + "-list")).get(place);
			// A hidden channel needs the channel password first; a wrong password leaves the
			// dialog open with nothing selected.
			if (chal.isHide && !showHidden) {
				final ChalPsDialog psDialog = new ChalPsDialog(MainActivity.this, R.style.DialogMenu);
				psDialog.setOnResultListener(new ChalPsDialog.OnResultListener() {
					@Override
					public void onResult(boolean isOk) {
						if (isOk) {
							showHidden = true;
							psDialog.dismiss();
							selectChal(chal);
						}
					}
				});
				psDialog.show();
			} else {
				selectChal(chal);
			}
		}
	};

	private final Runnable ecoMode = new Runnable() {
		@Override
		public void run() {
			new EcoModeDialog(MainActivity.this, R.style.DialogMenu).show();
			sendMyMsg(19, null, ECO_GRACE_MS);
		}
	};

	private void restartEcoCountdown() {
		// Removing the pending run first keeps a single countdown, so each press pushes eco mode a
		// full four hours away.
		myHandler.removeCallbacks(ecoMode);
		myHandler.postDelayed(ecoMode, ECO_IDLE_MS);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down restarts the countdown, once per press; dispatchKeyEvent sees each key
		// before onKeyDown, including keys the strip or list consume.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			restartEcoCountdown();
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				listGroup.setVisibility(View.VISIBLE);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			new CenterMenu(this, R.style.DialogMenu).show();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			new ExitAppDialog(this, R.style.DialogMenu).show();
			return true;
		} else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			// Digits past the fourth are dropped but still restart the wait. Example: 1, 2, 3, 4,
			// 5 looks up 1234.
			if (chalNum.length() < 4)
				chalNum.append(keyCode - KeyEvent.KEYCODE_0);
			chalNumView.setText(chalNum);
			chalNumView.setVisibility(View.VISIBLE);
			// Rescheduling on each digit makes the lookup run two seconds after the last digit,
			// not the first.
			myHandler.removeCallbacks(goToChalNum);
			myHandler.postDelayed(goToChalNum, CHAL_NUM_DELAY_MS);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static void sendMyMsg(int what, Bundle b, long delayMs) {
		Message msg = myHandler.obtainMessage(what);
		msg.setData(b);
		// myHandler was built on the main thread in onCreate, so any thread can use this to run
		// work there.
		myHandler.sendMessageDelayed(msg, delayMs);
	}

	@Override
	public boolean handleMessage(Message msg) {
		Bundle b = msg.getData();
		switch (msg.what) {
		case 11: // the strip's focused kind changed
			showChals();
			break;
		case 14: // the strip was left alone
			listGroup.setVisibility(View.GONE);
			break;
		case 19: // eco mode works
		case 38: // exit confirmed
			finish();
			break;
		case 20: // eco mode refused
			restartEcoCountdown();
			break;
		case 32:
			new CardTipsDialog(this, R.style.DialogMenu, b.getBoolean("card-result")).show();
			break;
		case 34:
			new DecDialog(this, R.style.DialogMenu, b.getInt("dec_index")).show();
			break;
		case 35: // the decoder changed
			recreate();
			break;
		case 36:
			// card-info must hold the id, then a comma, then the password; the answer goes out as
			// message 32, so the tips dialog opens from the queue.
			String[] card = b.getString("card-info").split(",");
			Bundle result = new Bundle();
			result.putBoolean("card-result", CardService.isPaid(card[0], card[1]));
			sendMyMsg(32, result, 0);
			break;
		case 37:
			new CardDialog(this, R.style.DialogMenu).show();
			break;
		case 40: // jump to the VOD app, or offer to download it
			// A null launch intent means the VOD package isn't installed, so its apk is offered
			// from the same server address as the lists.
			Intent vod = getPackageManager().getLaunchIntentForPackage(getString(R.string.vod_package));
			if (vod != null)
				startActivity(vod);
			else
				new DownloadDialog(this, R.style.DialogMenu, server() + "vod.apk", getString(R.string.download_vst)).show();
			break;
		case 49: // downloaded: install it
			Intent install = new Intent(Intent.ACTION_VIEW);
			// The path and file name come from the sender's Bundle; ACTION_VIEW with the
			// package-archive type asks the system installer to open the file.
			install.setDataAndType(Uri.fromFile(new File(b.getString("path"), b.getString("file-name"))),
					"application/vnd.android.package-archive");
			startActivity(install);
			break;
		case 53:
			new JumpVodDialog(this, R.style.DialogMenu).show();
			break;
		}
		// Every code is reported as handled, and codes with no case are ignored.
		return true;
	}
}
