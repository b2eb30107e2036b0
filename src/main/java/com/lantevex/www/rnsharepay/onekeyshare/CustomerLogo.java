/*
 * A plain mutable holder that pairs a bitmap, a text label and a click listener.
 */
package com.lantevex.www.rnsharepay.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	/** logo图片 */
	public Bitmap logo;
	/** 文字标签 */
	public String label;
	/** 点击事件 */
	public View.OnClickListener listener;
}
