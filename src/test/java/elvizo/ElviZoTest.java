/*
 * Runs ElviZo.main once and drives it end to end. startProgram swaps standard input for a pipe and
 * captures standard output, starts main on a daemon thread, waits for the showing frame titled
 * "ElviZo", then finds its controls by type and text. The ordered tests share that one program, so
 * each one relies on the points, cutoff and button state left by the tests before it. Input is
 * read on the program's own thread, so checks paint the field on the event thread and poll until
 * the expected pixels appear.
 */
package elvizo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * One run of ElviZo.main, fed through its standard input and driven through its controls, one job
 * after another as a user would.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ElviZoTest
{
    /**
     * Colours as 0xRRGGBB, compared against rgb's alpha-masked result.
     */
    private static final int BLACK = 0x000000, GREY = 0xBBBBBB, RED_TILE = 0xFF5555;
    /**
     * Collects everything the program prints, for the echo check in the second test.
     */
    private static final ByteArrayOutputStream echoed = new ByteArrayOutputStream();
    /**
     * Writing end of the pipe that stands in for System.in; send writes each batch of lines here.
     */
    private static PipedOutputStream input;
    private static Field field;
    private static JButton colorize, playDemo;
    private static JTextField distIn;
    private static JLabel maxChange, minChange;

    @BeforeAll
    static void startProgram() throws Exception
    {
        input = new PipedOutputStream();
        // The pipe holds 1 << 16 = 65536 bytes, and a write blocks once that much is unread. Both
        // streams are swapped before the program thread starts, so main reads and prints through
        // them.
        System.setIn(new PipedInputStream(input, 1 << 16));
        System.setOut(new PrintStream(echoed, true));
        Thread program = new Thread(() -> ElviZo.main(new String[0]));
        // Daemon, so the test JVM can exit although main never returns.
        program.setDaemon(true);
        program.start();
        Frame frame = waitFor(() -> Arrays.stream(Frame.getFrames())
                .filter(f -> "ElviZo".equals(f.getTitle()) && f.isShowing()).findFirst().orElse(null));
        // Components are read on the event thread. If several components match one kind, the last
        // one found is kept.
        onEdt(() -> {
            List<Component> all = new ArrayList<>();
            collect(frame, all);
            for (Component c : all)
            {
                if (c instanceof Field) field = (Field) c;
                if (c instanceof JTextField) distIn = (JTextField) c;
                if (c instanceof JButton && ((JButton) c).getText().equals("View Change Over Time")) colorize = (JButton) c;
                if (c instanceof JButton && ((JButton) c).getText().equals("Play demo")) playDemo = (JButton) c;
                if (c instanceof JLabel && ((JLabel) c).getText().startsWith("Max Change")) maxChange = (JLabel) c;
                if (c instanceof JLabel && ((JLabel) c).getText().startsWith("Min Change")) minChange = (JLabel) c;
            }
            return null;
        });
    }

    @Test
    @Order(1)
    void startShowsFieldAndControls() throws Exception
    {
        BufferedImage shot = paintField();
        assertEquals(GREY, rgb(shot, 60, 60));
        assertEquals(0xFFAAAA, rgb(shot, 60, 300));
        assertEquals(0xAAAAFF, rgb(shot, 660, 300));
        assertEquals(RED_TILE, rgb(shot, 200, 400));
        assertEquals(0xDDDD33, rgb(shot, 330, 400));
        assertEquals(0x5555FF, rgb(shot, 450, 400));
        // Checks the grid lines at every 120th pixel column and row from 0 to 600.
        for (int line = 0; line < 720; line += 120)
        {
            assertEquals(BLACK, rgb(shot, line, 60));
            assertEquals(BLACK, rgb(shot, 60, line));
        }
        for (Component c : new Component[] {field, colorize, playDemo, distIn, maxChange, minChange})
            assertTrue(c.isShowing());
    }

    @Test
    @Order(2)
    void plotsPointsAndEchoesOtherLines() throws Exception
    {
        // "0,0" is taken as a point that is not plotted, while "hello" and the three-number line
        // are not points and are echoed.
        send("10,10\n20,30\n0,0\nhello\n1,2,3\n40,30\n");
        // (15,20) lies on the first segment, (30,30) on the second.
        BufferedImage shot = waitForPixels(BLACK, 15, 20, 30, 30);
        // A skipped "0,0" would have drawn a segment from (20,30) to the origin through (10,15).
        assertEquals(GREY, rgb(shot, 50, 645));
        // The program prints on its own thread, but the pixel wait above already proves all six
        // lines were read.
        String out = echoed.toString(StandardCharsets.UTF_8);
        assertTrue(out.contains("hello") && out.contains("1,2,3"), out);
        assertFalse(out.contains("10,10") || out.contains("0,0") || out.contains("40,30"), out);
    }

    @Test
    @Order(3)
    void viewChangeOverTimeColoursSegmentsByLength() throws Exception
    {
        onEdt(() -> {
            colorize.doClick();
            return null;
        });
        // Gaps are hypot(10,20) ≈ 22.36 and 20. The shortest gap, (20,30)-(40,30), is red (hue 0),
        // and the longest is hue 0.83, as the labels confirm.
        waitForPixels(0xFF0000, 30, 30);
        waitForPixels(Color.HSBtoRGB(0.83f, 1f, 1f) & 0xFFFFFF, 15, 20);
        assertEquals("Max Change: " + Math.hypot(10, 20), onEdt(maxChange::getText));
        assertEquals("Min Change: 20.0", onEdt(minChange::getText));
        assertEquals("", onEdt(distIn::getText));
    }

    @Test
    @Order(4)
    void ignoreDistancesAboveSetsTheCutoff() throws Exception
    {
        // Adds a 30-inch gap from (40,30), with its midpoint at (55,30).
        send("70,30\n");
        waitForPixels(BLACK, 55, 30);
        onEdt(() -> {
            distIn.setText("25");
            distIn.postActionEvent();
            // An empty field keeps the cutoff that Enter set.
            distIn.setText("");
            colorize.doClick();
            return null;
        });
        // With cutoff 25 the label reports 25.0, not the longest gap 30. The 30-inch segment stays
        // black, and the 20-inch one is now the red end of the range.
        waitFor(() -> onEdt(maxChange::getText).equals("Max Change: 25.0") ? true : null);
        BufferedImage shot = waitForPixels(0xFF0000, 30, 30);
        assertEquals(BLACK, rgbAt(shot, 55, 30));
        onEdt(() -> {
            // Text that isn't a number is replaced by "Error".
            distIn.setText("abc");
            distIn.postActionEvent();
            return null;
        });
        assertEquals("Error", onEdt(distIn::getText));
    }

    @Test
    @Order(5)
    void playDemoDrawsCurveAndExitDemoResets() throws Exception
    {
        // Both points are checked before the demo, so turning black afterwards proves the demo
        // drew them.
        BufferedImage before = paintField();
        assertNotEquals(BLACK, rgbAt(before, 40, 36));
        assertNotEquals(BLACK, rgbAt(before, 50, 60));
        onEdt(() -> {
            playDemo.doClick();
            return null;
        });
        assertEquals("Exit demo", onEdt(playDemo::getText));
        waitForPixels(BLACK, 40, 36, 50, 60);
        onEdt(() -> {
            playDemo.doClick();
            return null;
        });
        assertEquals("Play demo", onEdt(playDemo::getText));
        BufferedImage after = paintField();
        // After "Exit demo", (50,60) shows its tile again and (30,30), on the earlier path, is
        // grey, so the path is cleared.
        assertEquals(RED_TILE, rgbAt(after, 50, 60));
        assertEquals(GREY, rgbAt(after, 30, 30));
    }

    private static void send(String lines) throws IOException
    {
        // flush wakes the program thread if it is blocked waiting to read from the pipe.
        input.write(lines.getBytes(StandardCharsets.UTF_8));
        input.flush();
    }

    /** Polls until every (x,y) point, in inches, shows the colour; returns that picture. */
    private static BufferedImage waitForPixels(int color, double... points) throws Exception
    {
        return waitFor(() -> {
            BufferedImage shot = paintField();
            for (int i = 0; i < points.length; i += 2)
                if (rgbAt(shot, points[i], points[i + 1]) != color)
                    return null;
            return shot;
        });
    }

    /** The colour at an input point in inches, y growing upward as the program reads it. */
    private static int rgbAt(BufferedImage shot, double x, double y)
    {
        // Inches become pixels by Field.INCH, and y is flipped against the 144-inch height. For
        // example, y = 30 gives row (144 - 30) * INCH, and the cast truncates any fraction.
        return rgb(shot, (int) (x * Field.INCH), (int) ((144 - y) * Field.INCH));
    }

    static int rgb(BufferedImage shot, int x, int y)
    {
        // Drops the alpha byte so results compare with plain 0xRRGGBB constants.
        return shot.getRGB(x, y) & 0xFFFFFF;
    }

    /** What the field shows, painted into an image. */
    static BufferedImage paint(Field field)
    {
        // paintComponent is called directly, so only the field's own drawing is captured, not
        // children or borders.
        BufferedImage shot = new BufferedImage(144 * Field.INCH, 144 * Field.INCH, BufferedImage.TYPE_INT_RGB);
        Graphics g = shot.createGraphics();
        field.paintComponent(g);
        g.dispose();
        return shot;
    }

    private static BufferedImage paintField()
    {
        return onEdt(() -> paint(field));
    }

    private static void collect(Container parent, List<Component> all)
    {
        for (Component c : parent.getComponents())
        {
            all.add(c);
            // Descends into every nested container, so controls inside panels are found too.
            if (c instanceof Container) collect((Container) c, all);
        }
    }

    private static <T> T onEdt(Supplier<T> action)
    {
        AtomicReference<T> result = new AtomicReference<>();
        try {
            // Blocks until the event thread has run the action. Any failure, including an
            // exception thrown by the action, is rethrown as an AssertionError so the test fails.
            SwingUtilities.invokeAndWait(() -> result.set(action.get()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return result.get();
    }

    /** Polls until the supplier gives a value, failing after ten seconds. */
    private static <T> T waitFor(Supplier<T> condition) throws InterruptedException
    {
        // Deadline of ten seconds, measured with nanoTime so clock changes don't affect it.
        long deadline = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < deadline)
        {
            T value = condition.get();
            if (value != null) return value;
            // A null result means not ready yet, so the check is retried every 20 ms.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
