package app.watch.update;

import c.a.a.d.n;

import com.meizu.flyme.appcenter.model.base.BaseInfo;

import java.util.ArrayList;

public abstract class BaseUpdateAdapter extends n.g_2 {
    /**
     * Exposes the live list for BaseUpdateActivity's package removal scan.
     */
    public abstract ArrayList<BaseInfo> getItems() ;

    // Called when the update list changes; does nothing by default.
    public  void  refreshAll(){};

}
