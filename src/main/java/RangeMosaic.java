/*
 * Lets the user drag a closed line over the incoming frames with the left button, then shows the
 * enclosed area as 10-pixel colour blocks. run draws each drag segment in green on a black line
 * image. When a later event is neither a drag nor a right click, run thickens that line with
 * mosaic, traces its outline with border, fills between the outline's sides with reconstruction,
 * and adds the result to a block mask. That same branch then rebuilds the output from the current
 * frame, averaging the blocks the mask covers; a right click empties the mask.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Mosaics the area enclosed by a line drawn with the mouse.
 */
public class RangeMosaic extends GAzooThread{

	/**
	 * With 4, a block holding a single line pixel of green 255 averages to 255/16 = 15, still
	 * nonzero, so every 4x4 block the stroke touches becomes green and the 1-pixel line widens.
	 */
	static final int LINEMOSAICSIZE = 4; // block size used to thicken the drawn line
	static final int MOSAICSIZE = 10;  // mosaic block size
	/**
	 * Side of the square painted per step by the row fill in reconstruction; at 1 each visited
	 * pixel is painted alone.
	 */
	static final int SIZE = 1; // fill size in pixels

	public void run(){
		// Set to 1 while drag segments exist that are not yet in the mask; the first event that is
		// neither a drag nor a right click turns them into mask.
		int drawflag = 0;
		Vector<BorderData> border = new Vector<BorderData>();
		border.setSize(0);
	
		// This first grab only sizes the working images and seeds the output with that frame.
		istream.grab();
		BufferedImage tempImage = istream.getBufferedImage();
		// Black canvas that receives only the green strokes, so the green tests later see the
		// drawn line and nothing from the frame content.
		BufferedImage lineImage = new BufferedImage(tempImage.getWidth(null),tempImage.getHeight(null),BufferedImage.TYPE_INT_RGB);
		Graphics lineG = lineImage.getGraphics();
		lineG.setColor(Color.green);
		BufferedImage OnlyBlack = new BufferedImage(tempImage.getWidth(null),tempImage.getHeight(null),BufferedImage.TYPE_INT_RGB);
		BufferedImage mosaicImage = new BufferedImage(tempImage.getWidth(null),tempImage.getHeight(null),BufferedImage.TYPE_INT_RGB);
		BufferedImage lineMosaicImage = new BufferedImage(tempImage.getWidth(null),tempImage.getHeight(null),BufferedImage.TYPE_INT_RGB);
		// Accumulated block mask: nonzero green at a block's top-left pixel marks that 10x10 block
		// for averaging; only a right click resets it.
		BufferedImage lMosaic = new BufferedImage(tempImage.getWidth(null),tempImage.getHeight(null),BufferedImage.TYPE_INT_RGB);

		BufferedImage opImage = new BufferedImage(tempImage.getWidth(null),tempImage.getHeight(null),BufferedImage.TYPE_INT_RGB);
		Graphics OP = opImage.getGraphics();
		OP.drawImage(tempImage,0,0,tempImage.getWidth(),tempImage.getHeight(),null);
		OP.setColor(Color.green);

		// -100 marks that there is no previous drag point to join the next one to.
		int nx=-100,ny=-100;

		while(State) {
			istream.grab();
			BufferedImage silImage = istream.getBufferedImage();
			MouseEvent mouseEvent = istream.getRecentryMouseEvent();
			int eventType = istream.getRecentryMouseEventType();
			// Passes with no event skip all of this and resend opImage unchanged.
			if (eventType != 0 && mouseEvent != null) {
				if (SwingUtilities.isLeftMouseButton(mouseEvent) && eventType==MouseEvent.MOUSE_DRAGGED) {
					drawflag = 1;

					int x1 = mouseEvent.getX();
					int y1 = mouseEvent.getY();
					// The first drag point after a reset has no predecessor, so it is joined to
					// itself and draws a single dot.
					if (nx == -100 && ny == -100) {
						nx = x1;
						ny = y1;
					}

					lineG.drawLine(x1, y1, nx, ny);
					// Drawing on OP too makes the stroke show in the output while dragging,
					// because drag passes skip the rebuild below.
					OP.drawLine(x1, y1, nx, ny);
					nx = x1;
					ny = y1;
				} else if(SwingUtilities.isRightMouseButton(mouseEvent) && eventType==MouseEvent.MOUSE_CLICKED) {
					// right click clears the selection
					OP.drawImage(silImage, 0, 0, silImage.getWidth(), silImage.getHeight(), null);
					drawflag = 0;
					// Fresh images are all black, which empties the line and the mask;
					// lineMosaicImage is left alone because it is recomputed before its next use.
					lineImage = new BufferedImage(silImage.getWidth(null), silImage.getHeight(null), BufferedImage.TYPE_INT_RGB);
					lineG = lineImage.getGraphics();
					lineG.setColor(Color.green);
					OnlyBlack = new BufferedImage(silImage.getWidth(null), silImage.getHeight(null), BufferedImage.TYPE_INT_RGB);
					mosaicImage = new BufferedImage(silImage.getWidth(null), silImage.getHeight(null), BufferedImage.TYPE_INT_RGB);
					lMosaic = new BufferedImage(silImage.getWidth(null), silImage.getHeight(null), BufferedImage.TYPE_INT_RGB);
				}else{
					OP.drawImage(silImage, 0, 0, silImage.getWidth(), silImage.getHeight(), null);
					if (drawflag == 1) {
						// a line has been finished: turn its enclosed area into the mosaic mask
						nx = -100;
						ny = -100;
						// border reads the green channel of this thickened copy, not the thin
						// stroke.
						lineMosaicImage = mosaic(lineImage, LINEMOSAICSIZE);
						border = border(lineMosaicImage);
						// An empty outline leaves the mask unchanged. That happens when there is
						// no non-isolated line pixel, or when the trace probed the image edge.
						if (border.size() != 0) {
							for (int i = 0; i < border.size(); i++) {
								OnlyBlack.setRGB(border.elementAt(i).getX(), border.elementAt(i).getY(), 0x0000ff00);
							}
							// Mosaicking at 10 spreads any filled pixel to its whole block: one
							// pixel of green 255 in a 10x10 block averages to 255/100 = 2, still
							// above zero.
							BufferedImage reconMosaic = mosaic(reconstruction(lineMosaicImage, border), MOSAICSIZE);
							for (int y1 = 0; y1 < silImage.getHeight(); y1++) {
								for (int x1 = 0; x1 < silImage.getWidth(); x1++) {

									Color Col = new Color(reconMosaic.getRGB(x1, y1));
									int G = Col.getGreen();

									// Pixels are only ever added here, so several closed lines
									// drawn in turn all stay in the mask.
									if (G > 0) {
										lMosaic.setRGB(x1, y1, 0x0000ff00);
									}
								}
							}
						} else {
							mosaicImage = new BufferedImage(silImage.getWidth(null), silImage.getHeight(null), BufferedImage.TYPE_INT_RGB);
						}

						// A fresh canvas makes the next drag start an independent outline.
						lineImage = new BufferedImage(silImage.getWidth(null), silImage.getHeight(null), BufferedImage.TYPE_INT_RGB);
						lineG = lineImage.getGraphics();
						lineG.setColor(Color.green);

						drawflag = 0;

					}
					// Blocks step from the top-left corner in 10-pixel steps, the same grid
					// lMosaic was built on, so sampling the mask at each block's top-left pixel is
					// enough.
					int w = MOSAICSIZE;
					int h = MOSAICSIZE;

					for (int y1 = 0; y1 < silImage.getHeight(); y1 = y1 + h) {
						for (int x1 = 0; x1 < silImage.getWidth(); x1 = x1 + w) {
							int red = 0, green = 0, blue = 0;
							int fred = 0, fgreen = 0, fblue = 0;
							int number = 0;

							Color lmosaic = new Color(lMosaic.getRGB(x1, y1));
							int lmosaicg = lmosaic.getGreen();

							if (lmosaicg > 0) {
								// inside the mask: fill the block with its average colour
								for (int y2 = 0; y2 < h; y2++) {
									for (int x2 = 0; x2 < w; x2++) {
										Color color = new Color(silImage.getRGB(x1 + x2, y1 + y2));
										red = red + color.getRed();
										green = green + color.getGreen();
										blue = blue + color.getBlue();
										number++;
									}
								}
								// number is 100 here and division truncates, e.g. red values
								// totalling 12,345 give 123.
								fred = red / number;
								fgreen = green / number;
								fblue = blue / number;
								for (int y2 = 0; y2 < h; y2++) {
									for (int x2 = 0; x2 < w; x2++) {
										opImage.setRGB(x1 + x2, y1 + y2, (fred << 16 | fgreen << 8 | fblue));
									}
								}
							} else {
								// Outside the mask the block is copied pixel by pixel, repacking
								// only red, green and blue.
								for (int y2 = 0; y2 < h; y2++) {
									for (int x2 = 0; x2 < w; x2++) {
										Color color = new Color(silImage.getRGB(x1  + x2, y1 + y2));
										opImage.setRGB(x1 + x2, y1 + y2, (color.getRed() << 16 |
														color.getGreen() << 8 | color.getBlue
														()));
									}
								}
							}
						}
					}
				}
			}
			// Sent on every pass, including passes with no event, followed by one ctrl.lock()
			// call.
			ostream.setBufferedImage(opImage);
			ctrl.lock();
		}
	}

