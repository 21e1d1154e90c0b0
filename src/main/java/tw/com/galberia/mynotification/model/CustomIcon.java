/*
 * Holds one custom icon record with its row id, icon id, image bytes and flag, matching the
 * custicon table's columns.
 */
package tw.com.galberia.mynotification.model;

public class CustomIcon {
    public long id;
    public int iconId;
    public byte[] img;
    public int flag;

    public CustomIcon(final long id, final int iconId, final byte[] img, final int flag) {
        this.id = id;
        this.iconId = iconId;
        this.img = img;
        this.flag = flag;
    }

    public byte[] getImg() {
        return this.img;
    }
}
