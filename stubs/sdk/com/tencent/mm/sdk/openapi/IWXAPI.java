// Stand-in for the WeChat open SDK, which no registry serves: the members the app calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);
}
