/*
 * Models one chat message: ids, sender and receiver, content type and body, sequence numbers,
 * timestamps, delivery status, direction, type and optional JSON extras. The static send factories
 * all start from createSendMessage, which fills the sender from the logged-in user and stamps the
 * current time and a random UUID. Each factory then sets the type and a matching body.
 * createPredictMessage builds an incoming text message instead. Messages travel as Parcelables,
 * with writeToParcel and the Parcel constructor handling fields in one fixed order, and compareTo
 * sorts them by createDateTime.
 */
package com.hyphenate.kefusdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.kefusdk.HDDataCallBack;
import com.hyphenate.kefusdk.chat.HDClient;
import com.hyphenate.kefusdk.entity.user.HDMessageUser;
import com.hyphenate.kefusdk.entity.user.HDUser;
import com.hyphenate.kefusdk.messagebody.HDImageMessageBody;
import com.hyphenate.kefusdk.messagebody.HDMessageBody;
import com.hyphenate.kefusdk.messagebody.HDNormalFileMessageBody;
import com.hyphenate.kefusdk.messagebody.HDTextMessageBody;
import com.hyphenate.kefusdk.messagebody.HDVideoMessageBody;
import com.hyphenate.kefusdk.messagebody.HDVoiceMessageBody;
import com.hyphenate.kefusdk.utils.HDLog;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comparable is used raw, so compareTo takes any Object and has to check its type itself.
 */
public class HDMessage implements Parcelable,Comparable {

    /**
     * 消息的状态
     */
    public enum Status {
        /**
         * Status ordinals 0 to 3 are written to parcels, and the Parcel constructor maps them back
         * by hard-coded number, so reordering or inserting constants here breaks that mapping.
         */
        SUCCESS, FAIL, INPROGRESS, CREATE;
    }

    /**
     * 会话方向
     */
    public enum Direct {
        /**
         * Written to parcels as ordinal 0 or 1 and read back by fixed number, so the constant
         * order must stay as it is.
         */
        SEND, RECEIVE;
    }

    /**
     * 消息的类型，根据不同消息就可以判断出来。
     */
    public enum Type {
        /**
         * Ordinals 0 to 6 go into parcels and are matched by hard-coded cases in the Parcel
         * constructor, so a new constant needs a new case there.
         */
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
    }

    //消息id
    private String msgId;

    //租户id
    private long tenantId;

    //群组聊天id
    private long chatGroupId;

    //服务会话id
    private String sessionServiceId;

    //消息类型
    private String messageType;

    //消息发送人信息
    private HDMessageUser fromUser;

    //消息接收人信息
    private HDMessageUser toUser;

    //消息的内容类型
    private String contentType;

    //消息体的内容
    private HDMessageBody body;

    //群聊消息序号
    private long chatGroupSeqId;

    //会话消息序号
    private long sessionServiceSeqId;

    // 创建时间(毫秒)
    private long createDateTime;

    // 创建时间(微秒)
    private long createMicroTimestamp;

    /**
     * 发送或接收方的时间戳
     */
    private long timestamp;

    /**
     * 消息发送进度条
     */
    private int progress;

    /**
     * 语音消息是否已听
     */
    private boolean isListened;
    /**
     * 消息是否来自服务器
     */
    private boolean isServerMsg;

    /**
     * 是否是坐席聊天
     */
    private boolean isAgentChat;

    /**
     * 用来证明消息的状态，确定发送接收
     */
    private Status status = Status.CREATE;

    //发送和接收消息的类型
    private Direct direct;

    //消息的类型
    private Type type;

    //扩展字段
    private JSONObject extJson;

    /**
     * 消息回调监听
     */
    private HDDataCallBack messageCallback;

