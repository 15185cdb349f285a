// Stand-in for the native RTC engine's configuration-key accessors (com.jd.jdrtc, generated over the native library
// jdrtc_video_shared, which can't be had): each accessor returns its own key name.
package com.jd.jdrtc;

/**
 * Unlike the SWIG-generated class, whose accessors are native methods answered by the native
 * library, this stub has no native calls: each name is a compiled-in constant, so no library has
 * to be loaded first.
 */
public class jdrtc_configurationJNI {
  public static String kConfigKeyCrashDumpPath_get() {
    return "kConfigKeyCrashDumpPath";
  }

  public static String kConfigKeyClientApp_get() {
    return "kConfigKeyClientApp";
  }

  public static String kConfigKeyClientVer_get() {
    return "kConfigKeyClientVer";
  }

  public static String kConfigKeyClientType_get() {
    return "kConfigKeyClientType";
  }

  public static String kConfigKeyOsVersion_get() {
    return "kConfigKeyOsVersion";
  }

  public static String kConfigKeyIosImToken_get() {
    return "kConfigKeyIosImToken";
  }

  public static String kConfigKeyApnsVoipToken_get() {
    return "kConfigKeyApnsVoipToken";
  }

  public static String kConfigKeyMachineTypeName_get() {
    return "kConfigKeyMachineTypeName";
  }

  public static String kConfigKeyDeviceType_get() {
    return "kConfigKeyDeviceType";
  }

  public static String kConfigKeyClientToken_get() {
    return "kConfigKeyClientToken";
  }

  public static String kConfigKeyClientLanguage_get() {
    return "kConfigKeyClientLanguage";
  }

  public static String kConfigKeyResolvedSignalIP_get() {
    return "kConfigKeyResolvedSignalIP";
  }

  public static String kConfigKeyInternalTracer_get() {
    return "kConfigKeyInternalTracer";
  }

  public static String kConfigKeyAudioFileConferenceLeave_get() {
    return "kConfigKeyAudioFileConferenceLeave";
  }

  public static String kConfigKeyAudioLostTipWavFile_get() {
    return "kConfigKeyAudioLostTipWavFile";
  }

  public static String kConfigKeyAudioDeviceDetectPlayFile_get() {
    return "kConfigKeyAudioDeviceDetectPlayFile";
  }

  public static String kConfigKeyHttpUserAgent_get() {
    return "kConfigKeyHttpUserAgent";
  }

  public static String kConfigKeyLogPath_get() {
    return "kConfigKeyLogPath";
  }

  public static String kConfigKeyDeskShareLogPath_get() {
    return "kConfigKeyDeskShareLogPath";
  }

  public static String kConfigKeyUserName_get() {
    return "kConfigKeyUserName";
  }

  public static String kConfigKeyTestAuto_get() {
    return "kConfigKeyTestAuto";
  }

  public static String kConfigKeyLocalTest_get() {
    return "kConfigKeyLocalTest";
  }

  public static String kConfigKeyVideoEnableRed_get() {
    return "kConfigKeyVideoEnableRed";
  }

  public static String kConfigKeyVideoEnableUlpFec_get() {
    return "kConfigKeyVideoEnableUlpFec";
  }

  public static String kConfigKeySignalServerPort_get() {
    return "kConfigKeySignalServerPort";
  }

  public static String kConfigKeySignalServerAddress_get() {
    return "kConfigKeySignalServerAddress";
  }

  public static String kConfigKeyTrackerUrl_get() {
    return "kConfigKeyTrackerUrl";
  }

  public static String kConfigTestReplaceTrackerPort_get() {
    return "kConfigTestReplaceTrackerPort";
  }

  public static String kConfigTestReplaceTrackerTls_get() {
    return "kConfigTestReplaceTrackerTls";
  }

  public static String kConfigKeySignalTls_get() {
    return "kConfigKeySignalTls";
  }

  public static String kConfigKeyEnableLogToDebugConsole_get() {
    return "kConfigKeyEnableLogToDebugConsole";
  }

  public static String kConfigReportInvitePushOnlyWhenConferenceIsOn_get() {
    return "kConfigReportInvitePushOnlyWhenConferenceIsOn";
  }

  public static String kConfigVerboseVideoRender_get() {
    return "kConfigVerboseVideoRender";
  }

  public static String kConfigVideoDemoLowResolution_get() {
    return "kConfigVideoDemoLowResolution";
  }

  public static String kConfigDisableLogEncypt_get() {
    return "kConfigDisableLogEncypt";
  }

  public static String kConfigKeyTriggerGetExternalToken_get() {
    return "kConfigKeyTriggerGetExternalToken";
  }

  public static String kConfigKeyEnumDefaultDevice_get() {
    return "kConfigKeyEnumDefaultDevice";
  }

  public static String kConfigKeyEventTrackDisable_get() {
    return "kConfigKeyEventTrackDisable";
  }

  public static String kConfigKeyEventTrackUrl_get() {
    return "kConfigKeyEventTrackUrl";
  }

  public static String kConfigKeyTrackerProductType_get() {
    return "kConfigKeyTrackerProductType";
  }

  public static String kConfigKeyMediaTypingDetector_get() {
    return "kConfigKeyMediaTypingDetector";
  }

  public static String kConfigKeyMediaNsStatus_get() {
    return "kConfigKeyMediaNsStatus";
  }

  public static String kConfigKeyMediaAgcEnable_get() {
    return "kConfigKeyMediaAgcEnable";
  }

  public static String kConfigKeyMediaAgcLimiterEnable_get() {
    return "kConfigKeyMediaAgcLimiterEnable";
  }

  public static String kConfigKeyMediaAudioSampleRate_get() {
    return "kConfigKeyMediaAudioSampleRate";
  }

