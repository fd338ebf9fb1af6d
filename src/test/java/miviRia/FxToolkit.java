package miviRia;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.application.Platform;

/** Starts the JavaFX toolkit once for all tests and runs work on its thread. */
public class FxToolkit {
	private static boolean started;

	public static synchronized void start() {
		if (!started) {
			// The guard keeps startup from being called twice.
			Platform.startup(() -> { });
			// The toolkit must stay up when a test's window closes.
			Platform.setImplicitExit(false);
			started = true;
		}
	}

	public static <T> T onFx(Supplier<T> work) throws Exception {
		start();
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(work.get());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		// A stuck FX thread fails the test instead of hanging it.
		return result.get(20, TimeUnit.SECONDS);
	}

	/** waits, letting the toolkit lay out and run what it has queued, until the condition holds on its thread */
	public static void waitFor(Supplier<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// The condition is read on the FX thread; the sleep lets the toolkit lay out and run its
		// queue.
		while (!onFx(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
