/*
 * Sends one HDMessage over HTTP as a Runnable and reports the outcome through an
 * HDDataCallBack<String>. run marks the message INPROGRESS, then sendMessage picks one of ten
 * EMRequestManager methods by message type and by whether the message has a session service id.
 */
package com.hyphenate.kefusdk.chat;

import com.hyphenate.kefusdk.HDDataCallBack;
import com.hyphenate.kefusdk.HDErrorCode;
import com.hyphenate.kefusdk.entity.HDMessage;
import com.hyphenate.kefusdk.entity.user.HDUser;

/**
 * 发送消息并回调结果的任务
 */
class EMSendMessageRunnable implements Runnable {

    private HDMessage msg;
    private HDDataCallBack<String> callback;
    private HDUser currentUser;

    public EMSendMessageRunnable(HDMessage msg, HDDataCallBack<String> callback) {
        super();
        this.msg = msg;
        this.callback = callback;
        // The user is captured when the task is built, not when it runs, so a later logout or
        // login does not change what this task sends as.
        this.currentUser = HDClient.getInstance().getCurrentUser();
    }

    @Override
    public void run() {
        // Status is set before the login check, so a message rejected for having no user still
        // carries INPROGRESS unless the callback changes it.
        msg.setStatus(HDMessage.Status.INPROGRESS);
        sendMessage(msg, this.callback);
    }

    /**
     * 发送消息
     *
     * @param message
     * @param callback
     */
    protected void sendMessage(HDMessage message, HDDataCallBack<String> callback) {
        // A null callback is allowed, and without a user nothing is sent.
        if (currentUser == null) {
            if (callback != null)
                callback.onError(HDErrorCode.GENERAL_ERROR, "please login first");
            return;
        }
        switch (message.getType()) {
            case TXT:
                // No session service id means the agent-side request, which also needs the current
                // user's id; otherwise the session request takes the message alone.
                if (message.getSessionServiceId() == null)
                    EMRequestManager.getInstance().sendAgentTextMessageHttp(currentUser.getUserId(), message, callback);
                else
                    EMRequestManager.getInstance().sendTxtMessageHttp(message, callback);
                break;

            case IMAGE:
                if (message.getSessionServiceId() == null)
                    EMRequestManager.getInstance().sendAgentImageMessageHttp(currentUser.getUserId(), message, callback);
                else
                    EMRequestManager.getInstance().sendImageMessageHttp(message, callback);
                break;

            case FILE:
                if (message.getSessionServiceId() == null)
                    EMRequestManager.getInstance().sendAgentFileMessageHttp(currentUser.getUserId(), message, callback);
                else
                    EMRequestManager.getInstance().sendFileMessageHttp(message, callback);
                break;

            case VOICE:
                if (message.getSessionServiceId() == null)
                    EMRequestManager.getInstance().sendAgentAudioMessageHttp(currentUser.getUserId(), message, callback);
                else
                    EMRequestManager.getInstance().sendAudioMessageHttp(message, callback);
                break;

            case VIDEO:
                if (message.getSessionServiceId() == null)
                    EMRequestManager.getInstance().sendAgentVideoMessageHttp(currentUser.getUserId(), message, callback);
                else
                    EMRequestManager.getInstance().sendVideoMessageHttp(message, callback);
                // A type matching none of the five cases sends nothing and never calls the
                // callback.
                break;

        }

    }
}
