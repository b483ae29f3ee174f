/*
 * Mutable update options whose setters each return this, so they can be chained: new
 * UpdateProperty().setIsBatch(true).setIsManual(false). All flags start false, and limitTime
 * starts at 0.
 */
package com.meizu.flyme.appcenter.model;

public class UpdateProperty {
    public boolean isInitiative;
    public boolean isManual;
    public boolean isBatch;
    public boolean isShowNotifyForce = false;
    public long limitTime;


    public UpdateProperty setIsBatch(boolean isBatch) {
        this.isBatch = isBatch;
        return this;
    }

    public UpdateProperty setIsInitiative(boolean isInitiative) {
        this.isInitiative = isInitiative;
        return this;
    }

    public UpdateProperty setIsManual(boolean isManual) {
        this.isManual = isManual;
        return this;
    }

    public UpdateProperty setIsShowNotifyForce(boolean ifShowNotifyForce) {
        this.isShowNotifyForce = ifShowNotifyForce;
        return this;
    }

    public UpdateProperty setLimitTime(long limitTime) {
        this.limitTime = limitTime;
        return this;
    }

}
