package com.solvotec.nccs.activities.base;

/**
 * 可以进行蓝牙命令交互的基类Activity
 */
public class BaseBluetoothActivity extends BaseControlActivity  {

}
