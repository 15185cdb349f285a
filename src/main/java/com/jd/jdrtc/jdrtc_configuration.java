/*
 * Exposes a flat set of static String accessors, each forwarding unchanged to a matching static
 * method on jdrtc_configurationJNI and returning its result. No field, cache or shared state
 * exists here, so every call reaches the callee again, and the order in which accessors are called
 * does not matter. Nothing is validated or transformed on the way back: a null, empty or any other
 * string the callee produces reaches the caller as is, and anything the callee throws propagates
 * directly.
 */
package com.jd.jdrtc;

/**
 * Every member is static and no constructor is declared, so only the implicit public no-arg
 * constructor exists and an instance carries nothing; callers use the class name directly.
 */
public class jdrtc_configuration {
  /**
   * Every accessor here maps its name to the callee the same way: drop the get prefix, lower-case
   * the first letter and append _get. So getKConfigKeyCrashDumpPath becomes
   * kConfigKeyCrashDumpPath_get. Renaming either side alone breaks the link at compile time rather
   * than silently.
   */
  public static String getKConfigKeyCrashDumpPath() {
    return jdrtc_configurationJNI.kConfigKeyCrashDumpPath_get();
  }

  public static String getKConfigKeyClientApp() {
    return jdrtc_configurationJNI.kConfigKeyClientApp_get();
  }

  public static String getKConfigKeyClientVer() {
    return jdrtc_configurationJNI.kConfigKeyClientVer_get();
  }

  public static String getKConfigKeyClientType() {
    return jdrtc_configurationJNI.kConfigKeyClientType_get();
  }

  public static String getKConfigKeyOsVersion() {
    return jdrtc_configurationJNI.kConfigKeyOsVersion_get();
  }

  /**
   * Accessors are grouped only by their names, and the class treats all of them identically. An
   * entry like this one has no platform check and returns the same way on any runtime.
   */
  public static String getKConfigKeyIosImToken() {
    return jdrtc_configurationJNI.kConfigKeyIosImToken_get();
  }

  public static String getKConfigKeyApnsVoipToken() {
    return jdrtc_configurationJNI.kConfigKeyApnsVoipToken_get();
  }

  public static String getKConfigKeyMachineTypeName() {
    return jdrtc_configurationJNI.kConfigKeyMachineTypeName_get();
  }

  public static String getKConfigKeyDeviceType() {
    return jdrtc_configurationJNI.kConfigKeyDeviceType_get();
  }

  public static String getKConfigKeyClientToken() {
    return jdrtc_configurationJNI.kConfigKeyClientToken_get();
  }

  public static String getKConfigKeyClientLanguage() {
    return jdrtc_configurationJNI.kConfigKeyClientLanguage_get();
  }

  /**
   * The value is whatever string the callee yields at call time. Because nothing is stored here,
   * two calls can return different strings if the callee's answer changes between them.
   */
  public static String getKConfigKeyResolvedSignalIP() {
    return jdrtc_configurationJNI.kConfigKeyResolvedSignalIP_get();
  }

  public static String getKConfigKeyInternalTracer() {
    return jdrtc_configurationJNI.kConfigKeyInternalTracer_get();
  }

  public static String getKConfigKeyAudioFileConferenceLeave() {
    return jdrtc_configurationJNI.kConfigKeyAudioFileConferenceLeave_get();
  }

  public static String getKConfigKeyAudioLostTipWavFile() {
    return jdrtc_configurationJNI.kConfigKeyAudioLostTipWavFile_get();
  }

  public static String getKConfigKeyAudioDeviceDetectPlayFile() {
    return jdrtc_configurationJNI.kConfigKeyAudioDeviceDetectPlayFile_get();
  }

  public static String getKConfigKeyHttpUserAgent() {
    return jdrtc_configurationJNI.kConfigKeyHttpUserAgent_get();
  }

  public static String getKConfigKeyLogPath() {
    return jdrtc_configurationJNI.kConfigKeyLogPath_get();
  }

  public static String getKConfigKeyDeskShareLogPath() {
    return jdrtc_configurationJNI.kConfigKeyDeskShareLogPath_get();
  }

  public static String getKConfigKeyUserName() {
    return jdrtc_configurationJNI.kConfigKeyUserName_get();
  }

