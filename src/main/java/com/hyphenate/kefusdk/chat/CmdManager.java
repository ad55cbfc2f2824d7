/*
 * Handles command strings that arrive as messages: clearing the stored user, re-fetching the login
 * cookie, uploading logs, and turning debug logging on or off. create must run before getInstance,
 * which otherwise returns null. onProcessCmd returns true when the text is one of the five known
 * commands and false otherwise, so a caller can treat unmatched text as an ordinary message.
 * Relogin and upload run on fresh threads, while debug-mode changes happen on the caller's thread
 * and share the preDebugMode field.
 */
package com.hyphenate.kefusdk.chat;

import com.hyphenate.chat.EMClient;
import com.hyphenate.kefusdk.HDDataCallBack;
import com.hyphenate.kefusdk.utils.CopyDirectoryUtil;
import com.hyphenate.kefusdk.utils.ZipUtil;
import com.hyphenate.util.EMLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

final class CmdManager {
    private static final String TAG = "cmd";

    /**
     * Set only by create, so a second create call replaces the instance and discards its saved
     * debug mode.
     */
    private static CmdManager instance = null;

    public static CmdManager getInstance() {
        return instance;
    }

    public static void create() {
        instance = new CmdManager();
    }

    private static final String KEY_EASEMOB_EXIT = "easemob_exit";
    private static final String KEY_EASEMOB_RELOGIN = "easemob_relogin";
    private static final String KEY_EASEMOB_UPLOADLOG = "easemob_uploadlog";
    private static final String KEY_EASEMOB_STARTLOG = "easemob_startlog";
    private static final String KEY_EASEMOB_STOPLOG = "easemob_stoplog";
    /**
     * Holds the debug mode seen when the start-log command arrived, and the stop-log command
     * restores it; if stop arrives first it restores false, the field's default.
     */
    private boolean preDebugMode;

    /**
     * Comparisons are exact, so a null or differently cased message returns false.
     */
    boolean onProcessCmd(String message) {
        if (KEY_EASEMOB_EXIT.equals(message)) {
            HDClient.getInstance().clearCurrentUserInfo();
        } else if (KEY_EASEMOB_RELOGIN.equals(message)) {
            //重新登录
            new Thread(new Runnable() {
                public void run() {
                    // Passes true and runs off the caller's thread; its result is not used here.
                    HelpDeskManager.getInstance().getCookieContent(true);
                }
            }).start();
        } else if (KEY_EASEMOB_UPLOADLOG.equals(message)) {
            //上传日志
            new Thread(new Runnable() {
                public void run() {
                    try {
                        String packageName = HDClient.getInstance().getContext().getPackageName();
                        //把程序基础日志和sdk的日志copy到一个文件夹再压缩
                        String sourceFolder = new File(HDClient.getInstance().getContext().getFilesDir(), "easemoblog").getPath();
                        // The app key is used as a directory name to find the chat library's
                        // core_log folder.
                        String sdklog = EMClient.getInstance().getOptions().getAppKey();
                        final File zipFile = new File(HDClient.getInstance().getContext().getFilesDir(), "easemoblog.zip");
                        // Both log trees are copied into one folder under the app's files
                        // directory, that folder is zipped, and the copy is deleted, so only the
                        // zip remains for upload.
                        CopyDirectoryUtil.copyDirectory("/sdcard/Android/data/" + packageName + "/log", sourceFolder);
                        CopyDirectoryUtil.copyDirectory("/sdcard/Android/data/" + packageName + "/" + sdklog + "/core_log", sourceFolder);
                        ZipUtil.zipFolder(sourceFolder, zipFile.getPath());
                        ZipUtil.deleteDirectory(new File(sourceFolder));
                        String url = "https://log-upload.example/upload?token=YOUR_UPLOAD_TOKEN";
                        // The zip is passed under the field name "file", and the response is
                        // expected to be JSON whose message field holds the uploaded file's
                        // location.
                        OkHttpClientManager.getInstance().postAsync(url, new HDDataCallBack<String>() {
                            @Override
                            public void onSuccess(String value) {
                                EMLog.d(TAG, "zip upload:" + value);
                                //上传成功，返回路径调用接口把压缩文件路径上传
                                try {
                                    JSONObject jsonObject = new JSONObject(value);
                                    String message = jsonObject.getString("message");
                                    String currentUser = EMClient.getInstance().getCurrentUser();
                                    JSONObject jsonBody = new JSONObject();
                                    jsonBody.put("username", currentUser);
                                    jsonBody.put("url", message);
                                    String url = "https://log-upload.example/applog/api/v1.0?token=YOUR_UPLOAD_TOKEN";
                                    // The second request reports that location together with the
                                    // current chat user name as a JSON body.
                                    OkHttpClientManager.getInstance().postAsync(url, null, jsonBody.toString(), new HDDataCallBack<String>() {
                                        @Override
                                        public void onSuccess(String value) {
                                            EMLog.d(TAG, "log upload success:" + value);
                                        }

                                        @Override
                                        public void onError(int error, String errorMsg) {
                                            EMLog.e(TAG, "log upload failed:" + errorMsg);
                                        }
                                    });
                                    //删除本地zip文件
                                    zipFile.delete();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(int error, String errorMsg) {
                                //上传失败
                                EMLog.e(TAG, "zip upload failed:" + errorMsg);
                            }
                        }, zipFile, "file");
                    } catch (Exception e) {
                        // Any failure while copying, zipping or starting the upload is only
                        // printed, and onProcessCmd has already returned true.
                        e.printStackTrace();
                    }
                }
            }).start();
        } else if (KEY_EASEMOB_STARTLOG.equals(message)) {
            //开始打日志
            preDebugMode = HDClient.getInstance().isDebugMode();
            HDClient.getInstance().setDebugMode(true);
        } else if (KEY_EASEMOB_STOPLOG.equals(message)) {
            //结束打日志
            HDClient.getInstance().setDebugMode(preDebugMode);
        } else {
            return false;
        }
        return true;
    }

}
