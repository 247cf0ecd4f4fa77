/*
 * Lists threads for one forum board page by page, with a tappable footer for further pages, a
 * refresh button and a publish button. Loading runs through StrategyListLoadTask, which is given
 * this activity. loadThreads starts at most one task at a time, and updateLoadMoreView recomputes
 * the page number from itemCount and totalCount. onResume triggers the first load only while items
 * is empty, and onClick adjusts currentPage and loadingMore before each load.
 */
package com.quararia.travel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ForumStrategyListActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageButton backButton, publishButton, refreshButton;
    private TextView titleView;
    TextView loadMoreView;
    ListView listView;
    LinearLayout progressLayout;
    public StrategyListAdapter adapter = new StrategyListAdapter(this);
    int currentPage = 1, totalCount;
    List items = new ArrayList();
    List pendingItems = new ArrayList();
    boolean loadingMore = false;
    int itemCount = 0;
    private StrategyListLoadTask loadTask;
    private AdapterView.OnItemClickListener itemClickListener = new StrategyItemClickListener(
            this);

    /**
     * An AsyncTask instance can be executed only once, so a finished task is replaced by a new
     * one. A running task only yields a toast, and a task still PENDING matches neither branch, so
     * the call does nothing.
     */
    private void loadThreads() {
        if (loadTask == null) {
            loadTask = new StrategyListLoadTask(this);
            loadTask.execute();
        } else {
            if (loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                loadTask = new StrategyListLoadTask(this);
                loadTask.execute();
            } else if (loadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                showToast("正在加载请稍候");
            }
        }
    }

    // Shows the footer, offering further pages while loaded items fall short of the total
    void updateLoadMoreView() {
        // The page count comes from the items loaded, at 20 per page: 45 items give ceil(2.25) =
        // 3, 40 give 2, and 0 give 0.
        currentPage = (int) Math.ceil(itemCount / 20.0);
        loadMoreView.setVisibility(View.VISIBLE);
        if (totalCount > itemCount) {
            loadMoreView.setText("点击查看更多");
            loadMoreView.setEnabled(true);
        } else {
            // This branch leaves the enabled state as it was, so a footer disabled by a click
            // stays disabled on the last page.
            loadMoreView.setText("已到尾页");
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, IndexActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Cleared on every click; only the footer branch below sets it back to true.
        loadingMore = false;
        if (v == backButton) {
            onBackPressed();
        }

        if (v == publishButton) {
            // A userId of "0" gets a toast instead of the publish screen, which receives "37" as
            // its fid extra.
            if (!userId.equals("0")) {
                Intent intent = new Intent(activity,
                        ForumSubjectPublishActivity.class);
                intent.putExtra("fid", "37");
                startActivity(intent);
            } else {
                showToast("请登录后操作");
            }
        }

        if (v == refreshButton) {
            currentPage = 1;
            loadThreads();
        }
        if (v == loadMoreView) {
            // The footer is disabled first and its text compared against loading1, so a second tap
            // while that text shows neither advances currentPage nor starts another load.
            loadMoreView.setEnabled(false);
            if (!loadMoreView.getText()
                    .equals(getString(R.string.loading1))) {
                loadingMore = true;
                loadMoreView.setVisibility(View.VISIBLE);
                loadMoreView.setText(getString(R.string.loading1));
                currentPage += 1;
                loadThreads();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_list);

        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        publishButton = (ImageButton) findViewById(R.id.bt_publish_subject);
        refreshButton = (ImageButton) findViewById(R.id.ib_refresh);
        progressLayout = (LinearLayout) findViewById(R.id.ll_progressbar);
        listView = (ListView) findViewById(R.id.listView);

        titleView.setText("旅行攻略");
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        loadMoreView = (TextView) LayoutInflater.from(activity).inflate(
                R.layout.footer_view, null);
        loadMoreView.setVisibility(View.GONE);
        listView.addFooterView(loadMoreView);
        loadMoreView.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);

        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only when nothing is held, so coming back to this screen keeps the list already
        // shown.
        if (items.size() == 0) {
            loadThreads();
        }
    }

}
