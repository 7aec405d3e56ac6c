// Stand-in for com.tencent.connect.common.Constants (QQ Open SDK): the login reply's JSON keys, as the app reads them.
package com.tencent.connect.common;

public class Constants {
    public static final String PARAM_ACCESS_TOKEN = "access_token";
    public static final String PARAM_EXPIRES_IN = "expires_in";
    public static final String PARAM_OPEN_ID = "openid";
}
