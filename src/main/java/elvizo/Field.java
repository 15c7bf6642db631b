/*
 * Keeps a path of points in field units and draws it into a 720 by 720 pixel image that the panel
 * paints. reset lays down the tile background and grid and empties the path. drawPoint appends a
 * point, tracks the smallest and largest distance between consecutive points and draws a black
 * segment, while colorizePath redraws every segment in a hue derived from those extremes. Both
 * drawing routes go through drawLineSegment, which scales by INCH and writes straight into the
 * image's int pixel array.
 */
package elvizo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.LinkedList;

import javax.swing.JPanel;

public class Field extends JPanel
{
    /**
     * Pixel (x, y) lives at index x + y*width of the image's int data array, which every drawing
     * loop writes directly.
     */
    private final BufferedImage graph;
    /**
     * Pixels per field unit: 144 units span 720 pixels, and drawLineSegment multiplies coordinates
     * by this value.
     */
    public static final int INCH = 5;
    public static class Point
    {
        double x, y;
        public Point(double x, double y)
        {
            this.x = x;
            this.y = y;
        }
    }
    /**
     * Points in arrival order; colorizePath walks it first to last, pairing each point with its
     * predecessor.
     */
    private final LinkedList<Point> path;
    /**
     * maxDist starts at 0 and minDist at positive infinity, so the first distance sets both. reset
     * does not restore them, and setMaxDist can overwrite maxDist.
     */
    private double minDist, maxDist;

    /**
     * Offset pairs from these arrays stamp a 3 by 3 pixel block around each step of a segment.
     */
    private final int[] dx = {-1, 0, 1};
    private final int[] dy = {-1, 0, 1};
    public Field()
    {
        graph = new BufferedImage(144*INCH, 144*INCH, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < graph.getWidth(); x++)
        {
            for (int y = 0; y < graph.getHeight(); y++)
            {
                ((DataBufferInt)graph.getRaster().getDataBuffer()).getData()[x + y*graph.getWidth()] = 0xFFFFFF;
            }
        }
        path = new LinkedList<>();
        maxDist = 0;
        minDist = Double.POSITIVE_INFINITY;
    }
    public void setMaxDist(double ignore) {
        maxDist = ignore;
    }
    public double getMaxDist()
    {
        return maxDist;
    }
    public double getMinDist()
    {
        return minDist;
    }
    /**
     * Each pass overwrites earlier ones, so order decides what shows: grey base, then colored
     * rectangles, then black lines every 120 pixels (24*INCH) on both axes, at 0, 120 and so on up
     * to 600.
     */
    public synchronized void reset()
    {
        for (int x = 0; x < graph.getWidth(); x++)
        {
            for (int y = 0; y < graph.getHeight(); y++)
            {
                ((DataBufferInt)graph.getRaster().getDataBuffer()).getData()[x + y*graph.getWidth()] = 0xBBBBBB;
            }
        }

        // non-center tiles
        for (int x=0; x<24*INCH; x++) {
            for (int y=48*INCH; y<72*INCH; y++) {
                ((DataBufferInt)graph.getRaster().getDataBuffer()).getData()[x + y*graph.getWidth()] = 0xFFAAAA;
            }
        }
        for (int x=0; x<24*INCH; x++) {
            for (int y=96*INCH; y<120*INCH; y++) {
                ((DataBufferInt)graph.getRaster().getDataBuffer()).getData()[x + y*graph.getWidth()] = 0xFFAAAA;
            }
        }
        for (int x=120*INCH; x<144*INCH; x++) {
            for (int y=48*INCH; y<72*INCH; y++) {
                ((DataBufferInt)graph.getRaster().getDataBuffer()).getData()[x + y*graph.getWidth()] = 0xAAAAFF;
            }
        }
        for (int x=120*INCH; x<144*INCH; x++) {
            for (int y=96*INCH; y<120*INCH; y++) {
                ((DataBufferInt)graph.getRaster().getDataBuffer()).getData()[x + y*graph.getWidth()] = 0xAAAAFF;
            }
        }

        // center row
        for (int x=36*INCH; x<60*INCH; x++) {
            for (int y=72*INCH; y<96*INCH; y++) {
                ((DataBufferInt)graph.getRaster().getDataBuffer()).getData()[x + y*graph.getWidth()] = 0xFF5555;
            }
        }
        for (int x=60*INCH; x<84*INCH; x++) {
            for (int y=72*INCH; y<96*INCH; y++) {
                ((DataBufferInt)graph.getRaster().getDataBuffer()).getData()[x + y*graph.getWidth()] = 0xDDDD33;
            }
        }
        for (int x=84*INCH; x<108*INCH; x++) {
            for (int y=72*INCH; y<96*INCH; y++) {
                ((DataBufferInt)graph.getRaster().getDataBuffer()).getData()[x + y*graph.getWidth()] = 0x5555FF;
            }
        }



        for (int x = 0; x < graph.getWidth(); x+=INCH*24)
        {
            for (int y = 0; y < graph.getHeight(); y++)
            {
                ((DataBufferInt)graph.getRaster().getDataBuffer()).getData()[x + y*graph.getWidth()] = 0;
            }
        }
        for (int y = 0; y < graph.getHeight(); y+=INCH*24)
        {
            for (int x = 0; x < graph.getWidth(); x++)
            {
                ((DataBufferInt)graph.getRaster().getDataBuffer()).getData()[x + y*graph.getWidth()] = 0;
            }
        }
        path.clear();
        repaint();
    }

