/*
 * Finds face-like regions in each camera frame and paints one frame of a 59-frame overlay
 * animation over each region. run loads the overlay frames once, then loops: it reads mouse clicks
 * into the static mode word, grabs an image, calls calc, draws the overlay at each square calc
 * returns, and passes the image on. calc classifies pixels as red or green and builds a reduction
 * pyramid with parentImage. It then labels regions at 1/16 scale through mapping and pairs red
 * regions with green ones above them. calcRange boxes each pair, and leveldown and calcG refine
 * the centroids at finer scales. mode also selects optional dilation, which pyramid level is
 * painted and the text makeMessage builds.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

// ****************************************************************************
// The FLaughingMan class detects faces in the camera image
// and draws the "Laughing Man" over them.
// ****************************************************************************
public class FLaughingMan extends GAzooThread {
  /**
   * LAUGHPICS is the number of overlay frames loaded and cycled. mode packs three settings into
   * separate bytes: bits 16–23 toggle the see-through overlay (0 or 1), bits 8–15 toggle dilation
   * in calc (0 or 1), and bits 0–7 choose which pyramid level calc paints over the frame (0 for
   * none, 1–5). Because it is static, every instance shares one mode value.
   */
  private static int LAUGHPICS = 59, mode = 0;

  public void run() {
    BufferedImage images[] = new BufferedImage[LAUGHPICS];
    BufferedImage images2[] = new BufferedImage[LAUGHPICS];
    // After loading, d and l hold the width and height of the last overlay frame; d later bounds
    // the drawn overlay size.
    int l = 10, d = 10, R = 0;
    String path = "./Data/LaughImage/laugh00", ext = ".bmp";
    BufferedImage lmImage = null;

    //Loading Image fileand Mask processing
    for (int k = 0; k < LAUGHPICS; k++) {
      // Names are built by plain concatenation, so k = 5 reads laugh005.bmp and k = 12 reads
      // laugh0012.bmp.
      lmImage = InputStream.loadBMPImage(path + Integer.toString(k) + ext);
      d = lmImage.getWidth();
      l = lmImage.getHeight();
      images[k] = new BufferedImage(d, l, BufferedImage.TYPE_INT_ARGB);
      images2[k] = new BufferedImage(d, l, BufferedImage.TYPE_INT_ARGB);
      for (int i = 0; i < l; i++)
        for (int j = 0; j < d; j++) {
          R = lmImage.getRGB(j, i);
          // Pixels whose RGB is exactly 0x0000ff become fully transparent (ARGB 0) in images;
          // every other pixel is copied together with its alpha.
          if ((R & 0xffffff) == 0xff) images[k].setRGB(j, i, 0);
          else images[k].setRGB(j, i, R);
          // images2 also clears pure white, giving the see-through variant used when the top mode
          // byte is 1.
          if ((R & 0xffffff) == 0xff || (R & 0xffffff) == 0xffffff) images2[k].setRGB(j, i, 0);
          else images2[k].setRGB(j, i, R);
        }
    }

    int laughno = 0;
    while (State) {
      MouseEvent e = istream.getMouseEvent(MouseEvent.MOUSE_CLICKED); //マウス入力の取得
      if (e != null) {
        // A single left click steps the top byte, and reaching 2 masks it back to 0, so it
        // toggles: 0x000000 → 0x010000 → 0x000000.
        if (e.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(e)) {
          mode = mode + 0x010000;
          if ((mode & 0xff0000) == 0x020000) mode = mode & 0xff00ffff; //表層 or 透視
        }
        // A right double click toggles the middle byte the same way (0x0100 means dilation on). A
        // right single click cycles the low byte 0→1→…→5, and reaching 6 resets it to 0.
        if (e.getClickCount() == 2 && SwingUtilities.isRightMouseButton(e)) {
          mode = mode + 0x000100;
          if ((mode & 0x00ff00) == 0x000200) mode = mode & 0xffff00ff; //フィルタ or No filtere
        } else if (e.getClickCount() == 1 && SwingUtilities.isRightMouseButton(e)) {
          mode = mode + 0x00000001;
          if ((mode & 0xff) == 0x00000006) mode = mode & 0xffffff00; //ピラミッド層
        }
        // The status text is refreshed only in frames where a click arrived.
        ostream.setMessage(makeMessage(mode)); //メッセージ表示
      }
      istream.grab();
      BufferedImage image = istream.getBufferedImage();
      // calc returns rows [x, y, size], with position[0][0] one past the last filled row. It may
      // also have painted a pyramid level onto image before the overlay is drawn.
      int position[][] = calc(image); //画像処理
      Graphics g = image.getGraphics();
      int cnt = position[0][0];
      for (int i = 1; i < cnt; i++) { //マスク画像の合成とデータの送信
        int x = position[i][0], y = position[i][1], size = position[i][2];
        // Size is clamped to between half and three times the overlay width d; for d = 100, a size
        // of 20 becomes 50 and 400 becomes 300.
        if (size > d * 3) size = d * 3;
        if (size < d * 0.5) size = (int) (d * 0.5);
        // Every region in this frame gets the same overlay frame laughno, stretched to a size ×
        // size square at the region's top-left corner.
        if ((mode & 0xff0000) == 0x010000) g.drawImage(images2[laughno], x, y, size, size, null);
        else g.drawImage(images[laughno], x, y, size, size, null);
      }
      g.dispose();
      ostream.setBufferedImage(image);
      // laughno wraps from 58 back to 0 so the animation loops.
      laughno++;
      if (laughno >= LAUGHPICS) laughno = 0;
      ctrl.lock();
    }
  }

  //The methodto process Image
  private int[][] calc (BufferedImage image) {
    // Label counters start at 1 because 0 marks background in the label grids.
    int cntRed = 1, cntGreen = 1;
    int width = image.getWidth(), height = image.getHeight();
    BufferedImage resultImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

    //Binarization by HSV
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int colorVal, RGB = image.getRGB(x, y);
        int R = (RGB >> 16) & 255, G = (RGB >> 8) & 255, B = (RGB >> 0) & 255;
        RGBtoHSV hsv = getHSV(new Color(RGB));
        colorVal = 0;
        // Each pixel becomes red, green or black. It is red when hue lies in 6–38, and green when
        // it is very dark (all channels below 20, or V ≤ 20 with S ≤ 10).
        if (hsv.getH() >= 6.0 && hsv.getH() <= 38.0) colorVal += 0xFF0000; //r=255
        if ((R < 20 && G < 20 && B < 20) || (hsv.getV() <= 20 && hsv.getS() <= 10)) colorVal += 0x00FF00; //g=255
        // A pixel passing both tests keeps only red, so this step never produces both channels
        // together.
        if (colorVal == 0xffff00) colorVal = 0x00FF0000; //red
        resultImage.setRGB(x, y, colorVal);
      }
    }

    //Improvement of face area by expansion processing
    if ((mode & 0xff00) == 0x000100) {
      // Red regions grow by one pixel first, then green; a pixel can end up with both red and
      // green set here.
      resultImage = expantion(expantion(resultImage, 0xFF0000), 0x00FF00);
    }

    //Size reduction and smoothing area to a half,smoothing area to a fourth, the size reduction to an eighth,
    //reduction to a sixteenth
    BufferedImage image2 = parentImage(resultImage, 3);//half
    // parentImage with cnt 3 keeps a channel only where at least 3 of a 2×2 block have it, so
    // image2 is 1/2 scale and image3 is 1/4 scale.
    BufferedImage image3 = parentImage(image2, 3); //fourth
    BufferedImage image3_2 = new BufferedImage(image3.getWidth(), image3.getHeight(), BufferedImage.TYPE_INT_RGB);
    // This is a 3×3 majority filter on the quarter image: a channel is kept when at least 7 of the
    // 9 cells have it at 255. ((c >> 16) & 255) / 255 is 1 only for a value of 255. The one-pixel
    // border is never written and stays black.
    for (int y = 1; y < image3.getHeight() - 1; y++)
      for (int x = 1; x < image3.getWidth() - 1; x++) {
        int val = image3.getRGB(x, y);
        if (val != 0x00ffff00) {
          int rv = 0, gv = 0, rgb;
          for (int m = -1; m <= 1; m++) {
            for (int n = -1; n <= 1; n++) {
              rgb = image3.getRGB(x + n, y + m);
              rv += ((rgb >> 16) & 255) / 255;
              gv += ((rgb >> 8) & 255) / 255;
            }
          }
          val = 0;
          if (rv >= 7) val += 0x00FF0000;
          if (gv >= 7) val += 0x0000FF00;
          image3_2.setRGB(x, y, val);
        } else image3_2.setRGB(x, y, val);
      }
    BufferedImage image4 = image3_2;//smoothing area of a fourth
    // cnt 2 keeps a channel where at least 2 of the 4 cells have it, a looser rule for the 1/8 and
    // 1/16 levels.
    BufferedImage image5 = parentImage(image4, 2); //oneeighth
    BufferedImage image6 = parentImage(image5, 2); //one sixteenth

	//Pixel at the upper left of an image is initial point,
	//'0' of red and 'green' are neglected because it has labeled
	//Labeling of neighbor pixels
    cntRed = 1;
    cntGreen = 1;
    // Grids are indexed [x][y] at 1/16 scale; repeated halving gives image6 the same
    // floor(width/16) × floor(height/16) size.
    int redLabel[][] = new int[width / (1 << 4)][height / (1 << 4)]; //(1 << 4)=16
    int greenLabel[][] = new int[width / (1 << 4)][height / (1 << 4)];
    for (int y = 0; y < height / (1 << 4); y++) {
      for (int x = 0; x < width / (1 << 4); x++) {
        // Red and green are labelled independently. mapping returns the next free label, so after
        // the scan cntRed and cntGreen are one past the highest label used.
        if ((image6.getRGB(x, y) & 0xff0000) == 0x00ff0000) { //red pixel
        	cntRed = mapping(image6, redLabel, x, y, cntRed, 0x00ff0000);
        }
        if ((image6.getRGB(x, y) & 0x00ff00) == 0x0000ff00) { //green pixel
          cntGreen = mapping(image6, greenLabel, x, y, cntGreen, 0x0000ff00);
        }
      }
    }
    //Storage of adjacency structure
    int ACnum[] = new int[cntRed];
    int AGnum[] = new int[cntGreen];
    for (int y = 0; y < height / (1 << 4); y++) {
      for (int x = 0; x < width / (1 << 4); x++) {
        // ACnum and AGnum count cells per label; index 0 collects background cells.
        ACnum[redLabel[x][y]]++;
        AGnum[greenLabel[x][y]]++;
      }
    }
    int bRed[] = new int[cntRed];
    int adjacency[][] = new int[cntRed][cntGreen];
    for (int y = 0; y < height / (1 << 4); y++) {
      for (int x = 0; x < width / (1 << 4); x++) {
        int r = redLabel[x][y];
        if (r != 0) {
          // Each red label is handled once, at its first cell in row-major order (its topmost row
          // y), and only if it has at least two cells.
          if (bRed[r] == 0 && ACnum[r] >= 2) {
            int[] cntL = new int[cntGreen];
            int cntA = 1;
            // Rows y and y+1 are scanned, and green labels one and two rows above each matching
            // red cell are recorded. A row is skipped when its two-rows-above index is negative,
            // so a red region whose top is row 0 finds no partners.
            for (int k = 0; k < 2; k++) {
              if ((y + k - 2) >= 0 && (y + k) < height / (1 << 4)) {
                for (int i = 0; i < width / (1 << 4); i++) { //refere to adjacent side
                  if (redLabel[i][y + k] == r) {
                    int g;
                    if (y + k - 1 < 0) g = 0;
                    else g = greenLabel[i][y + k - 1];
                    // cntL counts how often each green label was met. A newly met label is stored
                    // at adjacency[r][cntA], so adjacency[r][1..cntA-1] lists distinct green
                    // neighbours and adjacency[r][0] stores cntA.
                    if (g != 0 && cntL[g] == 0) {
                      if (cntL[g] == 0) {
                        adjacency[r][cntA] = g;
                        cntA++;
                      }
                      cntL[g] = cntL[g] + 1;
                      // Matched cells get 0xff added to their pixel value, which marks them when
                      // mode 5 displays image6; labelling is already finished, so detection is
                      // unaffected.
                      image6.setRGB(i, y + k, image6.getRGB(i, y + k) + 0xff);
                      image6.setRGB(i, y + k - 1, image6.getRGB(i, y + k - 1) + 0xff);
                    }
                    g = greenLabel[i][y + k - 2];
                    if (g != 0) {
                      if (cntL[g] == 0) {
                        adjacency[r][cntA] = g;
                        cntA++;
                      }
                      cntL[g] = cntL[g] + 2;
                      image6.setRGB(i, y + k, image6.getRGB(i, y + k) + 0xff);
                      image6.setRGB(i, y + k - 2, image6.getRGB(i, y + k - 2) + 0xff);
                    }
                  }
                }
              }
            }
            adjacency[r][0] = cntA;
            bRed[r] = 1;
          }
        }
      }
    }

    //Displaying images of labeling
    Graphics g = image.getGraphics();
    // Low mode byte 1–5 stretches resultImage, image2, image4, image5 or image6 over the whole
    // camera frame; with 0, nothing is painted.
    switch (mode & 0xff) {
      case 0x01: //閾値処理画像
        g.drawImage(resultImage, 0, 0, image.getWidth(), image.getHeight(), null);
        break;
      case 0x02: //半分に縮小した画像
        g.drawImage(image2, 0, 0, image.getWidth(), image.getHeight(), null);
        break;
      case 0x03: //四分の一に縮小した画像
        g.drawImage(image4, 0, 0, image.getWidth(), image.getHeight(), null);
        break;
      case 0x04: //八分の一に縮小した画像
        g.drawImage(image5, 0, 0, image.getWidth(), image.getHeight(), null);
        break;
      case 0x05: //十六分の一に縮小した画像
        g.drawImage(image6, 0, 0, image.getWidth(), image.getHeight(), null);
        break;
    }
    g.dispose();

    //Selection of adjrent position
    int nbrs[] = new int[cntRed];
    // nbrs[i] sums the cell counts of every green label adjacent to red label i.
    for (int i = 1; i < cntRed; i++) {
      for (int j = 1; j < adjacency[i][0]; j++) {
        nbrs[i] += AGnum[adjacency[i][j]];
      }
    }
    int rect[] = new int[9], ranges[][] = new int[cntRed][];
    ranges[0] = new int[1];
    int c = 1;
    for (int i = 1; i < cntRed; i++) {
      // A red label becomes a candidate only with at least two cells and at least two adjacent
      // green cells, and calcRange can still reject it. Accepted boxes fill slots 1..c-1, and
      // ranges[0][0] holds c.
      if (ACnum[i] >= 2 && nbrs[i] >= 2) {
        int rcl[] = calcRange(width / (1 << 4), height / (1 << 4), i, adjacency, redLabel, greenLabel);
        if (rcl[0] == -1) continue; // PrepareError
        ranges[c] = rcl;
        c++;
      }
    }
    ranges[0][0] = c;

    //Assignment of cordinate to object
    int lvs = ranges[0][0];
    int ires[][][] = new int[4][lvs + 1][4];
    ires[0][0][0] = lvs;
    //八分の一画像の位置の割り当て
    ranges = leveldown(ranges);
    ires[3] = calcG(image5, ranges);

    //Position of assigned object
    ranges = leveldown(ranges);
    ires[2] = calcG(image4, ranges);
    //Position of assigned object to a half
    ranges = leveldown(ranges);
    ires[1] = calcG(image2, ranges);
    //Combination of the positions of each level
    int ires_fin[][] = new int[lvs + 1][3];
    ires_fin[0][0] = lvs;
    for (int i = 1; i < lvs; i++) {
      // Each level's point is (2·red + green)/3, weighted twice toward the red centroid and
      // rescaled to half-resolution units (×1, ×2, ×4). For redX 30 and greenX 36, that gives 32.
      // The three points are averaged 4:2:1, favouring the finest level, then doubled into
      // full-frame coordinates.
      int o1x = (int) ((ires[1][i][0] * 2 + ires[1][i][2]) / 3.0 * 1.0),
          o1y = (int) ((ires[1][i][1] * 2 + ires[1][i][3]) / 3.0 * 1.0);
      int o2x = (int) ((ires[2][i][0] * 2 + ires[2][i][2]) / 3.0 * 2.0),
          o2y = (int) ((ires[2][i][1] * 2 + ires[2][i][3]) / 3.0 * 2.0);
      int o3x = (int) ((ires[3][i][0] * 2 + ires[3][i][2]) / 3.0 * 4.0),
          o3y = (int) ((ires[3][i][1] * 2 + ires[3][i][3]) / 3.0 * 4.0);
      int ox = (int) (((o1x * (1 << 2) + o2x * (1 << 1) + o3x * (1 << 0)) / 7.0) * 2),
          oy = (int) (((o1y * (1 << 2) + o2y * (1 << 1) + o3y * (1 << 0)) / 7.0) * 2);
      // ranges now holds half-scale boxes. Width and height blend red and green extents 3:1, and
      // size = 2·(w + 2h)/3. For wr = 20, wg = 24 and hr = hg = 16, w = 21 and h = 16, so size ≈
      // 35.3.
      double wr = ranges[i][2] - ranges[i][1], hr = ranges[i][4] - ranges[i][3],
          wg = ranges[i][6] - ranges[i][5], hg = ranges[i][8] - ranges[i][7];
      double size = 2.0 * (((3.0 * wr + wg) / 4.0 + 2.0 * ((3.0 * hr + hg) / 4.0)) / 3.0);

      // Each h term is |2·redY − greenY|/3 at one level, scaled by 1, 2 or 4, and ratio averages
      // them 4:2:1. The side is size + ratio (the /3·3 cancels apart from truncation), and the
      // corner is the centre minus half the side.
      double h1 = Math.abs((ires[1][i][1] * 2 - ires[1][i][3]) / 3.0 * (1 << 0)),
          h2 = Math.abs((ires[2][i][1] * 2 - ires[2][i][3]) / 3.0 * (1 << 1)),
          h3 = Math.abs((ires[3][i][1] * 2 - ires[3][i][3]) / 3.0 * (1 << 2));
      double ratio = (4.0 * h1 + 2.0 * h2 + 1.0 * h3) / 7.0;
      int mskld = (int) ((size + ratio) / 3.0 * 3.0);
      ires_fin[i][0] = ox - mskld / 2;
      ires_fin[i][1] = oy - mskld / 2;
      ires_fin[i][2] = mskld;
    }
    return ires_fin;
  }

  /**
   * For each range, this averages the coordinates of fully red pixels in the red box and fully
   * green pixels in the green box, with right and bottom exclusive, giving [redX, redY, greenX,
   * greenY]. Integer division is used; a box with no matching pixel makes count zero and throws
   * ArithmeticException.
   */
  private int[][] calcG (BufferedImage image, int [][]inputPosition) {
    int cnt = inputPosition[0][0];
    int ires[][] = new int[cnt + 1][4];
    for (int i = 1; i < cnt; i++) {
      int left = inputPosition[i][1], right = inputPosition[i][2],
          top = inputPosition[i][3], bottom = inputPosition[i][4],
          sumX = 0, sumY = 0, count = 0;
      for (int y = top; y < bottom; y++) {
        for (int x = left; x < right; x++) {
          if ((image.getRGB(x, y) & 0xff0000) == 0x00ff0000) {
            sumX += x;
            sumY += y;
            count++;
          }
        }
      }
      ires[i][0] = sumX / count;
      ires[i][1] = sumY / count;
    }
    for (int i = 1; i < cnt; i++) {
      int left = inputPosition[i][5], right = inputPosition[i][6],
          top = inputPosition[i][7], bottom = inputPosition[i][8],
          sumX = 0, sumY = 0, count = 0;
      for (int y = top; y < bottom; y++) {
        for (int x = left; x < right; x++) {
          if ((image.getRGB(x, y) & 0x00ff00) == 0x000ff00) {
            sumX += x;
            sumY += y;
            count++;
          }
        }
      }
      ires[i][2] = sumX / count;
      ires[i][3] = sumY / count;
    }
    return ires;
  }

  /**
   * Mutates and returns the same array, doubling the eight box coordinates of entries 1..cnt-1
   * while leaving slot 0 and the count untouched.
   */
  private int[][] leveldown (int[][] inputPosition) { //レベルを1つ下げる
    // input: inputPosition[cnt + 1][size]
    // output: inputPosition[cnt + 1][size]
    int cnt = inputPosition[0][0];
    for (int i = 1; i < cnt; i++) {
      inputPosition[i][1] = inputPosition[i][1] * 2; //Reset 1.left side
      inputPosition[i][2] = inputPosition[i][2] * 2; //Reset 1.right side
      inputPosition[i][3] = inputPosition[i][3] * 2; //Reset 1.top
      inputPosition[i][4] = inputPosition[i][4] * 2; //Reset 1.bottom
      inputPosition[i][5] = inputPosition[i][5] * 2; //Reset 2.left side
      inputPosition[i][6] = inputPosition[i][6] * 2; //Reset 2.right side
      inputPosition[i][7] = inputPosition[i][7] * 2; //Reset 2.top
      inputPosition[i][8] = inputPosition[i][8] * 2; //Reset 2.bottom
    }
    return inputPosition;
  }

  /**
   * Finds 1/16-scale boxes for red label i and for the union of its adjacent green labels, then
   * tests whether green sits above or inside red. Returns [0, redL, redR, redT, redB, greenL,
   * greenR, greenT, greenB], or a first element of -1 when the layout is rejected.
   */
  private int[] calcRange (int width, int height, int i, int adjacency[][], int redLabel[][], int greenLabel[][]) {
    int RX1 = 0, RX2 = 0, RY1 = 0, RY2 = 0, GX1 = 0, GX2 = 0, GY1 = 0, GY2 = 0;
    int ires[] = new int[9];

    // flgR gains 1 when the red edge is found and 2 when the green edge is found. At 3 the scan
    // ends by pushing the loop variable out of range. The four passes find the top, bottom, left
    // and right edges, and an edge never found stays 0.
    int flgR = 0;
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        if ((flgR == 0 || flgR == 2) && redLabel[x][y] == i) {
          RY1 = y;
          flgR++;
        }
        if (flgR == 0 || flgR == 1) {
          for (int j = 1; j < adjacency[i][0]; j++) {
            if (greenLabel[x][y] == adjacency[i][j]) {
              GY1 = y;
              flgR += 2;
            }
          }
        }
        if (flgR == 3) {
          y = 999999;
          break;
        }
      }
    }

    flgR = 0;
    for (int y = height - 1; y >= 0; y--) {
      for (int x = 0; x < width; x++) {
        if ((flgR == 0 || flgR == 2) && redLabel[x][y] == i) {
          RY2 = y;
          flgR++;
        }
        if (flgR == 0 || flgR == 1) {
          for (int j = 1; j < adjacency[i][0]; j++) {
            if (greenLabel[x][y] == adjacency[i][j]) {
              GY2 = y;
              flgR += 2;
            }
          }
        }
        if (flgR == 3) {
          y = -999999;
          break;
        }
      }
    }

    flgR = 0;
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        if ((flgR == 0 || flgR == 2) && redLabel[x][y] == i) {
          RX1 = x;
          flgR++;
        }
        if (flgR == 0 || flgR == 1) {
          for (int j = 1; j < adjacency[i][0]; j++) {
            if (greenLabel[x][y] == adjacency[i][j]) {
              GX1 = x;
              flgR += 2;
            }
          }
        }
        if (flgR == 3) {
          x = 999999;
          break;
        }
      }
    }

    flgR = 0;
    for (int x = width - 1; x >= 0; x--) {
      for (int y = 0; y < height; y++) {
        if ((flgR == 0 || flgR == 2) && redLabel[x][y] == i) {
          RX2 = x;
          flgR++;
        }
        if (flgR == 0 || flgR == 1) {
          for (int j = 1; j < adjacency[i][0]; j++) {
            if (greenLabel[x][y] == adjacency[i][j]) {
              GX2 = x;
              flgR += 2;
            }
          }
        }
        if (flgR == 3) {
          x = -999999;
          break;
        }
      }
    }

    // Far edges become exclusive, so a region occupying only column 5 has RX1 = 5 and RX2 = 6.
    RX2++;
    RY2++;
    GX2++;
    GY2++;

    //Size adjustment of image
    int margin = 3;
    if (GX2 - GX1 > RX2 - RX1 + margin) {
      if (GX1 + margin < RX1) GX1 = RX1 - margin; //left side
      if (GX2 > RX2 + margin) GX2 = RX2 + margin; //right site
    } else if (GX2 - GX1 + margin < RX2 - RX1) {
      if (RX1 + margin < GX1) RX1 = GX1 - margin; //left side
      if (RX2 > GX2 + margin) RX2 = GX2 + margin; //right side
    }
    // Accepted layouts are: green starting above red, not extending below it, and overlapping
    // horizontally; green spanning above and below red while overlapping its left side, its right
    // side, or enclosing it horizontally; or green strictly inside red.
    if ((GY1 < RY1 && GY2 <= RY2 && GX1 <= RX2 && GX2 >= RX1)	//Determination of adjacent state
        || (GY1 < RY1 && GY2 > RY2 && GX1 < RX1 && RX1 < GX2 && GX2 < RX2)
        || (GY1 < RY1 && GY2 > RY2 && RX1 < GX1 && GX1 < RX2 && RX2 < GX2)
        || (GY1 < RY1 && GX1 < RX1 && GX2 > RX2 && GY2 > RY2)
        || (GY1 > RY1 && GX1 > RX1 && GX2 < RX2 && GY2 < RY2)) {
      ires[0] = 0;
      ires[1] = RX1;
      ires[2] = RX2;
      ires[3] = RY1;
      ires[4] = RY2;
      ires[5] = GX1;
      ires[6] = GX2;
      ires[7] = GY1;
      ires[8] = GY2;
    } else {
      ires[0] = -1; //prepare error
    }
    return (ires);
  }

  //labeling of neighbor pixels
  private int mapping (BufferedImage image, int[][] labelImage, int x, int y, int cnt, int color) {
    int ret = cnt;
    int width = image.getWidth(), height = image.getHeight();
    if (x - 1 >= 0 && labelImage[x - 1][y] != 0) labelImage[x][y] = labelImage[x - 1][y];
    else if (y + 1 < height && labelImage[x][y + 1] != 0) labelImage[x][y] = labelImage[x][y + 1];
    else if (x + 1 < width && labelImage[x + 1][y] != 0) labelImage[x][y] = labelImage[x + 1][y];
    else if (y - 1 >= 0 && labelImage[x][y - 1] != 0) labelImage[x][y] = labelImage[x][y - 1];

    if (labelImage[x][y] == 0) {
      labelImage[x][y] = ret;
      ret++;
    }
    //Labeling
    if (y + 1 < height && (image.getRGB(x, y + 1) & color) == color) labelImage[x][y + 1] = labelImage[x][y];
    if (x + 1 < width && (image.getRGB(x + 1, y) & color) == color) labelImage[x + 1][y] = labelImage[x][y];
    if (y - 1 >= 0 && (image.getRGB(x, y - 1) & color) == color) labelImage[x][y - 1] = labelImage[x][y];
    if (x - 1 >= 0 && (image.getRGB(x - 1, y) & color) == color) labelImage[x - 1][y] = labelImage[x][y];
    return ret;
  }

  //calculation of HSV from RGB
  private RGBtoHSV getHSV (Color c) {
    // Splits the packed colour into channels for RGBtoHSV, whose getH, getS and getV values the
    // thresholds in calc test.
    int r = c.getRed();
    int g = c.getGreen();
    int b = c.getBlue();
    return new RGBtoHSV(r, g, b);
  }

  //Size reduction of image
  private BufferedImage parentImage (BufferedImage input, int cnt) {
    // Halves each dimension, dropping an odd last row or column, and sets each output channel to
    // full where at least cnt of the 2×2 block have it full. For red with cnt 3, three red pixels
    // give 3·0xff0000 / 765 = 0x010000, which is kept; two give 0xAAAA, which masks to 0.
    int out_w = input.getWidth() / 2, out_h = input.getHeight() / 2;
    BufferedImage image = new BufferedImage(out_w, out_h, BufferedImage.TYPE_INT_RGB);
    for (int i = 0; i < out_h * 2; i = i + 2)
      for (int j = 0; j < out_w * 2; j = j + 2) {
        int b, g, r, x;
        b = g = r = 0;
        for (int k = 0; k < 2; k++) {
          for (int m = 0; m < 2; m++) {
            x = input.getRGB(j + m, i + k);
            r += x & 0xff0000;
            g += x & 0xff00;
            b += x & 0xff;
          }
        }
        r = ((r / (255 * cnt)) & 0xff0000);
        g = ((g / (255 * cnt)) & 0xff00);
        b = ((b / (255 * cnt)) & 0xff);
        if (r >= 1) r = 0xff0000;
        if (g >= 1) g = 0x00ff00;
        if (b >= 1) b = 0xff;
        image.setRGB(j / 2, i / 2, (r + g + b));
      }
    return image;
  }

  //Shrinking process
  private BufferedImage shrinkage (BufferedImage input, int mask) {
    // Performs one-pixel erosion on a copy of input: interior pixels with all mask bits set lose
    // them if any 4-neighbour has none of them. Subtraction binds tighter than &, so the
    // expression ANDs with 0xffffffff - mask, which is ~mask.
    int out_w = input.getWidth(), out_h = input.getHeight();
    BufferedImage output = new BufferedImage(out_w, out_h, BufferedImage.TYPE_INT_RGB);
    Graphics g = output.getGraphics();
    g.drawImage(input, 0, 0, out_w, out_h, 0, 0, out_w, out_h, null);
    for (int i = 1; i < out_h - 1; i = i + 1)
      for (int j = 1; j < out_w - 1; j = j + 1) {
        int c = input.getRGB(j, i);
        if ((c & mask) == mask) {
          int R1 = input.getRGB(j + 1, i);
          int R2 = input.getRGB(j - 1, i);
          int R3 = input.getRGB(j, i + 1);
          int R4 = input.getRGB(j, i - 1);
          if ((R1 & mask) == 0 || (R2 & mask) == 0 || (R3 & mask) == 0 || (R4 & mask) == 0)
            output.setRGB(j, i, input.getRGB(j, i) & 0xffffffff - mask);
        }
      }
    return output;
  }

  //Extension process
  private BufferedImage expantion (BufferedImage input, int mask) {
    // Performs one-pixel dilation: interior pixels with none of the mask bits gain them if any
    // 4-neighbour has them all. Neighbours are read from input rather than output, so one call
    // grows a region by exactly one pixel; the outer frame of pixels is only copied.
    int out_w = input.getWidth(), out_h = input.getHeight();
    BufferedImage output = new BufferedImage(out_w, out_h, BufferedImage.TYPE_INT_RGB);
    Graphics g = output.getGraphics();
    g.drawImage(input, 0, 0, out_w, out_h, 0, 0, out_w, out_h, null);
    g.dispose();
    for (int i = 1; i < out_h - 1; i = i + 1)
      for (int j = 1; j < out_w - 1; j = j + 1) {
        int c = input.getRGB(j, i);
        if ((c & mask) == 0) {
          int R1 = input.getRGB(j + 1, i);
          int R2 = input.getRGB(j - 1, i);
          int R3 = input.getRGB(j, i + 1);
          int R4 = input.getRGB(j, i - 1);
          if ((R1 & mask) == mask || (R2 & mask) == mask || (R3 & mask) == mask || (R4 & mask) == mask)
            output.setRGB(j, i, input.getRGB(j, i) | mask);
        }
      }
    return output;
  }

  //Generation of message
  private String makeMessage (int m) {
    // Builds the status text from the three mode bytes: the see-through label, layer 0–4 for low
    // byte 1–5, and the dilation label. add1 joins the first two parts and add2 the last two, and
    // each is cleared when an adjoining part is absent.
    String msg;
    String add1 = " , ";
    String str1 = "";
    switch (m & 0xff0000) {
      case 0x010000:
        str1 = "透視モード";
        break;
      default:
        add1 = "";
    }
    String add2 = " , ";
    String str2 = "";

    switch (m & 0x0000ff) {
      case 0x01:
        str2 = "ピラミッド第0層";
        break;
      case 0x02:
        str2 = "ピラミッド第1層";
        break;
      case 0x03:
        str2 = "ピラミッド第2層";
        break;
      case 0x04:
        str2 = "ピラミッド第3層";
        break;
      case 0x05:
        str2 = "ピラミッド第4層";
        break;
      default:
        add2 = "";
    }
    String str3 = "";
    switch (m & 0x00ff00) {
      case 0x0100:
        str3 = "膨張使用モード";
        break;
      default:
        // When dilation is off, the trailing separator is dropped: add2 if still set, otherwise
        // add1. Both only ever hold string literals, which Java interns, so the reference
        // comparison with "" is reliable.
        if (add2 != "") add2 = "";
        else if (add1 != "") add1 = "";
    }
    // This tests the static field mode rather than m; run passes mode itself, so an all-zero mode
    // shows the normal-mode label.
    if (mode == 0) str1 = "通常モード";
    msg = str1 + add1 + str2 + add2 + str3;
    return msg;
  }
}
