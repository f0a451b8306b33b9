/*
 * Paints processed frames onto a window's BufferStrategy, scaled from a 320x240 base, and keeps
 * the last frame for saving. setBufferStrategy must come before the first setImage, because show
 * draws through it. setScreenSize sets the offset and scale that show and getViewScreenSize share.
 * saveImage writes the current frame to disk. saveImage2 starts a timer whose save calls lay
 * successive frames out on five 512x768 sheets, then write those sheets as JPEG files and send
 * them to the first printer that accepts JPEG.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.swing.JLabel;
import javax.swing.Timer;

public class OutputStream {
	// 出力するイメージ
	private Image img;
	// 描画チェック用フラグ
	private boolean flag;
	// バッファリングストラテジ
	private BufferStrategy bufStrategy;
	// 拡大、縮小率
	private double size_rate;
	// スクリーンのx座標
	private int x;
	// スクリーンのy座標
	private int y;
	// 追加ラベル：メッセージ用
	private JLabel message_label;

	/**
	 * Shots in the current run; each sheet holds 2 by 4 cells of 256x192, so five sheets take 40
	 * shots, the total shown in the message.
	 */
	private int count = 0;

	// A4で作成
	private BufferedImage a4img1 = new BufferedImage(512, 768,
			BufferedImage.TYPE_INT_RGB);
	private BufferedImage a4img2 = new BufferedImage(512, 768,
			BufferedImage.TYPE_INT_RGB);
	private BufferedImage a4img3 = new BufferedImage(512, 768,
			BufferedImage.TYPE_INT_RGB);
	private BufferedImage a4img4 = new BufferedImage(512, 768,
			BufferedImage.TYPE_INT_RGB);
	private BufferedImage a4img5 = new BufferedImage(512, 768,
			BufferedImage.TYPE_INT_RGB);
	/**
	 * Each Graphics stays bound to its sheet, so what save draws builds up across calls.
	 */
	private Graphics a4g1 = a4img1.getGraphics();
	private Graphics a4g2 = a4img2.getGraphics();
	private Graphics a4g3 = a4img3.getGraphics();
	private Graphics a4g4 = a4img4.getGraphics();
	private Graphics a4g5 = a4img5.getGraphics();

	/**
	 * Set by saveImage2; save calls stop on it when the fifth sheet is done, so runs are started
	 * through saveImage2.
	 */
	private Timer timer;
	private int cell_x = 0;
	private int cell_y = 0;
	/**
	 * Sheet, 1 to 5, that gets the next shot; cell_x and cell_y hold the top-left of its next
	 * cell.
	 */
	private int imgidx = 1;

	public OutputStream() {
		System.out.println("OutputStream : make ostream @ OutputStream()");
		bufStrategy = null;
		flag = false;
		x = 0;
		y = 0;
		size_rate = 1.0;
		message_label = new JLabel("Infomation");
	}

	public void setBufferStrategy(BufferStrategy bs) {
		bufStrategy = bs;
	}

	public void setImage(Image img1) {
		// flag marks a new image so that show paints it once; show clears it after drawing.
		img = img1;
		flag = true;
		// 直接、show()を呼び出す
		show();
	}

	public void setBufferedImage(BufferedImage img1) {
		setImage(img1);
	}

	public void show() {
		if (img != null && flag) {

			Graphics g = null;
			// Retakes the draw graphics while the buffer contents report lost, disposing the
			// previous one each time.
			do {
				if (g != null) g.dispose();
				g = bufStrategy.getDrawGraphics();
			} while (bufStrategy.contentsLost());

			// This only warns; a frame of another size is still stretched into the 320x240 area.
			if (img.getWidth(null) != 320 || img.getHeight(null) != 240) {
				System.out.println("ostream: 出力画像のサイズが違います。 @ show()");
			}

			// With size_rate 2.0 the frame fills 640x480, starting at the offset (x, y).
			g.drawImage(img, x, y, (int) (320 * size_rate),
					(int) (240 * size_rate), null);
			bufStrategy.show();
			g.dispose();
			flag = false;
		}
	}

	public void setSizeRate(double rate) {
		setSizeRate(0, 0, rate);
	}

	public void setSizeRate(int x1, int y1, double rate) {
		x = x1;
		y = y1;
		size_rate = rate;
	}

	public void setScreenSize(int w, int h) {
		// Fits 320x240 inside w by h and centres it on the longer side. For 800x480, r_w is 2.5
		// and r_h is 2.0, so the rate is 2.0, the image is 640x480 and the x offset is (800-640)/2
		// = 80.
		double r_w = (double) w / 320;
		double r_h = (double) h / 240;
		if (r_w == r_h) {
			setSizeRate(r_w);
		} else if (r_w > r_h) {
			setSizeRate((int) ((w - r_h * 320) / 2.0), 0, r_h);
		} else {
			setSizeRate(0, (int) ((h - r_w * 240) / 2.0), r_w);
		}
	}

	public Rectangle getViewScreenSize() {
		Rectangle rect = new Rectangle();
		// After setScreenSize(800, 480) this gives (80, 0, 640, 480).
		rect.setBounds(x, y, (int) (320 * size_rate), (int) (240 * size_rate));
		return rect;
	}

	// Frame用の拡張
	public JLabel getMessageLabel() {
		return message_label;
	}

	public void setMessage(String message) {
		message_label.setText(message);
	}

	public void saveImage2() {
		// save runs every 200 ms, so the 40 shots take about 8 seconds before the saving and
		// printing at the end.
		timer = new Timer(200, new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				save();
			}
		});
		timer.start();
	}

	// 1枚撮影してA4画像に並べ、5枚分たまったら保存して印刷する
	public void save() {
		count++;
		setMessage("撮影開始：" + Integer.toString(count) + "/" + "40");

		// Each branch draws the same cell on its own sheet: img scaled to 256x192, the shot number
		// in 30-point blue at the top left, and a 12-point caption near the bottom.
		if (imgidx == 1) {

			// 画像描画
			a4g1.drawImage(img, cell_x, cell_y, 256, 192, null);

			a4g1.setColor(Color.blue);
			a4g1.setFont(new Font("Serif", Font.PLAIN, 30));
			a4g1.drawString(Integer.toString(count), cell_x + 10, cell_y + 25);

			a4g1.setFont(new Font("Serif", Font.PLAIN, 12));

			a4g1.drawString("DEMO STUDIO@EXAMPLE INSTITUTE", cell_x + 10, cell_y + 185);

		} else if (imgidx == 2) {

			// 画像描画
			a4g2.drawImage(img, cell_x, cell_y, 256, 192, null);

			a4g2.setColor(Color.blue);
			a4g2.setFont(new Font("Serif", Font.PLAIN, 30));
			a4g2.drawString(Integer.toString(count), cell_x + 10, cell_y + 25);

			a4g2.setFont(new Font("Serif", Font.PLAIN, 12));

			a4g2.drawString("DEMO STUDIO@EXAMPLE INSTITUTE", cell_x + 10, cell_y + 185);

		} else if (imgidx == 3) {

			// 画像描画
			a4g3.drawImage(img, cell_x, cell_y, 256, 192, null);

			a4g3.setColor(Color.blue);
			a4g3.setFont(new Font("Serif", Font.PLAIN, 30));
			a4g3.drawString(Integer.toString(count), cell_x + 10, cell_y + 25);

			a4g3.setFont(new Font("Serif", Font.PLAIN, 12));

			a4g3.drawString("DEMO STUDIO@EXAMPLE INSTITUTE", cell_x + 10, cell_y + 185);

		} else if (imgidx == 4) {

			// 画像描画
			a4g4.drawImage(img, cell_x, cell_y, 256, 192, null);

			a4g4.setColor(Color.blue);
			a4g4.setFont(new Font("Serif", Font.PLAIN, 30));
			a4g4.drawString(Integer.toString(count), cell_x + 10, cell_y + 25);

			a4g4.setFont(new Font("Serif", Font.PLAIN, 12));

			a4g4.drawString("DEMO STUDIO@EXAMPLE INSTITUTE", cell_x + 10, cell_y + 185);

		} else if (imgidx == 5) {

			// 画像描画
			a4g5.drawImage(img, cell_x, cell_y, 256, 192, null);

			a4g5.setColor(Color.blue);
			a4g5.setFont(new Font("Serif", Font.PLAIN, 30));
			a4g5.drawString(Integer.toString(count), cell_x + 10, cell_y + 25);

			a4g5.setFont(new Font("Serif", Font.PLAIN, 12));

			a4g5.drawString("DEMO STUDIO@EXAMPLE INSTITUTE", cell_x + 10, cell_y + 185);
		}

		// Cells are 256x192 on a 512x768 sheet. After the second column the next row starts, so
		// cell_y takes 0, 192, 384 and 576.
		cell_x = cell_x + 256;
		 if(cell_x > 256){
			 cell_x=0;
			cell_y= cell_y+192;
		 }
		 // A fourth row that is already full pushes cell_y to 768, so the next shot goes to the
		 // next sheet.
		 if(cell_y>576){
			 cell_x=0;
			 cell_y=0;
		 imgidx++;
		 }

		// After the fifth sheet the run ends. The counters reset, and the sheets go to fixed file
		// names that replace the previous run's files.
		if (imgidx > 5) {
			setMessage("撮影終了。");
			count = 0;
			cell_x = 0;
			cell_y = 0;
			imgidx = 1;

			setMessage("jpgとして保存します。");
			// An IOException here is only printed, and the printing below still goes ahead.
			try {

				ImageIO.write(a4img1, "jpg", new File("./Screenshot/img1.jpg"));
				ImageIO.write(a4img2, "jpg", new File("./Screenshot/img2.jpg"));
				ImageIO.write(a4img3, "jpg", new File("./Screenshot/img3.jpg"));
				ImageIO.write(a4img4, "jpg", new File("./Screenshot/img4.jpg"));
				ImageIO.write(a4img5, "jpg", new File("./Screenshot/img5.jpg"));
				setMessage("jpgとして保存されました。");
			} catch (IOException e) {
				System.out.println(e);
			}

			for (int i = 1; i <= 5; i++) {

				setMessage("印刷開始：" + Integer.toString(i) + "/" + "5");
				try {
					// Each sheet is encoded again in memory, because the print job takes the JPEG
					// as a byte array.
					ByteArrayOutputStream o = new ByteArrayOutputStream();
					if (i == 1) {
						ImageIO.write(a4img1, "jpeg", o);
					} else if (i == 2) {
						ImageIO.write(a4img2, "jpeg", o);
					} else if (i == 3) {
						ImageIO.write(a4img3, "jpeg", o);
					} else if (i == 4) {
						ImageIO.write(a4img4, "jpeg", o);
					} else if (i == 5) {
						ImageIO.write(a4img5, "jpeg", o);
					}
					SimpleDoc sdoc = new SimpleDoc(o.toByteArray(), DocFlavor.BYTE_ARRAY.JPEG, null);
					PrintRequestAttributeSet prAttr = new HashPrintRequestAttributeSet();
					prAttr.add(new Copies(1));
					// Only services that accept JPEG bytes with one copy are returned; if none is
					// found, the sheet is skipped without an error.
					PrintService[] ps = PrintServiceLookup.lookupPrintServices(
							DocFlavor.BYTE_ARRAY.JPEG, prAttr);
					DocPrintJob dj;
					// 見つかった最初のプリントサービスで印刷する
					if (ps.length > 0) {
						System.out.println("Print service：" + ps[0].toString());
						dj = ps[0].createPrintJob();
						try {
							dj.print(sdoc, prAttr);
						} catch (PrintException e) {
							System.out.println(e);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			setMessage("印刷終了。");
			// Stopping the timer ends the run; otherwise save would keep firing and start filling
			// sheet 1 again.
			timer.stop();
		}
	}

	public void saveImage(int type) {
		// type 1 saves the current frame as JPEG and 2 as PNG; any other value saves nothing. The
		// name holds the time to the second, with kk giving hour 1 to 24, so two saves in one
		// second share a file name and the later one replaces the earlier.
		Date update = new Date();
		SimpleDateFormat timedis = new SimpleDateFormat("yyyyMMdd_kk_mm_ss");
		// 日付を取得
		String filename = "./Screenshot/img" + timedis.format(update);
		// フォーマットを指定
		if (type == 1) {
			filename = filename + ".jpg";
			File x = new File(filename);
			try {
				// JPGで保存
				ImageIO.write((BufferedImage) img, "jpg", x);
				setMessage("jpgとして保存されました。 " + timedis.format(update) + ".jpg");
			} catch (IOException e) {
				System.out.println(e);
			}
		}
		if (type == 2) {
			String pngname = filename + ".png";
			File x = new File(pngname);
			try {
				// PNGで保存
				ImageIO.write((BufferedImage) img, "png", x);
				setMessage("pngとして保存されました。" + timedis.format(update) + ".png");
			} catch (IOException e) {
				System.out.println(e);
			}
		}
	}
}
