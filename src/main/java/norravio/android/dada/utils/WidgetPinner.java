package norravio.android.dada.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Build;

import norravio.android.dada.App;
import norravio.android.dada.widget.DeskTopWidgetProvider;

public class WidgetPinner {

    public static boolean pinWidget(boolean shouldPinIfNotFound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Get the AppWidgetManager instance
            AppWidgetManager appWidgetManager = App.getContext().getSystemService(AppWidgetManager.class);

            // Get the ComponentName of the widget provider
            ComponentName myProvider = new ComponentName(App.getContext(), DeskTopWidgetProvider.class);

            // Check if pinning is supported
            if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                int[] widgetIds  =  appWidgetManager.getAppWidgetIds(myProvider);
                if (widgetIds == null || widgetIds.length <= 0) {
                    if (shouldPinIfNotFound) {
                        // Request to pin the widget
                        appWidgetManager.requestPinAppWidget(myProvider, null, null);
                    }
                } else {
                    // update widgets
                    DeskTopWidgetProvider.updateWidgets(appWidgetManager, widgetIds);
                }
                return true;
            } else {
                // Pinning is not supported on this device
                return false;
            }
        } else {
            // Pinning widgets is not supported on devices running Android versions below Oreo
            return false;
        }
    }
}
