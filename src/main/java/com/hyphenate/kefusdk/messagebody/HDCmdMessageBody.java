/*
 * Command message body that carries one action string. The parcel holds just that string, and the
 * private Parcel constructor reads it back. getAction returns an empty string when no action was
 * set.
 */
package com.hyphenate.kefusdk.messagebody;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @description: 命令消息类
 */

public class HDCmdMessageBody extends HDMessageBody{

    String action;// 消息发送内容

    public HDCmdMessageBody(String action){
        this.action = action;
    }

    public HDCmdMessageBody(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(action);
    }


    public static final Creator<HDCmdMessageBody> CREATOR = new Creator<HDCmdMessageBody>()
    {
        @Override
        public HDCmdMessageBody createFromParcel(Parcel parcel)
        {
            return new HDCmdMessageBody(parcel);
        }

        @Override
        public HDCmdMessageBody[] newArray(int size)
        {
            return new HDCmdMessageBody[size];
        }
    };



    private HDCmdMessageBody(Parcel in){
        action = in.readString();
    }


    public String getAction() {
        // The no-argument constructor and setAction(null) both leave action null, so callers get
        // "" instead of null.
        if (null == action)
            return "";
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
