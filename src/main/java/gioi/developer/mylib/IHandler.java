/*
 * Single-method callback for deferred main-thread work.
 */
package gioi.developer.mylib;

/**
 * Work handed to MyLibApp.handlerDoWork, run later on the main thread.
 */
public interface IHandler {
	void doWork();
}
