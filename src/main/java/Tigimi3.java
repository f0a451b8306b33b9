/*
 * Bends each frame vertically: the frame height read once from the first frame is cut into K=20
 * bands. Some bands drop every row whose index is divisible by 3, and others repeat each row three
 * times, packing the rows from the top down in each column. The output image is allocated once and
 * reused, so rows not rewritten keep the previous frame's pixels.
 */
import java.awt.image.BufferedImage;

public class Tigimi3 extends GAzooThread{

	public void run(){
		int i, j;	//ループカウンタ
		int height;  // 画像の高さ
		int K = 20;  // 画像を切る枚数
		// 画像を K 等分する境界の y 座標
		int v0;
		int v1;
		int v2;
		int v3;
		int v4;
		int v5;
		int v6;
		int v7;
		int v8;
		int v9;
		int v10;
		int v11;
		int v12;
		int v13;
		int v14;
		int v15;
		int v16;
		int v17;
		int v18;
		int v19;
		int v20;

		// つくる画像を用意
		BufferedImage image = null;
		// Sized from the first frame only; later frames are assumed to have the same dimensions.
		BufferedImage out_image = null;

		//最初の画像から画像の高さ取得
		istream.grab();
		image = istream.getBufferedImage();
		height = image.getHeight(null);

		// 画像の切る位置を求める
		v0 = 0; //切り取り開始は0固定
		// Integer division rounds down: with height 200 each boundary vk is 10*k, so v3=30 and
		// v4=40.
		v1 = height * 1 / K;
		v2 = height * 2 / K;
		v3 = height * 3 / K;
		v4 = height * 4 / K;
		v5 = height * 5 / K;
		v6 = height * 6 / K;
		v7 = height * 7 / K;
		v8 = height * 8 / K;
		v9 = height * 9 / K;
		v10 = height * 10 / K;
		v11 = height * 11 / K;
		v12 = height * 12 / K;
		v13 = height * 13 / K;
		v14 = height * 14 / K;
		v15 = height * 15 / K;
		v16 = height * 16 / K;
		v17 = height * 17 / K;
		v18 = height * 18 / K;
		v19 = height * 19 / K;
		v20 = height * 20 / K;

		// 出力画像を準備
		out_image = new BufferedImage(
				image.getWidth(null),
				image.getHeight(null),
				BufferedImage.TYPE_INT_RGB);


		while(State){
			// 外部からのイベントを待つ
			istream.grab();
			image = istream.getBufferedImage();

			// i:画像の横方向ピクセル
			for (i = 0; i<image.getWidth(); i++){
				// count is the next output row to write in this column; it advances by 1 for kept
				// rows and by 3 for tripled rows, independently of j. Row 0 is never read because
				// j starts at 1.
				int count=0;  //出力画像の縦方向ピクセル
				// j:画像の縦方向ピクセル
				for (j = 1; j<image.getHeight(); j++){
					//間引く部分（3行に1行を捨てる）
					if((v0 <= j && j <= v3 || v7 < j && j <= v10 || v14 < j && j <= v17) && j % 3 != 0){
						out_image.setRGB(i, count, image.getRGB(i, j));
						count++;
					}
					//引き伸ばす部分（1行を3行に複製する）
					if(v3 < j && j < v4 || v10 < j && j < v11 || v17 < j && j < v18){
						// Only rows strictly between the two boundaries are tripled; with v3=30
						// and v4=40 that is rows 31 to 39, giving 27 output rows, while row 40
						// falls in the next thinned band.
						out_image.setRGB(i, count, image.getRGB(i, j));
						out_image.setRGB(i, count+1, image.getRGB(i, j));
						out_image.setRGB(i, count+2, image.getRGB(i, j));
						count = count+3;
					}
					//間引く部分（3行に1行を捨てる）
					if((v4 <= j && j <= v7 || v11 <= j && j <= v14 || v18 <= j && j <= v20) && j % 3 != 0){
						out_image.setRGB(i, count, image.getRGB(i, j));
						count++;
					}
				}
			}
			ostream.setBufferedImage(out_image);
			ctrl.lock();
		}
	}
}
