import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.Buffer;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.control.FrameGrabbingControl;
import javax.media.format.VideoFormat;
import javax.media.util.BufferToImage;
import javax.swing.Timer;

//入力を受け取るクラス
public class InputStream {
	private Player player;					//Playerの定義
	private FrameGrabbingControl frameGrabber; //frameGrabbingControlの定義
	private Image img;						//Image型　Grabしたイメージを格納する
	private BufferedImage bufimg;			//BufferedImage型　Grabしたイメージを格納する
	private Timer timer;					//遅延を呼び出すクラス
	//Mouseの入力を受け取る
	private MouseEvent mouseEvents[];	//MouseEventの定義

	/**
	 * True from a successful grab() until getImage() or getBufferedImage() is called, so a reader
	 * can tell whether a fresh frame has arrived.
	 */
	private boolean State;					//画像受け取り状態を伝える
	private final int INTERVAL = 50;		//grabする間隔の初期値
	private int MouseEventType; //前回のMouseEventの種類
	private final static int MODE = 0; // モード
	private final static String FILENAME = "./Data/GAzoo/GAzooStaticImage.bmp"; // 静止画像のファイル名
  // コンストラクタ　Webカメラののオブジェクトを生成
	public InputStream() throws Exception {
		System.out.println("InputStream : make istream @ InputStream()");
		// Eight slots: index 0 collects unsupported event types, and getMyMouseEventType fixes
		// indexes 1 to 7.
		mouseEvents = new MouseEvent[8];
		MouseEventType = 0;//初期値０　入力がないと
		img = null;
		bufimg = null;
		State = false;

    // カメラ接続
		System.out.println("InputStream : connect to the camera @ InputStream()");
		player = Manager.createRealizedPlayer(new MediaLocator("vfw://0"));
		System.out.println("InputStream : connected @ InputStream()");

    // frameGrabbingControl クラスのオブジェクト取得
		frameGrabber = (FrameGrabbingControl) player.getControl("javax.media.control.FrameGrabbingControl");
		System.out.println("InputStream : got a camera controller @ InputStream()");

    // タイマを生成　タイマから起動されたら、InputStreamの中の自分自身のgrab()メソッドを呼び出す
		timer = new Timer(INTERVAL, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				grab();
			}
		});
	}

  // 1駒画像を取得するメソッド
	public boolean grab() {
    // 変数define　１つのコマ
    	Buffer buffer = frameGrabber.grabFrame();
    // buffer　from videoformat -> to Image image
    	img = new BufferToImage ((VideoFormat)buffer.getFormat()).createImage(buffer);
    // image is null の時
		if (img == null) {
			System.out.println("istream : grabbing error @ grab()");
			return false;
		}
    // bufimg　from Image img -> to BufferImage bufimg
		bufimg = new BufferedImage (img.getWidth(null),img.getHeight(null), BufferedImage.TYPE_INT_RGB);//bufimgを作成
		Graphics2D g = bufimg.createGraphics();
		g.drawImage(img, null, null); //コマ表示
		State = true;//可能に
		return true;
	}

    public static BufferedImage loadBMPImage(String filename){//画像をBMP形式で読み込み
		BufferedImage image=null;//nullの変数image宣言
		FileInputStream bmp=null;//nullのFileInputStream　bmp宣言
		try{
			bmp = new FileInputStream(filename);//bmpにファイルを開く
			image = ImageIO.read(bmp);//imageにBMP画像読み込み
		}catch (Exception e) {
			// Any open or read failure is rethrown unchecked, and the finally block still closes
			// the stream.
			throw new RuntimeException(e);
		}finally{
			if(bmp != null){//nullじゃない場合
				try{
					bmp.close();//閉じる
				}catch(IOException ignored){}
			}
		}
		return image;//情報を返す
	}

	public static BufferedImage loadJPGImage(String filename) {
		BufferedImage image=null;
		File file = new File(filename);


			try {
				// ImageIO.read returns null when no reader handles the file, and an IOException is
				// only printed, so callers can receive null either way.
				image = ImageIO.read(file);//イメージを読み込む
			} catch (IOException e) {
				System.out.println(e);//エラー処理
			}


		return image;
	}
  // タイマのINTERVAL を変えるメソッド
    public void setInterval(int interval) {
    	// The delay is in milliseconds, the Swing Timer unit.
    	timer.setDelay(interval);
    }
  // タイマを INTERVAL に初期化
    public void initInterval() {
    	timer.setDelay(INTERVAL);
    }
  // タイマのINTERVALを読み取るメソッド
    public int getInterval() {
    	return timer.getDelay();
    }
  // タイマ開始に関するメソッド
    public void timerStart() {
    	timer.start();
    }
  // タイマ停止に関するメソッド
    public void timerStop() {
    	timer.stop();
    }
  // Imageで受け取るメソッド
    public Image getImage() {
    	State = false;//画像の提供後はfalse
    	return img;
    }
  // 主に使うBufferedImageとして受け取るメソッド
    public BufferedImage getBufferedImage() {
    	State = false;//画像の提供後はfalse
    	return bufimg;
    }
  // カメラ起動
    public void playerStart() {
    	player.start();
    }
  // カメラ停止
    public void playerStop() {
    	player.stop();
    }

  // stateとして提供しているメソッド
    public boolean getState() {
    	return State;
    }

    public void setState(boolean Flag) {
		State = Flag;
	}

    // MouseEventを受け取る
    public void setMouseEvent(int Type, MouseEvent me)
    {
    	MouseEventType = Type;
    	// Only the latest event of each type is kept, so a newer event overwrites one that was
    	// never read.
    	mouseEvents[getMyMouseEventType(Type)] = me;//定数変換,マウスイベント代入
    }

    // 前回のMouseEventを取得
    public MouseEvent getRecentryMouseEvent()
    {
    	// May return null once getMouseEvent has consumed that slot.
    	return mouseEvents[getMyMouseEventType(MouseEventType)];//前回の入力したデータを渡す

    }

    // 指定MouseEventを取得
    public MouseEvent getMouseEvent(int Type)
    {
    	MouseEvent me = mouseEvents[getMyMouseEventType(Type)];
    	// Clearing the slot makes each event readable once: a second call before a new event
    	// arrives returns null.
    	mouseEvents[getMyMouseEventType(Type)] = null;
    	return me;
    }

    // 前回のMouseEventの種類を返す
    public int getRecentryMouseEventType()
    {
    	return MouseEventType;
    }

    // MouseEventの配列を取得
    public MouseEvent[] getMouseEvents()
    {
    	// Returns the stored array itself, so changes made by callers affect the stored events.
    	return mouseEvents;
    }

    // MouseEventの種類を配列の添字に変換する
    public static int getMyMouseEventType(int MouseEventType)//マウスイベント
    {
    	switch(MouseEventType){
    	    case  MouseEvent.MOUSE_CLICKED://クリックした場合
    	    	return 1;
    	    case  MouseEvent.MOUSE_PRESSED://クリックを押した場合
    	    	return 4;
    	    case  MouseEvent.MOUSE_RELEASED://クリックを離した場合
    	    	return 5;
    	    case  MouseEvent.MOUSE_MOVED://移動の場合
    	    	return 6;
    	    case  MouseEvent.MOUSE_ENTERED://入った場合
    	    	return 2;
    	    case  MouseEvent.MOUSE_EXITED://出た場合
    	    	return 3;
    	    case  MouseEvent.MOUSE_DRAGGED://ドラッグの場合
    	    	return 7;
    	    default ://対応外のマウスイベント
    			System.out.println("InputStream: not supported MouseEvent type @ getMyMouseEventType");
    			return 0;
    	}
    }

}
