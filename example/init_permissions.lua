-- Runtime permissions and SDK init end to end, from the README's start
YingHunSDKModel.InitActivity
-- init before the must-permission (READ_PHONE_STATE) is granted
YingHunSDKModel.TryInitSDK
wait 200
YingHunSDKModel.IsIniting
-- permissions by the game's names; the unknown one is skipped
YingHunSDKModel.RequestRunPermissions ["READ_PHONE_STATE","NO_SUCH_PERMISSION"]
grant
-- the no-callback form asks the permissions of permission_config.json
YingHunSDKModel.RequestRunPermissionsNoCallback
YingHunSDKModel.GetIsWaitReqPermFinished
deny
YingHunSDKModel.GetIsWaitReqPermFinished
-- init: a board message, then an update that is not forced
server {"init":{"content":{"boardMsg":"今晚22点停服维护","forceMsg":0,"updateUrl":"https://dl.example/game.apk","updateMsg":"发现新版本 2.0"}}}
YingHunSDKModel.TryInitSDK
YingHunSDKModel.IsIniting
wait 1500
click 确定
click 确定
wait 1000
YingHunSDKModel.IsInitSucceed
YingHunSDKModel.TryInitSDK
wait 1000
-- permissions after init
YingHunSDKModel.RequestRunPermissions ["RECORD_AUDIO"]
grant
