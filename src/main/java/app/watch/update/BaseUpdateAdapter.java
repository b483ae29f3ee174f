package app.watch.update;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.flyme.appcenter.model.base.BaseInfo;

import java.util.ArrayList;

public abstract class BaseUpdateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Exposes the live list for BaseUpdateActivity's package removal scan.
     */
    public abstract ArrayList<BaseInfo> getItems() ;

    // Called when the update list changes; does nothing by default.
    public  void  refreshAll(){};

}
