-- Payment from the README's start: before login, the real-name limit (is_verify_v3 open with
-- fork_limit_pay), the channel route "bingniao" (server order, then the billing stand-in, which
-- answers unpaid) and a refused order. The script cannot make billing answer paid.
server {"init":{"content":{"is_verify_v3":{"open":"1","fork_limit_pay":"1"}}},"info":{"content":{"verify_v3":{"is_visitor":"1"}}}}
YingHunSDKModel.InitActivity
YingHunSDKModel.RequestRunPermissions ["READ_PHONE_STATE"]
grant
YingHunSDKModel.TryInitSDK
wait 2000
-- Before login: OnBuyFailed "当前用户 UserID 为 null"
YingHunSDKModel.pay {"cpOrderID":"cp1","roleID":"r1","roleName":"Ann","roleLevel":3,"vipLevel":1,"serverID":7,"serverName":"S7","amount":6,"productCount":1,"productName":"60 gems","productID":11}
wait 500
YingHunSDKModel.loginSdk
click 关闭
wait 500
YingHunSDKModel.HandleLoginRsp {"ret":0,"content":{"data":{"userId":"u1001","accessToken":"tok-1","sdkData":{"channelUid":"c1001"}}}}
wait 2000
-- Unverified player: the real-name form comes first; 暂不充值 gives OnBuyFailed
YingHunSDKModel.pay {"cpOrderID":"cp1","roleID":"r1","roleName":"Ann","roleLevel":3,"vipLevel":1,"serverID":7,"serverName":"S7","amount":6,"productCount":1,"productName":"60 gems","productID":11}
wait 500
click 暂不充值
wait 1000
-- Verify in the form: PRE_REQUEST ret 0, GET_ORDER_URL, the channel pays, billing answers unpaid
YingHunSDKModel.pay {"cpOrderID":"cp2","roleID":"r1","roleName":"Ann","roleLevel":3,"vipLevel":1,"serverID":7,"serverName":"S7","amount":6,"productCount":1,"productName":"60 gems","productID":11}
wait 500
type iyh_real_etx_name 张三
type iyh_real_etx_idc 11010519491231002X
click iyh_real_btn_ok
wait 3000
-- An order the server refuses
server {"order":{"ret":1,"msg":"商品已下架"}}
YingHunSDKModel.pay {"cpOrderID":"cp3","roleID":"r1","roleName":"Ann","roleLevel":3,"vipLevel":1,"serverID":7,"serverName":"S7","amount":6,"productCount":1,"productName":"60 gems","productID":11}
wait 2000
-- PRE_REQUEST ret 2: the server's HTML message, 暂不充值 fails
server {"order":{"ret":0},"preRequest":{"ret":2,"msg":"<b>未成年人</b>每月充值限额已满"}}
YingHunSDKModel.pay {"cpOrderID":"cp4","roleID":"r1","roleName":"Ann","roleLevel":3,"vipLevel":1,"serverID":7,"serverName":"S7","amount":6,"productCount":1,"productName":"60 gems","productID":11}
wait 2000
click 暂不充值
wait 500
-- PRE_REQUEST any other ret fails
server {"preRequest":{"ret":3,"msg":"暂停充值"}}
YingHunSDKModel.pay {"cpOrderID":"cp5","roleID":"r1","roleName":"Ann","roleLevel":3,"vipLevel":1,"serverID":7,"serverName":"S7","amount":6,"productCount":1,"productName":"60 gems","productID":11}
wait 2000
