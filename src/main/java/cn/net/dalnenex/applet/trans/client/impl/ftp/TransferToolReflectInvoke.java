package cn.net.dalnenex.applet.trans.client.impl.ftp;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.trans.client.beans.TransferBean;
import cn.net.dalnenex.applet.trans.client.ex.CompressionLevelException;
import cn.net.dalnenex.applet.trans.client.ex.FtpErrorCode;
import cn.net.dalnenex.applet.trans.client.ex.FtpException;
import cn.net.dalnenex.applet.trans.client.ex.TimeoutException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Generic class to invoke method dynamically by passing necessary parameters.
 * User can get the return value as class referenced by generic
 * Instance of this class will maintain a separate thread to hold the timeout value for the thread
 * so it's recommended to interrupt this thread every time in case of connections in ftpClient is droped
 * caused by CalledMethod is block.
 * For this advantage is done by using self defined thread, this class can be generic not like <code>ExecutorService</code>
 * 
 */
public final class TransferToolReflectInvoke<T> {

	/**ReentrantLock used by this object as well as the return object*/
	private ReentrantLock lock;
	/**Condition belongs to same lock*/
	private Condition isWait;
	/**Milliseconds per second, used to convert the timeout*/
	private static final int SEC_MILLISEC_UNIT_1000 = 1000;
	/**Self-defined thread to run the reflection method*/
	private Thread t;
	/**The runnable method object to be run within the thread t*/
	private RunMethod rm = new RunMethod();

	/**
	 * Default construct used to initialized the field of <code>ReentrantLock</code> and <code>Condition</code>
	 */
	public TransferToolReflectInvoke() {
		lock = new ReentrantLock();
		isWait = lock.newCondition();
	}

	/**
	 * <p>Interrupts the thread running the invoked method if it is still alive</p>
	 */
	public void interruptNow() {
		if (t != null) {
			if (t.isAlive() && !t.isInterrupted()) {
				AppletProviderFasade.out("interruptNow");
				t.interrupt();
			}
		}
	}

