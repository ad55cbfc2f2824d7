package com.hyphenate.kefusdk.entity;

/**
 * Plain holder for an order or product card shown in a message.
 */
public class MsgTypeOrderEntity {

    public String orderTitle; //订单标题
    public String price;      //商品价格
    public String imgRemoteUrl; //图片url;
    public String itemRemoteUrl; //目标url;
    public String title;        //订单标题
    public String desc;         //说明

}
