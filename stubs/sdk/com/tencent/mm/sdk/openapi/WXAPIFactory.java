// Stand-in for the WeChat open SDK, which no registry serves: the members the app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/** Its API objects register app ids in one set, as WeChat keeps the apps registered with it. */
public class WXAPIFactory {
	public static final Set<String> registeredAppIds = new LinkedHashSet<String>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				if (id == null) {
					return false;
				}
				registeredAppIds.add(id);
				return true;
			}
		};
	}
}
