package scratch;

public class Dump {
    public static void dump(android.view.View v, String ind) {
        String id = ""; try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (RuntimeException e) { id = "#" + v.getId(); }
        String extra = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        if (v instanceof androidx.recyclerview.widget.RecyclerView) extra = " adapter=" + ((androidx.recyclerview.widget.RecyclerView) v).getAdapter() + (((androidx.recyclerview.widget.RecyclerView) v).getAdapter() != null ? " n=" + ((androidx.recyclerview.widget.RecyclerView) v).getAdapter().getItemCount() : "");
        int[] at = new int[2];
        v.getLocationInWindow(at);
        System.out.println(ind + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + "@" + at[0] + "," + at[1] + extra);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
