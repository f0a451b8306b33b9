/*
 * Renders rain of small characters whose green brightness follows the edges of the camera image.
 * Each pass builds a Sobel edge map from weighted luminance and stores it in the green channel. It
 * adds a row of FontObj objects at the top when needed, moves every object and drops those past
 * the bottom. The rest are drawn on black using the edge value under them.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

public class Matrix2 extends GAzooThread{//ドットマトリクスクラス
	
	/** しきい値 */
	static final int THRESHOLD = 50;

	// ソーベルフィルターの係数
	final int[][] sobelx = {
			{-1, 0, 1},
			{-2, 0, 2},
			{-1, 0, 1}
		};
	final int[][] sobely = {
			{-1, -2, -1},
			{ 0,  0,  0},
			{ 1,  2,  1}
		};
	
	/** 文字列を保持する */
	private Vector<FontObj> fo_list = new Vector<FontObj>();
	
	public Matrix2(){
		this.fo_list.setSize(0);
	}
	
	public void run(){//実行
		int x, y;
		
		istream.grab();
		istream.getBufferedImage();

		while (State) {
			istream.grab();
			BufferedImage srcimg = istream.getBufferedImage();
			
			BufferedImage rgb2obj = new BufferedImage(srcimg.getWidth(), srcimg.getHeight(), BufferedImage.TYPE_INT_RGB);//エッジ画像を作成

			BufferedImage outimg = new BufferedImage(srcimg.getWidth(), srcimg.getHeight(), BufferedImage.TYPE_INT_RGB);//出力画像を作成
			
		 // ソーベルフィルタ Sobel Filter

			for (y=1; y<srcimg.getHeight()-1;y++){
				for (x=1; x<srcimg.getWidth()-1;x++){
					int gx=0, gy=0;
					for (int j=-1; j<=1; j++){
						for (int i=-1; i<=1; i++){
							Color color = new Color(srcimg.getRGB(x+i, y+j));
							int s = (int)(0.298912*color.getRed()+0.586611*color.getGreen()+0.114478*color.getBlue());
							gx+=s*sobelx[j+1][i+1];//横フィルター Filter
							gy+=s*sobely[j+1][i+1];//縦フィルター Filter
						}
					}
					int edgim = (int)Math.sqrt(Math.pow(gx, 2)+Math.pow(gy, 2));//横と縦フィルターを計算
					if (edgim>255)edgim=255;//丸め　Rounding
					else if (edgim<0) edgim=0;//リミット処理　Limit processing
					// Edges below 50 become 0, so characters over flat areas are drawn black and
					// vanish.
					if (edgim<THRESHOLD) edgim=0;//しきい値未満は0にする
					int edgim2 = edgim<<8;//合成
					rgb2obj.setRGB(x, y, edgim2);
				}
			}

			Graphics2D g2 = outimg.createGraphics();
			g2.setFont(new Font(null, Font.PLAIN, 6));
			
			
			
			if(fo_list.size() == 0){
				for(x=0 ; x < 320 ; x += 4){
					FontObj fo = new FontObj(x,0);
					fo.init();
					fo_list.addElement(fo);
				}
			}else{
				// A new row of 80 objects, at x 0 to 316 in steps of 4, is added when the list is
				// empty or the newest object has moved below y 4.
				if(fo_list.lastElement().getY() > 4){
					for(x=0 ; x < 320 ; x += 4){
						FontObj fo = new FontObj(x,0);
						fo.init();
						fo_list.addElement(fo);
					}
				}
			}
			

			// 文字を移動して描画し、画面外に出たものは削除する
			for(int i=0 ; i < fo_list.size() ; i++){
				FontObj fo = fo_list.elementAt(i);
				fo.move();
				// Objects at y 240 or more are removed, and i is stepped back so the next element
				// is not skipped. Because x and y index the edge map, the frame must be at least
				// 320 by 240.
				if (fo.getY()>=240){
					fo_list.removeElementAt(i);
					i--;
				}
				else{
					Color color = new Color(rgb2obj.getRGB(fo.getX(),fo.getY()));
	
					g2.setColor(new Color(0, color.getGreen(), 0));
					g2.drawString(fo.getS(), fo.getX(), fo.getY());
				}
			}
			
			ostream.setBufferedImage(outimg);
			ctrl.lock();
		}
	}
}
