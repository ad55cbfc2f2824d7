/*
 * Fetches the IM user name from HelpDeskManager and retries once when the first answer is empty.
 * An empty first result makes the success callback sleep 1.5 seconds and then request again, and
 * the second answer, empty or not, goes straight to the caller. Errors and authentication
 * exceptions from either request are forwarded unchanged. A null callBack is allowed because each
 * forward is guarded.
 */
package com.hyphenate.kefusdk.biz;

import android.text.TextUtils;

import com.hyphenate.kefusdk.HDDataCallBack;
import com.hyphenate.kefusdk.chat.HelpDeskManager;
import com.hyphenate.kefusdk.utils.HDLog;

/**
 * 获取登录用户
 */
public class LoginUserBiz {
    private static final String TAG = LoginUserBiz.class.getSimpleName();

    /**
     * 从服务器获取用户和本地用户同步
     */
    public void
    asynGetAndRetriveIMUserFromRemote(final HDDataCallBack<String> callBack) {
        HelpDeskManager.getInstance().getImUser(new HDDataCallBack<String>() {

            @Override
            public void onSuccess(String value) {
                // TextUtils.isEmpty treats both null and "" as empty, so either one triggers the
                // retry.
                if (TextUtils.isEmpty(value)) {
                    long current = System.currentTimeMillis();
                    try {
                        // Blocks whichever thread delivers this onSuccess for 1500 ms before the
                        // retry.
                        Thread.sleep(1500l);
                    } catch (InterruptedException e) {
                        // If interrupted, the trace is printed and the retry still runs, only
                        // sooner.
                        e.printStackTrace();
                    }
                    HDLog.d(TAG, "time:" + (System.currentTimeMillis() - current));
                    // Only one retry is made: this inner callback never calls getImUser again.
                    HelpDeskManager.getInstance().getImUser(new HDDataCallBack<String>() {
                        @Override
                        public void onSuccess(String value) {
                            if (callBack != null) {
                                callBack.onSuccess(value);
                            }
                        }

                        @Override
                        public void onError(int error, String errorMsg) {
                            if (callBack != null) {
                                callBack.onError(error, errorMsg);
                            }
                        }

                        @Override
                        public void onAuthenticationException() {
                            if (callBack != null) {
                                callBack.onAuthenticationException();
                            }
                        }
                    });
                } else {
                    // A non-empty first answer is delivered without any delay.
                    if (callBack != null) {
                        callBack.onSuccess(value);
                    }
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                if (callBack != null) {
                    callBack.onError(error, errorMsg);
                }
            }

            @Override
            public void onAuthenticationException() {
                if (callBack != null) {
                    callBack.onAuthenticationException();
                }
            }
        });
    }
}
