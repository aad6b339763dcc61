/*
 * Shows the app's log file from external storage, optionally filtered by a tag, and lets the user
 * share, clear or scroll it. onCreate binds the views, points file at logs/app_log.log under
 * external storage and calls doWriter. doWriter reads the filtered text into bb on an IO thread
 * and renders it on the main thread, turning newlines into <br> for Html.fromHtml. onClick and
 * doWriter share mTag, file and bb: the tag button sets mTag and reloads, and the clear button
 * deletes the file after a confirmation dialog.
 */
package com.jalvadex.user.rpclog;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvadex.common.baseActivity.BaseActivity;
import com.jalvadex.common.dialog.CommonDialogRed;
import com.jalvadex.common.jumpModule.JumpModuleUtil;
import com.jalvadex.common.utils.CommonUtil;
import com.jalvadex.common.utils.FileUtils;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.user.R;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * app日志显示
 */
public class AppLogActivity extends BaseActivity implements View.OnClickListener {

    /**
     * tv_logs is the view that displays the log text; tvLogs is bound to the share view
     * tv_share_log.
     */
    private TextView tv_logs;
    TextView tvLogs;
    TextView tvShareWriter;
    ImageView ivBack;
    TextView tvBntBottom;
    ScrollView scrollView;
    EditText etTag;
    TextView tvTag;
    TextView tvClearLog;

    String playBackImageFile;
    private File file;
    /**
     * Holds the last text read; it is written on the IO thread in doWriter and read on the main
     * thread in onCompleted.
     */
    private String bb = "";
    /**
     * Tag filter passed to FileUtils.readFileDataLog; set from etTag when the tag view is tapped.
     */
    private String mTag = "";
    CommonDialogRed mInformationNotice = null;

    private void doViewUI() {
        tvLogs = (TextView) FindView.getView(this,
                R.id.tv_share_log);
        tvShareWriter = (TextView) FindView.getView(this,
                R.id.tv_share_writer);
        ivBack = (ImageView) FindView.getView(this,
                R.id.iv_back);
        tvBntBottom = (TextView) FindView.getView(this,
                R.id.tv_bnt_bottom);
        scrollView = (ScrollView) FindView.getView(this,
                R.id.scroll_View);
        etTag = (EditText) FindView.getView(this,
                R.id.et_tag);
        tvTag = (TextView) FindView.getView(this,
                R.id.tv_tag);
        tvClearLog = (TextView) FindView.getView(this,
                R.id.tv_clear_log);

        // 添加点击事件
        tvLogs.setOnClickListener(this);
        tvBntBottom.setOnClickListener(this);
        tvClearLog.setOnClickListener(this);
        tvTag.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applog);
        doViewUI();

        // Found directly rather than in doViewUI; tapping the log text hides the soft keyboard.
        tv_logs = (TextView) findViewById(R.id.tv_logs);
        // Fixed log path under the external storage root; it is both the file read and the file
        // shared.
        playBackImageFile = Environment
                .getExternalStorageDirectory()
                + "/logs/app_log.log";
        file = new File(playBackImageFile);
        doWriter();

        tv_logs.setOnClickListener(v -> {
            CommonUtil.hideKeyBoard(this);
        });
    }

    /**
     * 加载数据
     */
    private void doWriter() {
        // just("") only serves to move the file read onto Schedulers.io().
        Observable.just("").map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                Boolean isDeleteFile = false;
                try {
                    // When the file does not exist, bb keeps whatever it held before.
                    if (file.exists()) {
                        /** 读取文件，按标签过滤，返回字符串 **/
                        bb = FileUtils.readFileDataLog(file, mTag);
                        bb = bb.substring(0, bb.length());
                        isDeleteFile = true;
                    }
                } catch (Exception e) {
                    // A read error is caught here, so onError is not reached and onCompleted still
                    // renders the current bb.
                    e.printStackTrace();
                    isDeleteFile = false;
                }
                return isDeleteFile;
            }
        })
                .subscribeOn(Schedulers.io()) //使用异步线程执行call()
                .observeOn(AndroidSchedulers.mainThread()) //使用主线程回调onCompleted()
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                        if (!TextUtils.isEmpty(bb)) {
                            // Html.fromHtml ignores plain line breaks, so each "\n" becomes <br>
                            // to keep one log line per line.
                            bb = bb.replace(
                                    "\n", "<br>");
                        }

                        tv_logs.setText(Html.fromHtml(bb));
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(Boolean b) {
                        dismissDialog();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CommonUtil.hideKeyBoard(this);

    }

    private void doShare(String url) {
        Uri videoUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            videoUri = FileProvider.getUriForFile(this, JumpModuleUtil.getAuthorityStr(), new File(url));
        } else {
            videoUri = Uri.fromFile(new File(url));
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("video/*");
        sendIntent.putExtra(
                Intent.EXTRA_STREAM,
                videoUri);
        startActivity(Intent.createChooser(sendIntent,
                "portablecam Share"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_share_log) {
            doShare(playBackImageFile);
        } else if (v.getId() == R.id.tv_tag) {
            // The typed tag replaces the filter, the view is cleared, and the file is read again
            // with the new tag.
            mTag = etTag.getText().toString();
            tv_logs.setText("");
            doWriter();
        } else if (v.getId() == R.id.tv_clear_log) {
            // Cancel only closes the dialog; Yes deletes the log file if it is a regular file,
            // clears the view, then closes.
            mInformationNotice = CommonDialogRed.create("Are you sure you want to clear it?", information -> {
                mInformationNotice.dismiss();
            }, confirm -> {
                if (file.isFile() && file.exists()) {
                    file.delete();
                }
                tv_logs.setText("");
                mInformationNotice.dismiss();
            }, "Cancel", "Yes");
            mInformationNotice.show(getSupportFragmentManager(), mInformationNotice.getTag());
        } else if (v.getId() == R.id.iv_back) {
            CommonUtil.hideKeyBoard(this);
            finish();
        } else if (v.getId() == R.id.tv_bnt_bottom) {
            // Jumps the scroll view to the end of the log.
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

}
