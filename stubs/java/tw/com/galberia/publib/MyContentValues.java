package tw.com.galberia.publib;

import android.content.ContentValues;

/** Stand-in for the maker's library (tw.com.galberia.publib): ContentValues filled in a chain. */
public class MyContentValues {
    private final ContentValues cv = new ContentValues();

    public static MyContentValues createInst() {
        return new MyContentValues();
    }

    public MyContentValues myPut(String key, String value) {
        cv.put(key, value);
        return this;
    }

    public ContentValues cv() {
        return cv;
    }
}
