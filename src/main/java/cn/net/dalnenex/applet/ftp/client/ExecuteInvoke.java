/*
 * Serves a line-based request loop on standard input. A background thread reads each line, and a
 * cached thread pool parses the line into a Request, calls the named public method on the
 * initiated applet through reflection, and prints a Response as XML to standard output. Requests
 * run concurrently, so responses can print in a different order than their lines arrived; the
 * echoed handler, method and parameters let the caller match them up.
 */
package cn.net.dalnenex.applet.ftp.client;

import cn.net.dalnenex.applet.trans.client.communication.Request;
import cn.net.dalnenex.applet.trans.client.communication.Response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JFrame;

public class ExecuteInvoke{
	private final static String STARTMONITOR = "start monitor successfully!";
	public static void printOutResponse(Response response) {
		System.out.println(response.toXml());
	}
	public static void startExecuteMonitor(final JFrame windowFrame) {
		Thread t = new Thread() {
			// The pool is cached, so a slow applet method does not hold up the calls for later
			// lines.
			ExecutorService processExecutor = Executors.newCachedThreadPool();
			public void run() {
				InputStreamReader is = new InputStreamReader(System.in);
				BufferedReader br = new BufferedReader(is);
				System.out.println(STARTMONITOR);
				String message = null;
				try {
					// Reading stops at end of input, when readLine returns null. Each line is
					// handed off at once, so the loop never waits on a call.
					while ((message = br.readLine()) != null) {
						processRequest(message);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	
			private void processRequest(final String message) {
				processExecutor.submit(new Runnable() {
					@Override
					public void run() {
						Request request = Request.toInstance(message, Request.class);
						if (request != null) {
							String method = request.getMethod();
							String parameters = request.getParameters();
							String result = null;
							Response response = new Response();
							try {
								// Parameters are split on the literal "||", so "a||b" becomes two
								// String arguments. An empty string means a call with no
								// arguments, not one empty argument.
								if (parameters.length() == 0) {
									result = invokeAppletMethod(method, new String[] {});
								} else {
									result = invokeAppletMethod(method, parameters
											.split("\\|\\|"));
								}
								response.setSuccess(result);
							} catch (Throwable e) {
								// A failing applet method arrives wrapped by reflection, and the wrapper has no message.
								response.setError((e instanceof InvocationTargetException ? e.getCause() : e).getMessage());
							}
							response.setHandler(request.getHandler());
							response.setMethod(method);
							response.setParameters(parameters);
							printOutResponse(response);
						}
					}
				});
			}};
		t.start();
	}
    
	public static String invokeAppletMethod(String method, Object[] params) throws Exception  {
		// Every argument is typed String, so method "list" with two params resolves
		// list(String,String). getMethod finds only public methods, including inherited ones, and
		// a null result becomes "".
		Class[] types = new Class[params.length];
		Arrays.fill(types, String.class);
		try {
			Method m = FtpClientApplet.getInitiatedApplet().getClass().getMethod(method, types);
			Object resultObj = m.invoke(FtpClientApplet.getInitiatedApplet(), params);
			if (resultObj == null)
			return "";
			else
			return String.valueOf(resultObj);
		} catch (Exception e) {
			throw e;
		}
	}
}