  public static String kConfigKeyMediaAudioPacSize_get() {
    return "kConfigKeyMediaAudioPacSize";
  }

  public static String kConfigKeyMediaAudioVadStatus_get() {
    return "kConfigKeyMediaAudioVadStatus";
  }

  public static String kConfigKeyMediaDriftCompensation_get() {
    return "kConfigKeyMediaDriftCompensation";
  }

  public static String kConfigKeyMediaEcStatus_get() {
    return "kConfigKeyMediaEcStatus";
  }

  public static String kConfigKeyMediaEcMetricsStatus_get() {
    return "kConfigKeyMediaEcMetricsStatus";
  }

  public static String kConfigKeyMediaDelayOffSetMs_get() {
    return "kConfigKeyMediaDelayOffSetMs";
  }

  public static String kConfigKeyMediaLog_get() {
    return "kConfigKeyMediaLog";
  }

  public static String kConfigKeyMediaPlayoutDeviceIndex_get() {
    return "kConfigKeyMediaPlayoutDeviceIndex";
  }

  public static String kConfigKeyMediaRecordingDeviceIndex_get() {
    return "kConfigKeyMediaRecordingDeviceIndex";
  }

  public static String kConfigKeyMediaAudioCodecPayloadType_get() {
    return "kConfigKeyMediaAudioCodecPayloadType";
  }

  public static String kConfigKeyMediaAudioCodecChannels_get() {
    return "kConfigKeyMediaAudioCodecChannels";
  }

  public static String kConfigKeyMediaAudioCodecRate_get() {
    return "kConfigKeyMediaAudioCodecRate";
  }

  public static String kConfigKeyMediaAudioCodecName_get() {
    return "kConfigKeyMediaAudioCodecName";
  }

  public static String kConfigKeyMediaAgcTargetLevelBov_get() {
    return "kConfigKeyMediaAgcTargetLevelBov";
  }

  public static String kConfigKeyMediaAgcDigitalCompressionGaindB_get() {
    return "kConfigKeyMediaAgcDigitalCompressionGaindB";
  }

  public static String kConfigKeyMediaDebugTraceFlag_get() {
    return "kConfigKeyMediaDebugTraceFlag";
  }

  public static String kConfigKeyMediaNsLevels_get() {
    return "kConfigKeyMediaNsLevels";
  }

  public static String kConfigKeyMediaNrStatus_get() {
    return "kConfigKeyMediaNrStatus";
  }

  public static String kConfigKeyMediaEnableIosChangeMode_get() {
    return "kConfigKeyMediaEnableIosChangeMode";
  }

  public static String kConfigKeyMediaUseLoopDevice_get() {
    return "kConfigKeyMediaUseLoopDevice";
  }

  public static String kConfigKeyMediaUseLoopDevicePlayoutChannel_get() {
    return "kConfigKeyMediaUseLoopDevicePlayoutChannel";
  }

  public static String kConfigKeyMediaUseLoopDevicePlayoutSampleRate_get() {
    return "kConfigKeyMediaUseLoopDevicePlayoutSampleRate";
  }

  public static String kConfigKeyMediaUseLoopDevicePlayoutFileName_get() {
    return "kConfigKeyMediaUseLoopDevicePlayoutFileName";
  }

  public static String kConfigKeyMediaDisableFEC_get() {
    return "kConfigKeyMediaDisableFEC";
  }

  public static String kConfigKeyMediaEnableEncrypt_get() {
    return "kConfigKeyMediaEnableEncrypt";
  }

  public static String kConfigVideoTest_get() {
    return "kConfigVideoTest";
  }

  public static String kConfigVideoTestEchoVideoId_get() {
    return "kConfigVideoTestEchoVideoId";
  }

  public static String kConfigVideoTestEchoVideoFromUser_get() {
    return "kConfigVideoTestEchoVideoFromUser";
  }

  public static String kConfigVideoTestViewVideoPrecent_get() {
    return "kConfigVideoTestViewVideoPrecent";
  }

  public static String kConfigVideoTestYuvFile_get() {
    return "kConfigVideoTestYuvFile";
  }

  public static String kConfigKeyRecordAudio_get() {
    return "kConfigKeyRecordAudio";
  }

  public static String kConfigDeskShareTestCaptureLoopBack_get() {
    return "kConfigDeskShareTestCaptureLoopBack";
  }

  public static String kConfigDeskShareTestSocketLoopBack_get() {
    return "kConfigDeskShareTestSocketLoopBack";
  }

  public static String kConfigDeskShareTestCodecLoopBack_get() {
    return "kConfigDeskShareTestCodecLoopBack";
  }

  public static String kConfigKeyVideoMediaLogPath_get() {
    return "kConfigKeyVideoMediaLogPath";
  }

  public static String kConfigKeyKeepAliveSec_get() {
    return "kConfigKeyKeepAliveSec";
  }

  public static String kConfigVideoTestFps_get() {
    return "kConfigVideoTestFps";
  }

  public static String kConfigVideoTestWidth_get() {
    return "kConfigVideoTestWidth";
  }

  public static String kConfigVideoTestHeight_get() {
    return "kConfigVideoTestHeight";
  }

  public static String kConfigKeyTestSfu_get() {
    return "kConfigKeyTestSfu";
  }

  public static String kConfigKeyTestEndpointLevelLoopback_get() {
    return "kConfigKeyTestEndpointLevelLoopback";
  }

  public static String kConfigKeyTestSfuAudioSourceFile_get() {
    return "kConfigKeyTestSfuAudioSourceFile";
  }

  public static String kConfigKeyUdpEchoServer_get() {
    return "kConfigKeyUdpEchoServer";
  }

  public static String kConfigKeyUdpEchoServerPort_get() {
    return "kConfigKeyUdpEchoServerPort";
  }
}
