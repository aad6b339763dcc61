/*
 * Shows the last part of an RPC log kept in the app's private files and lets the user share that
 * log or export server text resources as string-resource lines. onCreate reads the log on an IO
 * thread and shows it on the main thread, and onClick sends each button to its action. For the
 * export, doShareing opens a language dialog and stores the choice in selectItem. doGetText then
 * fetches the resource list, and dolist rewrites three files entry by entry through method3.
 * Finally dolist shares the file that selectItem picks, so selectItem must be set before the fetch
 * starts.
 */
package com.jalvadex.user.rpclog;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.jalvadex.common.baseActivity.BaseActivity;
import com.jalvadex.common.dialog.CommonDialogWriterUser;
import com.jalvadex.common.jumpModule.JumpModuleUtil;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.common.network.bean.ResourceBean;
import com.jalvadex.common.utils.FileUtils;
import com.jalvadex.common.utils.FindView;
import com.jalvadex.user.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@Route(path = "/user/RPCLogActivity")
public class RPCLogActivity extends BaseActivity implements View.OnClickListener {
    TextView tvLogs;
    TextView tvShareWriter;
    ImageView ivBack;
    String playBackImageFile;
    private File file;
    private TextView tv_logs;
    private String bb = "";
    ScrollView scrollView;
    TextView tvBntBottom;
    CommonDialogWriterUser mCommonDialogWriterUser;




