/*
 * Base for queued device work: a task is ordered by priority and then sequence, is run once on a
 * dispatcher thread, and posts results to the UI thread. cancel clears canRuning, which subclasses
 * check between steps. Task(Context) must be called before the task is used.
 */
package com.jalvadex.appar.nato_service;

import android.app.Activity;
import android.content.Context;

import com.jalvadex.common.PTCApplication;
import com.jalvadex.ec.device.ECDeviceApi;

import java.util.UUID;

public abstract class Task implements Runnable, Comparable<Task> {
    public boolean isRuning = false;
    public boolean canRuning = true;
    private String uuid;// 方便自己标记线程
    private Integer mSequence; //队列顺序
    private Context mContext;
    ECDeviceApi mECDeviceApi;

    /**
     * A plain method, not a constructor: subclasses call super.Task(context) themselves, and
     * without it mContext and mECDeviceApi stay null.
     */
    public void Task(Context context){
        uuid = UUID.randomUUID().toString();
        mECDeviceApi = PTCApplication.deviceApi;
        mContext = context;
    }

    public enum Priority {
        /* 第一让步 */
        LOW,
        /* 第二让步 */
        NORMAL,
        /* 第三让步 */
        HIGH,
        /* 第四让步 */
        IMMEDIATE
    }

    public Priority getPriority(){
        return Priority.NORMAL ;
    }

    public void setSequence(Integer sequence) {
        mSequence = sequence;
    }

    /**
     * A higher priority sorts first: HIGH against NORMAL gives 1 - 2 = -1. Equal priorities sort
     * by sequence, with a missing sequence set to 0.
     */
    @Override
    public int compareTo(Task other) {
        int compareResult = 0;
        if (other == null) {
            compareResult = mSequence;
        } else {
            if (mSequence == null) {
                this.mSequence = new Integer(0);
            }
            if (other.mSequence == null) {
                other.mSequence = new Integer(0);
            }
            Priority left = this.getPriority();
            Priority right = other.getPriority();
            compareResult = (left == right ? this.mSequence.intValue() - other.mSequence.intValue()
                    : right.ordinal() - left.ordinal());
        }
        return compareResult;
    }

    @Override
    public void run() {
        isRuning = true;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void cancel() {
        canRuning = false;
    }

    /**
     * mContext must be an Activity; CallBackMsgInMain then runs on its UI thread after run has
     * moved on.
     */
    public void sendMainUIMsg(final SDNanoItem objct) {
       ((Activity)mContext).runOnUiThread(new Runnable() {
           @Override
           public void run() {
               CallBackMsgInMain(objct);
           }
       });
    }

    public void CallBackMsgInMain(SDNanoItem object) {
        if (object.err_code != 0) {
             /*可以把一个外来的call back   一个主线程的消息放在这里接收*/
        }
    }
}
