/*
 * Looks up users by a typed keyword and lists the hits; tapping a hit opens that user's profile.
 * The search box's editor action starts a SearchTask. The task posts the token and keyword in the
 * background. Back on the main thread, it parses the reply's data array into UserInfo objects,
 * sets each one's initial letter and hands them to the shared ContactsAdapter. The item click
 * listener reads the tapped user's id from that same adapter.
 */
package com.veltera.im.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.adapter.ContactsAdapter;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加朋友: opened from ApplyFriendActivity's menu with no extras. The keyword (phone, number or name)
 * is posted to friends/searchFriends; a tap on a hit opens its profile, whose add button asks.
 */
public class SearchResultActivity extends BaseActivity {

    /**
     * Holds the current hit list. SearchTask.onPostExecute fills it and the item click listener
     * reads it, so list positions match the last applied search.
     */
    private ContactsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        addActivity(this);
        ((TextView) findViewById(R.id.title)).setText("添加朋友");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Starts empty, so the list shows nothing until a search reply is applied.
        adapter = new ContactsAdapter(getApplication(), new ArrayList<UserInfo>());
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // FriendUserInfoActivity receives the tapped hit's id under the key friendId.
                bundle.putString("friendId", adapter.getItem(position).getId());
                openActivity(FriendUserInfoActivity.class, bundle);
            }
        });
        final EditText search = (EditText) findViewById(R.id.et_search);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Any editor action starts a new task. The text is trimmed, so an all-spaces entry
                // is posted as an empty keyword.
                new SearchTask().execute(search.getText().toString().trim());
                // Returning true consumes the action, so the editor's default handling for it does
                // not run.
                return true;
            }
        });
    }

    private class SearchTask extends MyLoadingAsyncTask<String, Void, ResultData> {

        public SearchTask() {
            super(SearchResultActivity.this);
        }

        @Override
        protected ResultData doInBackground(String... params) {
            HashMap<String, String> values = new HashMap<>();
            // The signed-in user's token is sent with every search, together with the raw keyword.
            values.put("token", getUserInfo().getToken());
            values.put("keyword", params[0]);
            return APIHttp.post(APIUrls.URL_POST_FRIENDS_SEARCH_FRIENDS, values);
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            // When the reply is not OK the adapter is left untouched, so the previous hits stay on
            // screen.
            if (ResultManager.isOk(resultData)) {
                List<UserInfo> hits = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(resultData.getData().toString());
                    // A reply with success false shows its msg as a short toast and leaves hits
                    // empty, which clears the list below.
                    if (json.getBoolean("success")) {
                        JSONArray array = json.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            // Hits keep the server's order, and each gets its initial letter set
                            // before it is added.
                            UserInfo user = UserInfo.getInstanceFromJson(array.optJSONObject(i));
                            CommonUtil.setUserInitialLetter(user);
                            hits.add(user);
                        }
                    } else {
                        ToastUtils.showShort(getApplication(), "" + json.getString("msg"));
                    }
                } catch (JSONException e) {
                    // On a parse error the hits collected so far are still applied below, so a
                    // malformed reply shows a partial or empty list.
                    e.printStackTrace();
                }
                adapter.setData(hits);
            }
        }
    }
}
