/*
 * Starts the camera effects application and switches between effects. main shows a splash frame,
 * creates the OutputStream, LockObject and InputStream shared by every effect thread, and opens
 * the Screen. It then retries grab() until it succeeds and starts a 10 ms Swing timer that keeps
 * calling ctrl.unlockAll(). The controller panel's two combo boxes choose an effect by name, and
 * its two buttons save or print through ostream. A choice runs switchFunction, which stops the
 * current GAzooThread and starts a new one on the same streams and lock, while the static State
 * flag makes events be ignored until main finishes setup.
 */
import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

/*
 * モードの変更を行う
 */

public class GAzoo extends JPanel implements ActionListener{
	private static final long serialVersionUID = 1L;
	
	//JFrameの大きさ
	public static final int WIDTH = 320;
	public static final int HEIGHT = 240;

	/**
	 * Created once in main and handed to each effect thread through setThreadParams.
	 */
	private static InputStream istream;
	private static OutputStream ostream;
	private static LockObject ctrl;
	/**
	 * Period of unlockTimer in milliseconds; each tick calls ctrl.unlockAll().
	 */
	private static final int INTERVAL = 10;//タイマーの間隔

	/**
	 * Stays false until the end of main, so actionPerformed ignores any event raised while the
	 * widgets are being built.
	 */
	private static boolean State; //動作状態

	private static Timer unlockTimer;//10msごとに動作させるタイマー

	/**
	 * The running effect; switchFunction calls stop() on it before replacing it.
	 */
	private static GAzooThread function;//機能スレッドの参照

	//コンボボックス
	private static JComboBox combo_general;
	private static JComboBox combo_entertainment;

	//ボタン
	private static JButton button_save;
	private static JButton button_save2;
	private static JLabel message_label;//アプリの状態を表示するラべる
	private static Screen screen;

	/**
	 * Passed unchanged to ostream.saveImage by the screenshot button.
	 */
	private static final int SAVEMODE = 2;//画像を保存する方式を選択する。

	//タイトル画面の画像パス
	private static final String IMAGEPATH = "./Data/GAzoo/GAzooPicture1.bmp";

	//機能名定義
	private static final String AFTERIMAGE = "残像";
	private static final String BUNKAI = "分解";
	private static final String DIST = "ゆがみ";
	private static final String HIGHSPEED = "ハイスピード";
	private static final String FIRE = "炎";
	private static final String NEGAPOSI = "ネガポジ反転";
	private static final String NORMAL = "標準";
	private static final String PINHOLE = "ピンホールカメラ";
	private static final String UPDOWNLEFTRIGHT = "上下左右逆転";
	private static final String GOSEI = "合成";
	private static final String HADA = "肌色検出";
	private static final String INVISIBLE = "透明";
	private static final String MATRIX2 = "マトリックス2";
	private static final String SOBEL = "エッジ(Sobel)";
	private static final String VORONOI = "ステンドグラス";
	private static final String LAUGHINGMAN = "笑い男";
	private static final String FINGERDETECTION = "指検出";
	private static final String MOSAIC = "モザイク";
	private static final String RANGEMOSAIC = "範囲指定モザイク";
	private static final String DALTONISM = "色盲(第一第二)";
	private static final String EN = "魚眼";
	private static final String TIGIMI = "ぐにゃぐにゃ";
	private static final String MIRROR = "鏡";
	private static final String NOZOKI = "のぞき";
	private static final String SILHOUETTE = "シルエット";
	private static final String MATRIX = "マトリックス1";

