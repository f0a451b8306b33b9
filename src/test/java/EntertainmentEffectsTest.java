/*
 * Drives each effect of the entertainment combo on scenes the test writes, and polls the screen
 * output with await until the expected pixels appear. Many of these effects take a background from
 * their first frames. The tests change the scene after that and use a single right click (BUTTON3)
 * to make the effect take the background again. Each test writes its scene before starting the
 * effect, so the first frames the effect receives already show it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The エンターテイメント combo's effects. */
public class EntertainmentEffectsTest extends EffectTestBase {

	static boolean fire(int c) {
		// Callers pass colours with alpha already removed, so the shift leaves the red byte. A
		// pixel with red at 0xff counts as flame.
		return (c >> 16) == 0xff;
	}

	@Test
	public void afterimageHoldsTheBackgroundShowsMovementAndRightClickRetakesIt() throws Exception {
		// The background is grey 100 on every channel.
		scene(plain(0x646464));
		start(new Afterimage());
		await("background", out -> rgb(out, 160, 120) == 0x646464);
		// within GAP of the background at the centre, far from it at the top left
		scene(rect(rect(plain(0x646464), 140, 100, 40, 40, 0x828282), 20, 20, 40, 40, 0x00c800));
		// The held background keeps showing at the centre, while the green block is drawn as it
		// is.
		await("mover shown, still change held back", out -> rgb(out, 30, 30) == 0x00c800 && rgb(out, 160, 120) == 0x646464);
		click(MouseEvent.BUTTON3, 1);
		await("new background", out -> rgb(out, 160, 120) == 0x828282);
	}

	@Test
	public void bunkaiMixesPixelsOfRecentFrames() throws Exception {
		// The two frames alternate. The left half switches between light and dark grey, and the
		// right half is 0x102030 in both.
		scene(rect(plain(0x102030), 0, 0, 160, 240, 0xc0c0c0), rect(plain(0x102030), 0, 0, 160, 240, 0x404040));
		start(new Bunkai());
		// Both greys must each cover more than 1000 pixels, and 0x102030 must fill exactly the
		// right half's 160*240 pixels.
		await("mixed left half", out -> count(out, c -> c == 0xc0c0c0) > 1000 && count(out, c -> c == 0x404040) > 1000
				&& count(out, c -> c == 0x102030) == 160 * 240);
	}

	@Test
	public void distortionShowsLowerBandsLater() throws Exception {
		scene(plain(0x3366cc));
		start(new FDistortion());
		BufferedImage first = await("top band", out -> rgb(out, 10, 0) == 0x3366cc);
		// When the top row first shows the scene, row 200 must still be black.
		assertEquals(0, rgb(first, 10, 200));
		await("lower band", out -> rgb(out, 10, 200) == 0x3366cc);
	}

	@Test
	public void highSpeedAveragesRecentFrames() throws Exception {
		// The left half alternates between black and 0xf0f0f0, and the right half is always
		// 0x808080.
		scene(rect(plain(0x808080), 0, 0, 160, 240, 0), rect(plain(0x808080), 0, 0, 160, 240, 0xf0f0f0));
		start(new FHighSpeed());
		await("blend of both frames", out -> {
			int red = rgb(out, 80, 120) >> 16;
			// A red strictly between 0 and 0xf0 is a blend of both left-half frames, while the
			// right half must pass through unchanged.
			return red > 0 && red < 0xf0 && rgb(out, 240, 120) == 0x808080;
		});
	}

	@Test
	public void fireBurnsWhatDiffersFromTheBackgroundUntilRightClickRetakesIt() throws Exception {
		scene(plain(0x808080));
		start(new Fire());
		await("background", out -> rgb(out, 160, 120) == 0x808080);
		scene(rect(plain(0x808080), 120, 80, 80, 80, 0x101010));
		// More than 500 pixels must show full red.
		await("flames", out -> count(out, EntertainmentEffectsTest::fire) > 500);
		click(MouseEvent.BUTTON3, 1);
		// After the retake no pixel may be full red, and the block shows as itself.
		await("flames out", out -> count(out, EntertainmentEffectsTest::fire) == 0 && rgb(out, 160, 120) == 0x101010);
	}

