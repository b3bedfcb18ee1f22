// Stand-in for the Getui push SDK's com.igexin.sdk.PushConsts: the value of the "action" extra of
// the SDK's broadcast (action "com.igexin.sdk.action.<PUSH_APPID>") that carries a payload.
package com.igexin.sdk;

public class PushConsts {
	public static final int GET_MSG_DATA = 10001;
}
