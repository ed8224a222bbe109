/*
 * Holds one login or logout outcome and serializes it to JSON for Unity. ret and sdkType are
 * always written, and userId and userToken only when non-empty. userName is displayName, or userId
 * when displayName is empty; for example, displayName "" with userId "42" gives userName "42".
 */
package com.belvaren.sdk;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResultInfo {
    public int ret;
    public String userId;
    public String displayName;
    public String userToken;
    public int sdkType;

    public String getResultInfoStr()
    {
        JSONObject info = new JSONObject();
        try {
            info.put("ret", ret);
            if (!TextUtils.isEmpty(userId)) {
                info.put("userId", userId);
            }
            String userName = displayName;
            if (TextUtils.isEmpty(userName))
            {
                userName = userId;
            }
            if (!TextUtils.isEmpty(userName)) {
                info.put("userName", userName);
            }
            info.put("sdkType", sdkType);
            if (!TextUtils.isEmpty(userToken)) {
                info.put("userToken", userToken);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return info.toString();
    }
}
