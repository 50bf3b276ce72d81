package com.landelia.android.baseHttp.model

//用户登录凭证
class UserTokenModel {
    /**
     * Every field defaults to an empty string, so a field missing from the stored JSON still reads
     * as non-null.
     */
    var userImAccount: String = ""//userImAccount    聊天账号
    var userImToken: String = ""//userImToken    聊天token
    var token: String = ""//token    身份凭证
    var accountId: String = ""//accountId    用户ID
}
