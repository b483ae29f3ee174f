/*
 * Maps an app's download, fetch, task and install state onto the look of its circular download
 * button. updateButton builds a fresh ButtonRenderer for each call and picks text and a pending
 * state from the wrapper's current state. With no wrapper, it works from cached download results
 * and the installed package instead. The helpers only configure the renderer; the state is shown
 * when updateButton or applyInstalledState finishes with setText and applyPendingState. The shared
 * instance holds the application context and the DownloadTaskManager used by every call.
 */
package app.download.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.content.res.ResourcesCompat;

import app.download.helper.DownloadStates;
import app.download.helper.DownloadTaskManager;
import app.watch.util.PackageInfoCache;
import app.watch.util.VersionComparator;

import app.widget.button.progress.ProgressButton.ProgressButtonState;

import com.meizu.flyme.appcenter.AppCenterApplication;
import com.meizu.flyme.appcenter.model.AppInfo;
import com.meizu.flyme.appcenter.model.CompareResult;
import com.meizu.flyme.appcenter.model.DownloadWrapper;
import com.meizu.flyme.appcenter.net.UpdateChecker;
import com.meizu.flyme.appcenter.ui.widget.CirProButton;
import com.meizu.flyme.appstore.appmanager.install.DownloadResult;
import com.meizu.wearable.mstore.R;

import java.util.List;

public class ButtonStateManager {
   public static ButtonStateManager instance;
   public Context context;
   public DownloadTaskManager downloadManager;

    /**
     * Creation is guarded by the class lock, so concurrent first calls build a single instance.
     */
    public static ButtonStateManager getInstance() {
        synchronized (ButtonStateManager.class) {
            if (instance == null) {
                instance = new ButtonStateManager();
            }
        }
        return instance;
    }

    /**
     * Reads the application singleton, so the application object must exist before the first
     * getInstance call.
     */
    public ButtonStateManager() {
        this.context = AppCenterApplication.getInstance().getApplicationContext();
        this.downloadManager = DownloadTaskManager.getInstance();
        createDefaultConfig();
    }
    