  public static String getKConfigKeyTestAuto() {
    return jdrtc_configurationJNI.kConfigKeyTestAuto_get();
  }

  public static String getKConfigKeyLocalTest() {
    return jdrtc_configurationJNI.kConfigKeyLocalTest_get();
  }

  public static String getKConfigKeyVideoEnableRed() {
    return jdrtc_configurationJNI.kConfigKeyVideoEnableRed_get();
  }

  public static String getKConfigKeyVideoEnableUlpFec() {
    return jdrtc_configurationJNI.kConfigKeyVideoEnableUlpFec_get();
  }

  /**
   * The result is a String even where the name mentions a port. A caller wanting an int must parse
   * it and handle NumberFormatException for text that is not numeric.
   */
  public static String getKConfigKeySignalServerPort() {
    return jdrtc_configurationJNI.kConfigKeySignalServerPort_get();
  }

  public static String getKConfigKeySignalServerAddress() {
    return jdrtc_configurationJNI.kConfigKeySignalServerAddress_get();
  }

  public static String getKConfigKeyTrackerUrl() {
    return jdrtc_configurationJNI.kConfigKeyTrackerUrl_get();
  }

  /**
   * Not every name has the Key segment, and the mapping follows the exact spelling. So
   * getKConfigTestReplaceTrackerPort forwards to kConfigTestReplaceTrackerPort_get with no Key
   * inserted.
   */
  public static String getKConfigTestReplaceTrackerPort() {
    return jdrtc_configurationJNI.kConfigTestReplaceTrackerPort_get();
  }

  public static String getKConfigTestReplaceTrackerTls() {
    return jdrtc_configurationJNI.kConfigTestReplaceTrackerTls_get();
  }

  public static String getKConfigKeySignalTls() {
    return jdrtc_configurationJNI.kConfigKeySignalTls_get();
  }

  public static String getKConfigKeyEnableLogToDebugConsole() {
    return jdrtc_configurationJNI.kConfigKeyEnableLogToDebugConsole_get();
  }

  public static String getKConfigReportInvitePushOnlyWhenConferenceIsOn() {
    return jdrtc_configurationJNI.kConfigReportInvitePushOnlyWhenConferenceIsOn_get();
  }

  public static String getKConfigVerboseVideoRender() {
    return jdrtc_configurationJNI.kConfigVerboseVideoRender_get();
  }

  public static String getKConfigVideoDemoLowResolution() {
    return jdrtc_configurationJNI.kConfigVideoDemoLowResolution_get();
  }

  /**
   * The spelling is matched character for character, so this accessor must stay paired with
   * kConfigDisableLogEncypt_get exactly as written. Changing the letters in one name without the
   * other fails to compile.
   */
  public static String getKConfigDisableLogEncypt() {
    return jdrtc_configurationJNI.kConfigDisableLogEncypt_get();
  }

  public static String getKConfigKeyTriggerGetExternalToken() {
    return jdrtc_configurationJNI.kConfigKeyTriggerGetExternalToken_get();
  }

  public static String getKConfigKeyEnumDefaultDevice() {
    return jdrtc_configurationJNI.kConfigKeyEnumDefaultDevice_get();
  }

  public static String getKConfigKeyEventTrackDisable() {
    return jdrtc_configurationJNI.kConfigKeyEventTrackDisable_get();
  }

  public static String getKConfigKeyEventTrackUrl() {
    return jdrtc_configurationJNI.kConfigKeyEventTrackUrl_get();
  }

  public static String getKConfigKeyTrackerProductType() {
    return jdrtc_configurationJNI.kConfigKeyTrackerProductType_get();
  }

  public static String getKConfigKeyMediaTypingDetector() {
    return jdrtc_configurationJNI.kConfigKeyMediaTypingDetector_get();
  }

  /**
   * A new entry follows the same shape as this one: a public static String method with no
   * parameters whose body returns the matching _get call. Nothing is passed across.
   */
  public static String getKConfigKeyMediaNsStatus() {
    return jdrtc_configurationJNI.kConfigKeyMediaNsStatus_get();
  }

  public static String getKConfigKeyMediaAgcEnable() {
    return jdrtc_configurationJNI.kConfigKeyMediaAgcEnable_get();
  }

