/*
 * Converts error-code strings returned by the backend into this SDK's negative int codes, with
 * NO_ERROR at 0 and GENERAL_ERROR at -1 as the catch-alls.
 */
package com.hyphenate.kefusdk;

import android.text.TextUtils;

/**
 * 错误码
 */
public class HDErrorCode {
    public static final int NO_ERROR = 0;
    public static final int GENERAL_ERROR = -1;

    // account error
    /**
     * 用户帐号无效
     */
    public static final int USER_ACCOUNT_DISABLED = -100;

    /**
     * 用户身份认证失败
     */
    public static final int USER_AUTHENTICATION_FAILED = USER_ACCOUNT_DISABLED - 1;//-101
    /**
     * 用户账号未找到
     */
    public static final int USER_ACCOUNT_NOT_FOUND = USER_ACCOUNT_DISABLED - 2;//-102

    /**
     * 后台服务返回的错误码解释
     *
     * @param strErrorCode
     * @return
     */
    public static int intenalServerError2LocalError(String strErrorCode) {
        // Null or empty input yields GENERAL_ERROR rather than throwing.
        if (TextUtils.isEmpty(strErrorCode)) {
            return GENERAL_ERROR;
        }

        // Matches are exact and case-sensitive, and any string other than the two known ones also
        // falls back to GENERAL_ERROR.
        if (strErrorCode.equals("KEFU_003")) {
            return USER_AUTHENTICATION_FAILED;
        }
        if (strErrorCode.equals("KEFU_122")) {
            return USER_ACCOUNT_DISABLED;
        }
        return GENERAL_ERROR;
    }
}
