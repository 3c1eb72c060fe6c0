/*
 * Imports a subject data package from a content Uri and asks the user to confirm it before adding
 * it. The Uri comes either from the arguments built by newInstance or from the system file picker
 * through importLauncher. importFromUri opens the stream, reads the display name from the resolver
 * and passes both to the subject service's importSubject. The screen switches among three sibling
 * layouts (loading, confirm and failed) by making one visible and hiding the other two. The failed
 * layout's retry button is rebound each time: after a parse failure it reopens the file picker,
 * and after an add failure it retries addSubject with the same subject.
 */
package norravio.android.dada.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.api.FileUploadReportResponse;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.EventTracker;
import norravio.android.dada.utils.ImageLoader;
import norravio.android.dada.utils.ToastUtils;
import norravio.android.dada.widget.bubble.BubbleTips;
import norravio.android.dada.widget.record.WavePathRenderer;

public class ImportSubjectFragment extends BaseFragment {

    /**
     * Public argument key under which the Uri is stored.
     */
    public static final String ARG_URI = FileUploadReportResponse.decodeXorText("");

    /**
     * Key of the result extra that carries the imported subject's id back to the launching
     * activity.
     */
    private static final String EXTRA_SUBJECT_ID = WavePathRenderer.decodeString("");

    private LinearLayout loadingLayout;
    private LinearLayout confirmLayout;
    private LinearLayout failedLayout;

    private TextView failedHintView;
    private TextView retryButton;

    /**
     * registerForActivityResult has to be called while the fragment is being initialized, before
     * it is started, which is why the assignment sits in the instance initializer and not in
     * onViewCreated.
     */
    private final ActivityResultLauncher<Intent> importLauncher;

