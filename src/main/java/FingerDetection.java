/*
 * Detects fingertips in live camera frames and draws a flickering flame over each one. Each pass
 * of run takes a frame through mosaic, hada, expansion, shrinkage, del_endpoint, border,
 * reconstruction and finger. The red cells that finger leaves then seed a per-pixel heat map,
 * which is blurred upward and painted with a fire palette. Every image is handled as a grid of
 * SIZE-pixel cells of one colour each, so most methods read only a cell's top-left pixel. The
 * palette and both heat arrays are fields that persist across frames, while the image methods keep
 * no state of their own, though several overwrite the image they are given.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class FingerDetection extends GAzooThread {
				
	/**
	 * Side length of a cell in pixels; image width and height must be multiples of it, because the
	 * cell loops read and write a whole SIZE-by-SIZE block without bounds checks.
	 */
	static final int SIZE = 4;						// モザイクのサイズ

	static final int EP_COUNT = 1;						// 端点の更新カウント
	static final int SK_COUNT = 1;		// 分岐点の点カウント

	static final int FIRE_LEVEL_MAX = 100;				// 着火判定の最大値
	/**
	 * A fingertip pixel ignites when FIRE_LEVEL_MAX*Math.random() is at least 40, on about 60 % of
	 * frames, which makes the flame flicker.
	 */
	static final int FIRE_LEVEL = (int)(0.4*FIRE_LEVEL_MAX);			// 火がつく閾値
	
	/**
	 * Fire palette of 128 colours indexed by heat: 0-31 run from black to red, 32-63 from red to
	 * yellow, and 64-127 from yellow to near white.
	 */
	Color[] color;
	/**
	 * Per-pixel flame heat from 0 to 127, indexed [y][x] and carried from frame to frame.
	 */
	int[][] pallet;
	/**
	 * Heat after the upward blur for the current frame, computed from pallet.
	 */
	int[][] pallet2;
		
	public void run(){
		
		// 1枚目の画像を取り込む
		istream.grab();
		// The first frame fixes the size of every buffer and becomes the initial background.
		BufferedImage video = istream.getBufferedImage();
		
		// バッファの準備
		BufferedImage frame = new BufferedImage(video.getWidth(), video.getHeight(), BufferedImage.TYPE_INT_RGB);
		BufferedImage out = new BufferedImage(video.getWidth(), video.getHeight(), BufferedImage.TYPE_INT_RGB);
		BufferedImage bg = new BufferedImage(video.getWidth(), video.getHeight(), BufferedImage.TYPE_INT_RGB);
		BufferedImage mosaic_image = new BufferedImage(video.getWidth(), video.getHeight(), BufferedImage.TYPE_INT_RGB);
		BufferedImage hada_image = new BufferedImage(video.getWidth(), video.getHeight(), BufferedImage.TYPE_INT_RGB);
		BufferedImage expansion_image = new BufferedImage(video.getWidth(), video.getHeight(), BufferedImage.TYPE_INT_RGB);
		BufferedImage shrinkage_image = new BufferedImage(video.getWidth(), video.getHeight(), BufferedImage.TYPE_INT_RGB);
		BufferedImage del_endpoint_image1 = new BufferedImage(video.getWidth(), video.getHeight(), BufferedImage.TYPE_INT_RGB);
		BufferedImage reconstruction_image = new BufferedImage(video.getWidth(), video.getHeight(), BufferedImage.TYPE_INT_RGB);
		BufferedImage refer = new BufferedImage(video.getWidth(), video.getHeight(), BufferedImage.TYPE_INT_RGB);
		BufferedImage finger_image = new BufferedImage(video.getWidth(), video.getHeight(), BufferedImage.TYPE_INT_RGB);
		
		// 1枚目の画像を背景に保存
		Graphics g = bg.getGraphics();
		// g stays bound to bg for the whole loop, so a later right click redraws the background
		// through it.
		g.drawImage(video, 0, 0, video.getWidth(), video.getHeight(), null);

		// 炎のカラーパレットの準備
		color = new Color[128];
		{
			int i = 0;
			// Each band scales one channel linearly: p*8 reaches 248 in 32 steps and p*4 reaches
			// 252 in 64 steps, so index 127 is (255, 255, 252).
			for (int p=0; p<32; p++) {
				color[i] = new Color(p*8, 0, 0);
				i++;
			}
			for (int p=0; p<32; p++) {
				color[i] = new Color(255, p*8, 0);
				i++;
			}
			for (int p=0; p<64; p++) {
				color[i] = new Color(255, 255, p*4);
				i++;
			}
		}
		pallet = new int[video.getHeight()][video.getWidth()];
		pallet2 = new int[video.getHeight()][video.getWidth()];
		for(int y = 0; y < video.getHeight(); y++){
			for(int x = 0; x < video.getWidth(); x++){
				pallet[y][x] = 0;
				pallet2[y][x] = 0;
			}
		}
		// スレッドループ
		while(State){
			istream.grab();
			frame = istream.getBufferedImage();
			MouseEvent me = istream.getMouseEvent(MouseEvent.MOUSE_CLICKED);
			// A right click copies the current frame into bg, so cells that match this frame count
			// as background from now on.
			if(me != null && SwingUtilities.isRightMouseButton(me)){
				g.drawImage(frame, 0, 0, frame.getWidth(), frame.getHeight(), null);
			}
			
			Vector<BorderData> border_vector = new Vector<BorderData>();
			border_vector.setSize(0);
			
			// mosaic
			mosaic_image = mosaic(frame);
			// hada
			hada_image = hada(mosaic_image, bg, 50);
			// expansion
			expansion_image = expansion(hada_image, 1);
			// shrinkage
			shrinkage_image = shrinkage(expansion_image,1);
			// del_endpoint
			del_endpoint_image1 = del_endpoint(shrinkage_image);
			// shrinkage leaves the outermost ring of cells black, which keeps the unchecked
			// neighbour reads in del_endpoint and border inside the image; border then returns
			// only the longest outline, as cell corners in trace order.
			border_vector = border(del_endpoint_image1);
			// Only the outline cells are drawn in green here; reconstruction fills the inside from
			// marks it makes along the outline.
			BufferedImage border_image = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);

			for(int i=0; i<border_vector.size(); i++){
				int x = border_vector.elementAt(i).getX();
				int y = border_vector.elementAt(i).getY();
				
				for(int Y=0; Y < SIZE; Y++){
					for(int X=0; X < SIZE; X++){
						// 255<<8 is pure green, the value every mask test in this class looks for.
						border_image.setRGB(x + X, y + Y, 255<<8);
					}
				}
			}
			// reconstruction,fingerなどを用いて指先の検出に用いる.
			reconstruction_image = reconstruction(border_image, border_vector);
			// finger paints fingertip cells pure red, and only the exact colour (255, 0, 0) counts
			// as a fingertip below, so its cyan, yellow and blue marks are ignored.
			finger_image = finger(reconstruction_image,border_vector);
			
			// refer = 入力画像の指先の位置に赤い四角を重ねた画像
			refer = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
			refer.getGraphics().drawImage(frame, 0, 0, frame.getWidth(), frame.getHeight(), null);

			for (int y = 0; y < frame.getHeight(); y = y+SIZE) {
				for (int x = 0; x < frame.getWidth(); x = x+SIZE) {

					Color co = new Color(finger_image.getRGB(x, y));
					int r = co.getRed();
					int g2 = co.getGreen();
					int b = co.getBlue();
					
					if(r==255 && g2==0 && b==0){
						for (int y2 = 0; y2<SIZE; y2++) {
							for (int x2 = 0; x2<SIZE; x2++) {
								refer.setRGB(x+x2, y+y2, 255<<16);
							}
						}
					}
				}
			}
			/////////////////////
			// flame output //
			/////////////////////
			out.getGraphics().drawImage(frame, 0, 0, frame.getWidth(), frame.getHeight(), null);
			
			// A fingertip pixel that passes the random test is set to full heat 127; every other
			// pixel loses 3 and stops at 0, so a pixel left at 127 reaches zero after 43 frames,
			// before any blurring.
			for (int y = 0; y < frame.getHeight(); y++) {
				for (int x = 0; x < frame.getWidth(); x++) {
					Color c = new Color(finger_image.getRGB(x, y));
					int r = c.getRed();
					int b = c.getBlue();
					int g2 = c.getGreen();

					if(r==255&&g2==0&&b==0 && FIRE_LEVEL_MAX*Math.random() >= FIRE_LEVEL){
						pallet[y][x] = 127; // 炎の最大の強さ
					} else {
						pallet[y][x] -= 3;
						if(pallet[y][x]<0) pallet[y][x] = 0;
					}
				}
			}
			
			// Each value averages the pixel, the two pixels below it, and the left and right
			// neighbours of the pixel just below, so heat creeps upward frame by frame; y stops
			// two rows early and both edge columns are skipped to keep reads in bounds. Five
			// values in 0..127 average to 0..127, a valid palette index.
			for (int y = 1; y < frame.getHeight()-2; y++) {
				for (int x = 1; x < frame.getWidth()-1; x++) {
					pallet2[y][x] = (pallet[y][x]+pallet[y+1][x]+pallet[y+2][x]+pallet[y+1][x-1]+pallet[y+1][x+1])/5;
					if(pallet[y][x]!=0) // 炎の画像出力の操作
						out.setRGB(x, y, color[pallet2[y][x]].getRGB());
				}
			}
			
			// From here on both fields name one array, so later frames blur in place: row y is
			// written while rows y+1 and y+2 still hold this frame's decayed values, and the
			// nonzero test then sees the blurred value.
			pallet = pallet2;	
			
			ostream.setBufferedImage(out);
			ctrl.lock();
		}		
	}
	
	// モザイク加工
	public BufferedImage mosaic(BufferedImage srcimg) {
		// Averages every cell and fills it with the mean colour; pixelcount is always SIZE*SIZE,
		// that is 16.
		Color srcColor;
		BufferedImage disimg = new BufferedImage(srcimg.getWidth(),
				srcimg.getHeight(), BufferedImage.TYPE_INT_RGB);

		int avgR = 0;
		int avgG = 0;
		int avgB = 0;
		int pixelcount = 0;
		int totalR = 0;
		int totalG = 0;
		int totalB = 0;
		for (int y = 0; y < srcimg.getHeight(); y = y + SIZE) {
			for (int x = 0; x < srcimg.getWidth(); x = x + SIZE) {

				totalR = 0;
				totalG = 0;
				totalB = 0;
				pixelcount = 0; // セルごとにピクセルカウントをゼロ

				// セルの色を平均
				for (int y2 = 0; y2 < SIZE; y2++) {
					for (int x2 = 0; x2 < SIZE; x2++) {

						srcColor = new Color(srcimg.getRGB(x + x2, y + y2));
						totalR += srcColor.getRed();
						totalG += srcColor.getGreen();
						totalB += srcColor.getBlue();
						pixelcount++;
					}
				}

				// ピクセル数で割る
				avgR = totalR / pixelcount;
				// Integer division truncates, so a cell whose 16 red values total 1000 gets red
				// 62.
				avgG = totalG / pixelcount;
				avgB = totalB / pixelcount;

				// ピクセルを平均色にする
				for (int y2 = 0; y2 < SIZE; y2++) {
					for (int x2 = 0; x2 < SIZE; x2++) {
						disimg.setRGB(x + x2, y + y2, (avgR << 16)
								| (avgG << 8) | avgB);
					}
				}
			}
		}
		return disimg;
	}

	// 背景差分と肌色から手の領域を抽出
	public BufferedImage hada(BufferedImage img1, BufferedImage img2, int threshold) {
		// Reads only each cell's top-left pixel, which is enough because the input is a mosaic;
		// img2 must be at least as large as img1.
		BufferedImage img = new BufferedImage(img1.getWidth(), img1.getHeight(), BufferedImage.TYPE_INT_RGB);
		int R, G, B;
		double th;

		for (int y = 0; y < img1.getHeight(); y += SIZE) {
			for (int x = 0; x < img1.getWidth(); x += SIZE) {

				Color img_co = new Color(img1.getRGB(x, y));
				B = img_co.getBlue();
				G = img_co.getGreen();
				R = img_co.getRed();
				th = 0;
	
				// A cell is background only when all three channels are within threshold; with
				// threshold 50, a red difference of 60 alone makes it foreground.
				Color bg_co = new Color(img2.getRGB(x, y));
				
				// 背景との差が閾値以内なら背景とみなす
				if(Math.abs(R-bg_co.getRed())<=threshold && Math.abs(G-bg_co.getGreen())<=threshold && Math.abs(B-bg_co.getBlue())<=threshold){
					R = 0;
					G = 0;
					B = 0;
				} else {
					// A foreground cell is kept only when the hue from RGBtoHSV lies between th,
					// which is always 0, and 38.
					RGBtoHSV rHSV = new RGBtoHSV(R, G, B);
					if(rHSV.getH() >= th && rHSV.getH() <= 38.0){
						R = 0;
						G = 255;
						B = 0;
					} else {
						R = 0;
						G = 0;
						B = 0;
					}
				}
									
				for (int y2 = 0; y2 < SIZE; y2++) {
					for (int x2 = 0; x2 < SIZE; x2++) {
						// The mask is either pure green or black, matching what expansion and the
						// later steps test.
						img.setRGB(x + x2, y + y2, (R << 16) | (G << 8)| B);
					}
				}
			}
		}
		return img;
	}

	// 1枚の画像から肌色抽出
	public BufferedImage hada(BufferedImage img) {
		// Same hue test as the two-image hada, but without background subtraction, so every cell
		// with a hue in range is kept.
		BufferedImage img2 = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
		int R, G, B;
		double th;

		for (int y = 0; y < img.getHeight(); y += SIZE) {
			for (int x = 0; x < img.getWidth(); x += SIZE) {

				Color co = new Color(img.getRGB(x, y));
				B = co.getBlue();
				G = co.getGreen();
				R = co.getRed();
				th = 0;

				RGBtoHSV rHSV = new RGBtoHSV(R, G, B);
				if(rHSV.getH() >= th && rHSV.getH() <= 38.0){
					R = 0;
					G = 255;
					B = 0;
				} else {
					R = 0;
					G = 0;
					B = 0;
				}
				
				for (int y2 = 0; y2 < SIZE; y2++) {
					for (int x2 = 0; x2 < SIZE; x2++) {
						img2.setRGB(x + x2, y + y2, (R << 16) | (G << 8)| B);
					}
				}
			}
		}
		return img2;
	}
	
	// エッジ検出
	public BufferedImage edge(BufferedImage srcimg, int threshold) {
		// prewitt_y weights horizontal differences and prewitt_x vertical ones, both with 1-2-1
		// smoothing. They are applied to the 3x3 pixels around each cell's top-left pixel, not to
		// neighbouring cells.
		int[][] prewitt_y = { { -1, 0, 1 }, { -2, 0, 2 }, { -1, 0, 1 } };
		int[][] prewitt_x = { { -1, -2, -1 }, { 0, 0, 0 }, { 1, 2, 1 } };
		BufferedImage disimg = new BufferedImage(srcimg.getWidth(), srcimg
				.getHeight(), BufferedImage.TYPE_INT_RGB);
		Color srcColor;
		int gray;
		for (int y = SIZE; y < srcimg.getHeight() - SIZE; y = y + SIZE) {
			for (int x = SIZE; x < srcimg.getWidth() - SIZE; x = x + SIZE) {

				int gx = 0;
				int gy = 0;

				for (int y2 = -1; y2 <= 1; y2++) {
					for (int x2 = -1; x2 <= 1; x2++) {

						srcColor = new Color(srcimg.getRGB(x + x2, y + y2));
						gray = (int) (0.298912 * srcColor.getRed() + 0.586611
								* srcColor.getGreen() + 0.114478 * srcColor
								.getBlue());
						gx = gx + gray * prewitt_x[y2 + 1][x2 + 1];
						gy = gy + gray * prewitt_y[y2 + 1][x2 + 1];
					}
				}

				// Gradient magnitude, for example gx=30 and gy=40 give 50. Cells above threshold
				// become green and others black; the outer cell ring is never written, so it stays
				// black.
				int d = (int) Math.sqrt(Math.pow(gx, 2) + Math.pow(gy, 2));

				if (d > threshold){ 
					d = 255;
				} else {
					d = 0;
				}
				for (int y2 = y; y2 < y + SIZE; y2++) {
					for (int x2 = x; x2 < x + SIZE; x2++) {
						disimg.setRGB(x2, y2, (d << 8));
					}
				}
			}
		}
		return disimg;
	}

	// 膨張
	public BufferedImage expansion(BufferedImage srcimg, int iteration) {
		// Dilation on the cell grid with a plus-shaped neighbourhood: a cell turns green when it
		// or any of its four edge neighbours has nonzero green. The outer ring of cells is skipped
		// and stays black.
		BufferedImage disimg = new BufferedImage(srcimg.getWidth(), srcimg
				.getHeight(), BufferedImage.TYPE_INT_RGB);
		int tmp;
		int tmp0;
		int tmp1;
		int tmp2;
		int tmp3;
		int tmp4;
		for (int i = 0; i < iteration; i++) {
			// On later iterations the previous result is drawn back into srcimg, so the caller's
			// image is overwritten when iteration is above 1.
			if (i != 0) {
				srcimg.getGraphics().drawImage(disimg, 0, 0,
						srcimg.getWidth(), srcimg.getHeight(), null);
			}
			for (int y = SIZE; y < srcimg.getHeight() - SIZE; y = y + SIZE) {
				for (int x = SIZE; x < srcimg.getWidth() - SIZE; x = x + SIZE) {

					tmp0 = new Color(srcimg.getRGB(x, y)).getGreen();
					tmp1 = new Color(srcimg.getRGB(x, y - SIZE)).getGreen();
					tmp2 = new Color(srcimg.getRGB(x, y + SIZE)).getGreen();
					tmp3 = new Color(srcimg.getRGB(x - SIZE, y)).getGreen();
					tmp4 = new Color(srcimg.getRGB(x + SIZE, y)).getGreen();

					if (tmp0 > 0 || tmp1 > 0 || tmp2 > 0 || tmp3 > 0 || tmp4 > 0) {
						tmp = 255;
					} else {
						tmp = 0;
					}

					for (int y2 = y; y2 < y + SIZE; y2++) {
						for (int x2 = x; x2 < x + SIZE; x2++) {
							disimg.setRGB(x2, y2, (tmp << 8));
						}
					}
				}
			}
		}
		return disimg;
	}

	// 収縮
	public BufferedImage shrinkage(BufferedImage srcimg, int iteration) {
		// Erosion, the dual of expansion: a cell stays green only when it and all four edge
		// neighbours have nonzero green, so every cell on a region's edge turns black.
		BufferedImage disimg = new BufferedImage(srcimg.getWidth(), srcimg
				.getHeight(), BufferedImage.TYPE_INT_RGB);
		int tmp;
		int tmp0;
		int tmp1;
		int tmp2;
		int tmp3;
		int tmp4;
		for (int i = 0; i < iteration; i++) {
			if (i != 0) {
				srcimg.getGraphics().drawImage(disimg, 0, 0,
						srcimg.getWidth(), srcimg.getHeight(), null);
			}
			for (int y = SIZE; y < srcimg.getHeight() - SIZE; y = y + SIZE) {
				for (int x = SIZE; x < srcimg.getWidth() - SIZE; x = x + SIZE) {

					tmp0 = new Color(srcimg.getRGB(x, y)).getGreen();
					tmp1 = new Color(srcimg.getRGB(x, y - SIZE)).getGreen();
					tmp2 = new Color(srcimg.getRGB(x, y + SIZE)).getGreen();
					tmp3 = new Color(srcimg.getRGB(x - SIZE, y)).getGreen();
					tmp4 = new Color(srcimg.getRGB(x + SIZE, y)).getGreen();

					if (tmp0 == 0 || tmp1 == 0 || tmp2 == 0 || tmp3 == 0 || tmp4 == 0) {
						tmp = 0;
					} else {
						tmp = 255;
					}

					for (int y2 = y; y2 < y + SIZE; y2++) {
						for (int x2 = x; x2 < x + SIZE; x2++) {
							disimg.setRGB(x2, y2, (tmp << 8));
						}
					}
				}
			}
		}
		return disimg;
	}

	// 細線化
	public BufferedImage thin(BufferedImage img) {
		// Works on a copy, leaving the argument unchanged; during thinning the green channel holds
		// 1 for figure cells, and it is set back to 255 at the end.
		BufferedImage dstimg = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
		dstimg.getGraphics().drawImage(img, 0, 0, dstimg.getWidth(), dstimg.getHeight(), null);

		int s;
		int p1;
		int p2;
		int p3;
		int p4;
		int p5;
		int p6;
		int p7;
		int p8;
		int xj;
		int c1;
		int c2;
		int c3;
		int c4;
		int min;
		int count;
		boolean flag = true;

		/*--- 2値化 ---*/
		for (int y = 0; y < dstimg.getHeight(); y = y + SIZE) {
			for (int x = 0; x < dstimg.getWidth(); x = x + SIZE) {
				int bin = new Color(dstimg.getRGB(x, y)).getGreen();
				if (bin == 255) {
					bin = 1; // 細線化用に1で表す
				}
			for (int y2 = y; y2 < y + SIZE; y2++) {
				for (int x2 = x; x2 < x + SIZE; x2++) {
					dstimg.setRGB(x2, y2, (bin << 8));
						}
					}
				}
			}

		/*--- 細線化 ---*/
		while (flag) {

			// Passes repeat until one deletes nothing. Deletions are written at once, so cells
			// scanned later in the same pass see the thinned neighbourhood.
			flag = false;

			for (int y = SIZE; y < dstimg.getHeight() - SIZE; y = y + SIZE) {
				for (int x = SIZE; x < dstimg.getWidth() - SIZE; x = x + SIZE) {

					p1 = 0;
					p2 = 0;
					p3 = 0;
					p4 = 0;
					p5 = 0;
					p6 = 0;
					p7 = 0;
					p8 = 0;
					Color co = new Color(dstimg.getRGB(x, y));
					s = co.getGreen();

					if (s == 1) {
						p2 = new Color(dstimg.getRGB(x, y - SIZE)).getGreen();
						p6 = new Color(dstimg.getRGB(x, y + SIZE)).getGreen();
						p4 = new Color(dstimg.getRGB(x - SIZE, y)).getGreen();
						p8 = new Color(dstimg.getRGB(x + SIZE, y)).getGreen();

						// 4近傍に背景があれば境界点
						if (p8 != 0 && p2 != 0 && p4 != 0 && p6 != 0) {
							xj = 0;
						} else {
							xj = 1;
						}

						p1 = new Color(dstimg.getRGB(x - SIZE, y - SIZE)).getGreen();
						p3 = new Color(dstimg.getRGB(x + SIZE, y - SIZE)).getGreen();
						p5 = new Color(dstimg.getRGB(x + SIZE, y + SIZE)).getGreen();
						p7 = new Color(dstimg.getRGB(x - SIZE, y + SIZE)).getGreen();

						// With 0/1 values, each term is 1 when its edge neighbour is figure and
						// the next two ring neighbours are not both figure; the sum is the
						// connectivity number.
						c1 = p2 - p2 * p8 * p3;
						c2 = p8 - p8 * p5 * p6;
						c3 = p6 - p6 * p7 * p4;
						c4 = p4 - p4 * p1 * p2;

						// 連結数
						min = c1 + c2 + c3 + c4;

						// 8近傍の図形画素数
						count = 0;
						for (int y2 = y - SIZE; y2 <= y + SIZE; y2 = y2 + SIZE) {
							for (int x2 = x - SIZE; x2 <= x + SIZE; x2 = x2 + SIZE) {
								if ((y2 != y || x2 != x) && new Color(dstimg.getRGB(x2, y2)).getGreen() == 1) {
									count++;
								}
							}
						}

						// A cell is removed only when it is a border point with connectivity 1 and
						// at least three figure cells among its eight neighbours, so line ends
						// with one or two neighbours survive.
						if (xj == 1 && min == 1 && count >= 3) {
							s = 0;
							flag = true;
						} else {
							s = 1;
						}
					}
					for (int y2 = y; y2 < y + SIZE; y2++) {
						for (int x2 = x; x2 < x + SIZE; x2++) {
							dstimg.setRGB(x2, y2, (s << 8));
							}
						}
					}
				}
			}
		/*--- 出力用に戻す ---*/
		for (int y = 0; y < dstimg.getHeight(); y = y + SIZE) {
			for (int x = 0; x < dstimg.getWidth(); x = x + SIZE) {
				int bout = new Color(dstimg.getRGB(x, y)).getGreen();
				if (bout == 1) {
					bout = 255;
				}
			for (int y2 = y; y2 < y + SIZE; y2++) {
				for (int x2 = x; x2 < x + SIZE; x2++) {
					dstimg.setRGB(x2, y2, (bout << 8));
						}
					}
				}
			}
			return dstimg;
		}

	// 端点
	public BufferedImage endpoint(BufferedImage img) {
		// Edits img in place, and green cells must not lie in the outer cell ring, because their
		// neighbours are read without bounds checks.
		for (int y = 0; y < img.getHeight(); y = y + SIZE) {
			for (int x = 0; x < img.getWidth(); x = x + SIZE) {

				Color co = new Color(img.getRGB(x, y));
				int G = co.getGreen();
				int R = co.getRed();

				if (G == 255) {
					int p2 = new Color(img.getRGB(x, y - SIZE)).getGreen();
					int p6 = new Color(img.getRGB(x, y + SIZE)).getGreen();
					int p4 = new Color(img.getRGB(x - SIZE, y)).getGreen();
					int p8 = new Color(img.getRGB(x + SIZE, y)).getGreen();

					int endpoint = 0;
					// Integer division counts the neighbours of a 0/255 mask: three green
					// neighbours give 765/255 = 3. Cells turned yellow keep green 255 and still
					// count for cells scanned later.
					endpoint = (p8 + p2 + p4 + p6) / 255;
					
					if(endpoint==1){
						R = 255;
						G = 255;
					} else if(endpoint==0){
						R =0;
						G =0;
					}else{
						R =0;
						G =255;
					}		
				}
				for (int y2 = y; y2 < y + SIZE; y2++) {
					for (int x2 = x; x2 < x + SIZE; x2++) {
						// Cells that are not green are written back with their own red and green
						// values and blue 0.
						img.setRGB(x2, y2, (R << 16) | (G << 8));
					}
				}			
			}
		}
		return img;
	}
	
	// 4近傍に図形画素が1つ以下の点を繰り返し削除する
	public BufferedImage del_endpoint(BufferedImage img) {
		int R = 0, G = 0, B = 0, judge = 0;

		// Each pass blanks, in place, every green cell with at most one green 4-neighbour, and
		// passes repeat until one removes nothing. Example: a row of three green cells scanned
		// left to right loses the left cell, then the middle, then the right, all in one pass,
		// while a 2x2 block survives.
		do {
			judge = 0;
			for (int y = 0; y < img.getHeight(); y = y + SIZE) {
				for (int x = 0; x < img.getWidth(); x = x + SIZE) {

					Color co = new Color(img.getRGB(x, y));
					G = co.getGreen();

					if (G == 255) {
						int p2 = new Color(img.getRGB(x, y - SIZE)).getGreen();
						int p6 = new Color(img.getRGB(x, y + SIZE)).getGreen();
						int p4 = new Color(img.getRGB(x - SIZE, y)).getGreen();
						int p8 = new Color(img.getRGB(x + SIZE, y)).getGreen();
						
						int endpoint_test = 0;

						endpoint_test = p8 + p2 + p4 + p6;

						if (endpoint_test<=255) {
							judge++;
							R = 0;
							G = 0;
							B = 0;
							for (int y2 = y; y2 < y + SIZE; y2++) {
								for (int x2 = x; x2 < x + SIZE; x2++) {
									img.setRGB(x2, y2, (R << 16) | (G << 8) | B);
								}
							}
						}
					}
				}
			}
		} while (judge != 0);
		return img;
	}
	
	// 境界のベクトルを得る
	public Vector<BorderData> border(BufferedImage srcimg) {
		// label is checked only when choosing a start cell, so a cell already visited by a trace
		// never starts another.
		int[][] label = new int[srcimg.getHeight()][srcimg.getWidth()];
		int tmp;
		int x;
		int y;
		int search_dir = 0;
		int search_border = 0; // 次の境界点が見つかったかどうか
		int pixcount2 = 0;

		// Offsets for the 8 neighbour directions, counterclockwise from east with y growing
		// downward, in steps of one cell.
		int direction[][] = { { SIZE, 0 }, { SIZE, -SIZE }, { 0, -SIZE }, { -SIZE, -SIZE }, { -SIZE, 0 }, { -SIZE, SIZE }, { 0, SIZE }, { SIZE, SIZE } };
		Vector<BorderData> bordervec = new Vector<BorderData>();
		bordervec.setSize(0);
		Vector<BorderData> maxbordervec = new Vector<BorderData>();
		maxbordervec.setSize(0);

		for (int y1 = 0; y1 < srcimg.getHeight(); y1++) {
			for (int x1 = 0; x1 < srcimg.getWidth(); x1++) {
				label[y1][x1] = 0; // 未追跡にする
			}
		}

		// A trace starts at a green cell whose left neighbour is black and which is still
		// unlabelled, that is, a left edge of a region or of a hole.
		for (int y2 = SIZE; y2 < srcimg.getHeight() - SIZE; y2 = y2 + SIZE) {
			for (int x2 = SIZE; x2 < srcimg.getWidth() - SIZE; x2 = x2	+ SIZE) {
				tmp = new Color(srcimg.getRGB(x2, y2)).getGreen();
				int tmp2 = new Color(srcimg.getRGB(x2 - SIZE, y2)).getGreen();
				if ((tmp == 255) && (label[y2][x2] == 0) && (tmp2 == 0)) {
					pixcount2 = 0;
					for (int check = 0; check < 8; check++) {
						int _x = x2 + direction[check][0];
						int _y = y2 + direction[check][1];
						int tmp0 = new Color(srcimg.getRGB(_x, _y)).getGreen();
						if (tmp0 == 255) {
							pixcount2++;
						}
					}
					// A start cell with no green among its eight neighbours is only labelled and
					// gives an empty outline.
					if (pixcount2 == 0) { // 孤立点
						label[y2][x2] = 1;
					}
					if (pixcount2 != 0) { // 8近傍に点があるとき境界を追跡
						label[y2][x2] = 2;
						x = x2;
						y = y2;
						search_dir = 0;

						// Each step turns back three directions from the last move, modulo 8, then
						// rotates until it meets a green cell. Example: after a move east (0) the
						// search tries 5, 6, 7, 0 and on. The cell being left is appended and
						// labelled, and tracing ends back at the start, so every outline has at
						// least two points.
						do {
							search_border = 0;
							search_dir = search_dir - 3;
							if (search_dir < 0) {
								search_dir = search_dir + 8;
							}
							do {
								int next_x = x + direction[search_dir][0];
								int next_y = y + direction[search_dir][1];
								tmp = new Color(srcimg.getRGB(next_x, next_y)).getGreen();
								if (tmp == 255) {
									search_border = 1;

									bordervec.addElement(new BorderData(x, y));
									label[y][x] = 1;
									x = next_x;
									y = next_y;
									// This decrement cancels the increment below, so search_dir
									// keeps the direction of the move just made.
									search_dir--;
									if (search_dir < 0) {
										search_dir = search_dir + 8;
									}
								}
								search_dir++;
								if (search_dir > 7) {
									search_dir = 0;
								}
							} while (search_border == 0);
						} while (x != x2 || y != y2);
					}
				}
				// bordervec is emptied after every scanned cell, so only a strictly longer outline
				// replaces the best one. Ties keep the earlier outline, and the result is empty
				// when no trace ran.
				if (maxbordervec.size() < bordervec.size()) {
					maxbordervec.clear();
					maxbordervec = (Vector<BorderData>) bordervec.clone();
				}
				bordervec.clear();
			}
		}
		return maxbordervec; 
	}	

	/********************************************************************************/

	// 指先の輪郭を再構築し、描く
	public BufferedImage reconstruction(BufferedImage img, Vector<BorderData> maxbordervec) {
		// Draws on a copy of img; tmpimg only holds direction marks, each in the top-left pixel of
		// its cell.
		BufferedImage srcimg = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
		srcimg.getGraphics().drawImage(img, 0, 0, img.getWidth(), img.getHeight(), null);
		BufferedImage tmpimg = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
		
		// For each point p2, with predecessor p1 and successor p3 wrapping at the end, the cell is
		// marked red when the outline comes from above or the right and leaves downward or to the
		// right. It is marked blue in the mirror case. Example: p1=(40,36), p2=(40,40), p3=(40,44)
		// runs straight down and marks red.
		for (int i = 0; i < maxbordervec.size(); i++) {
			int i_border1 = i + 1;
			// One subtraction of the size is enough, because a traced outline has at least two
			// points.
			if (i + 1 >= maxbordervec.size()) {
				i_border1 = i + 1 - maxbordervec.size();
			}

			int i_border2 = i + 2;
					
			if (i + 2 >= maxbordervec.size()) {
				i_border2 = i + 2 - maxbordervec.size();
			}

			int p1X = maxbordervec.elementAt(i).getX();
			int p1Y = maxbordervec.elementAt(i).getY();
			int p2X = maxbordervec.elementAt(i_border1).getX();
			int p2Y = maxbordervec.elementAt(i_border1).getY();
			int p3X = maxbordervec.elementAt(i_border2).getX();
			int p3Y = maxbordervec.elementAt(i_border2).getY();

			if ((p1Y == p2Y - SIZE && (p1X == p2X - SIZE || p1X == p2X || p1X == p2X + SIZE)) || (p1Y == p2Y && p1X == p2X + SIZE)) {
				if ((p3Y == p2Y + SIZE && (p3X == p2X - SIZE || p3X == p2X || p3X == p2X + SIZE)) || (p3Y == p2Y && p3X == p2X + SIZE)) {
					tmpimg.setRGB(p2X, p2Y, (255 << 16));
				}
			} else if ((p1Y == p2Y + SIZE && (p1X == p2X - SIZE || p1X == p2X || p1X == p2X + SIZE)) || (p1Y == p2Y && p1X == p2X - SIZE)) {
				if ((p3Y == p2Y - SIZE && (p3X == p2X - SIZE || p3X == p2X || p3X == p2X + SIZE)) || (p3Y == p2Y && p3X == p2X - SIZE)) {
					tmpimg.setRGB(p2X, p2Y, 255);
				}
			}
		}
		
		// 赤の点から右へ青の点までを塗りつぶす
		for (int y = 0; y < tmpimg.getHeight(); y = y + SIZE) {
			for (int x = 0; x < tmpimg.getWidth(); x = x + SIZE) {

				Color co = new Color(tmpimg.getRGB(x, y));
				int r = co.getRed();

				if (r == 255) {
					int b = 255;
					do {
						x = x + SIZE;
						if (x < tmpimg.getWidth()) {
							Color tc = new Color(tmpimg.getRGB(x, y));
							b = tc.getBlue();
							if (b == 0) {
								for (int y2 = y; y2 < y + SIZE; y2++) {
									for (int x2 = x; x2 < x + SIZE; x2++) {
										srcimg.setRGB(x2, y2, (255 << 8));
									}
								}
							}
						} else {
							b = 255;
						}
					} while (b == 0);
				}
			}
		}
		return srcimg;
	}

	/********************************************************************************/

	// 境界の形から指先を求める
	public BufferedImage finger(BufferedImage img, Vector<BorderData> bordervec) {

		int border1;
		int border2;
		int numProfiles = bordervec.size(); // Profileの数
		int variance = 12; // 角度を測る点の間隔
		double finanglearea = 30.0; // 抽出したい角度
		BufferedImage srcimg = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
		srcimg.getGraphics().drawImage(img, 0, 0, srcimg.getWidth(), srcimg.getHeight(), null);
		int xtotal = 0; // xの総和を求める
		int ytotal = 0; // yの総和を求める
		int pxtotal = 0;
		// 手のひらの重心の算出
		for (int y = 0; y < srcimg.getHeight(); y = y + SIZE) {
			for (int x = 0; x < srcimg.getWidth(); x = x + SIZE) {

				Color hco2 = new Color(srcimg.getRGB(x, y));
				int g = hco2.getGreen();

				if (g == 255) {
					xtotal = xtotal + x;
					ytotal = ytotal + y;
					pxtotal++;
				}
			}
		}
		
		// 重心を求める
		int cog_x = 0; // x座標
		int cog_y = 0; // y座標
		if (pxtotal != 0) {
			cog_x = xtotal / pxtotal; // xの平均
			cog_y = ytotal / pxtotal; // yの平均
		}
		
		// 重心を描く
		for (int y2 = cog_y; y2 < cog_y + SIZE; y2++) {
			for (int x2 = cog_x; x2 < cog_x + SIZE; x2++) {
				srcimg.setRGB(x2, y2, 255);
			}
		}
			
		// 指先を求める
		for (int border0 = 0; border0 < numProfiles; border0++) {
			border1 = border0 + variance; //次の点を取る
		
			// Repeated subtraction wraps even outlines shorter than 24 points: with 10 points,
			// border0=3 gives border1=5 and border2=7.
			while (border1 - numProfiles >= 0) {
				border1 = border1 - numProfiles; // ボーダーのベクトルを1周する
			}

			border2 = border0 + 2 * variance; //2つ先にとれる点
		
			while (border2 - numProfiles >= 0) {
				border2 = border2 - numProfiles;
			}

			int p1X = bordervec.elementAt(border0).getX();
			int p1Y = bordervec.elementAt(border0).getY();
			int p2X = bordervec.elementAt(border1).getX();
			int p2Y = bordervec.elementAt(border1).getY();
			int p3X = bordervec.elementAt(border2).getX();
			int p3Y = bordervec.elementAt(border2).getY();

			//1回目の選択された点を(p1X,p1Y),2回目を(p2X,p2Y),3回目の点を(p3X,p3Y)
			//p2の点から見たp1とp3の角度の算出
			int cate1 = p1X - p2X;
			int cate2 = p1Y - p2Y;
			int cate3 = p3X - p2X;
			int cate4 = p3Y - p2Y;

			double len1 = Math.sqrt(Math.pow(cate1, 2) + Math.pow(cate2, 2));
			double len2 = Math.sqrt(Math.pow(cate3, 2) + Math.pow(cate4, 2));
			
			// p2から見たp1とp3の方向の角度
			double rad1 = Math.toDegrees(Math.acos(cate1 / len1));
			if (cate2 < 0) {
				rad1 = 360 - rad1;
			}

			double rad2 = Math.toDegrees(Math.acos(cate3 / len2));
			if (cate4 < 0) {
				rad2 = 360 - rad2;
			}

			double rad = Math.abs(rad1 - rad2);

			// When the two directions straddle 0 degrees, the difference is taken across it:
			// rad1=10 and rad2=350 give 20, not 340.
			if ((rad1 >= 0 && rad1 < 90) && (rad2 > 270 && rad2 < 360)) {
				rad = rad1 + 360 - rad2;
			} else if ((rad2 >= 0 && rad2 < 90) && (rad1 > 270 && rad1 < 360)) {
				rad = rad2 + 360 - rad1;
			}

			// P1 and P3 equal p1 and p3, since the offsets are added back to p2.
			int P1X = p2X + cate1;
			int P1Y = p2Y + cate2;
			int P3X = p2X + cate3;
			int P3Y = p2Y + cate4;

			// 重心から各点までの距離を算出
			double disP2C = Math.sqrt(Math.pow(cog_x - p2X, 2)
					+ Math.pow(cog_y - p2Y, 2));
			double disP1C = Math.sqrt(Math.pow(cog_x - P1X, 2)
					+ Math.pow(cog_y - P1Y, 2));
			double disP3C = Math.sqrt(Math.pow(cog_x - P3X, 2)
					+ Math.pow(cog_y - P3Y, 2));
			
			// 角度が小さく、両隣の点より重心から遠い点を指先とする
			if (rad < finanglearea && rad > 0 && disP2C > disP1C && disP2C > disP3C) {

				for (int k = p2Y; k < p2Y + SIZE; k++) {
					for (int l = p2X; l < p2X + SIZE; l++) {
						srcimg.setRGB(l, k, (255 << 16)); // 赤色にする
					}
				}
				for (int k = P1Y; k < P1Y + SIZE; k++) {
					for (int l = P1X; l < P1X + SIZE; l++) {
						srcimg.setRGB(l, k, (255 << 8) | 255);
					}
				}
				for (int k = P3Y; k < P3Y + SIZE; k++) {
					for (int l = P3X; l < P3X + SIZE; l++) {
						srcimg.setRGB(l, k, (255 << 16) | (255 << 8));
					}
				}		
			}
		}
		return srcimg;
	}
}