	/**
	 * Returns a new image of the same size in which each m-by-m block, counted from the top-left
	 * corner, holds the truncated per-channel average of that block in IMG; IMG itself is not
	 * written.
	 */
	public BufferedImage mosaic(BufferedImage IMG, int m) {
		BufferedImage image = new BufferedImage(IMG.getWidth(), IMG.getHeight(),
				BufferedImage.TYPE_INT_RGB);
		int w = m;
		int h = m;

		for (int y = 0; y < IMG.getHeight(); y = y + h) {
			for (int x = 0; x < IMG.getWidth(); x = x + w) {
				int red = 0, green = 0, blue = 0;
				int number = 0;

				for (int y2 = 0; y2 < h; y2++) {
					for (int x2 = 0; x2 < w; x2++) {
						Color color = new Color(IMG.getRGB(x + x2, y + y2));
						red = red + color.getRed();
						green = green + color.getGreen();
						blue = blue + color.getBlue();
						number++;
					}
				}
				// number equals m*m, e.g. 16 when m is 4.
				red = red / number;
				green = green / number;
				blue = blue / number;
				for(int y2 =0;y2<h;y2++){
					for(int x2=0;x2<w;x2++){
						image.setRGB(x+x2,y+y2,(red<<16|green<<8|blue));
					}
				}

			}// end for x

		}// end for y

		return image;

	
	}
		
