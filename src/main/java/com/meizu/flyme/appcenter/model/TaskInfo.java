/*
 * Abstract base declaring a single boolean query, isReconizable, that subclasses must implement.
 */
package com.meizu.flyme.appcenter.model;

public abstract class TaskInfo {

    public abstract boolean isReconizable();


}
