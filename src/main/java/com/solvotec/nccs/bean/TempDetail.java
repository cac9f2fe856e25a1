/*
 * Holds two temperature values, a dim value and two enable flags as received from JSON, plus
 * boolean forms of the flags that createFromJSONObject derives once; later changes to the strings
 * do not update them.
 */
package com.solvotec.nccs.bean;

import android.text.TextUtils;

import com.solvotec.nccs.utils.JSONUtil;

import org.json.JSONObject;

public class TempDetail {
		
		public String temp1;
		public String dim;
		public String enable1;
		public String temp2;
		public String enable2;
		//是否开启
		public boolean isEnable1;
		public boolean isEnable2;
		public static TempDetail createFromJSONObject(JSONObject jsonObject) {
			TempDetail td = JSONUtil.getObjectByJsonObject(jsonObject, TempDetail.class);
			// Only the exact string "1" gives true; null, "0", "true" or " 1" all give false, and
			// TextUtils.equals accepts null without throwing.
			if(TextUtils.equals(td.enable1, "1")){
				td.isEnable1=true;
			}else{
				td.isEnable1=false;
			}
			if(TextUtils.equals(td.enable2, "1")){
				td.isEnable2=true;
			}else{
				td.isEnable2=false;
			}
			return td;
		}
		@Override
		public String toString() {
			return "TempDetail [temp1=" + temp1 + ", dim=" + dim + ", enable1="
					+ enable1 + ", temp2=" + temp2 + ", enable2=" + enable2
					+ ", isEnable1=" + isEnable1 + ", isEnable2=" + isEnable2
					+ "]";
		}
		
		
	
}
