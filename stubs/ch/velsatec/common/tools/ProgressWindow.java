/*
 * Stand-in for the maker's library ch.velsatec.common (not available): a Swing window with a
 * status line above the charts added so far, newest first, in a scrolling column.
 * Only the members the project calls; they may be called from any thread.
 */
package ch.velsatec.common.tools;

import ch.velsatec.visual.plot.Plot;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public final class ProgressWindow {

    private final JFrame frame = new JFrame("Progress");
    private final JLabel statusLine = new JLabel(" ");
    private final JPanel charts = new JPanel();

    public ProgressWindow() {
        charts.setLayout(new BoxLayout(charts, BoxLayout.Y_AXIS));
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.add(statusLine, BorderLayout.NORTH);
        frame.add(new JScrollPane(charts), BorderLayout.CENTER);
    }

    public ProgressWindow status(final String text) {
        SwingUtilities.invokeLater(() -> statusLine.setText(text));
        return this;
    }

    public ProgressWindow layoutWindow() {
        SwingUtilities.invokeLater(() -> frame.setSize(800, 700));
        return this;
    }

    public void showWindow() {
        SwingUtilities.invokeLater(() -> frame.setVisible(true));
    }

    public void addDrawable(final Plot plot) {
        SwingUtilities.invokeLater(() -> {
            charts.add(new Chart(plot), 0);
            charts.revalidate();
            charts.repaint();
        });
    }

    private static final class Chart extends JComponent {

        private final Plot plot;

        Chart(Plot plot) {
            this.plot = plot;
            setPreferredSize(new Dimension(760, 320));
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(Color.WHITE);
            g2.fillRect(0, 0, getWidth(), getHeight());
            plot.paint(g2, getWidth(), getHeight());
            g2.dispose();
        }

    }

}
