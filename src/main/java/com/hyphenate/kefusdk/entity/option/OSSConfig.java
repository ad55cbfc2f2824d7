/*
 * Serializable set of upload signature, policy, access key id, bucket name and url values.
 */
package com.hyphenate.kefusdk.entity.option;

import java.io.Serializable;

public class OSSConfig implements Serializable {
    public String signature;
    public String policy;
    public String accessKeyId;
    public String bucketName;
    public String url;


}
