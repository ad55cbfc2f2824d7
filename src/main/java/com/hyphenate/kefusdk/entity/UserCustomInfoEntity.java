package com.hyphenate.kefusdk.entity;

/**
 * The sample values above show the expected shape of each field.
 */
public class UserCustomInfoEntity {

    /**
     * categoryIsHidden : true
     * categoryIsUpdated : true
     * id : 57fb119fa32fa14700b09cfe
     */

    public boolean categoryIsHidden;
    public boolean categoryIsUpdated;
    public String id;

}
