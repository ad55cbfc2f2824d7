/*
 * Empty abstract base that makes each message body a Parcelable.
 */
package com.hyphenate.kefusdk.messagebody;

import android.os.Parcelable;

public abstract class HDMessageBody implements Parcelable {

}
