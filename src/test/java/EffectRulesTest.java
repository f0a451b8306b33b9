/*
 * Checks the colour conversions RGBtoHSV and RGBtoLAB, the matrix inverse in FDaltonism, and the
 * pixel steps of RangeMosaic and FingerDetection, all without the screen or the effect threads.
 * Each scene is drawn with AWT on a 320x240 image. Each step's result is passed straight to the
 * next: mosaic, border and reconstruction for RangeMosaic, and mosaic, hada, expansion, shrinkage,
 * del_endpoint and border for FingerDetection.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.Test;

/** The rules the effects rest on. */
public class EffectRulesTest {

	@Test
	public void hsvHueOfThePrimariesAndOfSkin() {
		assertEquals(0, new RGBtoHSV(255, 0, 0).getH(), 1e-9);
		assertEquals(120, new RGBtoHSV(0, 255, 0).getH(), 1e-9);
		assertEquals(240, new RGBtoHSV(0, 0, 255).getH(), 1e-9);
		RGBtoHSV skin = new RGBtoHSV(224, 176, 144);
		// For (224,176,144) the maximum is red 224 and the minimum 144, a spread of 80, so the hue
		// is 60*(176-144)/80 = 24 degrees.
		assertEquals(24, skin.getH(), 1e-9);
		// Saturation is scaled to 0..255, not 0..1: 255 * 80 / 224, about 91.07.
		assertEquals(255 * 80 / 224.0, skin.getS(), 1e-9);
		// Value is the largest channel as it stands, with no scaling.
		assertEquals(224, skin.getV(), 1e-9);
		// red highest, blue above green: the hue lies below 360, not mirrored past 0
		assertEquals(360 - 60 * 128 / 255.0, new RGBtoHSV(255, 0, 128).getH(), 1e-9);
	}

	@Test
	public void labLightnessOfWhiteAndBlack() {
		assertEquals(100, new RGBtoLAB(0xffffff).getL(), 1e-9);
		// The top byte set above black's RGB must leave the lightness at 0.
		assertEquals(0, new RGBtoLAB(0xff000000).getL(), 1e-9);
	}

	@Test
	public void daltonismInverseUndoesItsMatrix() {
		FDaltonism d = new FDaltonism();
		double[][] m = { { 40.9568, 35.5041, 17.9167 }, { 21.3389, 70.6743, 7.9868 }, { 1.8629, 11.6420, 91.2367 } };
		double[] v = { 0.2, 0.5, 0.9 };
		// The vector v goes through m and then through inverse(m), and must come back within 1e-9.
		assertArrayEquals(v, d.mal(d.inverse(m), d.mal(m, v)), 1e-9);
	}

	/**
	 * drawRect covers x..x+w and y..y+h inclusive, so outline(100, 60, 120, 120) is a one-pixel
	 * green square from 100,60 to 220,180 on black. A width of 0 gives a vertical line.
	 */
	static BufferedImage outline(int x, int y, int w, int h) {
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.green);
		g.drawRect(x, y, w, h);
		return img;
	}

	@Test
	public void rangeMosaicFillsTheInsideOfAClosedLineAndDropsOneOffTheEdge() {
		RangeMosaic rm = new RangeMosaic();
		BufferedImage line = rm.mosaic(outline(100, 60, 120, 120), RangeMosaic.LINEMOSAICSIZE);
		Vector<BorderData> border = rm.border(line);
		// The trace must begin at the square's top left corner.
		assertEquals(100, border.get(0).getX());
		assertEquals(60, border.get(0).getY());
		BufferedImage filled = rm.reconstruction(line, border);
		// The inside of the square is filled green, while points left and right of it stay black.
		assertEquals(0x00ff00, filled.getRGB(160, 120) & 0xffffff);
		assertEquals(0, filled.getRGB(50, 120) & 0xffffff);
		assertEquals(0, filled.getRGB(260, 120) & 0xffffff);
		// a line down from the top edge: its outline runs off the image
		assertTrue(rm.border(rm.mosaic(outline(100, 0, 0, 100), RangeMosaic.LINEMOSAICSIZE)).isEmpty());
	}

	@Test
	public void fingerDetectionFindsTheHandThatIsNotBackground() {
		FingerDetection fd = new FingerDetection();
		int bg = EffectTestBase.BG, skin = EffectTestBase.SKIN;
		// The background already holds a skin block at x 260..319, y 0..59. The frame keeps it and
		// adds the hand at 120..199, 80..179 and a black block at 20..59.
		BufferedImage background = EffectTestBase.rect(EffectTestBase.plain(bg), 260, 0, 60, 60, skin);
		BufferedImage frame = EffectTestBase.rect(EffectTestBase.rect(EffectTestBase.plain(bg), 260, 0, 60, 60, skin),
				120, 80, 80, 100, skin);
		EffectTestBase.rect(frame, 20, 20, 40, 40, 0x000000);
		// With threshold 50, hada must mark green only the pixels that are skin-hued and also
		// differ from the background.
		BufferedImage hada = fd.hada(fd.mosaic(frame), background, 50);
		assertEquals(0x00ff00, hada.getRGB(160, 120) & 0xffffff); // skin, not background
		assertEquals(0, hada.getRGB(280, 20) & 0xffffff); // skin, but background
		assertEquals(0, hada.getRGB(40, 40) & 0xffffff); // not background, not skin
		// One expansion, then one shrinkage, then endpoint removal, and only after that is the
		// outline traced.
		Vector<BorderData> border = fd.border(fd.del_endpoint(fd.shrinkage(fd.expansion(hada, 1), 1)));
		// One point per boundary block: a rectangle W by H blocks has 2(W+H)-4 of them, because
		// each corner block sits on two sides.
		assertEquals(2 * (80 + 100) / FingerDetection.SIZE - 4, border.size());
		// Every point must lie on the hand, and none on the background skin or the black block.
		for (BorderData p : border) {
			assertTrue(p.getX() >= 120 && p.getX() < 200 && p.getY() >= 80 && p.getY() < 180);
		}
		// the longest outline alone, when two smaller ones follow that together are longer
		BufferedImage three = EffectTestBase.rect(EffectTestBase.rect(EffectTestBase.rect(EffectTestBase.plain(0),
				20, 20, 60, 60, 0x00ff00), 100, 120, 40, 40, 0x00ff00), 200, 120, 40, 40, 0x00ff00);
		border = fd.border(three);
		assertEquals(2 * (60 + 60) / FingerDetection.SIZE - 4, border.size());
		for (BorderData p : border) {
			// Only the 60x60 square at 20,20 may be traced.
			assertTrue(p.getX() < 80 && p.getY() < 80);
		}
	}
}