    {
        importLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onFilePicked(result));
    }

    /**
     * Puts the Uri in the fragment's arguments so that onViewCreated can read it back after the
     * fragment is attached.
     */
    public static ImportSubjectFragment newInstance(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable(FileUploadReportResponse.decodeXorText(""), uri);
        ImportSubjectFragment fragment = new ImportSubjectFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        loadingLayout = root.findViewById(R.id.layout_loading);
        confirmLayout = root.findViewById(R.id.layout_subject_confirm);
        failedLayout = root.findViewById(R.id.layout_subject_checked_failed);
        failedHintView = root.findViewById(R.id.tv_import_failed_hint);
        retryButton = root.findViewById(R.id.btn_import_retry);

        Bundle arg = getArguments();
        // With no arguments there is no Uri to read, so the failed layout is shown at once and its
        // retry button offers the file picker.
        if (arg == null) {
            showImportFailed();
            return;
        }
        importFromUri((Uri) arg.getParcelable(WavePathRenderer.decodeString("")));
    }

    /**
     * Resets to the loading layout first, so a retried import does not keep showing an earlier
     * confirm or failed view. Any exception while opening the stream, querying or reading the name
     * closes the stream and shows the failed layout. The cursor is closed in finally on every
     * path. On success the stream is not closed here; it is passed on to importSubject.
     */
    private void importFromUri(Uri uri) {
        confirmLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        if (uri == null) {
            showImportFailed();
            return;
        }

        InputStream subjectFileInputStream = null;
        String fileName;
        Cursor cursor = null;
        try {
            ContentResolver resolver = requireActivity().getContentResolver();
            subjectFileInputStream = resolver.openInputStream(uri);
            cursor = resolver.query(uri, null, null, null, null);
            // If query returns a null cursor, this line throws and control lands in the catch
            // block.
            int nameIndex = cursor.getColumnIndex(WavePathRenderer.decodeString(""));
            cursor.moveToFirst();
            fileName = cursor.getString(nameIndex);
        } catch (Exception e) {
            e.printStackTrace();
            IOUtils.closeQuietly(subjectFileInputStream);
            showImportFailed();
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The boolean tells importSubject whether the picked file's display name ends with a given
        // suffix, so the same stream can be handled in two ways.
        ManagerProvider.getSubjectService().importSubject(subjectFileInputStream,
                fileName.endsWith(FileUploadReportResponse.decodeXorText("")),
                (data, e) -> onSubjectParsed(data, e));
    }

    /**
     * Only a null model counts as a failure; e is not inspected, so any non-null model goes to the
     * confirm card.
     */
    private void onSubjectParsed(SubjectModel data, Exception e) {
        if (data != null) {
            showSubjectConfirm(data);
        } else {
            showImportFailed();
        }
    }

    /**
     * A cancelled pick or a result without an Intent leaves the current layout as it is.
     */
    private void onFilePicked(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
            return;
        }
        Intent data = result.getData();
        importFromUri(data.getData());
    }

    /**
     * Sets up the failed layout for a parse failure. The listener set here replaces any add-retry
     * listener left behind by showImportRetry.
     */
    private void showImportFailed() {
        failedHintView.setText(R.string.subject_data_package_checked_failed);
        retryButton.setText(R.string.import_subject_data_package_retry);
        retryButton.setOnClickListener(v -> onRetryClick(v));
        loadingLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.VISIBLE);
    }

    private void onRetryClick(View v) {
        Tracker.onClick(v);
        pickFile();
    }

    /**
     * Tries the first picker action. If no activity can handle it, the same intent, keeping its
     * category and type, is given the second action and tried again. If neither resolves, only a
     * toast is shown.
     */
    private void pickFile() {
        PackageManager pm = requireActivity().getPackageManager();

        Intent intent = new Intent(FileUploadReportResponse.decodeXorText(""));
        intent.addCategory(WavePathRenderer.decodeString(""));
        intent.setType(FileUploadReportResponse.decodeXorText(""));
        if (intent.resolveActivity(pm) != null) {
            importLauncher.launch(intent);
        } else {
            intent.setAction(WavePathRenderer.decodeString(""));
            if (intent.resolveActivity(pm) != null) {
                importLauncher.launch(intent);
            } else {
                ToastUtils.showToast(R.string.not_found_file_selection_app);
            }
        }
    }

    /**
     * Returns early when the view is already gone, since the parse callback can arrive after the
     * view was destroyed. Every card field is set from the model on each call, so a retried import
     * overwrites the previous subject's values.
     */
    private void showSubjectConfirm(SubjectModel subject) {
        View root = getView();
        if (root == null) {
            return;
        }
        TextView subjectCategoryView = root.findViewById(R.id.card_subject_category);
        subjectCategoryView.setText(subject.subjectName);
        subjectCategoryView.setOnClickListener(v -> onSubjectCategoryClick(subject, v));

        // Uses category alone when second_category is null or empty; otherwise the title is
        // category, then a separator, then second_category.
        String title = TextUtils.isEmpty(subject.second_category)
                ? subject.category
                : subject.category
                + FileUploadReportResponse.decodeXorText("") + subject.second_category;
        TextView subjectNameView = root.findViewById(R.id.card_subject_name);
        subjectNameView.setText(title);

        TextView subjectSummaryView = root.findViewById(R.id.card_subject_summary);
        subjectSummaryView.setText(subject.desc);

        TextView knowledgeNumView = root.findViewById(R.id.card_knowledge_num);
        knowledgeNumView.setText(String.valueOf(subject.knowledgeNum));

        TextView learnDayView = root.findViewById(R.id.card_learn_day);
        learnDayView.setText(String.valueOf(subject.planLearnDays));

        ImageView thumbnailView = root.findViewById(R.id.card_thumbnail);
        ImageLoader.loadImage(thumbnailView, subject.thumbnail);

        View introView = root.findViewById(R.id.card_learn_day_desc);
        introView.setOnClickListener(v -> onLearnDayDescClick(v));

        // The publisher row is shown only when a publisher phone is present, and its text uses
        // getPublisherIncompletePhone instead of the raw phone.
        if (!TextUtils.isEmpty(subject.subjectPublisherPhone)) {
            ImageView publisherAvatar = root.findViewById(R.id.iv_publisher_avatar);
            ImageLoader.loadAvatar(publisherAvatar, subject.subjectPublisherAvatar);
            TextView publishTipsView = root.findViewById(R.id.tv_publisher);
            publishTipsView.setText(getString(R.string.subject_data_package_publisher_content,
                    subject.getPublisherIncompletePhone()));
            root.findViewById(R.id.layout_subject_publisher).setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.layout_subject_publisher).setVisibility(View.GONE);
        }

        root.findViewById(R.id.btn_import).setOnClickListener(v -> onImportClick(subject, v));
        root.findViewById(R.id.btn_cancel).setOnClickListener(v -> onCancelClick(v));

        loadingLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.VISIBLE);
    }

    private static void onSubjectCategoryClick(SubjectModel subject, View v) {
        Tracker.onClick(v);
        // The bubble is 156 dp wide and its arrow offset is half of that, which centres the arrow.
        // At density 2 this gives 312 px wide with an offset of 156 px.
        int maxWidth = DisplayUtils.dp2px(App.getContext(), 156);
        int currentOffset = maxWidth / 2;
        BubbleTips.show(v, subject.subjectName, Gravity.TOP, maxWidth, currentOffset);
    }

    private static void onLearnDayDescClick(View v) {
        Tracker.onClick(v);
        int maxWidth = DisplayUtils.dp2px(App.getContext(), 156);
        // Moves the arrow from the bubble's centre toward the centre of the tapped view, allowing
        // for a 12 dp arrow. At density 2 with a 100 px view: maxWidth is 312, the arrow is 24,
        // centerXOffset is 50 − 12 = 38, and currentOffset is 156 + 38 = 194 px.
        int viewWidth = v.getMeasuredWidth();
        int initArrowOffset = DisplayUtils.dp2px(App.getContext(), 12);
        int centerXOffset = viewWidth / 2 - initArrowOffset / 2;
        int currentOffset = maxWidth / 2 + centerXOffset;
        BubbleTips.show(v, App.getContext().getString(R.string.subject_learn_day_introduce),
                Gravity.BOTTOM, maxWidth, currentOffset);
    }

    private void onImportClick(SubjectModel subject, View v) {
        Tracker.onClick(v);
        addSubject(subject);
    }

    private void onCancelClick(View v) {
        Tracker.onClick(v);
        // Cancelling leaves through the activity's back handling; no result is set here.
        requireActivity().onBackPressed();
    }

    private void addSubject(SubjectModel subject) {
        ManagerProvider.getSubjectService().addSubject(subject, (data, e) -> onImportResult(subject, data, e));
    }

    /**
     * Any non-null e leads to the retry layout. With no error, true means a new subject was added
     * and false means it was already present. Both cases return RESULT_OK with the subject id and
     * close the activity, but only a new add logs the tracking event. When e is null, data must be
     * non-null, because it is unboxed here.
     */
    private void onImportResult(SubjectModel subject, Boolean data, Exception e) {
        if (e == null) {
            if (data) {
                EventTracker.logOptionalEvent(subject.subjectId, subject.subjectPublisherId);
                ToastUtils.showToast(getString(R.string.import_subject_succeed));
            } else {
                ToastUtils.showToast(getString(R.string.import_subject_repeat_hint));
            }
            Intent result = new Intent();
            result.putExtra(EXTRA_SUBJECT_ID, subject.subjectId);
            requireActivity().setResult(Activity.RESULT_OK, result);
            requireActivity().finish();
        } else {
            showImportRetry(subject);
        }
    }

    /**
     * Reuses the failed layout for an add failure. The retry listener keeps the already parsed
     * subject, so the file is not read again.
     */
    private void showImportRetry(SubjectModel subject) {
        failedHintView.setText(R.string.import_subject_failed);
        retryButton.setText(R.string.common_retry);
        retryButton.setOnClickListener(v -> onRetryImportClick(subject, v));

        loadingLayout.setVisibility(View.GONE);
        confirmLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.VISIBLE);
    }

    private void onRetryImportClick(SubjectModel subject, View v) {
        Tracker.onClick(v);
        addSubject(subject);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_import_subject;
    }
}