		// Traces the outline of the first green line found and returns its points;
		// the result is empty if the outline runs off the image.
		public Vector<BorderData> border(BufferedImage IMG) {
			// Visit marks: 0 unvisited, 1 traced or isolated, 2 the start point until it is
			// recorded; only the start test reads them.
			int road[][] = new int[IMG.getHeight()][IMG.getWidth()];

			for (int y = 0; y < IMG.getHeight(); y++) {
				for (int x = 0; x < IMG.getWidth(); x++) {
					road[y][x] = 0;
				}

			}

			// the eight neighbour directions, counter-clockwise starting to the right
			int d[][] = new int[8][2];
			// Negative y steps go up the image, so index 1 is up-right, 2 up and 5 down-left.
			int a = 1, b = -1;
			d[0][0] = a;
			d[0][1] = 0;
			d[1][0] = a;
			d[1][1] = b;
			d[2][0] = 0;
			d[2][1] = b;
			d[3][0] = b;
			d[3][1] = b;
			d[4][0] = b;
			d[4][1] = 0;
			d[5][0] = b;
			d[5][1] = a;
			d[6][0] = 0;
			d[6][1] = a;
			d[7][0] = a;
			d[7][1] = a;

			Vector<BorderData> border = new Vector<BorderData>();
			border.setSize(0);
			int i, x, y, x2, y2, x3, y3, startx, starty, xC, yC;

			// The outer rows and columns are skipped so the neighbour reads below stay inside the
			// image; the label lets a finished or aborted trace end the whole scan.
			Loop1: for (y = 1; y < IMG.getHeight() - 1; y++) {
				for (x = 1; x < IMG.getWidth() - 1; x++) {
					i = 0;

					Color Col = new Color(IMG.getRGB(x, y));
					int G = Col.getGreen();
					Color nCol = new Color(IMG.getRGB(x - 1, y));
					int nG = nCol.getGreen();
					int loopCount = 0;

					// start on a green pixel whose left neighbour is not green
					if ((G > 0) && (road[y][x] == 0) && nG == 0) {
						// Counting green neighbours separates isolated pixels, which cannot start
						// a trace, from pixels with a neighbour to walk to.
						for (i = 0; i < 8; i++) {
							x3 = x + d[i][0];
							y3 = y + d[i][1];
							Color nextCol = new Color(IMG.getRGB(x3, y3));
							if (nextCol.getGreen() > 0) {
								loopCount++;
							}
						}

						if (loopCount == 0) { // isolated pixel
							road[y][x] = 1;

						} else if (loopCount != 0) {
							i = 0;

							road[y][x] = 2;
							startx = x;
							starty = y;
							xC = x;
							yC = y;

							// follow the outline until it returns to the start point
							while (true) {
								// Backing up three directions (mod 8) from the last move starts
								// the search just behind it; on the first round i is 0, so the
								// search starts at 5. Example: after a move right (0), the search
								// tries 5, 6, 7, 0 and so on.
								i = i - 3;   
								if (i < 0) {
									i = i + 8;
								}

								boolean found = false;
								do {
									x2 = xC + d[i][0];
									y2 = yC + d[i][1];

									// Any probe landing on row 0, column 0 or one past the last
									// row or column discards the whole outline and stops the scan,
									// even if that pixel would not have been green.
									if (x2 == IMG.getWidth() || y2 == IMG.getHeight() || x2 <= 0 || y2 <= 0) {
										border.clear();
										break Loop1;
									}

									Color nCol2 = new Color(IMG.getRGB(x2, y2));
									int nG2 = nCol2.getGreen();

									if (nG2 > 0) {
										found = true;
										// The current point is stored before moving, so the start
										// point comes first in the list and is not added again
										// when the trace returns to it.
										border.addElement(new BorderData(xC, yC));
										road[yC][xC] = 1;
										xC = x2;
										yC = y2;

										// Together with the increment below, this leaves i at the
										// direction just taken, which the next round backs up
										// from.
										i = i - 1;
										if (i < 0) {
											i = i + 8;
										}
									}
									i++;
									if (i > 7) {
										i = 0;
									}
								} while (!found);
								// Returning to the start ends both the trace and the scan, so only
								// the first outline found is returned.
								if ((xC == startx && yC == starty)) {
									break Loop1;
								}

							}
						}
					}
					
				}
			}
			// Also empty when no green pixel with a non-green left neighbour and a green neighbour
			// exists.
			return border;
		}

