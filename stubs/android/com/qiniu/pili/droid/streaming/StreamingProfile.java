// Stand-in for Qiniu streaming's StreamingProfile; not the real SDK: holds the settings.
package com.qiniu.pili.droid.streaming;

public class StreamingProfile {
    public enum EncoderRCModes {
        QUALITY_PRIORITY, BITRATE_PRIORITY
    }

    public static class StreamStatus {
    }

    private int videoQuality;
    private int audioQuality;
    private int encodingSizeLevel;
    private EncoderRCModes encoderRCMode = EncoderRCModes.QUALITY_PRIORITY;
    private String publishUrl;

    public StreamingProfile setVideoQuality(int videoQuality) {
        this.videoQuality = videoQuality;
        return this;
    }

    public StreamingProfile setAudioQuality(int audioQuality) {
        this.audioQuality = audioQuality;
        return this;
    }

    public StreamingProfile setEncodingSizeLevel(int encodingSizeLevel) {
        this.encodingSizeLevel = encodingSizeLevel;
        return this;
    }

    public StreamingProfile setEncoderRCMode(EncoderRCModes encoderRCMode) {
        this.encoderRCMode = encoderRCMode;
        return this;
    }

    /**
     * Any string is stored unchecked, and no exception is declared; the Qiniu SDK's setPublishUrl
     * declares URISyntaxException for a malformed URL, so callers there must catch it.
     */
    public StreamingProfile setPublishUrl(String publishUrl) {
        this.publishUrl = publishUrl;
        return this;
    }

    public String getPublishUrl() {
        return publishUrl;
    }
}
