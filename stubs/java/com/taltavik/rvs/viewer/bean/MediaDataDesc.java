/*
 * Stand-in for the RVS SDK's MediaDataDesc: the description of a media stream (video size, audio
 * type and sample rate).
 */
package com.taltavik.rvs.viewer.bean;

public class MediaDataDesc
{

    private final int videoWidth;

    private final int videoHeight;

    private final int audioType;

    private final int sampRate;

    public MediaDataDesc(int videoWidth, int videoHeight, int audioType, int sampRate)
    {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.audioType = audioType;
        this.sampRate = sampRate;
    }

    public int getVideoWidth()
    {
        return videoWidth;
    }

    public int getVideoHeight()
    {
        return videoHeight;
    }

    public int getAudioType()
    {
        return audioType;
    }

    public int getSampRate()
    {
        return sampRate;
    }
}
