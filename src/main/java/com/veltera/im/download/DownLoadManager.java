/*
 * Keeps a FIFO list of DownLoader tasks, one per ChatMessage, and lets only the head run. addTask
 * starts a task at once when the list is empty and otherwise appends it. The shared success
 * callback built in init removes the finished task by ID and starts the next head with the same
 * FFmpeg instance. Every task gets the same single-thread executor and a shared listener that only
 * logs events, and stopAllTask stops and drops all tasks.
 */
package com.veltera.im.download;

import android.content.Context;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.veltera.baseim.model.ChatMessage;
import com.veltera.baseim.model.UserInfo;
import com.veltera.baseim.utils.CommonUtil;
import com.veltera.baseim.utils.MsgCache;
import com.veltera.im.ImApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs downloads one at a time. The head of taskList is the running task, and the next one starts
 * when the head reports success or failure.
 */
public class DownLoadManager {
    private static final String TAG = "DownLoadManager";

    /**
     * Used as both the core and the maximum pool size, so at most one worker thread exists.
     */
    private final int MAX_DOWNLOADING_TASK = 1;
    private ThreadPoolExecutor pool;
    private Context context;
    private FFmpeg ffmpeg;
    /**
     * Insertion order is run order, and index 0 is the task that has been started.
     */
    private ArrayList<DownLoader> taskList = new ArrayList<>();
    private DownLoader.DownLoadSuccess downloadsuccessListener;
    private DownLoadListener alltasklistener;

    public DownLoadManager(Context context,FFmpeg ffmpeg) {
        Log.d(TAG, "DownLoadManager: ");
        this.context=context;
        this.ffmpeg=ffmpeg;
        init(context);
    }

    private void init(final Context context) {
        Log.d(TAG, "init: ");
        // 单线程的线程池，空闲线程存活30分钟，等待队列容量2000
        pool = new ThreadPoolExecutor(MAX_DOWNLOADING_TASK, MAX_DOWNLOADING_TASK,
                30, TimeUnit.MINUTES, new ArrayBlockingQueue<Runnable>(2000));
        // With core timeout on, the one thread exits after 30 idle minutes and a new one is
        // created on the next submit.
        pool.allowCoreThreadTimeOut(true);
        downloadsuccessListener = new DownLoader.DownLoadSuccess() {
            @Override
            public void onTaskSeccess(String TaskID) {
                // Removes only the first task whose ID matches and then breaks, so the loop never
                // reads an index shifted by the removal; an unknown ID leaves the list unchanged.
                int taskSize=taskList.size();
                for (int i=0;i<taskSize;i++){
                    DownLoader deletedownloader=taskList.get(i);
                    if (deletedownloader.getTaskID().equals(TaskID)){
                        taskList.remove(deletedownloader);
                        if (taskList.size()>0){
                            // Starts the new head of the list. This callback, on the head's success
                            // or failure, is the only place the queue advances.
                            taskList.get(0).start(taskList.get(0).getChatMessage(),ffmpeg);
                        }
                        break;
                    }
                }
            }
        };
        // Shared by every task under the key "public"; each event only logs the message's client
        // ID.
        alltasklistener=new DownLoadListener() {
            @Override
            public void onStart(ChatMessage chatMessage) {
                Log.d(TAG, "onStart: "+chatMessage.getClientId());
            }
            @Override
            public void onProgress(ChatMessage chatMessage) {
                Log.d(TAG, "onProgress: "+chatMessage.getClientId());
            }
            @Override
            public void onStop(ChatMessage chatMessage) {
                Log.d(TAG, "onStop: "+chatMessage.getClientId());
            }
            @Override
            public void onError(ChatMessage chatMessage) {
                Log.d(TAG, "onError: "+chatMessage.getClientId());
            }
            @Override
            public void onSuccess(ChatMessage chatMessage) {
                Log.d(TAG, "onSuccess: "+chatMessage.getClientId());
            }
        };
        //加载本地缓存数据
        recoverData(context, getUserInfo().id);
    }

    /**
     * 恢复本地数据
     */
    private void recoverData(final Context context, final String uid) {

    }

    public void addTask(ChatMessage chatMessage){
        addTask(chatMessage, null);
    }

    /**
     * Example: with list [A], adding B gives [A, B] with B idle; when A reports done, the callback
     * removes A and starts B. It always returns 1, and filepath is not read.
     */
    public int addTask(ChatMessage chatMessage,String filepath){
        Log.d(TAG, "addTask: ");
        if (taskList.size() > 0) {
            //添加到队列
            DownLoader taskDownLoader=new DownLoader(context,chatMessage,pool);
            taskDownLoader.setDownLodSuccesslistener(downloadsuccessListener);
            taskDownLoader.setDownLoadListener("public", alltasklistener);
            taskList.add(taskDownLoader);
        }else{
            DownLoader taskDownLoader=new DownLoader(context,chatMessage,pool);
            taskDownLoader.setDownLodSuccesslistener(downloadsuccessListener);
            taskDownLoader.start(chatMessage,ffmpeg);
            taskDownLoader.setDownLoadListener("public",alltasklistener);
            taskList.add(taskDownLoader);
        }
        return 1;
    }

    /**
     * 根据路径－判断文件是否存在
     */
    private int getAttachmentState(String filepath) {
        // Returns 1 when the file exists and 0 otherwise.
        if (!new File(filepath).exists()) {
            return 0;
        }
        return 1;
    }


    /**
     * Stops every task and empties taskList, so a later addTask starts at once.
     */
    public void stopAllTask(){
        // Calls stop on queued tasks as well as on the head before clearing the list.
        int listSize=taskList.size();
        for (int i=0;i<listSize;i++){
            DownLoader deletedownloader=taskList.get(i);
            deletedownloader.stop();
        }
        taskList.clear();
    }
    /**
     * 获取当前账号信息
     */
    public UserInfo getUserInfo() {
        // Reads the cached account stored under "user_info"; a blank result is replaced by a new
        // UserInfo so that init can still read an id.
        UserInfo userInfo = (UserInfo) MsgCache.get(ImApplication.getInstance()).getAsObject("user_info");
        if (CommonUtil.isBlank(userInfo))
            return new UserInfo();
        return userInfo;
    }

}
