/*
 * Schedules file transfers on two lazily created thread pools, one for uploads and one for
 * downloads, each fed by its own unbounded deque. Callers pass a task code, which is resolved to a
 * TransferRunnable and routed by the bean's upload flag. The normal path resizes the core pool
 * from the queue length and hands the task to execute. The direct path pushes the task to the head
 * of the deque so a worker takes it next. All pool state is static and guarded by the class lock,
 * and terminateThreadPool discards it so the next submission rebuilds the pool it needs.
 */
package cn.net.dalnenex.applet.trans.client.impl.run;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.trans.client.beans.TransferStatus;
import cn.net.dalnenex.applet.trans.client.beans.TransferString;

import java.io.Serializable;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;

public class ThreadManager implements Serializable {

    private static final long serialVersionUID = 3765281030730170703L;

    /**
     * Idle threads above the core count are released after 3000 ms, since the value is passed with
     * TimeUnit.MILLISECONDS.
     */
    private static final long EXECUTOR_KEEPALIVETIME = 3 * 1000;
    /**
     * Queue-length thresholds read by the adjust methods: more than 10 waiting tasks selects
     * MAX_THREAD_NUM, fewer than 5 selects MIN_THREAD_NUM, and 5 to 10 selects NORMAL_THREAD_NUM.
     */
    private static final int MAX_QUEUE_SIZE = 10;
    private static final int MIN_QUEUE_SIZE = 5;
    private static final int MAX_THREAD_NUM = 3;
    private static final int MIN_THREAD_NUM = 2;
    private static final int NORMAL_THREAD_NUM = 3;

    /**
     * Null until initDownloadTaskPool runs and again after terminateThreadPool; each download
     * submit method calls the init method before touching it.
     */
    private static ThreadPoolExecutor downloadThreadPoolExecuter = null;

    /**
     * The same deque object is handed to the download executor, so tasks added here directly are
     * picked up by its workers; contains and remove on it depend on TransferRunnable.equals
     * comparing task codes.
     */
    private static java.util.concurrent.LinkedBlockingDeque<Runnable> downloadWorkQueue = null;

    private static ThreadPoolExecutor uploadThreadPoolExecuter = null;

    private static LinkedBlockingDeque<Runnable> uploadWorkQueue = null;


