/*
 * Stand-in for the RVS SDK's Media: the viewer's media streams. Here a stream is a camera
 * device stand-in's show (com.tutk.IOTC.CameraDevice): when a device's show starts on a
 * channel, a stream is CREATED for it, and DESTROYED when the show stops. Its video is the
 * device's current frame, decoded to I420 (BT.601) on request. Stream states reach the
 * MediaStreamStateCallback on the CBP message loop's thread (messages from pid 17).
 */
package com.taltavik.rvs.viewer;

import android.graphics.Bitmap;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.cbp.CbpSysCb;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.callback.MediaStreamStateCallback;
import com.taltavik.rvs.viewer.constant.MediaStreamState;
import com.tutk.IOTC.CameraDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Media
{

    /** Source pid of the media module's messages. */
    public final static int MEDIA_PID = 17;

    private final static int MSG_STREAM_STATE = 0;

    /** Audio of the device stand-ins: 16-bit mono PCM at 8 kHz. */
    public final static int AUDIO_TYPE_PCM = 1;

    public final static int AUDIO_SAMPLE_RATE = 8000;

    private static class Stream
    {
        final CameraDevice device;

        final int channel;

        boolean open = true;

        Stream(CameraDevice device, int channel)
        {
            this.device = device;
            this.channel = channel;
        }

        boolean isOf(CameraDevice d, int ch)
        {
            return open && channel == ch && device.getUid().equalsIgnoreCase(d.getUid());
        }
    }

    private final Map<Long, Stream> streams = new HashMap<Long, Stream>();

    /** decoder id -> {audio type, sample rate} */
    private final Map<Long, int[]> decoders = new HashMap<Long, int[]>();

    private long nextStreamId = 1;

    private long nextDecoderId = 1;

    private boolean showListening;

    private volatile MediaStreamStateCallback mediaStreamStateCallback;

    private final CameraDevice.ShowListener showListener = new CameraDevice.ShowListener()
    {
        @Override
        public void onShowStarted(CameraDevice d, int channel)
        {
            List<Long> closed = closeStreams(d, channel);
            long streamId;
            synchronized (Media.this)
            {
                streamId = nextStreamId++;
                streams.put(streamId, new Stream(d, channel));
            }
            for (long id : closed)
            {
                postState(id, MediaStreamState.DESTROYED);
            }
            postState(streamId, MediaStreamState.CREATED);
        }

        @Override
        public void onShowStopped(CameraDevice d, int channel)
        {
            for (long id : closeStreams(d, channel))
            {
                postState(id, MediaStreamState.DESTROYED);
            }
        }
    };

    private final CbpSysCb receiver = new CbpSysCb()
    {
        @Override
        public int onRecvMsg(CbpMessage msg)
        {
            MediaStreamStateCallback cb = mediaStreamStateCallback;
            if (cb != null && msg.getMsgID() == MSG_STREAM_STATE)
            {
                cb.onMediaStreamState(msg.getXXLSIZE(0, 0),
                        MediaStreamState.values()[msg.getUI(1, 0)]);
            }
            return 0;
        }
    };

    /**
     * From now on every device show that starts makes a stream.
     */
    public synchronized boolean init()
    {
        CbpSys.registerCallBack(MEDIA_PID, receiver);
        if (!showListening)
        {
            CameraDevice.addShowListener(showListener);
            showListening = true;
        }
        return true;
    }

    public synchronized void destroy()
    {
        if (showListening)
        {
            CameraDevice.removeShowListener(showListener);
            showListening = false;
        }
        CbpSys.unregisterCallBack(MEDIA_PID, receiver);
        streams.clear();
        decoders.clear();
    }

    public void setMediaStreamStateCallback(MediaStreamStateCallback callback)
    {
        this.mediaStreamStateCallback = callback;
    }

    /**
     * The stream's video size (its device's frame size) and audio format; null for an id that
     * never named a stream. A destroyed stream keeps its description.
     */
    public MediaDataDesc getStreamDesc(long streamId)
    {
        Stream stream;
        synchronized (this)
        {
            stream = streams.get(streamId);
        }
        if (stream == null)
        {
            return null;
        }
        return new MediaDataDesc(stream.device.getFrameWidth(), stream.device.getFrameHeight(),
                AUDIO_TYPE_PCM, AUDIO_SAMPLE_RATE);
    }

    /**
     * A new decoder for that audio format; its id (from 1 on).
     */
    public synchronized long initAVDecoder(int audioType, int sampRate)
    {
        long decoderId = nextDecoderId++;
        decoders.put(decoderId, new int[] { audioType, sampRate });
        return decoderId;
    }

    /**
     * Fills y, u and v with the stream's current frame in I420 (BT.601, video range): y one
     * byte per pixel, u and v one per 2x2 block, rows of the frame's width; whatever does not fit
     * the arrays is left out. 0 when filled, -1 when the stream is unknown or destroyed, -2 for an
     * unknown decoder, -3 when the device gives no frame.
     */
    public int getVideoDecodedData(long streamId, long decoderId, byte[] y, byte[] u, byte[] v)
    {
        Stream stream;
        synchronized (this)
        {
            stream = streams.get(streamId);
            if (stream == null || !stream.open)
            {
                return -1;
            }
            if (!decoders.containsKey(decoderId))
            {
                return -2;
            }
        }
        Bitmap frame = stream.device.drawFrame();
        if (frame == null)
        {
            return -3;
        }
        toI420(frame, y, u, v);
        return 0;
    }

    private synchronized List<Long> closeStreams(CameraDevice d, int channel)
    {
        List<Long> closed = new ArrayList<Long>();
        for (Map.Entry<Long, Stream> e : streams.entrySet())
        {
            if (e.getValue().isOf(d, channel))
            {
                e.getValue().open = false;
                closed.add(e.getKey());
            }
        }
        return closed;
    }

    private static void postState(long streamId, MediaStreamState state)
    {
        CbpMessage msg = new CbpMessage(MEDIA_PID, MSG_STREAM_STATE);
        msg.setXXLSIZE(0, streamId);
        msg.setUI(1, state.ordinal());
        CbpSys.sendMsg(msg);
    }

    private static void toI420(Bitmap frame, byte[] y, byte[] u, byte[] v)
    {
        int w = frame.getWidth();
        int h = frame.getHeight();
        int[] argb = new int[w * h];
        frame.getPixels(argb, 0, w, 0, 0, w, h);

        int n = Math.min(y.length, w * h);
        for (int i = 0; i < n; i++)
        {
            int c = argb[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            y[i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
        }

        int cw = (w + 1) / 2;
        int ch = (h + 1) / 2;
        for (int row = 0; row < ch; row++)
        {
            for (int col = 0; col < cw; col++)
            {
                int index = row * cw + col;
                if (index >= u.length && index >= v.length)
                {
                    return;
                }
                // The chroma of a 2x2 block is taken from the block's mean colour.
                int r = 0, g = 0, b = 0, count = 0;
                for (int dy = 0; dy < 2 && row * 2 + dy < h; dy++)
                {
                    for (int dx = 0; dx < 2 && col * 2 + dx < w; dx++)
                    {
                        int c = argb[(row * 2 + dy) * w + col * 2 + dx];
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        count++;
                    }
                }
                r /= count;
                g /= count;
                b /= count;
                if (index < u.length)
                {
                    u[index] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
                if (index < v.length)
                {
                    v[index] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }
}
