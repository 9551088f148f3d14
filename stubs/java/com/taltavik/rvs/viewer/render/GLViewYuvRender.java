/*
 * Stand-in for the RVS SDK's GLViewYuvRender: the GLSurfaceView renderer of the live video. On
 * each frame it asks its RenderYUVFrame for the picture as I420 planes of the set dimension. No
 * GL runs on this host (GLSurfaceView never calls onDrawFrame), so the frames are pulled by a
 * render loop of its own instead: a daemon thread ("GLViewYuvRender") that calls onRenderData
 * every RENDER_INTERVAL_MS while a RenderYUVFrame is set and a dimension is known. The loop ends
 * when the RenderYUVFrame is set to null, or, when it is an Activity, once that Activity is
 * destroyed (as the GL thread ends with the view its activity detaches).
 */
package com.taltavik.rvs.viewer.render;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLViewYuvRender implements GLSurfaceView.Renderer
{

    private final static String TAG = "GLViewYuvRender";

    public final static long RENDER_INTERVAL_MS = 100;

    /**
     * The source of the frames: fills the three planes it is given.
     */
    public interface RenderYUVFrame
    {

        void onRenderData(byte[] y, byte[] u, byte[] v);
    }

    private RenderYUVFrame yuvDataRender;

    private byte[] yPlane, uPlane, vPlane;

    private Thread renderThread;

    /**
     * Sizes the planes: y w*h bytes, u and v one byte per 2x2 block each.
     */
    public synchronized void setVideoDimension(int width, int height)
    {
        int w = Math.max(width, 0);
        int h = Math.max(height, 0);
        int chroma = ((w + 1) / 2) * ((h + 1) / 2);
        yPlane = new byte[w * h];
        uPlane = new byte[chroma];
        vPlane = new byte[chroma];
    }

    /**
     * Sets the source of the frames and starts the render loop if it does not run; null ends it.
     */
    public synchronized void setYuvDataRender(RenderYUVFrame render)
    {
        yuvDataRender = render;
        if (render != null && renderThread == null)
        {
            renderThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    renderLoop();
                }
            }, TAG);
            renderThread.setDaemon(true);
            renderThread.start();
        }
    }

    private void renderLoop()
    {
        while (true)
        {
            RenderYUVFrame render;
            byte[] y, u, v;
            synchronized (this)
            {
                render = yuvDataRender;
                if (render == null || (render instanceof Activity && ((Activity) render).isDestroyed()))
                {
                    yuvDataRender = null;
                    renderThread = null;
                    return;
                }
                y = yPlane;
                u = uPlane;
                v = vPlane;
            }
            if (y != null)
            {
                try
                {
                    render.onRenderData(y, u, v);
                }
                catch (RuntimeException e)
                {
                    Log.e(TAG, "onRenderData failed", e);
                }
            }
            try
            {
                Thread.sleep(RENDER_INTERVAL_MS);
            }
            catch (InterruptedException e)
            {
                synchronized (this)
                {
                    renderThread = null;
                }
                return;
            }
        }
    }

    /*
     * GLSurfaceView.Renderer: never called on this host, which has no GL; the render loop above
     * takes the place of onDrawFrame.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
    }
}
