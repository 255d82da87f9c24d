/*
 * Shows one mail message: a header with subject, date, flag and read icons, address bubbles and an
 * attachment gallery, embedded as the title bar of a WebView that renders the body. The fragment
 * starts from a serialized HeaderInfo in its arguments, so the header can be drawn before the body
 * exists. onViewCreated then asks the data manager for the full MailMessageContent, and
 * commandListener hands the result to showContent, which rebinds the header, loads the body and
 * binds attachments. Server-side changes such as loading, marking read, flagging and attachment
 * downloads go through the activity's SimpleAccessor. Downloads report progress through
 * FragmentHandler into a ProgressDialog and finish in AttachDownloadCallback, which either opens
 * the file or reports where it was saved.
 */
package ru.pelraro.fragments.mailbox;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.my.mail.R;
import com.nobu_games.android.view.web.TitleBarWebViewInterface;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.app.Fragment;
import org.holoeverywhere.app.ProgressDialog;

import ru.pelraro.Log;
import ru.pelraro.MailApplication;
import ru.pelraro.ctrl.dialogs.OpenAttachDialog;
import ru.pelraro.mailbox.attachments.Attach;
import ru.pelraro.mailbox.attachments.AttachEntry;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.LoadAttachCommand;
import ru.pelraro.mailbox.cmd.LoadMailMessageRequest;
import ru.pelraro.mailbox.cmd.ServerRequest;
import ru.pelraro.mailbox.content.AccessCallBack;
import ru.pelraro.mailbox.content.AccessCallBackHolder;
import ru.pelraro.mailbox.content.AccessibilityAction;
import ru.pelraro.mailbox.content.AccessibilityException;
import ru.pelraro.mailbox.content.DataManager;
import ru.pelraro.mailbox.content.MailMessage;
import ru.pelraro.mailbox.content.MailMessageContent;
import ru.pelraro.mailbox.content.MailboxProfile;
import ru.pelraro.mailbox.content.SimpleAccessor;
import ru.pelraro.mailbox.content.impl.CommonDataManager;
import ru.pelraro.mailbox.content.impl.ResourceObserver;
import ru.pelraro.mailbox.sync.manager.MailboxSyncManager;
import ru.pelraro.share.NewMailParameters;
import ru.pelraro.ui.BaseMailActivity;
import ru.pelraro.ui.FileBrowserActivity;
import ru.pelraro.util.DateFormatter;
import ru.pelraro.util.Flurry;
import ru.pelraro.util.NetworkUtils;
import ru.pelraro.util.ThemeHelper;
import ru.pelraro.util.gcm.NewMailPush;

