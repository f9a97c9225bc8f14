/*
 * Stand-in for the maker's library ch.velsatec.visual (not available): a drawing with a
 * title that paints itself at the size it is given. Only the members the project calls.
 */
package ch.velsatec.visual.plot;

import java.awt.Graphics2D;

public abstract class Plot {

    String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public abstract void paint(Graphics2D g, int width, int height);

    /** This plot as a chart under the given title. */
    public Plot toChart(String title) {
        setTitle(title);
        return this;
    }

}
