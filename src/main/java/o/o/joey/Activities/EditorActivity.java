/*
 * Base activity for a screen that edits rich text in a WebView, uploads picked media to one of
 * three hosts and hands the resulting link to the editor. setupWebView builds the page, the
 * JavaScript bridge and the media helper. Both choosers return through onActivityResult under
 * request code 234, and processMedia then picks an upload task by file count and MIME type. Each
 * task shows an upload dialog that gives way to a processing dialog at 100 percent, and on success
 * either calls onMediaInserted or opens the insert-link dialog. Pause and resume swap a clipboard
 * listener and save or reload the custom host list.
 */
package o.o.joey.Activities;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.zalnomex.core.creation.pojo.CreateZalnomexRequest;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.dean.jraw.managers.AccountManager;

import o.o.joey.MyApplication;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.util5.UrlUtils;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier;
import app.util5.FileUtils;
import core.FileResolver;
import app.util5.NetworkHelper;
import app.util5.StringListDialogs;
import app.util5.RemoteConfig;
import app.media2.ShareImageHelper;
import app.accounts.AccountManager2;
import zalnomex.sdk.ComponentHolder;
import app.link.LinkHandler;
import app.html.EditorHtmlBuilder;
import prefs.PrefsStore;
import app.text.EditorToolbar;
import app.prefs.GeneralPrefs;
import settings.FeatureFlags;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import upload.CreationManager;
import upload.UploadListener;
import richeditor.RichEditor;
import richeditor.RichEditorEvent;
import richeditor.RichEditorListener;

import org.apache.commons.lang3.StringUtils;
import editor.LoadTracker;
import editor.MediaHelper;

public abstract class EditorActivity extends SlidingBaseActivity {

	/**
	 * Static, so shared by every instance; only the delayed check in recordPauseTime sets it true
	 * and nothing in this class clears it, so once set it stays for the life of the process.
	 */
	private static boolean skipLock = false;
	/**
	 * Uptime in ms stamped by recordPauseTime, which only onCreate calls; both recordPauseTime and
	 * onPause compare against it with a 1750 ms limit.
	 */
	private static long lastPauseTime = 0;
	/**
	 * Kind of the last file upload that produced a key, copied in from
	 * FileUploadTask.onPostExecute; null until then, or when the file was neither image nor video.
	 */
	protected AccountManager.Kind mediaType;

	/**
	 * Each task field holds the last started task of its kind so cancelUploadDialogs can stop it;
	 * the tasks' dismiss listeners reset them to null.
	 */
	FileUploadTask fileUploadTask;
	ImageHostUploadTask imageUploadTask;
	ZalnomexUploadTask gifUploadTask;
	ClipboardManager.OnPrimaryClipChangedListener clipListener;
	protected RichEditor richEditor;
	MaterialDialog customHostDialog;
	/**
	 * chooseImage and chooseAnyMedia set this before a chooser starts; onActivityResult reads and
	 * clears it to choose processMedia over onMediaReceived.
	 */
	boolean expectingMedia = false;
	private MediaHelper mediaHelper;
	private JsBridge jsBridge;
	/**
	 * Custom upload host links; reloaded from GeneralPrefs in onResume and written back in
	 * onPause, so changes made through the list dialog survive a pause.
	 */
	private List<String> pendingUrls = new ArrayList<>();

	/**
	 * Adds each map entry as a form field with the whitespace stripped from its name, so a key "
	 * acl" goes out as "acl"; the value is sent unchanged.
	 */
	private void addFormParts(MultipartBody.Builder multipartBuilder, Map<String, String> map) {
		for (String key : map.keySet()) {
			multipartBuilder.addFormDataPart(StringUtils.strip(key), map.get(key));
		}
	}

	/**
	 * Cancels whichever of the three upload tasks are set, so starting a new upload or dismissing
	 * a dialog does not leave an older task running.
	 */
	private void cancelUploadDialogs() {
		DialogUtils.cancelTask(gifUploadTask);
		DialogUtils.cancelTask(imageUploadTask);
		DialogUtils.cancelTask(fileUploadTask);
	}

	/**
	 * Marks the feature flags as active and stamps the time, then checks 1500 ms later whether at
	 * most 1750 ms have passed since that stamp. When the delayed check runs on time, for example
	 * after 1500 ms, skipLock becomes true and onPause stops re-enabling the community flag.
	 */
	private void recordPauseTime() {
		if (!FeatureFlags.getInstance().isCommunityEnabled()) {
			FeatureFlags.getInstance().setCommunityEnabled(true);
		}
		FeatureFlags.getInstance().setPaused(false);
		lastPauseTime = SystemClock.uptimeMillis();
		DialogUtils.postDelayed(new Runnable() {
			public void run() {
				if ((SystemClock.uptimeMillis() - lastPauseTime) <= 1750) {
					skipLock = true;
				}
			}
		}, 1500);
	}