@Log.LogConfig(logLevel = Log.Level.D, logTag = "MailViewFragment")
@SuppressLint("ValidFragment")
public class MailViewFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Bundle key under which selectedAttach survives recreation, so a Save As result that arrives
	 * after the activity is rebuilt still knows which attachment it belongs to.
	 */
	private static final String SELECTED_ATTACH_KEY = "selected_attach";
	public static final String EXTRA_MAIL_HEADER_INFO = "extra_mail_header_info";
	public static final int DEFAULT_FLAG = 1;
	/**
	 * Request codes that onActivityResult uses to tell the folder picker's result (SAVE_AS) from
	 * the open-attachment dialog's result (OPEN_ATTACH).
	 */
	private static final int SAVE_AS_REQUEST_CODE = 102;
	private static final int OPEN_ATTACH_REQUEST_CODE = 107;

	/** The Constant LOG. */
	private static final Log LOG = Log.getLog(MailViewFragment.class);

	/** The header info. */
	private HeaderInfo<?> headerInfo;

	/** The read view. */
	private ImageView readView;

	/** The from block. */
	private LetterView fromBlock;

	/** The to block. */
	private LetterView toBlock;

	/** The cc block. */
	private LetterView ccBlock;

	/** The hidden block. */
	private View hiddenBlock;

	/** The show hidden button. */
	private TextView showHiddenButton;

	/** The show hidden container. */
	private View showHiddenContainer;

	/** The progress bar. */
	private View progressBar;

	/** The attach count label. */
	private TextView attachCountLabel;

	/**
	 * Shows the summed size of all attachments, filled by bindAttachments through
	 * formatAttachSize.
	 */
	private TextView attachSizeLabel;

	/**
	 * Container of the attachment counter; hideLoading shows it only while attachCount is above
	 * zero, and showLoading always hides it.
	 */
	private View attachCounterView;

	/** The attachments gallery. */
	private AdapterView<ListAdapter> attachmentsGallery;

	/** The attach list. */
	private Collection<Attach> attaches;

	/** The attach adapter. */
	private ru.pelraro.fragments.adapter.AttachmentsAdapter<Attach> attachAdapter;

	/**
	 * Wrapper whose WebView draws the body and which hosts headerView as an embedded title bar, so
	 * header and body share one scrolling surface; setBodyDrawing toggles whether it draws the
	 * body.
	 */
	private TitleBarWebViewInterface titleBarWebView;

	/** The web view. */
	private WebView webView;

	/** The sender address. */
	private String fromAddress;

	/**
	 * attachCount comes from the loaded content and decides in hideLoading whether the counter is
	 * shown.
	 */
	private int attachCount, pendingCount;

	/**
	 * Profile of the current mailbox, read in onViewCreated; its login is part of the attachment
	 * cache folder, so attachment handling needs onViewCreated to have run first.
	 */
	private MailboxProfile mailboxProfile;

	/** The header view. */
	private View headerView;

	private TextView subjectView;

	private TextView dateView;

	private ImageView flagView;

	/**
	 * Holds the one open download dialog; dismissProgress dismisses and nulls it, and
	 * onLoadProgress only updates it while it is non-null.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Replaced by a new handler on each download and cleared in onDetach, so progress messages
	 * that arrive after detaching find no owner and are dropped.
	 */
	protected FragmentHandler handler;

	private SharedPreferences preferences;

	/**
	 * Attachment last tapped in the gallery; the Save As flow reads it when the folder picker
	 * returns, because that result carries only the folder.
	 */
	private Attach selectedAttach = null;

	/**
	 * The hosting activity, cast in onAttach; it receives load notifications and contact-detail
	 * requests.
	 */
	private ru.pelraro.ui.MailViewCallbacks mailViewCallbacks;

	/**
	 * Null until a load succeeds through showContent; onResume reloads the body only when it is
	 * set, and markAsRead reads its mail message id.
	 */
	private MailMessageContent messageContent;
	private CommonDataManager dataManager;
	private MailApplication application;
	/**
	 * One client instance, reused on every body load, that takes over all link navigation.
	 */
	private final WebViewClient webViewClient = new LinkInterceptingClient();
	private SimpleAccessor accessor;
	/**
	 * Time in milliseconds of the last progress text update, used to throttle updates to one per
	 * 500 ms.
	 */
	private long lastProgressUpdate = 0;
	/**
	 * Pixel size of the content padding dimension, set in onCreateView; it is 0 before the view
	 * exists.
	 */
	private int contentPadding = 0;

	/**
	 * Flag toggling needs a connection: offline, the tap only shows a toast and leaves the local
	 * flag state as it is. Nothing happens once the fragment is detached.
	 */
	private final View.OnClickListener flagClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getActivity() != null) {
				if (NetworkUtils.isNetworkAvailable(getActivity())) {
					toggleFlag();
				} else {
					Toast.makeText(getActivity(), R.string.mapp_restore_inet, 1000).show();
				}
			}
		}
	};
	/**
	 * Receives the result of the message load started in loadMessage. On failure the toast
	 * distinguishes a missing connection from a server error, and the loading state is cleared. On
	 * success the content is shown only if its id matches the current header, so a late response
	 * for an earlier message is not drawn over the current one. The activity is told about the
	 * load whether or not the ids match.
	 */
	private final MailboxSyncManager.CommandListener commandListener = new MailboxSyncManager.CommandListener() {

		@Override
		public void onCommandComplete(Command result) {
			if (getActivity() != null) {
				if (((ServerRequest) result).getStatus() != ServerRequest.Status.OK) {
					if (!NetworkUtils.isNetworkAvailable(getActivity())) {
						Toast.makeText(getActivity(), R.string.mapp_restore_inet, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), R.string.operation_unsuccess, Toast.LENGTH_SHORT).show();
					}

					hideLoading();
					dismissProgress();
				} else {
					MailMessageContent content = ((LoadMailMessageRequest) result).getMessageContent();
					if (content != null && content.getId().equals(headerInfo.getId())) {
						if (getActivity() != null) {
							showContent(content);
						}
					}
					mailViewCallbacks.onMessageLoaded(headerInfo.getId());
				}
			}
		}
	};

	/**
	 * Watches the mails resource of the data manager; any change refreshes the read icon from
	 * headerInfo while the view exists. It is registered in onViewCreated and unregistered in
	 * onDestroyView.
	 */
	private final ResourceObserver dataObserver = new ResourceObserver(CommonDataManager.MAILS) {

		@Override
		public void onInvalidated() {
		}

		@Override
		public void onChanged() {
			updateReadIcon();
		}
	};

	/**
	 * New instance.
	 * 
	 * @param headerInfo
	 *            the header info of the message to show
	 * @return the mail view fragment
	 */
	public static MailViewFragment newInstance(HeaderInfo<?> headerInfo) {
		// FragmentFactory picks the concrete class from the header and stores the header in the
		// arguments bundle, where onCreate reads it back.
		return FragmentFactory.newFragment(headerInfo);
	}

	/**
	 * Dispatches a left-shift key-down event to the web view and vibrates for 50 ms; it needs an
	 * attached activity for the vibrator service.
	 */
	private void sendKeyWithVibration(WebView webView) {
		KeyEvent shiftDown = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
		shiftDown.dispatch(webView);
		((Vibrator) (getActivity().getSystemService(Context.VIBRATOR_SERVICE))).vibrate(50);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement MailViewCallbacks and extend BaseMailActivity; any
		// other activity fails here with a ClassCastException.
		mailViewCallbacks = (ru.pelraro.ui.MailViewCallbacks) activity;
		accessor = ((BaseMailActivity) activity).getAccessor();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Only the owner reference is cleared; the handler itself stays, and its handleMessage
		// ignores messages once the reference is empty.
		if (handler != null) {
			handler.clearOwner();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the attachment chosen before recreation, so a pending Save As result can still
		// be applied.
		if (savedInstanceState != null) {
			selectedAttach = (Attach) savedInstanceState.getSerializable(SELECTED_ATTACH_KEY);
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		// The fragment registers itself for preference changes; its listener body is empty.
		preferences.registerOnSharedPreferenceChangeListener(this);
		application = (MailApplication) getActivity().getApplicationContext();
		dataManager = application.getDataManager();
		// Arguments are read here, before any view exists, because onCreateView binds the header
		// from headerInfo straight away.
		loadArguments();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The header layout is inflated separately and handed to the web view wrapper as its title
		// bar, instead of being placed in the fragment layout.
		View fragmentView = inflater.inflate(R.layout.mailview_webview, container, false);

		headerView = inflater.inflate(R.layout.mailview_header);
		showHiddenContainer = inflater.inflate(R.layout.mailview_show_hidden_btn);

		titleBarWebView = (TitleBarWebViewInterface) fragmentView.findViewById(R.id.mailbox_mailmessage_content_view);
		webView = titleBarWebView.getWebView();
		((TitleBarWebViewInterface) fragmentView.findViewById(R.id.mailbox_mailmessage_content_view))
				.setEmbeddedTitleBarCompat(headerView);
		progressBar = headerView.findViewById(R.id.progress_bar);
		attachCountLabel = (TextView) headerView.findViewById(R.id.mailbox_attach_count_label);
		attachSizeLabel = (TextView) headerView.findViewById(R.id.mailbox_attach_size_label);
		attachCounterView = headerView.findViewById(R.id.mailbox_mailcontent_attachcounter_view);
		subjectView = (TextView) headerView.findViewById(R.id.mailbox_mailmessage_content_theme);
		dateView = (TextView) headerView.findViewById(R.id.mailbox_mailmessage_content_date);
		flagView = (ImageView) headerView.findViewById(R.id.mailbox_mailmessage_content_flagged);
		flagView.setOnClickListener(flagClickListener);
		readView = (ImageView) headerView.findViewById(R.id.mailbox_mailmessage_content_readed);
		readView.setOnClickListener(new ReadToggleListener());
		showHiddenButton = (TextView) showHiddenContainer.findViewById(R.id.show_hidden_btn);
		// Must run after showHiddenButton is found, since it measures that button's text.
		updateShowHiddenWidth();

		// Subclasses can swap in their own from/to layout through getLayoutResource; the address
		// blocks below are looked up inside whatever that layout provides.
		inflater.inflate(getLayoutResource(), (LinearLayout) headerView.findViewById(R.id.from_to_layout), true);

		fromBlock = (LetterView) headerView.findViewById(R.id.from_addr_block);
		toBlock = (LetterView) headerView.findViewById(R.id.to_addr_block);
		ccBlock = (LetterView) headerView.findViewById(R.id.cc_addr_block);
		hiddenBlock = headerView.findViewById(R.id.hidden_block);
		// First bind, from the arguments' header and before any content exists; showContent later
		// rebinds from the loaded content.
		bindHeader(headerInfo, false);

		attachmentsGallery = (AdapterView<ListAdapter>) headerView.findViewById(R.id.attachments_gallery);

		// getDimension returns pixels as a float; the cast truncates toward zero.
		contentPadding = (int) getResources().getDimension(R.dimen.mail_view_letter_content_padding);
		return fragmentView;
	}

	protected int getLayoutResource() {
		return R.layout.mailview_header_from_to;
	}

	/**
	 * Sizes the container for the wider of the two labels, uppercased, plus horizontal padding, so
	 * switching between the show and hide texts never changes its width.
	 */
	private void updateShowHiddenWidth() {
		int showHiddenContainerWidth = (int) (showHiddenButton.getPaddingLeft()
				+ showHiddenButton.getPaddingRight() + Math.max(showHiddenButton.getPaint().measureText(
						getString(R.string.mailbox_hide).toUpperCase()), showHiddenButton.getPaint().measureText(
						getString(R.string.mailbox_show).toUpperCase())));
		showHiddenContainer.setMinimumWidth(showHiddenContainerWidth);
	}

	/**
	 * Sets base scroll, zoom and other settings for a web view. setupWebView calls it first and
	 * then overrides some of these values, so for loadBody the later calls in setupWebView decide
	 * the result.
	 */
	public void configureWebView(WebView web) {
		web.setVerticalScrollBarEnabled(true);
		web.setVerticalScrollbarOverlay(true);
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		web.setLongClickable(true);

		final WebSettings settings = web.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		web.setInitialScale(1);
		// setupWebView turns scripting back on after this call, so the disabled state only holds
		// for callers that use configureWebView alone.
		settings.setJavaScriptEnabled(false);
		settings.setLoadsImagesAutomatically(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// Display zoom controls exist only from Honeycomb on, hence the version check before
		// configureZoomControls.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			configureZoomControls(web);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			web.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

	}

	/**
	 * The on-screen zoom buttons are shown only when the device reports neither multitouch
	 * feature, so users who cannot pinch can still zoom. setupWebView later turns them off for
	 * loaded bodies.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void configureZoomControls(WebView web) {
		PackageManager pm = getActivity().getPackageManager();
		boolean noMultitouch = !pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)
				&& !pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
		web.getSettings().setDisplayZoomControls(noMultitouch);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Observer registration and the profile lookup come before loadMessage, because the load's
		// results update the read icon and attachment paths need the profile's login.
		dataManager.registerObserver(dataObserver);
		mailboxProfile = dataManager.getMailboxContext().getProfile();
		loadMessage();
		super.onViewCreated(view, savedInstanceState);
	}

	private void loadArguments() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			readHeaderInfo(arguments);
		}
	}

	/**
	 * A missing extra keeps whatever headerInfo already holds instead of overwriting it with null.
	 */
	private void readHeaderInfo(Bundle arguments) {
		HeaderInfo<?> headerInfo = (HeaderInfo<?>) arguments.getSerializable(MailViewFragment.EXTRA_MAIL_HEADER_INFO);
		if (headerInfo != null) {
			this.headerInfo = headerInfo;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		super.onPause();
		// WebView.onPause and onResume are public only from API 12 on, hence the version checks
		// here and in onResume.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
			webView.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		// Reload the body if the content is already loaded
		if (messageContent != null) {
			// Only a fragment that already has content re-checks folder access and reloads the
			// body; before the first load, loadMessage from onViewCreated does that work.
			Flurry.logMessageViewed();
			accessor.access(new AccessibilityAction() {

				@Override
				public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
					// With no header there is nothing to check, and the action completes without
					// throwing.
					if (headerInfo != null) {
						dataManager.checkFolderAccessOrThrow(headerInfo.getFolderId());
					}

				}
			}, new AccessCallBack() {

				@Override
				public boolean onCancelled() {
					return false;
				}

				@Override
				public void onAccessed() {
					loadBody();
				}

				@Override
				public void onAccessDenied() {
					// When access to the folder is denied, the previously shown body is wiped from
					// the web view.
					getWebView().clearView();
				}
			});

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
				webView.onResume();
		}

		super.onResume();
	}

	/**
	 * Nulling the field after dismissing makes a second call a no-op; it is called from the load
	 * failure path, the download callback and onDestroyView.
	 */
	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onDestroyView() {
		dismissProgress();
		dataManager.unregisterObserver(dataObserver);
		if (webView != null) {
			// The web view is removed from its parent before destroy, and the field is nulled so
			// later calls such as loadBody, hideLoading and setBodyDrawing skip it.
			if (webView.getParent() instanceof ViewGroup) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}

			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * subjectView is set only by onCreateView, so content that arrives without a view is kept in
	 * messageContent but not drawn here.
	 */
	private void showContent(MailMessageContent content) {
		if (content != null) {
			messageContent = content;

			if (subjectView != null) {
				if (messageContent.getSubject() == null) {
				}
				// The header is rebuilt from the loaded content, which carries the real To and Cc
				// lines; flag and read state still come from the fragment's headerInfo through
				// MailMessageContentHeaderInfo.
				bindHeader(headerInfoFor(messageContent), true);
				loadBody();
				bindAttachments();
				// updateReadIcon runs last, so the icon reflects headerInfo after the header
				// rebind.
				updateReadIcon();
			}
		}
	}

	/**
	 * Does nothing for a message that is already read. The local state is flipped before the
	 * server call, and markMail gets code 2, the same code ReadToggleListener sends when a message
	 * stops being new. It needs messageContent, since the id passed is the content's mail message
	 * id, not the header id.
	 */
	public void markAsRead() {
		if (headerInfo.isNew()) {
			headerInfo.setNew(false);
			final AccessibilityAction action = new AccessibilityAction() {

				@Override
				public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
					dataManager.markMail(callBackHolder, 2, new String[] { messageContent.getMailMessageId() });
				}
			};

			accessor.access(action, new AccessCallBack() {

				@Override
				public boolean onCancelled() {
					return false;
				}

				@Override
				public void onAccessed() {
					// Once the accessor reports access granted, the same action runs again through
					// the accessor with this callback; loadMessage, downloadAttach, toggleFlag and
					// the read toggle use the same retry shape.
					accessor.access(action, this);
				}

				@Override
				public void onAccessDenied() {
				}
			});
		}
	}

	/**
	 * Load body.
	 */
	private void loadBody() {
		if (webView != null) {
			// Settings and the bridge are reapplied on every load, after which scripting is on for
			// the page built below.
			setupWebView();

			String bodyHtml = messageContent.getBodyHTML();
			// Removes this exact inline style attribute wherever it occurs in the body; other
			// overflow styles are left as they are.
			bodyHtml = bodyHtml.replace("style=\"overflow-x:auto;\"", "");

			WebSettings settings = webView.getSettings();
			// Images in the body are not fetched automatically, overriding the true set in
			// configureWebView.
			settings.setLoadsImagesAutomatically(false);

			// Only the page's own script runs: the mail's scripts lack the nonce of this load.
			final String nonce = UUID.randomUUID().toString();
			// The page is a fixed shell with one placeholder, and the body HTML is substituted
			// below. On load, the page script reads the root element's scrollWidth and passes it
			// to the bridge registered as MailApp in setupWebView, or 'device-width' when that
			// width is 0. Clearing the viewport element's id first means the script's lookup
			// succeeds only once.
			final String pageText = "<!DOCTYPE html><html id='root'><head>" //
					+ "<meta http-equiv='Content-Security-Policy' content=\"script-src 'nonce-" + nonce + "'\" />" //
					+ "<style type=\"text/css\">body {font-family:helvetica; font-size: 11.5pt; }</style>" //

					+ "<meta charset='utf-8' /><meta id='viewport' name='viewport' content='width=320, initial-scale=1.0, maximum-scale=5.0' />" //
					+ "<script type=\"application/javascript\" nonce='" + nonce + "' >window.addEventListener('load', function(){$v = document.getElementById('viewport');if( $v ){$r = document.getElementById('root');$v.id = '';MailApp.refresh($r.scrollWidth == 0 ? 'device-width' : $r.scrollWidth);}});</script></head>"
					+ "<body style='margin: 0px 0px 0px 0px; -khtml-nbsp-mode:space; -khtml-line-break:after-white-space; -webkit-text-size-adjust: none; word-wrap: break-word;' >"
					+ "PLACE FOR MESSAGE BODY" //
					+ "</body></html>";

			// The base URL is built from the same host resource that LinkInterceptingClient
			// matches, so links relative to the page resolve against that host and reach that
			// client.
			webView.loadDataWithBaseURL("http://" + getString(R.string.webview_base_host), pageText.replace(
					"PLACE FOR MESSAGE BODY", bodyHtml), "text/html", "utf-8", null);

			// Below Honeycomb a long press also sends a shift key-down with a short vibration;
			// returning false leaves the long click unconsumed, so default handling still runs.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				webView.setLongClickable(true);
				webView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						sendKeyWithVibration(webView);
						return false;
					}
				});
			}
		}
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void setupWebView() {
		configureWebView(webView);

		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		}

		// Scripting must be on for the page's load script to reach the MailApp bridge.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);

		// Returning true from onConsoleMessage consumes every console message from the page, so
		// none reach the log.
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// No warning about javascript
				return true;
			}

		});

		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);

		// Registers a bridge that holds this fragment, under the name the page script calls,
		// MailApp.
		webView.addJavascriptInterface(new JavaScriptBridgeInterface(this), "MailApp");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Runs after configureWebView, so on Honeycomb and later the on-screen zoom buttons
			// are off for loaded bodies whatever configureZoomControls chose.
			webView.getSettings().setDisplayZoomControls(false);
		}
	}

	/**
	 * Turns drawing of the message body on or off.
	 * 
	 * @param draw
	 *            the drawing parameter
	 */
	private void setBodyDrawing(boolean draw) {
		// The check on webView keeps calls made after onDestroyView from reaching the wrapper.
		if (webView != null) {
			titleBarWebView.setNeedDrawBody(draw);
		}
	}

	/**
	 * The returned header is an inner instance that reads text fields from the content but flag
	 * and read state from this fragment's headerInfo.
	 */
	private HeaderInfo<MailMessageContent> headerInfoFor(final MailMessageContent messageContent) {
		return new MailMessageContentHeaderInfo(messageContent);
	}

	void updateFlagIcon(boolean isFlagged) {
		flagView.setImageResource(isFlagged ? R.drawable.ic_read_screen_flag : R.drawable.ic_read_screen_unflag);
	}

	/**
	 * Show card header.
	 * 
	 * @param headerInfo
	 *            the header info
	 * @param showContacts
	 *            whether the header is built from loaded content
	 */
	private void bindHeader(HeaderInfo<?> headerInfo, boolean showContacts) {
		// An empty subject is replaced by the empty-subject string.
		String subjectString = headerInfo.getSubject().length() > 0 ? headerInfo.getSubject() : getString(R.string.mailbox_mailmessage_empty_subject);
		subjectView.setText(subjectString);
		updateFlagIcon(headerInfo.isFlagged());
		// The date text comes from the header's own formatDate, so each header type decides which
		// timestamp it formats.
		dateView.setText(headerInfo.formatDate(getActivity().getApplicationContext()));

		// Address bubbles are rebuilt on each bind; fillAddressBlock clears the old ones first.
		fillAddresses(headerInfo, showContacts);

		setupHiddenToggle();
	}

	/**
	 * The sender block gets the show/hide button container as its icon view and no empty view, so
	 * with no sender it is hidden, icon included. Headers built from a message list or a push
	 * return "" for To and null for Cc, so those blocks stay hidden until the loaded content
	 * supplies them.
	 */
	protected void fillAddresses(HeaderInfo<?> headerInfo, boolean showContacts) {
		fillAddressBlock(fromBlock, headerInfo.getFromFull(), R.string.mailbox_from, showHiddenContainer, null);
		fillAddressBlock(toBlock, headerInfo.getTo(), R.string.mailbox_to);
		fillAddressBlock(ccBlock, headerInfo.getCc(), R.string.mailbox_cc);
	}

	/**
	 * Fill address block.
	 * 
	 * @param addressBlock
	 *            the address block
	 * @param contactsStr
	 *            the contacts str
	 * @param labelId
	 *            the label id
	 */
	protected void fillAddressBlock(LetterView addressBlock, String contactsStr, int labelId) {
		fillAddressBlock(addressBlock, contactsStr, labelId, null, null);
	}

	/**
	 * Fills the addressBlock with bubbles
	 * 
	 * @param addressBlock
	 *            LetterView instance to be filled
	 * @param contactsStr
	 *            list of addresses to be parsed into contacts
	 * @param labelId
	 *            label string resource id
	 * @param icon
	 *            Shown before label. If null an empty view will be used.
	 * @param emptyView
	 *            If there is no contacts parsed from contactStr given this view
	 *            will be added to addressBlock. If null addressBlock will have
	 *            visibility GONE.
	 */
	protected void fillAddressBlock(LetterView addressBlock, String contactsStr, int labelId, View icon, View emptyView) {
		// Clearing first keeps a rebind from stacking new bubbles on top of those from the
		// previous bind.
		addressBlock.removeAllViews();

		View labelView = getLayoutInflater().inflate(R.layout.mailview_header_to_label);
		TextView labelTextView = (TextView) labelView.findViewById(R.id.label);
		labelTextView.setText(labelId);

		// With no icon a blank View stands in, so the block always gets two label views.
		addressBlock.setLabelViews(labelView, icon == null ? new View(getActivity()) : icon);
		addressBlock.setVisibility(View.VISIBLE);

		// TextUtils.isEmpty treats null and "" alike; both hide the block unless an empty view was
		// given.
		if (TextUtils.isEmpty(contactsStr)) {
			if (emptyView != null) {
				addressBlock.addView(emptyView, createBubbleParams());
			} else {
				addressBlock.setVisibility(View.GONE);
			}
		} else {
			// Contacts that the parser returns without an email are skipped and get no bubble.
			for (final ru.pelraro.util.contacts.Contact contact : ru.pelraro.util.contacts.ContactParser.parse(contactsStr)) {
				if (contact.getEmail() != null) {
					View contactBubble = createContactBubble(contact);
					addressBlock.addView(contactBubble, createBubbleParams());
				}
			}
		}
	}

	/**
	 * Each bubble gets its own params object, wrapping its content in both directions.
	 */
	private static LinearLayout.LayoutParams createBubbleParams() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Setup hidden toggle.
	 */
	private void setupHiddenToggle() {
		// Each tap flips hiddenBlock: GONE becomes VISIBLE with the hide text, and any other state
		// becomes GONE with the show text.
		if (showHiddenContainer != null) {
			showHiddenButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setHiddenVisible(hiddenBlock.getVisibility() == View.GONE);
				}
			});

		}
	}

	protected void setHiddenVisible(boolean isVisible) {
		// The header is embedded in the web view's title bar, so the web view is invalidated along
		// with the change in the hidden block.
		webView.invalidate();
		hiddenBlock.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		showHiddenButton.setText(isVisible ? R.string.mailbox_hide : R.string.mailbox_show);
	}

	/**
	 * Format attach count.
	 * 
	 * @param context
	 *            the context
	 * @param attaches
	 *            the attaches
	 * @return the string
	 */
	public static String formatAttachCount(Context context, Collection<ru.pelraro.mailbox.attachments.AttachEntry> attaches) {
		// Picks one of three plural forms by the last digit. A last digit of 2 to 4 gives
		// mapp_file2, and a last digit of 1 gives mapp_file1 except for exactly 11. Anything else
		// gives mapp_file5. For example, 3 gives "3 " plus mapp_file2, 21 gives mapp_file1, and
		// 11, 25 and an empty collection (0) give mapp_file5.
		int stringId = R.string.mapp_file5;
		int size = attaches.size();
		if ((size % 10) > 1 && (size % 10 < 5)) {
			stringId = R.string.mapp_file2;
		} else if ((size % 10) == 1 && size != 11) {
			stringId = R.string.mapp_file1;
		}
		StringBuilder builder = new StringBuilder();
		builder.append(size);
		builder.append(" ");
		builder.append(context.getString(stringId));
		return builder.toString();
	}

	public static String formatAttachSize(Context context, Collection<ru.pelraro.mailbox.attachments.AttachEntry> attaches) {
		// Sizes are summed into a long before formatting; an empty collection gives 0.
		long size = 0;
		for (ru.pelraro.mailbox.attachments.AttachEntry attach : attaches) {
			size += attach.getSize();
		}
		return Attach.formatSize(size, context);
	}

	/**
	 * Bind attachments.
	 */
	private void bindAttachments() {
		// All three fields are kept for later use: attachCount for hideLoading, attaches as the
		// precondition of downloadAttach, and fromAddress as part of the cache folder and the
		// download request.
		attachCount = messageContent.getAttachCount();
		attaches = messageContent.getAttachList();
		fromAddress = messageContent.getFrom();
		// The gallery shows only when the count is above zero and the list exists; a count with no
		// list hides it as well.
		if (attachCount > 0 && attaches != null) {
			attachmentsGallery.setVisibility(View.VISIBLE);
			List<Attach> attachList = new ArrayList<Attach>();
			attachList.addAll(attaches);
			// The adapter gets its own copy of the list.
			attachAdapter = new ru.pelraro.fragments.adapter.AttachmentsAdapter<Attach>(getActivity(), attachList);
			attachmentsGallery.setAdapter(attachAdapter);
			attachmentsGallery.setOnItemClickListener(attachClickListener);
			// The labels take the list as AttachEntry, so it is copied into a collection of that
			// type.
			Collection<AttachEntry> toShow = new ArrayList<AttachEntry>(attaches);
			attachCountLabel.setText(formatAttachCount(getActivity(), toShow));
			attachSizeLabel.setText(formatAttachSize(getActivity(), toShow));
		} else {
			attachmentsGallery.setVisibility(View.GONE);
		}
	}

	private final AdapterView.OnItemClickListener attachClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter is the one built by the latest bindAttachments, so positions index into
			// that copy.
			Attach attach = attachAdapter.getItemAt(position);
			MailViewFragment.this.onAttachClicked(attach);
		}
	};

	/**
	 * Show loading.
	 */
	private void showLoading() {
		// Runs inside the load action, right after the request is issued. The old body is cleared
		// and scrolled to the top, and it is not drawn until hideLoading turns body drawing back
		// on.
		attachCounterView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		setBodyDrawing(false);
		webView.clearView();
		webView.scrollTo(0, 0);
		webView.invalidate();
	}

	/**
	 * Hide loading.
	 */
	public void hideLoading() {
		// Skipped once the view is destroyed and the web view is null.
		if (webView != null) {
			progressBar.setVisibility(View.GONE);
			if (attachCount > 0) {
				attachCounterView.setVisibility(View.VISIBLE);
			} else {
				attachCounterView.setVisibility(View.GONE);
			}

			setBodyDrawing(true);
			webView.invalidate();
		}
	}

	/**
	 * Load mail message.
	 */
	private void loadMessage() {
		// The action issues the load request with commandListener and then shows the loading
		// state; if getMailMessage throws, showLoading is not reached.
		final AccessibilityAction loadMessageAction = new AccessibilityAction() {

			@Override
			public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
				dataManager.getMailMessage(callBackHolder, headerInfo.getId(), true, commandListener);
				showLoading();
			}
		};
		accessor.access(loadMessageAction, new AccessCallBack() {

			@Override
			public boolean onCancelled() {
				// Cancelling the access prompt closes the whole activity and returns true; the
				// other accessor callbacks in this class return false.
				getActivity().finish();
				return true;
			}

			@Override
			public void onAccessed() {
				accessor.access(loadMessageAction, this);
			}

			@Override
			public void onAccessDenied() {
			}
		});
	}

	/**
	 * Sets the header.
	 * 
	 * @param headerInfo
	 *            the new header
	 */
	public void setHeader(HeaderInfo<?> headerInfo) {
		// Replaces the shown header without reloading the body or attachments; bindHeader then
		// sets the subject text again with the same rule.
		this.headerInfo = headerInfo;
		String subjectString = headerInfo.getSubject();
		subjectString = subjectString.length() > 0 ? subjectString : getString(R.string.mailbox_mailmessage_empty_subject);
		subjectView.setText(subjectString);
		bindHeader(headerInfo, false);
	}

	/**
	 * Returns true only when the attachment is in the cache. The cache folder is derived from the
	 * profile login, the sender address and the attachment's part id, and the file inside it
	 * carries the attachment's file name.
	 */
	private boolean openCachedAttach(String login, Attach attach) {
		boolean success = false;
		File attachFile;
		if (isAttachCached(attach)) {
			File folder = ru.pelraro.mailbox.attachments.AttachmentsStorage.getAttachFolder(
					getActivity().getApplicationContext(), mailboxProfile.getLogin(), fromAddress, attach.getPartId());
			attachFile = new File(folder, attach.getFileName());

			if (attachFile != null) {
				Flurry.logAttachOpened(attach.getType());
				openFile(attachFile);
				success = true;
			}
		}
		return success;
	}

	private boolean isAttachCached(Attach attach) {
		return ru.pelraro.mailbox.attachments.AttachmentsStorage.isAttachCached(getActivity().getApplicationContext(),
				mailboxProfile.getLogin(), fromAddress, attach);
	}

	private String getDownloadDir() {
		// Resolves to the Download folder under the external storage root, with a trailing slash.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/";
	}

	/**
	 * On attach click.
	 * 
	 * @param attach
	 *            the clicked attach
	 */
	protected void onAttachClicked(Attach attach) {
		// The attachment is remembered before the check, so the Save As flow can find it later. If
		// storage is unavailable, or the attachment is not smaller than the free space, the
		// not-ready dialog appears instead of the open dialog.
		selectedAttach = attach;
		if (isSmallEnoughToOpen(attach, getActivity())) {
			showOpenDialog(attach);
		} else {
			showSdCardNotReady();
		}
	}

	private void showOpenDialog(Attach attach) {
		final DialogFragment dialog = OpenAttachDialog.newInstance(attach);
		// The target fragment and request code route the dialog's choice back through
		// onActivityResult as OPEN_ATTACH_REQUEST_CODE.
		dialog.setTargetFragment(this, OPEN_ATTACH_REQUEST_CODE);
		dialog.showAllowingStateLoss(getFragmentManager(), "OpenAttachDialog");
	}

	/**
	 * The same message is shown whether storage is missing or just too full; the OK button adds
	 * nothing to the default dismissal.
	 */
	private Dialog showSdCardNotReady() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.mailbox_mailcontent_attach_sd_card_is_not_ready));
		builder.setTitle(R.string.app_name);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		Dialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	/**
	 * Builds part 1, the file name in quotes, part 2, a blank line, part 3 and the formatted size,
	 * in that order.
	 */
	private StringBuffer buildDownloadConfirm(Attach attach) {
		return new StringBuffer(getString(R.string.mailbox_mailcontent_attach_download_confirm_part_1)).append(" \"")
				.append(attach.getFileName()).append("\" ")
				.append(getString(R.string.mailbox_mailcontent_attach_download_confirm_part_2)).append("\n\n")
				.append(getString(R.string.mailbox_mailcontent_attach_download_confirm_part_3)).append(" ")
				.append(attach.getSizeText(getActivity()));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled picker or dialog, is ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SAVE_AS_REQUEST_CODE) {
				// The picker returns only the folder, so the attachment comes from selectedAttach;
				// the file is saved, not opened.
				String targetFolder = data.getStringExtra("EXT_FOLDER_FOR_SAVE");
				downloadAttach(selectedAttach, targetFolder, false);
			} else if (requestCode == OPEN_ATTACH_REQUEST_CODE) {
				handleAttachAction((OpenAttachDialog.AttachActions) data
						.getSerializableExtra("extra_item_click_action"));
			}
		}
	}

	private void handleAttachAction(OpenAttachDialog.AttachActions which) {
		Attach attach = which.getAttach();
		switch (which) {
			case OPEN_ATTACH:
				// Opening prefers the cached copy. Only a cache miss downloads to the Download
				// folder with openOnSave set, so the file opens when the download completes.
				if (!openCachedAttach(mailboxProfile.getLogin(), attach)) {
					downloadAttach(attach, getDownloadDir(), true);
				}
				break;
			case SAVE_ATTACH:
				downloadAttach(attach, getDownloadDir(), false);
				break;
			case SAVE_AS_ATTACH:
				// The browser is asked for folders only; its result comes back under
				// SAVE_AS_REQUEST_CODE.
				Intent intent = new Intent(getActivity(), FileBrowserActivity.class);
				intent.putExtra("extra_only_folder", true);
				startActivityForResult(intent, SAVE_AS_REQUEST_CODE);
				break;
		}
	}

	private void downloadAttach(final Attach attach, final String folderForSave, final boolean openOnSave) {
		// Does nothing when there is no attachment, or before bindAttachments has set the
		// attachment list.
		if (attach != null && attaches != null) {
			// A new handler per download replaces the previous one, and progress from the new
			// command reaches this fragment through it.
			MailViewFragment.this.handler = new FragmentHandler(this);
			Flurry.logAttachDownload(attach.getType());
			final AccessibilityAction action = new AccessibilityAction() {

				@Override
				public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
					// The activity can be gone by the time the accessor runs the action; in that
					// case no request is made and no dialog is shown.
					Context context = getActivity();
					if (context != null) {
						DataManager dataManager = ((MailApplication) context.getApplicationContext()).getDataManager();
						AttachDownloadCallback callback = new AttachDownloadCallback(openOnSave);
						LoadAttachCommand request = dataManager.loadAttach(callBackHolder, handler, attach, fromAddress,
								headerInfo.getId(), folderForSave, callback);
						// The size chooses the dialog kind in showProgress: a known size gives a
						// percentage bar, and 0 gives a spinner.
						long attachSize = MailViewFragment.this.getAttachSize(attach);
						showProgress(attachSize, request);
					}

				}
			};

			accessor.access(action, new AccessCallBack() {

				@Override
				public boolean onCancelled() {
					return false;
				}

				@Override
				public void onAccessed() {
					accessor.access(action, this);
				}

				@Override
				public void onAccessDenied() {
				}
			});
		}
	}

	/**
	 * Used only by the spinner form of the progress dialog; cancelling it cancels all commands of
	 * the sync manager, not just the download.
	 */
	private final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			MailboxSyncManager.getInstance().cancelCommands();
		}
	};

	/**
	 * Show progress.
	 * 
	 * @param size
	 *            the size
	 * @param cmd
	 *            the cmd
	 */
	private void showProgress(long size, final LoadAttachCommand cmd) {
		// With a known size the dialog is a horizontal bar filled by onLoadProgress, and
		// cancelling it cancels only this download command. With size 0 a spinner is shown, and
		// its cancellation goes through cancelListener. Both forms are cancelable.
		if (size != 0) {
			ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setTitle(getResources().getText(R.string.loading_progress));
			dialog.setMessage("");
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cmd.cancel();
				}
			});
			progressDialog = dialog;
			progressDialog.show();
		} else {
			progressDialog = ProgressDialog.show(getActivity(), null, getResources().getText(
					R.string.loading_progress), size == 0, true);
			progressDialog.setOnCancelListener(cancelListener);
		}
	}

	/**
	 * Any exception from getSize is turned into 0, which makes showProgress show the spinner.
	 */
	private long getAttachSize(Attach attach) {
		long size;
		try {
			size = attach.getSize();
		} catch (Exception e) {
			size = 0;
		}
		return size;
	}

	/**
	 * The attachment must be strictly smaller than the free space; an equal size fails.
	 */
	private static boolean isSmallEnoughToOpen(Attach attach, Context context) {
		return ru.pelraro.mailbox.attachments.AttachmentsStorage.isStorageAvailable(context)
				&& attach.getSize() < ru.pelraro.mailbox.attachments.AttachmentsStorage.getAvailableSpace(context);
	}

	/**
	 * On load progress.
	 * 
	 * @param attach
	 *            the attach being loaded
	 * @param progress
	 *            the progress
	 * @param max
	 *            the max
	 */
	public void onLoadProgress(Attach attach, long progress, long max) {
		// Updates are dropped when there is no dialog or max is 0, and come at most once per 500
		// ms. The text reads loaded size over total, and the bar is set to progress times 100
		// divided by max, computed in long before narrowing to int. For example, 512 of 2048 bytes
		// gives 25.
		if (progressDialog != null && max != 0) {

			long current = System.currentTimeMillis();
			if (current - lastProgressUpdate >= 500) {
				lastProgressUpdate = current;

				String text = ThemeHelper.formatFileSize(getActivity(), progress);
				text += " / ";
				text += ThemeHelper.formatFileSize(getActivity(), max);
				progressDialog.setMessage(text);

				if (max > 0) {
					progressDialog.setProgress((int) ((progress * 100) / max));
				}
			}
		}
	}

	private void openFile(File file) {
		// A missing file only shows a toast. Otherwise an ACTION_VIEW intent with the file's uri
		// and mime type is started; no matching app, or a SecurityException, also ends in a toast,
		// and the open is logged either way.
		if (!file.exists()) {
			Toast.makeText(getActivity(), R.string.file_dose_not_exists, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(ru.pelraro.util.FileUtils.getUri(file), ru.pelraro.util.FileUtils.getMimeType(file, false, null));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getActivity(), R.string.application_unavailable_to_open_this_file, Toast.LENGTH_SHORT)
						.show();
			} catch (SecurityException e) {
				Toast.makeText(getActivity(), R.string.application_unavailable_to_open_this_file, Toast.LENGTH_SHORT)
						.show();
			}
			Flurry.logFileOpened();
		}
	}

	/**
	 * Toggle flag.
	 */
	public void toggleFlag() {
		// The flag flips locally and the icon updates before the server call. The action reads the
		// flag when it runs and sends code 6 when the message is now flagged and 7 when it is not,
		// with the header id.
		headerInfo.setFlagged(!headerInfo.isFlagged());
		updateFlagIcon(headerInfo.isFlagged());
		final AccessibilityAction action = new AccessibilityAction() {

			@Override
			public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
				if (headerInfo.isFlagged()) {
					Flurry.logFlagged();

					dataManager.markMail(callBackHolder, 6, new String[] { headerInfo.getId() });
				} else {
					Flurry.logUnflagged();

					dataManager.markMail(callBackHolder, 7, new String[] { headerInfo.getId() });
				}
			}
		};
		accessor.access(action, new AccessCallBack() {

			@Override
			public boolean onCancelled() {
				return false;
			}

			@Override
			public void onAccessed() {
				accessor.access(action, this);
			}

			@Override
			public void onAccessDenied() {
			}
		});
	}

	/**
	 * Creates contact bubble View from given Contact instance
	 * 
	 * @param contact
	 *            the contact to show
	 * @return the bubble view
	 */
	private View createContactBubble(final ru.pelraro.util.contacts.Contact contact) {
		// The bubble text is the contact's name, or the contact's string form when the name is
		// null or blank. The avatar is loaded by the application's image loader from the email and
		// name, at the bubble avatar size.
		View view = getActivity().getLayoutInflater().inflate(R.layout.bubble_item, null);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onContactClicked(contact);
			}

		});

		TextView textView = (TextView) view.findViewById(R.id.text);
		String name = contact.getName();
		if (name == null || name.trim().length() == 0) {
			name = contact.toString();
		}
		textView.setText(name);

		int avatarSize = (int) getActivity().getResources().getDimension(R.dimen.bubble_avatar_size);
		ImageView imageView = (ImageView) view.findViewById(R.id.left_icon);

		application.getImageLoader().loadAvatar(imageView, contact.getEmail(), contact.getName(), avatarSize, getActivity());
		return view;
	}

	/**
	 * Callback for initiate opening of contact details
	 * 
	 * @param contact
	 *            the clicked contact
	 */
	private void onContactClicked(ru.pelraro.util.contacts.Contact contact) {
		// Null contacts are ignored; otherwise the activity is asked to show details built from
		// the name, the email and the string form.
		if (contact != null) {
			mailViewCallbacks.showContactInfo(new ContactInfoFragment.ContactInfo(contact.getName(), contact.getEmail(),
					contact.toString()));
		}
	}

	private void updateReadIcon() {
		// Reads only headerInfo, so it reflects local toggles at once, before the server call
		// completes.
		readView.setImageResource(headerInfo.isNew() ? R.drawable.ic_read_screen_unread
				: R.drawable.ic_read_screen_read);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {

	}

	int getContentPadding() {
		return contentPadding;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// selectedAttach may be null; it is saved anyway and restored as null in onCreate.
		outState.putSerializable(SELECTED_ATTACH_KEY, selectedAttach);
	}

	public HeaderInfo<?> getHeaderInfo() {
		return headerInfo;
	}

	public MailMessageContent getMessageContent() {
		return messageContent;
	}

	protected View getHiddenBlock() {
		return hiddenBlock;
	}

	protected TextView getShowHiddenButton() {
		return showHiddenButton;
	}

	protected View getShowHiddenContainer() {
		return showHiddenContainer;
	}

	protected LetterView getToBlock() {
		return toBlock;
	}

	protected LetterView getFromBlock() {
		return fromBlock;
	}

	protected LetterView getCcBlock() {
		return ccBlock;
	}

	protected WebView getWebView() {
		return webView;
	}

	protected MailMessageContent getCurrentMessageContent() {
		return messageContent;
	}

	/**
	 * Header built from a push payload. Id, subject, sender, date, folder and account come from
	 * the payload. Flag and read state live in fields of this object, unflagged and new at
	 * creation, and changes do not touch the payload. To is "" and Cc is null, so those blocks
	 * stay hidden until content loads.
	 */
	public static class PushMessageHeaderInfo extends HeaderInfo<NewMailPush> {

		private static final long serialVersionUID = 174174591371936818L;

		private boolean flagged = false;

		private boolean isNew = true;

		public PushMessageHeaderInfo() {
		}

		public PushMessageHeaderInfo(NewMailPush payload) {
			super(payload);
		}

		@Override
		public String getId() {
			return getPayload().messageId;
		}

		@Override
		public String getSubject() {
			return getPayload().subject;
		}

		@Override
		public String getFromFull() {
			return getPayload().from;
		}

		@Override
		public String getTo() {
			return "";
		}

		@Override
		public String getCc() {
			return null;
		}

		@Override
		public String formatDate(Context context) {
			return DateFormatter.getInstance().format(getPayload().date, context);
		}

		@Override
		public Date getDate() {
			return new Date(getPayload().date);
		}

		@Override
		public int getAttachCount() {
			return 0;
		}

		@Override
		public boolean isFlagged() {
			return flagged;
		}

		@Override
		public boolean isNew() {
			return isNew;
		}

		@Override
		public long getFolderId() {
			return getPayload().folderId;
		}

		@Override
		public void setFlagged(boolean flagged) {
			this.flagged = flagged;
		}

		@Override
		public String getAccountName() {
			return getPayload().account;
		}

		@Override
		public void setNew(boolean isNew) {
			this.isNew = isNew;
		}

	}

	/**
	 * Header over a MailMessage. Every getter reads from it and both setters write into it, so
	 * flag and read changes made in this fragment change that MailMessage object too.
	 */
	public static class MailMessageHeaderInfo extends HeaderInfo<MailMessage> {

		private static final long serialVersionUID = -8519000546353102257L;

		public MailMessageHeaderInfo() {
		}

		public MailMessageHeaderInfo(MailMessage payload) {
			super(payload);
		}

		@Override
		public String getSubject() {
			return getPayload().getSubject();
		}

		@Override
		public String getFromFull() {
			return getPayload().mFromFull;
		}

		@Override
		public String getTo() {
			return "";
		}

		@Override
		public String getCc() {
			return null;
		}

		@Override
		public String formatDate(Context context) {
			// The timestamp is taken in milliseconds from getDate().getTime().
			return DateFormatter.getInstance().format(getPayload().getDate().getTime(), context);
		}

		@Override
		public Date getDate() {
			return getPayload().getDate();
		}

		@Override
		public int getAttachCount() {
			return 0;
		}

		@Override
		public boolean isFlagged() {
			return getPayload().isFlagged();
		}

		@Override
		public String getId() {
			return getPayload().getId();
		}

		@Override
		public boolean isNew() {
			return getPayload().isNew();
		}

		@Override
		public long getFolderId() {
			return getPayload().getFolderId();
		}

		@Override
		public void setFlagged(boolean flagged) {
			getPayload().setFlagged(flagged);
		}

		@Override
		public String getAccountName() {
			return getPayload().getAccountName();
		}

		@Override
		public void setNew(boolean isNew) {
			getPayload().setIsNew(isNew);
		}

	}

	/**
	 * Inner header over loaded content. Id, subject, sender, To, Cc, date and attach count come
	 * from the content, while flag, read state, folder and account are forwarded to the fragment's
	 * headerInfo, so toggles made through it change the original header.
	 */
	private class MailMessageContentHeaderInfo extends HeaderInfo<MailMessageContent> {

		public MailMessageContentHeaderInfo() {
		}

		MailMessageContentHeaderInfo(MailMessageContent payload) {
			super(payload);
		}

		private static final long serialVersionUID2 = 9197858362537254539L;

		@Override
		public String getId() {
			return getPayload().getId();
		}

		@Override
		public String getSubject() {
			return getPayload().getSubject();
		}

		@Override
		public String getFromFull() {
			return getPayload().getFromFull();
		}

		@Override
		public String getTo() {
			return getPayload().getTo();
		}

		@Override
		public String getCc() {
			return getPayload().getCC();
		}

		@Override
		public String formatDate(Context context) {
			return DateFormatter.getInstance().format(getPayload().mMillis, context);
		}

		@Override
		public Date getDate() {
			return new Date(getPayload().mMillis);
		}

		@Override
		public int getAttachCount() {
			return getPayload().getAttachCount();
		}

		@Override
		public boolean isFlagged() {
			return headerInfo.isFlagged();
		}

		@Override
		public boolean isNew() {
			return headerInfo.isNew();
		}

		@Override
		public long getFolderId() {
			return headerInfo.getFolderId();
		}

		@Override
		public void setFlagged(boolean flagged) {
			headerInfo.setFlagged(flagged);
		}

		@Override
		public String getAccountName() {
			return headerInfo.getAccountName();
		}

		@Override
		public void setNew(boolean isNew) {
			headerInfo.setNew(isNew);
		}
	}

	/**
	 * Serializable base used as the fragment argument. The payload field is serialized along with
	 * it, so a payload that is not Serializable fails when the bundle is written to a parcel.
	 */
	public static abstract class HeaderInfo<T> implements Serializable {

		private static final long serialVersionUID = 1272838909685467912L;

		private T payload;

		public HeaderInfo() {
		}

		HeaderInfo(T payload) {
			this.payload = payload;
		}

		protected T getPayload() {
			return payload;
		}

		@Override
		public String toString() {
			// Reports the subject under the label getTheme(), together with the folder id and
			// account name.
			return "HeaderInfo [getTheme()=" + getSubject() + ", getFolderId()=" + getFolderId()
					+ ", getAccountName()=" + getAccountName() + "]";
		}

		public abstract String getSubject();

		public abstract String getFromFull();

		public abstract String getTo();

		public abstract String getCc();

		public abstract String formatDate(Context context);

		public abstract Date getDate();

		public abstract int getAttachCount();

		public abstract boolean isFlagged();

		public abstract String getId();

		public abstract boolean isNew();

		public abstract long getFolderId();

		public abstract String getAccountName();

		public abstract void setFlagged(boolean flagged);

		public abstract void setNew(boolean isNew);

	}

	/**
	 * Always sets an arguments bundle, which is empty when the header is null. A header whose
	 * folder id equals 500000 gets SpecialFolderMailViewFragment; any other header, or none, gets
	 * a plain MailViewFragment.
	 */
	private static final class FragmentFactory {
		private static MailViewFragment newFragment(HeaderInfo<?> headerInfo) {
			Bundle arguments = new Bundle();
			if (headerInfo != null) {
				arguments.putSerializable(EXTRA_MAIL_HEADER_INFO, headerInfo);
			}
			MailViewFragment fragment = createFragment(headerInfo);
			fragment.setArguments(arguments);
			return fragment;
		}

		private static MailViewFragment createFragment(HeaderInfo<?> headerInfo) {
			if (headerInfo != null && headerInfo.getFolderId() == 500000L) {
				return new SpecialFolderMailViewFragment();
			} else {
				return new MailViewFragment();
			}
		}
	}

	/**
	 * Unlike FragmentFactory, it returns null rather than an empty bundle when the header is null.
	 */
	private static final class ArgumentsFactory {
		public static Bundle buildArguments(HeaderInfo<?> headerInfo) {
			Bundle result = null;
			if (headerInfo != null) {
				result = new Bundle();
				result.putSerializable(EXTRA_MAIL_HEADER_INFO, headerInfo);
			}
			return result;
		}
	}

	/**
	 * Takes over every navigation from the body and always returns true, so the web view itself
	 * never leaves the page.
	 */
	private class LinkInterceptingClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String host = getString(R.string.webview_base_host);
			try {
				// Matches links to the base host's compose endpoint, where "mailto%3a" is followed
				// by an address. The captured rest of the url is passed as the To address without
				// URL decoding, and a compose activity is started with the action string resource.
				Pattern pattern = Pattern.compile("http://" + host + "/cgi-bin/sentmsg\\?mailto=mailto%3a(.*?)$");
				Matcher matcher = pattern.matcher(url);
				if (matcher.matches()) {
					String address = matcher.group(1);

					Intent startNew = new Intent(getString(R.string.action_filled)).addCategory(Intent.CATEGORY_DEFAULT);
					startNew.putExtra("extra_new_mail_params",
							new NewMailParameters.Builder().setTo(new String[] { address }).build());

					MailViewFragment.this.startActivity(startNew);
				} else {
					// Links wrapped by the host's check redirect, on http or https, are unwrapped
					// to their url query parameter, which Uri decodes; without that parameter the
					// wrapper url itself is opened.
					if (url.startsWith("http://" + host + "/cgi-bin/link?check=1")
							|| url.startsWith("https://" + host + "/cgi-bin/link?check=1")) {
						String realUrl = Uri.parse(url).getQueryParameter("url");
						if (realUrl != null) {
							url = realUrl;
						}
					}

					// Any other url opens in whatever app handles ACTION_VIEW; any failure,
					// including no handler, ends in the toast below.
					Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(viewIntent);
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), R.string.application_unavailable_to_open_this_link, Toast.LENGTH_SHORT).show();
			}
			return true;
		}
	}

	/**
	 * Flips read state locally and refreshes the icon. It then sends markMail with code 1 when the
	 * message is now new and code 2 when it is not, logging a separate event for each direction.
	 */
	private final class ReadToggleListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Flurry.logReadStateToggled();

			headerInfo.setNew(!headerInfo.isNew());
			updateReadIcon();

			final AccessibilityAction action = new AccessibilityAction() {

				@Override
				public void access(AccessCallBackHolder callBackHolder) throws AccessibilityException {
					if (headerInfo.isNew()) {
						com.flurry.android.FlurryAgent.logEvent("Message_Action_Uread");
						dataManager.markMail(callBackHolder, 1, new String[] { headerInfo.getId() });
					} else {
						com.flurry.android.FlurryAgent.logEvent("Message_Action_Read");
						dataManager.markMail(callBackHolder, 2, new String[] { headerInfo.getId() });
					}
				}
			};

			accessor.access(action, new AccessCallBack() {

				@Override
				public boolean onCancelled() {
					return false;
				}

				@Override
				public void onAccessed() {
					accessor.access(action, this);
				}

				@Override
				public void onAccessDenied() {
				}
			});
		}
	}

	/**
	 * Holds its fragment only weakly, so a queued message does not keep a destroyed fragment
	 * alive. Messages with what 1 carry a Progress object; others are ignored.
	 */
	protected static class FragmentHandler extends Handler {
		private WeakReference<MailViewFragment> ownerRef;

		protected void clearOwner() {
			ownerRef.clear();
		}

		public FragmentHandler(MailViewFragment fragment) {
			ownerRef = new WeakReference<MailViewFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (ownerRef != null) {
				MailViewFragment fragment = ownerRef.get();
				if (fragment != null) {
					switch (msg.what) {
						case 1:
							ru.pelraro.mailbox.cmd.server.LoadAttachRequest.Progress progress = (ru.pelraro.mailbox.cmd.server.LoadAttachRequest.Progress) msg.obj;
							fragment.onLoadProgress(progress.getAttach(), progress.getLoaded(), progress.getTotal());
							break;
						default:
							break;
					}
				}
			}
		}

	}

	/**
	 * Final step of a download. The progress dialog is dismissed first in every case, and a
	 * cancelled command ends there. Success needs a file that exists and an OK status: the file is
	 * then opened, or a toast names the folder. Otherwise an error toast is shown.
	 */
	private class AttachDownloadCallback implements MailboxSyncManager.CommandListener {
		private boolean openOnSave;

		private AttachDownloadCallback(boolean openOnSave) {
			this.openOnSave = openOnSave;
		}

		@Override
		public void onCommandComplete(Command result) {

			dismissProgress();
			if (result.isCancelled()) {
				return;
			}
			final ru.pelraro.mailbox.cmd.server.LoadAttachRequest response = ((LoadAttachCommand) result)
					.getRequest();

			final File fileOnExternalStorage = response.getFile();

			if (fileOnExternalStorage != null && fileOnExternalStorage.exists()
					&& response.getStatus() == ServerRequest.Status.OK) {
				showSavedMessage(response.getFolder(), fileOnExternalStorage);
			} else {
				if (getActivity() != null) {
					showLoadError(response.getErrorMessage());
				}
			}
		}

		private void showSavedMessage(String targetFolder, File file) {
			FragmentActivity activity = MailViewFragment.this.getActivity();
			if (activity != null) {
				if (openOnSave) {
					// Reset, so this callback opens a file at most once even if it completes
					// again.
					openOnSave = false;
					openFile(file);
				} else {
					if (activity != null) {
						String message = getString(R.string.file_saved_in_folder, targetFolder);
						Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		private void showLoadError(String errorMessage) {
			if (getActivity() != null) {
				// Offline, the toast asks for a connection instead of showing the server's error
				// text.
				if (!NetworkUtils.isNetworkAvailable(getActivity())) {
					Toast.makeText(getActivity(), R.string.mapp_restore_inet, Toast.LENGTH_SHORT).show();
				} else {
					String error = getString(R.string.error_file_loading, errorMessage);
					Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
