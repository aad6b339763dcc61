/*
 * Background thread that takes tasks from a shared blocking queue one at a time and runs them on
 * itself until quit is called.
 */
package com.example.playback.playback.service;

import com.jalvadex.common.utils.LogUtil;

import java.util.concurrent.BlockingQueue;

public class TaskDispatcher extends Thread {
    private BlockingQueue<Task> mQueue;
    private volatile boolean mQuit = false;

    public TaskDispatcher(BlockingQueue<Task> queue) {
        mQueue = queue;
    }


    public void quit() {
        mQuit = true;
        interrupt(); // 保证 不是阻塞状态中...
    }

    @Override
    public void run() {

        // 调低线程执行的优先级,对UI优化有一定帮助
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            try {

                Task task = mQueue.take();
                // 是否已经在运行
                LogUtil.d("sander", "从queue里面获取了take");
                // isRuning is set by Task.run, so a task that has already run is skipped if it is
                // queued again.
                if (!task.isRuning) {
                    LogUtil.d("sander", "task runing起来");
                    task.run();
                }

            } catch (InterruptedException e) {
                // An interrupt without quit is ignored, and the loop goes back to waiting on take.
                if (mQuit) return;
            }
        }
    }
}
