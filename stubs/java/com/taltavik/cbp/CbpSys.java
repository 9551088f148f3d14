/*
 * Stand-in for the RVS SDK's CbpSys: the CBP message loop. One thread ("CbpSys-MsgLoop") takes
 * the messages the modules post, in the order posted, and hands each to every callback
 * registered for the message's source pid.
 */
package com.taltavik.cbp;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public final class CbpSys
{

    private final static String TAG = "CbpSys";

    private static final Map<Integer, List<CbpSysCb>> callbacks =
            new ConcurrentHashMap<Integer, List<CbpSysCb>>();

    private static BlockingQueue<CbpMessage> queue;

    private static Thread loopThread;

    private CbpSys()
    {
    }

    /**
     * Starts the loop thread; 0 when it runs (also when it already ran).
     */
    public static synchronized int initMsgLoop()
    {
        if (loopThread != null)
        {
            return 0;
        }
        final BlockingQueue<CbpMessage> q = new LinkedBlockingQueue<CbpMessage>();
        queue = q;
        loopThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                loop(q);
            }
        }, "CbpSys-MsgLoop");
        loopThread.setDaemon(true);
        loopThread.start();
        return 0;
    }

    /**
     * Stops the loop thread. Messages not yet delivered are dropped, and so are the callbacks
     * still registered.
     */
    public static void destroyMsgLoop()
    {
        Thread t;
        synchronized (CbpSys.class)
        {
            t = loopThread;
            loopThread = null;
            queue = null;
            callbacks.clear();
        }
        if (t != null)
        {
            t.interrupt();
            if (t != Thread.currentThread())
            {
                try
                {
                    t.join(1000);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * A callback is registered once per pid; 0 when registered, -1 for a null callback.
     */
    public static synchronized int registerCallBack(int pid, CbpSysCb cb)
    {
        if (cb == null)
        {
            return -1;
        }
        List<CbpSysCb> list = callbacks.get(pid);
        if (list == null)
        {
            list = new CopyOnWriteArrayList<CbpSysCb>();
            callbacks.put(pid, list);
        }
        if (!list.contains(cb))
        {
            list.add(cb);
        }
        return 0;
    }

    /**
     * 0 when the callback was registered for the pid, -1 otherwise.
     */
    public static synchronized int unregisterCallBack(int pid, CbpSysCb cb)
    {
        List<CbpSysCb> list = callbacks.get(pid);
        return list != null && list.remove(cb) ? 0 : -1;
    }

    /**
     * Queues a message for the loop thread; 0 when queued, -1 when the loop does not run.
     */
    public static synchronized int sendMsg(CbpMessage msg)
    {
        if (queue == null || msg == null)
        {
            return -1;
        }
        queue.add(msg);
        return 0;
    }

    private static void loop(BlockingQueue<CbpMessage> q)
    {
        while (true)
        {
            CbpMessage msg;
            try
            {
                msg = q.take();
            }
            catch (InterruptedException e)
            {
                return;
            }
            synchronized (CbpSys.class)
            {
                // A message taken just before destroyMsgLoop is not delivered.
                if (queue != q)
                {
                    return;
                }
            }
            List<CbpSysCb> list = callbacks.get(msg.getSrcPid());
            if (list == null)
            {
                continue;
            }
            for (CbpSysCb cb : list)
            {
                try
                {
                    cb.onRecvMsg(msg);
                }
                catch (RuntimeException e)
                {
                    // A failing receiver must not end the loop for everyone else.
                    Log.e(TAG, "callback failed on " + msg, e);
                }
            }
        }
    }
}