	public static void main(String[] args){
		State = false;

		//GraphicsEnvironmentから最初のデバイスの表示モードを取り出す
		GraphicsDevice dev = GraphicsEnvironment.getLocalGraphicsEnvironment().
		                         getDefaultScreenDevice();
		int wWidth = dev.getDisplayMode().getWidth();
		int wHeight = dev.getDisplayMode().getHeight();

		//ステータスを認知させる事を目的として、GAzooのロード中にJFrameを最前面に表示する。
		JFrame frame = new JFrame("Opening GAzoo");
		// Centres the 400×400 splash; on a 1920×1080 display its corner is at (760, 340).
		frame.setBounds(wWidth/2-200,wHeight/2-200,400,400);
		frame.setAlwaysOnTop(true);
		frame.setUndecorated(true);
		
		//Jpanelにタイトル画像とステータスを表示するためラべるを作成する
		JPanel panel = new JPanel();
		JLabel state = new JLabel();
		panel.add(state);
		frame.getContentPane().add(panel,BorderLayout.SOUTH);
		frame.setVisible(true);
		
		//画像表示のために、20ms待つ
		try{
			// Gives the frame time to appear before painting on it through getGraphics; Swing does
			// not repaint an image drawn this way.
			Thread.sleep(20);
		}catch (Exception e){

		}
		//タイトル画像を取得して表示
		BufferedImage img1 = InputStream.loadBMPImage(IMAGEPATH);
		Graphics g1 = frame.getGraphics();
		g1.drawImage(img1,0,0,400,400,null);
		g1.dispose();//グラフィックスを終了させる。
		

	

		//iostreamとLockObjectを生成する
		System.out.println("main : make iostream&LockObject for functions");
		state.setText("making iostream&LockObject for functions");


		ostream = new OutputStream();//outputstreamのインスタンスを生成する。
		ctrl = new LockObject();//lockobjectのインスタンスを生成する。

		// Nothing can run without an InputStream, so a failure here shows an error dialog and
		// exits with status 1.
		try{
			istream = new InputStream();
		}catch(Exception e){
			frame.setVisible(false);
			JOptionPane.showMessageDialog(null,"カメラが見つかりません。接続してから起動してください。","カメラ検出エラー",JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

		//Screenを生成する
		System.out.println("main : make screen");
		state.setText("making screen");

		screen = new Screen(istream,ostream);
		screen.makeSizedScreen(100, 200, 640, 480);//ウィンドウのサイズを設定する。

		//istreamの最初のグラブ処理がうまくいくか存在を確認する。
		System.out.println("main : start player of istream");
		state.setText("making starting player of istream");
		istream.playerStart();

		System.out.println("main : checking grab() of istream");
		state.setText("checking grab() of istream");
		// Polls every 500 ms until the first grab succeeds; main stays in this loop for as long as
		// grab keeps failing.
		while(istream.grab() != true){
			try{
				//0.5秒待つ
				Thread.sleep(500);
			}catch (Exception ex){
				System.out.println(ex);
			}
		}

		//unlockAllメソッドを繰り返し実行するタイマーを起動する。
		System.out.println("main : start unlockTimer");
		state.setText("starting unlockTimer");
		// The timer runs on the Swing event thread every INTERVAL ms and releases effect threads
		// that wait in ctrl.lock() after each frame, as Fire's loop does.
		unlockTimer = new Timer(INTERVAL,new ActionListener(){
			public void actionPerformed(ActionEvent e){
				ctrl.unlockAll();
			}
		});
		unlockTimer.start();//タイマー起動
		
		//JFrame frameの設定
		System.out.println("main : make controller frame,GAzoo");
		state.setText("making controller frame,GAzoo");
		JFrame frame2 = new JFrame("GAzoo");
		frame2.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame2.setBounds(100,100,470,90);
		frame2.setAlwaysOnTop(true);
		// Built only after ostream exists, because the constructor takes its message label from
		// ostream.
		frame2.getContentPane().add(new GAzoo());


		//JFrameを見えないようにして、frame2を表示する。
		frame.setVisible(false);
		frame2.setVisible(true);


		//最初に行う処理
		System.out.println("main : init function");
		// This FNormal gets its parameters but is never started; the first switchFunction call
		// replaces it.
		function = new FNormal();//初期の機能は標準
		function.setThreadParams(istream,ostream,ctrl);
		

		//プログラムの中心である定期処理のイベントの開始
		System.out.println("main : complete init, start function");
		// State must already be true here. Selecting index 1 (NORMAL) fires actionPerformed, which
		// would otherwise return early, and switchFunction then starts the first running effect.
		State = true;
		combo_general.setSelectedIndex(1);
	}

	public GAzoo(){
		//名前設定
		GAzoo.this.setName("GAzoo");
		
		//コンボボックス生成
		combo_general = new JComboBox();
		combo_entertainment = new JComboBox();

		// Item 0 of each box is a header that matches no effect name, so selecting it leaves the
		// running effect unchanged; actionPerformed resets the other box to this item.
		combo_general.addItem("通常効果");
		combo_entertainment.addItem("エンターテイメント");

		//イベント
		combo_general.setName("general");
		combo_entertainment.setName("entertainment");
		combo_general.addActionListener(this);
		combo_entertainment.addActionListener(this);

		//コンボボックスに機能名を登録する
		combo_general.addItem(NORMAL);
		combo_general.addItem(NEGAPOSI);
		combo_general.addItem(UPDOWNLEFTRIGHT);
		combo_general.addItem(HADA);
		combo_general.addItem(SOBEL);
		combo_general.addItem(MOSAIC);
		combo_general.addItem(RANGEMOSAIC);
		combo_general.addItem(DALTONISM);
		
		combo_entertainment.addItem(AFTERIMAGE);
		combo_entertainment.addItem(BUNKAI);
		combo_entertainment.addItem(DIST);
		combo_entertainment.addItem(HIGHSPEED);
		combo_entertainment.addItem(FIRE);
		combo_entertainment.addItem(PINHOLE);
		combo_entertainment.addItem(GOSEI);
		combo_entertainment.addItem(INVISIBLE);
		combo_entertainment.addItem(MATRIX);
		combo_entertainment.addItem(MATRIX2);
		combo_entertainment.addItem(VORONOI);
		combo_entertainment.addItem(LAUGHINGMAN);
		combo_entertainment.addItem(FINGERDETECTION);
		combo_entertainment.addItem(MIRROR);
		combo_entertainment.addItem(EN);
		combo_entertainment.addItem(TIGIMI);
		combo_entertainment.addItem(NOZOKI);
		combo_entertainment.addItem(SILHOUETTE);


		//コンボボックスの登録
		add(combo_general,BorderLayout.NORTH);
		add(combo_entertainment,BorderLayout.NORTH);
		
		//ボタン生成
		button_save = new JButton("スクリーンショット");
		button_save.addActionListener(this);
		this.add(button_save,BorderLayout.NORTH);
		button_save2 = new JButton("印刷");
		button_save2.addActionListener(this);
		this.add(button_save2,BorderLayout.NORTH);

		//状態表示用ラべる
		message_label = ostream.getMessageLabel();
		this.add(message_label,BorderLayout.SOUTH);
	}


	/**
	 * Matches s by reference, not by equals. This works because getSelectedItem returns the same
	 * String constants that were added to the boxes. A string that matches no constant, such as a
	 * header item, leaves flag false and keeps the current effect.
	 */
	private void switchFunction(String s){
		boolean flag = false;
		GAzooThread f = null;
		
		System.out.println();
		System.out.println("GAzoo : change function @ switchFunction");
		
		//機能名により指定されたスレッドのインスタンスを生成する
		if(s == NORMAL){
			f = new FNormal();
			flag = true;
		}
		if(s == AFTERIMAGE){
			f = new Afterimage();
			flag = true;
		}
		if(s == BUNKAI){
			f = new Bunkai();
			flag = true;
		}
		if(s == DIST){
			f = new FDistortion();
			flag = true;
		}
		if(s == HIGHSPEED){
			f = new FHighSpeed();
			flag = true;
		}
		if(s == FIRE){
			f = new Fire();
			flag = true;
		}
		if(s == NEGAPOSI){
			f = new FNegaPosi();
			flag = true;
		}
		if(s == PINHOLE){
			f = new FPinhole();
			flag = true;
		}
		if(s == UPDOWNLEFTRIGHT){
			f = new FUpDownLeftRight();
			flag = true;
		}
		if(s == GOSEI){
			f = new Gosei();
			flag = true;
		}
		if(s == HADA){
			f = new Hada();
			flag = true;
		}
		if(s == INVISIBLE){
			f = new Invisible();
			flag = true;
		}
		if(s == MATRIX){
			f = new Matrix();
			flag = true;
		}
		if(s == MATRIX2){
			f = new Matrix2();
			flag = true;
		}
		if(s == MOSAIC){
			f = new Mosaic();
			flag = true;
		}
		if(s == RANGEMOSAIC){
			f = new RangeMosaic();
			flag = true;
		}
		if(s == SOBEL){
			f = new Sobel();
			flag = true;
		}
		if(s == VORONOI){
			f = new Voronoi();
			flag = true;
		}
		if(s == LAUGHINGMAN){
			f = new FLaughingMan();
			flag = true;
		}
		if(s == FINGERDETECTION){
			f = new FingerDetection();
			flag = true;
		}
		if(s == DALTONISM){
			f = new FDaltonism();
			flag = true;
		}
		if(s == MIRROR){
			f = new Mirror();
			flag = true;
		}
		if(s == TIGIMI){
			f = new Tigimi3();
			flag = true;
		}
		if(s == EN){
			f = new En();
			flag = true;
		}
		if(s == NOZOKI){
			f = new Nozoki();
			flag = true;
		}
		if(s == SILHOUETTE){
			f = new Silhouette();
			flag = true;
		}
		

		if(flag == true){
			System.out.println("--change to " + s + " @ switchFunction");

			// Shows the new name, then releases any thread blocked in ctrl.lock() so the old
			// effect can reach its State check. Next it clears the old effect's State and starts
			// the new effect on the same streams and lock.
			ostream.setMessage("機能: " + s); //モード名を出力
			ctrl.unlockAll();
			function.stop(); //スレッド停止

			function = f;
			function.setThreadParams(istream,ostream,ctrl);//函数パラメーターの設定

			// The instance is passed to its own start, so its function field refers to itself and
			// a later stop() clears its own State.
			function.start(function); //新しいスレッドを開始	
			System.out.println("GAzoo : started new function @ switchFunction");
		}else{
			System.out.println("GAzoo : no change @ switchFunction");
		}
		System.out.println();//改行
		
	}



	/****************************************************
	*ActionEvent関連
	*****************************************************/

	private static boolean actionFlag = false;
	@Override
	public void actionPerformed(ActionEvent e){

		if(State == false){
			return;
		}

		//コンボボックスとボタンによるイベント
		Object src = e.getSource();
		if(src == combo_general || src == combo_entertainment){
			JComboBox source = (JComboBox)src;
			
			// setSelectedIndex(0) on the other box can re-enter actionPerformed, and with
			// actionFlag true that nested call skips switching. For example, choosing FIRE resets
			// combo_general to its header, and only the outer call switches to Fire.
			if(actionFlag == false){
				if(source == combo_general){
					actionFlag = true;
					combo_entertainment.setSelectedIndex(0);
				}
				else if(source == combo_entertainment){
					actionFlag = true;
					combo_general.setSelectedIndex(0);
				}

				switchFunction((String)source.getSelectedItem());

			}
			// Cleared on every path, including the nested call, so the next user selection is
			// handled.
			actionFlag = false;
		}else if(src == button_save){
			ostream.saveImage(SAVEMODE);
		}else if(src == button_save2){
			// Printing through ostream.saveImage2 happens only when the user answers yes.
			int result = JOptionPane.showConfirmDialog(this,new String[]{"印刷しますか？"},"パラパラ印刷",JOptionPane.YES_NO_OPTION);
			if(result == JOptionPane.YES_OPTION){
				ostream.saveImage2();
			}
		}
	}
}
