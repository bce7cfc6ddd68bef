/*
 * Two-method callback contract used by doBackGround.
 */
package gioi.developer.mylib;

/**
 * Work for doBackGround: onDoBackGround runs on a background thread, then onComplelted on the
 * main thread.
 */
public interface IDoBackGround {
	void onDoBackGround(boolean isCancelled);

	void onComplelted();
}
