package com.hyphenate.kefusdk.entity;

/**
 * 文件的实体类
 */
public class FileEntity {
    /** 文件类型（message: imageMessage videoMessage voiceMessage  fileMessage
     * content: image/jpeg, HDConstant.CONTENT_TYPE.IMAGE_JPEG
     */
    public String type;

    /** 文件名称 */
    public String name;

    /** 本地路径 */
    public String localPath;

    /** 服务器上下载路径 */
    public String remoteUrl;

    /** 文件大小 */
    public long contentLength;
}
