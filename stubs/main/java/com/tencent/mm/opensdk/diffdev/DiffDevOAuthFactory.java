// Stand-in for the WeChat SDK's QR sign-in (DiffDev) factory; see StandInDiffDevOAuth.
package com.tencent.mm.opensdk.diffdev;

public class DiffDevOAuthFactory {
    public static IDiffDevOAuth getDiffDevOAuth() {
        return new StandInDiffDevOAuth();
    }
}
