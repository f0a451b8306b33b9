/*
 * Passes each grabbed frame to the output unchanged and calls ctrl.lock() before the next pass.
 */
import java.awt.Image;

public class FNormal extends GAzooThread {
    @Override
	public void run() {
	while(State){

	    // 映像の取得ループ
	    istream.grab(); // フレームを取得して
	    // 映像出力
	    Image img = istream.getImage(); //取得したフレームのイメージデータ

	    ostream.setImage(img);
	    ctrl.lock();
	}
    }
}