	/**
	 * Reads args.action from the upload JSON and normalises it through UrlUtils; this is the
	 * address the multipart form is posted to.
	 */
	private String getActionName(JsonNode response) {
		return UrlUtils.parseUrl(response.get("args").get("action").asText()).toString();
	}

	private String getActionKey(JsonNode response) {
		if (response == null) {
			return null;
		}
		return UrlUtils.parseUrl(response.get("args").get("action").asText()).toString() + "/" + getFieldMap(response).get("key");
	}

	/**
	 * Turns the args.fields array of name/value objects into a map, where a repeated name keeps
	 * the last value. A null response yields an empty map, and addFormParts then adds nothing.
	 */
	private Map<String, String> getFieldMap(JsonNode response) {
		Map<String, String> fields = new HashMap<>();
		if (response == null) {
			return fields;
		}

		for (JsonNode field : response.get("args").get("fields")) {
			String key = field.get("name").asText();
			String value = field.get("value").asText();
			fields.put(key, value);
		}
		return fields;
	}

	/**
	 * Exceptions are swallowed because the listener may never have been registered with this
	 * clipboard service.
	 */
	private void removeClipListener() {
		try {
			if (clipListener != null) {
				((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Clears WebView focus on pause; any failure here is ignored so onPause still finishes.
	 */
	private void clearEditorFocus() {
		try {
			getWebView().clearFocus();
		} catch (Throwable ignore) {
		}
	}

	/**
	 * Called from onDestroy; mediaHelper stays null when setupWebView never ran, hence the check.
	 */
	private void stopSubmitter() {
		if (mediaHelper != null) {
			try {
				mediaHelper.cancel();
			} catch (Throwable ignored) {

			}
		}
	}

	/**
	 * Runs action at once when the agreement pref is set. Otherwise it shows a non-cancelable
	 * dialog whose agree button stores the pref and then runs action. Going back only dismisses
	 * the dialog, so action does not run. A null action returns without showing anything.
	 */
	public static void ensureExternalMediaAgreed(Context context, final Runnable action) {
		if (action == null) {
			return;
		}

		if (PrefsStore.getInstance().getBool("EXTERNAL_MEDIA_HOST_V4")) {
			action.run();
		} else {
			DialogUtils.showDialog(DialogUtils2.builder(context)
					.positiveText(R.string.agree)
					.negativeText(R.string.go_back_button)
					.cancelable(false)
					.content(R.string.external_media_host_tutorial, true)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							PrefsStore.getInstance().putBool("EXTERNAL_MEDIA_HOST_V4", true);
							action.run();
						}
					})
					.build());
		}
	}

	/**
	 * Maps a URI to video or image by MIME prefix; any other type, or a null MIME type, gives
	 * null, which FileUploadTask stores as its media kind.
	 */
	private AccountManager.Kind getMediaTypeOf(Uri data) {
		String mimeType = DialogUtils.getMimeType(data);
		if (StringUtils.startsWith(mimeType, "video/")) {
			return AccountManager.Kind.video;
		} else if (StringUtils.startsWith(mimeType, "image/")) {
			return AccountManager.Kind.image;
		}
		return null;
	}

	// Puts links copied while the editor is in the background into the open link dialog
	private void addClipListener() {
		// The listener acts only while the application reports itself in the foreground and only
		// for clip text starting with "htt"; onPause adds it, and onResume and onDestroy remove
		// it.
		final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
			@Override
			public void onPrimaryClipChanged() {
				try {
					if (MyApplication.isInForeground()) {
						// A missing clip, item or text throws here and is swallowed by the catch
						// below.
						String text = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
						if (StringUtils.startsWith(text, "htt")) {
							showLinkUrl(text);
						}
					}
				} catch (Exception ignored) {
				}
			}
		};
		try {
			clipboardManager.addPrimaryClipChangedListener(clipListener);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Offers any openable file but asks the chooser to show only videos and GIFs through
	 * EXTRA_MIME_TYPES; the result returns under request code 234, shared with launchImageChooser.
	 */
	public void launchMediaChooser() {
		new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				String[] mimeTypes = {"video/*", "image/gif"};
				intent.setType("*/*");
				intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
				startActivityForResult(Intent.createChooser(intent, "File Chooser"), 234);
			}
		}.run();
	}

	protected List<String> getPendingUrls() {
		return pendingUrls;
	}

	protected abstract WebView getWebView();

	protected AccountManager.Kind getLastMediaType() {
		return mediaType;
	}

	public RichEditor getEditor() {
		return richEditor;
	}

	public JsBridge getJsBridge() {
		return jsBridge;
	}

	protected abstract int getWebViewId();

	/**
	 * Hook for insert-mode uploads: url is the media link and thumbnailUrl is the second key,
	 * which only video uploads through FileUploadTask set; otherwise it is null. Does nothing
	 * here.
	 */
	protected void onMediaInserted(final String url, final String thumbnailUrl) {

	}

	/**
	 * Hook called after a FileUploadTask success with the local copy's path and the first picked
	 * URI; empty by default.
	 */
	protected void onFileUploaded(final String filePath, final Uri uri) {

	}

	/**
	 * Setting the flag sends the picked image to processMedia rather than onMediaReceived.
	 */
	public void chooseImage() {
		expectingMedia = true;
		launchImageChooser();
	}

	/**
	 * Order matters: richEditor and jsBridge must exist before the page loads, since the page
	 * calls the bridge registered as "RichEditor" and initizationStuff uses richEditor. A null
	 * WebView leaves both fields null.
	 */
	public void setupWebView(WebView webViewToUse) {
		final WebView webView = webViewToUse;
		if (webView == null) {
			return;
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
				super.onPageStarted(webView, url, favicon);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		richEditor = new RichEditor(webView);
		webView.setWebChromeClient(new EditorChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		jsBridge = new JsBridge();
		webView.addJavascriptInterface(jsBridge, "RichEditor");
		// The asset base URL lets relative references in the built HTML resolve to files under the
		// app's assets.
		webView.loadDataWithBaseURL("file:///android_asset/", EditorHtmlBuilder.getInstance().buildHtml(this), "text/html", "UTF-8", null);
		mediaHelper = new MediaHelper(this);

		// Posting defers mediaHelper.init until the subclass's view reaches the message queue,
		// after the current setup finishes.
		findViewById(getWebViewId()).post(new Runnable() {
			@Override
			public void run() {
				mediaHelper.init();
			}
		});
	}

	/**
	 * Opens the toolbar's insert-link dialog, prefilled with the uploaded URL and an optional
	 * thumbnail URL.
	 */
	protected void showMessage(final String url, final String thumbnailUr) {
		EditorToolbar.showInsertLinkDialog(this, url, thumbnailUr);
	}

	@Override
	protected boolean useSwipeBack() {
		return false;
	}

	public abstract boolean isMultiSelectEnabled();

	public abstract boolean isUploadEnabled();

	/**
	 * Writes url into the link_url field of the dialog returned by getDialog, but only while that
	 * dialog is showing; otherwise, or on any error, it does nothing.
	 */
	protected void showLinkUrl(final String url) {
		try {
			MaterialDialog dialog = getDialog();
			if (dialog == null || !dialog.isShowing()) {
				return;
			}

			View toSet = dialog.findViewById(R.id.link_url);
			if (toSet instanceof EditText) {
				((EditText) toSet).setText(url);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Lists the saved custom hosts; tapping one dismisses the list and opens the link in the
	 * preferred browser. Until the "CMH" tutorial has been shown, the tutorial appears first and
	 * opens the link when it completes.
	 */
	public void showCustomHostDialog() {
		customHostDialog = StringListDialogs.createListDialog(this, getPendingUrls(), DialogUtils2.getString(R.string.submit_custom_host_title), DialogUtils2.getString(R.string.submit_custom_host_hint), new StringListDialogs.ItemClickListener() {
			@Override
			public void onItemClick(final String text) {
				DialogUtils.dismissDialog(customHostDialog);
				if (TutorialMaster.getPrefs().allShown("CMH")) {
					LinkHandler.openInPreferredBrowser(EditorActivity.this, text, true, null);
				} else {
					TutorialMaster.showTutorialDialog(0, null, DialogUtils2.getString(R.string.tutorial_custom_media_upload_host_content), EditorActivity.this, "CMH", new Runnable() {
						@Override
						public void run() {
							LinkHandler.openInPreferredBrowser(EditorActivity.this, text, true, null);
						}
					});
				}
			}
		}, null, null);
	}

	/**
	 * Uses the same request code as launchMediaChooser, so only expectingMedia tells
	 * onActivityResult where to send the result.
	 */
	public void launchImageChooser() {
		new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "File Chooser"), 234);
			}
		}.run();
	}

	public void chooseAnyMedia() {
		expectingMedia = true;
		launchMediaChooser();
	}

	public abstract void updateToolbar();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both choosers use 234; any other code goes only to the superclass.
		if (requestCode == 234) {
			// The flag is cleared before the result is checked, so a cancelled pick does not send
			// the next result to processMedia.
			boolean forEditor = expectingMedia;
			expectingMedia = false;
			if (resultCode == Activity.RESULT_OK) {
				// A result carries either clip data, for multi-select, or a single data URI; with
				// neither there is nothing to process.
				if (data == null || (data.getClipData() == null && data.getData() == null)) {
					return;
				}

				List<Uri> uris = new ArrayList<>();

				// When clip data is present the single data URI is ignored; three selected images
				// give three URIs, which go to ImageHostUploadTask together.
				if (data.getClipData() != null) {
					int size = data.getClipData().getItemCount();

					for (int i = 0; i < size; i++) {
						Uri uri = data.getClipData().getItemAt(i).getUri();
						uris.add(uri);
					}


				} else {
					uris.add(data.getData());
				}

				if (forEditor) {
					processMedia(uris, false);
				} else {
					onMediaReceived(uris);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ads are suppressed for the editor; the timer stamped next is what onPause compares
		// against.
		setAdsSuppressed(true);
		recordPauseTime();
	}

	@Override
	protected void onDestroy() {
		// Stops the media helper and the clipboard listener, then deletes the temporary files in
		// the share directory; a failure there is only printed, so destruction still completes.
		stopSubmitter();
		removeClipListener();
		try {
			FileUtils.clearDirectory(new File(ShareImageHelper.getShareDir()));
		} catch (Throwable t) {
			t.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Saves the host list first, since onResume replaces the field with whatever is stored.
		GeneralPrefs.getInstance().setCustomMediaUploadHostList(pendingUrls);
		addClipListener();
		clearEditorFocus();
		super.onPause();
		FeatureFlags.getInstance().setPaused(true);
		// Re-enables the community flag when skipLock has not been set and more than 1750 ms have
		// passed since the onCreate stamp.
		if (!skipLock && (SystemClock.uptimeMillis() - lastPauseTime) > 1750) {
			FeatureFlags.getInstance().setCommunityEnabled(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		removeClipListener();
		// Replaces the list with the stored copy, so the list object held before the pause is
		// dropped.
		pendingUrls = GeneralPrefs.getInstance().getCustomMediaUploadHostList();
	}

	/**
	 * Hook for picks made while expectingMedia is false, such as direct launchImageChooser calls;
	 * empty by default.
	 */
	protected void onMediaReceived(List<Uri> mediaUri) {
	}

	protected void forwardMedia(List<Uri> mediaUri) {
		onMediaReceived(mediaUri);
	}

	/**
	 * A single URI in insert mode goes to FileUploadTask whatever its type. Otherwise a single URI
	 * goes by MIME type: GIFs and videos go to ZalnomexUploadTask, PNG or JPEG to
	 * ImageHostUploadTask, and any other type is ignored. Two or more URIs go to
	 * ImageHostUploadTask. For example, one "video/mp4" with insertMode false starts
	 * ZalnomexUploadTask.
	 */
	protected void processMedia(final List<Uri> mediaUris, final boolean insertMode) {
		if (mediaUris == null || mediaUris.size() == 0) {
			return;
		}

		final int size = mediaUris.size();
		try {
			if (size == 1) {
				Uri uri1 = mediaUris.get(0);
				MyApplication.getInstance().getContentResolver();
				String type = DialogUtils.getMimeType(uri1);
				if (insertMode) {
					// Unlike the other branches, this one does not cancel earlier tasks first.
					DialogUtils.execute(fileUploadTask = new FileUploadTask(mediaUris, insertMode));
				} else if ("image/gif".equals(type)) {
					cancelUploadDialogs();
					DialogUtils.execute(gifUploadTask = new ZalnomexUploadTask(uri1, insertMode));

				} else if ("image/png".equals(type) || "image/jpeg".equals(type) || "image/jpg".equals(type)) {
					cancelUploadDialogs();
					DialogUtils.execute(imageUploadTask = new ImageHostUploadTask(mediaUris, insertMode));

				} else if (StringUtils.startsWith(type, "video/")) {
					cancelUploadDialogs();
					DialogUtils.execute(gifUploadTask = new ZalnomexUploadTask(uri1, insertMode));
				}
			} else {
				cancelUploadDialogs();
				DialogUtils.execute(imageUploadTask = new ImageHostUploadTask(mediaUris, insertMode));
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Receives calls from the page's JavaScript; methods marked JavascriptInterface run on a
	 * WebView background thread, so any UI work is posted to the main thread.
	 */
	public class JsBridge extends RichEditorListener {

		private boolean initialized = false;

		/**
		 * Maps an upper-case HTML tag name from the page to a readable block name for table
		 * warnings; unknown and null tags give null.
		 */
		private String getTableWarning(String tag) {
			if (tag == null) {
				return null;
			}

			switch (tag) {
				case "H1":
				case "H2":
				case "H3":
				case "H4":
				case "H5":
				case "H6":
					return DialogUtils2.getString(R.string.table_warning_val_heading);
				case "HR":
					return DialogUtils2.getString(R.string.table_warning_val_hr);
				case "OL":
				case "UL":
				case "LI":
					return DialogUtils2.getString(R.string.table_warning_val_list);
				case "TABLE":
				case "TD":
				case "TH":
					return DialogUtils2.getString(R.string.table_warning_val_table);
				case "PRE":
					return DialogUtils2.getString(R.string.table_warning_val_code);

				case "BLOCKQUOTE":
					return DialogUtils2.getString(R.string.table_warning_val_blockquote);

			}

			return null;
		}

		@Override
		public void onEditorEvent(RichEditorEvent event, String sampleText) {
		}

		public boolean isInitialized() {
			return initialized;
		}

		public void setInitialized(boolean initialized) {
			this.initialized = initialized;
		}

		@JavascriptInterface
		public void initizationStuff() {
			try {
				DialogUtils.runOnMain(new Runnable() {
					@Override
					public void run() {
						richEditor.setHtml("");
						setInitialized(true);
					}
				});
			} catch (Throwable ignored) {
			}
		}

		@JavascriptInterface
		public void warnTable(String oldTagStr, String newTagStr) {
			String oldTag = getTableWarning(oldTagStr);
			String oldTagVal = oldTag == null ? "that" : oldTag;
			String newTag = getTableWarning(newTagStr);
			String newTagVal = newTag == null ? "here" : newTag;
			String warning = DialogUtils2.formatString(R.string.table_warning_insert, oldTagVal, newTagVal);
			DialogUtils.showToast(warning, 2);
		}
	}

	private class EditorChromeClient extends WebChromeClient {
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onProgressChanged(WebView webView, int newProgress) {
			super.onProgressChanged(webView, newProgress);
			// Only a full load, at 100 percent, is reported to LoadTracker.
			if (newProgress == 100) {
				LoadTracker.onLoadComplete(EditorActivity.this);
			}
		}

		@Override
		public void onReceivedTitle(WebView webView, String title) {
			super.onReceivedTitle(webView, title);
		}
	}

	/**
	 * Asks the account manager for an upload target for each URI, copies its form fields and the
	 * file into one multipart form, and posts the form to the target's action address. The link is
	 * built from the last target's action and key, so with several URIs only the last one's link
	 * is returned. For video, the whole process repeats for the resolved first file to get a
	 * second key.
	 */
	private class FileUploadTask extends AsyncTask<Void, Integer, Void> {
		String uploadKey;
		String videoKey;
		ErrorClassifier.ErrorType error;
		List<Uri> uris;
		String filePath;
		MaterialDialog uploadDialog;
		MaterialDialog processingDialog;
		/**
		 * Stays true until progress reaches 100, so dismissing the upload dialog before then
		 * cancels the task, while the planned switch to the processing dialog does not.
		 */
		boolean dismissOnFinish = true;
		boolean progressDone = false;
		private boolean insertMode;
		/**
		 * Shadows the activity's mediaType; set per URI in the loop and copied to the outer field
		 * only on success.
		 */
		private AccountManager.Kind mediaType;

		public FileUploadTask(List<Uri> uris, boolean insertMode) {
			this.insertMode = insertMode;
			this.uris = uris;
			uploadDialog = DialogUtils2.builder(EditorActivity.this)
					.title(R.string.upload_string)
					.progress(false, 100)
					.cancelable(false)
					.negativeText(R.string.cancel)
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							dialog.dismiss();
						}
					})
					.dismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Cancelling here also covers the Cancel button, which just dismisses
							// the dialog.
							if (dismissOnFinish) {
								cancelUploadDialogs();
								fileUploadTask = null;
							}
						}
					})
					.build();
			processingDialog = DialogUtils2.builder(EditorActivity.this)
					.title(R.string.media_processing_string_s3)
					.progress(true, 100)
					.cancelable(false)
					.negativeText(R.string.cancel)
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							dialog.dismiss();
						}
					})
					.dismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Dismissing the processing dialog always cancels the task and clears
							// the field.
							cancelUploadDialogs();
							fileUploadTask = null;
						}

					})
					.build();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Response response = null;
			try {
				String requestUrl = null;
				MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
				for (Uri uri : uris) {
					// After the loop, mediaType, filePath, requestUrl and uploadKey all hold the
					// values for the last URI.
					mediaType = getMediaTypeOf(uri);
					File file = FileUtils.copyUriToFile(uri, MyApplication.getInstance());
					filePath = file.getAbsolutePath();
					AccountManager manager = new AccountManager(AccountManager2.getInstance().getRedditClient());
					JsonNode jsonResponse = manager.requestMediaUpload(file.getName(), DialogUtils.getMimeType(uri)).getJson();
					Map<String, String> awsMap = getFieldMap(jsonResponse);
					requestUrl = getActionName(jsonResponse);
					addFormParts(multipartBuilder, awsMap);
					multipartBuilder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(DialogUtils.getMimeType(uri)), file));
					uploadKey = getActionKey(jsonResponse);
				}
				MultipartBody requestBody = multipartBuilder.build();
				// Wraps the body so write progress is published as percentages to onProgressUpdate
				// on the main thread.
				SubmitActivity.ProgressRequestBody requestBody2 = new SubmitActivity.ProgressRequestBody(requestBody, new SubmitActivity.ProgressRequestBody.ProgressListener() {
					@Override
					public void onProgress(int progress) {
						publishProgress(progress);
					}
				});
				Request request = new Request.Builder().url(requestUrl).post(requestBody2).build();
				OkHttpClient client = new OkHttpClient.Builder()
						.connectTimeout(25, TimeUnit.SECONDS)
						.writeTimeout(25, TimeUnit.SECONDS)
						.readTimeout(25, TimeUnit.SECONDS)
						.build();
				Call uploadCall = client.newCall(request);
				response = uploadCall.execute();
				// A non-2xx status becomes an exception, so the catch records it as the error
				// shown in onPostExecute.
				if (!response.isSuccessful()) {
					throw new IOException(response.toString());
				}

				// getMediaTypeOf returns only video, image or null, so this branch runs for video
				// files.
				if (mediaType == AccountManager.Kind.video || mediaType == AccountManager.Kind.videogif) {
					MultipartBody.Builder multipartBuilder2 = new MultipartBody.Builder().setType(MultipartBody.FORM);
					// Always uses the first URI and passes the path of its copy through
					// FileResolver; the resulting file gets its own upload target and its key goes
					// into videoKey.
					File mp4File = FileResolver.resolve(FileUtils.copyUriToFile(uris.get(0), MyApplication.getInstance()).getAbsolutePath());
					filePath = mp4File.getAbsolutePath();
					AccountManager manager = new AccountManager(AccountManager2.getInstance().getRedditClient());
					JsonNode jsonResponse = manager.requestMediaUpload(mp4File.getName(), DialogUtils.getMimeType(Uri.fromFile(mp4File))).getJson();
					Map<String, String> awsMap = getFieldMap(jsonResponse);
					requestUrl = getActionName(jsonResponse);
					addFormParts(multipartBuilder2, awsMap);
					multipartBuilder2.addFormDataPart("file", mp4File.getName(), RequestBody.create(MediaType.parse(DialogUtils.getMimeType(Uri.fromFile(mp4File))), mp4File));
					videoKey = getActionKey(jsonResponse);
					MultipartBody requestBody3 = multipartBuilder2.build();
					SubmitActivity.ProgressRequestBody requestBody4 = new SubmitActivity.ProgressRequestBody(requestBody3, new SubmitActivity.ProgressRequestBody.ProgressListener() {
						@Override
						public void onProgress(int progress) {
							publishProgress(progress);
						}
					});
					Request request3 = new Request.Builder().url(requestUrl).post(requestBody4).build();
					Call uploadCall3 = new OkHttpClient.Builder()
							.connectTimeout(25, TimeUnit.SECONDS)
							.writeTimeout(25, TimeUnit.SECONDS)
							.readTimeout(25, TimeUnit.SECONDS)
							.build().newCall(request3);
					// The first response is closed before the second call replaces it; the finally
					// block closes only the last one.
					response.close();
					response = uploadCall3.execute();
				}

				if (!response.isSuccessful()) {
					throw new IOException(response.toString());
				}

			} catch (Exception ignored) {
				// Any failure, whether in the request, the copy or the network, is classified here
				// and reported later on the main thread, and no link is shown.
				error = ErrorClassifier.classify(ignored);
			} finally {
				try {
					if (response != null) {
						response.close();
					}

				} catch (Exception ignored) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			DialogUtils.dismissDialog(uploadDialog);
			DialogUtils.dismissDialog(processingDialog);
			if (error != null) {
				DialogUtils.showToast(error.toString(), 3);
				return;
			}

			try {
				// uploadKey stays null only when the URI list was empty, and then nothing is
				// shown.
				if (uploadKey != null) {
					EditorActivity.this.mediaType = mediaType;
					if (insertMode) {
						// videoKey fills the second argument, the thumbnail slot, and is null for
						// images.
						onMediaInserted(uploadKey, videoKey);
					} else {
						showMessage(uploadKey, videoKey);
					}
					// Called in both modes after the link is handed on.
					onFileUploaded(filePath, uris.get(0));
				}
			} catch (Exception ex) {
				error = ErrorClassifier.classify(ex);
				DialogUtils.showToast(error.toString(), 3);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			try {
				uploadDialog.setProgress(values[0]);
				// progressDone makes the switch happen once, even if 100 is published several
				// times.
				if (values[0] >= 100 && !progressDone) {
					progressDone = true;
					dismissOnFinish = false;
					DialogUtils.dismissDialog(uploadDialog);
					DialogUtils.showDialog(processingDialog);
				}
			} catch (Throwable ignored) {
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			DialogUtils.dismissDialog(uploadDialog);
			DialogUtils.dismissDialog(processingDialog);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogUtils.showDialog(uploadDialog);
		}
	}

	/**
	 * Uploads one GIF or video to the creation service: it creates an id, streams the copied file
	 * with a state listener, then polls until the service returns the finished item. The listener
	 * swaps the upload dialog for the processing dialog when the server starts processing or
	 * upload progress reaches 100.
	 */
	private class ZalnomexUploadTask extends AsyncTask<Void, Void, Void> {
		ErrorClassifier.ErrorType error;
		/**
		 * Cleared when the processing dialog takes over, so the planned dismissal of the upload
		 * dialog does not cancel the task.
		 */
		boolean uploadDialogActive = true;
		Uri uri;
		Zalnomex zalnomex;
		String gfyId;
		/**
		 * Written from the upload listener and read in the catch block to decide whether an error
		 * is ignored.
		 */
		int progress;
		MaterialDialog uploadDialog;
		private MaterialDialog processingDialog;
		private boolean insertMode;

		public ZalnomexUploadTask(Uri uri, boolean insertMode) {
			this.uri = uri;
			uploadDialog = DialogUtils2.builder(EditorActivity.this)
					.title(R.string.upload_string)
					.progress(false, 100)
					.cancelable(false)
					.negativeText(R.string.cancel)
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							dialog.dismiss();
						}
					})
					.dismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (uploadDialogActive) {
								cancelUploadDialogs();
								gifUploadTask = null;
							}
						}
					})
					.build();

			processingDialog = DialogUtils2.builder(EditorActivity.this)
					.title(R.string.media_processing_string_zalnomex)
					.progress(true, 100)
					.cancelable(false)
					.negativeText(R.string.cancel)
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							dialog.dismiss();
						}
					})
					.dismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							cancelUploadDialogs();
							gifUploadTask = null;
						}
					})
					.build();
			this.insertMode = insertMode;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			try {
				CreationManager creationManager = ComponentHolder.getRegistry();
				CreateZalnomexRequest request = new CreateZalnomexRequest.Builder().build();
				File file = FileUtils.copyUriToFile(uri, MyApplication.getInstance());
				gfyId = creationManager.createZalnomex(request);
				creationManager.uploadFile(gfyId, new FileInputStream(file), new UploadListener() {
					@Override
					public void onStateChanged(final UploadListener.UploadState state, final int pct) {
						progress = pct;
						DialogUtils.runOnMain(new Runnable() {
							public void run() {
								try {
									if (state == UploadListener.UploadState.SERVER_PROCESSING) {
										uploadDialogActive = false;
										DialogUtils.dismissDialog(uploadDialog);
										DialogUtils.showDialog(processingDialog);
									} else if (state == UploadListener.UploadState.UPLOADING) {
										if (pct >= 100) {
											uploadDialogActive = false;
											DialogUtils.dismissDialog(uploadDialog);
											DialogUtils.showDialog(processingDialog);
										} else {
											uploadDialog.setProgress(pct);
										}
									}
								} catch (Exception ignored) {
								}
							}
						});
					}
				});
				// Blocks this background thread until polling returns; the long value is passed as
				// its limit.
				zalnomex = creationManager.pollStatus(gfyId, 2147483645L);
			} catch (Exception e) {
				// Once the file has reached 100 percent, an exception whose stack trace mentions
				// IOException is not reported, so onPostExecute still builds a link from gfyId.
				if (!(progress >= 100 && ErrorClassifier.stackTraceContainsIgnoreCase(e, "IOException"))) {
					error = ErrorClassifier.classify(e);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			DialogUtils.dismissDialog(uploadDialog);
			DialogUtils.dismissDialog(processingDialog);

			if (error != null) {
				DialogUtils.showToast(error.toString(), 3);
				return;
			}

			try {
				// Prefers the server name from the polled result. gfyId is the fallback when
				// polling did not return one. For example, with zalnomex null and gfyId "abc", the
				// link is the site string followed by "abc".
				if (zalnomex != null || gfyId != null) {
					String url = "";
					if (zalnomex != null) {
						url = DialogUtils2.getString(R.string.zalnomex_site) + zalnomex.getGfyName();
					} else if (gfyId != null) {
						url = DialogUtils2.getString(R.string.zalnomex_site) + gfyId;
					}

					if (insertMode) {
						onMediaInserted(url, null);
					} else {
						showMessage(url, null);
					}
				}
			} catch (Exception e) {
				error = ErrorClassifier.classify(e);
				DialogUtils.showToast(error.toString(), 3);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			DialogUtils.dismissDialog(uploadDialog);
			DialogUtils.dismissDialog(processingDialog);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogUtils.showDialog(uploadDialog);
		}
	}

	/**
	 * Sends every picked image in one multipart form under repeated "source" fields, along with a
	 * key field and a json format flag, then reads the image link from the JSON response.
	 */
	private class ImageHostUploadTask extends AsyncTask<Void, Integer, Void> {
		JsonObject responseJson = null;
		List<Uri> uris;
		ErrorClassifier.ErrorType error;
		MaterialDialog uploadDialog;
		MaterialDialog processingDialog;
		boolean uploadDialogActive = true;
		boolean progressDone = false;
		private boolean insertMode;

		public ImageHostUploadTask(List<Uri> uris, boolean insertMode) {
			this.insertMode = insertMode;
			this.uris = uris;
			uploadDialog = DialogUtils2.builder(EditorActivity.this)
					.title(R.string.upload_string)
					.progress(false, 100)
					.cancelable(false)
					.negativeText(R.string.cancel)
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							dialog.dismiss();
						}
					})
					.dismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							if (uploadDialogActive) {
								cancelUploadDialogs();
								imageUploadTask = null;
							}
						}
					})
					.build();
			processingDialog = DialogUtils2.builder(EditorActivity.this)
					.title(R.string.media_processing_string)
					.progress(true, 100)
					.cancelable(false)
					.negativeText(R.string.cancel)
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {
							dialog.dismiss();
						}
					})
					.dismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							cancelUploadDialogs();
							imageUploadTask = null;
						}
					})
					.build();
		}

		@Override
		protected Void doInBackground(Void... voids) {
			Response response = null;
			try {
				MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
				for (Uri uri : uris) {
					File file = FileUtils.copyUriToFile(uri, MyApplication.getInstance());
					multipartBuilder.addFormDataPart("source", file.getName(), RequestBody.create(MediaType.parse(DialogUtils.getMimeType(uri)), file));
				}
				multipartBuilder.addFormDataPart("key", "YOUR_FREEIMAGE_API_KEY");
				multipartBuilder.addFormDataPart("format", "json");
				MultipartBody requestBody = multipartBuilder.build();
				SubmitActivity.ProgressRequestBody requestBody2 = new SubmitActivity.ProgressRequestBody(requestBody, new SubmitActivity.ProgressRequestBody.ProgressListener() {
					@Override
					public void onProgress(int progress) {
						publishProgress(progress);
					}
				});
				// A system property can replace the host; otherwise the default shown is used,
				// with the upload path appended.
				Request request = new Request.Builder().url(System.getProperty("reddit.base.url", "https://freeimage.host") + "/api/1/upload").post(requestBody2).build();
				Call uploadCall = new OkHttpClient.Builder()
						.connectTimeout(25, TimeUnit.SECONDS)
						.writeTimeout(25, TimeUnit.SECONDS)
						.readTimeout(25, TimeUnit.SECONDS)
						.build().newCall(request);
				response = uploadCall.execute();
				if (!response.isSuccessful()) {
					throw new IOException(response.toString());
				}

				// The body is read into a string before the finally block closes the response.
				responseJson = NetworkHelper.parseJsonObject(response.body().string());
			} catch (Exception ignored) {
				error = ErrorClassifier.classify(ignored);
			} finally {
				try {
					if (response != null) {
						response.close();
					}

				} catch (Exception ignored) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			DialogUtils.dismissDialog(uploadDialog);
			DialogUtils.dismissDialog(processingDialog);
			if (error != null) {
				DialogUtils.showToast(error.toString(), 3);
				return;
			}

			try {
				if (responseJson != null) {
					String theUrl = "";
					// The name of the field inside the image object comes from remote config. When
					// that name is blank, or the response has no image object, the link stays
					// empty and an empty string is still passed on.
					String key = RemoteConfig.getInstance().getImageUrlKey();
					if (!StringUtils.isBlank(key) && DialogUtils2.hasPath(responseJson, "image")) {
						theUrl = StringUtils.replace(responseJson.getAsJsonObject("image").getAsJsonObject().get(key).getAsString(), "http://", "https://");
					}

					if (insertMode) {
						onMediaInserted(theUrl, null);
					} else {
						showMessage(theUrl, null);
					}
				}
			} catch (Exception ex) {
				error = ErrorClassifier.classify(ex);
				DialogUtils.showToast(error.toString(), 3);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			uploadDialog.setProgress(values[0]);
			// Same one-time switch as in FileUploadTask; clearing uploadDialogActive keeps the
			// dismissal from cancelling the task.
			if (values[0] >= 100 && !progressDone) {
				progressDone = true;
				uploadDialogActive = false;
				DialogUtils.dismissDialog(uploadDialog);
				DialogUtils.showDialog(processingDialog);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			DialogUtils.dismissDialog(uploadDialog);
			DialogUtils.dismissDialog(processingDialog);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogUtils.showDialog(uploadDialog);
		}
	}
}
