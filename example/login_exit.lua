-- Login, login response, logout and exit end to end
YingHunSDKModel.InitActivity
-- before init: login, login response and logout all fail
YingHunSDKModel.loginSdk
YingHunSDKModel.HandleLoginRsp {"userId":"u1","accessToken":"t","sdkData":{"channelUid":"c"}}
YingHunSDKModel.logoutSdk
YingHunSDKModel.RequestRunPermissions ["READ_PHONE_STATE"]
grant
YingHunSDKModel.TryInitSDK
wait 2000
-- first login: the protocol dialog, then the channel's guest login
YingHunSDKModel.loginSdk
click 隐私政策
click 用户协议
click 关闭
wait 500
-- second login skips the protocol
YingHunSDKModel.loginSdk
-- the three response shapes and the failures
YingHunSDKModel.HandleLoginRsp {"ret":1,"msg":"x"}
YingHunSDKModel.HandleLoginRsp {"data":{"userId":"u1","accessToken":"tok"}}
YingHunSDKModel.HandleLoginRsp not json
YingHunSDKModel.HandleLoginRsp {"foo":1}
YingHunSDKModel.HandleLoginRsp {"userId":"u1001","accessToken":"tok-1","sdkData":{"channelUid":"c1001"}}
wait 2000
YingHunSDKModel.HandleLoginRsp {"data":{"userId":"u1001","accessToken":"tok-1","sdkData":{"channelUid":"c1001"}}}
YingHunSDKModel.HandleLoginRsp {"ret":0,"content":{"data":{"userId":"u1001","accessToken":"tok-1","sdkData":{"channelUid":"c1001"}}}}
wait 2000
-- heartbeat after 60 s
wait 61000
YingHunSDKModel.LogEnterGame {"uid":"u1001","roleID":"r1","roleName":"hero","roleLevel":3,"serverID":1,"serverName":"s1"}
wait 1000
YingHunSDKModel.getSdkId
YingHunSDKModel.getPlatformId
YingHunSDKModel.logoutSdk
YingHunSDKModel.showPlatformExitDialog
click 取消
YingHunSDKModel.showPlatformExitDialog
click 确定
wait 1000
