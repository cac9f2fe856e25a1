/*
 * Callback interface with one no-argument method, gotoErWeiMa, and no other members.
 */
package com.solvotec.nccs.dialog.Interface;

/**
 * 二维码对应接口方法
 */
public interface GoToErWeiMa {
    void gotoErWeiMa();
}