  public static String getKConfigKeyMediaAgcLimiterEnable() {
    return jdrtc_configurationJNI.kConfigKeyMediaAgcLimiterEnable_get();
  }

  /**
   * Values whose names mention rates, sizes or levels also come back as text. Their units and
   * numeric range are decided by the callee and are checked by nothing here.
   */
  public static String getKConfigKeyMediaAudioSampleRate() {
    return jdrtc_configurationJNI.kConfigKeyMediaAudioSampleRate_get();
  }

  public static String getKConfigKeyMediaAudioPacSize() {
    return jdrtc_configurationJNI.kConfigKeyMediaAudioPacSize_get();
  }

  public static String getKConfigKeyMediaAudioVadStatus() {
    return jdrtc_configurationJNI.kConfigKeyMediaAudioVadStatus_get();
  }

  public static String getKConfigKeyMediaDriftCompensation() {
    return jdrtc_configurationJNI.kConfigKeyMediaDriftCompensation_get();
  }

  public static String getKConfigKeyMediaEcStatus() {
    return jdrtc_configurationJNI.kConfigKeyMediaEcStatus_get();
  }

  public static String getKConfigKeyMediaEcMetricsStatus() {
    return jdrtc_configurationJNI.kConfigKeyMediaEcMetricsStatus_get();
  }

  public static String getKConfigKeyMediaDelayOffSetMs() {
    return jdrtc_configurationJNI.kConfigKeyMediaDelayOffSetMs_get();
  }

  public static String getKConfigKeyMediaLog() {
    return jdrtc_configurationJNI.kConfigKeyMediaLog_get();
  }

  public static String getKConfigKeyMediaPlayoutDeviceIndex() {
    return jdrtc_configurationJNI.kConfigKeyMediaPlayoutDeviceIndex_get();
  }

  public static String getKConfigKeyMediaRecordingDeviceIndex() {
    return jdrtc_configurationJNI.kConfigKeyMediaRecordingDeviceIndex_get();
  }

  /**
   * Nothing here interns or reuses the returned string. Comparing two results should use equals
   * rather than ==.
   */
  public static String getKConfigKeyMediaAudioCodecPayloadType() {
    return jdrtc_configurationJNI.kConfigKeyMediaAudioCodecPayloadType_get();
  }

  public static String getKConfigKeyMediaAudioCodecChannels() {
    return jdrtc_configurationJNI.kConfigKeyMediaAudioCodecChannels_get();
  }

  public static String getKConfigKeyMediaAudioCodecRate() {
    return jdrtc_configurationJNI.kConfigKeyMediaAudioCodecRate_get();
  }

  public static String getKConfigKeyMediaAudioCodecName() {
    return jdrtc_configurationJNI.kConfigKeyMediaAudioCodecName_get();
  }

  public static String getKConfigKeyMediaAgcTargetLevelBov() {
    return jdrtc_configurationJNI.kConfigKeyMediaAgcTargetLevelBov_get();
  }

  public static String getKConfigKeyMediaAgcDigitalCompressionGaindB() {
    return jdrtc_configurationJNI.kConfigKeyMediaAgcDigitalCompressionGaindB_get();
  }

  public static String getKConfigKeyMediaDebugTraceFlag() {
    return jdrtc_configurationJNI.kConfigKeyMediaDebugTraceFlag_get();
  }

  public static String getKConfigKeyMediaNsLevels() {
    return jdrtc_configurationJNI.kConfigKeyMediaNsLevels_get();
  }

  public static String getKConfigKeyMediaNrStatus() {
    return jdrtc_configurationJNI.kConfigKeyMediaNrStatus_get();
  }

  public static String getKConfigKeyMediaEnableIosChangeMode() {
    return jdrtc_configurationJNI.kConfigKeyMediaEnableIosChangeMode_get();
  }

  public static String getKConfigKeyMediaUseLoopDevice() {
    return jdrtc_configurationJNI.kConfigKeyMediaUseLoopDevice_get();
  }

  /**
   * Long names are not shortened in the forwarding target: the full suffix, here
   * UseLoopDevicePlayoutChannel, appears in both method names.
   */
  public static String getKConfigKeyMediaUseLoopDevicePlayoutChannel() {
    return jdrtc_configurationJNI.kConfigKeyMediaUseLoopDevicePlayoutChannel_get();
  }

