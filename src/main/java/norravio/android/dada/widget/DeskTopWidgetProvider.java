/*
 * A home-screen widget provider that fills one layout with a title, a content line and a hint,
 * chosen from the current subject's knowledge reviews. With no subject it asks the user to pick
 * one. Otherwise it loads the reviews asynchronously and shows the first unlearned item; failing
 * that, the first learned item scoring at least 0 and below 1.0; failing that, an all-done
 * message. Tapping the content line opens MainActivity with extras built from the chosen item.
 * updateWidgets is public and static and takes the manager and widget ids as arguments, so it
 * needs no provider instance.
 */
package norravio.android.dada.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.activity.MainActivity;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.msg.extra.NormalExtra;
import norravio.android.dada.model.review.ReviewModel;

public class DeskTopWidgetProvider extends AppWidgetProvider {

    /**
     * Keys for intent extras, obtained through NormalExtra.decodeString when the class loads.
     */
    public static final String EXTRA_ACTION = NormalExtra.decodeString("");
    public static final String EXTRA_TYPE = NormalExtra.decodeString("");

    public static final String EXTRA_PAGE = NormalExtra.decodeString("");
    public static final String EXTRA_ID = NormalExtra.decodeString("");
    public static final String EXTRA_FLAG = NormalExtra.decodeString("");
    public static final String EXTRA_TITLE = NormalExtra.decodeString("");

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Refreshes every id the system passes, then lets the base class run.
        updateWidgets(appWidgetManager, appWidgetIds);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * 根据指定「标题」「内容」「说明」更新桌面挂件
     */
    private static void updateWidget(Context context,
            AppWidgetManager appWidgetManager,
            int[] appWidgetIds,
            String title,
            String content,
            String des,
            PendingIntent pendingIntent) {
        // A fresh RemoteViews is built on each call and pushed to all given ids at once, so every
        // widget instance shows the same text; with no PendingIntent, no click handler is set on
        // it.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.desktop_widget_layout);
        views.setTextViewText(R.id.title, title);

        views.setTextViewText(R.id.content, content);
        views.setTextViewText(R.id.guide_desc, des);

        if (pendingIntent != null) {
            views.setOnClickPendingIntent(R.id.content, pendingIntent);
        }

        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /**
     * 构建Intent
     *
     * @param knowledgeId 若为空，则不携带知识点信息
     */
    private static PendingIntent buildPendingIntent(String knowledgeId,
            String subjectId,
            boolean hasLearned) {
        Intent intent = new Intent(App.getContext(), MainActivity.class);
        // A null or empty knowledge id adds one extra; otherwise four are added, carrying among
        // them the knowledge id, the learned flag and the subject id.
        if (TextUtils.isEmpty(knowledgeId)) {
            intent.putExtra(NormalExtra.decodeString(""), NormalExtra.decodeString(""));
        } else {
            intent.putExtra(NormalExtra.decodeString(""), NormalExtra.decodeString(""));
            intent.putExtra(NormalExtra.decodeString(""), knowledgeId);
            intent.putExtra(NormalExtra.decodeString(""), hasLearned);
            intent.putExtra(NormalExtra.decodeString(""), subjectId);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // replace its extras, so the latest build wins; FLAG_IMMUTABLE stops receivers from
        // altering it.
        return PendingIntent.getActivity(App.getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void updateWidgets(AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();

        if (subject == null) {
            updateWidget(App.getContext(),
                    appWidgetManager,
                    appWidgetIds,
                    App.getContext().getString(R.string.widget_title_no_subject),
                    App.getContext().getString(R.string.widget_middle_learn_select_subject),
                    App.getContext().getString(R.string.widget_desc_select_subject),
                    buildPendingIntent(null, null, false));
            return;
        }

        // Reviews load asynchronously; on null data or any error the widget keeps whatever it
        // showed before.
        ManagerProvider.getSubjectService().loadKnowledgeReviews(subject.subjectId, (data, error) -> {
            if (data == null || error != null) {
                // 默认方案中什么都不作
                return;
            }
            ReviewModel nextReview = null;
            ReviewModel firstLearned = null;
            // The scan stops at the first unlearned review and, before that, remembers the first
            // learned one with a score in [0, 1.0). For example, with learned 1.0, then learned
            // 0.6, then unlearned X, X is shown, since an unlearned item takes priority over the
            // 0.6 one.
            loop:
            for (ReviewModel review : data) {
                if (!review.hasLearned()) {
                    nextReview = review;
                    break loop;
                }
                if (firstLearned == null &&
                        review.score >= 0 &&
                        review.score < 1.0) {
                    firstLearned = review;
                }
            }
            if (nextReview != null) {
                updateWidget(
                        App.getContext(),
                        appWidgetManager,
                        appWidgetIds,
                        App.getContext().getString(R.string.widget_title_default),
                        nextReview.title,
                        App.getContext().getString(R.string.widget_desc_go_learn),
                        buildPendingIntent(nextReview.knowledge_id, subject.subjectId, nextReview.hasLearned()));
            } else if (firstLearned != null) {
                updateWidget(
                        App.getContext(),
                        appWidgetManager,
                        appWidgetIds,
                        App.getContext().getString(R.string.widget_title_continue_learn),
                        firstLearned.title,
                        App.getContext().getString(R.string.widget_desc_go_learn),
                        buildPendingIntent(firstLearned.knowledge_id, subject.subjectId, firstLearned.hasLearned()));
            } else {
                // 所有知识点均已学完
                updateWidget(
                        App.getContext(),
                        appWidgetManager,
                        appWidgetIds,
                        App.getContext().getString(R.string.widget_title_all_complete),
                        App.getContext().getString(R.string.widget_middle_learn_perfect),
                        App.getContext().getString(R.string.widget_desc_switch_subject),
                        buildPendingIntent(null, null, false));
            }
        });
    }
}
