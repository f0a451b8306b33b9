import java.awt.Graphics;
import java.awt.image.BufferedImage;

/* 
   A filter that turns the picture upside down and left to right
*/
public class FUpDownLeftRight extends GAzooThread {
    @Override
	public void run() {
	// 映像の登録 (これはすべて必須）
	istream.grab();       // 最初の画像を取り込む
	BufferedImage buffer = istream.getBufferedImage(); // 最初のフレームを取得
	int w  = buffer.getWidth();  // フレームの幅を取得
	int h = buffer.getHeight();// フレームの高さを取得
	//初期化処理
	    BufferedImage nbuf =  new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB); //入力と同じサイズのBuffer生成

	// キャプチャループ
	while(State){
	    // 映像取り出しループ
	    istream.grab(); // フレームを取得して
	    BufferedImage filter1 = istream.getBufferedImage(); // 取得したフレームの画像データ
	    // 画像反転
	    Graphics g = nbuf.getGraphics();
	    // The destination corners are swapped against the source, which mirrors both axes. nbuf is
	    // fully redrawn each frame, so it is reused.
	    g.drawImage(filter1, 0, 0, w, h, w, h, 0, 0, null);
	    g.dispose();
	    // 映像出力
	    ostream.setBufferedImage(nbuf);  // Out画面へ表示
	    ctrl.lock();   // コントローラによる同期（必須）
	}
    }

}
