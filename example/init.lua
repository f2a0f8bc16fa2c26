-- Permissions, init and the first login (README's start example)
YingHunSDKModel.InitActivity
YingHunSDKModel.RequestRunPermissions ["READ_PHONE_STATE"]
grant
YingHunSDKModel.TryInitSDK
wait 2000
YingHunSDKModel.IsInitSucceed
YingHunSDKModel.loginSdk
click 隐私政策
click 关闭
wait 500
YingHunSDKModel.HandleLoginRsp {"ret":0,"content":{"data":{"userId":"u1001","accessToken":"tok-1","sdkData":{"channelUid":"c1001"}}}}
wait 2000
YingHunSDKModel.getPlatformId
