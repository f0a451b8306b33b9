/*
 * Simulates a missing red or green colour response and shows the camera image on the left half and
 * the simulated image on the right. The inverses of A and B are computed once, before the loop.
 * Each pixel is scaled to 0..1, multiplied by A and then B, passed through P (type 1) or D (type
 * 2), then mapped back through the inverse of B and the inverse of A. A right click switches the
 * type and posts a matching message.
 */
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

public class FDaltonism extends GAzooThread {

    private static final int N = 3;
    private double A_i[][];
    private double B_i[][];

    private double[][] A = {
	    {40.9568, 35.5041, 17.9167},
	    {21.3389, 70.6743,  7.9868},
	    { 1.8629, 11.6420, 91.2367}
    };

    private double[][] B = {
	    {  0.155140, 0.543120,  -0.032860},
	    { -0.155140, 0.456840,   0.032860},
	    {  0.0     , 0.0     ,   0.016080}
    };

    private double[][] P = {
	    {   0.0,    2.0222, -2.5258},
	    { 0.0,    1.0,  0.0},
	    {0.0,    0.0,  1.0}
    };

    private double[][] D = {
	    {   1.0000,    0.0,   0.0},
	    { 0.4942,    0.0,   1.2483},
	    {   0.0,    0.0,   1.0}
    };

    @Override
	public void run() {

	int type = 1;  		// 1=red,2=green の識別用

	// 初画像を取り込んで、画像サイズを取得する
	istream.grab();

	BufferedImage bufferedImage = istream.getBufferedImage();

	int w = bufferedImage.getWidth();
	int h = bufferedImage.getHeight();

	// inverse must run before the loop, because every pixel uses A_i and B_i.
	A_i = inverse(A);
	B_i = inverse(B);

	// 作業用配列、画像

	double[] rgb = new double[N];
	int ir, ig, ib;

	BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
	BufferedImage canvas = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);

	// シミュレーションループ
	while(State) {
	    // 右クリックで見え方の種類（第一/第二色覚）の切り替え
	    MouseEvent event = istream.getMouseEvent(MouseEvent.MOUSE_CLICKED);

	    // Only a single right click toggles the mode. A double click does not toggle it.
	    if (event != null && event.getClickCount() == 1 && SwingUtilities.isRightMouseButton(event)) {
		if (type == 1) {
		    type = 2;
		    ostream.setMessage("第二色盲 緑欠如");
		}
		else {
		    type = 1;
		    ostream.setMessage("第一色盲 赤欠如");
                }
	    }

	    istream.grab();

	    BufferedImage buffer = istream.getBufferedImage();

	    // 各画素の色を変換
	    for (int i=0; i<h; i++) {
		for (int j=0; j<w; j++) {
		    int co = buffer.getRGB(j, i);
		    // RGBの値を正規化
		    int ri = (co >> 16) & 0xff; // red
		    int gi = (co >>  8) & 0xff; // green
		    int bi = (co >>  0) & 0xff; // blue
		    double[] d;
		    rgb[0] = ((double)ri)/255;
		    rgb[1] = ((double)gi)/255;
		    rgb[2] = ((double)bi)/255;

		    // The chain is applied in a fixed order, A then B going in and B_i then A_i coming
		    // out. An unchanged middle step would therefore return the input colour.
		    double[] dt = mal(A, rgb);
		    d = mal(B, dt);

		    if (type == 1) {
			// In P the first row is (0, 2.0222, -2.5258), so the first component is rebuilt from
			// the other two. In D the second row is rebuilt from the first and third.
			dt = mal(P, d);
		    }
		    else {
			dt = mal(D, d);
		    }

		    d = mal(B_i, dt);
		    dt = mal(A_i, d);

		    // The cast truncates toward zero, and the result can fall outside 0..255, so the
		    // clamps below keep each channel within one byte.
		    ir = (int)(dt[0]*255);
		    ig = (int)(dt[1]*255);
		    ib = (int)(dt[2]*255);

		    // 0から255に制限
		    if (ir > 255) ir = 255;
		    if (ig > 255) ig = 255;
		    if (ib > 255) ib = 255;
		    if (ir < 0) ir = 0;
		    if (ig < 0) ig = 0;
		    if (ib < 0) ib = 0;

		    img.setRGB(j, i, (ir << 16)+ (ig << 8)+ (ib << 0));
		}
	    }

	    // 左半分に元画像、右半分に変換後の画像を表示
	    Graphics grGr = canvas.getGraphics();
	    // The left half comes from the camera and the right half from the simulation.
	    grGr.drawImage(buffer,      0, 0, w/2, h, 0, 0, w/2, h, null);
	    grGr.drawImage(img ,  w/2, 0, w, h, w/2, 0, w, h, null);

	    ostream.setBufferedImage(canvas);

	    grGr.dispose();

	    ctrl.lock();
	}
    }

    /**
     * Multiplies a 3×3 matrix by a 3-element vector one row at a time and returns a new array each
     * call.
     */
    public double[] mal(double[][] a, double[] b) {
	double[] c = new double[N];

	c[0] = a[0][0]*b[0] + a[0][1]*b[1] + a[0][2]*b[2];
	c[1] = a[1][0]*b[0] + a[1][1]*b[1] + a[1][2]*b[2];
	c[2] = a[2][0]*b[0] + a[2][1]*b[1] + a[2][2]*b[2];

	return c;
    }

    /**
     * Inverts a 3×3 matrix as its adjugate divided by its determinant. The cofactors are stored
     * transposed, and the four sign flips below give them their alternating signs.
     */
    public double[][] inverse(double src[][]) {
	double [][] dst = new double [N][N]; // 逆行列

	// 逆行列
	dst[0][0] =   src[1][1]*src[2][2] - src[1][2]*src[2][1];
	dst[1][0] =   src[1][0]*src[2][2] - src[1][2]*src[2][0];
	dst[2][0] =   src[1][0]*src[2][1] - src[1][1]*src[2][0];
	dst[0][1] =   src[0][1]*src[2][2] - src[0][2]*src[2][1];
	dst[1][1] =   src[0][0]*src[2][2] - src[0][2]*src[2][0];
	dst[2][1] =   src[0][0]*src[2][1] - src[0][1]*src[2][0];
	dst[0][2] =   src[0][1]*src[1][2] - src[0][2]*src[1][1];
	dst[1][2] =   src[0][0]*src[1][2] - src[0][2]*src[1][0];
	dst[2][2] =   src[0][0]*src[1][1] - src[0][1]*src[1][0];

	dst[0][1] *= -1.0;
	dst[1][0] *= -1.0;
	dst[1][2] *= -1.0;
	dst[2][1] *= -1.0;

	double detA = 0.0;
	// This is the determinant expanded along the first row of src, using the cofactors already
	// held in dst.
	detA = dst[0][0]*src[0][0] + dst[1][0]*src[0][1] + dst[2][0]*src[0][2];

	// A singular input gives detA of zero, and the division then yields infinities or NaN.
	for(int i=0; i<N; i++) {
	    for(int j=0; j<N; j++) {
		dst[i][j] /= detA;
	    }
	}

	return dst;
    }

}