    public boolean inbounds(int x, int y)
    {
        return x < graph.getWidth() && y < graph.getHeight() && x >= 0 && y >= 0;
    }
    /**
     * Steps one pixel at a time along the axis that changes more and advances the other by the
     * slope. For prev (0,0) and p (10,2), xPerY is 5 and yPerX is 0.2, so x runs 0 to 50 inclusive
     * while y climbs 0.2 per step, giving 51 stamps. A vertical segment makes xPerY zero and falls
     * to the y branch. Identical endpoints also take the y branch and stamp one block before the
     * loop exits.
     */
    private void drawLineSegment(Point p, Point prev, int pathColor)
    {
        double xPerY = (p.x-prev.x)/(p.y-prev.y);
        double yPerX = (p.y-prev.y)/(p.x-prev.x);
        if (Math.abs(xPerY) > Math.abs(yPerX))
        {
            int dir = prev.x < p.x ? 1 : -1;
            double x = prev.x*INCH;
            double y = prev.y*INCH;
           while (dir*x <= dir*(p.x*INCH))
           {
               int nx = (int)x;
               int ny = (int)y;
               // Stamps are clipped by inbounds, so segments near or beyond the edge draw only
               // their in-image pixels.
               for (int dirx = 0; dirx < dx.length; dirx++)
               {
                   for (int diry = 0; diry < dy.length; diry++)
                   {
                       if (inbounds(nx+dx[dirx], ny+dy[diry])) {
                           ((DataBufferInt) graph.getRaster().getDataBuffer()).getData()[(nx + dx[dirx]) + (ny + dy[diry]) * graph.getWidth()] = pathColor;
                       }
                   }
               }

               x+=dir;
               y+=dir*yPerX;
           }
        }
        else
        {
            int dir = prev.y < p.y ? 1 : -1;
            double y = prev.y*INCH;
            double x = prev.x*INCH;
            while (dir*y <= dir*(p.y*INCH))
            {
               int nx = (int)x;
               int ny = (int)y;
               for (int dirx = 0; dirx < dx.length; dirx++)
               {
                   for (int diry = 0; diry < dy.length; diry++)
                   {
                       if (inbounds(nx+dx[dirx], ny+dy[diry])) {
                           ((DataBufferInt) graph.getRaster().getDataBuffer()).getData()[(nx + dx[dirx]) + (ny + dy[diry]) * graph.getWidth()] = pathColor;
                       }
                   }
               }
                y+=dir;
                x+=dir*xPerY;
           }
        }
    }
    /**
     * The first point after construction or reset is only stored, since no segment exists yet.
     * Each later point updates the extremes with its distance to the last point and draws a black
     * segment.
     */
    public synchronized void drawPoint(Point p) {
        Point prev = null;
        if (!path.isEmpty()) {
            double dist = Math.hypot(p.x-path.getLast().x, p.y-path.getLast().y);
            maxDist = Math.max(maxDist, dist);
            minDist = Math.min(minDist, dist);
            prev = path.getLast();
        }
        path.add(p);
        if (prev == null) return;
        drawLineSegment(p, prev, 0x000000);
        repaint();
    }
    /**
     * Hue is 0.83 times the distance's position between minDist and maxDist: with minDist 1,
     * maxDist 3 and a segment of length 2, the hue is 0.415. Segments longer than maxDist, such as
     * those above a cutoff from setMaxDist, stay black.
     */
    public synchronized void colorizePath()
    {
        Point prev = null;
        for (Point p : path)
        {
            if (prev != null) {
                double dist = Math.hypot(p.x-prev.x, p.y-prev.y);
                int pathColor;
                if (maxDist < dist)
                {
                    pathColor = 0x000000;
                }
                else
                {
                    pathColor = Color.HSBtoRGB((float)(0.83*((dist-minDist)/(maxDist-minDist))), 1.0f, 1.0f);
                }

                drawLineSegment(p, prev, pathColor);
            }
            prev = p;
        }
        repaint();
    }
    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        g.drawImage(graph, 0, 0, this);
    }

    /**
     * All three size methods report the image size, so layouts keep the panel at exactly 720 by
     * 720.
     */
    @Override
    public Dimension getMaximumSize()
    {
        return new Dimension(144*INCH, 144*INCH);
    }
    @Override
    public Dimension getMinimumSize()
    {
        return new Dimension(144*INCH, 144*INCH);
    }
    @Override
    public Dimension getPreferredSize()
    {
        return new Dimension(144*INCH, 144*INCH);
    }
}
