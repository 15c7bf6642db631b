package elvizo;

import static elvizo.ElviZoTest.paint;
import static elvizo.ElviZoTest.rgb;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * Field's rules for gaps, reset, the image edge and the colouring cutoff, points given as the
 * program hands them on: in inches, y already flipped to image rows.
 */
class FieldTest
{
    private static final int BLACK = 0x000000;
    private final Field field = new Field();

    @Test
    void drawPointKeepsSmallestAndLargestGapAndResetKeepsThem()
    {
        field.drawPoint(new Field.Point(10, 10));
        assertEquals(0, field.getMaxDist());
        assertEquals(Double.POSITIVE_INFINITY, field.getMinDist());
        field.drawPoint(new Field.Point(13, 14));
        field.drawPoint(new Field.Point(13, 15));
        field.drawPoint(new Field.Point(13, 17));
        assertEquals(5, field.getMaxDist());
        assertEquals(1, field.getMinDist());

        field.reset();
        assertEquals(5, field.getMaxDist());
        assertEquals(1, field.getMinDist());
        // The path is cleared, so the next point is only stored and makes no gap from (13,17), and
        // the old path shows the field's grey again.
        field.drawPoint(new Field.Point(100, 100));
        assertEquals(5, field.getMaxDist());
        assertEquals(0xBBBBBB, rgb(paint(field), 65, 75));
    }

    @Test
    void pathAlongTheImageEdgeStaysInBounds()
    {
        field.drawPoint(new Field.Point(0, 0));
        field.drawPoint(new Field.Point(144, 0));
        field.drawPoint(new Field.Point(144, 144));
        field.drawPoint(new Field.Point(0, 144));
        field.drawPoint(new Field.Point(0, 0));
        BufferedImage shot = paint(field);
        assertEquals(BLACK, rgb(shot, 360, 0));
        assertEquals(BLACK, rgb(shot, 719, 360));
        assertEquals(BLACK, rgb(shot, 360, 719));
    }

    @Test
    void colorizePathDrawsBlackOnlyAboveTheCutoff()
    {
        field.drawPoint(new Field.Point(0, 30));
        field.drawPoint(new Field.Point(10, 30));
        field.drawPoint(new Field.Point(30, 30));
        field.drawPoint(new Field.Point(60, 30));
        field.setMaxDist(20);
        field.colorizePath();
        BufferedImage shot = paint(field);
        assertEquals(0xFF0000, rgb(shot, 5 * Field.INCH, 30 * Field.INCH));
        // A gap equal to the cutoff is still coloured, with the top hue.
        assertEquals(Color.HSBtoRGB(0.83f, 1f, 1f) & 0xFFFFFF, rgb(shot, 20 * Field.INCH, 30 * Field.INCH));
        assertEquals(BLACK, rgb(shot, 45 * Field.INCH, 30 * Field.INCH));
    }

    @Test
    void colorizePathWhilePointsAreAddedKeepsTheListWhole() throws Exception
    {
        // The event thread colours the path while the input thread goes on adding points.
        Thread input = new Thread(() -> {
            for (int i = 0; i < 2000; i++) field.drawPoint(new Field.Point(i % 100, 50));
        });
        input.start();
        while (input.isAlive()) field.colorizePath();
        input.join();
    }
}