    /**
     * Rebuilds a message from a parcel written by writeToParcel. Each read must match the write
     * sequence field for field, because a Parcel holds no field names and one mismatch shifts
     * every later value.
     */
    protected HDMessage(Parcel in) {
        msgId = in.readString();
        tenantId = in.readLong();
        chatGroupId = in.readLong();
        sessionServiceId = in.readString();
        messageType = in.readString();
        // The class loader lets the nested HDMessageUser be found and rebuilt through its own
        // CREATOR.
        fromUser = in.readParcelable(HDMessageUser.class.getClassLoader());
        toUser = in.readParcelable(HDMessageUser.class.getClassLoader());
        contentType = in.readString();
        body = in.readParcelable(HDMessageBody.class.getClassLoader());
        chatGroupSeqId = in.readLong();
        sessionServiceSeqId = in.readLong();
        createDateTime = in.readLong();
        createMicroTimestamp = in.readLong();
        timestamp = in.readLong();
        progress = in.readInt();
        // Booleans travel as one byte each, 1 for true and 0 for false, so any non-zero byte reads
        // as true.
        isListened = in.readByte() != 0;
        isServerMsg = in.readByte() != 0;
        isAgentChat = in.readByte() != 0;
        // An int outside 0 to 3 matches no case and leaves status at its field default, CREATE.
        int intStatus = in.readInt();
        switch (intStatus) {
            case 0:
                status = Status.SUCCESS;
                break;
            case 1:
                status = Status.FAIL;
                break;
            case 2:
                status = Status.INPROGRESS;
                break;
            case 3:
                status = Status.CREATE;
                break;
        }
        // A value other than 0 or 1 matches no case, so direct stays null.
        int intDirect = in.readInt();
        switch (intDirect) {
            case 0:
                direct = Direct.SEND;
                break;
            case 1:
                direct = Direct.RECEIVE;
                break;
        }
        // A value outside 0 to 6 matches no case, so type stays null.
        int intType = in.readInt();
        switch (intType) {
            case 0:
                type = Type.TXT;
                break;
            case 1:
                type = Type.IMAGE;
                break;
            case 2:
                type = Type.VIDEO;
                break;
            case 3:
                type = Type.LOCATION;
                break;
            case 4:
                type = Type.VOICE;
                break;
            case 5:
                type = Type.FILE;
                break;
            case 6:
                type = Type.CMD;
                break;
        }
        // The extras travel as a JSON string, and a null string stands for no extras, which gives
        // a null extJson.
        String strExtJson = in.readString();
        if (strExtJson == null) {
            extJson = null;
        } else {
            try {
                extJson = new JSONObject(strExtJson);
            }catch (JSONException e) {
            }
        }
    }

