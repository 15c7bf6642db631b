/*
 * Draws a fixed 10 by 150 pixel color legend whose hue runs from 0.83 at the top row down toward 0
 * at the bottom, matching the hues colorizePath gives the maximum and minimum distances.
 */
package elvizo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import javax.swing.JPanel;

public class Scale extends JPanel
{
    private final BufferedImage colorScale;
    public Scale()
    {
        colorScale = new BufferedImage(10, 150, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < colorScale.getWidth(); x++)
        {
            // Row y gets hue 0.83*(1 - y/150): row 0 is 0.83 and row 149 is about 0.0055, and
            // every column of a row matches.
            for (int y = 0; y < colorScale.getHeight(); y++)
            {
                    ((DataBufferInt) colorScale.getRaster().getDataBuffer()).getData()[x + y * colorScale.getWidth()] = Color.HSBtoRGB((float)(0.83*(1-(y*1.0)/colorScale.getHeight())), 1.0f, 1.0f);
            }
        }
    }
    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        g.drawImage(colorScale, 0, 0, this);
        
    }
    /**
     * All three size methods pin the panel to the image size.
     */
    @Override
    public Dimension getPreferredSize()
    {
        return new Dimension(colorScale.getWidth(), colorScale.getHeight());
    }
    @Override
    public Dimension getMinimumSize()
    {
        return new Dimension(colorScale.getWidth(), colorScale.getHeight());
    }
    @Override
    public Dimension getMaximumSize()
    {
        return new Dimension(colorScale.getWidth(), colorScale.getHeight());
    }
}
