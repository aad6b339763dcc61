/*
 * Base for work run by TaskDispatcher. Subclasses call super.run first so isRuning is set, check
 * canRuning to honour cancel, and pass results to sendMainUIMsg, which replays them through
 * CallBackMsgInMain on the UI thread. The queue orders tasks by priority, then by sequence.
 */
package com.example.playback.playback.service;

import android.app.Activity;
import android.content.Context;

import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.baseActivity.BaseActivity;
import com.jalvadex.ec.device.ECDeviceApi;

import java.util.UUID;

public abstract class Task implements Runnable, Comparable<Task> {

    private Integer mSequence;
    private String uuid;
    public boolean isRuning = false;
    public boolean canRuning = true;


    private Context mContext;
    ECDeviceApi mECDeviceApi;


    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }


    /**
     * An ordinary method, not a constructor, so each subclass constructor must call it to set the
     * uuid, device API and context that run and sendMainUIMsg use.
     */
    public void Task(Context context) {
        uuid = UUID.randomUUID().toString();
        this.mECDeviceApi = PTCApplication.deviceApi;
        mContext = context;
    }

    public void setSequence(Integer sequence) {
        mSequence = sequence;
    }

    @Override
    public int compareTo(Task other) {
        if (other == null) {
            return mSequence;
        }

        if (mSequence == null) {
            mSequence = new Integer(0);
        }

        if (other.mSequence == null) {
            other.mSequence = new Integer(0);
        }


        Priority left = getPriority();
        Priority right = other.getPriority();

        return left == right ?
                mSequence - other.mSequence :
                right.ordinal() - left.ordinal();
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
     * The context given to Task must be an Activity here, and a BaseActivity when err_code is not
     * 0.
     */
    public void sendMainUIMsg(final SDNanoItem objct) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CallBackMsgInMain(objct);
            }
        };
        ((Activity) mContext).runOnUiThread(runnable);
    }


    public void CallBackMsgInMain(SDNanoItem object) {
        if (object.err_code != 0) {
            ((BaseActivity) mContext).showToast(object.err_msg);
        }
    }
}
