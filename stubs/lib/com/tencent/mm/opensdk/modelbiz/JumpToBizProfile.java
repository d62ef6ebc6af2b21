package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat open SDK's JumpToBizProfile, absent from the served opensdk 6.8.0: the
 * request that opens an official account's profile in WeChat, sent with IWXAPI.sendReq. It carries
 * the account's original id, the profile type and an extra message in the bundle the served SDK
 * sends, under keys in the style of the served requests.
 */
public class JumpToBizProfile {

    public static class Req extends BaseReq {
        public String toUserName;
        public String extMsg;
        public int profileType;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_JUMP_TO_BIZ_PROFILE;
        }

        @Override
        public boolean checkArgs() {
            return !TextUtils.isEmpty(toUserName);
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wxapi_jump_to_biz_profile_req_to_user_name", toUserName);
            bundle.putString("_wxapi_jump_to_biz_profile_req_ext_msg", extMsg);
            bundle.putInt("_wxapi_jump_to_biz_profile_req_profile_type", profileType);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            toUserName = bundle.getString("_wxapi_jump_to_biz_profile_req_to_user_name");
            extMsg = bundle.getString("_wxapi_jump_to_biz_profile_req_ext_msg");
            profileType = bundle.getInt("_wxapi_jump_to_biz_profile_req_profile_type");
        }
    }
}
