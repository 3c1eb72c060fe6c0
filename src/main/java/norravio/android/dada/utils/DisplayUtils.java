/*
 * Static helpers grouped by topic: unit conversion and screen metrics, activity and view tweaks,
 * one shared loading HUD, error toasts and reporting, confirmation dialogs, linked privacy text,
 * version checks and APK install, recursive file size and deletion, HTML and text formatting, and
 * scores and day counts. Many public methods are thin aliases that forward the same arguments to
 * another helper, where the behaviour lives. Methods that need resources or package data but take
 * no Context read them from App.getContext. Besides the shared Random, the only static state is
 * loading.
 */
package norravio.android.dada.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.api.server.RequestException;
import norravio.android.dada.fragment.CommonDialogFragment;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.VersionUpgrade;
import norravio.android.dada.model.msg.extra.NormalExtra;
import norravio.android.dada.utils.audio.WavFileInfo;
import norravio.android.dada.utils.audio.WavMerger;

/**
 * 界面、文本、文件等通用工具
 */
public class DisplayUtils {
    /**
     * A single Random reused by every pickText call.
     */
    private static final Random random = new Random();
    /**
     * The HUD currently shown by showLoading, or null. It is set only in showLoading and cleared
     * on the main thread by hideLoading, so at most one HUD is tracked at a time.
     */
    private static KProgressHUD loading;

    // ---------- 尺寸与屏幕 ----------

