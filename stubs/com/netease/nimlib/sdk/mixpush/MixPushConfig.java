// Stand-in for the IM SDK's MixPushConfig (com.netease.nimlib), which no registry serves in the version the app
// needs: the vendor push settings. No push service runs here, so nothing reads them.
package com.netease.nimlib.sdk.mixpush;

public class MixPushConfig {

    public String hwCertificateName;

    public String hwAppId;

    public String xmAppId;

    public String xmAppKey;

    public String xmCertificateName;

    public String vivoCertificateName;

    public String oppoAppId;

    public String oppoAppKey;

    public String oppoAppSercet;

    public String oppoCertificateName;
}
