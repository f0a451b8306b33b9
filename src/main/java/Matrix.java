/*
 * Draws falling rows of text over a black frame and lights them by the edge strength of the camera
 * image. Ten char arrays, each repeating one character width/7 times, form two blocks of five rows
 * that move down by itv pixels each pass. Every pass the frame is converted to gray and a 3x3
 * Sobel magnitude is computed for each interior pixel. That value is combined with the green text
 * layer, so text shows only where it crosses edges.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;

public class Matrix extends GAzooThread{
	Image img = null;
	BufferedImage bufimg;
	BufferedImage haikei;
	static final int THRESHOLD = 30;
	public void run(){
		float[][] operatorX = {
				{-1, 0, 1},
				{-2, 0, 2},
				{-1, 0, 1}
			};
		float[][] operatorY = {
				{-1, -2, -1},
				{ 0,  0,  0},
				{ 1,  2,  1}
			};

		int itv = 15;
		int itv2 = 10;
		int winsize = 250;
		boolean showBlock2=false;
		int lineno2 = 0;
		int linenum1 = 0;

		int lineno1 = 0;
		int n = 0;
		int x, y;

		istream.grab();
		bufimg = istream.getBufferedImage();

		haikei = bufimg;
		// With a 320-pixel-wide frame this gives 45 characters per row.
		n = bufimg.getWidth(null)/7;
		char[] doutou1 = new char[n];
		char[] doutou2 = new char[n];
		char[] doutou3 = new char[n];
		char[] doutou4 = new char[n];
		char[] doutou5 = new char[n];
		char[] doutou6 = new char[n];
		char[] doutou7 = new char[n];
		char[] doutou8 = new char[n];
		char[] doutou9 = new char[n];
		char[] doutou10 = new char[n];

		for(x=0; x<n; x++){
			doutou1[x] = '動';
		}
		for(x=0; x<n; x++){
			doutou2[x] = '画';
		}
		for(x=0; x<n; x++){
			doutou3[x] = '像';
		}
		for(x=0; x<n; x++){
			doutou4[x] = '処';
		}
		for(x=0; x<n; x++){
			doutou5[x] = '理';
		}
		for(x=0; x<n; x++){
			doutou6[x] = '仮';
		}
		for(x=0; x<n; x++){
			doutou7[x] = '想';
		}
		for(x=0; x<n; x++){
			doutou8[x] = '工';
		}
		for(x=0; x<n; x++){
			doutou9[x] = '作';
		}
		for(x=0; x<n; x++){
			doutou10[x] = '所';
		}
		while (State) {
			istream.grab();
			bufimg = istream.getBufferedImage();
			BufferedImage outimg = new BufferedImage(bufimg.getWidth(null), bufimg.getHeight(null), BufferedImage.TYPE_INT_RGB);
			BufferedImage bufimg2 = new BufferedImage(bufimg.getWidth(null), bufimg.getHeight(null), BufferedImage.TYPE_INT_RGB);
			Graphics2D tmpg2 = bufimg2.createGraphics();

			tmpg2.setColor(Color.green);
			// x takes 0, 5, 10, 15 and 20, so the five rows repeat five times at itv2 spacing.
			// Their baselines run from lineno1-10 up to lineno1-250, matching winsize.
			for (x=0; x<21; x=x+5){

				tmpg2.drawString(new String(doutou1), linenum1, lineno1-itv2*(x+1));
				tmpg2.drawString(new String(doutou2), linenum1, lineno1-itv2*(x+2));
				tmpg2.drawString(new String(doutou3), linenum1, lineno1-itv2*(x+3));
				tmpg2.drawString(new String(doutou4), linenum1, lineno1-itv2*(x+4));
				tmpg2.drawString(new String(doutou5), linenum1, lineno1-itv2*(x+5));

			}
			// The second block starts once the first reaches 225, which takes 15 passes of 15
			// pixels. lineno2 then becomes -25, so the second block trails 250 pixels above the
			// first.
			if (lineno1-225 >= 0 && showBlock2 == false){
				showBlock2 = true;
				lineno2 = lineno1-winsize;
			}

			if (showBlock2 == true){
				for (x=0; x<21; x=x+5){

					tmpg2.drawString(new String(doutou6), linenum1, lineno2-itv2*(x+1));
					tmpg2.drawString(new String(doutou7), linenum1, lineno2-itv2*(x+2));
					tmpg2.drawString(new String(doutou8), linenum1, lineno2-itv2*(x+3));
					tmpg2.drawString(new String(doutou9), linenum1, lineno2-itv2*(x+4));
					tmpg2.drawString(new String(doutou10), linenum1, lineno2-itv2*(x+5));

				}
			}

			BufferedImage srcimg = istream.getBufferedImage();
			BufferedImage rgb2obj = new BufferedImage(srcimg.getWidth(null), srcimg.getHeight(null), BufferedImage.TYPE_INT_RGB);//グレースケール画像を作成
			ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
			ColorConvertOp op = new ColorConvertOp(cs, null);
			op.filter(srcimg,rgb2obj);

			for (y=1; y<srcimg.getHeight()-1;y++){
				for (x=1; x<srcimg.getWidth()-1;x++){
					int gx=0, gy=0;
					for (int j=-1; j<=1; j++){
						for (int i=-1; i<=1; i++){
							Color color = new Color(rgb2obj.getRGB(x+i, y+j));
							int s = (color.getRed()+color.getGreen()+color.getBlue())/3;
							gx+=s*operatorX[j+1][i+1];//横フィルター Filter
							gy+=s*operatorY[j+1][i+1];//縦フィルター Filter
						}
					}


					int edgeim2 = (int)Math.sqrt(Math.pow(gx, 2)+Math.pow(gy, 2));//横と縦フィルターを計算
					// The magnitude is clamped to 255 so that it fits the green byte.
					if (edgeim2>255)edgeim2=255;
					int edgeim = edgeim2<<8;
					if (bufimg2.getRGB(x, y)!=0){
						// Only the green byte survives the AND: text green 0xFF with edge 0x7A
						// gives 0x7A00, while black pixels outside the text give 0.
						edgeim=bufimg2.getRGB(x, y)&edgeim&0x0000ff00;
						outimg.setRGB(x, y, edgeim);
					}
				}
			}

			ostream.setBufferedImage(outimg);

			//行ごとに表示
			lineno1+=itv;
			lineno2+=itv;
			// When the first block's top row leaves the bottom, it is moved 250 pixels above the
			// second block if that block is showing, or back to 0 otherwise. With a height of 240
			// this happens once lineno1 passes 490, first at 495.
			if (lineno1-winsize > bufimg.getHeight(null) && showBlock2 == true){
				lineno1 = lineno2-winsize;
			}
			else if (lineno1-winsize > bufimg.getHeight(null) && showBlock2 == false){
				lineno1 = 0;
			}
			// The second block, once past the bottom, is re-placed 250 px above the first and
			// showBlock2 cleared, so it restarts when the first block reaches 225 again.
			if (lineno2-winsize > bufimg.getHeight(null)){
				lineno2 = lineno1-winsize;
				showBlock2 = false;
			}

			tmpg2.dispose();
			ctrl.lock();
		}
	}
}
