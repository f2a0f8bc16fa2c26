-- Speech, voice clips, playback and device statistics
SpeechModel.initModel
SpeechModel.isListening
-- listen: volumes while listening, then the whole heard text
speak 今天天气很好，我们去公园
SpeechModel.startListening
wait 500
SpeechModel.isListening
SpeechModel.stopListening
SpeechModel.isListening
-- cancel: no result (the heard words stay for the next session)
speak hello big world
SpeechModel.startListening
wait 300
SpeechModel.cancelListening
wait 300
SpeechModel.isListening
-- the next session hears them
SpeechModel.startListening
wait 400
SpeechModel.stopListening
-- a session where nothing is heard: the recognizer's error
SpeechModel.startListening
wait 200
SpeechModel.stopListening
-- recognizer parameters
SpeechModel.updateParam {bad
SpeechModel.updateParam {"LANGUAGE":"en_us","VAD_EOS":"2000"}
-- voice clips from the last session's PCM (readAMR of a missing file returns null: no "returns" line)
SpeechModel.convertLastListen
SpeechModel.readLastListen
SpeechModel.saveLastListen target/clips/copy.amr
SpeechModel.readAMR target/clips/copy.amr
SpeechModel.readAMR target/clips/missing.amr
SpeechModel.saveAMR last target/clips/more/copy2.amr
-- playback: SucceedPlayAMR when the clip ends, FailedPlayAMR for a file that is not AMR
SpeechModel.playLastListen
wait 1000
SpeechModel.playAMR target/clips/more/copy2.amr
wait 1000
SpeechModel.playAMR pom.xml
wait 100
SpeechModel.playerSetMute true
SpeechModel.playerSetVolume 0.5
SpeechModel.playerSetMute false
SpeechModel.destroyModel
SpeechModel.initModel
-- device statistics
StatisticsModel.getStatisticsJsonString
StatisticsModel.getVersionName
StatisticsModel.getVersionCode
StatisticsModel.getNetworkOperator
StatisticsModel.getNetworkState
