/*
 * Simulates a long pinhole exposure by adding up 513 frames per pixel. After each frame it shows
 * each sum divided by 512, so the picture brightens from black toward the average scene. Once the
 * exposure completes, it waits for a right click, then starts a new exposure with fresh zeroed
 * sums.
 */
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

public class FPinhole extends GAzooThread{
    @Override
	public void run(){
	// 初画像を取り込んで、画像サイズを取得する
	istream.grab();

	// 変数の初期化と初画像の取込
	BufferedImage buffer =  istream.getBufferedImage(); // 最初のフレームを取得

	int w  = buffer.getWidth();      // フレームの幅を取得
	int h = buffer.getHeight();     // フレームの高さを取得
 
	while(State){
	    // アルゴリズムの初期化

	    int count = 0;

	    // アルゴリズムの計算

	    int lens_color[][][] = new int[w][h][3]; //RGBデータ

	    for (int y=0; y<h; y++) {
		for (int x=0; x<w; x++) {
		    lens_color[x][y][0] = 0;
		    lens_color[x][y][1] = 0;
		    lens_color[x][y][2] = 0;
		}
	    }

	    BufferedImage vison = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

	    // ループ本体
	    while(State){
		// 映像取り出しループ
		istream.grab(); // フレームを取得して
		BufferedImage buffer2 = istream.getBufferedImage(); //取得したフレームの画像データ

		// yxループ
		for (int y=0; y<h; y++) {
		    for (int x=0; x<w; x++) {
			int co2 = buffer2.getRGB(x, y);
			int b = co2 & 0xff; // blue
			int g = (co2 >>  8) & 0xff; // green
			int r = (co2 >> 16) & 0xff; // red
			lens_color[x][y][0] += r; //RedのRGBデータ追加
			lens_color[x][y][1] += g; //GreenのRGBデータ追加
			lens_color[x][y][2] += b; //BlueのRGBデータ追加

			//次行で(2^9=512)で割っている
			vison.setRGB(x, y, 
				(lens_color[x][y][0]/512 << 16) + (lens_color[x][y][1]/512 << 8) + (lens_color[x][y][2]/512 << 0));

		    }
		}		
		// 映像出力
		ostream.setBufferedImage(vison);

		ostream.setMessage("撮影中：カメラ稼動中の取り直しはできません。" + (512 - count));
		count ++;
		// count starts at 0 and the break comes when it passes 512, so 513 frames are added and
		// the countdown in the message goes from 512 to 0.
		if (count > 512) {
		    System.out.println("Took a picture as a pinhole camera");
		    ostream.setMessage("ピンホールカメラ撮影完了");
		    break;
		}
		ctrl.lock();
	    }

	    // 右クリックで撮り直し
	    MouseEvent mouseEvent = istream.getMouseEvent(MouseEvent.MOUSE_CLICKED);
	    // No frames are grabbed while waiting, so the finished picture stays on the output until a
	    // right click.
	    while (State) {
		// 右マウスボタンの検出
		mouseEvent = istream.getMouseEvent(MouseEvent.MOUSE_CLICKED);
		if(mouseEvent != null && SwingUtilities.isRightMouseButton(mouseEvent)  ){ 
		    break;
		}
		ctrl.lock();
	    }

	}
    }

}
