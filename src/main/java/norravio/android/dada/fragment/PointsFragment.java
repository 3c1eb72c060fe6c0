/*
 * Shows the user's total points, a paged list of points records with load-more, and an optional
 * activity banner. onViewCreated starts three independent requests: the total, page 1 of the list
 * and the banner. currentPage holds the next page to fetch; it resets to 1 on refresh and advances
 * only after a non-empty page arrives.
 */
package norravio.android.dada.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.activity.ActivitiesH5Activity;
import norravio.android.dada.adapter.PointsAdapter;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.StartupBannerHelper;
import norravio.android.dada.model.point.PointsModel;
import norravio.android.dada.utils.ImageLoader;

/**
 * 金币中心页面
 */
public class PointsFragment extends BaseFragment {
    private final List<PointsModel> pointsList = new ArrayList<>();
    private PointsAdapter adapter;
    private TextView pointsText;
    private int currentPage = 1;

    public static PointsFragment newInstance() {
        return new PointsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_points;
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // 列表
        RecyclerView rcv = rootView.findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // 金币
        pointsText = rootView.findViewById(R.id.points);
        // Adapter
        adapter = new PointsAdapter(R.layout.item_point_layout, pointsList);
        // Scrolling to the end calls loadNextPage, which fetches currentPage without resetting it.
        adapter.setOnLoadMoreListener(this::loadNextPage, rcv);
        rcv.setAdapter(adapter);
        // 分割线
        rcv.addItemDecoration(new DividerItemDecoration(
                requireActivity(),
                DividerItemDecoration.VERTICAL));
        // 加载数据
        loadPoints();
        loadPointsPage(true);

        loadBanner(rootView);
    }

    /**
     * 加载下一页数据
     */
    private void loadNextPage() {
        loadPointsPage(false);
    }

    /**
     * 获取Banner
     */
    private void loadBanner(View rootView) {
        // With no banner data the banner view keeps its layout visibility; when data arrives the
        // image is loaded, the view shown, and a click opens the activity page with its title and
        // URL.
        StartupBannerHelper.loadBannerAlt((data, e) -> {
            if (data != null) {
                RoundedImageView bannerImageView = rootView.findViewById(R.id.activity_banner);
                ImageLoader.loadImage(bannerImageView, data.bannerRectangleImagePath);
                bannerImageView.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.activity_banner).setOnClickListener(v -> {
                    Tracker.onClick(v);
                    ActivitiesH5Activity.start(requireActivity(), data.activityPageTitle, data.activityPageUrl);
                });
            }
        });
    }

    /**
     * 加载金币数据
     */
    private void loadPoints() {
        ManagerProvider.getStatisticManager()
                .fetchTotalPoints(this::onPointsLoaded);
    }

    private void onPointsLoaded(Integer data, Exception e) {
        if (e != null) {
            // Any error shows 0 rather than leaving the field blank.
            pointsText.setText(String.valueOf(0));
        } else {
            pointsText.setText(String.valueOf(data));
        }
    }

    /**
     * 加载金币的列表数据
     *
     * @param refresh 是否刷新
     */
    private void loadPointsPage(boolean refresh) {
        if (refresh) {
            currentPage = 1;
        }
        ManagerProvider.getStatisticManager()
                .loadPoints(currentPage, (data, e) -> this.onPointsPageLoaded(refresh, data, e));
    }

    private void onPointsPageLoaded(boolean refresh, List<PointsModel> data, Exception e) {
        // Null data, an error or a detached fragment drops the result, but a load-more still has
        // to be marked complete so the adapter leaves its loading state.
        if (data == null || e != null || getContext() == null) {
            if (!refresh) {
                adapter.loadMoreComplete();
            }
            return;
        }
        // Trace: a refresh that returns 20 items moves currentPage from 1 to 2 and replaces the
        // list; a later load-more asks for page 2, appends it and moves to 3.
        if (data.size() > 0) {
            // Add data
            currentPage++;
            // 如果是刷新，则清空列表
            if (refresh) {
                // Clearing happens only once fresh data has arrived, so a failed refresh keeps the
                // old rows.
                pointsList.clear();
            }
            pointsList.addAll(data);
            adapter.notifyDataSetChanged();
            if (!refresh) {
                adapter.loadMoreComplete();
            }
        } else {
            // 没有更多数据
            adapter.loadMoreEnd(true);
        }
    }
}
