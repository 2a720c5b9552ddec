/*
 * Tests the outline geometry of Lines on small rectangles: which numbered line a point lies on,
 * whether a point lies strictly inside, the enclosed area, and the split of an outline along a cut
 * path.
 */
package games.xonix;

import org.junit.Test;

import static org.junit.Assert.*;

public class LinesTest {

	/** The closed outline (0,0) (w,0) (w,h) (0,h). */
	static Lines rectangle(int w, int h) {
		Lines f = new Lines();
		f.closed = true;
		f.addPoint(0, 0);
		f.addPoint(w, 0);
		f.addPoint(w, h);
		f.addPoint(0, h);
		return f;
	}

	@Test
	public void pointBelongLineNumbersTheLineAndTheClosingOneOnlyWhenClosed() {
		Lines f = rectangle(10, 6);
		assertEquals(1, f.pointBelongLine(4, 0));
		assertEquals(2, f.pointBelongLine(10, 3));
		assertEquals(3, f.pointBelongLine(4, 6));
		assertEquals(4, f.pointBelongLine(0, 3));
		assertEquals(0, f.pointBelongLine(4, 3));
		assertEquals(0, f.pointBelongLine(11, 0));
		f.closed = false;
		assertEquals(0, f.pointBelongLine(0, 3));
	}

	@Test
	public void pointBelongAreaIsTrueInsideOnlyAndNotOnTheOutline() {
		Lines f = rectangle(10, 6);
		assertTrue(f.pointBelongArea(4, 3));
		assertFalse(f.pointBelongArea(11, 3));
		assertFalse(f.pointBelongArea(4, 0));
	}

	@Test
	public void calculateSquareOfARectangleAndAnLShape() {
		// 10 * 6 = 60; the L shape is a 10 by 2 strip plus a 4 by 4 block, 20 + 16 = 36.
		assertEquals(60, rectangle(10, 6).calculateSquare());
		Lines l = new Lines();
		l.addPoint(0, 0);
		l.addPoint(10, 0);
		l.addPoint(10, 2);
		l.addPoint(4, 2);
		l.addPoint(4, 6);
		l.addPoint(0, 6);
		assertEquals(36, l.calculateSquare());
	}

	@Test
	public void getNewLinesSplitsARectangleAlongAnLShapedCut() {
		Lines f = rectangle(10, 6);
		Lines way = new Lines();
		way.addPoint(4, 6);
		way.addPoint(4, 2);
		way.addPoint(10, 2);

		// The path runs up from (4,6) to (4,2), then right to (10,2); argument 1 expects the lower
		// right 6 by 4 part (24), argument 0 the rest (60 - 24 = 36).
		Lines a1 = f.getNewLines(way, 1);
		Lines a2 = f.getNewLines(way, 0);
		a1.closed = true;
		a2.closed = true;
		assertEquals(24, a1.calculateSquare());
		assertEquals(36, a2.calculateSquare());
		assertTrue(a1.pointBelongArea(7, 4));
		assertFalse(a1.pointBelongArea(2, 1));
		assertTrue(a2.pointBelongArea(2, 1));
		assertTrue(a2.pointBelongArea(7, 1));
		assertFalse(a2.pointBelongArea(7, 4));
	}
}
