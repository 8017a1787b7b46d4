/*
 * Lets the user pick interests from a server list and returns the chosen names to the caller. On
 * creation UserInterestTask posts the user's token, and the "data" array of the reply, made of
 * objects that each have a name, becomes the interest list. initKeyword renders that list as tags
 * in the flow layout. Tapping a tag flips its selected flag and re-renders every tag, and confirm
 * packs the selected names into a JSON array string under the "interest" extra.
 */
package com.veltera.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.custom.ZFlowLayout;
import com.veltera.im.model.InterestEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "InterestActivity";
    @BindView(com.veltera.xingxingcao.R.id.confirm)
    TextView confirm;
    @BindView(com.veltera.xingxingcao.R.id.back)
    View back;
    @BindView(com.veltera.xingxingcao.R.id.keyword_fl)
    ZFlowLayout keyword_fl;
    /**
     * Shared state: the task replaces the list with each reply, and the tag handlers and confirm
     * read and toggle the same entities.
     */
    private List<InterestEntity> interest = new ArrayList<>();

    private static final int TASK_GET_INTEREST = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest);
        addActivity(this);
        ButterKnife.bind(this);
        new UserInterestTask(TASK_GET_INTEREST).execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {

    }

    @OnClick({com.veltera.xingxingcao.R.id.confirm, com.veltera.xingxingcao.R.id.back})
    @Override
    public void onClick(View v) {
        // Only selected entries are collected, in list order; with none selected the screen stays
        // open and shows a toast.
        if (v.getId() == R.id.confirm) {
            JSONArray array = new JSONArray();
            for (InterestEntity entity : interest) {
                if (entity.isStatus()) {
                    array.put(entity.getInterest());
                }
            }
            Log.d(TAG, "onClick: " + array.toString());
            if (array.length() > 0) {
                Intent intent = new Intent();
                intent.putExtra("interest", array.toString());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastUtils.showShort(this, "请选择兴趣");
            }
        } else if (v.getId() == R.id.back) {
            // Back also reports RESULT_OK but with no "interest" extra, so the extra, not the
            // result code, is what tells a confirmed choice apart from leaving.
            Intent intent = new Intent();

            setResult(RESULT_OK, intent);
            onBackPressed();
        }
    }

    /**
     * Rebuilds the flow layout from scratch on every call and styles each tag by its selected
     * flag; the click handlers re-render from the interest field, which is the same list the task
     * passes in.
     */
    private void initKeyword(final List<InterestEntity> keyword) {
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, and this one params object is used for every tag.
        layoutParams.setMargins(10, 10, 10, 10);
        keyword_fl.removeAllViews();
        if (keyword == null) {
            Log.e(TAG, "initKeyword: keyword == null");
        } else {
            for (int i = 0; i < keyword.size(); i++) {
                // A final copy of the index, so each click listener toggles its own entry.
                final int j = i;
                View itemView = getLayoutInflater().inflate(R.layout.adapter_interest_keyword, null);
                final TextView keyWordTv = (TextView) itemView.findViewById(R.id.tv_content);
                keyWordTv.setText(keyword.get(j).getInterest());
                if (keyword.get(j).isStatus()) {
                    keyWordTv.setTextColor(getResources().getColor(R.color.title_color_white));
                    keyWordTv.setBackgroundResource(R.drawable.bluebg_strokegrey_radius3);
                } else {
                    keyWordTv.setTextColor(getResources().getColor(R.color.title_color));
                    keyWordTv.setBackgroundResource(R.drawable.whitebg_strokegrey_radius3);
                }
                keyword_fl.addView(itemView, layoutParams);
                keyWordTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the flag and redraws all tags so their colours match the new
                        // state.
                        if (keyword.get(j).isStatus()) {
                            keyword.get(j).setStatus(false);
                        } else {
                            keyword.get(j).setStatus(true);
                        }
                        initKeyword(interest);
                    }
                });
            }

        }
    }

    /**
     * Fetches the interest list with the loading dialog shown; a task code without a case posts
     * nothing and returns null.
     */
    private class UserInterestTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        private int task = -1;

        public UserInterestTask(int task) {
            super(InterestActivity.this);
            this.task = task;
            setShowLoadingDialog(true);
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData resultData = null;
            switch (task) {
                case TASK_GET_INTEREST:
                    HashMap<String, String> values = new HashMap<>();
                    values.put("token", getUserInfo().getToken());
                    resultData = APIHttp.post(APIUrls.URL_POST_USER_INTEREST, values);
                    break;
            }
            return resultData;
        }

        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            if (ResultManager.isOk(resultData)) {
                switch (task) {
                    case TASK_GET_INTEREST:
                        try {
                            Log.d(TAG, "refreshUserInfo: " + resultData.getData().toString());
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            // The list is replaced before success is checked, so a reply with
                            // success false clears all tags and leaves nothing to confirm.
                            interest = new ArrayList<>();
                            if (success) {
                                JSONArray jsonArray = json.getJSONArray("data");
                                // Each element must be an object with a string name; otherwise a
                                // JSONException is thrown, which is only logged, and the tags are
                                // not redrawn.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String name = ((JSONObject) jsonArray.get(i)).getString("name");
                                    interest.add(new InterestEntity(name));
                                }
                            }
                            initKeyword(interest);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }

            } else {
                // On failure only a toast is shown, and the list keeps its earlier contents.
                ToastUtils.showShort(getApplication(), "访问出错");
            }

        }
    }
}
