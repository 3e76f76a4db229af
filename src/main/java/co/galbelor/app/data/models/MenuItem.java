/*
 * A menu entry that ties a section to a top or bottom position and carries a mutable selected
 * flag.
 */
package co.galbelor.app.data.models;

public class MenuItem {

  public Section section;
  public Position position;
  public boolean selected;

  public MenuItem(Section section, Position position) {
    this.section = section;
    this.position = position;
  }

  public enum Position {
    TOP, BOTTOM;

    /**
     * valueOf is case-sensitive and throws for unknown names or null, and all of these map to TOP;
     * "bottom" gives TOP, "BOTTOM" gives BOTTOM.
     */
    public static Position toPosition(String position) {
      try {
        return Position.valueOf(position);
      } catch (Exception e) {
        return Position.TOP;
      }
    }
  }

  public enum Section {
    NONE, HOME, VIRTUAL_TOUR, TERMS, ABOUT;

    /**
     * Any name that does not parse, null included, maps to NONE.
     */
    public static Section toSection(String section) {
      try {
        return Section.valueOf(section);
      } catch (Exception e) {
        return Section.NONE;
      }
    }
  }
}
