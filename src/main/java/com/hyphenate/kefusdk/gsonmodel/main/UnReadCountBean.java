package com.hyphenate.kefusdk.gsonmodel.main;

/**
 * Unread-count summary for one session list, picked out by type, as in the "waiting" and "started"
 * sample values above.
 */
public class UnReadCountBean {
    /**
     * count_total : 8
     * count_unread : 1
     * type : waiting  待客中
     * type : started  服务中
     */

    private int count_total;//用户访问总数
    /**
     * Field names use snake_case to match the JSON keys directly, so renaming them breaks Gson
     * binding.
     */
    private int count_unread;//未读消息数
    private String type;

    public int getCount_total() {
        return count_total;
    }

    public void setCount_total(int count_total) {
        this.count_total = count_total;
    }

    public int getCount_unread() {
        return count_unread;
    }

    public void setCount_unread(int count_unread) {
        this.count_unread = count_unread;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
