package com.hyphenate.kefusdk;

/**
 * 回调
 *
 * @param <T>
 */
public abstract class HDDataCallBack<T> {
    /**
     * 成功后回调
     *
     * @param value
     */
    public abstract void onSuccess(T value);


    /**
     * 当有错误信息时回调
     *
     * @param error
     * @param errorMsg
     */
    public abstract void onError(int error, String errorMsg);

    /**
     * cookie验证失败,验证身份退出登录
     */
    public void onAuthenticationException(){};

    /**
     * 进度回调
     * @param progress
     */
    public void onProgress(int progress) {};
}
