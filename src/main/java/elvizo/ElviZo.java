/*
 * Plots a stream of x,y points read from standard input onto a Field panel, inside a Swing window
 * that can recolor the path and play a demo curve. The main thread reads and parses lines and
 * calls Field.drawPoint. The event dispatch thread runs the buttons and the text field, and both
 * threads share one Field whose drawing methods are synchronized. The static flags carry state
 * between the threads: demo switches the main loop to drawing a fixed curve, and coloringPath
 * holds it back while colorizePath runs.
 */
package elvizo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class ElviZo
{
    /**
     * Written by the button handlers on the event dispatch thread and read by the main loop;
     * volatile so the main thread's spin loops see each change.
     */
    static volatile boolean demo = false, coloringPath = false;

    /**
     * @param args the command line arguments
     */
    public static void main(final String[] args)
    {
        final Field display = new Field();
        display.reset();
        
        
        
        SwingUtilities.invokeLater(() -> {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
                e.printStackTrace(System.out);
            }
            
            JFrame win = new JFrame("ElviZo");
            JButton colorize = new JButton("View Change Over Time");
            JButton playDemo = new JButton("Play demo");
            // Toggles demo mode. Leaving it resets the field, which erases the curve and empties
            // the path, and clearing demo releases the main thread from its wait after the curve.
            playDemo.addActionListener(e1 -> {
                if (demo)
                {
                    demo = false;
                    playDemo.setText("Play demo");
                    display.reset();
                }
                else
                {
                    demo = true;
                    playDemo.setText("Exit demo");
                }
            });
            
            JLabel igDistLabel = new JLabel("Ignore distances above:");
            final JTextField distIn = new JTextField();
            // Pressing Enter applies the typed value as the distance cutoff; text that does not
            // parse is replaced with Error and the cutoff is left unchanged.
            distIn.addActionListener(e1 -> {
                try {
                    double ignore = Double.parseDouble(distIn.getText());
                    display.setMaxDist(ignore);
                } catch (NumberFormatException nfe) {
                    distIn.setText("Error");
                }
            });
            
            JLabel maxChange = new JLabel("Max Change: ");
            Box scb = Box.createHorizontalBox();
            Scale sc = new Scale();
            sc.repaint();
            scb.add(Box.createGlue());
            scb.add(sc);
            scb.add(Box.createGlue());
            
            JLabel minChange = new JLabel("Min Change: ");
            
            // coloringPath stays raised for the whole recolor, so the main loop does not take
            // input meanwhile. An empty field silently keeps the current cutoff, and pack resizes
            // the window to fit the new label text.
            colorize.addActionListener(e1 -> {
                coloringPath = true;
                try {
                    double lim = Double.parseDouble(distIn.getText());
                    display.setMaxDist(lim);
                } catch (NumberFormatException nfe) {
                    if (distIn.getText().length() != 0) distIn.setText("Error");
                }
                display.colorizePath();
                coloringPath = false;
                maxChange.setText("Max Change: "+display.getMaxDist());
                minChange.setText("Min Change: "+display.getMinDist());
                win.pack();
            });
            
            // The max label sits above the scale and the min label below it, matching the
            // gradient's top and bottom hues.
            Box opt = Box.createVerticalBox();
            opt.add(colorize);
            opt.add(playDemo);
            opt.add(igDistLabel);
            opt.add(distIn);
            opt.add(maxChange);
            opt.add(scb);
            opt.add(minChange);
            
            JPanel content = new JPanel();
            content.add(display);
            content.add(opt);
            
            
            win.setContentPane(content);
            win.pack();
            win.setVisible(true);
            win.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        });
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (true)
        {
            try {
                // Polls ready instead of blocking in readLine, so demo mode can start while no
                // input is waiting.
                while (!in.ready())
                {
                    if (demo)
                    {
                        // Samples a cubic Bézier with control points (40,36), (40,50), (30,50) and
                        // (50,60) in steps of 0.0001, about ten thousand points, flipping y like
                        // the input. Each sample goes through drawPoint, so the consecutive
                        // distances are tiny.
                        for (double t = 0; t <= 1 && demo; t+=0.0001) {
                            double x=1*(1-t)*(1-t)*(1-t)*40+3*(1-t)*(1-t)*t*40+3*(1-t)*t*t*30+1*t*t*t*50;
                            double y=1*(1-t)*(1-t)*(1-t)*36+3*(1-t)*(1-t)*t*50+3*(1-t)*t*t*50+1*t*t*t*60;
                            display.drawPoint(new Field.Point(x, 144-y));
                        }
                        // Holds here after the curve until the button clears demo.
                        while (demo) {}
                    }
                }
            } catch (IOException ex) {
                Logger.getLogger(ElviZo.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Waits for a running colorize click to finish before taking the next line.
            while (coloringPath) {}
            String point = null;
            try {
                point = in.readLine();
            } catch (IOException ex) {
                Logger.getLogger(ElviZo.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (point == null) continue;
            // Expects x,y in field units; for example 12.5,30 becomes Point(12.5, 114), since y is
            // stored as 144 minus the input.
            int commaPos = point.indexOf(',');
            if (commaPos != -1)
            {
                String xStr = point.substring(0, commaPos);
                String yStr = point.substring(commaPos+1);
                double x, y;
                try
                {
                    x = Double.parseDouble(xStr);
                    y = Double.parseDouble(yStr);
                }
                catch (NumberFormatException nfe)
                {
                    // Lines that contain a comma but fail to parse are echoed unchanged.
                    System.out.println(point);
                    continue;
                }
                // An exact 0,0 point is dropped and never enters the path.
                if (x != 0 || y!= 0)
                    display.drawPoint(new Field.Point(x, 144-y));
            }
            else
            {
                // Lines without a comma pass straight through to standard output.
                System.out.println(point);
            }
        }
        
        
        
        
        
    }
    
}
