/*
 * Edge detection on each frame: every interior pixel's 3x3 neighbourhood is convolved with the
 * sobelx and sobely kernels, and the gradient magnitude is written to the output's green channel.
 * The loop waits on istream.grab(), processes the frame, hands the result to ostream and then
 * calls ctrl.lock(). A new output image is made per frame, so border rows and columns, which the
 * loop skips, stay black.
 */
import java.awt.Color;
import java.awt.image.BufferedImage;

// Sobel フィルタ
// 輪郭を抽出する
public class Sobel extends GAzooThread {
  // 閾値
  static final int THRESHOLD = 30;

  // Sobel 演算子
  final int[][] sobelx =
  {
    { -1, 0, 1 },
    { -2, 0, 2 },
    { -1, 0, 1 }
  };
  final int[][] sobely =
  {
    { -1, -2, -1 },
    { 0, 0, 0 },
    { 1, 2, 1 }
  };

  // コンストラクタ
  Sobel() {
  }

  public void run() {
    // 画像格納用のインスタンス
    BufferedImage image = null;
    BufferedImage out_image = null;
    Color color;

    while (State) {
      // 外部からのイベントを待つ
      istream.grab();
      image = istream.getBufferedImage();

      // 出力画像を準備
      out_image = new BufferedImage(
        image.getWidth(null),
        image.getHeight(null),
        BufferedImage.TYPE_INT_RGB);

      int width = image.getWidth();
      int height = image.getHeight();

      // sobel x y
      int sx = 0, sy = 0, v = 0;

      // 画像の端を除いた画素に注目
      for (int y = 1; y < height - 1; y++) {
        for (int x = 1; x < width - 1; x++) {


          sx = 0;
          sy = 0;
          // 近傍画素
          for (int y2 = -1; y2 <= 1; y2++) {
            for (int x2 = -1; x2 <= 1; x2++) {
              // 画素の値を取得
              color = new Color(image.getRGB(x + x2, y + y2));
              // Only the red channel is sampled, so the filter is exact only for grey input where
              // red equals the other channels.
              v = color.getRed();
              sx += (v) * sobelx[y2 + 1][x2 + 1];
              sy += (v) * sobely[y2 + 1][x2 + 1];
            }
          }

          // 微分値計算
          v = (int) Math.sqrt(sx * sx + sy * sy);
          // The magnitude is clamped to 255 and values below THRESHOLD become 0; e.g. sx=30, sy=40
          // gives v=50, stored as green 50, while sx=sy=10 gives v=14, which is dropped.
          if (v > 255) {
            v = 255;
          } else if (v < 0) {
            v = 0;
          }
          // 閾値
          if (v < THRESHOLD)
            v = 0;

          // 出力画像を生成
          out_image.setRGB(
            x, y,
            0x00000000 | (v << 8) | 0x00000000);
        }
      }
      ostream.setBufferedImage(out_image);
      ctrl.lock();
    }
  }
}
