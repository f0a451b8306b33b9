/*
 * Remaps pixels through a per-pixel lookup table: each output pixel takes the colour of the input
 * pixel whose coordinates the table stores for it, or black where the stored x is -1. The table is
 * read from a text file once at start, sized to the first frame, and a right click swaps it for
 * the other of two files. Each loop pass handles any click, grabs a frame, remaps it, sends it to
 * ostream and calls ctrl.lock().
 */
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.SwingUtilities;

public class Voronoi extends GAzooThread {
    //読み込むファイルの切り替えフラグ
    boolean sen_check=true;
    //点格納用の配列（各画素の参照先座標）
    int[][][] point ;

    public void run() {
      Color color;

      //画像格納用のインスタンス
      BufferedImage inputImage = null;
      BufferedImage out_image = null;

        //インスタンスの準備
        istream.grab();
        inputImage = istream.getBufferedImage();
        // Indexed as [y][x][0 for source x, 1 for source y].
        point = new int[inputImage.getHeight()][inputImage.getWidth()][2];

        // 出力画像を準備
        out_image = new BufferedImage(
          inputImage.getWidth(), inputImage.getHeight(),
          BufferedImage.TYPE_INT_RGB);

      //初期配置ファイル"voronoi.txt"を読み込む
      try (FileReader fr = new FileReader("Data/Voronoi/voronoi.txt");
           BufferedReader br = new BufferedReader(fr)) {

        for(int y=0 ; y < inputImage.getHeight() ; y++){
          for(int x=0 ; x < inputImage.getWidth() ; x++){
            for(int i=0; i<=1; i++){
              // The file holds one integer per line, two lines per pixel (source x then source y),
              // in row-major order starting at the top-left.
              point[y][x][i] = Integer.parseInt(br.readLine());
            }
          }
        }
      }
      catch (IOException | NumberFormatException e) {
        // On failure the table keeps any entries read before the error; the rest stay 0 and so
        // copy pixel (0,0).
        ostream.setMessage("voronoi.txt を読み込めません。");
      }

      while (State) {
        MouseEvent event = istream.getMouseEvent(MouseEvent.MOUSE_CLICKED);
        if ((event != null) && SwingUtilities.isRightMouseButton(event)
            && istream.getRecentryMouseEventType() == MouseEvent.MOUSE_CLICKED) {
          // The flag flips before the file is chosen, so the first right click loads voronoi2.txt
          // and the next one loads voronoi.txt again.
          if(sen_check) sen_check=false;
          else sen_check = true;

          String file = sen_check ? "voronoi.txt" : "voronoi2.txt";
          try (FileReader fr = new FileReader("Data/Voronoi/" + file);
               BufferedReader br = new BufferedReader(fr)) {
              // read into a new map, so that a failed read keeps the old one whole
              int[][][] next = new int[inputImage.getHeight()][inputImage.getWidth()][2];

              for(int y=0 ; y < inputImage.getHeight() ; y++){
                for(int x=0 ; x < inputImage.getWidth() ; x++){
                  for(int i=0; i<=1; i++){
                    next[y][x][i] = Integer.parseInt(br.readLine());
                  }
                }
              }
              // Swapped in only after every entry parsed; a failed read leaves the current table
              // in use.
              point = next;
            }
            catch (IOException | NumberFormatException e) {
              ostream.setMessage(file + " を読み込めません。");
            }
        }

        istream.grab();
        inputImage = istream.getBufferedImage();

        // フィルタの処理
        for (int y = 0; y<inputImage.getHeight(); y++){
			    for (int x = 0; x<inputImage.getWidth(); x++){
            //画素の値を設定
            if(point[y][x][0] != -1 ){
              int search_x = point[y][x][0];
              int search_y = point[y][x][1];
              // Coordinates past the right or bottom edge are skipped, so that output pixel keeps
              // its colour from the previous frame.
              if( search_x < inputImage.getWidth() && search_y < inputImage.getHeight() ){
                color = new Color(inputImage.getRGB(search_x, search_y));
                out_image.setRGB(x, y, (color.getRed() << 16)  | (color.getGreen() << 8) | color.getBlue());
              }
            }
            else{
              // An x of -1 marks a pixel with no source; it is painted black.
              out_image.setRGB(x, y, 0x000000);
            }
          }
        }

        ostream.setBufferedImage(out_image);
        ctrl.lock();
      }
    }
}
