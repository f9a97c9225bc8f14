/*
 * Stand-in for the maker's library ch.velsatec.visual (not available): combines plots
 * into one. Only the members the project calls.
 */
package ch.velsatec.visual.plot;

import java.awt.Color;
import java.awt.Graphics2D;

public final class Plots {

    private static final int TITLE_HEIGHT = 18;

    /**
     * A plot that paints its title above its plots, laid out in a square grid, or in one
     * column if not {@code grid}; each plot paints into its own copy of the graphics.
     * The axis labels are not drawn.
     */
    public static Plot group(String title, String xLabel, String yLabel, boolean grid, final Plot... plots) {
        final int columns = grid ? Math.max(1, (int) Math.ceil(Math.sqrt(plots.length))) : 1;
        final int rows = Math.max(1, (plots.length + columns - 1) / columns);
        Plot group = new Plot() {
            @Override
            public void paint(Graphics2D g, int width, int height) {
                g.setColor(Color.BLACK);
                if (this.title != null) {
                    g.drawString(this.title, 4, TITLE_HEIGHT - 4);
                }
                int cellWidth = width / columns;
                int cellHeight = (height - TITLE_HEIGHT) / rows;
                for (int i = 0; i < plots.length; i++) {
                    int x = (i % columns) * cellWidth;
                    int y = TITLE_HEIGHT + (i / columns) * cellHeight;
                    int top = plots[i].title == null ? 0 : TITLE_HEIGHT;
                    if (top > 0) {
                        g.drawString(plots[i].title, x + 4, y + TITLE_HEIGHT - 4);
                    }
                    Graphics2D cell = (Graphics2D) g.create(x + 1, y + top, cellWidth - 2, cellHeight - top - 2);
                    plots[i].paint(cell, cellWidth - 2, cellHeight - top - 2);
                    cell.dispose();
                }
            }
        };
        group.setTitle(title);
        return group;
    }

}
