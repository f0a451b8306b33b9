/**
 * Lets worker threads block until released: lock() counts the caller in n and waits on this
 * object. unlockOne() wakes one waiter and decrements n, and unlockAll() wakes all waiters and
 * resets n; both do nothing when n is 0.
 */
public class LockObject{
	private int n; //Lockの回数を記憶する

	public LockObject() {
		System.out.println("LockObject : make ctrl @ LockObject()");
		n = 0;
	}

	public synchronized void lock() { //ロックをフラグnに加える
		try {
			n++;	//nに１増やす⇔unLockについては１減らす
			wait(); //Lock時のみ,待ち状態をつくる
		} catch (Exception e) {
			System.out.println ( e );
		}
	}
	public synchronized void unlockAll() { //全部のロックを外す
		if (n == 0) return;//何もLockがなければなにもしない
		try {
			notifyAll();//Lockをすべて外す
			n = 0;//カウントをリセット
		} catch (Exception e) {
			System.out.println ( e );
		}
	}
	public synchronized void unlockOne() {//ロックを１つ外す
		if (n == 0) return;
		try {
			notify();
			n--;
		} catch (Exception e) {
			System.out.println ( e );
		}
	}
	public int getLockedNum(){ //lockされた回数を返す
		return n;
	}
}
