/*
 * Draws a fire effect over the camera feed wherever a pixel differs from a stored background
 * frame. run first grabs one frame into haikei and builds a 128-colour palette and two heat grids.
 * It then loops while State is true. Each pass marks pixels far from the background as full heat,
 * lets heat rise by averaging, paints heated pixels and hands the frame to ostream before blocking
 * on ctrl.lock(). A right click copies the current frame into haikei as the new background.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 * 背景画像は犠牲になる。
 */
public class Fire extends GAzooThread{
	/**
	 * A pixel's heat is reset to 0 when Math.random()*FIRE_LEVEL_MAX falls below FIRE_LEVEL, which
	 * happens for about 2 in 100 pixels each frame.
	 */
	static final int FIRE_LEVEL_MAX = 100;
	static final int FIRE_LEVEL = 2;
	/**
	 * A pixel counts as background only if all three channels are within this distance of haikei;
	 * otherwise it gets full heat 127.
	 */
	static final int EDGE_LEVEL = 50;
	
	BufferedImage haikei;//背景画像。
	
	Color color[];//炎のカラーパレットを作成。
	
	int pallet[][];//カラーパレット

	int pallet2[][];//カラーパレット
	public void run() {
		//入力画像を得る。
		istream.grab();
		BufferedImage image = istream.getBufferedImage();		
		
		
		//キャプチャした画像をビットマップバッファに描き込む。
		haikei = new BufferedImage(image.getWidth(),image.getHeight(),BufferedImage.TYPE_INT_RGB);
		Graphics g2 = haikei.getGraphics();
		g2.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), null);		
		
		
		int i,j;
		//炎のカラーパレットを作成。
		i = 0;
		// Indices 0–31 run from black to red, 32–63 from red to yellow, and 64–127 from yellow
		// toward white, so heat 127 maps to (255,255,252).
		color = new Color[128];
		for(j = 0;j<32;j++,i++) color[i] = new Color(j*8,0,0);
		for(j = 0;j<32;j++,i++) color[i] = new Color(255,j*8,0);
		for(j = 0;j<64;j++,i++) color[i] = new Color(255,255,j*4);
		
		pallet = new int[image.getHeight()][image.getWidth()];
		pallet2 = new int[image.getHeight()][image.getWidth()];
		
		//パレットの初期値を決定する。
		//最初はすべて0にする。
		for(i=0;i<image.getHeight();i++){
			for(j=0;j<image.getWidth();j++){
				pallet[i][j]=0;
				pallet2[i][j] = 0;
			}
		}

		
		
		while(this.State){
			//入力画像を得る。
			istream.grab();
			BufferedImage img = istream.getBufferedImage();
			
			//マウスイベント発生時は、背景画像を更新する。
			MouseEvent ev; 
			if((ev = istream.getMouseEvent(MouseEvent.MOUSE_CLICKED)) != null) {
				//右ボタンが押された場合だけ更新する。
				if(SwingUtilities.isRightMouseButton(ev) == true) {
					g2.drawImage(img, 0, 0, img.getWidth(), img.getHeight(), null);
				}
			}
			
			for(i=0;i<img.getHeight();i++){
				for(j=0;j<img.getWidth();j++){
					Color c = new Color(img.getRGB(j,i));
					int img_red = c.getRed();
					int img_blue = c.getBlue();
					int img_green = c.getGreen();
					c = new Color(haikei.getRGB(j,i));
					int haikei_red = c.getRed();
					int haikei_blue = c.getBlue();
					int haikei_green = c.getGreen();
					
					//燃料を生成する。
					//Math.random()は、0以上1未満の乱数を返す。
					if(Math.random()*FIRE_LEVEL_MAX >= FIRE_LEVEL){
						//背景画像とカメラ画像に差がなければ
						if(Math.abs(img_red - haikei_red) <= EDGE_LEVEL && Math.abs(img_green - haikei_green) <= EDGE_LEVEL && Math.abs(img_blue - haikei_blue) <= EDGE_LEVEL){
							pallet[i][j] -= 3;//火を消す。
							if(pallet[i][j]<0) pallet[i][j]=0;
						}
						else pallet[i][j] = 127;//燃料を投入。
					}
					else pallet[i][j] = 0;//火を消す。
				}
			}
			//パレットの値を伝播させる。
			for(i=1;i<img.getHeight()-2;i++){
				for(j=1;j<img.getWidth()-1;j++){
					// Averages the pixel with the two pixels below it and the two diagonal pixels
					// below it, so heat moves upward. For example (127+127+0+0+0)/5 = 50, and
					// index 50 gives (255,144,0). The average of values from 0 to 127 stays a
					// valid palette index, and the row bound keeps i+2 inside the grid.
					pallet2[i][j] = (pallet[i][j] + pallet[i + 1][j] + pallet[i + 2][j]+ pallet[i+1][j-1]+pallet[i+1][j+1]) / 5;
					if(pallet[i][j] != 0) img.setRGB(j,i,color[pallet2[i][j]].getRGB());
				}
			}
			pallet = pallet2;
			//出力画像を設定する。
			ostream.setBufferedImage(img);
			ctrl.lock();
		}
		g2.dispose();
	}
}