    /**
     * Android uses this CREATOR to rebuild single messages and message arrays from parcels.
     */
    public static final Creator<HDMessage> CREATOR = new Creator<HDMessage>() {
        @Override
        public HDMessage createFromParcel(Parcel in) {
            return new HDMessage(in);
        }

        @Override
        public HDMessage[] newArray(int size) {
            return new HDMessage[size];
        }
    };

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field except messageCallback, in the order the Parcel constructor reads them.
     * Enums are stored by ordinal, so status, direct and type must be non-null when this runs.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeLong(tenantId);
        dest.writeLong(chatGroupId);
        dest.writeString(sessionServiceId);
        dest.writeString(messageType);
        // The nested users and the body are written by their own writeToParcel and receive the
        // same flags.
        dest.writeParcelable(fromUser, flags);
        dest.writeParcelable(toUser, flags);
        dest.writeString(contentType);
        dest.writeParcelable(body, flags);
        dest.writeLong(chatGroupSeqId);
        dest.writeLong(sessionServiceSeqId);
        dest.writeLong(createDateTime);
        dest.writeLong(createMicroTimestamp);
        dest.writeLong(timestamp);
        dest.writeInt(progress);
        dest.writeByte((byte) (isListened?1:0));
        dest.writeByte((byte) (isServerMsg?1:0));
        dest.writeByte((byte) (isAgentChat?1:0));
        dest.writeInt(status.ordinal());
        dest.writeInt(direct.ordinal());
        dest.writeInt(type.ordinal());
        // A null extJson is written as a null string, so the reader can tell "no extras" apart
        // from an empty object.
        if (extJson == null) {
            dest.writeString(null);
        } else {
            dest.writeString(extJson.toString());
        }
    }

    /**
     * Orders messages oldest first by createDateTime. A message created at 1000 compared with one
     * created at 2000 returns -1, and equal times return 0. Anything that is not an HDMessage
     * compares as equal.
     */
    @Override
    public int compareTo(Object o) {
        if (!(o instanceof HDMessage)) {
            return 0;
        }
        HDMessage conversation = (HDMessage)o;
        if (createDateTime > conversation.getCreateDateTime()) {
            return 1;
        } else if (createDateTime < conversation.getCreateDateTime()) {
            return -1;
        } else {
            return 0;
        }
    }

    public HDMessageBody getBody() {
        return body;
    }

    public void setBody(HDMessageBody body) {
        this.body = body;
    }

    public long getChatGroupId() {
        return chatGroupId;
    }

    public void setChatGroupId(long chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    public long getChatGroupSeqId() {
        return chatGroupSeqId;
    }

    public void setChatGroupSeqId(long chatGroupSeqId) {
        this.chatGroupSeqId = chatGroupSeqId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(long createDateTime) {
        this.createDateTime = createDateTime;
    }

    public long getCreateMicroTimestamp() {
        return createMicroTimestamp;
    }

    public void setCreateMicroTimestamp(long createMicroTimestamp) {
        this.createMicroTimestamp = createMicroTimestamp;
    }

    public JSONObject getExtJson() {
        return extJson;
    }

    public void setExtJson(JSONObject extJson) {
        this.extJson = extJson;
    }

    public HDMessageUser getFromUser() {
        return fromUser;
    }

    public void setFromUser(HDMessageUser fromUser) {
        this.fromUser = fromUser;
    }

    public boolean isListened() {
        return isListened;
    }

    public void setListened(boolean listened) {
        isListened = listened;
    }

    public boolean isServerMsg() {
        return isServerMsg;
    }

    public void setServerMsg(boolean serverMsg) {
        isServerMsg = serverMsg;
    }

    /**
     * Leaves every field at its default: status is CREATE, while direct, type and body are null.
     * The static factories or the setters fill them in.
     */
    public HDMessage() {

    }

    /**
     * messageCallback is not written to parcels, so a message rebuilt from a parcel has no
     * callback.
     */
    public HDDataCallBack getMessageCallback() {
        return messageCallback;
    }

    public void setMessageCallback(HDDataCallBack messageCallback) {
        this.messageCallback = messageCallback;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getSessionServiceId() {
        return sessionServiceId;
    }

    public void setSessionServiceId(String sessionServiceId) {
        this.sessionServiceId = sessionServiceId;
    }

    public long getSessionServiceSeqId() {
        return sessionServiceSeqId;
    }

    public void setSessionServiceSeqId(long sessionServiceSeqId) {
        this.sessionServiceSeqId = sessionServiceSeqId;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public long getTenantId() {
        return tenantId;
    }

    public void setTenantId(long tenantId) {
        this.tenantId = tenantId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public HDMessageUser getToUser() {
        return toUser;
    }

    public void setToUser(HDMessageUser toUser) {
        this.toUser = toUser;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isAgentChat() {
        return isAgentChat;
    }

    public void setAgentChat(boolean agentChat) {
        isAgentChat = agentChat;
    }

    /**
     * Named direct() rather than getDirect(). It returns null until setDirect is called or a
     * parcel supplies the value.
     */
    public Direct direct() {
        return direct;
    }

    public void setDirect(Direct direct) {
        this.direct = direct;
    }

    /**
     * Builds an incoming text message that is already marked SUCCESS. It gets a fresh UUID, a
     * chatGroupId of 0, and no sender, receiver or tenant, and it does not consult the logged-in
     * user.
     */
    public static HDMessage createPredictMessage(String txtContent,  long timestamp) {
        // 创建一条消息对象,chatGroupId为0代表是陌生人聊天
        HDMessage message = new HDMessage();
        message.setChatGroupId(0);
        // 设置messageType
        message.setMessageType("ChatMessage");
        // 设置contentType
        message.setContentType("application/easemob-msg");
        message.setStatus(Status.SUCCESS);
        message.setMsgId(UUID.randomUUID().toString());
        long currentTime = System.currentTimeMillis();
        // A timestamp of 0 means none was given, so the current time goes into both timestamp and
        // createDateTime. Otherwise the given value, say 1500, is set on both.
        if (timestamp == 0L) {
            message.setTimestamp(currentTime);
            message.setCreateDateTime(currentTime);
        }else {
            message.setTimestamp(timestamp);
            message.setCreateDateTime(timestamp);
        }
        message.setDirect(Direct.RECEIVE);
        if (message == null) {
            return null;
        }
        message.setType(Type.TXT);
        // add message body
        HDMessageBody body = new HDTextMessageBody(txtContent);
        message.setBody(body);
        return message;
    }

    /**
     * create  send  text message
     *
     */
    public static  HDMessage createSendTextMessage(String txtContent){
        // createSendMessage returns null when no user is logged in, and that null is passed on to
        // the caller.
        HDMessage message = createSendMessage();
        if (message == null) {
            return null;
        }
        message.setType(Type.TXT);
        HDMessageBody body = new HDTextMessageBody(txtContent);
        message.setBody(body);
        return message;
    }

    /**
     * 创建普通文件消息
     * @param filePath 文件本地路径
     *
     */
    public static HDMessage createSendFileMessage(String filePath) {
        // A null path or a path with no existing file returns null before any message is created.
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        HDMessage message = createSendMessage();
        if (message == null) {
            return null;
        }
        message.setType(Type.FILE);
        // The body is built from the File object that passed the existence check.
        HDNormalFileMessageBody msgBody = new HDNormalFileMessageBody(file);
        message.setBody(msgBody);
        return message;
    }

    /**
     * 创建语音消息
     * @param filePath 文件本地路径
     * @param audioLength 语音长度
     */
    public static HDMessage createSendVoiceMessage(String filePath, int audioLength) {
        // Returns null without a logged-in user. Otherwise it sets type VOICE and hands the file
        // and audioLength to the voice body unchanged.
        HDMessage message = createSendMessage();
        if (message == null) {
            return null;
        }
        message.setType(Type.VOICE);
        HDVoiceMessageBody msgBody = new HDVoiceMessageBody(new File(filePath), audioLength);
        message.setBody(msgBody);
        return message;
    }

    /**
     * 创建视频消息
     * @param videoPath 视频文件本地路径
     * @param imagePath 视频缩略图路径
     * @param timeLength 视频长度
     */
    public static HDMessage createVideoSendMessage(String videoPath, String imagePath, int timeLength) {

        // The video must be on disk because its length is read for the body. A missing file is
        // logged and gives null.
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            HDLog.e("Message", "video file does not exist");
            return null;
        }
        HDMessage message = createSendMessage();
        if (message == null) {
            return null;
        }
        message.setType(Type.VIDEO);
        // The body is filled field by field: local video path, thumbnail path as given, duration
        // from timeLength, and file length in bytes from the file on disk.
        HDVideoMessageBody msgBody = new HDVideoMessageBody();
        msgBody.setLocalPath(videoPath);
        msgBody.setThumbLocalPath( imagePath);
        msgBody.setDuation(timeLength);
        msgBody.setFileLenth(videoFile.length());
        message.setBody(msgBody);
        return message;
    }

    /**
     * 创建图片消息
     * @param filePath 本地图片路径
     *
     */
    public static HDMessage createSendImageMessage(String filePath) {
        // Returns null without a logged-in user. Otherwise it wraps the file in an image body and
        // sets type IMAGE.
        HDMessage message = createSendMessage();
        if (message == null) {
            return null;
        }
        HDImageMessageBody msgBody = new HDImageMessageBody(new File(filePath));
        message.setType(Type.IMAGE);
        message.setBody(msgBody);
        return message;
    }

    /**
     * 初始化消息
     */
    private static HDMessage createSendMessage() {
        // Shared start for every send factory. It needs a logged-in user and returns null without
        // one, which is why each public factory checks for null.
        HDUser loginUser = HDClient.getInstance().getCurrentUser();
		if (loginUser == null) { //loginUser不存在，就不再进行创建发送消息了
			return null;
		}
        HDMessage message = new HDMessage();
        //发送消息发送者就是当前登录的用户
        HDMessageUser fromUser = new HDMessageUser();
        fromUser.userId = loginUser.getUserId();
        fromUser.nicename = loginUser.getNicename();
        fromUser.setTenantId(loginUser.getTenantId());
        message.setFromUser(fromUser);
        message.setTenantId(loginUser.getTenantId());
        // 当chatGroupId为0时,代表也是陌生人聊天
        message.setChatGroupId(0);
        // messageType,需要设置
        message.setMessageType("ChatMessage");
        // 设置contentType
        message.setContentType("application/easemob-msg");
        // Outgoing messages start in CREATE with direction SEND.
        message.setStatus(Status.CREATE);
        message.setMsgId(UUID.randomUUID().toString());
        // One clock reading feeds both timestamp and createDateTime, so on a new send message they
        // are always equal.
        long currentTime = System.currentTimeMillis();
        message.setTimestamp(currentTime);
        message.setCreateDateTime(currentTime);
        message.setDirect(Direct.SEND);
        return message;
    }
}
