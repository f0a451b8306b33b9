/*
 * Runs each effect of the general combo on the card or on a scene built for it, and polls the
 * screen output until exact pixel values show. Right clicks and mouse drags go in through the
 * shared fixture's mouse helpers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** The 通常効果 combo's effects (標準 is covered by the start test). */
public class GeneralEffectsTest extends EffectTestBase {

	@Test
	public void negaPosiInvertsEachChannel() throws Exception {
		scene(card());
		start(new FNegaPosi());
		// XOR with 0xffffff inverts every 8-bit channel, so SKIN 0xE0B090 becomes 0x1F4F6F.
		await("inverted card", out -> rgb(out, 60, 100) == (0xffffff ^ SKIN) && rgb(out, 300, 10) == (0xffffff ^ BG));
	}

	@Test
	public void upDownLeftRightTurnsThePictureRound() throws Exception {
		scene(card());
		start(new FUpDownLeftRight());
		// Each pixel x,y moves to 319-x,239-y, so the skin sampled at 60,100 appears at 259,139.
		await("card turned round", out -> rgb(out, 319 - 60, 239 - 100) == SKIN && rgb(out, 60, 100) == BG);
	}

	@Test
	public void hadaPaintsSkinHuesGreen() throws Exception {
		scene(card());
		start(new Hada());
		// Skin-hued pixels become pure green, and the BG pixel at 300,10 stays as it is.
		await("green skin", out -> rgb(out, 60, 100) == 0x00ff00 && rgb(out, 300, 10) == BG);
	}

	@Test
	public void sobelShowsEdgesOfTheRedChannelInGreen() throws Exception {
		scene(card());
		start(new Sobel());
		// Both columns of the step at x 40 light up, while the card's interior and the plain
		// background stay black.
		await("edge at x 40", out -> rgb(out, 40, 100) == 0x00ff00 && rgb(out, 39, 100) == 0x00ff00
				&& rgb(out, 80, 120) == 0 && rgb(out, 300, 10) == 0);
	}

	@Test
	public void mosaicMakesUniformBlocksOfTheAverageColour() throws Exception {
		// The block at x 150..159 holds five columns of each colour.
		scene(rect(plain(0x204060), 155, 0, 165, 240, 0x60a0e0));
		start(new Mosaic());
		await("uniform blocks", out -> {
			for (int y = 0; y < 240; y++) {
				for (int x = 0; x < 320; x++) {
					// Averaging two colours, one per half: (0x20+0x60)/2 = 0x40, (0x40+0xa0)/2 =
					// 0x70 and (0x60+0xe0)/2 = 0xa0. The expected pattern assumes blocks that
					// start at multiples of 10.
					int expected = x < 150 ? 0x204060 : x < 160 ? 0x4070a0 : 0x60a0e0;
					if (rgb(out, x, y) != expected) {
						return false;
					}
				}
			}
			return true;
		});
	}

	@Test
	public void rangeMosaicTurnsTheDrawnAreaToMosaicAndRightClickClears() throws Exception {
		BufferedImage stripes = plain(0);
		// Even columns are white and odd columns black.
		for (int x = 0; x < 320; x += 2) {
			rect(stripes, x, 0, 1, 240, 0xffffff);
		}
		scene(stripes);
		start(new RangeMosaic());
		mouse(MouseEvent.MOUSE_MOVED, MouseEvent.NOBUTTON, 0, 10, 10);
		await("live stripes", out -> rgb(out, 160, 120) == 0xffffff);
		// Dragging from corner to corner draws a closed square from 100,60 to 220,180, with 100 ms
		// between points.
		int[][] loop = { { 100, 60 }, { 220, 60 }, { 220, 180 }, { 100, 180 }, { 100, 60 } };
		for (int[] p : loop) {
			mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, 0, p[0], p[1]);
			Thread.sleep(100);
		}
		mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 1, 100, 60);
		// Inside, both the even and the odd column turn grey 0x7f, half of 255 rounded down, while
		// outside the stripes stay.
		await("grey mosaic inside, stripes outside", out -> rgb(out, 160, 120) == 0x7f7f7f
				&& rgb(out, 161, 120) == 0x7f7f7f && rgb(out, 20, 20) == 0xffffff && rgb(out, 21, 20) == 0);
		click(MouseEvent.BUTTON3, 1);
		await("stripes again", out -> rgb(out, 160, 120) == 0xffffff && rgb(out, 161, 120) == 0);
	}

	@Test
	public void daltonismShowsTheSimulationOnTheRightAndRightClickSwitches() throws Exception {
		scene(plain(0xc83232));
		start(new FDaltonism());
		BufferedImage p = await("camera on the left", out -> rgb(out, 80, 120) == 0xc83232);
		// The simulated side must differ from the camera colour.
		int protan = rgb(p, 240, 120);
		assertNotEquals(0xc83232, protan);
		click(MouseEvent.BUTTON3, 1);
		awaitMessage("第二色盲 緑欠如");
		BufferedImage d = await("deutan on the right", out -> rgb(out, 240, 120) != protan);
		// The left half must still show the camera colour unchanged.
		assertEquals(0xc83232, rgb(d, 80, 120));
		// pure red comes out of the deutan simulation with a blue below 0, which shows as 0
		scene(plain(0xff0000));
		await("red's negative blue as 0", out -> rgb(out, 80, 120) == 0xff0000 && (rgb(out, 240, 120) & 0xff) == 0
				&& rgb(out, 240, 120) != 0);
		click(MouseEvent.BUTTON3, 1);
		// A second right click goes back to the first simulation.
		awaitMessage("第一色盲 赤欠如");
	}
}