    /**
     * Runs the given runnable on a fresh standalone thread, outside both pools, and returns
     * without waiting; a null argument starts nothing and yields false.
     */
    public static boolean submitTask(final SubmitTransferTaskRunnable sttr) {
        AppletProviderFasade.out("submit thread ready to submit");
        if (null != sttr) {
            final Thread submitThread = new Thread(sttr);
            submitThread.start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the deque and executor together only when the executor is null, so repeated calls
     * reuse one pool; the class lock keeps two first submissions from building two pools.
     */
    public static synchronized void initDownloadTaskPool() {
        if (downloadThreadPoolExecuter == null) {
            downloadWorkQueue = new java.util.concurrent.LinkedBlockingDeque<Runnable>();
            downloadThreadPoolExecuter = new ThreadPoolExecutor(MIN_THREAD_NUM, MAX_THREAD_NUM, EXECUTOR_KEEPALIVETIME,
                    java.util.concurrent.TimeUnit.MILLISECONDS, downloadWorkQueue);
        }

    }

    /**
     * Upload counterpart of initDownloadTaskPool, with the same sizes and keep-alive.
     */
    public static synchronized void initUploadTaskPool() {
        if (uploadThreadPoolExecuter == null) {
            uploadWorkQueue = new java.util.concurrent.LinkedBlockingDeque<Runnable>();
            uploadThreadPoolExecuter = new ThreadPoolExecutor(MIN_THREAD_NUM, MAX_THREAD_NUM, EXECUTOR_KEEPALIVETIME,
                    java.util.concurrent.TimeUnit.MILLISECONDS, uploadWorkQueue);
        }
    }

    /**
     * Puts the task at the head of the download queue so it runs next.
     */
    public static synchronized boolean submitDirectDownloadTransferTask(final TransferRunnable run) {
        initDownloadTaskPool();

        // The contains and remove pair matches by task code, so an already queued copy of the task
        // is dropped before reinsertion and the task appears only once.
        if (downloadWorkQueue.contains(run)) {
            downloadWorkQueue.remove(run);
        }
        // Workers take from the head of the deque, so addFirst lets this task jump ahead of
        // everything queued through execute.
        downloadWorkQueue.addFirst(run);

        // Adding to the deque bypasses execute, which is what normally starts threads; prestarting
        // the core threads makes sure workers exist to pull the task, and threads already started
        // are not duplicated.
        downloadThreadPoolExecuter.prestartAllCoreThreads();

        return true;
    }

    /**
     * Puts the task at the head of the upload queue so it runs next.
     */
    public static synchronized boolean submitDirectUploadTransferTask(final TransferRunnable run) {
        initUploadTaskPool();

        if (uploadWorkQueue.contains(run)) {
            uploadWorkQueue.remove(run);
        }
        uploadWorkQueue.addFirst(run);

        uploadThreadPoolExecuter.prestartAllCoreThreads();

        return true;
    }

    /**
     * Resolves the code to a fresh runnable built from the cached bean and sends it to the head of
     * the matching queue; returns false only when no bean is cached for the code.
     */
    public static boolean submitDirectTransferTask(final String taskCode) {
        AppletProviderFasade.out(new StringBuilder("submitDirectTransferTask").append(taskCode).toString());
        final TransferRunnable run = TransferRunnable.getTransferRunnable(taskCode);
        if (null == run) {
            return false;
        } else {
            if (run.getTransferBean().isUpload()) {
                return ThreadManager.submitDirectUploadTransferTask(run);
            } else {
                return ThreadManager.submitDirectDownloadTransferTask(run);
            }
        }
    }

    /**
     * Same lookup as submitDirectTransferTask, but through the normal queued path; returns true
     * whenever a bean exists, ignoring the submit method's result.
     */
    public static boolean submitTransferTask(final String taskCode) {
        final TransferRunnable run = TransferRunnable.getTransferRunnable(taskCode);
        if (null != run) {
            if (run.getTransferBean().isUpload()) {
                ThreadManager.submitUploadTransferTask(run);
            } else {
                ThreadManager.submitDownloadTransferTask(run);
            }

            return true;
        } else {
            return false;

        }
    }

    /**
     * A queued task with status 514 that is submitted again is taken off the
     * queue and paused instead of being executed.
     */
    public static synchronized boolean submitDownloadTransferTask(final TransferRunnable run) {
        initDownloadTaskPool();
        AppletProviderFasade.out(new StringBuilder("Tasks in workQueue:").append(downloadWorkQueue.size()).toString());

        // The core size is chosen from the queue length before this task is added: for example, 11
        // waiting tasks give 3 core threads and 4 give 2.
        adjustDownloadConcurrentThreads();

        // A queued entry equal by task code is removed first. If the task is PAUSING it is marked
        // PAUSE and not resubmitted; otherwise it falls through and is executed again.
        if (downloadWorkQueue.contains(run)) {
            downloadWorkQueue.remove(run);

            if (run.getTransferStatus() == TransferStatus.PAUSING) {
                run.setTransferStatus(TransferStatus.PAUSE);
                run.setDescription(TransferString.PAUSE);
                return true;
            }
        } else if (run.getTransferStatus() == TransferStatus.PAUSING) {
            return true;
        }

        // Execute either starts a new core thread for the task or offers it to the tail of the
        // deque; the method returns true on every path.
        downloadThreadPoolExecuter.execute(run);
        return true;
    }

    /**
     * A queued task with status 514 that is submitted again is taken off the
     * queue and paused instead of being executed.
     */
    public static synchronized boolean submitUploadTransferTask(final TransferRunnable run) {
        // Upload mirror of submitDownloadTransferTask, using the upload pool and queue.
        initUploadTaskPool();
        AppletProviderFasade.out(new StringBuilder("Tasks in workQueue:").append(uploadWorkQueue.size()).toString());

        adjustUploadConcurrentThreads();

        if (uploadWorkQueue.contains(run)) {
            uploadWorkQueue.remove(run);

            if (run.getTransferStatus() == TransferStatus.PAUSING) {
                run.setTransferStatus(TransferStatus.PAUSE);
                run.setDescription(TransferString.PAUSE);
                return true;
            }
        } else if (run.getTransferStatus() == TransferStatus.PAUSING) {
            return true;
        }

        uploadThreadPoolExecuter.execute(run);
        return true;
    }

    /**
     * Sets the core pool size according to the current queue length.
     */
    private static synchronized void adjustDownloadConcurrentThreads() {
        // Because MAX_THREAD_NUM and NORMAL_THREAD_NUM are both 3, only two core sizes result: 2
        // when fewer than 5 tasks wait, and 3 otherwise. Lowering the core size lets surplus
        // threads end once they are idle.
        if (downloadWorkQueue.size() > MAX_QUEUE_SIZE) {
            downloadThreadPoolExecuter.setCorePoolSize(MAX_THREAD_NUM);
            AppletProviderFasade.out(new StringBuilder("add core thread :")
                    .append(downloadThreadPoolExecuter.getCorePoolSize()).toString());

        } else if (downloadWorkQueue.size() < MIN_QUEUE_SIZE) {
            downloadThreadPoolExecuter.setCorePoolSize(MIN_THREAD_NUM);
            AppletProviderFasade.out(new StringBuilder("min core thread :")
                    .append(downloadThreadPoolExecuter.getCorePoolSize()).toString());

        } else {
            downloadThreadPoolExecuter.setCorePoolSize(NORMAL_THREAD_NUM);
            AppletProviderFasade.out(new StringBuilder("normal core thread :")
                    .append(downloadThreadPoolExecuter.getCorePoolSize()).toString());

        }
    }

    /**
     * Sets the core pool size according to the current queue length.
     */
    private static synchronized void adjustUploadConcurrentThreads() {
        // Same thresholds and sizes as adjustDownloadConcurrentThreads, applied to the upload
        // pool.
        if (uploadWorkQueue.size() > MAX_QUEUE_SIZE) {
            uploadThreadPoolExecuter.setCorePoolSize(MAX_THREAD_NUM);
            AppletProviderFasade.out(new StringBuilder("add core thread :")
                    .append(uploadThreadPoolExecuter.getCorePoolSize()).toString());

        } else if (uploadWorkQueue.size() < MIN_QUEUE_SIZE) {
            uploadThreadPoolExecuter.setCorePoolSize(MIN_THREAD_NUM);
            AppletProviderFasade.out(new StringBuilder("min core thread :")
                    .append(uploadThreadPoolExecuter.getCorePoolSize()).toString());

        } else {
            uploadThreadPoolExecuter.setCorePoolSize(NORMAL_THREAD_NUM);
            AppletProviderFasade.out(new StringBuilder("normal core thread :")
                    .append(uploadThreadPoolExecuter.getCorePoolSize()).toString());

        }
    }

    /**
     * shutdownNow interrupts running workers and drops queued tasks; nulling the executors and
     * deques makes the next init call build new pools rather than reuse a shut-down one.
     */
    public static synchronized void terminateThreadPool() {
        if (downloadThreadPoolExecuter != null) {
            downloadThreadPoolExecuter.shutdownNow();
            downloadThreadPoolExecuter = null;

        }

        if (uploadThreadPoolExecuter != null) {
            uploadThreadPoolExecuter.shutdownNow();
            uploadThreadPoolExecuter = null;

        }

        downloadWorkQueue = null;
        uploadWorkQueue = null;

    }

}
