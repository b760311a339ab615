// Stand-in for the WeChat SDK's QR sign-in (DiffDev) error codes.
package com.tencent.mm.opensdk.diffdev;

public enum OAuthErrCode {
    WechatAuth_Err_OK,
    WechatAuth_Err_NormalErr
}
