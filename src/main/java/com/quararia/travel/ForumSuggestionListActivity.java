/*
 * Pages through the threads of one forum board in a list, with a footer that fetches the next
 * page, a refresh button and a button to start a new subject. SuggestionListLoadTask, handed this
 * activity, does the loading. loadThreads keeps a single task in flight, and updateLoadMoreView
 * derives currentPage from itemCount before setting the footer text. The first load happens in
 * onResume, and only while items is empty.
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

public class ForumSuggestionListActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageButton backButton, publishButton, refreshButton;
    private TextView titleView;
    TextView loadMoreView;
    ListView listView;
    LinearLayout progressLayout;
    public SuggestionListAdapter adapter = new SuggestionListAdapter(this);
    int currentPage = 1, totalCount;
    List items = new ArrayList();
    List pendingItems = new ArrayList();
    boolean loadingMore = false;
    int itemCount = 0;
    private SuggestionListLoadTask loadTask;
    private AdapterView.OnItemClickListener itemClickListener = new SuggestionItemClickListener(
            this);

    /**
     * Reuses the task field: a null or FINISHED task is replaced by a fresh one, since an
     * AsyncTask runs only once. RUNNING produces a toast, and PENDING falls through without
     * effect.
     */
    private void loadThreads() {

        if (loadTask == null) {
            loadTask = new SuggestionListLoadTask(this);
            loadTask.execute();
        } else {
            if (loadTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                loadTask = new SuggestionListLoadTask(this);
                loadTask.execute();
            } else if (loadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                showToast("正在加载请稍候");
            }
        }

    }

    // Shows the footer, offering further pages while loaded items fall short of the total
    void updateLoadMoreView() {
        // Twenty items per page, rounded up: 21 loaded items give page 2, and exactly 60 give page
        // 3.
        currentPage = (int) Math.ceil(itemCount / 20.0);
        loadMoreView.setVisibility(View.VISIBLE);
        // With totalCount 50 and itemCount 40, the footer is re-enabled for another page. At 50 of
        // 50 it shows the last-page text and keeps whatever enabled state it had.
        if (totalCount > itemCount) {
            loadMoreView.setText("点击查看更多");
            loadMoreView.setEnabled(true);
        } else {
            loadMoreView.setText("已到尾页");
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity stays alive behind IndexActivity. REORDER_TO_FRONT
        // brings IndexActivity forward if it already runs in the task.
        Intent intent = new Intent(this, IndexActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        loadingMore = false;
        if (v == backButton) {
            onBackPressed();
        }

        if (v == publishButton) {
            if (!userId.equals("0")) {
                Intent intent = new Intent(activity,
                        ForumSubjectPublishActivity.class);
                // Opens the publish screen with fid "36"; a userId of "0" gets a toast instead.
                intent.putExtra("fid", "36");
                startActivity(intent);
            } else {
                showToast("请登录后操作");
            }
        }

        if (v == refreshButton) {
            // Refresh reloads from page 1 with loadingMore false, as set at the top of onClick.
            currentPage = 1;
            loadThreads();
        }
        if (v == loadMoreView) {
            loadMoreView.setEnabled(false);
            // Comparing with the loading1 text keeps a second tap during a load from advancing
            // currentPage again.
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

        titleView.setText("问题建议");
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        loadMoreView = (TextView) LayoutInflater.from(activity).inflate(
                R.layout.footer_view, null);
        // The footer stays hidden until updateLoadMoreView first runs, and it is added before
        // setAdapter is called.
        loadMoreView.setVisibility(View.GONE);
        listView.addFooterView(loadMoreView);
        loadMoreView.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);

        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (items.size() == 0) {
            loadThreads();
        }
    }
}