	@Test
	public void pinholeExposes513FramesAndRightClickStartsAgain() throws Exception {
		scene(plain(0xc8c8c8));
		start(new FPinhole());
		// A red below 100 on a scene of 200 means the exposure has only begun.
		await("dark start", out -> rgb(out, 160, 120) >> 16 < 100);
		awaitMessage("ピンホールカメラ撮影完了");
		// Once the completion message shows, the centre must match the scene exactly.
		assertEquals(0xc8c8c8, rgb(output(), 160, 120));
		click(MouseEvent.BUTTON3, 1);
		await("new exposure", out -> rgb(out, 160, 120) >> 16 < 100);
	}

	@Test
	public void goseiPutsTheWallpaperOutsideTheSkin() throws Exception {
		scene(card());
		start(new Gosei());
		// The two named pictures are told apart by a colour sampled at 300,10 and checked with
		// near.
		await("kobe_port2 around the skin", out -> near(rgb(out, 300, 10), 0xa0a030) && rgb(out, 60, 100) == SKIN);
		click(MouseEvent.BUTTON1, 1);
		await("251-k200-2 after a left click", out -> near(rgb(out, 300, 10), 0x3060c0));
		click(MouseEvent.BUTTON3, 1);
		// One right click shows モード2, and from then on the still skin is replaced as well.
		awaitMessage("モード2");
		await("still skin replaced too", out -> near(rgb(out, 60, 100), 0x3060c0));
		scene(rect(plain(BG), 200, 60, 80, 120, SKIN));
		// The skin is moved to x 200..279 and shows there unchanged.
		await("moved skin kept", out -> rgb(out, 240, 100) == SKIN);
		click(MouseEvent.BUTTON3, 2);
		// A double right click makes the picture cover the moved skin too.
		await("new background takes it", out -> near(rgb(out, 240, 100), 0x3060c0));
	}

	@Test
	public void invisibleFadesStillThingsIntoTheBackgroundUntilRightClickRetakesIt() throws Exception {
		scene(plain(0x808080));
		start(new Invisible());
		await("background", out -> rgb(out, 160, 120) == 0x808080);
		scene(rect(plain(0x808080), 120, 80, 80, 80, 0x204080));
		// The block's own red of 0x20 stays below 0x50, so this catches the block before it starts
		// to fade.
		await("newcomer", out -> rgb(out, 160, 120) >> 16 < 0x50);
		// If nothing changes, the block must blend back to the grey background.
		await("faded away", out -> rgb(out, 160, 120) == 0x808080);
		click(MouseEvent.BUTTON3, 1);
		// After the retake the block is part of the background and shows as itself.
		await("part of the new background", out -> rgb(out, 160, 120) == 0x204080);
	}

	/** Green text that shows only where the card has edges. */
	static boolean greenOnEdges(BufferedImage out) {
		// No red or blue anywhere, some green somewhere, none in the card's interior five pixels
		// in from its edges, and none in x 140..319, where the scene is plain BG.
		return count(out, c -> (c & 0xff00ff) != 0) == 0 && count(out, c -> c != 0) > 0
				&& count(out.getSubimage(45, 65, 70, 100), c -> c != 0) == 0
				&& count(out.getSubimage(140, 0, 180, 240), c -> c != 0) == 0;
	}

	@Test
	public void matrixDrawsTextOnTheEdges() throws Exception {
		scene(card());
		start(new Matrix());
		await("green text on edges", EntertainmentEffectsTest::greenOnEdges);
		// black to white gives edges far above 255, which show at full green
		scene(rect(plain(0), 40, 60, 80, 120, 0xffffff));
		// Every lit pixel must be exactly 0x00ff00.
		await("bright strong edges", out -> count(out, c -> c == 0x00ff00) > 0
				&& count(out, c -> c != 0 && c != 0x00ff00) == 0);
	}

	@Test
	public void matrix2DropsCharactersColouredByTheEdges() throws Exception {
		scene(card());
		start(new Matrix2());
		await("green characters on edges", EntertainmentEffectsTest::greenOnEdges);
	}

