-- Real-name verification and minor protection, from the README's start.
-- The server: verification forced ("open" 1), this account a visitor with a 3-minute daily allowance
-- (not_verify_limit_hour 0.05), a warning 1 minute before the end, one start notice a day.
server {"init":{"content":{"is_verify_v3":{"open":"1","fork_limit_pay":"0"}}},"info":{"content":{"verify_v3":{"is_visitor":"1","not_verify_limit_witch":"1","not_verify_limit_hour":"0.05","not_verify_tip_min":"1","visitor_tip_cnt":"1","is_adult":"1"}}}}
YingHunSDKModel.InitActivity
YingHunSDKModel.RequestRunPermissions ["READ_PHONE_STATE"]
grant
YingHunSDKModel.TryInitSDK
wait 2000
-- before the login response: no account yet
YingHunSDKModel.QueryRealNameInfo
YingHunSDKModel.ShowVerifyRealName
YingHunSDKModel.loginSdk
click 关闭
wait 500
YingHunSDKModel.HandleLoginRsp {"userId":"u1001","accessToken":"tok-1","sdkData":{"channelUid":"c1001"}}
wait 1000
-- the visitor's start notice; "later" starts the countdown
click 下次再说
wait 60000
-- background for 2 minutes: the countdown pauses
stop
wait 120000
resume
wait 60000
-- minute 2 of 3: the warning
click 下次再说
-- unverified: the info is fetched again before answering
YingHunSDKModel.QueryRealNameInfo
YingHunSDKModel.ShowVerifyRealName
click iyh_real_btn_ok
type iyh_real_etx_name 张三
type iyh_real_etx_idc 110105199003071234
click iyh_real_btn_ok
wait 1000
type iyh_real_etx_idc 110105199003071239
click iyh_real_btn_ok
wait 1000
YingHunSDKModel.QueryRealNameInfo
YingHunSDKModel.ShowVerifyRealName
-- minute 3: the visitor countdown started at login still ends with the strong notice
wait 60000
