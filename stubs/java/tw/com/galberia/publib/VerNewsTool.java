package tw.com.galberia.publib;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the maker's library (tw.com.galberia.publib): shows, once, the news of every
 * version above the last one whose news was shown, newest first, then records the current version.
 * An empty record (a new install) records the current version and shows nothing.
 */
public abstract class VerNewsTool {
    protected final Context context;
    private final int iconResId;
    private final PubTool.IMyOInterface<Integer> getCurrentVer;
    private final PubTool.IMyOInterface<String> getShownVer;
    private final PubTool.IMyIInterface<String> setShownVer;

    public VerNewsTool(Context context, int iconResId, PubTool.IMyOInterface<Integer> getCurrentVer,
                       PubTool.IMyOInterface<String> getShownVer, PubTool.IMyIInterface<String> setShownVer) {
        this.context = context;
        this.iconResId = iconResId;
        this.getCurrentVer = getCurrentVer;
        this.getShownVer = getShownVer;
        this.setShownVer = setShownVer;
    }

    /** The news of one version, or an empty string when it has none. */
    protected abstract String onGetVersionNews(int appVerCode);

    public void showNews() {
        int current = getCurrentVer.runAndReturn();
        String shown = PubTool.GetEmptyStrIfNullOrOri(getShownVer.runAndReturn()).trim();
        if (shown.length() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int v = current; v > Integer.parseInt(shown); v--) {
                String news = PubTool.GetEmptyStrIfNullOrOri(onGetVersionNews(v));
                if (news.length() > 0) sb.append("v").append(v).append(": ").append(news).append("\n\n");
            }
            if (sb.length() > 0) {
                new AlertDialog.Builder(context).setIcon(iconResId).setTitle("What's new")
                        .setMessage(sb.toString().trim()).setPositiveButton(android.R.string.ok, null).show();
            }
        }
        setShownVer.runNoReturn(Integer.toString(current));
    }
}
