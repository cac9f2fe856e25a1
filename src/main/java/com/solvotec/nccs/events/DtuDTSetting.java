/*
 * Plain holder with two public string fields and no behaviour.
 */
package com.solvotec.nccs.events;

public class DtuDTSetting{
    public String time;
    public String data;
}
