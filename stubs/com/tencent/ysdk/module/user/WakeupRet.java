// Stand-in for YSDK's (Tencent sign-in) wake-up result: the game reads nothing of it.
package com.tencent.ysdk.module.user;

public class WakeupRet {
}
