/*
 * GAzooThread抽象クラス
 * Runnableの仕様を定義
 */

public abstract class GAzooThread implements Runnable{
	/**
	 * Read by subclass run loops, such as Fire's while(this.State). Clearing it lets the loop
	 * finish its current pass and return.
	 */
	protected boolean State; //動作状態保持フラグ
	
	private Thread thre; //スレッドのインスタンス
	/**
	 * Set by start to the instance it runs; stop clears that instance's State.
	 */
	private GAzooThread function; //子クラスのインスタンス
	
	//入出力オブジェクト
	protected InputStream istream;
	protected OutputStream ostream;
	protected LockObject ctrl; 
	
	public GAzooThread(){
		setState(false); //初期状態は停止
	}
	
	//入出力変数を設定する
	public void setThreadParams(InputStream istream,OutputStream ostream,LockObject ctrl){
		this.istream = istream;
		this.ostream = ostream;
		this.ctrl = ctrl;
	}
	
	//動作状態の設定
	public void setState(boolean state){
		State = state;
	}
	
	//動作状態の参照
	public boolean getState(){
		return State;
	}
	
	//スレッド開始
	public void start(GAzooThread function){
		// A null argument is only logged, and no thread is created.
		if(function != null){
			//実行するスレッドを保存
			this.function = function;
			System.out.println("GAzooThread : start function @ start()");
			//実行状態を設定
			this.function.setState(true);
			
			//スレッドを生成して開始する
			thre = new Thread(this.function);
			thre.start();
		}else{
			//参照オブジェクトがnullのときはエラー
			System.out.println("GAzooThread : function is null @ start()");
		}
	}
	
	/**
	 * Only clears State and drops the Thread reference; it does not wait for run to return.
	 */
	public void stop()
	{
		if(function != null){
			System.out.println("GAzooThread : stop function @ stop()");
			function.setState(false); //動作状態を停止にする
			System.out.println("GAzooThread : dispose thread @ stop()");
			//スレッドを削除
			thre = null;
		}else{
			System.out.println("GAzooThread : function is null @ stop()");
		}
	}
	
	public Thread getThread()
	{
		return thre;
	}
	
	public GAzooThread getFunction()
	{
		return function;
	}
	
	public abstract void run();
}
