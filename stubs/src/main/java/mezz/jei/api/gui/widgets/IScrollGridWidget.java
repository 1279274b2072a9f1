// Stand-in for JEI's IScrollGridWidget (host): a scrolling grid that shows a set of slots a page at a time.
package mezz.jei.api.gui.widgets;

public interface IScrollGridWidget {
    IScrollGridWidget setPosition(int x, int y);
}
