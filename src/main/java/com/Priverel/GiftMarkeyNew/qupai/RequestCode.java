package com.Priverel.GiftMarkeyNew.qupai;

/**
 * 请求码
 */
public class RequestCode {


    /**
     * 视频界面
     */
    public static int RECORDE_SHOW = 10001;





}
