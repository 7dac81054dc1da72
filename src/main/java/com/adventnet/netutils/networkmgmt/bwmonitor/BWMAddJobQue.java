package com.adventnet.netutils.networkmgmt.bwmonitor;

import com.adventnet.netutils.fw.threadpool.TaskRunnable;
import com.adventnet.netutils.fw.threadpool.ThreadPool;
import com.adventnet.netutils.fw.util.CommonUtil;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Queue of bandwidth monitor jobs, handed one by one to the "BWM" thread pool.
 * Jobs must be {@link TaskRunnable} instances.
 */
public class BWMAddJobQue implements Runnable{

    private Thread queThread=null;
    private boolean runQue=true;

    private static BWMAddJobQue instance=null;
    private static Logger logger=Logger.getLogger(BWMAddJobQue.class.getName());
    private Logger bwLogger = Logger.getLogger("Bandwidth_Monitor_Logger");

    /**
     * The queue thread starts as soon as the single instance is built. It is a daemon, so it does
     * not keep the JVM alive.
     */
    private BWMAddJobQue(){ // Constructor/
        queThread=new Thread(this);
        queThread.setDaemon(true);
        queThread.start();
    }
    /**
     * Gets the que instance .
     */
    public synchronized static BWMAddJobQue getInstance(){
        // The method is synchronized, so at most one instance, and one queue thread, is ever
        // created.
        if(instance==null){
            instance=new BWMAddJobQue();
        }
        return instance;
    }
    /**
     * Waits until the queue is drained, then stops the queue thread.
     */
    public void waitTillCompletion()
    {
        try
        {
            // This waits while jobs are pending. The queue thread wakes it with notifyAll when it
            // finds the queue empty; the notify of an addJob only makes it check again. "Drained"
            // means every job has been handed to the pool, not that the jobs have finished.
            synchronized(que)
            {
                while(que.size() > 0)
                {
                    logger.log(Level.FINE," waiting while shut down .. "+System.currentTimeMillis());
                    que.wait();
                }
            }
            // This is cleared before the notify below, so the woken queue thread ends the loop on
            // its next check.
            runQue = false;

            synchronized(que)
            {
                logger.log(Level.FINE," finalizer notifying  .. "+System.currentTimeMillis());
                que.notifyAll();
            }
        }
        catch(Exception e)
        {
            logger.log(Level.INFO,"Exception while stoopping que thread -->{0}", e);
        }
    }

    /**
     * Jobs are added at the head and removed from the tail, so they run in the order they were
     * added.
     */
    private LinkedList que = new LinkedList();

    /**
     * run method based on the jobs availbale in que thread t starts the threadpool and execute it.
     */
    @Override
    public void run()
    {
        while(runQue)
        {
            TaskRunnable task=null;
            ThreadPool threadPool = null;
            try
            {
                logger.log(Level.INFO,"BWMAddJobQue run()  before synchronized  spm que size is {0} ",que.size());
                bwLogger.log(Level.WARNING,"BandwidthMonitor BWM == BWMAddJobQue run()  before synchronized  spm que size is {0} "+que.size());
                synchronized(que)
                {
                    if(que.size() == 0)
                    {
                        // An empty queue is the signal that releases a caller blocked in
                        // waitTillCompletion.
                        que.notifyAll();
                        logger.log(Level.FINE,"BWM waiting .. "+System.currentTimeMillis());
                        bwLogger.log(Level.WARNING,"BandwidthMonitor jobQue  BWM == BWM waiting .. "+System.currentTimeMillis());
                        // An addJob call or waitTillCompletion wakes this. After the shutdown
                        // notify the queue is still empty, so removeLast throws
                        // NoSuchElementException. The catch below logs it and the loop then ends
                        // on the cleared flag.
                        que.wait();
                        logger.log(Level.FINE,"BWM Resuming .. "+System.currentTimeMillis());
                        bwLogger.log(Level.WARNING,"BandwidthMonitor jobQue BWM == BWM Resuming .. "+System.currentTimeMillis());
                    }
                    logger.log(Level.INFO,"BWM Que size  {0}",que.size());
                    task = (TaskRunnable)que.removeLast();
                    threadPool = CommonUtil.getThreadPoolByName("BWM");
                    // The "BWM" pool is started lazily, under the queue lock, when the first job
                    // is taken.
                    if(!threadPool.isThreadPoolStarted()) // Start Thread Pool if not already started
                    {
                        bwLogger.log(Level.WARNING,"BandwidthMonitor jobQue BWM == thread started");
                        threadPool.startThreadPool();
                    }
                }
                logger.log(Level.INFO,"BWMAddJobQue run()  After synchronized  BWM que size is {0} ",que.size());
                if(task != null)
                {
                    bwLogger.log(Level.WARNING,"BandwidthMonitor jobQue BWM == thread called");
                    // This runs outside the lock, so addJob is not blocked while the pool accepts
                    // the task.
                    threadPool.execute(task);
                }

            } catch(Exception e) {
                logger.log(Level.WARNING,"Exception while persisting IPData-->{0} " ,e);
            }
        }
    }

    /**
     * add the task into que
     */
    public void addJob(TaskRunnable task) throws Exception {
        synchronized(que) {
            bwLogger.log(Level.WARNING,"BandwidthMonitor BWM == addJob method called ...");
            // Adding at the head pairs with removeLast in run, which keeps the order first in,
            // first out.
            que.addFirst(task); 
            logger.log(Level.INFO,"addJob BWM que size is {0} ",que.size());
            que.notifyAll();
            bwLogger.log(Level.WARNING,"BWMAddJobQue:: job added & notified {0}",task);
        }
    }
}
