/*
 * Background thread that takes tasks from a shared blocking queue and runs each one that has not
 * started yet. quit sets a flag and interrupts the thread; only an interrupt seen while the flag
 * is set ends the loop.
 */
package com.jalvadex.appar.nato_service;

import com.jalvadex.common.utils.LogUtil;

import java.util.concurrent.BlockingQueue;

public class TaskDispatcher extends Thread {

    private BlockingQueue<Task> mQueue;
    private volatile boolean mQuit = false; //volatile保证内存可见性和禁止指令重排

    public TaskDispatcher(BlockingQueue<Task> queue) {
        mQueue = queue;
    }

    /**
     * The interrupt breaks a blocking take, and the catch block exits because mQuit is already
     * true.
     */
    public void quit(){
        mQuit = true;
        interrupt();
        //调用interrupt中断线程 会产生阻塞异常  为了重新while循环
    }

    @Override
    public void run() {
        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        while (true) {
            try {
                Task task = mQueue.take();
                //如果调用了take方法，没有拿到东西会一直陷入阻塞，等待有消息进队列
                LogUtil.d("sander", "从queue里面获取了take");
                // A task already marked running is skipped, so a task taken a second time is not
                // run again.
                if (!task.isRuning) {
                    LogUtil.d("sander", "task runing起来");
                    task.run();
                }
            } catch (InterruptedException e) {
                // We may have been interrupted because it was time to quit.
                if (mQuit) {
                    break;
                }
            }
        }
    }
}
