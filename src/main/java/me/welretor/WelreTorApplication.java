/*
 * Application class that holds a process-wide instance and a Dagger ObjectGraph built in onCreate.
 * AppModule gives one MessagingManager, one CacheManager and one EventQueueManager as singletons,
 * and inject fills the fields of the three classes listed in injects. getInstance and inject work
 * only after onCreate has run.
 */
package me.welretor;

import android.app.Application;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import javax.inject.Singleton;

import me.welretor.api.network.EventQueueManager;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.cache.service.CacheManager;
import me.welretor.ui.channels.MessageComposeLayout;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.util.OldEventPlumber;

public class WelreTorApplication extends Application {
    private static WelreTorApplication sInstance;
    private ObjectGraph mObjectGraph;

    public static WelreTorApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the graph is built, because provideMessagingManager reads sInstance.
        sInstance = this;
        mObjectGraph = ObjectGraph.create(new AppModule());
    }

    public void inject(Object object) {
        mObjectGraph.inject(object);
    }

    /**
     * Only the classes named in injects may be passed to inject; any other class fails when inject
     * is called.
     */
    @Module(injects = {MessageComposeLayout.class, MessagingActivity.class, OldEventPlumber.class})
    static class AppModule {
        @Provides @Singleton
        MessagingManager provideMessagingManager() {
            return new MessagingManager(sInstance);
        }

        @Provides @Singleton
        CacheManager provideCacheManager() {
            return CacheManager.getInstance();
        }

        @Provides @Singleton
        EventQueueManager provideEventQueueManager() {
            return EventQueueManager.getInstance();
        }
    }
}