    public static int dp2px(Context context, float dp) {
        // applyDimension multiplies by the display density, and the cast truncates. At density
        // 2.75, 16dp gives 44.0, which becomes 44, and 6dp gives 16.5, which becomes 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Forwards to dp2px.
     */
    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * Pixel sizes come from the application context's display metrics; the
     * getScreenHeight(Context) overload reads the caller's context instead.
     */
    public static int getScreenWidth() {
        return App.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return App.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        Context context = App.getContext();
        // Looks up the platform dimen status_bar_height by name. An id of 0 means it is absent,
        // and 0 is then returned instead of calling getDimensionPixelSize.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // ---------- Activity 与控件 ----------

    public static void finishActivity(Activity activity) {
        // Null or already finishing activities are left alone, so a second call does nothing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** 删除了内容的页面带着结果退出，让上一页刷新 */
    public static void finishAfterDelete(Activity activity) {
        // The result must be set before finish for the previous screen to receive RESULT_OK.
        activity.setResult(Activity.RESULT_OK);
        finishActivity(activity);
    }

    public static Activity getActivity(View view) {
        Context context = view.getContext();
        // Unwraps ContextWrapper layers through getBaseContext until one is an Activity, so a view
        // inflated with a themed wrapper still resolves to its host. Returns null if the chain
        // reaches a context that is not a wrapper, as for a view built on the application context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Forwards to getActivity.
     */
    public static Activity getActivityFromView(View view) {
        return getActivity(view);
    }

    /**
     * The flag holds only while this activity's window is visible.
     */
    public static void keepScreenOn(Activity activity, boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void showSoftInput(EditText editText) {
        // Focus is requested first because the input method shows only for the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so this has no effect while the view is detached and the
        // token is null.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static boolean isTouchInside(View view, int rawX, int rawY) {
        // Only the visible part counts. A clipped or scrolled-off portion of the view lies outside
        // the rect even when it is under the touch point.
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.contains(rawX, rawY);
    }

    public static void setIconTint(ImageView imageView, int colorRes) {
        // colorRes is a color resource id. It is resolved against the view's context so
        // theme-dependent colors apply, then set as a single-color tint list.
        imageView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(imageView.getContext(), colorRes)));
    }

    /** 横向列表：首项左边、末项右边留出更宽的边距 */
    public static void applyItemMargin(View itemView, int position, int lastPosition) {
        // The cast requires MarginLayoutParams; any other layout params type throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        int wide = dp2px(itemView.getContext(), 16);
        int narrow = dp2px(itemView.getContext(), 6);
        // With lastPosition 4, position 0 gets 16dp left and 6dp right, position 4 gets 6dp left
        // and 16dp right, and the others get 6dp on both sides. A single item, where 0 equals
        // lastPosition, gets 16dp on both sides.
        params.leftMargin = position == 0 ? wide : narrow;
        params.rightMargin = position == lastPosition ? wide : narrow;
        itemView.setLayoutParams(params);
    }

    /**
     * Forwards to applyItemMargin.
     */
    public static void setItemPosition(View itemView, int position, int lastPosition) {
        applyItemMargin(itemView, position, lastPosition);
    }

    // ---------- 加载与错误 ----------

    public static void showLoading(Activity activity) {
        // Any earlier HUD is dismissed first. The new one cannot be cancelled by the user, so
        // hideLoading must be called to remove it.
        hideLoading();
        loading = KProgressHUD.create(activity).setCancellable(false).show();
    }

    public static void hideLoading() {
        // Dismissal goes through ThreadUtils.runOnMainThread, so this may be called from a
        // background thread. The field is nulled so that a repeat call does nothing.
        ThreadUtils.runOnMainThread(() -> {
            if (loading != null) {
                loading.dismiss();
                loading = null;
            }
        });
    }

    public static void dismissLoading() {
        hideLoading();
    }

    public static void showError(Exception e) {
        // Shows the server's detail message of a RequestException when it is non-empty. Any other
        // exception, or one with an empty detail, shows the generic internal error string.
        if (e instanceof RequestException && !TextUtils.isEmpty(((RequestException) e).getDetailMsg())) {
            ToastUtils.showToast(((RequestException) e).getDetailMsg());
        } else {
            ToastUtils.showToast(R.string.error_internal);
        }
    }

    /**
     * Same as showError, as is handleException.
     */
    public static void handleError(Exception e) {
        showError(e);
    }

    public static void handleException(Exception e) {
        showError(e);
    }

    /** 网络不通之类的错误不必上报 */
    public static boolean isReportable(Exception e) {
        // Returns false for unknown host, socket timeout and connect failures, including their
        // subclasses, and true for anything else.
        return !(e instanceof UnknownHostException || e instanceof SocketTimeoutException
                || e instanceof ConnectException);
    }

    public static void reportException(Exception e) {
        // Sends the caught exception to the Bugly crash report service without crashing the app.
        CrashReport.postCatchedException(e);
    }

    public static void logException(Exception e) {
        // Logs at warning level with the tag DisplayUtils and the full stack trace.
        Log.w(DisplayUtils.class.getSimpleName(), e);
    }

    // ---------- 对话框 ----------

    public static void showConfirmDialog(FragmentActivity activity, int titleRes, int descRes,
                                         View.OnClickListener onConfirm) {
        // Short form: title and text from string resources, the standard confirm and cancel
        // labels, dismissible by an outside touch, cancel button shown, and no cancel listener.
        showConfirmDialog(activity, activity.getString(titleRes), activity.getString(descRes), true,
                activity.getString(R.string.common_confirm), onConfirm,
                activity.getString(R.string.common_cancel), null, true);
    }

    public static void showConfirmDialog(FragmentActivity activity, String title, String desc,
                                         boolean cancelableOutside, String confirm,
                                         View.OnClickListener onConfirm, String cancel,
                                         View.OnClickListener onCancel, boolean showCancel) {
        // Each argument maps to one builder setter; the dialog is shown on the activity's support
        // fragment manager.
        CommonDialogFragment.newInstance()
                .setTitle(title)
                .setDesc(desc)
                .setCancelableOnTouchOutside(cancelableOutside)
                .setConfirmText(confirm)
                .setOnConfirmListener(onConfirm)
                .setCancelText(cancel)
                .setOnCancelListener(onCancel)
                .setShowCancelButton(showCancel)
                .showDialog(activity.getSupportFragmentManager());
    }

    public static void showDialog(FragmentActivity activity, String title, String desc,
                                  boolean cancelableOutside, String confirm, View.OnClickListener onConfirm,
                                  String cancel, View.OnClickListener onCancel, boolean showCancel) {
        // Forwards every argument to showConfirmDialog unchanged.
        showConfirmDialog(activity, title, desc, cancelableOutside, confirm, onConfirm, cancel, onCancel,
                showCancel);
    }

    public static void showExitConfirmDialog(FragmentActivity activity, View.OnClickListener onConfirm) {
        // Room exit prompt with the default confirm and cancel buttons.
        showConfirmDialog(activity, R.string.room_exit_confirm_title, R.string.room_exit_confirm_desc, onConfirm);
    }

    // ---------- 登录与隐私 ----------

    /**
     * 把文本中的《用户服务协议》《隐私政策》两处名称变成可点击的链接
     */
    public static SpannableString buildPrivacyText(Activity activity, String text, int color) {
        // Span offsets index into text, so the SpannableString must be built from the same string
        // that linkName searches.
        SpannableString span = new SpannableString(text);
        linkName(span, text, activity.getString(R.string.setting_user_service_agreement),
                new UserAgreementLinkSpan(activity), new ColorUnderlineSpan(color));
        linkName(span, text, activity.getString(R.string.setting_privacy_policy),
                new PrivacyPolicyLinkSpan(activity), new ColorUnderlineSpan(color));
        return span;
    }

    public static SpannableString buildHighlightedText(Activity activity, String text, int color) {
        return buildPrivacyText(activity, text, color);
    }

    private static void linkName(SpannableString span, String text, String name, Object link, Object color) {
        // Only the first occurrence is linked, and a name that does not appear adds no spans. The
        // click span and the color span cover the same range.
        int start = text.indexOf(name);
        if (start >= 0) {
            span.setSpan(link, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(color, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static boolean matches(String regex, String input) {
        // A null input never matches. String.matches needs the regex to cover the whole input, not
        // just a part of it.
        return input != null && input.matches(regex);
    }

    public static String maskPhoneNumber(String phone) {
        // Null input and strings shorter than 7 characters come back unchanged.
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        // Keeps the first 3 and the last 4 characters, so 12345678901 becomes 123****8901. A
        // 7-character input grows to 11 characters.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static Uri getRawUri(int rawRes) {
        // Builds an android.resource Uri from the package name and the numeric resource id.
        return Uri.parse("android.resource://" + App.getContext().getPackageName() + "/" + rawRes);
    }

    // ---------- 版本与升级 ----------

    private static PackageInfo packageInfo() {
        try {
            // Reads this app's own package info with no flags. NameNotFoundException is rethrown
            // as IllegalStateException, so callers need no checked handling.
            return App.getContext().getPackageManager().getPackageInfo(App.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        // versionCode is deprecated in favour of the long version code; the int value is returned
        // as it is.
        return packageInfo().versionCode;
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    public static boolean isValidApk(Context context, String path) {
        // True when the package manager can parse the file as an APK archive. A missing or corrupt
        // file gives null, and so false.
        return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
    }

    /**
     * 检查新版本：有可安装的新版本时提示下载安装；quiet 为 false 时，没有新版本也告诉用户
     */
    public static void showUpgrade(FragmentActivity activity, VersionUpgrade upgrade, boolean quiet) {
        // A null upgrade skips the config service. It only shows a toast when quiet is false.
        if (upgrade == null) {
            if (!quiet) {
                ToastUtils.showToast(R.string.upgrade_latest_version);
            }
            return;
        }
        // The config service returns a result whose file is the installable APK. A null result or
        // a missing file is treated as already up to date.
        ManagerProvider.getConfigService().checkVersionUpgrade(upgrade, (result, e) -> {
            if (result == null || result.file == null) {
                if (!quiet) {
                    ToastUtils.showToast(R.string.upgrade_latest_version);
                }
                return;
            }
            // The callback can arrive after the activity has started finishing; in that case no
            // dialog is shown.
            if (activity.isFinishing()) {
                return;
            }
            // The dialog cannot be dismissed by an outside touch. The cancel button is hidden when
            // force_update is true, leaving install as the only button.
            showConfirmDialog(activity, activity.getString(R.string.upgrade_title), result.version_info,
                    false, activity.getString(R.string.upgrade_install), v -> installApk(activity, result.file),
                    activity.getString(R.string.common_cancel), null, !result.force_update);
        });
    }

    public static void checkClientUpdate(Activity activity, VersionUpgrade upgrade, boolean quiet) {
        // The activity must be a FragmentActivity; otherwise the cast throws ClassCastException.
        showUpgrade((FragmentActivity) activity, upgrade, quiet);
    }

    private static void installApk(Activity activity, File apk) {
        // Opens the APK through a content Uri from FileUriUtils, with the package-archive MIME
        // type. The read grant lets the installer open that Uri.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileUriUtils.getFileUri(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    // ---------- 文件 ----------

    public static long getDirSize(File file) {
        // Returns 0 for a null or missing path, the length for a file, and the recursive sum of
        // the children for a directory. An unreadable directory, whose listFiles is null, adds 0.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    public static void deleteDir(File dir) {
        // Removes every child, recursing through deleteFile, but leaves dir itself in place;
        // deleteFile also removes the directory.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            deleteDir(file);
        }
        // File.delete cannot remove a non-empty directory, so the children are deleted first.
        file.delete();
    }

    public static String formatFileSize(long size) {
        // Locale-aware byte size text from the platform Formatter, using the application context.
        return Formatter.formatFileSize(App.getContext(), size);
    }

    /** 随应用发布的资源文本（assets），没有时为 null */
    public static String getStoredString(Context context, String name) {
        // Reads the whole asset into memory and decodes it as UTF-8; try-with-resources closes the
        // stream.
        try (InputStream in = context.getAssets().open(name)) {
            return new String(org.apache.commons.io.IOUtils.toByteArray(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as a missing asset, returns null instead of throwing.
            return null;
        }
    }

    public static void mergeFiles(List<File> files, File outputFile, ResultCallback<File> callback) {
        // Runs synchronously on the calling thread. On success the callback gets the output file
        // and null; on failure it gets null and the exception.
        try {
            WavMerger.mergeWavFiles(files, outputFile);
            callback.onResult(outputFile, null);
        } catch (Exception e) {
            callback.onResult(null, e);
        }
    }

    /** 给消息挂上合成好的语音 */
    public static void attachAudio(NormalExtra extra, File file) {
        // A null or missing file leaves extra untouched.
        if (file == null || !file.exists()) {
            return;
        }
        // The path is set before parsing. If reading the WAV data fails, the path stays set, the
        // old duration is kept and the error is only logged.
        extra.audio_path = file.getAbsolutePath();
        try {
            extra.audio_duration = WavFileInfo.parse(file).getDurationMs();
        } catch (Exception e) {
            logException(e);
        }
    }

    // ---------- 文本 ----------

    public static String stripHtml(String html) {
        // Null and empty input give an empty string without parsing.
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        // fromHtml drops the tags and decodes entities; trim removes the whitespace and newlines
        // left at the ends.
        return Html.fromHtml(html).toString().trim();
    }

    public static String toPlainText(String html) {
        return stripHtml(html);
    }

    /** 交给 Html.fromHtml 的文本：换行变成 <br> */
    public static String normalizeHtml(String text) {
        // fromHtml treats raw newlines like any other whitespace, so each one becomes a br tag to
        // keep the line break. Null becomes an empty string.
        return text == null ? "" : text.replace("\n", "<br>");
    }

    public static String formatText(String text) {
        // Forwards to normalizeHtml, as does formatHtml.
        return normalizeHtml(text);
    }

    public static String formatHtml(String text) {
        return normalizeHtml(text);
    }

    public static String pickText(List<String> texts) {
        // Picks with equal chance using the shared Random. An empty list makes nextInt(0) throw
        // IllegalArgumentException.
        return texts.get(random.nextInt(texts.size()));
    }

    public static List<String> splitByLength(String text, int length) {
        List<String> chunks = new ArrayList<>();
        // Cuts fixed-size chunks, with a shorter last one: abcdefg with length 3 gives abc, def
        // and g. An empty text gives an empty list.
        for (int i = 0; i < text.length(); i += length) {
            chunks.add(text.substring(i, Math.min(text.length(), i + length)));
        }
        return chunks;
    }

    public static void setText(TextView textView, String text, int maxWidth, boolean html) {
        // A maxWidth of 0 or less keeps the view's current max width.
        if (maxWidth > 0) {
            textView.setMaxWidth(maxWidth);
        }
        // In HTML mode, newlines are converted by normalizeHtml before parsing; plain mode sets
        // the raw string.
        textView.setText(html ? Html.fromHtml(normalizeHtml(text)) : text);
    }

    public static void setContentText(TextView textView, String text, int maxWidth, boolean html) {
        setText(textView, text, maxWidth, html);
    }

    public static void setClampedText(TextView textView, String text, int maxWidth, boolean html,
                                      View.OnClickListener listener) {
        setText(textView, text, maxWidth, html);
        // Applies the listener after the text; a null listener clears any earlier one.
        textView.setOnClickListener(listener);
    }

    public static CharSequence formatTime(long timeMillis) {
        // Creates a new SimpleDateFormat on each call, since that class is not thread-safe. Uses
        // the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timeMillis));
    }

    /** 秒数显示为 m:ss */
    public static CharSequence formatDuration(long seconds) {
        // Minutes are not capped at 60: 125 gives 2:05, and 3725 gives 62:05.
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }

    // ---------- 数字与日期 ----------

    /** 0..1 的得分换算成五星评分 */
    public static float parseScore(double score) {
        // Clamps to 0..1, scales to 0..10, rounds, then halves, giving half-star steps from 0 to
        // 5. For example, 0.73 becomes 7.3, rounds to 7, then 3.5; 1.2 clamps to 1 and gives 5.
        return (float) (Math.round(Math.max(0, Math.min(1, score)) * 10) / 2.0);
    }

    public static float scoreToRating(double score) {
        return parseScore(score);
    }

    public static int toPercent(double value) {
        // Rounds half up after scaling: 0.456 gives 46, and 0.125 gives 13.
        return (int) Math.round(value * 100);
    }

    /** yyyy-MM-dd 的日期，解析不了时为 null */
    public static Date parseDate(String date) {
        // Empty input returns null without parsing. Only the leading yyyy-MM-dd part has to parse,
        // because SimpleDateFormat.parse ignores trailing text.
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseTime(String date) {
        // Forwards to parseDate, so any time of day in the string is dropped.
        return parseDate(date);
    }

    /** 从今天到那一天还有几天，今天为 0，已过去为负数，没有日期为 -1 */
    public static int daysUntil(Date date) {
        // A null date returns -1 without reading the clock.
        if (date == null) {
            return -1;
        }
        Calendar today = Calendar.getInstance();
        // Both today and the target date are moved to local midnight with toDayId, so the time of
        // day never changes the count.
        today.setTimeInMillis(AltConfigStrings.toDayId(System.currentTimeMillis()));
        long diff = AltConfigStrings.toDayId(date.getTime()) - today.getTimeInMillis();
        // Rounding, not truncation, turns the midnight difference into whole days, so a 23- or
        // 25-hour day across a daylight-saving change still counts as 1. Tomorrow gives 1, and
        // yesterday gives -1.
        return (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
    }

    // ---------- 其他 ----------

    /** 语音识别在云端，联网时才能用 */
    @SuppressWarnings("deprecation")
    public static boolean isOfflineVoiceSupported(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; a missing
        // ConnectivityManager counts as not connected.
        return info != null && info.isConnected();
    }

    /** 快速反馈的问卷配置（assets 中随应用发布） */
    public static JSONObject getQuickFeedbackConfig() {
        // Loaded on every call, with no caching. A missing asset gives an empty JSONObject, while
        // malformed JSON makes fastjson throw.
        String text = getStoredString(App.getContext(), "quick_feedback.json");
        return text == null ? new JSONObject() : JSON.parseObject(text);
    }

    public static String getClipboardText(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns null when there is no clipboard service or no primary clip.
        if (clipboard == null || !clipboard.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = clipboard.getPrimaryClip();
        // Only the first item is read. An empty clip, or a first item with no text such as a bare
        // Uri, also returns null.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }
}