		// Marks left (red) and right (blue) edges of the outline and fills green between them.
		public BufferedImage reconstruction(BufferedImage IMG, Vector<BorderData> border) {

			// Starts from a copy of IMG so the thickened line itself stays green in the result.
			BufferedImage mosaicImage = new BufferedImage(IMG.getWidth(),
					IMG.getHeight(), BufferedImage.TYPE_INT_RGB);
			mosaicImage.getGraphics().drawImage(IMG, 0, 0, IMG.getWidth(),IMG.getHeight(), null);
			
			
			int i_border1, i_border2, p1X, p1Y, p2X, p2Y, p3X, p3Y;
			// Marker image: red pixels start a fill along their row and blue pixels end it; every
			// other pixel stays black.
			BufferedImage blackWhiteImage = new BufferedImage(IMG.getWidth(),
					IMG.getHeight(), BufferedImage.TYPE_INT_RGB);

			// Each point is judged together with the point before it and the point after it,
			// wrapping at the end.
			for (int i = 0; i < border.size(); i++) {
				// indices of the next two points, wrapping around
				i_border1 = i + 1;
				if (i_border1 >= border.size()) {
					i_border1 = i_border1 - border.size();
				}
				i_border2 = i + 2;
				if (i_border2 >= border.size()) {
					i_border2 = i_border2 - border.size();
				}
				p1X = border.elementAt(i).getX();
				p1Y = border.elementAt(i).getY();
				p2X = border.elementAt(i_border1).getX();
				p2Y = border.elementAt(i_border1).getY();
				p3X = border.elementAt(i_border2).getX();
				p3Y = border.elementAt(i_border2).getY();

				// Red marks p2 when the path arrives from the row above (or from the right in the
				// same row) and leaves to the row below (or to the right). If p1 and p3 both lie
				// above p2, or both below, p2 gets no mark, so a tip of the outline starts no
				// fill.
				if ((p1Y == p2Y - 1) && (p1X == p2X - 1 || p1X == p2X || p1X == p2X + 1) || (p1Y == p2Y && p1X == p2X + 1)) {
					if ((p3Y == p2Y + 1)
							&& (p3X == p2X - 1 || p3X == p2X || p3X == p2X + 1)
							|| (p3Y == p2Y && p3X == p2X + 1))
					{
						blackWhiteImage.setRGB(p2X, p2Y, 0x00ff0000);
					}

				} else if (((p1Y == p2Y + 1)
						&& (p1X == p2X - 1 || p1X == p2X || p1X == p2X + 1) || (p1Y == p2Y && p1X == p2X - 1))) {
					// Blue is the mirror case: the path arrives from below or from the left and
					// leaves upward or to the left.
					if ((p3Y == p2Y - 1)
							&& (p3X == p2X - 1 || p3X == p2X || p3X == p2X + 1)
							|| (p3Y == p2Y && p3X == p2X - 1)) {
						blackWhiteImage.setRGB(p2X, p2Y, 0x000000ff);
					}

				}
			}
			for (int y = 0; y < blackWhiteImage.getHeight(); y++) {
				for (int x = 0; x < blackWhiteImage.getWidth(); x++) {
					Color Col = new Color(blackWhiteImage.getRGB(x, y));
					int R = Col.getRed();
					int Bl = Col.getBlue();
					// From each red pixel the walk goes right painting green until it meets
					// nonzero blue or passes the right edge. x advances inside the walk, so the
					// outer loop resumes after the stop. Example: red at 5 and blue at 9 paint 6,
					// 7 and 8.
					if (R == 255) {
						while (true) {
							x++;
							if (x < blackWhiteImage.getWidth()) {
								Col = new Color(blackWhiteImage.getRGB(x, y));
								R = Col.getRed();
								Bl = Col.getBlue();
								if (Bl == 0) {
									for (int y2 = y; y2 < y + SIZE; y2++) {
										for (int x2 = x; x2 < x + SIZE; x2++) {
											mosaicImage.setRGB(x2, y2, 0x000ff00);
										}
									}
								}
							} else {
								// Past the edge, Bl is set to 255 only to end the walk.
								Bl = 255;
							}
							if (Bl != 0) {
								break;
							}
						}
					}

				}
			}
			return mosaicImage;
		}	
}