       public final void updateButton(AppInfo app, CirProButton button) {
        // Without a download manager the button is left exactly as it was.
        if(downloadManager == null){
            return;
        }
        DownloadWrapper wrapper = app.getDownloadWrapper();
        ButtonRenderer btnRenderer = new ButtonRenderer();
        btnRenderer.setButton(button);
        // Each renderer starts enabled, clickable and using the button's own color config. The
        // branches below may disable it.
        btnRenderer.setClickableState(true);
        btnRenderer.setEnabledState(true);
        btnRenderer.setConfig(button.getCustomConfig());
        // With no wrapper, the text and state come from cached download results and from the
        // installed package.
        if(wrapper == null) {
            applyInstalledState(app, button, btnRenderer);
            return;
        }
		  // Turns on animated transitions for the applyState call made at the end.
		  if (!button.isChargeAnim()) {
			  button.setChargeAnim(true);
    	    }
        DownloadStates.DownloadState state = wrapper.getCurrentState();
        // Install is the default text, and each branch below may overwrite it.
        String buttonText = AppCenterApplication.getInstance().getString(R.string.install);
        VersionComparator versionComparator = VersionComparator.getInstance(AppCenterApplication.getInstance());
        // The comparison between the installed version and this app is made once, then reused
        // through applyResultState.
        CompareResult compareResult= versionComparator.compareVersion(app.getPackagename(), app.getVersionCode());
        if (DownloadStates.isIdle(state)) {
            // The later applyButtonStyle(IDLE) replaces whatever state applyResultState recorded.
            // For example, an idle download with result OPEN first records COMPLETE, then IDLE
            // wins, and the text stays install.
            if (compareResult == CompareResult.UPGRADE) {
               buttonText=context.getResources().getString(R.string.update);
            }
            applyResultState(wrapper, btnRenderer, compareResult);
            btnRenderer.setEnabledState(true);
            applyButtonStyle(ProgressButtonState.IDLE, btnRenderer);
        } else if (DownloadStates.isError(state)) {
            buttonText= AppCenterApplication.getInstance().getString(R.string.retry_string);
            btnRenderer.setEnabledState(true);
            applyButtonStyle(ProgressButtonState.IDLE, btnRenderer);
        } else if (state instanceof DownloadStates.FetchState) {
            // FETCHING and SUCCESS show progress. Any other fetch state falls back to the compare
            // result.
            switch ((DownloadStates.FetchState) state) {
                case FETCHING:     
                case SUCCESS:
                    showProgress(btnRenderer, wrapper);
                    break;
                    
                    default:{
                        applyResultState(wrapper, btnRenderer, compareResult);
                    }
                   break;
            }
               
        } else if (state instanceof DownloadStates.TaskState) {
           switch ((DownloadStates.TaskState) state) {
                                    
               case TASK_WAITING:
                   // The waiting text depends on whether the installed version is older than this
                   // app.
                   buttonText=AppCenterApplication.getInstance().getString(needsUpdate(app)?R.string.watting_update:R.string.watting_download);
                   resetToText(btnRenderer, true);
                   break;
               case TASK_PAUSED:
                   buttonText=AppCenterApplication.getInstance().getString(R.string.continue_download_confirm);
                   applyResultState(wrapper, btnRenderer, compareResult);
                   break;
               case TASK_CREATED:
               case TASK_RESUME:
               case TASK_STARTED:
                   showProgress(btnRenderer, wrapper);
                   break;
               case TASK_COMPLETED:
                   buttonText=AppCenterApplication.getInstance().getString(R.string.installing);
                   // Passing false disables the button while the downloaded package is being
                   // installed.
                   resetToText(btnRenderer, false);
                   break;
              default:{
                  applyResultState(wrapper, btnRenderer, compareResult);
                    }
                   break;
            }
        } else if (state instanceof DownloadStates.InstallState) {
            switch ((DownloadStates.InstallState) state) {
                case DELETE_SUCCESS:
                case DELETE_START:
                    buttonText= AppCenterApplication.getInstance().getString(R.string.install);
                    resetToText(btnRenderer, false);
                    applyButtonStyle(ProgressButtonState.IDLE, btnRenderer);
                    break;
                case INSTALL_START:
                    buttonText=AppCenterApplication.getInstance().getString(R.string.installing);
                    resetToText(btnRenderer, false);
                    break;
                // An installed app shows open in COMPLETE. If the installed versionCode is still
                // lower than the app's, the text becomes update and the state IDLE.
                case INSTALL_SUCCESS:
                        buttonText= AppCenterApplication.getInstance().getString(R.string.open);
                        applyButtonStyle(ProgressButtonState.COMPLETE, btnRenderer); 
                    if (needsUpdate(app)) {
                        buttonText=context.getResources().getString( R.string.update);
                        // Rendering also changes the wrapper's own install status to NOT_INSTALL.
                        app.getDownloadWrapper().changeState(DownloadStates.InstallStatus.NOT_INSTALL);
                        applyButtonStyle(ProgressButtonState.IDLE, btnRenderer); 
                    } 
                    break;
                case INSTALL_FAILURE:
                    buttonText= AppCenterApplication.getInstance().getString(R.string.retry_string);
                    resetToText(btnRenderer, false);
                    applyButtonStyle(ProgressButtonState.IDLE, btnRenderer);
                    break;
                default:{
                    applyResultState(wrapper, btnRenderer, compareResult);
                }
                   break;
            }
            
        } else {
        
           // For an unrecognised state type, the button keeps its current state and only gets the
           // default style.
           applyButtonStyle(btnRenderer.getButton().getCurrentStateEnum(), btnRenderer);
        }
        // The text goes to the pending state's slot first, then that state is applied with
        // animation.
        btnRenderer.setText(buttonText);
        btnRenderer.applyPendingState();
    }
    public final void refreshButton(AppInfo app, CirProButton button) {
        button.setCustomConfig(createDefaultConfig());
        updateButton(app, button);
    }

    public final ButtonColorConfig createDefaultConfig() {
        ButtonColorConfig config = new ButtonColorConfig();
        config.normalColorRes = R.color.cir_progress_button_blue;
        return config;
    }

