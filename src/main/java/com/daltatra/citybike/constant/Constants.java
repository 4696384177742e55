/*
 * Three distinct integer codes, 100 to 102, shared as public static constants.
 */
package com.daltatra.citybike.constant;

/**
 * 公共参数类
 */
public class Constants {

    public static final int STATE = 100;
    public static final int CAMERA = 101;
    public static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 102;
}