  public static String getKConfigKeyMediaUseLoopDevicePlayoutSampleRate() {
    return jdrtc_configurationJNI.kConfigKeyMediaUseLoopDevicePlayoutSampleRate_get();
  }

  public static String getKConfigKeyMediaUseLoopDevicePlayoutFileName() {
    return jdrtc_configurationJNI.kConfigKeyMediaUseLoopDevicePlayoutFileName_get();
  }

  public static String getKConfigKeyMediaDisableFEC() {
    return jdrtc_configurationJNI.kConfigKeyMediaDisableFEC_get();
  }

  public static String getKConfigKeyMediaEnableEncrypt() {
    return jdrtc_configurationJNI.kConfigKeyMediaEnableEncrypt_get();
  }

  /**
   * Entries whose names start with KConfigVideoTest are ordinary accessors. Nothing in this class
   * gates them behind a mode or flag, so calling one in any build returns the callee's value.
   */
  public static String getKConfigVideoTest() {
    return jdrtc_configurationJNI.kConfigVideoTest_get();
  }

  public static String getKConfigVideoTestEchoVideoId() {
    return jdrtc_configurationJNI.kConfigVideoTestEchoVideoId_get();
  }

  public static String getKConfigVideoTestEchoVideoFromUser() {
    return jdrtc_configurationJNI.kConfigVideoTestEchoVideoFromUser_get();
  }

  public static String getKConfigVideoTestViewVideoPrecent() {
    return jdrtc_configurationJNI.kConfigVideoTestViewVideoPrecent_get();
  }

  public static String getKConfigVideoTestYuvFile() {
    return jdrtc_configurationJNI.kConfigVideoTestYuvFile_get();
  }

  public static String getKConfigKeyRecordAudio() {
    return jdrtc_configurationJNI.kConfigKeyRecordAudio_get();
  }

  public static String getKConfigDeskShareTestCaptureLoopBack() {
    return jdrtc_configurationJNI.kConfigDeskShareTestCaptureLoopBack_get();
  }

  public static String getKConfigDeskShareTestSocketLoopBack() {
    return jdrtc_configurationJNI.kConfigDeskShareTestSocketLoopBack_get();
  }

  public static String getKConfigDeskShareTestCodecLoopBack() {
    return jdrtc_configurationJNI.kConfigDeskShareTestCodecLoopBack_get();
  }

  public static String getKConfigKeyVideoMediaLogPath() {
    return jdrtc_configurationJNI.kConfigKeyVideoMediaLogPath_get();
  }

  /**
   * The Sec suffix in the name is the only hint of a unit. The returned string keeps whatever
   * format the callee uses, and no conversion to a duration happens here.
   */
  public static String getKConfigKeyKeepAliveSec() {
    return jdrtc_configurationJNI.kConfigKeyKeepAliveSec_get();
  }

  public static String getKConfigVideoTestFps() {
    return jdrtc_configurationJNI.kConfigVideoTestFps_get();
  }

  public static String getKConfigVideoTestWidth() {
    return jdrtc_configurationJNI.kConfigVideoTestWidth_get();
  }

  public static String getKConfigVideoTestHeight() {
    return jdrtc_configurationJNI.kConfigVideoTestHeight_get();
  }

  /**
   * The test-named entries near the end take no arguments either. Any switching between values
   * must happen in the callee, since this method always performs the same single lookup.
   */
  public static String getKConfigKeyTestSfu() {
    return jdrtc_configurationJNI.kConfigKeyTestSfu_get();
  }

  public static String getKConfigKeyTestEndpointLevelLoopback() {
    return jdrtc_configurationJNI.kConfigKeyTestEndpointLevelLoopback_get();
  }

  public static String getKConfigKeyTestSfuAudioSourceFile() {
    return jdrtc_configurationJNI.kConfigKeyTestSfuAudioSourceFile_get();
  }

  public static String getKConfigKeyUdpEchoServer() {
    return jdrtc_configurationJNI.kConfigKeyUdpEchoServer_get();
  }

  /**
   * The last accessor is independent of the one before it, even though the names pair a server
   * entry with a port entry. Fetching one never fetches or checks the other.
   */
  public static String getKConfigKeyUdpEchoServerPort() {
    return jdrtc_configurationJNI.kConfigKeyUdpEchoServerPort_get();
  }

}
