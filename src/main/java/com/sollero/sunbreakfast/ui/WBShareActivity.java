/*
 * Inherits all Weibo share callback handling from the Umeng library, adding nothing.
 */
package com.sollero.sunbreakfast.ui;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity{
}
