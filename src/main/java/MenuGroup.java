/**
 * MenuGroup is the root menu: a Menu whose widgets can all be hidden (hideItems) while the menu
 * stays current, as during the zoom into the campaign; hidden widgets are not drawn and take no
 * keys. It has no back mark, since back does nothing on the root menu, and no softkey icons, so
 * its content reaches nearer the bottom.
 */
public final class MenuGroup extends Menu {

    public MenuGroup(Widget parent, int x, int y, int w, int h, int capacity, boolean animated) {
        super(parent, x, y, w, h, capacity, animated);
        disableCancel();
        footer = 20;
    }

    public void showItems() {
        itemsHidden = false;
    }

    public void hideItems() {
        itemsHidden = true;
    }

}// end class MenuGroup
