package com.solvotec.nccs.bean;

/***
 * 蓝牙模块的实体类
 */

public class AvailableBluetoothDtu {

}
