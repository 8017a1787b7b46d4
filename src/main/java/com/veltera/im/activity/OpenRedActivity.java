/*
 * Shows one red envelope from the serialized envelope and chat message passed in the intent
 * extras. Status "0" is the unopened view: sender details come from the chat message and the hint
 * line is shown. Status "1" is the opened view: sender details come from the envelope itself. In
 * that view the current user's own share is shown if their id is among the recipients, and every
 * recipient is listed in a RecyclerView through the inner UserListAdapter. For any other status
 * only the amount line is filled in.
 */
package com.veltera.im.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.im.model.RedEnvelopeEntity;
import com.veltera.im.utils.GlideLoader;
import com.veltera.xingxingcao.R;

import java.util.ArrayList;
import java.util.List;

public class OpenRedActivity extends BaseActivity {
    @BindView(R.id.back)
    View back;
    @BindView(com.veltera.baseim.R.id.title)
    TextView title;
    @BindView(R.id.phone)
    ImageView sendIcon;
    @BindView(R.id.userName)
    TextView userName;
    @BindView(com.veltera.im.R.id.tvNickName)
    TextView red_money;
    @BindView(com.veltera.im.R.id.tvInfo)
    View openrl;
    @BindView(R.id.status_bar)
    View status_bar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(com.veltera.im.R.id.tvsex)
    TextView tishi;
    @BindView(R.id.setting_pay_password_ll)
    TextView user_money;
    @BindView(R.id.tv_sendAuthCode)
    View infoll;
    /**
     * Created fresh in showView each time the opened state is shown, and given the envelope's
     * recipient list.
     */
    private UserListAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Both of these are read from the intent extras in onCreate and stay null when the intent
     * carries no extras.
     */
    private RedEnvelopeEntity redEnvelope;
    private ChatMessage chatMessage;
    private static final String TAG = "OpenRedActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        setContentView(com.veltera.im.R.layout.activity_open_red);
        ButterKnife.bind(this);
        // On KitKat and later the status and navigation bars are made translucent, and the
        // status_bar placeholder view is made visible to take up the space under the system bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            status_bar.setVisibility(View.VISIBLE);
        }
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            redEnvelope = (RedEnvelopeEntity) bundle.getSerializable("redEnvelope");
            chatMessage = (ChatMessage) bundle.getSerializable("chatMessage");
        }
        // Called only after both extras are read, since showView reads redEnvelope and
        // chatMessage.
        showView();
    }

    /**
     * Sets the amount text for every status, then branches on the envelope's status string to fill
     * in sender details and the extra widgets.
     */
    private void showView() {
        red_money.setText("红包金额" + redEnvelope.money + "元");
        if (redEnvelope.status.equals("0")) {
            // Sender avatar and nickname are filled in only when a chat message came with the
            // intent; otherwise those views keep their layout defaults.
            if (!CommonUtil.isBlank(chatMessage)) {
                GlideLoader.LoderAvatar(getApplication(), chatMessage.getUserIcon(), sendIcon, 10);
                userName.setText("" + chatMessage.getNickname());
            }
            title.setText("" + redEnvelope.title);
            tishi.setVisibility(View.VISIBLE);
        } else if (redEnvelope.status.equals("1")) {
            // Show the current user's share if they took part in this red envelope
            if (redEnvelope.users.size() > 0) {
                // Compares each recipient's id with the logged-in user's id and stops at the first
                // match. With no match, user_money and infoll are left as the layout defines them.
                for (UserInfo userInfo : redEnvelope.users) {
                    if (getUserInfo().getId().equals(userInfo.getId())) {
                        user_money.setText(userInfo.money);
                        infoll.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
            // In the opened state the sender's icon and name come from the envelope, not from the
            // chat message.
            GlideLoader.LoderAvatar(getApplication(), redEnvelope.sendIcon, sendIcon, 10);
            userName.setText("" + redEnvelope.userName);
            title.setText("" + redEnvelope.title);
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new UserListAdapter();
            linearLayoutManager = new LinearLayoutManager(getApplication());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            recyclerView.setAdapter(adapter);
            Log.d(TAG, "showView: " + redEnvelope.users.size());
            // Passes the envelope's own list to the adapter, so the rows match redEnvelope.users
            // in order.
            adapter.refreshData(redEnvelope.users);
        }
    }

    /**
     * Lists the recipients of an opened envelope, one row per UserInfo, showing name, claim time
     * and amount.
     */
    public class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<UserInfo> datas = new ArrayList<>();

        /**
         * Keeps a reference to the given list instead of copying it, and redraws every row. A null
         * list is ignored, so the previous data stays shown.
         */
        public void refreshData(List<UserInfo> list) {
            if (null != list) {
                datas = list;
                notifyDataSetChanged();
            }
        }

        public UserInfo getItem(int position) {
            return datas.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(com.veltera.im.R.layout.row_new_friends_item, null);
            RecyclerView.ViewHolder viewHolder = new ItemHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            UserInfo userInfo = datas.get(position);
            // Text size 16 is applied on every bind because rows are recycled.
            itemHolder.uname.setText(userInfo.getName());
            itemHolder.uname.setTextSize(16);
            // The recipient's ctime is formatted with CommonUtil.getDateToString3 and shown on the
            // info line.
            itemHolder.info.setText("" + CommonUtil.getDateToString3(userInfo.ctime));
            // The shared row layout has three action views. Here confirm and agree are hidden, and
            // disagree is reused as the amount label in the title colour; for example, a money
            // value of "2.50" is shown as "2.50元".
            itemHolder.confirm.setVisibility(View.GONE);
            itemHolder.agree.setVisibility(View.GONE);
            itemHolder.disagree.setVisibility(View.VISIBLE);
            itemHolder.disagree.setText(userInfo.getMoney() + "元");
            itemHolder.disagree.setTextColor(getResources().getColor(com.veltera.im.R.color.title_color_select));
            GlideLoader.LoderAvatar(getApplication(), userInfo.getIcon(), itemHolder.avatar, 10);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        /**
         * Looks up the row's child views once when the holder is created, so binding only sets
         * their content.
         */
        private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            View rlInfo;
            TextView uname;
            ImageView avatar;
            TextView info;
            TextView score;
            TextView confirm;
            TextView agree;
            TextView disagree;
            TextView applyType;

            public ItemHolder(View itemView) {
                super(itemView);
                uname = (TextView) itemView.findViewById(com.veltera.im.R.id.nickname);
                avatar = (ImageView) itemView.findViewById(com.veltera.im.R.id.avatar);
                info = (TextView) itemView.findViewById(com.veltera.im.R.id.info);
                confirm = (TextView) itemView.findViewById(com.veltera.im.R.id.confirm);
                agree = (TextView) itemView.findViewById(com.veltera.im.R.id.agree);
                disagree = (TextView) itemView.findViewById(com.veltera.im.R.id.disagree);
                rlInfo = itemView.findViewById(com.veltera.im.R.id.rl_info);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
            }
        }

    }

    /**
     * Only the back button is bound here; it returns through onBackPressed.
     */
    @OnClick({R.id.back})
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.veltera.im.R.id.back) {
            onBackPressed();
        }
    }
}
