package tw.com.galberia.mynotification.model;

/**
 * An icon's place in the icon lists: whether it is in the visible list, and its sort number there
 * (-1 for none).
 */
public class IconOtherInfo {
    public int iconId;
    public boolean isVisibleRegion;
    public int sortNum;
}
