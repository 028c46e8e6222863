/*
 * Starts PromoApiServer once per JVM, from a static block, with the folders given by the api.dir
 * and api.data system properties. A start failure becomes an ExceptionInInitializerError, which
 * fails every test class that uses this runner. finishTasks lets a test wait for AsyncTask work
 * and its UI callbacks without real waiting in the UI.
 */
package pl.wm.orientacja;

import android.os.AsyncTask;
import android.os.Looper;

import java.nio.file.Paths;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import pl.wm.api.PromoApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs every test against the API stand-in, started once in this JVM, with the app's own
 * org.apache.http (httpclient 4.5) instead of the stripped copy inside android-all.
 */
public class OrientacjaTestRunner extends RobolectricTestRunner {

	static {
		try {
			// An unset property makes Paths.get throw here, which the catch below turns into the
			// initializer error.
			PromoApiServer.start(Paths.get(System.getProperty("api.dir")), Paths.get(System.getProperty("api.data")));
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public OrientacjaTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The org.apache.http classes are then loaded from the normal classpath without
		// Robolectric's instrumentation.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}

	/**
	 * Waits until every AsyncTask started so far has run, then runs what they posted to the UI.
	 */
	public static void finishTasks() throws Exception {
		// Two rounds, because a task's UI callback may start another task; the second round waits
		// for that one, but a longer chain is not waited for.
		for (int i = 0; i < 2; i++) {
			FutureTask<Void> marker = new FutureTask<Void>(new Runnable() {
				@Override
				public void run() {
				}
			}, null);
			// The serial executor runs tasks one at a time in order, so this empty marker finishes
			// only after every task queued on it before.
			AsyncTask.SERIAL_EXECUTOR.execute(marker);
			// Waits at most 30 s and throws TimeoutException if the tasks take longer.
			marker.get(30, TimeUnit.SECONDS);
			// Runs what the finished tasks posted to the main looper, such as onPostExecute.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
