/*
 * Agent profile fields, each defaulting to an empty string, with a conversion into a map of
 * request keys.
 */
package com.hyphenate.kefusdk.entity.agent;

import java.util.HashMap;
import java.util.Map;

public class AgentProfileEntity {

    public Object userName = "";   //用户登录账号
    public Object nickName = "";   //用户昵称
    public Object trueName = "";
    public Object agentNumber = "";
    public Object mobilePhone = "";
    public Object password = "";
    public Object avatar = "";

    /**
     * Builds a new map on each call. userName is left out, and nickName goes under the key
     * nicename rather than nickName.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> tempUserInfo = new HashMap<String, Object>();
        tempUserInfo.put("nicename", nickName);
        tempUserInfo.put("trueName", trueName);
        tempUserInfo.put("agentNumber", agentNumber);
        tempUserInfo.put("mobilePhone", mobilePhone);
        tempUserInfo.put("password", password);
        tempUserInfo.put("avatar",avatar);
        return tempUserInfo;
    }

}