    /**
     * Called from onCreate after setContentView, which loads the layout these ids come from; all
     * four views send their clicks to onClick.
     */
    private void doViewUI() {
        tvLogs = (TextView) FindView.getView(this, R.id.tv_share_log);
        tvShareWriter = (TextView) FindView.getView(this, R.id.tv_share_writer);
        ivBack = (ImageView) FindView.getView(this, R.id.iv_back);
        tvBntBottom = (TextView) FindView.getView(this, R.id.tv_bnt_bottom);
        scrollView = (ScrollView) FindView.getView(this, R.id.scroll_View);
        tvLogs.setOnClickListener(this);
        tvShareWriter.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvBntBottom.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rpclog);
        doViewUI();
        tv_logs = (TextView) findViewById(R.id.tv_logs);
        // Path such as <filesDir>/logs/rpc.log; the string is kept because onClick shares this
        // same path.
        playBackImageFile = getFilesDir().getAbsolutePath() + "/logs/rpc.log";
        File playBackImageFile = new File(this.playBackImageFile);
        file = playBackImageFile;
        // The progress dialog stays up until one of the subscriber callbacks below dismisses it.
        showDialog("");
        Observable.just("")
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        Boolean flag = false;
                        try {
                            if (file.exists()) {
                                bb = FileUtils.readFileData(file);
                                // Keeps only the last 4000 characters, so a 10000-character log
                                // becomes substring(6000, 10000). If the log is shorter, the start
                                // index is negative and substring throws; the catch then leaves bb
                                // holding the whole text and flag false.
                                bb = bb.substring(bb.length()-4000,bb.length());
                                flag = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return flag;
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        dismissDialog();
                        tv_logs.setText(bb);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        dismissDialog();
                    }
                });
    }



    /**
     * Replaced on every successful fetch and read by dolist, which runs right after the
     * replacement.
     */
    private List<ResourceBean.ResourcesBean> list = new ArrayList<>();
    /**
     * On error only the dialog is dismissed; on success dolist dismisses it, and onCompleted does
     * nothing.
     */
    private void doGetText() {
        showDialog("");
        RetrofitUtils.getInstance().create(AccountApi.class)
                .getResources()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResourceBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                    }

                    @Override
                    public void onNext(ResourceBean resourceBean) {
                        list = resourceBean.getResources();
                        dolist();
                        showToast(resourceBean.getDate());
                    }

                });
    }


    /**
     * Deletes and recreates three files in the external storage root. method3 only appends, so
     * each export must start from empty files.
     */
    private void createFile() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
        long currentTime = System.currentTimeMillis();
        Date currentDate = new Date(currentTime);
        String dt = sdf.format(currentDate);
        try {
            mfileEn = new File(Environment.getExternalStorageDirectory(),
                    "Language_en_07.txt");
            mfileCh = new File(Environment.getExternalStorageDirectory(),
                    "Language_ch_07.txt");
            mfileJa = new File(Environment.getExternalStorageDirectory(),
                    "Language_ja_07.txt");

            if (mfileEn.isFile() && mfileEn.exists()) {
                mfileEn.delete();
            }
            if (mfileCh.isFile() && mfileCh.exists()) {
                mfileCh.delete();
            }
            if (mfileJa.isFile() && mfileJa.exists()) {
                mfileJa.delete();
            }
            if (!mfileEn.exists()) {

                mfileEn.getParentFile().mkdirs();
                mfileEn.createNewFile();// 创建文件
            }
            if (!mfileCh.exists()) {

                mfileCh.getParentFile().mkdirs();
                mfileCh.createNewFile();// 创建文件
            }
            if (!mfileJa.exists()) {

                mfileJa.getParentFile().mkdirs();
                mfileJa.createNewFile();// 创建文件
            }
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }


    /**
     * Turns each fetched entry into one XML string line per language, adds page comments between
     * groups, and then shares one file.
     */
    private void dolist() {

        createFile();

        for (int i = 0; i < list.size(); i++) {
            if(i ==list.size()-1){
                dismissDialog();
            }
            String key = list.get(i).getKeyName();
            String keyvalcn = list.get(i).getCnValue();
            String keyvalen = list.get(i).getEnValue();

            String keyvalja ;
            // An empty Japanese value falls back to the key name, so the Japanese file still gets
            // a line for every key.
            if(TextUtils.isEmpty(list.get(i).getJaValue())) {
                keyvalja = list.get(i).getKeyName();
            }else
                {
                keyvalja = list.get(i).getJaValue();
            }

            // Escapes apostrophes, so Don't becomes Don\'t.
            keyvalcn = keyvalcn.replace("'", "\\'");
            keyvalen = keyvalen.replace("'", "\\'");
            keyvalja = keyvalja.replace("'", "\\'");

            // Collapses a doubled backslash into one. A value that already held \' became \\' in
            // the step above, and this step turns it back into \'.
            keyvalcn = keyvalcn.replace("\\\\", "\\");
            keyvalen = keyvalen.replace("\\\\", "\\");
            keyvalja = keyvalja.replace("\\\\", "\\");

            // The ampersand is replaced with spaces on both sides, so A&B becomes A &#038; B.
            keyvalcn = keyvalcn.replace("&", " &#038; ");
            keyvalen = keyvalen.replace("&", " &#038; ");
            keyvalja = keyvalja.replace("&", " &#038; ");

            // Adds a literal backslash-n after the password hint sentence, and only in the English
            // and Chinese values.
            keyvalcn = keyvalcn.replace("Password (Please use 10-16 numbers and letters. ", "Password (Please use 10-16 numbers and letters. \\n");
            keyvalen = keyvalen.replace("Password (Please use 10-16 numbers and letters. ", "Password (Please use 10-16 numbers and letters. \\n");

            keyvalcn = keyvalcn.replace("Please use 10-16 number and letters. ", "Please use 10-16 number and letters. \\n");
            keyvalen = keyvalen.replace("Please use 10-16 number and letters. ", "Please use 10-16 number and letters. \\n");

            String title = list.get(i).getPageName();
            // For key ok with value OK, this gives <string name="ok">OK</string>.
            String conten = "<string name=\"" + key + "\">" + keyvalen + "</string>";
            String Contch = "<string name=\"" + key + "\">" + keyvalcn + "</string>";
            String Contja = "<string name=\"" + key + "\">" + keyvalja + "</string>";
            // A <!--page--> header goes before the first entry and again wherever the page name
            // differs from the previous entry's. Entries are grouped under one header only when
            // they sit next to each other in the list.
            if (i ==0 ) {
                method3(mfileEn, "<!--" + title + "-->");
                method3(mfileCh, "<!--" + title + "-->");
                method3(mfileJa, "<!--" + title + "-->");

            }else {
                if(!list.get(i).getPageName().equals(list.get(i-1).getPageName())){
                    method3(mfileEn, "<!--" + title + "-->");
                    method3(mfileCh, "<!--" + title + "-->");
                    method3(mfileJa, "<!--" + title + "-->");
                }
            }

            method3(mfileEn, conten);
            method3(mfileCh, Contch);
            method3(mfileJa, Contja);

        }
        // selectItem 0 shares the English file, 1 shares the Chinese file, and any other value
        // shares the Japanese file.
        dismissDialog();
        if(selectItem ==0){
            doShare(mfileEn.getPath());
        }else if(selectItem ==1){
            doShare(mfileCh.getPath());
        }else {
            doShare(mfileJa.getPath());
        }

    }

    private File mfileEn, mfileCh,mfileJa;

    /**
     * Seeks to the current file length so each call appends content plus CRLF. The bytes use the
     * platform default charset, and "rwd" mode writes file content to storage on each write. A
     * failed write is logged and that line is skipped.
     */
    public void method3(File mfile, String content) {
        String strContent = content + "\r\n";
        try {
            RandomAccessFile raf = new RandomAccessFile(mfile, "rwd");
            raf.seek(mfile.length());
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    private void doShareing() {
        CommonDialogWriterUser.create();
        mCommonDialogWriterUser =  CommonDialogWriterUser.create();
        mCommonDialogWriterUser.show(getSupportFragmentManager(), mCommonDialogWriterUser.getTag());
        // The chosen item is stored before doGetText starts the fetch, because dolist reads
        // selectItem at the end.
        mCommonDialogWriterUser.setOnItemSetingClickListener(new CommonDialogWriterUser.OnItemSetingClickListener() {
            @Override
            public void onItemSetingClickListener(int item) {
                //点击跳转文档选择
                selectItem = item;
                doGetText();
            }
        });
    }

    private void doShare(String shareUrl) {
        Uri videoUri = null;
        if (Build.VERSION.SDK_INT >= 24) {
            videoUri = FileProvider.getUriForFile(this, JumpModuleUtil.getAuthorityStr(), new File(shareUrl));
        } else {
            videoUri = Uri.fromFile(new File(shareUrl));
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("video/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        startActivity(Intent.createChooser(sendIntent, "com.jalvadex.portablecam Share"));
    }

    /**
     * Stays 0 (English) until the dialog reports a choice.
     */
    private int selectItem = 0;
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Checks the text on screen, not the file itself, before sharing the log path.
        if (id == R.id.tv_share_log) {
            String logStr = tv_logs.getText().toString();
            if (TextUtils.isEmpty(logStr)) {
                showToast("no  rpc log!!");
            } else {
                doShare(playBackImageFile);
            }
        }
        if (id == R.id.tv_share_writer) {
            doShareing();
        }
        if (id == R.id.iv_back) {
            finish();
        }

        if (id == R.id.tv_bnt_bottom) {
            // Jumps the scroll view to the end of the log text.
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        }

    }
}
