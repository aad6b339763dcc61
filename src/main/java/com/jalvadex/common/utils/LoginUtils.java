/*
 * Runs the certificate step of login as one RxJava chain. It checks the device store for the
 * user's certificate and asks the server whether the user's files exist. It then either downloads
 * the key and certificate into filesDir/users, or creates a fingerprint on the device and uploads
 * both files with it. Device and network work runs on the io scheduler, and the single Boolean
 * result reaches the singleton's LoginHelpListener on the main thread: true calls loginSucess,
 * while false or an error calls loginFail. RunningContext.loginTelInfo.mUserInfo must already hold
 * aliasId and devicePwd.
 */
package com.jalvadex.common.utils;

import android.content.Context;

import com.jalvadex.common.PTCApplication;
import com.jalvadex.common.content.Content;
import com.jalvadex.common.content.RunningContext;
import com.jalvadex.common.interfaceclass.LoginHelpListener;
import com.jalvadex.common.netapi.AccountApi;
import com.jalvadex.common.netapi.ApiModel;
import com.jalvadex.common.network.RetrofitUtils;
import com.jalvadex.ec.device.ECDeviceApi;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LoginUtils {

    /**
     * Eagerly created singleton; the private constructor leaves getInstance as the only way in, so
     * all callers share mLoginHelpListener.
     */
    private static LoginUtils mLoginUtils = new LoginUtils();

    private LoginUtils() {
    }

    public static LoginUtils getInstance() {
        return mLoginUtils;
    }

    /**
     * Emits true once to each subscriber and never calls onCompleted.
     */
    public  static Observable<Boolean> success = Observable.create(new Observable.OnSubscribe<Boolean>() {
        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            subscriber.onNext(true);
        }
    });

    /**
     * Counterpart of success that emits false. The download chain returns it when the key download
     * fails, which ends in loginFail.
     */
    public static Observable<Boolean> falied = Observable.create(new Observable.OnSubscribe<Boolean>() {
        @Override
        public void call(Subscriber<? super Boolean> subscriber) {
            subscriber.onNext(false);
        }
    });

    /**
     * Replaced on each login call, before the double-click check. The chain's callbacks read this
     * field when they fire, not the listener argument.
     */
    private LoginHelpListener mLoginHelpListener;

    public void login(final Context content, LoginHelpListener listener) {
        mLoginHelpListener = listener;
        // A rapid repeat call returns here without starting a chain and without notifying the
        // listener.
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        //第一步 判断证书是否存在
        Observable<Boolean> mBooleanObservable = Observable.just(null)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Object, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Object o) {
                        return Observable.create(new Observable.OnSubscribe<Boolean>() {
                            @Override
                            public void call(Subscriber<? super Boolean> subscriber) {
                                ECDeviceApi mECDeviceApi = PTCApplication.deviceApi;
                                // The session covers only the certificate check and is closed
                                // before the value is emitted.
                                mECDeviceApi.openSession(RunningContext.loginTelInfo.mUserInfo.aliasId,RunningContext.loginTelInfo.mUserInfo.devicePwd);
                                boolean isExist = mECDeviceApi.checkUserCert(RunningContext.loginTelInfo.mUserInfo.aliasId);
                                mECDeviceApi.closeSession();
                                subscriber.onNext(isExist);
                                LogUtil.d("tracer","判断本地是否存在文件返回 ---" +isExist );
                                System.out.println("判断本地是否存在文件返回" +  isExist );
                            }

                        });
                    }
                });

                // In RxJava 1 the subscribeOn nearest the source wins, so the io scheduler set on
                // the first stage runs the device calls; the later subscribeOn calls repeat it.
                mBooleanObservable.subscribeOn(Schedulers.io())
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean isExist) {
                        System.out.println("本地文件不存在 返回判断服务器文件是否存在");
                        return RetrofitUtils.getInstance().create(AccountApi.class).checkFiles().map(new Func1<ApiModel, Boolean>() {
                            @Override
                            public Boolean call(ApiModel apiModel) {
                                LogUtil.d("tracer","这里检查 errorCode = "+apiModel.getErr_code());
                                // Any err_code other than 20008 maps to true and takes the
                                // download branch; 20008 maps to false and takes the upload
                                // branch.
                                return apiModel.getErr_code() != 20008;
                            }
                        }).flatMap(new Func1<Boolean, Observable<Boolean>>() {
                            @Override
                            public Observable<Boolean> call(Boolean isExist) {
                                if (isExist) {
                                    LogUtil.d("tracer","这里开始执行下载文件");
                                    final DownloadUtils MDownloadUtils = new DownloadUtils(Content.BaseUrl);
                                    // The downloads are chained. The .key file goes to
                                    // <filesDir>/users/<aliasId>.key first, and only a true result
                                    // starts the .crt download, whose Boolean becomes the final
                                    // result. A false from the first download short-circuits to
                                    // falied.
                                    return MDownloadUtils.download("/member/download/file1", content.getFilesDir().getAbsolutePath() + "/users/" + RunningContext.getLoginTelInfo().mUserInfo.aliasId + ".key").flatMap(new Func1<Boolean, Observable<? extends Boolean>>() {
                                        @Override
                                        public Observable<? extends Boolean> call(Boolean aBoolean) {
                                            return aBoolean?MDownloadUtils.download("/member/download/file2", content.getFilesDir().getAbsolutePath() + "/users/" + RunningContext.getLoginTelInfo().mUserInfo.aliasId + ".crt"):LoginUtils.falied;
                                        }
                                    });
                                } else {
                                    //第三步 如果服务器文件不存在 获得指纹 并且上传文件
                                    ECDeviceApi mECDeviceApi = PTCApplication.deviceApi;
                                    mECDeviceApi.openSession(RunningContext.loginTelInfo.mUserInfo.aliasId,RunningContext.loginTelInfo.mUserInfo.devicePwd);
                                    // Starts empty, so if fingerprint creation throws, the upload
                                    // still runs with an empty fingerprint.
                                    String fp = "";
                                    try {
                                        // The fingerprint is also stored on RunningContext's user
                                        // info; if an exception is thrown, that field keeps its
                                        // old value.
                                        fp = mECDeviceApi.createUserFingerprint(RunningContext.loginTelInfo.mUserInfo.aliasId, RunningContext.loginTelInfo.mUserInfo.devicePwd);
                                        RunningContext.getLoginTelInfo().mUserInfo.fingerprint = fp;
                                    } catch (Exception e) {
                                        // fillInStackTrace only refreshes the trace; nothing is
                                        // logged or rethrown, and execution goes on to
                                        // closeSession.
                                        e.fillInStackTrace();
                                    }
                                    mECDeviceApi.closeSession();
                                    // The upload runs inside map on the io scheduler, using the
                                    // same .key and .crt paths that the download branch writes.
                                    // Its Boolean from FileUploadUtils.upFile becomes the final
                                    // result.
                                    return Observable.just(fp).subscribeOn(Schedulers.io()).map(new Func1<String, Boolean>() {
                                        @Override
                                        public Boolean call(String fp) {
                                            //第三部 上传文件
                                            boolean needload = FileUploadUtils.upFile(
                                                    content.getFilesDir().getAbsolutePath() + "/users/" + RunningContext.loginTelInfo.mUserInfo.aliasId + ".key",
                                                    content.getFilesDir().getAbsolutePath() + "/users/" + RunningContext.loginTelInfo.mUserInfo.aliasId + ".crt", fp);
                                            return needload;
                                        }
                                    }).subscribeOn(Schedulers.io());


                                }
                            }
                        });

                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception in the chain, for example a network failure in checkFiles
                        // or a download, ends here as a plain login failure.
                        mLoginHelpListener.loginFail();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        System.out.println("最終結果:"+aBoolean);
                        // Runs on the main thread because of observeOn, so the listener may update
                        // views.
                        if (aBoolean){
                            mLoginHelpListener.loginSucess();
                        }else {
                            mLoginHelpListener.loginFail();
                        }
                    }
                });
    }
}
