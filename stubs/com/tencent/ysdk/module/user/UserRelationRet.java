// Stand-in for YSDK's (Tencent sign-in) relation result: the game reads nothing of it.
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}