	/**
	 * <p>
	 * Invoke method dynamically by the reflect use the specified classObject
	 * </p>
	 * <p>
	 * This method is used when there is time flow between the invoked method represented by 
	 * the argument <code>methodName</code>
	 * </p>
	 * 
	 * @param transferBean
	 *            transfer whose stalled time is checked against the timeout
	 * @param timeout
	 *            the time out value to wait when total time not increased while the invoke method
	 *            is being run
	 * @param classObject
	 *            Object that calls the invoke method specified by
	 *            <code>methodName</code>
	 * @param methodClass
	 *            class type that the above method belongs to
	 * @param methodName
	 *            method to be invoked
	 * @param parameterTypes
	 *            <code>Class[]</code> parameter types if the invoked method has
	 *            parameters to be set
	 * @param values
	 *            <code>Object[]</code> arguments values of the above invoked
	 *            method
	 * @throws TimeoutException
	 *             when the timeout value hit
	 * @throws FtpException
	 *             when the invoked method throws an exception
	 * @throws NoSuchMethodException
	 *             when method is not specificated in the class type or class
	 *             object belongs to
	 * @throws InterruptedException
	 *             if interrupted while waiting
	 * @throws CompressionLevelException
	 *             when the invoked method throws a CompressionLevelException
	 */
	public void invokeMethodSetTimeOut(TransferBean transferBean, int timeout, Object classObject,
			Class<?> methodClass, String methodName, Class<?>[] parameterTypes, Object[] values)
			throws TimeoutException, FtpException, NoSuchMethodException, InterruptedException, CompressionLevelException {
		// getMethod finds only public methods, inherited ones included; any other name or
		// signature throws NoSuchMethodException.
		Method calledmethod = methodClass.getMethod(methodName, parameterTypes);
		int timeUnit = SEC_MILLISEC_UNIT_1000;
		// The timeout is given in seconds and cast to long before multiplying, so 30 becomes 30000
		// ms without int overflow.
		long waittime = timeout * (long) timeUnit;
		// The worker thread is created only once per instance, and a Java thread can be started
		// only once, so each instance serves a single invocation.
		if (t == null) {
			t = new Thread(rm);
		}
		try {
			// The target, lock and condition are handed over before start so the worker sees them
			// when it begins running.
			rm.setInvokedMethod(classObject, calledmethod, values);
			rm.setDownloadLock(lock);
			rm.setIsWait(isWait);
			// The lock is taken before the worker starts and held across the loop: the worker can
			// record its outcome and signal only while this thread waits, so no signal is lost.
			lock.lock();
			t.start();
			while(true) {
				// Completion is read from the worker's flags after the wait rather than from the
				// await result.
				isWait.await(waittime, TimeUnit.MILLISECONDS);
				if (rm.getException() != null) {
					// A CompressionLevelException keeps its own type for the caller. Any other
					// failure is wrapped as FtpException code 3002 with the original message.
					if (rm.getException() instanceof CompressionLevelException) {
						throw new CompressionLevelException(rm.getExceptionMsg());
					}
					throw new FtpException(FtpErrorCode.FTP_FILE_UNSUCCESS, rm.getExceptionMsg());
				} else if (rm.getStatus()) {
					AppletProviderFasade.out("Reflect call thread execution done! success");
					break;
				} 
				// not finished yet, keep waiting unless the transfer has stalled too long
				else
				{
					// The limit is measured against how long the transfer has stopped moving, not
					// against the total run time. The worker is interrupted before the timeout is
					// thrown.
					if (transferBean.getEyeTransferredStopMillis() >= timeout * timeUnit) {
						if (t.isAlive() && !t.isInterrupted()) {
							AppletProviderFasade.out("Interrupt thread now!");
							t.interrupt();
						}
						throw new TimeoutException("ReflectCall" + methodName + "Timeout");
					}
					// The next wait covers only the time left. With a timeout of 30 and 12000 ms
					// stalled, it waits 18000 ms more.
					waittime = timeout * timeUnit - transferBean.getEyeTransferredStopMillis();
					// A stall that already passes the limit gives a zero wait, so the next loop
					// checks again at once.
					if (waittime < 0) {
						waittime = 0;
					}
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * <p>
	 * Invoke method dynamically by the reflect use the specified classObject
	 * </p>
	 * <p>
	 * This method is used when there is no time flow between the invoked method represented by 
	 * the argument <code>methodName</code>
	 * </p>
	 * @param timeout the time out value to wait when first time out, by seconds
	 * @param classObject {@link #invokeMethodSetTimeOut(TransferBean, int, Object, Class, String, Class[], Object[]) }
	 * @param methodClass {@link #invokeMethodSetTimeOut(TransferBean, int, Object, Class, String, Class[], Object[]) }
	 * @param methodName {@link #invokeMethodSetTimeOut(TransferBean, int, Object, Class, String, Class[], Object[]) }
	 * @param parameterTypes  {@link #invokeMethodSetTimeOut(TransferBean, int, Object, Class, String, Class[], Object[]) }
	 * @param values  {@link #invokeMethodSetTimeOut(TransferBean, int, Object, Class, String, Class[], Object[]) }
	 * @throws TimeoutException {@link #invokeMethodSetTimeOut(TransferBean, int, Object, Class, String, Class[], Object[]) }
	 * @throws FtpException {@link #invokeMethodSetTimeOut(TransferBean, int, Object, Class, String, Class[], Object[])  }
	 * @throws NoSuchMethodException {@link #invokeMethodSetTimeOut(TransferBean, int, Object, Class, String, Class[], Object[])  }
	 * @throws InterruptedException {@link #invokeMethodSetTimeOut(TransferBean, int, Object, Class, String, Class[], Object[])  }
	 * @see #invokeMethodSetTimeOut(TransferBean, int, Object, Class, String, Class[], Object[])
	 */
	public void invokeNormalSetTimeOut(int timeout, Object classObject, Class<?> methodClass, String methodName, Class<?>[] parameterTypes, Object[] values) throws TimeoutException, FtpException, NoSuchMethodException, InterruptedException {
		Method invokedMethod = methodClass.getMethod(methodName, parameterTypes);
		if (t == null) {
			t = new Thread(rm);
		}
		try {
			rm.setInvokedMethod(classObject, invokedMethod, values);
			rm.setDownloadLock(lock);
			rm.setIsWait(isWait);
			lock.lock();
			t.start();
			// There is a single wait here with no progress check, so the call has timeout seconds
			// in total.
			isWait.await(timeout, TimeUnit.SECONDS);
			if (rm.getException() != null) {
				// Only the method name goes into this message; the worker's own exception text is
				// not passed on.
				throw new FtpException(FtpErrorCode.FTP_FILE_UNSUCCESS, methodName + " Exception");
			}else {
				// Still not complete after the wait counts as a timeout, and the worker is
				// interrupted first.
				if (!rm.getStatus()) {
					if (t.isAlive() && !t.isInterrupted()) {
						AppletProviderFasade.out("Interrupt thread");
						t.interrupt();
					}
					throw new TimeoutException("ReflectCall timeout" + methodName + "超时");
				}
			}
		} finally {
			lock.unlock();
		}
	}

	/**
	 * @return the object returned by the invoked method
	 */
	@SuppressWarnings("unchecked")
	public T getReturn() {
		// The cast is unchecked, so a mismatch with T shows up as ClassCastException where the
		// caller uses the value. It stays null until the invoked method has returned a value.
		return (T) rm.getReturnObject();
	}

	
	/**
	 * This runnable is run by the worker thread. It records the outcome under the shared lock and
	 * then signals the waiting caller.
	 */
	final class RunMethod implements Runnable {
		/** The method called dynamically */
		private Method invokedMethod;
		/** this used to be passed when calling method invoke method */
		private Object classObject;
		/** isComplete status of the invoked method executed at run method */
		private boolean isComplete;
		/**
		 * used when it's necessary for invoked method to return an object
		 * within run method
		 */
		private Object returnObject;

		/**
		 * used when invoked method when call its method to run it and throws an
		 * exception in stead of been breakpoint
		 */
		private Throwable exception;
		/**
		 * used to get method exception msg of the called method
		 */
		private String exceptionMsg;
		/** values for the arguments of the invoked method */
		private Object[] values;
		/** used to notify that method has been executed */
		private ReentrantLock lock ;
		/** used to set that the thread should be waiting */
		private Condition isWait;

		/** set status and return object when running done */
		public void run() {
			try {
				// The return value is stored before taking the lock; the unlock that follows makes
				// it visible to the waiting thread.
				this.returnObject = invokedMethod.invoke(classObject, values);
				try {
					lock.lock();
					isComplete = true;
					this.exception = null;
					isWait.signalAll();
				} finally {
					lock.unlock();
				}
			} catch (Exception e) {
				try {
					lock.lock();
					// isComplete is also set on failure, so the waiting side checks the exception
					// before the status.
					this.isComplete = true;
					// The invoked method's own exception is unwrapped so the caller sees its type
					// and message rather than the reflection wrapper; a failure of the reflective
					// call itself, such as an argument that does not fit, is kept as it is.
					Throwable t = e instanceof InvocationTargetException
							? ((InvocationTargetException) e).getTargetException() : e;
					this.exception = t;
					this.exceptionMsg = t.getMessage();
					isWait.signalAll();
				} finally {
					lock.unlock();
				}
				AppletProviderFasade.err("Reflect call meet exception within run body" + e.getMessage());
			}
		}

		public void setInvokedMethod(Object classObject ,Method calledmethod, Object... values) {
			this.classObject = classObject;
			this.invokedMethod = calledmethod;
			this.values = values;
		}
		public Object getReturnObject() {
			return returnObject;
		}
		/**
		 * @return the isComplete
		 */
		public boolean getStatus() {
			return isComplete;
		}
		/** @return the exception */
		public Object getException() {
			return exception;
		}


		public String getExceptionMsg() {
			return exceptionMsg;
		}

		public void setDownloadLock(ReentrantLock lock) {
			this.lock = lock;
		}

		public void setIsWait(Condition isWait) {
			this.isWait = isWait;
		}
	}
}