    /**
     * Returns the text for the first cached result of this package that is PAUSED, DOWNLOADING or
     * DOWNLOAD_FAIL. Results in other states are skipped. Returns null if there is no match or no
     * cache.
     */
    public final String findDownloadingText(AppInfo app) {
        List<DownloadResult> resultList = DownloadTaskManager.cachedResults;
        if (resultList != null) {
            for (DownloadResult result : resultList) {
                if (TextUtils.equals(result.getPkg(), app.getPackagename())) {
                    switch (result.getMState()) {
                        case PAUSED:
                        case DOWNLOADING:
                            return context.getResources().getString(R.string.continue_download_confirm);
                        case DOWNLOAD_FAIL:
                            return context.getResources().getString(R.string.retry_string);
                        default: 
                        break;
                    }
                }
            }
        }
        return null;
    }
    
     
    /**
     * Priority order: text from a cached download first, then update (IDLE) for an installed
     * package on the update list, then open (COMPLETE) for any other installed package, and
     * otherwise install (IDLE).
     */
    public final void applyInstalledState(AppInfo app, CirProButton button, ButtonRenderer renderer) {
         String buttonText = findDownloadingText(app);
         ProgressButtonState buttonState = ProgressButtonState.IDLE;
         if (buttonText == null) {
              PackageInfoCache.getInstance();
              if (PackageInfoCache.isInstalled(app.getPackagename())) {
                   if (UpdateChecker.getInstance().isPackageInUpdateList(app.getPackagename())) {
                        buttonText = context.getResources().getString(R.string.update);
                   } else {
                        buttonText = context.getResources().getString(R.string.open);
                        buttonState = ProgressButtonState.COMPLETE;
                   }
              }
         }
         buttonText = buttonText != null ? buttonText : context.getResources().getString(R.string.install);
         renderer.setState(buttonState);
         renderer.setText(buttonText);
         renderer.applyPendingState();
    
    }
    
    /**
     * True only when the package is installed and its installed versionCode is strictly lower. For
     * example, installed 10 and app 12 gives true, while 12 and 12 gives false.
     */
    public final boolean needsUpdate(AppInfo app) {
        PackageInfoCache.getInstance();
        boolean needsUpdate = false;
        if (PackageInfoCache.isInstalled(app.getPackagename())) {
            if (PackageInfoCache.getPackageInfo(context, app.getPackagename()).versionCode < app.getVersionCode()) {
                needsUpdate = true;
            }
        }
        return needsUpdate;
    }
    
    /**
     * Sets the default background and white text for the given state, and records that state as
     * pending.
     */
    public final void applyButtonStyle(ProgressButtonState buttonState, ButtonRenderer renderer) {
            renderer.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.main_watch_btn_shape_default, null));
            renderer.setStateTextColor(buttonState, ColorStateList.valueOf(Color.WHITE));
            renderer.setState(buttonState);
    }
    
    /**
     * COMPLETE only when the comparison says OPEN and the wrapper is not in an error state. Every
     * other case gives IDLE.
     */
    public final void applyResultState(DownloadWrapper wrapper, ButtonRenderer renderer, CompareResult result) {
        ProgressButtonState buttonState = ProgressButtonState.IDLE;
        if ((result == CompareResult.OPEN) && !DownloadStates.isError(wrapper.getCurrentState())) {
           buttonState = ProgressButtonState.COMPLETE;
          }
          applyButtonStyle(buttonState, renderer);
    }
    
       /**
        * When the manager reports a free slot, this draws determinate progress at the wrapper's
        * value with the configured ring colors. Otherwise it only records TEXT as pending.
        */
       public void showProgress(ButtonRenderer renderer, DownloadWrapper wrapper) {
        if (downloadManager.hasAvailableSlot(wrapper)) {
           ButtonColorConfig config = renderer.getConfig();
           // With zero width, the charge animation is turned off, so the state switch is not
           // animated.
           if (renderer.getButton().getWidth() == 0) {
               renderer.getButton().setChargeAnim(false);
           }
           renderer.setProgressColor(config.getProgressColor(AppCenterApplication.getInstance()));
           renderer.setIndicatorColor(config.getBlankColor(AppCenterApplication.getInstance()));
           renderer.getButton().setBackground(ResourcesCompat.getDrawable(context.getResources(), R.color.cir_progress_button_blank, null));
           renderer.showProgress(false);
           renderer.setProgress(wrapper.getProgress());
          } else {
          renderer.setState(ProgressButtonState.TEXT);
       }
    }

    /**
     * Text-only look: no background, white text and a TEXT pending state. The enabled flag
     * controls whether the button can still be tapped.
     */
    public final void resetToText(ButtonRenderer renderer, boolean enabled) {
        renderer.setEnabledState(enabled);
        renderer.setState(ProgressButtonState.TEXT);
        renderer.setBackground(null);
        renderer.setStateTextColor(ProgressButtonState.TEXT, ColorStateList.valueOf(Color.WHITE));
    }
    
}
