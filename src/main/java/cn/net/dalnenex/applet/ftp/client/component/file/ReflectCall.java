/*
 * Runs a named method on a target object in a new thread and makes the caller wait until it ends,
 * for at most the given number of seconds. The caller and the worker RunMethod share one lock and
 * condition. The worker stores the result or the exception and signals. callMethodSetTimeOut
 * checks the worker's flags before and after waiting, then either rethrows a stored exception or,
 * with no success recorded, interrupts the worker and throws TimeoutException. getReturn then
 * yields the stored result.
 */
package cn.net.dalnenex.applet.ftp.client.component.file;

import cn.net.dalnenex.applet.trans.client.ex.TimeoutException;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class ReflectCall<T> {
	private ReentrantLock lock = new ReentrantLock();
	private Condition isWait = lock.newCondition();
	RunMethod rm = new RunMethod();

	public T getReturn() {
		return (T) rm.getReturnObject();
	}

	public void callMethodSetTimeOut(int timeout, Object targetObject,
			String methodName,Class[] parameterTypes,Object[] values) throws TimeoutException,Exception {
		// getDeclaredMethod finds only methods declared on the target's own runtime class, so an
		// inherited method or a mismatched type list (Boolean.class is not boolean.class) fails
		// here before any thread starts.
		final Method calledmethod=targetObject.getClass().getDeclaredMethod(methodName, parameterTypes);
		Thread t = new Thread(rm);
		try {
			rm.setCalledMethod(targetObject, calledmethod, values);
			rm.setDownloadLock(lock);
			rm.setIsWait(isWait);
			t.start();
			lock.lock();
			// A call that already ended has signalled before this wait began.
			if (!rm.getStatus() && rm.getError() == null)
				isWait.await(timeout, TimeUnit.SECONDS);
			// Success is read from the flag after the wait, not from whether a signal arrived. An
			// exception inside the called method is thrown on to the caller as it is.
			if (rm.getError() != null)
				throw rm.getError();
			if (!rm.getStatus()) {
				if (t.isAlive() && !t.isInterrupted()) {
					// The worker is only interrupted; the called method keeps running unless it
					// reacts to the interrupt.
					t.interrupt();
				}
				throw new TimeoutException("ReflectCall调用"+methodName+"超时");
			}
			return;
		} finally {
			lock.unlock();
		}
	}

	final class RunMethod implements Runnable {
		private boolean isSuc = false;
		private Object[] values;
		private Object targetObject;
		private Method calledmethod;
		private ReentrantLock lock;
		private Condition isWait;
		private Object returnObject = null;
		private Exception error = null;

		public void setCalledMethod(Object targetObject,Method calledmethod,Object... values){
			this.targetObject=targetObject;
			this.calledmethod=calledmethod;
			this.values=values;
		}

		public Object getReturnObject() {
			return this.returnObject;
		}

		public boolean getStatus() {
			return isSuc;
		}
		public Exception getError() {
			return error;
		}
		public void setDownloadLock(ReentrantLock lock){
			this.lock=lock;
		}
		public void setIsWait(Condition isWait){
			this.isWait=isWait;
		}
		public void run() {
			try {
				// Method.invoke wraps an exception from the called method in
				// InvocationTargetException, and that wrapper is what error holds.
				returnObject = calledmethod.invoke(targetObject,
						values);
				isSuc = true;
				try{
				lock.lock();
				isWait.signalAll();
				}finally{
					lock.unlock();
				}
			} catch (Exception e) {
				e.printStackTrace();
				try{
				lock.lock();
				isSuc = false;
				error = e;
				isWait.signalAll();
				}finally{
					lock.unlock();
				}
			}

		}

	}
}
