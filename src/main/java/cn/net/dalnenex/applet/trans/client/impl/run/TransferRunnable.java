/*
 * Wraps one cached transfer bean and its task code as a Runnable for the thread pools, and runs
 * the transfer step that the bean's current status calls for. Instances are made only through the
 * two static factories, which return null when there is no bean. Equality and hashing use the task
 * code alone, so a new wrapper for the same task matches one already sitting in a queue. After the
 * status switch, whether it succeeded or failed, the popup menu status is updated from the bean.
 */
package cn.net.dalnenex.applet.trans.client.impl.run;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.trans.client.beans.TransferBean;
import cn.net.dalnenex.applet.trans.client.beans.TransferStatus;
import cn.net.dalnenex.applet.trans.client.beans.TransferString;
import cn.net.dalnenex.applet.trans.client.cache.TransferTaskCache;
import cn.net.dalnenex.applet.trans.client.impl.ftp.TransferTool;

public class TransferRunnable implements Runnable {

    /**
     * The identity of the wrapper: equals and hashCode read only this field and dereference it, so
     * it must not be null.
     */
    private String taskCode = "";

    private TransferBean transferBean;

    private TransferRunnable(final TransferBean tb, final String taskCode) {
        super();
        this.transferBean = tb;
        this.taskCode = taskCode;

    }

    /**
     * Looks the bean up in TransferTaskCache on each call and builds a new wrapper; returns null
     * when the cache has no bean for the code.
     */
    public static TransferRunnable getTransferRunnable(final String taskCode) {
        final TransferBean tb = TransferTaskCache.getTransferBean(taskCode);
        if (null == tb) {
            return null;
        } else {
            return new TransferRunnable(tb, taskCode);
        }
    }

    public TransferBean getTransferBean() {
        return this.transferBean;
    }

    /**
     * Uses the bean's task key as the task code; a null bean gives null.
     */
    public static TransferRunnable getTransferRunnable(final TransferBean tb) {
        if (null == tb) {
            return null;
        } else {
            return new TransferRunnable(tb, tb.getTaskKey());
        }
    }

    @Override
    public boolean equals(final Object o) {
        // Two wrappers around different bean objects are still equal when their task codes match,
        // which is what lets ThreadManager find and remove a queued copy.
        if (o instanceof TransferRunnable) {
            return taskCode.equals(((TransferRunnable) o).taskCode);
        } else {
            return false;
        }
    }

    /**
     * @return the taskCode
     */
    public String getTaskCode() {
        return taskCode;
    }

    public int getTransferStatus() {
        return transferBean.getTransferStatus();
    }

    @Override
    public int hashCode() {
        return this.taskCode.hashCode();
    }

    /*
     * Starts or continues the transfer according to the bean's current status.
     */
    @Override
    public void run() {
        AppletProviderFasade.out("thread start to run");
        try {
            // The status is read once at the start. The branches that transfer set a fixed start
            // status and a running description before calling TransferTool.transferFile, which
            // runs on this pool thread.
            switch (transferBean.getTransferStatus()) {
                case TransferStatus.WAITING:// waiting

                    // WAITING is moved to TRANSFERRING before the transfer begins, unlike the
                    // TRANSFERRING and RETRANSFER branches, which leave the status as it is.
                    transferBean.setTransferStatus(TransferStatus.TRANSFERRING);
                    transferBean.setDescription(TransferString.FTP_SERVER_COMMAND_RUNNING);

                    new TransferTool().transferFile(transferBean);

                    AppletProviderFasade.err("start re waiting");
                    break;

                case TransferStatus.PAUSE:// paused, nothing is transferred

                    // A paused task only records PAUSE as the start status and zeroes the rate.
                    transferBean.setFixStartTransferStatus(TransferStatus.PAUSE);
                    transferBean.setRate(0);
                    break;

                case TransferStatus.RESUME:// resume

                    transferBean.setFixStartTransferStatus(TransferStatus.TRANSFERRING);
                    transferBean.setTransferStatus(TransferStatus.TRANSFERRING);
                    transferBean.setDescription(TransferString.FTP_SERVER_COMMAND_RUNNING);

                    new TransferTool().transferFile(transferBean);

                    AppletProviderFasade.err("start re RESUME");
                    break;

                // Cancelling also goes through transferFile, with CANCELLING recorded as the start
                // status.
                case TransferStatus.CANCELLING:
                    transferBean.setFixStartTransferStatus(TransferStatus.CANCELLING);
                    transferBean.setDescription(TransferString.FTP_SERVER_COMMAND_RUNNING);

                    new TransferTool().transferFile(transferBean);

                    break;

                case TransferStatus.TRANSFERRING:// transferring
                    transferBean.setFixStartTransferStatus(TransferStatus.TRANSFERRING);

                    transferBean.setDescription(TransferString.FTP_SERVER_COMMAND_RUNNING);

                    new TransferTool().transferFile(transferBean);

                    AppletProviderFasade.err("start TRANSFERRING");
                    break;

                case TransferStatus.RETRANSFER:// re-transferring
                    transferBean.setFixStartTransferStatus(TransferStatus.RETRANSFER);
                    transferBean.setDescription(TransferString.FTP_SERVER_COMMAND_RUNNING);

                    new TransferTool().transferFile(transferBean);

                    AppletProviderFasade.err("start re Re_TRANSFERRING");
                    break;

                // Any other status starts nothing and only zeroes the rate, leaving the status
                // unchanged.
                default:
                    AppletProviderFasade.err("unknown transfer status");
                    transferBean.setRate(0);
                    break;
            }

        } catch (final Exception ex) {
            // Any exception from a branch marks the task FAILED; a null exception message yields a
            // description ending in ": null" through string concatenation.
            transferBean.setTransferStatus(TransferStatus.FAILED);
            transferBean.setDescription(TransferString.FAILED + ": " + ex.getMessage());
            AppletProviderFasade.err(ex.getMessage());
        }
        // Reached after a normal finish or a caught exception, so the menu reflects the final
        // status either way.
        AppletProviderFasade.updateMainPanelPopupMenuStatus(transferBean);
        AppletProviderFasade.err("the transfer runnable is over normally");
    }

    /**
     * Both setters write straight through to the wrapped bean, which is how ThreadManager changes
     * a task's status through the runnable it holds.
     */
    public void setDescription(final String description) {
        transferBean.setDescription(description);
    }

    public void setTransferStatus(final int transferStatus) {
        transferBean.setTransferStatus(transferStatus);
    }
}
