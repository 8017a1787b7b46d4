/*
 * Lets the user edit their profile (intro text, nickname, sex, age with constellation, interests
 * and a photo album) and send every field in one update request. onCreate reads sex, age and
 * constellation into fields and initView fills the views from getUserInfo(). The sex dialog, the
 * date picker, the interest screen and the album editor each write back into those fields or views
 * through listeners or onActivityResult. The save click joins mAlbumlist into a comma-separated
 * string and runs UserInfoTask, which posts the form in the background and refreshes the account
 * on success. It then broadcasts "UPDATA_USER_INFO" locally and finishes the activity once the
 * user confirms.
 */
package com.veltera.im.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnChangeLisener;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.PermissionUtils;
import com.veltera.baseim.utils.ToastUtils;
import com.veltera.im.MyLoadingAsyncTask;
import com.veltera.im.R;
import com.veltera.im.Account;
import com.veltera.im.asynchttp.APIHttp;
import com.veltera.im.asynchttp.APIUrls;
import com.veltera.im.asynchttp.ResultData;
import com.veltera.im.asynchttp.ResultManager;
import com.veltera.im.madia.WXCameraActivity;
import com.veltera.im.manager.DialogManager;
import com.veltera.im.utils.FileUtils;
import com.veltera.im.utils.GlideLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalEditActivity extends BaseActivity implements View.OnClickListener {
    @BindView(com.veltera.xingxingcao.R.id.customRv)
    RecyclerView customRv;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerViewAdapter mAdapter;
    @BindView(com.veltera.xingxingcao.R.id.back)
    View back;
    @BindView(com.veltera.xingxingcao.R.id.nickName)
    EditText nickName;
    @BindView(com.veltera.xingxingcao.R.id.sex)
    TextView sex;
    @BindView(com.veltera.xingxingcao.R.id.age)
    TextView age;
    @BindView(com.veltera.xingxingcao.R.id.accountNum)
    TextView accountNum;
    @BindView(com.veltera.baseim.R.id.info)
    EditText info;
    @BindView(com.veltera.xingxingcao.R.id.album)
    View album;
    @BindView(com.veltera.xingxingcao.R.id.album_number)
    TextView album_number;
    @BindView(com.veltera.xingxingcao.R.id.llnickName)
    View llnickName;
    @BindView(com.veltera.xingxingcao.R.id.llsex)
    View llsex;
    @BindView(com.veltera.xingxingcao.R.id.llaccountNum)
    View llaccountNum;
    @BindView(com.veltera.xingxingcao.R.id.llinfo)
    View llinfo;
    @BindView(com.veltera.xingxingcao.R.id.save_info)
    View save_info;
    private LocalBroadcastManager localBroadcastManager = null;

    /**
     * Holds the album entries shown in customRv. onActivityResult replaces this reference with the
     * editor's list, so the adapter must be handed the new list through refreshData each time.
     */
    private ArrayList<String> mAlbumlist = new ArrayList<>();
    private String curPhotoPath = "";
    private static final String TAG = "PersonalEditActivity";
    /**
     * Request codes for startActivityForResult and permission requests. The TASK_ constants below
     * reuse the values 100 and 200, but they only select a branch inside UserInfoTask.
     */
    private static final int RESULT_GALLERY = 100;
    private static final int RESULT_CAMERA = 200;
    private static final int RESULT_CROP = 300;
    /**
     * Reused on every save and cleared first, so one save's album string never carries entries
     * from an earlier save.
     */
    private StringBuffer mSelectPictures = new StringBuffer();

    private static final int TASK_USER_UPDATE_INFO = 100;
    private static final int TASK_UPLOAD_FILES = 200;
    private static final int RESULT_INTEREST = 400;


    /**
     * Sex code sent to the server as text. "1" is shown as male and any other value as female.
     */
    private String sexType = "1";

    /**
     * Holds an age in years, not a date: getAge fills it and it is posted under "age". astro holds
     * the constellation name that matches it.
     */
    int birth = 0;
    String astro = "";
    private Uri imageUri;

    /**
     * Shared with setRadioChecked, which cancels this dialog. boy and gril are looked up again
     * each time setSexDialog builds a new dialog.
     */
    AlertDialog dialog;
    RadioButton boy;
    RadioButton gril;
    /**
     * Checking either button records the matching sex code, updates the label and closes the
     * dialog through setRadioChecked.
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.boy) {
                setRadioChecked(boy, "1");
                sex.setText("男");
            } else if (checkedId == R.id.gril) {
                setRadioChecked(gril, "2");
                sex.setText("女");
            }
        }
    };

    private Date startDate = new Date();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though nickName and info are
        // editable.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_personal_edit);
        addActivity(this);
        // Must run before customRv and the other bound views are used below.
        ButterKnife.bind(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Sex, birth and constellation are loaded before initView, which shows them and sends them
        // back on save unless the sex dialog or the date picker changes them.
        sexType = String.valueOf(getUserInfo().getSex());
        birth = getUserInfo().getAge();
        astro = getUserInfo().getConstellation();
        // The adapter starts out holding the same list instance as mAlbumlist.
        mAdapter = new RecyclerViewAdapter(mAlbumlist);
        linearLayoutManager = new LinearLayoutManager(getApplication());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        customRv.setLayoutManager(linearLayoutManager);
        customRv.setAdapter(mAdapter);
        // Runs after the adapter is attached, because it calls mAdapter.refreshData.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initView() {
        info.setText(getUserInfo().getInfo());
        info.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only shows a warning, each time the text changes while it is 15 or more
                // characters long. The text is not cut. The nickname watcher below does the same
                // at 10.
                if (s.length() >= 15) {
                    ToastUtils.showShort(PersonalEditActivity.this, "做多输入15位!");
                }
            }
        });
        nickName.setText(getUserInfo().getName());
        nickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 10) {
                    ToastUtils.showShort(PersonalEditActivity.this, "做多输入10位!");
                }
            }
        });
        if (getUserInfo().getSex() == 1) {
            sex.setText("男");
        } else {
            sex.setText("女");
        }
        // For example, birth 25 and a constellation name X show as "25岁  X".
        age.setText(birth + "岁  " + astro);
        accountNum.setText(getUserInfo().getInterest());
        String cover = getUserInfo().getCover();
        mAlbumlist.clear();
        // cover is a comma-separated list, so "a,b,c" gives three entries. A blank cover leaves
        // the list empty and the count shows "0张".
        if (!CommonUtil.isBlank(cover)) {
            String[] coverArr = cover.split(",");
            for (int i = 0; i < coverArr.length; i++) {
                mAlbumlist.add(coverArr[i]);
            }
        }
        mAdapter.refreshData(mAlbumlist);
        // The count covers every entry, while the adapter draws at most three.
        album_number.setText(mAlbumlist.size() + "张");
    }

    /**
     * Refills the views from getUserInfo(). Unlike initView, it shows the age without the
     * constellation and does not update album_number.
     */
    private void updataView() {
        info.setText(getUserInfo().getInfo());
        nickName.setText(getUserInfo().getName());
        if (getUserInfo().getSex() == 1) {
            sex.setText("男");
        } else {
            sex.setText("女");
        }
        age.setText(getUserInfo().getAge() + "");
        accountNum.setText(getUserInfo().getInterest());
        String[] coverArr = getUserInfo().getCover().split(",");
        Log.e(TAG, "initView: " + coverArr.length);
        mAlbumlist.clear();
        for (int i = 0; i < coverArr.length; i++) {
            mAlbumlist.add(coverArr[i]);
        }
        mAdapter.refreshData(mAlbumlist);
    }


    @Override
    @OnClick({R.id.llnickName, R.id.sex, R.id.accountNum, R.id.back, R.id.album, R.id.save_info, R.id.llaccountNum, R.id.llinfo, R.id.age})
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.sex) {
            setSexDialog();
        } else if (viewId == R.id.accountNum) {
            Intent intent = new Intent(this, InterestActivity.class);
            startActivityForResult(intent, RESULT_INTEREST);
        } else if (viewId == R.id.back) {
            // Hands RESULT_OK with an empty intent back to the caller before leaving.
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            onBackPressed();
        } else if (viewId == R.id.album) {
            Intent intent = new Intent(PersonalEditActivity.this, EditAlbumActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("UploadAlbumList", mAlbumlist);
            intent.putExtra("Albumlist", bundle);
            // The album editor's reply is handled by the RESULT_GALLERY branch of onActivityResult
            // and must carry "imageList".
            startActivityForResult(intent, RESULT_GALLERY);
        } else if (viewId == R.id.save_info) {
            // Joins the entries without a trailing comma: ["a","b"] gives "a,b" and an empty list
            // gives "".
            mSelectPictures.setLength(0);
            if (mAlbumlist != null) {
                for (int j = 0; j < mAlbumlist.size(); j++) {
                    if (j == mAlbumlist.size() - 1) {
                        mSelectPictures.append(mAlbumlist.get(j));
                    } else {
                        mSelectPictures.append(mAlbumlist.get(j)).append(",");
                    }
                }
            }
            // The argument order must match the params indices read in doInBackground: 0 info, 1
            // name, 2 sex, 3 age, 4 constellation, 5 interest, 6 cover.
            new UserInfoTask(TASK_USER_UPDATE_INFO).execute(info.getText().toString(), nickName.getText().toString(), sexType, birth + "", astro, accountNum.getText().toString(), mSelectPictures.toString());
        } else if (viewId == R.id.age) {
            showDatePickDialog(DateType.TYPE_YMD);
        }
    }

    private void setSexDialog() {
        // The dialog is shown before its window content is replaced. findViewById on the window
        // finds the radio buttons only after setContentView.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.getDecorView().setBackgroundColor(getResources().getColor(R.color.transparent));
        window.setContentView(R.layout.view_sex_dialog_alert);
        RadioGroup rGroup = (RadioGroup) window.findViewById(R.id.rGroup);
        boy = (RadioButton) window.findViewById(R.id.boy);
        gril = (RadioButton) window.findViewById(R.id.gril);
        // 获取对应的图片
        Drawable drawable = getResources().getDrawable(R.drawable.select_radio_button_sex);
        // setCompoundDrawables uses the bounds exactly as set, so a 20dp square is set first. Both
        // buttons share this one Drawable object.
        drawable.setBounds(0, 0, CommonUtil.dip2px(this, 20), CommonUtil.dip2px(this, 20));
        boy.setCompoundDrawables(null, null, drawable, null);
        gril.setCompoundDrawables(null, null, drawable, null);
        rGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    /**
     * Marks the button, closes the dialog and stores the code that the next save will send.
     */
    private void setRadioChecked(RadioButton view, String sex) {
        view.setChecked(true);
        dialog.cancel();
        sexType = sex;
    }

    /**
     * The system picker is started with the RESULT_GALLERY code, the same one the album editor
     * uses, so its reply reaches the same onActivityResult branch.
     */
    public void intentMedia(final int type) {
        if (type == RESULT_GALLERY) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, RESULT_GALLERY);
        } else if (type == RESULT_CAMERA) {
            Intent intent = new Intent(PersonalEditActivity.this, WXCameraActivity.class);
            intent.putExtra("videoFile", FileUtils.getTempPath());
            intent.putExtra("type", 257);
            startActivityForResult(intent, RESULT_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: " + requestCode);
        // Every requested permission must be granted. Otherwise the app's settings page opens with
        // a label naming storage, or storage and camera.
        switch (requestCode) {
            case RESULT_GALLERY:
                // An empty grantResults (the prompt was dismissed) counts as a denial.
                boolean storage_result = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        storage_result = false;
                        break;
                    }
                }
                if (storage_result) {
                    intentMedia(RESULT_GALLERY);
                } else {
                    PermissionUtils.openAppDetails(PersonalEditActivity.this, "储存");
                }
                break;
            case RESULT_CAMERA:
                boolean camera_result = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        camera_result = false;
                        break;
                    }
                }
                if (camera_result) {
                    intentMedia(RESULT_CAMERA);
                } else {
                    PermissionUtils.openAppDetails(PersonalEditActivity.this, "储存和相机");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out, leaves the album and the interests
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_GALLERY:
                    if (data != null) {
                        if (data != null) {
                            // Swaps in the editor's list as the new mAlbumlist, and passes that
                            // same list to the adapter and the count.
                            mAlbumlist = data.getStringArrayListExtra("imageList");
                            mAdapter.refreshData(mAlbumlist);
                            album_number.setText(mAlbumlist.size() + "张");
                        }
                    }
                    break;
                case RESULT_INTEREST:
                    if (data != null) {
                        String interest = data.getStringExtra("interest");
                        if (!CommonUtil.isBlank(interest)) {
                            JSONArray jsonArray = null;
                            try {
                                // interest is a JSON array string. For example, ["a","b"] builds
                                // "a、b、", and the substring drops the last "、" to give "a、b". An
                                // empty array clears the text. Malformed JSON is only printed, and
                                // the old text stays.
                                jsonArray = new JSONArray(interest);
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    StringBuilder stringBuilder = new StringBuilder();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        stringBuilder.append(jsonArray.get(i) + "、");
                                    }
                                    accountNum.setText(stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1));
                                } else {
                                    accountNum.setText("");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs one request chosen by the task code. The loading dialog is switched on explicitly only
     * for tasks other than TASK_USER_UPDATE_INFO.
     */
    private class UserInfoTask extends MyLoadingAsyncTask<Object, Void, ResultData> {
        private int task = -1;

        public UserInfoTask(int task) {
            super(PersonalEditActivity.this);
            this.task = task;

            if (task != TASK_USER_UPDATE_INFO) {
                setShowLoadingDialog(true);
            }
        }

        @Override
        protected ResultData doInBackground(Object... params) {
            ResultData data = null;
            switch (task) {
                case TASK_USER_UPDATE_INFO: {

                    HashMap<String, String> values = new HashMap<>();
                    values.put("token", getUserInfo().getToken());
                    values.put("info", (String) params[0]);
                    values.put("name", (String) params[1]);
                    values.put("sex", (String) params[2]);
                    // A blank fourth argument is sent as "0".
                    if (CommonUtil.isBlank((String) params[3])) {
                        values.put("age", "0");
                    } else {
                        values.put("age", (String) params[3]);
                    }
                    values.put("constellation", (String) params[4]);
                    values.put("interest", (String) params[5]);
                    values.put("cover", (String) params[6]);
                    // token and id come from the stored user info, not from params.
                    values.put("id", getUserInfo().getId());
                    Log.e(TAG, "doInBackground: values" + values.keySet().toString());
                    data = APIHttp.post(APIUrls.URL_POST_USER_UPDATE_USER, values);
                    // The account is refreshed here in the background only when the request
                    // succeeded, so later getUserInfo() calls see the saved values.
                    if (ResultManager.isOk(data)) {
                        Account.refreshUserInfo();
                    }
                }
                break;
                // params[0] is a file path. A FileNotFoundException is only printed and leaves
                // data null.
                case TASK_UPLOAD_FILES: {
                    try {
                        File file = new File((String) params[0]);
                        data = FileUtils.uploadFile(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            return data;
        }


        @Override
        protected void onPostExecute(ResultData resultData) {
            super.onPostExecute(resultData);
            if (ResultManager.isOk(resultData)) {
                Log.d(TAG, "onPostExecute: " + resultData.getData().toString());
                switch (task) {
                    case TASK_USER_UPDATE_INFO:
                        try {
                            // The body is parsed again, and its own "success" flag decides the
                            // outcome. A server-side rejection shows the returned "msg" instead of
                            // closing the screen.
                            JSONObject json = new JSONObject(resultData.getData().toString());
                            boolean success = json.getBoolean("success");
                            if (success) {
                                // Local receivers listening for this action can reload user info
                                // before the confirm dialog finishes the activity.
                                Intent intent = new Intent("UPDATA_USER_INFO");
                                localBroadcastManager.sendBroadcast(intent);
                                DialogManager.showConfirmDialog(PersonalEditActivity.this, "修改成功", "确定", "", new DialogManager.ConfirmOnClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        finish();
                                    }
                                });
                            } else {
                                String msg = json.getString("msg");
                                ToastUtils.showShort(getApplication(), msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case TASK_UPLOAD_FILES:
                        try {
                            // Reads the "ok" string from the upload reply. Any exception in this
                            // branch is only printed.
                            String avatorUrl = new JSONObject((String) resultData.getData()).getString("ok");
                            new UserInfoTask(TASK_USER_UPDATE_INFO).execute("url", avatorUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            } else {
                ToastUtils.showShort(getApplication(), "访问出错");
            }
        }
    }

    /**
     * Shows the first three album entries as a horizontal strip.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> datas;

        public RecyclerViewAdapter(List<String> datas) {
            this.datas = datas;
        }

        //刷新数据的方法
        public void refreshData(List<String> datas) {
            // A null list is ignored and the old list stays. Otherwise the adapter switches to the
            // given list and redraws through mAdapter, which is this same adapter.
            if (datas != null) {
                this.datas = datas;
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.item_show_album_gv, null);
            RecyclerView.ViewHolder viewHolder = new ItemHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // Each entry string is passed to GlideLoader as the image to load into the item's img
            // view.
            GlideLoader.LoderAvatar(getApplication(), datas.get(position), itemHolder.icon);
        }

        @Override
        public int getItemCount() {
            // Caps the strip at three items: five entries show three, two entries show two.
            return datas.size() < 3 ? datas.size() : 3;
        }

        private class ItemHolder extends RecyclerView.ViewHolder {
            ImageView icon;

            public ItemHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.img);
            }
        }

    }

    /**
     * 显示时间选择器
     */
    private void showDatePickDialog(DateType type) {
        DatePickDialog dialog = new DatePickDialog(this);
        //设置上下年分限制
        dialog.setYearLimt(100);
        //设置标题
        dialog.setTitle("选择时间");
        //设置类型
        dialog.setType(type);
        //设置消息体的显示格式，日期格式
        dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        //设置选择回调
        dialog.setOnChangeLisener(new OnChangeLisener() {

            @Override
            public void onChanged(Date date) {

            }
        });
        //设置点击确定按钮回调
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                Log.e(TAG, "onSure: " + date.toString());
                String pattern = "yyyy-MM-dd";
                if (!TextUtils.isEmpty(pattern)) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                        sdf.format(date);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        int year = calendar.get(Calendar.YEAR);
                        // Calendar.MONTH counts from 0, which is why one is added before calling
                        // getAstro.
                        int monthOfYear = calendar.get(Calendar.MONTH);
                        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                        // Replaces birth and astro, which the next save sends, and updates the
                        // label at once.
                        birth = getAge(year);
                        astro = getAstro(monthOfYear + 1, dayOfMonth);
                        Log.e(TAG, "onSure: astro" + astro + "    " + astro);
                        age.setText(birth + "岁  " + astro);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Subtracts the birth year from the current calendar year. A birthday still ahead this year
     * counts as a full year, so a date 26 years back gives 26 at any point in the year.
     */
    private int getAge(int birthYear) {
        //获取当前时间
        String nowyear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        int currentYear = Integer.parseInt(nowyear);
        int age = currentYear - birthYear;
        return age;
    }

    // 根据月日计算星座
    private String getAstro(int month, int day) {
        String[] starArr = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};//两个星座分割点
        int[] DayArr = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};//根据月份，0-11
        return day < DayArr[month - 1] ? starArr[month - 1] : starArr[month];//返回不同的星座，如果是你的生日在11月27号，这时候返回的是射手座
    }


}
