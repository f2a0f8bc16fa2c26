-- Role and event reports, online time, heartbeat and the game-spirit web window (README's start)
-- Before init every Log call is refused (BnLog line "onUploadCreateRole Fail : The Game is Not
-- Initialized") and nothing reaches the server
YingHunSDKModel.InitActivity
YingHunSDKModel.LogCreateRole {"uid":"u1001","roleID":"r7","roleName":"Ayla","roleLevel":3,"vipLevel":1,"serverID":12,"serverName":"S12","remainCoin":40,"partyName":"Owls","roleCTime":1700000000}
-- init's content turns the game spirit on with its page
server {"init":{"content":{"showGameSpirit":1,"gameSpiritUrl":"https://oauth.platform.example/spirit?g=1001"}}}
YingHunSDKModel.RequestRunPermissions ["READ_PHONE_STATE"]
grant
YingHunSDKModel.TryInitSDK
wait 2000
YingHunSDKModel.loginSdk
click 关闭
wait 500
YingHunSDKModel.HandleLoginRsp {"ret":0,"content":{"data":{"userId":"u1001","accessToken":"tok-1","sdkData":{"channelUid":"c1001"}}}}
wait 2000
-- The five reports: the server prints each decoded upload
YingHunSDKModel.LogCreateRole {"uid":"u1001","roleID":"r7","roleName":"Ayla","roleLevel":3,"vipLevel":1,"serverID":12,"serverName":"S12","remainCoin":40,"partyName":"Owls","roleCTime":1700000000}
wait 1000
YingHunSDKModel.LogEnterGame {"uid":"u1001","roleID":"r7","roleName":"Ayla","roleLevel":3,"vipLevel":1,"serverID":12,"serverName":"S12","remainCoin":40,"partyName":"Owls"}
wait 1000
YingHunSDKModel.LogLevelUp {"uid":"u1001","roleID":"r7","roleName":"Ayla","roleLevel":4,"vipLevel":2,"serverID":12,"serverName":"S12","remainCoin":55,"partyName":"Owls"}
wait 1000
YingHunSDKModel.LogBuyItem {"roleID":"r7","roleLevel":4,"serverID":12} {"fromPay":true,"isBind":false,"isGain":false,"coin":30,"remainCoin":25,"actionName":"shop","itemCount":2,"itemName":"potion","itemDesc":"heals"}
wait 1000
YingHunSDKModel.LogTaskEvent main_quest_3 {"roleID":"r7","roleLevel":4,"serverID":12}
wait 1000
-- The game spirit: full-screen web window on init's URL, back does not close it
YingHunSDKModel.IsShowGameSpriteButton
YingHunSDKModel.ShowGameSprite
wait 500
back
click 关闭
-- One heartbeat interval while logged in reaches KICK_URL
wait 61000
-- To the background: the duration since the last mark is uploaded, the heartbeat pauses
stop
wait 61000
-- Back to the foreground: the heartbeat restarts (next beat one interval later)
resume
-- The next heartbeat kicks: the server's message shows
server {"kick":{"content":{"kick":1,"msg":"您的账号已在其他设备登录"}}}
wait 61000
wait 1000