	static int colours(BufferedImage out) {
		Set<Integer> set = new HashSet<Integer>();
		// count is used only to visit each pixel; its total is dropped and the set collects the
		// distinct colours.
		count(out, c -> set.add(c));
		return set.size();
	}

	@Test
	public void voronoiMakesUniformCellsWithLeadLinesAndRightClickDropsThem() throws Exception {
		BufferedImage gradient = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 320; x++) {
				// Red rises with x and green with y, so the raw frame has thousands of colours.
				// For example, x 160 gives red 160*255/319 = 127.
				gradient.setRGB(x, y, (x * 255 / 319) << 16 | (y * 255 / 239) << 8 | 0x80);
			}
		}
		scene(gradient);
		start(new Voronoi());
		// More than 1000 black pixels are the lead lines, and fewer than 200 colours means uniform
		// cells.
		await("cells and lines", out -> count(out, c -> c == 0) > 1000 && colours(out) < 200);
		click(MouseEvent.BUTTON3, 1);
		// After a right click no pixel may be black.
		await("cells only", out -> count(out, c -> c == 0) == 0 && colours(out) < 200);
		// The running effect is stopped before its map file is moved away.
		effect.stop();
		// without its map file the effect says so
		File map = new File("Data/Voronoi/voronoi.txt"), away = new File("Data/Voronoi/voronoi.txt.away");
		// The file is moved, not deleted, so the finally block can put it back for later tests.
		assertTrue(map.renameTo(away));
		try {
			start(new Voronoi());
			awaitMessage("voronoi.txt を読み込めません。");
		} finally {
			away.renameTo(map);
		}
	}

	@Test
	public void laughingManCoversTheFaceAndFollowsItsClicks() throws Exception {
		// A light blue backdrop with a dark oval as hair, a skin oval as the face and two dark
		// eyes.
		BufferedImage face = plain(0xa0b0c8);
		Graphics g = face.getGraphics();
		g.setColor(new Color(0x101010));
		g.fillOval(100, 30, 120, 90);
		g.setColor(new Color(SKIN));
		g.fillOval(110, 60, 100, 130);
		g.setColor(new Color(0x101010));
		g.fillOval(135, 105, 14, 10);
		g.fillOval(171, 105, 14, 10);
		scene(face);
		start(new FLaughingMan());
		// More than 1000 white pixels mark the picture over the face, and the corner at 5,5 must
		// be left alone.
		await("picture over the face", out -> count(out, c -> c == 0xffffff) > 1000 && rgb(out, 5, 5) == 0xa0b0c8);
		click(MouseEvent.BUTTON1, 1);
		// A left click switches to see-through mode, where no white may remain.
		awaitMessage("透視モード");
		await("see-through", out -> count(out, c -> c == 0xffffff) == 0);
		click(MouseEvent.BUTTON3, 1);
		// A right click adds pyramid layer 0 to the message and shows a threshold layer, with pure
		// red on over 1000 pixels.
		awaitMessage("透視モード , ピラミッド第0層");
		await("threshold layer", out -> count(out, c -> c == 0xff0000) > 1000);
		click(MouseEvent.BUTTON3, 2);
		// A double right click adds the 膨張使用モード part to the message.
		awaitMessage("透視モード , ピラミッド第0層 , 膨張使用モード");
	}

	@Test
	public void fingerDetectionLightsFingertipsUntilRightClickRetakesTheBackground() throws Exception {
		scene(plain(BG));
		start(new FingerDetection());
		await("background", out -> rgb(out, 160, 120) == BG);
		BufferedImage hand = rect(plain(BG), 120, 140, 80, 100, SKIN);
		// Fingers start at x 124, 152 and 180, each 16 wide, reaching from y 60 down into the
		// palm.
		for (int x = 124; x < 200; x += 28) {
			rect(hand, x, 60, 16, 80, SKIN);
		}
		scene(hand);
		// More than 20 full-red pixels mean flame at the fingertips.
		await("flames", out -> count(out, EntertainmentEffectsTest::fire) > 20);
		click(MouseEvent.BUTTON3, 1);
		// After the retake the hand is background: no flame remains, and the palm at 160,180 shows
		// SKIN.
		await("flames out", out -> count(out, EntertainmentEffectsTest::fire) == 0 && rgb(out, 160, 180) == SKIN);
	}

	@Test
	public void mirrorCopiesTheLeftHalfMirroredOntoTheRight() throws Exception {
		// The red block sits in the right half, so a correct mirror must hide it.
		BufferedImage card = rect(card(), 250, 20, 40, 40, 0xc03030);
		scene(card);
		start(new Mirror());
		await("mirrored left half", out -> {
			for (int y = 0; y < 240; y++) {
				for (int x = 0; x < 160; x++) {
					// Each left-half pixel must appear both in place and at column 319-x.
					if (rgb(out, 319 - x, y) != rgb(card, x, y) || rgb(out, x, y) != rgb(card, x, y)) {
						return false;
					}
				}
			}
			return true;
		});
	}

	@Test
	public void enLensFollowsTheMouse() throws Exception {
		scene(plain(BG));
		start(new En());
		// Before any mouse event the lens is centred at 100,100, and 78,100 lies 22 pixels left of
		// that centre and shows white.
		await("lens at 100,100", out -> rgb(out, 78, 100) == 0xffffff && rgb(out, 178, 150) == BG);
		mouse(MouseEvent.MOUSE_MOVED, MouseEvent.NOBUTTON, 0, 200, 150);
		// After the move the same offset from 200,150 is white, and the old spot is back to BG.
		await("lens at 200,150", out -> rgb(out, 178, 150) == 0xffffff && rgb(out, 78, 100) == BG);
	}

	@Test
	public void tigimiDropsAndStretchesRows() throws Exception {
		BufferedImage rows = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 240; y++) {
			// Row y is grey y*0x010101, so a pixel's byte gives its source row: 0x25 is row 37.
			rect(rows, 0, y, 320, 1, y * 0x010101);
		}
		scene(rows);
		start(new Tigimi3());
		// rows 1, 2, 4, 5 ... 35 fill output rows 0..23; row 37 is tripled into 24..26
		await("resampled rows", out -> rgb(out, 10, 0) == 0x010101 && rgb(out, 10, 2) == 0x040404
				&& rgb(out, 10, 24) == 0x252525 && rgb(out, 10, 26) == 0x252525 && rgb(out, 10, 27) == 0x262626);
	}

	@Test
	public void nozokiShowsAGreyPeepholeThatFollowsTheMouse() throws Exception {
		BufferedImage ramp = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 320; x++) {
			// Red is the column number modulo 256, and green and blue are fixed.
			rect(ramp, x, 0, 1, 240, (x & 0xff) << 16 | 0x4020);
		}
		scene(ramp);
		start(new Nozoki());
		// The asserts expect the grey level to equal the source red, which is the column. For
		// example 71,80 gives 0x47, which is 71. Inside the hole that holds, and far outside the
		// output is black.
		await("peephole at 100,100", out -> rgb(out, 100, 100) == 0x646464 && rgb(out, 71, 80) == 0x474747
				&& rgb(out, 129, 129) == 0x818181 && rgb(out, 40, 40) == 0 && rgb(out, 200, 150) == 0);
		mouse(MouseEvent.MOUSE_MOVED, MouseEvent.NOBUTTON, 0, 200, 150);
		// At 200,150 the grey is 200, which is 0xc8, and the old centre has gone dark.
		await("peephole at 200,150", out -> rgb(out, 200, 150) == 0xc8c8c8 && rgb(out, 100, 100) == 0);
	}

	@Test
	public void silhouetteTintsWhatDiffersFromTheBackgroundUntilRightClickRetakesIt() throws Exception {
		scene(plain(0xc86432));
		start(new Silhouette());
		await("background", out -> rgb(out, 160, 120) == 0xc86432);
		scene(rect(plain(0xc86432), 120, 80, 80, 80, 0x102030));
		// The centre must show exactly 0x8c28ad, while a pixel off the block keeps the background
		// colour.
		await("tinted background", out -> rgb(out, 160, 120) == 0x8c28ad && rgb(out, 20, 20) == 0xc86432);
		click(MouseEvent.BUTTON3, 1);
		// After the retake the block is background and shows untinted.
		await("new background", out -> rgb(out, 160, 120) == 0x102030);
	}
}
