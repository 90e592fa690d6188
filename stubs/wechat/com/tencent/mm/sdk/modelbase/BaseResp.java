// Stand-in of the WeChat SDK: the base of responses WeChat hands back (errCode 0 is success).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
