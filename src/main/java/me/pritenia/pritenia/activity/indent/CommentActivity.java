/*
 * Lets the user rate and comment on each good of an order, then sends all the ratings in one
 * request. The order arrives as the serializable "data" extra. Its goods list is the same object
 * handed to CommentListAdapter. submit later reads each Commodity's rating and comment back from
 * that list, so what the rows hold at submit time is what gets sent. A missing order ends the
 * screen before any view is set up.
 */
package me.pritenia.pritenia.activity.indent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.adapter.listview.CommentListAdapter;
import me.pritenia.pritenia.bean.Commodity;
import me.pritenia.pritenia.bean.Indent;
import me.pritenia.pritenia.engine.IndentEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.T;

public class CommentActivity extends BaseActivity {

    private PullToRefreshListView list_listview;
    /**
     * Replaced in onCreate by the order's own goods list. Only that list is shared with the
     * adapter.
     */
    private List<Commodity> list = new ArrayList<>();
    private Indent indent;
    private CommentListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        indent = (Indent) getIntent().getSerializableExtra("data");
        // Without an order there is nothing to rate. The return keeps initView from running on a
        // finished activity.
        if (indent == null) {
            T.show(getContext(), "数据异常");
            finish();
            return;
        }

        list = indent.getGoods();

        // Every good starts at 5 points, so a good the user never touches is submitted with a
        // rating of 5.
        for (Commodity commodity : list) {
            commodity.setRating(5);
        }

        initView();
    }

    private void initView() {
        list_listview = (PullToRefreshListView) findViewById(R.id.list_listview);
        // Pull gestures are turned off; the list only shows the order's fixed goods.
        list_listview.setMode(PullToRefreshBase.Mode.DISABLED);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null);
        // Shown instead of rows when the order has no goods.
        list_listview.getRefreshableView().setEmptyView(view);
        adapter = new CommentListAdapter(this, list);
        list_listview.setAdapter(adapter);
    }

    /**
     * Only the submit button is handled; clicks from any other view id fall through and do
     * nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_submit_btn:
                submit();
                break;
        }
    }

    private void submit() {
        // A comment is stored when its box loses focus, so the box typed in last gives it up first.
        View focused = getWindow().getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
        // One entry per good, with its id, its rating as "point" and its text as "content".
        JSONArray jsonArray = new JSONArray();


        for (Commodity cd : list) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", cd.getId());
            jsonObject.put("point", cd.getRating());
            jsonObject.put("content", cd.getComment());
            jsonArray.add(jsonObject);
        }

        // The request body looks like {"dno": <order number>, "comment": [{"id": 7, "point": 5,
        // "content": "..."}]}.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("dno", indent.getDno());
        jsonObject.put("comment", jsonArray);

        IndentEngine.submitComment(jsonObject.toJSONString(), new CallBack() {
            @Override
            public void onSuccess(Object data) {
                // The screen only closes on success; on error it stays so the user can resubmit.
                closeWaitDialog();
                T.show(getContext(), "评论成功");
                finish();
            }

            @Override
            public void onError(int code, String message) {
                T.show(getContext(), message);
                closeWaitDialog();
            }
        });

    }

}
