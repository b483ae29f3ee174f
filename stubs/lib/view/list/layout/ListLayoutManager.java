// Stand-in for the maker's ListLayoutManager (lib.view.list.layout), which no registry serves: the
// layout manager of its vertical watch lists, here androidx's vertical LinearLayoutManager.
package lib.view.list.layout;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ListLayoutManager extends LinearLayoutManager {

    public ListLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
